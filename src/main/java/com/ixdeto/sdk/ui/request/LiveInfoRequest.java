/*
 * Turns the JSON reply for a program query into one of two beans. parser builds a LiveInfo with
 * title, description, owner details, stream ids, like-icon data and recent comments. parser2
 * builds a fuller FixedProgramInfo, which adds counts, share and log URLs, live and replay
 * details, an owner record and a single system comment. Both take the first non-null entry of
 * "results" and read its "data" object, and both log any exception under TAG and return null.
 * setRequestPolicy always passes the base class a policy built here.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.http.HttpRequest;
import com.ixdeto.sdk.core.http.policy.HttpRequestPolicy;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.bean.LiveDetailInfo;
import com.ixdeto.sdk.ui.bean.LiveInfo;
import com.ixdeto.sdk.ui.bean.ReplayDetailInfo;
import com.ixdeto.sdk.ui.bean.User;
import com.ixdeto.sdk.ui.util.UIConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only parser and the two request hooks are overrides. parser2 is a plain public method, so it
 * runs only when something calls it by name with the raw reply.
 */
public class LiveInfoRequest extends LetvCmdPostRequest {

	private final String TAG = "LiveInfoRequest";

	/**
	 * Returns null in several cases: a null reply, a missing "data" object, a "data" that has an
	 * "error" key, or any thrown exception. Otherwise every LiveInfo field is set only when its
	 * key is present.
	 */
	@Override
	public Object parser(final Object response) {
		LiveInfo trainingInfo = null;

		if (response == null) {
			return trainingInfo;
		}

		try {
			// The response must be a String. Any other type throws ClassCastException, which the
			// catch turns into a null result.
			String str = (String) response;
			JSONObject json = new JSONObject(str);
			if (json == null) {
				return trainingInfo;
			}
			JSONArray JsonList = null;
			if (json.has("results")) {
				JsonList = json.getJSONArray("results");
			}

			JSONObject myJson = null;
			if(JsonList !=null){
				// This scans for the first non-null element, so results [null, {...}] selects the
				// second entry. An empty or all-null array leaves myJson null, and the "data"
				// lookup then throws into the catch.
				for(int i=0; i<JsonList.length(); i++){
					myJson = JsonList.isNull(i) ? null : (JSONObject)JsonList.get(i);
					if(myJson !=null)
						break;
				}
			}

			JSONObject dataObj = null;
			if (myJson.has("data")) {
				dataObj = myJson.getJSONObject("data");
			}

			if (dataObj == null) {
				return trainingInfo;
			} else if (dataObj.has("error")) {
				return trainingInfo;
			}
			trainingInfo = new LiveInfo();
			if (dataObj.has("id")) {
				trainingInfo.setLiveId(dataObj.getString("id"));
			}
			// "user" is read with no has check, so a reply that lacks it throws and the whole
			// result becomes null. nickName, userIcon, userId and logo come from this nested
			// object, and the other fields come from dataObj.
			JSONObject usergs = dataObj.getJSONObject("user");
			if (usergs.has("nickName")) {
				trainingInfo.setAvatarName(usergs.getString("nickName"));
			}
			if (usergs.has("userIcon")) {
				trainingInfo.setAvatarUrl(usergs.getString("userIcon"));
			}
			if (dataObj.has("pDesc")) {
				trainingInfo.setLiveDes(dataObj.getString("pDesc"));
			}
			if (dataObj.has("pName")) {
				trainingInfo.setLiveTitle(dataObj.getString("pName"));
			}

			if (usergs.has("userId")) {
				trainingInfo.setUserId(usergs.getString("userId"));
			}

			if (usergs.has("logo")) {
				trainingInfo.setLogo(usergs.getString("logo"));
			}
			if (dataObj.has("isReport")) {
				trainingInfo.setIsReport(dataObj.getInt("isReport"));
			}

			if (dataObj.has("picture")) {
				trainingInfo.setPicture(dataObj.getString("picture"));
			}

			if (dataObj.has("bigPicture")) {
				trainingInfo.setBigPicture(dataObj.getString("bigPicture"));
			}

			if (dataObj.has("streamId1")) {
				trainingInfo.setStreamId1(dataObj.getString("streamId1"));
			}

			if (dataObj.has("streamId2")) {
				trainingInfo.setStreamId2(dataObj.getString("streamId2"));
			}
			// The like-icon URL and its checksum are read independently, so either may be set
			// without the other.
			String likeIconMd5 = null;
			if(dataObj.has("likeIconUrl")){
				String likeIconUrl = dataObj.getString("likeIconUrl");
				trainingInfo.setLikeIconUrl(likeIconUrl);
			}
			if(dataObj.has("likeIconMd5")){
				likeIconMd5 = dataObj.getString("likeIconMd5");
				trainingInfo.setLikeIconMd5(likeIconMd5);
			}
			if(dataObj.has("ugcStatus")){
				trainingInfo.setUgcStatus(dataObj.getInt("ugcStatus"));
			}
			
			if(dataObj.has("isCarousel")){
				int isCarousel = dataObj.getInt("isCarousel");
				trainingInfo.setIsCarousel(isCarousel);
			}
			if(dataObj.has("playTime")){
				String playTime = dataObj.getString("playTime");
				trainingInfo.setPlayTime(playTime);
			}
			
			// Each element is cast to JSONObject, so a non-object entry aborts the whole parse.
			// Comments keep server order, and an empty array still sets an empty list.
			if (dataObj.has("recentComment")) {
				JSONArray jsonArray = dataObj.getJSONArray("recentComment");
				if (jsonArray != null) {

					ArrayList<ChatEvent> recentCommentList = new ArrayList<ChatEvent>();
					for (int i = 0; i < jsonArray.length(); i++) {
						ChatEvent chatEvent = new ChatEvent();
						JSONObject chatmyJson = (JSONObject) jsonArray.get(i);
						if (chatmyJson.has("uid")) {
							chatEvent.setUid(chatmyJson.getString("uid"));
						}

						if (chatmyJson.has("roomId")) {
							chatEvent.setRoomId(chatmyJson.getString("roomId"));
						}

						if (chatmyJson.has("action")) {
							chatEvent.setAction(chatmyJson.getInt("action"));
						}

						if (chatmyJson.has("type")) {
							chatEvent.setType(chatmyJson.getInt("type"));
						}

						if (chatmyJson.has("nickName")) {
							chatEvent.setNickName(chatmyJson
									.getString("nickName"));
						}

						if (chatmyJson.has("picture")) {
							chatEvent.setPicture(chatmyJson
									.getString("picture"));
						}

						if (chatmyJson.has("content")) {
							chatEvent.setContent(chatmyJson
									.getString("content"));
						}

						if (chatmyJson.has("voice")) {
							chatEvent.setVoice(chatmyJson.getString("voice"));
						}

						if (chatmyJson.has("date")) {
							// "date" is the only field read as a long. The other numeric comment
							// fields are ints.
							chatEvent.setDate(chatmyJson.getLong("date"));
						}

						if (chatmyJson.has("version")) {
							chatEvent
									.setVersion(chatmyJson.getInt("version"));
						}
						recentCommentList.add(chatEvent);
					}
					trainingInfo.setRecentComment(recentCommentList);
					// This early return gives the same object as the final return below. Without
					// "recentComment" the list is simply never set.
					return trainingInfo;
				}
			}
			return trainingInfo;
		} catch (Exception e) {
			DebugLog.logErr(TAG, e.getMessage());
		}

		return null;
	}
	
