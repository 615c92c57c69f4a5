/*
 * Parses the JSON string reply of an external-app login POST into a LoginUserInfo. It reads the
 * first non-null "results" object, then its "data" object. When data has "error", only the error
 * is recorded. Otherwise user fields are copied from the nested "bean" object, each only if
 * present. If the results object lacks data, or data has no bean, an empty LoginUserInfo is
 * returned, not null. A null reply returns null, and any exception is logged under TAG and yields
 * null. getUrl returns the shared base URL.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalAppLoginRequest extends LetvCmdPostRequest {
    private final String TAG = "GetLiveCloseInfoRequest";

    @Override
    public Object parser(Object retValue) {
        if(retValue == null){
            return null;
        }
        LoginUserInfo loginUserInfo = null;
        try {
            // Created before parsing, so a reply that stops short of data or bean still returns
            // this unfilled object. Only an exception replaces it with null.
            loginUserInfo = new LoginUserInfo();
            JSONArray myArray = null;
            JSONObject dataObject = null;
            JSONObject myObject = new JSONObject((String) retValue);
            if(myObject != null){
                if(myObject.has("results")){
                    myArray = myObject.getJSONArray("results");
                }

                //取出中间一层  List<Map>
                JSONObject myJson = null;
                if (myArray != null) {
                    for (int i = 0; i < myArray.length(); i++) {
                        // Null entries are skipped. With no object found, myJson stays null, the
                        // has call below throws, and the catch returns null.
                        myJson = myArray.isNull(i) ? null : (JSONObject)myArray.get(i);
                        if(myJson!=null){
                            break;
                        }
                    }
                }

                if(myJson.has("data")){
                    dataObject = myJson.getJSONObject("data");
                }

                if(dataObject != null){
                    // An "error" key takes precedence: the bean is not read at all in that case.
                    if(dataObject.has("error")){
                        loginUserInfo.setError(dataObject.getString("error"));
                    }else{
                        JSONObject beanObj = null;
                        if(dataObject.has("bean")){
                            beanObj = dataObject.getJSONObject("bean");
                        }

                        if(beanObj != null){
                            if(beanObj.has("uid")){
                                loginUserInfo.setUid(beanObj.getString("uid"));
                            }

                            if(beanObj.has("nickname")){
                                loginUserInfo.setNickName(beanObj.getString("nickname"));
                            }

                            if(beanObj.has("picture")){
                                String path = beanObj.getString("picture");
                                // The picture value is a comma-separated list. With two or more
                                // parts the second is used, otherwise the first. For example,
                                // "a.jpg,b.jpg" gives "b.jpg", and "a.jpg," gives "a.jpg" because
                                // split drops trailing empty parts.
                                String[] paths = path.split(",");
                                if(paths.length > 0){
                                    if(paths.length >= 2){
                                        loginUserInfo.setPicture(paths[1]);
                                    }else{
                                        loginUserInfo.setPicture(paths[0]);
                                    }
                                }
                            }

                            if(beanObj.has("email")){
                                loginUserInfo.setEmail(beanObj.getString("email"));
                            }

                            if(beanObj.has("mobile")){
                                loginUserInfo.setMobile(beanObj.getString("mobile"));
                            }

                            if(beanObj.has("username")){
                                loginUserInfo.setUserName(beanObj.getString("username"));
                            }

                            if(beanObj.has("role")){
                                loginUserInfo.setRole(beanObj.getInt("role"));
                            }

                            if(beanObj.has("status")){
                                loginUserInfo.setStatus(beanObj.getInt("status"));
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            loginUserInfo = null;
            DebugLog.logErr(TAG, e.getMessage());
        }
        return loginUserInfo;
    }

    @Override
    public String getUrl() {

        return UIConstants.getBaseUrl();
    }

}
