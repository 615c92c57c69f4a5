/*
 * Typed accessors over several preference files: the login token and the server and client
 * timestamps in "personal_center", a user-agent string in "settings", and city, coordinates, geo
 * code and a location flag in "bd_location". Most methods go through SharedPreferenceUtils with a
 * file name, a key and a default; the user-agent pair reads and writes SharedPreferences directly.
 * Every method uses the static context set when getInstance first builds the object.
 */
package com.letv.loginsdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.SharedPreferenceUtils;

public class PreferencesManager {
    private static final String PERSONAL_CENTER_SP_NAME = "personal_center";
    private static final String SETTINGS = "settings";
    private static final String BD_LOCATION = "bd_location";
    /**
     * Static and shared by all instances; once the constructor has set it, getInstance stops
     * building new objects.
     */
    private static Context context;

    private static PreferencesManager instance;

    private PreferencesManager(Context context) {
        PreferencesManager.context = context;
    }

    /**
     * A new instance is built only while the static context is still null, so if
     * LetvLoginSdkManager.getInstance() returns null, every call builds another one.
     */
    public static PreferencesManager getInstance() {
        if ((context) == null) {
            instance = new PreferencesManager(LetvLoginSdkManager.getInstance());
        }
        return instance;
    }

    public String getSso_tk() {
        return (String) SharedPreferenceUtils.get(context,PERSONAL_CENTER_SP_NAME,"sso_tk","");
    }

    public void setSso_tk(String sso_tk) {
        LogInfo.log("token updated");
        SharedPreferenceUtils.put(context,PERSONAL_CENTER_SP_NAME,"sso_tk",sso_tk);
    }

    public void deleteSso_tk() {
        // Passes only the context and no file name or key, so what gets cleared is decided inside
        // SharedPreferenceUtils and not limited to this token key.
        SharedPreferenceUtils.clear(context);
    }

    public String getUA(){
        // Opened in multi-process mode so a value written from another process of the app is read
        // afresh; an unset key gives an empty string.
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_MULTI_PROCESS);
        return sp.getString("User-agent", "");
    }

    public void setUA(String ua) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_MULTI_PROCESS);
        // commit writes synchronously on the calling thread, and its success flag is ignored here.
        sp.edit().putString("User-agent", ua).commit();
    }

    public String getLocationCity(){
        return (String)SharedPreferenceUtils.get(context,BD_LOCATION,"locationCity","");

    }

    public void setLocationCity(String locationCity) {
        SharedPreferenceUtils.put(context,BD_LOCATION,"locationCity",locationCity);
    }

    public String getLocationLongitude() {
        return (String)SharedPreferenceUtils.get(context,BD_LOCATION,"mlocationLongitude","");
    }

    public void setLocationLongitude(String mlocationLongitude){
        SharedPreferenceUtils.put(context,BD_LOCATION,"mlocationLongitude",mlocationLongitude);

    }

    public String getLocationLatitude() {
        return (String)SharedPreferenceUtils.get(context,BD_LOCATION,"mlocationLatitude","");
    }

    public void setLocationLatitude(String mlocationLatitude){
        SharedPreferenceUtils.put(context,BD_LOCATION,"mlocationLatitude",mlocationLatitude);

    }

    public void setGeoCode(String geoCode){

        SharedPreferenceUtils.put(context,BD_LOCATION,"geoCode",geoCode);
    }

    public String getGeoCode(){
        return (String)SharedPreferenceUtils.get(context,BD_LOCATION,"geoCode","");
    }

    public boolean getLocationState() {
        // The cast unboxes the returned Object, so the stored value must be a Boolean or the cast
        // throws a ClassCastException; when nothing is stored, the false default is returned.
        return (boolean)SharedPreferenceUtils.get(context,BD_LOCATION,"locationState",false);
    }

    public void setLocationState(boolean state){
        SharedPreferenceUtils.put(context,BD_LOCATION,"locationState",state);
    }

    /**
     * 获取服务器时间戳
     * @return
     */
    public long getSCTime(){
        // The 0L default keeps the value a Long, so with nothing stored the long cast yields 0
        // rather than throwing.
        return (long) SharedPreferenceUtils.get(context,PERSONAL_CENTER_SP_NAME,"SCTime",0L);
    }

    /**
     * 设置服务器时间戳
     * @param SCTime
     */
    public void setSCTime(long SCTime) {
        LogInfo.log("setSCTime == "+SCTime);
        SharedPreferenceUtils.put(context,PERSONAL_CENTER_SP_NAME,"SCTime",SCTime);
    }

    /**
     * 获取客户端时间戳
     * @return
     */
    public long getClientTime(){

        return (long)SharedPreferenceUtils.get(context,PERSONAL_CENTER_SP_NAME,"ClientTime",0L);
    }

    /**
     * 设置客户端时间戳
     * @param cTime
     */
    public void setClientTime(long cTime){
        LogInfo.log("ServerTime == "+cTime);
        SharedPreferenceUtils.put(context, PERSONAL_CENTER_SP_NAME, "ClientTime", cTime);
    }
}
