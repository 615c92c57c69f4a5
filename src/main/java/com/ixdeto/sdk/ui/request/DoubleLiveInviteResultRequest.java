/*
 * Parses the JSON string reply of the double-live invite result POST into a
 * DoubleLiveInviteResultInfo. The programId given to the constructor goes into the result,
 * together with the fields of the "data" object under the first non-null "results" entry. Each key
 * is copied only if present. A null reply or missing data returns null. Any exception, including a
 * wrongly typed value or an absent results entry, is logged under TAG and yields null. getUrl
 * returns the shared base URL.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.DoubleLiveInviteResultInfo;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoubleLiveInviteResultRequest extends LetvCmdPostRequest {
    private final String TAG = "DoubleLiveInviteResultRequest";
    private String programId;

    public DoubleLiveInviteResultRequest(String programId){
        this.programId = programId;
    }

    @Override
    public String getUrl() {
        return UIConstants.getBaseUrl();
    }

    @Override
    public Object parser(Object retValue) {
        if(retValue == null){
            return null;
        }
        DoubleLiveInviteResultInfo doubleLiveInviteResultInfo = null;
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
            doubleLiveInviteResultInfo = new DoubleLiveInviteResultInfo();
            // Set before the optional keys, so even an empty data object yields a result that
            // carries programId.
            doubleLiveInviteResultInfo.programId = programId;
            if(dataObj.has("activityId")){
                doubleLiveInviteResultInfo.activityId = dataObj.getString("activityId");
            }
            if(dataObj.has("chatServer")){
                doubleLiveInviteResultInfo.chatServer = dataObj.getString("chatServer");
            }
            if(dataObj.has("doubleLiveStatus")){
                doubleLiveInviteResultInfo.doubleLiveStatus = dataObj.getInt("doubleLiveStatus");
            }
            if(dataObj.has("letvCloudUserId")){
                doubleLiveInviteResultInfo.letvCloudUserId = dataObj.getString("letvCloudUserId");
            }
            if(dataObj.has("pushurl2")){
                doubleLiveInviteResultInfo.pushurl2 = dataObj.getString("pushurl2");
            }
            if(dataObj.has("roomId")){
                doubleLiveInviteResultInfo.roomId = dataObj.getInt("roomId");
            }
            if(dataObj.has("streamId1")){
                // The wire key streamId1 fills the field streamId, while streamId2 keeps its name.
                doubleLiveInviteResultInfo.streamId = dataObj.getString("streamId1");
            }
            if(dataObj.has("streamId2")){
                doubleLiveInviteResultInfo.streamId2 = dataObj.getString("streamId2");
            }
        } catch (Exception e) {
            doubleLiveInviteResultInfo = null;
            DebugLog.logErr(TAG, e.getMessage());
        }
        return doubleLiveInviteResultInfo;
    }
}
