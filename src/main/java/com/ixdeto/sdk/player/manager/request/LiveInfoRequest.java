/*
 * Parses the JSON reply of the "programDetail" command into a LiveInfo bean, or returns null. Only
 * results[0].data is read. Its flat fields and the required "user" object fill the bean directly.
 * The nested "recentComment", "liveInfo", "activityInfo" (with lives and their streams) and
 * "videoInfo" parts become ChatEvent, LivePropertyInfo, ActivityInfo, Lives, Streams and VideoInfo
 * objects. Any exception while parsing throws the partial bean away and yields null.
 * RequestHelper.requestLiveInfo calls parser itself on the raw response and reports a null result
 * as ERROR_LIVE_INFO_IS_NULL.
 */
package com.ixdeto.sdk.player.manager.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.player.manager.bean.ActivityInfo;
import com.ixdeto.sdk.player.manager.bean.ChatEvent;
import com.ixdeto.sdk.player.manager.bean.LiveInfo;
import com.ixdeto.sdk.player.manager.bean.LivePropertyInfo;
import com.ixdeto.sdk.player.manager.bean.Lives;
import com.ixdeto.sdk.player.manager.bean.Streams;
import com.ixdeto.sdk.player.manager.bean.VideoInfo;
import com.ixdeto.sdk.player.manager.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @FileName: LiveInfoRequest.java
 * @Description: 直播/课堂 详情请求
 */

public class LiveInfoRequest extends LetvCmdPostRequest {

	private final String TAG = "LePlayer";

