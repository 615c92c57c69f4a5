/*
 * Turns the JSON text of a program-detail response into a FixedProgramInfo bean. parser walks the
 * results array to its first non-null object and reads that object's data object. It copies each
 * known key into the bean, building LiveDetailInfo, ReplayDetailInfo and User objects for the
 * nested objects and ChatEvent objects for the recent comments. A key is read only when present,
 * so absent keys leave the bean's own defaults. Any exception is logged and turned into a null
 * return, and getUrl supplies the shared base URL.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.bean.LiveDetailInfo;
import com.ixdeto.sdk.ui.bean.ReplayDetailInfo;
import com.ixdeto.sdk.ui.bean.User;
import com.ixdeto.sdk.ui.util.UIConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FixedProgramRequest extends LetvCmdPostRequest {
	private final String TAG = "FixedProgramRequest";

	public FixedProgramRequest() {
	}

	/**
	 * Returns a FixedProgramInfo, or null when the response is null, when data is absent or null,
	 * or when any JSON call throws. The response must be a String, because another type fails the
	 * cast and also ends in null through the catch below.
	 */
	public Object parser(Object response) {
		if (response != null) {

		} else
			return null;
		try {
			// The bean is built before any check, but it is returned only if every step below
			// completes without throwing.
			FixedProgramInfo fixedprogram = new FixedProgramInfo();
			JSONObject jsonObject = new JSONObject((String) response);
			if (jsonObject == null)
				return null;
			DebugLog.log("lhq", "FixedProgramRequest parser response" + response.toString());
			JSONArray JsonList = null;
			// A missing results key leaves JsonList null, so the loop below is skipped.
			if (jsonObject.has("results"))
				JsonList = jsonObject.getJSONArray("results");
			JSONObject myJson = null;
			if (JsonList != null) {
				// Picks the first non-null entry and ignores the rest. For example, results [null,
				// {A}, {B}] stops at index 1 and uses {A}. If results is absent or holds only
				// nulls, myJson stays null, the has call below throws, and the catch returns null.
				for (int i = 0; i < JsonList.length(); i++) {
					myJson = JsonList.isNull(i) ? null : (JSONObject) JsonList.get(i);
					if (myJson != null)
						break;
				}
			}
			JSONObject dataJson = null;
			// data must be a JSON object; if data is an array or a string, getJSONObject throws
			// and the whole parse returns null.
			if (myJson.has("data"))
				dataJson = myJson.getJSONObject("data");
			if (dataJson == null)
				return null;
			// An error string is stored but parsing goes on, so a response carrying an error still
			// yields a bean with any other fields filled in.
			if (dataJson.has("error")) {
				String error = dataJson.getString("error");
				fixedprogram.setErrorCode(error);
			}
			if (dataJson.has("commentNum")) {
				// getInt throws for a value that is not numeric, which aborts the whole parse into
				// a null return rather than skipping just this field; the same holds for every
				// getInt and getLong below.
				int commentNum = dataJson.getInt("commentNum");
				fixedprogram.setCommentNum(commentNum);
			}
			if (dataJson.has("id")) {
				int id = dataJson.getInt("id");
				fixedprogram.setId(id);
			}
			if (dataJson.has("isCarousel")) {
				int isCarousel = dataJson.getInt("isCarousel");
				fixedprogram.setIsCarousel(isCarousel);
			}
			if (dataJson.has("likeNum")) {
				int likeNum = dataJson.getInt("likeNum");
				fixedprogram.setLikeNum(likeNum);
			}
			if (dataJson.has("pDesc")) {
				String pDesc = dataJson.getString("pDesc");
				fixedprogram.setpDesc(pDesc);
			}
			if (dataJson.has("pName")) {
				String pName = dataJson.getString("pName");
				fixedprogram.setpName(pName);
			}
			if (dataJson.has("pType")) {
				int pType = dataJson.getInt("pType");
				fixedprogram.setpType(pType);
			}
			if (dataJson.has("pType2")) {
				int pType2 = dataJson.getInt("pType2");
				fixedprogram.setpType2(pType2);
			}
			if (dataJson.has("sourceType")) {
				int sourceType = dataJson.getInt("sourceType");
				fixedprogram.setSourceType(sourceType);
			}
			if (dataJson.has("playTime")) {
				// playTime is kept as the raw string from the response, with no date parsing.
				String playTime = dataJson.getString("playTime");
				fixedprogram.setPlayTime(playTime);
			}
			if (dataJson.has("picture")) {
				String picture = dataJson.getString("picture");
				fixedprogram.setPicture(picture);
			}
			if (dataJson.has("streamId")) {
				String streamId = dataJson.getString("streamId");
				fixedprogram.setStreamId(streamId);
			}
			if (dataJson.has("watchNum")) {
				int watchNum = dataJson.getInt("watchNum");
				fixedprogram.setWatchNum(watchNum);
			}
			if (dataJson.has("watchCount")) {
				int watchCount = dataJson.getInt("watchCount");
				fixedprogram.setWatchCount(watchCount);
			}
			if (dataJson.has("isReport")) {
				int isReport = dataJson.getInt("isReport");
				fixedprogram.setIsReport(isReport);
			}
			if (dataJson.has("shareUrl")) {
				String shareUrl = dataJson.getString("shareUrl");
				fixedprogram.setShareUrl(shareUrl);
			}
			if (dataJson.has("actionLogUrl")) {
				String actionLogUrl = dataJson.getString("actionLogUrl");
				fixedprogram.setActionLogUrl(actionLogUrl);
			}
			if (dataJson.has("actionLogVer")) {
				int actionLogVer = dataJson.getInt("actionLogVer");
				fixedprogram.setActionLogVer(actionLogVer);
			}

			if (dataJson.has("machineCount")) {
				int machineCount = dataJson.getInt("machineCount");
				fixedprogram.setMachineCount(machineCount);
			}
			// streamId1, streamId2 and mainScreenStreamId are read as separate fields next to
			// streamId; any of them may be absent independently.
			if (dataJson.has("streamId1")) {
				String streamId1 = dataJson.getString("streamId1");
				fixedprogram.setStreamId1(streamId1);
			}
			if (dataJson.has("streamId2")) {
				String streamId2 = dataJson.getString("streamId2");
				fixedprogram.setStreamId2(streamId2);
			}
			if (dataJson.has("mainScreenStreamId")) {
				String mainScreenStreamId = dataJson.getString("mainScreenStreamId");
				fixedprogram.setMainScreenStreamId(mainScreenStreamId);
			}
			// A LiveDetailInfo is attached whenever liveInfo exists, even when it holds none of
			// the three keys, in which case its fields keep their defaults.
			if (dataJson.has("liveInfo")) {
				LiveDetailInfo liveInfo = new LiveDetailInfo();
				JSONObject josnliveInfo = dataJson.getJSONObject("liveInfo");
				if (josnliveInfo.has("isHls")) {
					int isHls = josnliveInfo.getInt("isHls");
					liveInfo.setIsHls(isHls);
				}
				if (josnliveInfo.has("isLetv")) {
					int isLetv = josnliveInfo.getInt("isLetv");
					liveInfo.setIsLetv(isLetv);
				}
				if (josnliveInfo.has("liveId")) {
					String liveId = josnliveInfo.getString("liveId");
					liveInfo.setLiveId(liveId);
				}
				fixedprogram.setLiveInfo(liveInfo);
			}
			// Like liveInfo, a ReplayDetailInfo is attached whenever the key exists, holding only
			// uuid and vuid when present.
			if (dataJson.has("replayInfo")) {
				ReplayDetailInfo replayInfo = new ReplayDetailInfo();
				JSONObject josnreplayInfo = dataJson.getJSONObject("replayInfo");
				if (josnreplayInfo.has("uuid")) {
					String uuid = josnreplayInfo.getString("uuid");
					replayInfo.setUuId(uuid);
				}
				if (josnreplayInfo.has("vuid")) {
					String vuid = josnreplayInfo.getString("vuid");
					replayInfo.setVuId(vuid);
				}
				fixedprogram.setReplayInfo(replayInfo);
			}
			if (dataJson.has("user")) {
				{

					// user must be a JSON object, or getJSONObject throws and the entire result
					// becomes null.
					JSONObject usergsonObj = dataJson.getJSONObject("user");
					User user = new User();
					if (usergsonObj.has("role"))
						user.setRole(usergsonObj.getInt("role"));
					if (usergsonObj.has("sex"))
						user.setSex(usergsonObj.getInt("sex"));
					if (usergsonObj.has("userIcon"))
						user.setUserIcon(usergsonObj.getString("userIcon"));
					// userId is read as an int, so a non-numeric id string throws here and ends
					// the parse.
					if (usergsonObj.has("userId"))
						user.setUserId(usergsonObj.getInt("userId"));
					if (usergsonObj.has("nickName"))
						user.setNickName(usergsonObj.getString("nickName"));
					if (usergsonObj.has("introduce"))
						user.setIntroduce(usergsonObj.getString("introduce"));
					if (usergsonObj.has("logo")) {
						user.setLogo(usergsonObj.getString("logo"));
					}

					fixedprogram.setUser(user);

				}
			}

			if (dataJson.has("from")) {
				String from = dataJson.getString("from");
				fixedprogram.setFrom(from);
			}
			if (dataJson.has("likeIconUrl")) {
				String likeIconUrl = dataJson.getString("likeIconUrl");
				fixedprogram.setLikeIconUrl(likeIconUrl);
			}

			if (dataJson.has("likeIconMd5")) {
				String likeIconMd5 = dataJson.getString("likeIconMd5");
				fixedprogram.setLikeIconMd5(likeIconMd5);
			}

			if (dataJson.has("ugcStatus")) {
				int status = dataJson.getInt("ugcStatus");
				fixedprogram.setUgcStatus(status);
			}

			// Each recentComment element becomes one ChatEvent, in array order. An empty array
			// still sets an empty list on the bean. A null element fails the JSONObject cast, and
			// that failure discards the whole result, not just the one comment.
			if (dataJson.has("recentComment")) {
				JSONArray RecentCommentArr = dataJson.getJSONArray("recentComment");
				if (RecentCommentArr != null) {
					ArrayList<ChatEvent> recentlist = new ArrayList<>();
					for (int i = 0; i < RecentCommentArr.length(); i++) {
						ChatEvent recentEvent = new ChatEvent();
						JSONObject commentObject = (JSONObject) RecentCommentArr.get(i);

						if (commentObject.has("uid")) {
							recentEvent.setUid(commentObject.getString("uid"));
						}

						if (commentObject.has("roomId")) {
							recentEvent.setRoomId(commentObject.getString("roomId"));
						}
						if (commentObject.has("action")) {
							recentEvent.setAction(commentObject.getInt("action"));
						}
						if (commentObject.has("type")) {
							recentEvent.setType(commentObject.getInt("type"));
						}
						if (commentObject.has("nickName")) {
							recentEvent.setNickName(commentObject.getString("nickName"));
						}
						if (commentObject.has("picture")) {
							recentEvent.setPicture(commentObject.getString("picture"));
						}
						if (commentObject.has("content")) {
							recentEvent.setContent(commentObject.getString("content"));
						}
						if (commentObject.has("voice")) {
							recentEvent.setVoice(commentObject.getString("voice"));
						}
						if (commentObject.has("date")) {
							// date is read as a long and stored without any conversion.
							recentEvent.setDate(commentObject.getLong("date"));
						}
						if (commentObject.has("version")) {
							recentEvent.setVersion(commentObject.getInt("version"));
						}

						recentlist.add(recentEvent);
					}

					fixedprogram.setRecentComment(recentlist);

				}
			}

			// recentSystemComment is a single object, not an array, read with the same ten keys as
			// each recentComment entry.
			if (dataJson.has("recentSystemComment")) {
				JSONObject recentSystemCommentObj = dataJson.getJSONObject("recentSystemComment");
				if (recentSystemCommentObj != null) {
					ChatEvent recentSystemEvent = new ChatEvent();
					if (recentSystemCommentObj.has("uid")) {
						recentSystemEvent.setUid(recentSystemCommentObj.getString("uid"));
					}
					if (recentSystemCommentObj.has("roomId")) {
						recentSystemEvent.setRoomId(recentSystemCommentObj.getString("roomId"));
					}
					if (recentSystemCommentObj.has("action")) {
						recentSystemEvent.setAction(recentSystemCommentObj.getInt("action"));
					}
					if (recentSystemCommentObj.has("type")) {
						recentSystemEvent.setType(recentSystemCommentObj.getInt("type"));
					}
					if (recentSystemCommentObj.has("nickName")) {
						recentSystemEvent.setNickName(recentSystemCommentObj.getString("nickName"));
					}
					if (recentSystemCommentObj.has("picture")) {
						recentSystemEvent.setPicture(recentSystemCommentObj.getString("picture"));
					}
					if (recentSystemCommentObj.has("content")) {
						recentSystemEvent.setContent(recentSystemCommentObj.getString("content"));
					}
					if (recentSystemCommentObj.has("voice")) {
						recentSystemEvent.setVoice(recentSystemCommentObj.getString("voice"));
					}
					if (recentSystemCommentObj.has("date")) {
						recentSystemEvent.setDate(recentSystemCommentObj.getLong("date"));
					}
					if (recentSystemCommentObj.has("version")) {
						recentSystemEvent.setVersion(recentSystemCommentObj.getInt("version"));
					}
					fixedprogram.setRecentSystemComment(recentSystemEvent);
				}
			}

			// Reached only if no call above threw; fields whose keys were absent keep whatever
			// FixedProgramInfo defaults to.
			return fixedprogram;
		} catch (Exception e) {
			// The logged message is the only trace of the failure, since callers get the same null
			// as for a null response.
			DebugLog.logErr("FixedProgramRequest", e.getMessage());
			return null;
		}
	}

	/**
	 * Uses the shared base URL from UIConstants, as FollowRequest, GetDoubleLiveStatusRequest and
	 * InvitedUsersRequest do.
	 */
	public String getUrl() {
		return UIConstants.getBaseUrl();

	}
}
