/*
 * Parses the JSON string reply of a broadcast-list POST into a BrocastInfoList. The first non-null
 * object in "results" is taken, and each entry of its "data" array becomes a BrocastInfo with only
 * the keys present copied in. A null reply or a missing data array returns null. Any parse
 * exception is logged under TAG and also yields null. getUrl returns the shared base URL.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.BrocastInfo;
import com.ixdeto.sdk.ui.bean.BrocastInfoList;
import com.ixdeto.sdk.ui.util.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrocastListRequest extends LetvCmdPostRequest {
	private final String TAG = "BrocastListRequest";

	@Override
	public Object parser(Object retValue) {
		if(retValue == null){
			return null;
		}
		BrocastInfoList brocastInfoList = new BrocastInfoList();
		try {
			JSONArray dataArray = null;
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
					// Skips null entries, so [null, {...}] picks index 1. With no "results" or no
					// object in it, myJson stays null, the has call below throws, and the catch
					// returns null.
					myJson = myArray.isNull(i) ? null : (JSONObject)myArray.get(i);
					if(myJson!=null){
						break;
					}
				}
			}
			
			if(myJson.has("data")){
				dataArray = myJson.getJSONArray("data");
			}
			
			/*
			 * 直播
			 */
			if(dataArray == null){
				return null;
			}
			int size = dataArray.length();
			
			// Wire keys pType, pDesc and pName map to type, desc and name. A value of the wrong
			// type throws and discards the whole list, not just that item.
			for(int i=0; i<size; i++) {
				JSONObject jObject = dataArray.getJSONObject(i);
				BrocastInfo item = new BrocastInfo();
				if(jObject.has("likeNum")){
					item.setLikeNum(jObject.getInt("likeNum"));
				}
				if(jObject.has("pType")){
					item.setType(jObject.getInt("pType"));
				}
				if(jObject.has("picture")){
					item.setPicture(jObject.getString("picture"));
				}
				if(jObject.has("status")){
					item.setStatus(jObject.getInt("status"));
				}
				if(jObject.has("watchNum")){
					item.setWatchNum(jObject.getInt("watchNum"));
				}
				if(jObject.has("pDesc")){
					item.setDesc(jObject.getString("pDesc"));
				}
				if(jObject.has("pName")){
					item.setName(jObject.getString("pName"));
				}
				if(jObject.has("id")){
					item.setId(jObject.getInt("id"));
				}
				if(jObject.has("playTime")){
					item.setPlayTime(jObject.getString("playTime"));
				}
				if(jObject.has("startTime")){
					item.setStartTime(jObject.getString("startTime"));
				}
				if(jObject.has("isCarousel")){
					item.setIsCarousel(jObject.getInt("isCarousel"));
				}
				
				brocastInfoList.add(item);
			}
			
		} catch (Exception e) {
			brocastInfoList = null;
			DebugLog.logErr(TAG, e.getMessage());
		}
		return brocastInfoList;
	}
	
	@Override
	public String getUrl() {
		return UIConstants.getBaseUrl();
	}
	
}