	/**
	 * Returns null when the response is null, when there is no "results" key, when the results are
	 * empty, when the first record has no "data", when data carries an "error" key, or on any
	 * exception.
	 */
	@Override
	public Object parser(Object response) {
		LiveInfo live = null;
		if (response == null) {
			return null;
		}

		try {
			// A non-String response throws ClassCastException here, which the catch below turns
			// into null.
			String dataStr = (String) response;
			JSONObject jsonObject = new JSONObject(dataStr);
			if(jsonObject.has("results")) {
				JSONArray results = jsonObject.getJSONArray("results");

				if(results == null || results.length() <= 0) {
					return null;
				}

				// Only the first record is used; any further results are ignored.
				JSONObject record = (JSONObject) results.get(0);
				if(record.has("data")) {
					JSONObject data = record.getJSONObject("data");

					// The mere presence of an "error" key rejects the reply, whatever its value.
					if(data.has("error")) {
						return null;
					}

					// From here on every key is optional, and an absent key leaves that bean field
					// untouched.
					live = new LiveInfo();
					if(data.has("id")) {
						live.setLiveId(data.getString("id"));
					}

					// "user" is the one required sub-object. Without it getJSONObject throws, and
					// the whole result becomes null.
					JSONObject user = data.getJSONObject("user");

					if(user.has("nickName")) {
						live.setAvatarName(user.getString("nickName"));
					}

					if(user.has("userIcon")) {
						live.setAvatarUrl(user.getString("userIcon"));
					}

					if(data.has("pDesc")) {
						live.setLiveDes(data.getString("pDesc"));
					}

					if(data.has("pName")) {
						live.setLiveTitle(data.getString("pName"));
					}

					if(user.has("userId")){
						live.setUserId(user.getString("userId"));
					}

					if(data.has("isReport")) {
						// getInt throws if the value can't be read as a number, and that also
						// empties the whole result.
						live.setIsReport(data.getInt("isReport"));
					}

					if(data.has("picture")) {
						live.setPicture(data.getString("picture"));
					}

					if(data.has("streamId1")) {
						live.setStreamId1(data.getString("streamId1"));
					}

					if(data.has("streamId2")) {
						live.setStreamId2(data.getString("streamId2"));
					}
					
					if(data.has("likeIconUrl")) {
						String likeIconUrl = data.getString("likeIconUrl");
						live.setLikeIconUrl(likeIconUrl);
					}
					
					if(data.has("likeIconMd5")) {
						String likeIconMd5 = data.getString("likeIconMd5");
						live.setLikeIconMd5(likeIconMd5);
					}
					
					if(data.has("ugcStatus")) {
						live.setUgcStatus(data.getInt("ugcStatus"));
					}
					if(data.has("isCarousel")) {
						int isCarousel = data.getInt("isCarousel");
						live.setIsCarousel(isCarousel);
					}

					if(data.has("playTime")) {
						String playTime = data.getString("playTime");
						live.setPlayTime(playTime);
					}
					
					if(data.has("recentComment")) {
						// Each element is cast to JSONObject below, so a non-object element throws
						// and nulls the whole result.
						JSONArray recentComment = data.getJSONArray("recentComment");
						if(recentComment != null) {
							// The fully qualified name refers to the same ChatEvent type that is
							// imported above.
							ArrayList<com.ixdeto.sdk.player.manager.bean.ChatEvent> chatEvenList = new ArrayList<com.ixdeto.sdk.player.manager.bean.ChatEvent>();
							for(int i=0;i<recentComment.length();i++) {
								com.ixdeto.sdk.player.manager.bean.ChatEvent chatEvent = new ChatEvent();
								JSONObject object = (JSONObject) recentComment.get(i);
								if(object.has("uid")) {
									chatEvent.setUid(object.getString("uid"));
								}
								if(object.has("roomId")) {
									chatEvent.setRoomId(object.getString("roomId"));
								}
								if(object.has("action")) {
									chatEvent.setAction(object.getInt("action"));
								}
								if(object.has("type")) {
									chatEvent.setType(object.getInt("type"));
								}
								if(object.has("nickName")) {
									chatEvent.setNickName(object.getString("nickName"));
								}
								if(object.has("picture")) {
									chatEvent.setPicture(object.getString("picture"));
								}
								if(object.has("content")) {
									chatEvent.setContent(object.getString("content"));
								}
								if(object.has("voice")) {
									chatEvent.setVoice(object.getString("voice"));
								}
								if(object.has("date")) {
									// The date is read as a long, so large epoch values are kept
									// whole.
									chatEvent.setDate(object.getLong("date"));
								}
								if(object.has("version")) {
									chatEvent.setVersion(object.getInt("version"));
								}
								// Every element is added, even one that has none of the keys, so
								// the list length always equals the array length.
								chatEvenList.add(chatEvent);
							}
							
							// An empty "recentComment" array still sets an empty list. By
							// contrast, empty "lives", "streams" or "videoInfo" arrays leave their
							// lists unset.
							live.setRecentComment(chatEvenList);
						}						
					}
					
					if(data.has("machineCount")) {
						live.setMachineCount(data.getInt("machineCount"));
					}

					if(data.has("mainScreenStreamId")) {
						live.setMainScreenStreamId(data.getString("mainScreenStreamId"));
					}

					if(data.has("liveInfo")) {
						JSONObject livePropertyObj = data.getJSONObject("liveInfo");
						if(livePropertyObj != null) {
							// The bean is set whenever "liveInfo" is an object, even if it has
							// none of the three keys.
							LivePropertyInfo livePropertyInfo = new LivePropertyInfo();
							if(livePropertyObj.has("isHls")) {
								livePropertyInfo.setIsHls(livePropertyObj.getInt("isHls"));
							}
							if(livePropertyObj.has("isLetv")) {
								livePropertyInfo.setIsLetv(livePropertyObj.getInt("isLetv"));
							}
							if(livePropertyObj.has("liveId")) {
								livePropertyInfo.setLiveId(livePropertyObj.getString("liveId"));
							}
							live.setPropertyInfo(livePropertyInfo);
						}

						if(data.has("mainScreenStreamId")) {
							live.setMainScreenStreamId(data.getString("mainScreenStreamId"));
						}
					}

					if(data.has("sourceType")) {
						live.setSourceType(data.getInt("sourceType"));
					}

					if(data.has("activityInfo")) {
						JSONObject activityObj = data.getJSONObject("activityInfo");
						if(activityObj != null) {
							ActivityInfo activityInfo = new ActivityInfo();
							if(activityObj.has("activityId")) {
								activityInfo.setActivityId(activityObj.getString("activityId"));
							}
							if(activityObj.has("liveNum")) {
								activityInfo.setLiveNum(activityObj.getInt("liveNum"));
							}
							if(activityObj.has("enableLeHttpDns")) {
								activityInfo.setEnableLeHttpDns(activityObj.getInt("enableLeHttpDns"));
							}
							if(activityObj.has("lives")) {
								JSONArray livesObj = activityObj.getJSONArray("lives");
								// An empty "lives" array skips this block, so the activity's lives
								// list is never set.
								if(livesObj != null && livesObj.length() > 0) {
									List<Lives> livesList = new ArrayList<Lives>();

									for(int i = 0; i < livesObj.length(); i++) {
										// getJSONObject throws for a non-object element, which
										// ends the parse with null.
										JSONObject liveObj = livesObj.getJSONObject(i);
										if(liveObj != null) {
											Lives lives = new Lives();
											if(liveObj.has("liveId")) {
												lives.setLiveId(liveObj.getString("liveId"));
											}
											if(liveObj.has("machine")) {
												// "machine" is read as an int and stored as text, so
												// 2 becomes "2".
												lives.setMachine(String.valueOf(liveObj.getInt("machine")));
											}
											if(liveObj.has("streams")) {
												JSONArray streamsObj = liveObj.getJSONArray("streams");
												if(streamsObj != null && streamsObj.length() > 0) {
													List<Streams> streamList = new ArrayList<Streams>();
													for(int j = 0; j < streamsObj.length(); j++) {
														JSONObject streamObj = streamsObj.getJSONObject(j);
														if(streamObj != null) {
															Streams streams = new Streams();
															if(streamObj.has("streamId")) {
																streams.setStreamId(streamObj.getString("streamId"));
															}
															if(streamObj.has("streamUrl")) {
																streams.setStreamUrl(streamObj.getString("streamUrl"));
															}
															if(streamObj.has("streamType")) {
																streams.setStreamType(streamObj.getInt("streamType"));
															}
															if(streamObj.has("codeRate")) {
																streams.setCodeRate(streamObj.getInt("codeRate"));
															}
															streamList.add(streams);
														}
													}
													lives.setStreamList(streamList);
												}
											}

											// A live entry is kept even when it has no streams.
											livesList.add(lives);
										}
									}
									activityInfo.setLivesList(livesList);
								}
							}
							// The activity bean is attached whenever "activityInfo" is an object,
							// even if none of its keys are present.
							live.setActivityInfo(activityInfo);
						}
					}

					if(data.has("videoInfo")) {
						JSONArray videoInfoObj = data.getJSONArray("videoInfo");
						// Only a non-empty array produces a list. Each entry copies the main
						// stream URL and up to three backup URLs.
						if(videoInfoObj != null && videoInfoObj.length() > 0) {
							List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
							for(int i = 0; i < videoInfoObj.length(); i++) {
								JSONObject videoObj = videoInfoObj.getJSONObject(i);
								if(videoObj != null) {
									VideoInfo videoInfo = new VideoInfo();
									if(videoObj.has("streamId")) {
										videoInfo.setStreamId(videoObj.getString("streamId"));
									}
									if(videoObj.has("streamUrl")) {
										videoInfo.setStreamUrl(videoObj.getString("streamUrl"));
									}
									if(videoObj.has("backupStreamUrl1")) {
										videoInfo.setBackupStreamUrl1(videoObj.getString("backupStreamUrl1"));
									}
									if(videoObj.has("backupStreamUrl2")) {
										videoInfo.setBackupStreamUrl2(videoObj.getString("backupStreamUrl2"));
									}
									if(videoObj.has("backupStreamUrl3")) {
										videoInfo.setBackupStreamUrl3(videoObj.getString("backupStreamUrl3"));
									}
									if(videoObj.has("streamType")) {
										videoInfo.setStreamType(videoObj.getInt("streamType"));
									}
									if(videoObj.has("codeRate")) {
										videoInfo.setCodeRate(videoObj.getInt("codeRate"));
									}

									videoInfoList.add(videoInfo);
								}
							}
							live.setVideoInfoList(videoInfoList);
						}
					}
				}
			}

		} catch (Exception e) {
			// Logs the failure and discards whatever was filled so far, so callers never see a
			// half-parsed bean.
			DebugLog.logErr(TAG, "parser error:" + e.getMessage());
			live = null;
		}

		return live;
	}

	@Override
	public String getUrl() {
		// Every command posts to the same base URL. The command name and its parameters travel in
		// the posted command data, not in the URL.
		return Constants.getBaseUrl();
	}
}
