/*
 * Parses the reply to a user-icon command into a DefaultInfo, posting to the LiveConstants base
 * URL rather than the UI one. A data object contributes its error string, a data value that is not
 * an object is stored as the result, and missing data gives an empty bean. Failures outside the
 * inner try return null.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.pushstream.manager.util.LiveConstants;
import com.ixdeto.sdk.ui.bean.DefaultInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserIconRequest extends LetvCmdPostRequest {
	private final String TAG = "UserIconRequest";

	@Override
	public Object parser(Object response) {
		DefaultInfo defaultInfoBean = null;
		try {

			DebugLog.log("login","UserCenterOtherInfoParser_response=" + response);
			JSONObject o = new JSONObject((String) response);
             if (o == null) {
                 return defaultInfoBean;
             }
             JSONArray JsonList = null;
             if(o.has("results")){
                 JsonList = o.getJSONArray("results");
             }
             JSONObject myJson = null;
             if (JsonList != null) {
                 for (int i = 0; i < JsonList.length(); i++) {
                     myJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
                      // With no object in results, myJson stays null and the has check below
                      // throws into the outer catch.
                      if(myJson != null) {break;}
                 }  
             }
             defaultInfoBean = new DefaultInfo();
             if(myJson.has("data")){
            	 try {
            		 JSONObject JSON = myJson.getJSONObject("data");
            		 // A data object without error leaves the bean empty, which looks the same as
            		 // a reply that lacks data.
            		 if (JSON.has("error")){
                         defaultInfoBean.setError(JSON.getString("error")); 
                     }
			    } catch (Exception e) {
			    	// data 不是对象时按字符串结果处理
			    	defaultInfoBean.setResult(myJson.getString("data")); 
				}
                 

             } 	
		} catch (Exception e) {
			DebugLog.logErr(TAG, e.getMessage());
			defaultInfoBean = null;
		}
		return defaultInfoBean;
	}

	@Override
	public String getUrl() {
		return LiveConstants.getBaseUrl();
	}
}
