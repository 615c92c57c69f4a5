/*
 * Checks a remote server for a newer firmware package for the device and reports the result
 * through CheckCallback. checkOtaUpdateInterval is the gated entry point: it calls checkOtaUpdate
 * only when the last check is over 8 hours old, Wi-Fi is connected and a versionCode is cached.
 * checkOtaUpdate builds and signs the request with buildParams and LeSignature, then sends it
 * asynchronously through OkHttpRequest. Its response goes to parseResponse, and the time of the
 * check is written back to CacheUtils under "lastCheckedTime". That cached timestamp is the only
 * state shared between calls.
 */
package com.selviria.leautocamera.upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.net.http.CacheUtils;
import com.selviria.leautocamera.net.http.LeSignature;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.httpcallback.GetCallBack;
import com.selviria.leautocamera.utils.Logger;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OTACheckController
{
    private static final String TAG = OTACheckController.class.getSimpleName();

    /**
     * The URL ends with "_sign=", so the signature is appended directly and the remaining query
     * parameters follow it.
     */
    private static final String OTA_CHECK_URL =
            "http://ota.service.example/api/v2/lecar/upgradeProfile?model=DVR1S&deviceType=lecar&_sign=";

    private static final String OTA_ACCESS_KEY = "YOUR_ACCESS_KEY";

    private static final String OTA_SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * onSuccess fires only when the response has errno 10000, and onError fires only on an OkHttp
     * failure. Any other response calls neither method, including errno 10003, so callers must not
     * wait for exactly one callback.
     */
    public interface CheckCallback
    {
        void onSuccess(UpdateData updata);
        void onError();
    }

    //OTA CALLBACK
    private CheckCallback mCallback;

    public Context mContext;

    public OTACheckController(Context ctx, CheckCallback callback)
    {
        this.mContext = ctx;
        this.mCallback = callback;
    }

    /**
     * Runs the check only when all three gates pass; otherwise it only logs and returns.
     */
    public void checkOtaUpdateInterval()
    {
        Logger.i(TAG,"checkOtaUpdateInterval   -->| ");
        CacheUtils cacheUtils = CacheUtils.getInstance(mContext);

        // A default of 0 makes the interval equal to the current epoch time, so the time gate
        // always passes before the first stored check.
        Long time = cacheUtils.getLong("lastCheckedTime", 0L);

        boolean isWifiConn = false;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String extra = mWifi != null ? mWifi.getExtraInfo() : null;

        // Wi-Fi counts only if it is connected, has extra info, and that extra info does not
        // contain the wifi_name string resource. A connection whose extra info does contain it
        // leaves isWifiConn false.
        if (mWifi != null && mWifi.isConnected() && extra != null && !extra.contains(
                mContext.getResources().getString(R.string.wifi_name)))
        {
            isWifiConn = true;

        }
        Logger.i(TAG,"isWifiConn   -->| "+isWifiConn);
        String versionCode = cacheUtils.getString("versionCode", "");

        Logger.i(TAG,"versionCode   -->| "+versionCode);



        Logger.d(TAG, "--->interval: " + (System.currentTimeMillis() - time));

        // 8 * 60 * 60 * 1000 = 28,800,000 ms. For example, a last check 9 hours ago gives
        // 32,400,000 ms, which passes; 7 hours gives 25,200,000 ms, which does not. An empty
        // cached versionCode also blocks the check.
        if ((((System.currentTimeMillis() - time) > (8 * 60 * 60 * 1000/*8小时*/))) && isWifiConn && !versionCode.equalsIgnoreCase(""))
        {
            this.checkOtaUpdate();
        }
    }

    public void checkOtaUpdate()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        this.buildParams(params);
        CacheUtils cacheUtils = CacheUtils.getInstance(mContext);
        // The same timestamp is both signed and sent as _time, so the signature and the query
        // agree on it.
        Long timesTamp = System.currentTimeMillis();

        // The signature covers the params map from buildParams, which must hold the same values
        // the query string repeats below.
        String sign = LeSignature.getSignature(OTA_ACCESS_KEY, OTA_SECRET_KEY, params,
                timesTamp);
        String mac = cacheUtils.getString("mac", "");
        // Unlike checkOtaUpdateInterval, this falls back to a fixed version string when none is
        // cached, matching the fallback in buildParams.
        String versionCode = cacheUtils.getString("versionCode","V5201RCN01C011" +
                "002B03211S");

        // deviceId is the cached MAC, which may be empty if none was stored.
        String req = OTA_CHECK_URL + sign + "&versionCode=" + versionCode +
                "&_ak=" + OTA_ACCESS_KEY
                + "&versionType=1"
                + "&_time="
                + timesTamp
                + "&deviceId=" + mac;

        Logger.i(TAG, "Request -->| " + req);

        OkHttpRequest.getString(TAG, req, new GetCallBack()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Logger.d(TAG, "--->check upgrade fail");
                // A network failure reports onError but does not update lastCheckedTime, so the
                // next interval check can retry at once.
                if (mCallback != null)
                {
                    mCallback.onError();
                }
            }

            @Override
            public void onResponse(Call call, Object response)
            {
                String resp = response.toString();
                Logger.i(TAG,"CheckOtaUpdate -->| "+resp);
                // An empty body skips parsing, but the check time below is still recorded.
                if (resp != null && !"".equals(resp))
                {

                    parseResponse(resp);


                }

                // Any delivered response, even one that parses to nothing, resets the 8-hour
                // window.
                CacheUtils cacheUtils = CacheUtils.getInstance(mContext);
                cacheUtils.putLong("lastCheckedTime",System
                        .currentTimeMillis());
            }

            @Override
            public void onError(String error)
            {

            }
        });
    }

    /**
     * Fills the map that LeSignature signs. The values must stay identical to the query parameters
     * built in checkOtaUpdate.
     */
    private void buildParams(HashMap<String, String> params)
    {
        CacheUtils cacheUtils = CacheUtils.getInstance(mContext);

        String mac = cacheUtils.getString("mac", "");

        String versionCode = cacheUtils.getString("versionCode","V5201RCN01C011002B03211S");
        params.put("deviceId",
                mac);
        params.put("deviceType", "lecar");
        params.put("model", "DVR1S");
        params.put("versionCode", versionCode);
        params.put("versionType", "1");
    }

    /**
     * Only errno is read first. Any other errno, or a missing one (optInt gives 0), is silently
     * ignored, and malformed JSON is only logged.
     */
    private void parseResponse(String resp)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(resp); //转换为JSONObject对象
            int errno=jsonObject.optInt("errno");
            if (errno == 10000)
            {
                Logger.d(TAG,"--->new ota package found");
                JSONObject data=jsonObject.optJSONObject("data");
                String pkgUrl=data.optString("pkgUrl");
                String md5=data.optString("pkgMd5");
                String version=data.optString("versionCode");
                // UpdateData takes the URL, then the version, then the MD5, which is a different
                // order from the fields read above.
                UpdateData updata=new UpdateData(pkgUrl,version,md5);
                if(mCallback!=null) {
                    mCallback.onSuccess(updata);
                }
            }else if(errno==10003)
            {
                Logger.d(TAG,"--->no update found!!!");
            }
        } catch (JSONException e)
        {
            Logger.d(TAG,"--->getUrl err: "+e.getMessage());
        }
    }
}
