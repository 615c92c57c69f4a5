/*
 * Adds push-stream (recorder) setup to the base video view. playVideo takes a "pushUrl" string
 * from the bundle before handing off to the base class. initPushParam later reads that URL to
 * switch the LecPlayer into recorder mode, size its preview and encoder, and open the URL.
 * releasePlayer closes the recorder before the base release runs.
 */
package com.ixdeto.sdk.player.videoview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.letv.lecplayer.LecPlayer;
import com.ixdeto.sdk.player.util.Constants;
import com.ixdeto.sdk.player.util.DebugLog;

/**
 * @包名 com.ixdeto.sdk.player.videoview
 * @功能 推流视图类
 */

public class VideoViewRTSPLive extends VideoViewBase {

    private String mPushUrl;

    public VideoViewRTSPLive(Context context) {
        super(context);

    }

    public VideoViewRTSPLive(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void playVideo(Bundle paramsBundle) {
        if (paramsBundle == null) {
            return;
        }
        // Only a String value is kept; a missing or non-String value leaves any earlier mPushUrl
        // in place, and the bundle still goes to super.playVideo.
        Object obj = paramsBundle.get("pushUrl");
        if (obj != null && obj instanceof String) {
            try {
                mPushUrl = (String) obj;
            } catch (Exception e) {
                DebugLog.logErr("LePlayer", e.getMessage());
            }
        }
        super.playVideo(paramsBundle);
    }

    public static final String TAG = "VideoViewRTSP";

    @Override
    public void initPushParam(LecPlayer le) {
        // Without a push URL from playVideo, no recorder setup is done and the player stays in its
        // default mode.
        if (TextUtils.isEmpty(mPushUrl)) {
            return;
        }
        // mode 2: recorder
        le.setMode(2);
        le.setNavieListener();
        le.recorderSetup(mPushEncodeType.index());
        DebugLog.log(TAG, "mPushEncodeType:" + mPushEncodeType.index());
        // sample format S16, mono
        le.recorderSetAudioOptions(1, 1, 44100L, 44100L);
        // 0: YUV420P, 21: YUV420SP
        int videoFormat = mPushEncodeType == Constants.PushEncodeType.SOFT ? 0 : 21;
        // The preview size follows mEncodeType: 1280x720 for SOFT or HARD, 640x360 for OFFSCREEN,
        // and no preview size for any other value.
        if (mEncodeType == Constants.EncodeType.SOFT || mEncodeType == Constants.EncodeType.HARD) {
            //default 720p
            le.previewVideoOptions(1280, 720);
        } else if (mEncodeType == Constants.EncodeType.OFFSCREEN) {
            le.previewVideoOptions(640, 360);
        } else {
            Log.v(TAG, "hard not support recode");
        }
        // The encoder settings follow mPushEncodeType: SOFT encodes 640x360 at 614400, RTSP2RTMP
        // encodes 1280x720 at 2048000, and HARD encodes 1280x720 at 614400; any other type sets no
        // video options.
        if (Constants.PushEncodeType.SOFT == (mPushEncodeType)) {
            le.recorderSetVideoOptions(videoFormat, 640, 360, 614400L);
        } else if (Constants.PushEncodeType.RTSP2RTMP == mPushEncodeType) {
            le.recorderSetVideoOptions(21, 1280, 720, 2048000L);
        } else if (Constants.PushEncodeType.HARD == mPushEncodeType) {
            le.recorderSetVideoOptions(21, 1280, 720, 614400L);
        }
        int ret = le.recorderOpen(mPushUrl, true, 25, 18);
        Log.v(TAG, "recorder open ret= " + ret);
    }

    @Override
    public void seekTo(long mesc, int type) {
        // no implemention
    }

    @Override
    public boolean isCanSeek() {
        return false;
    }

    @Override
    public void releasePlayer(boolean isResetUrl) {
        // Errors from recorderClose are swallowed so that super.releasePlayer always runs.
        try {
            if (mLecPlayer != null) {
                DebugLog.log("LePlayer", "recorderClose");
                mLecPlayer.recorderClose();
            }
        } catch (Exception e) {
        }
        super.releasePlayer(isResetUrl);
    }
}
