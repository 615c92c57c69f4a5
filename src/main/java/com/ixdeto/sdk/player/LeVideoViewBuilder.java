/*
 * Singleton factory that turns a Type into a concrete player. build constructs the matching
 * VideoView class and calls setType on it with the same value, and getType maps a player back to a
 * Type with instanceof checks. getInstants must be used to obtain the builder, since the
 * constructor is private.
 */
package com.ixdeto.sdk.player;

import android.content.Context;

import com.ixdeto.sdk.player.util.DebugLog;
import com.ixdeto.sdk.player.videoview.VideoViewHLS;
import com.ixdeto.sdk.player.videoview.VideoViewMP4;
import com.ixdeto.sdk.player.videoview.VideoViewRTMP;
import com.ixdeto.sdk.player.videoview.VideoViewRTSP;
import com.ixdeto.sdk.player.videoview.VideoViewRTSPLive;

/**
 * 创建播放器.
 *
 */
public class LeVideoViewBuilder {
	/**
	 * Created on the first getInstants call and reused after that.
	 */
	private static LeVideoViewBuilder mLetvVideoViewBuilder = null;

	private LeVideoViewBuilder() {

	}

	/**
	 * get LeVideoViewBuilder instance.
	 *
	 * @return LeVideoViewBuilder
	 */
	public static LeVideoViewBuilder getInstants() {
		// The unlocked check skips synchronization once the instance exists. createBuilder checks
		// again under the class lock, so two first calls racing each other construct only one
		// builder.
		if (mLetvVideoViewBuilder == null) {
			createBuilder();
		}
		return mLetvVideoViewBuilder;
	}

	/**
	 * create LeVideoViewBuilder instance.
	 */
	private static synchronized void createBuilder() {
		if (mLetvVideoViewBuilder == null) {
			mLetvVideoViewBuilder = new LeVideoViewBuilder();
		}
	}

	/**
	 * create LeMediaPlayerControl, which contains specific implementation of player.
	 *
	 * @param context
	 * @param type
	 * @see Type
	 * @return
	 */
	public LeMediaPlayerControl build(Context context, Type type) {
		DebugLog.log("Player", "Create player, type="
				+ (type == null ? "null" : type.toString()));
		LeMediaPlayerControl mediaControl = null;
		// A null type is logged above as "null" but then throws NullPointerException here, because
		// switching on an enum dereferences it.
		switch (type) {
		case MP4:
			mediaControl = new VideoViewMP4(context);
			((VideoViewMP4) mediaControl).setType(type);
			break;
		case RTMP:
			mediaControl = new VideoViewRTMP(context);
			((VideoViewRTMP) mediaControl).setType(type);
			break;
		case HLS:
			mediaControl = new VideoViewHLS(context);
			((VideoViewHLS) mediaControl).setType(type);
			break;
		case RTSP:
			mediaControl = new VideoViewRTSP(context);
			((VideoViewRTSP) mediaControl).setType(type);
			break;
		case RTSPLIVE:
			mediaControl = new VideoViewRTSPLive(context);
			((VideoViewRTSPLive) mediaControl).setType(type);
			break;
		}
		// There is no default branch, but each of the five constants has a case, so any non-null
		// type returns a player.
		return mediaControl;
	}

	/**
	 * 根据播放器，取得类型  
	 * @param player
	 * @return
	 */
	public Type getType(LeMediaPlayerControl player){
		// MP4 is also the answer for anything that matches none of the five classes. A null player
		// fails every instanceof, so null reports MP4.
		Type type = Type.MP4;
		if(player instanceof VideoViewMP4){
			type = Type.MP4;
		}else if(player instanceof VideoViewRTMP){
			type = Type.RTMP;
		}else if(player instanceof VideoViewHLS){
			type = Type.HLS;
		}else if(player instanceof VideoViewRTSP){
			type = Type.RTSP;
		}else if(player instanceof VideoViewRTSPLive){
			type = Type.RTSPLIVE;
		}
		return type;
	}

	/**
	 * player type.
	 *
	 */
	public enum Type {
		/**
		 * Each constant needs both a case in build and a branch in getType; adding one without
		 * updating both makes build return null or getType report MP4.
		 */
		MP4, RTMP, HLS, RTSP, RTSPLIVE
	}
}