	/**
	 * Unlike parser, this creates the bean before parsing and stores any "error" value instead of
	 * rejecting the reply. Every key is optional here, "user" included. It returns null for a null
	 * reply, a missing "data" object, or an exception, since the catch resets fixInfo.
	 */
	public Object parser2(final Object response){
		FixedProgramInfo fixInfo = null;
		if (response == null) {
			return fixInfo;
		}

		try {
			fixInfo = new FixedProgramInfo();
			String str = (String) response;
			JSONObject json = new JSONObject(str);

			if (json == null) {
				return null;
			}

			JSONObject dataObj = null;

			// Logs the whole raw reply under the tag "lhq" on every call, before any field is
			// read.
			DebugLog.log("lhq","FixedProgramRequest parser response"+response.toString());
			
			JSONArray JsonList = null;
			if (json.has("results")) {
				JsonList = json.getJSONArray("results");
			}

			JSONObject myJson = null;
			if(JsonList !=null){
				for(int i=0; i<JsonList.length(); i++){
					myJson = JsonList.isNull(i) ? null : (JSONObject)JsonList.get(i);
					if(myJson !=null)
						break;
				}
			}
			
			// This uses the same first-non-null scan as parser. If nothing was found, myJson is
			// null and this call throws into the catch.
			if (myJson.has("data")) {
				dataObj = myJson.getJSONObject("data");
			}

			if (dataObj == null) {
				// Returning null here discards the bean created above. To a caller, a missing
				// "data" object looks the same as a parse failure.
				return null;
			} else {
				if (dataObj.has("error")) {
					fixInfo.setErrorCode(dataObj.getString("error")); 
				}
				if (dataObj.has("commentNum")) {
					int commentNum = dataObj.getInt("commentNum");
					fixInfo.setCommentNum(commentNum);
				}
				if (dataObj.has("id")) {
					// parser2 reads "id" as an int, while parser reads it as a string.
					int id = dataObj.getInt("id");
					fixInfo.setId(id);
				}
				if (dataObj.has("isCarousel")) {
					int isCarousel = dataObj.getInt("isCarousel");
					fixInfo.setIsCarousel(isCarousel);
				}
				if (dataObj.has("likeNum")) {
					int likeNum = dataObj.getInt("likeNum");
					fixInfo.setLikeNum(likeNum);
				}
				if (dataObj.has("pDesc")) {
					String pDesc = dataObj.getString("pDesc");
					fixInfo.setpDesc(pDesc);
				}
				if (dataObj.has("pName")) {
					String pName = dataObj.getString("pName");
					fixInfo.setpName(pName);
				}
				if (dataObj.has("pType")) {
					int pType = dataObj.getInt("pType");
					fixInfo.setpType(pType);
				}
				if (dataObj.has("playTime")) {
					String playTime = dataObj.getString("playTime");
					fixInfo.setPlayTime(playTime);
				}
				if (dataObj.has("picture")) {
					String picture = dataObj.getString("picture");
					fixInfo.setPicture(picture);
				}
				if (dataObj.has("streamId")) {
					String streamId = dataObj.getString("streamId");
					fixInfo.setStreamId(streamId);
				}

				if (dataObj.has("watchNum")) {
					int watchNum = dataObj.getInt("watchNum");
					fixInfo.setWatchNum(watchNum);
				}
				// watchNum and watchCount are separate keys and are copied independently.
				if (dataObj.has("watchCount")) {
					int watchCount = dataObj.getInt("watchCount");
					fixInfo.setWatchCount(watchCount);
				}

				if (dataObj.has("isReport")) {
					int isReport = dataObj.getInt("isReport");
					fixInfo.setIsReport(isReport);
				}

				if (dataObj.has("shareUrl")) {
					String shareUrl = dataObj.getString("shareUrl");
					fixInfo.setShareUrl(shareUrl);
				}
				if (dataObj.has("actionLogUrl")) {
					String log = dataObj.getString("actionLogUrl");
					fixInfo.setActionLogUrl(log);
				}
				if (dataObj.has("actionLogVer")) {
					int version = dataObj.getInt("actionLogVer");
					fixInfo.setActionLogVer(version);
				}
				
				// The single stream id and the numbered and main-screen stream ids are each
				// optional and stored side by side.
				if (dataObj.has("machineCount")) {
					int machineCount = dataObj.getInt("machineCount");
					fixInfo.setMachineCount(machineCount);
				}
				
				if(dataObj.has("streamId1")){
					fixInfo.setStreamId1(dataObj.getString("streamId1"));
				}
				
				if(dataObj.has("streamId2")){
					fixInfo.setStreamId2(dataObj.getString("streamId2"));
				}				
				
				if(dataObj.has("mainScreenStreamId")){
					fixInfo.setMainScreenStreamId(dataObj.getString("mainScreenStreamId"));
				}			
				
				// liveInfo, replayInfo and user each become a new bean only when their key exists.
				// Inside them every field is optional, so an empty object yields a bean with
				// defaults.
				if (dataObj.has("liveInfo")) {
					LiveDetailInfo liveDetail = new LiveDetailInfo();
					JSONObject infojs = dataObj.getJSONObject("liveInfo");
					if (infojs.has("isHls")) {
						liveDetail.setIsHls(infojs.getInt("isHls"));
					}

					if (infojs.has("isLetv")) {
						liveDetail.setIsLetv(infojs.getInt("isLetv"));
					}
					if (infojs.has("liveId")) {
						liveDetail.setLiveId(infojs.getString("liveId"));
					}
					fixInfo.setLiveInfo(liveDetail);
				}

				if (dataObj.has("replayInfo")) {
					ReplayDetailInfo replayInfo = new ReplayDetailInfo();
					JSONObject infojs = dataObj.getJSONObject("replayInfo");
					if (infojs.has("uuid")) {
						replayInfo.setUuId(infojs.getString("uuid"));
					}

					if (infojs.has("vuid")) {
						replayInfo.setVuId(infojs.getString("vuid"));
					}
					fixInfo.setReplayInfo(replayInfo);
				}

				if (dataObj.has("user")) {
					JSONObject usergs2 = dataObj.getJSONObject("user");
					User user = new User();

					if (usergs2.has("role")) {
						user.setRole(usergs2.getInt("role"));
					}

					if (usergs2.has("sex")) {
						user.setSex(usergs2.getInt("sex"));
					}

					if (usergs2.has("userIcon")) {
						user.setUserIcon(usergs2.getString("userIcon"));
					}

					if (usergs2.has("userId")) {
						// The owner's userId is read as an int here, while parser reads it as a
						// string.
						user.setUserId(usergs2.getInt("userId"));
					}

					if (usergs2.has("nickName")) {
						user.setNickName(usergs2.getString("nickName"));
					}

					if (usergs2.has("introduce")) {
						user.setIntroduce(usergs2.getString("introduce"));
					}

					fixInfo.setUser(user);
				}

				if (dataObj.has("from")) {
					String from = dataObj.getString("from");
					fixInfo.setFrom(from);
				}
				
				if(dataObj.has("likeIconUrl")){
					String likeIconUrl = dataObj.getString("likeIconUrl");
					fixInfo.setLikeIconUrl(likeIconUrl);
				}
				
				String likeIconMd5 = null;
				if(dataObj.has("likeIconMd5")){
					likeIconMd5 = dataObj.getString("likeIconMd5");
					fixInfo.setLikeIconMd5(likeIconMd5);
				}
				
				if(dataObj.has("ugcStatus")){
					fixInfo.setUgcStatus(dataObj.getInt("ugcStatus"));
				}
				// Each entry is mapped with the same keys as in parser, and a non-object entry
				// aborts the parse. There is no early return, so recentSystemComment is still read
				// afterwards.
				if (dataObj.has("recentComment")) {
					JSONArray jsonArray = dataObj.getJSONArray("recentComment");
					if (jsonArray != null) {

						ArrayList<ChatEvent> recentCommentList = new ArrayList<ChatEvent>();
						for (int i = 0; i < jsonArray.length(); i++) {
							ChatEvent chatEvent = new ChatEvent();
							JSONObject chatmyJson = (JSONObject) jsonArray.get(i);
							if (chatmyJson.has("uid")) {
								chatEvent.setUid(chatmyJson.getString("uid"));
							}

							if (chatmyJson.has("roomId")) {
								chatEvent.setRoomId(chatmyJson.getString("roomId"));
							}

							if (chatmyJson.has("action")) {
								chatEvent.setAction(chatmyJson.getInt("action"));
							}

							if (chatmyJson.has("type")) {
								chatEvent.setType(chatmyJson.getInt("type"));
							}

							if (chatmyJson.has("nickName")) {
								chatEvent.setNickName(chatmyJson
										.getString("nickName"));
							}

							if (chatmyJson.has("picture")) {
								chatEvent.setPicture(chatmyJson
										.getString("picture"));
							}

							if (chatmyJson.has("content")) {
								chatEvent.setContent(chatmyJson
										.getString("content"));
							}

							if (chatmyJson.has("voice")) {
								chatEvent.setVoice(chatmyJson.getString("voice"));
							}

							if (chatmyJson.has("date")) {
								chatEvent.setDate(chatmyJson.getLong("date"));
							}

							if (chatmyJson.has("version")) {
								chatEvent
										.setVersion(chatmyJson.getInt("version"));
							}
							recentCommentList.add(chatEvent);
						}
						fixInfo.setRecentComment(recentCommentList);
					}
				}
				// This is a single object, not an array. It is mapped with the same keys as a
				// comment entry and stored separately from the list.
				if (dataObj.has("recentSystemComment")) {
					JSONObject chatmyJson = dataObj.getJSONObject("recentSystemComment");
					if (chatmyJson != null) {

						ChatEvent chatEvent = new ChatEvent();
						if (chatmyJson.has("uid")) {
							chatEvent.setUid(chatmyJson.getString("uid"));
						}

						if (chatmyJson.has("roomId")) {
							chatEvent.setRoomId(chatmyJson.getString("roomId"));
						}

						if (chatmyJson.has("action")) {
							chatEvent.setAction(chatmyJson.getInt("action"));
						}

						if (chatmyJson.has("type")) {
							chatEvent.setType(chatmyJson.getInt("type"));
						}

						if (chatmyJson.has("nickName")) {
							chatEvent.setNickName(chatmyJson
									.getString("nickName"));
						}

						if (chatmyJson.has("picture")) {
							chatEvent.setPicture(chatmyJson
									.getString("picture"));
						}

						if (chatmyJson.has("content")) {
							chatEvent.setContent(chatmyJson
									.getString("content"));
						}

						if (chatmyJson.has("voice")) {
							chatEvent.setVoice(chatmyJson.getString("voice"));
						}

						if (chatmyJson.has("date")) {
							chatEvent.setDate(chatmyJson.getLong("date"));
						}

						if (chatmyJson.has("version")) {
							chatEvent
									.setVersion(chatmyJson.getInt("version"));
						}
						fixInfo.setRecentSystemComment(chatEvent);
					}
				}
			}

		} catch (Exception e) {
			DebugLog.logErr(TAG, e.getMessage());
			// Clearing fixInfo means a partly filled bean is never returned after a failure.
			fixInfo = null;
		}

		return fixInfo;
	}

	/**
	 * Uses the same base URL from UIConstants that the other request classes here return.
	 */
	@Override
	public String getUrl() {
		return UIConstants.getBaseUrl();
	}
	
	@Override
	protected HttpRequest setRequestPolicy(HttpRequestPolicy requestPolicy)
	{
	// 固定使用 15000、3、15000 的请求策略，忽略传入的策略
		requestPolicy = new HttpRequestPolicy(15000, 3, 15000);
		// The base class gets the policy built above, and its return value is handed back
		// unchanged.
		return super.setRequestPolicy(requestPolicy);
	}
}
