/*
 * Parses the JSON string reply of a double-live invite POST into a DoubleLiveInviteInfo. It takes
 * the first non-null object in "results", reads that object's "data" object, and copies
 * invitedUserStatus when the key is present. A null reply or missing data returns null. Any
 * exception is logged under TAG and also yields null. getUrl returns the shared base URL.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteInfo;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoubleLiveInviteRequest extends LetvCmdPostRequest {
    private final String TAG = "DoubleLiveInviteRequest";

    @Override
    public String getUrl() {
        return UIConstants.getBaseUrl();
    }

    @Override
    public Object parser(Object retValue) {
        if(retValue == null){
            return null;
        }
        DoubleLiveInviteInfo doubleLiveInviteInfo = null;
        try {
            JSONArray myArray = null;
            JSONObject myObject = new JSONObject((String) retValue);
            if(myObject==null){
                return null;
            }
            if(myObject.has("results")){
                myArray = myObject.getJSONArray("results");
            }

            //取出中间一层  List<Map>
            JSONObject myJson = null;
            if (myArray != null) {
                for (int i = 0; i < myArray.length(); i++) {
                    // Null entries are skipped. If no object is found, myJson stays null, the has
                    // call below throws, and the catch returns null.
                    myJson = myArray.isNull(i) ? null : (JSONObject)myArray.get(i);
                    if(myJson!=null){
                        break;
                    }
                }
            }

            JSONObject dataObj = null;
            if(myJson.has("data")){
                dataObj = myJson.getJSONObject("data");
            }

			/*
			 * 直播
			 */
            if(dataObj == null){
                return null;
            }
            // The info is created only once data exists. A data object without invitedUserStatus
            // leaves that field at whatever DoubleLiveInviteInfo initialises it to.
            doubleLiveInviteInfo = new DoubleLiveInviteInfo();
            if(dataObj.has("invitedUserStatus")){
                doubleLiveInviteInfo.invitedUserStatus = dataObj.getInt("invitedUserStatus");
            }

        } catch (Exception e) {
            doubleLiveInviteInfo = null;
            DebugLog.logErr(TAG, e.getMessage());
        }
        return doubleLiveInviteInfo;
    }
}
