/*
 * Shows a video stream in a player view: a live stream when the isLiving extra is true, otherwise
 * a recorded file. After the views are bound, init requests a URL over HTTP. The live path takes
 * the first push URL from the response, strips its query and rewrites its scheme prefix; the
 * recorded path Base64-decodes the main URL of the first video. Both store the result in pushUrl
 * and set Constant.isLive before initPlayerController builds a PlayController on it. A rotating
 * reconnect indicator shows while waiting and is hidden by player callbacks or request errors,
 * while the lifecycle methods suspend, resume and release the controller.
 */
package com.selviria.leautocamera.ui.activity;

import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.application.LeautoCameraAppLication;
import com.selviria.leautocamera.cloud.PlayController;
import com.selviria.leautocamera.config.Constant;
import com.selviria.leautocamera.domain.request.BaseUrlRequest;
import com.selviria.leautocamera.domain.request.PullUrlRtspRequest;
import com.selviria.leautocamera.domain.respone.ListVideoUrlInfo;
import com.selviria.leautocamera.domain.respone.PushUrlInfo;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.httpcallback.GetCallBack;
import com.selviria.leautocamera.ui.base.BaseActivity;
import com.selviria.leautocamera.utils.AnimationUtils;
import com.selviria.leautocamera.utils.Logger;
import com.letvcloud.cmf.MediaPlayer;
import com.selviria.leautocamera.cloud.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_show_live)
public class ShowLiveActivity extends BaseActivity implements PlayController.PlayerListener {

    /**
     * Used as the screen title after removing every ".MP4", so it must be non-null by the time
     * init runs, since replace is called on it.
     */
    @Extra
    String activityName;
    @ViewById(R.id.navigation_bar_right_ib)
    ImageButton navigation_bar_right_ib;
    @ViewById(R.id.navigation_bar_title)
    TextView navigation_bar_title;
    @ViewById(R.id.video_layout)
    RelativeLayout video_layout;

    @ViewById(R.id.appBar)
    AppBarLayout appBar;

    @ViewById(R.id.navigation_bar_left_ib)
    ImageButton navigation_bar_left_ib;

    /**
     * Identifier sent with both the live URL request and the recorded video request.
     */
    @Extra
    String activityId;
    /**
     * Chooses the branch in init: true fetches a live push URL, false fetches a recorded video's
     * URL.
     */
    @Extra
    boolean isLiving;

    @ViewById(R.id.ll_connect_to_camera)
    LinearLayout ll_connect_to_camera;
    @ViewById(R.id.iv_refresh)
    ImageView iv_refresh;

    /**
     * Holds the playback URL for both modes. It is empty until one of the request callbacks fills
     * it, and initPlayerController reads it.
     */
    private String pushUrl = "";
    /**
     * Stays null until a playback URL arrives and CMF init has succeeded, which is why every
     * lifecycle method checks it first.
     */
    private PlayController mPlayController;
    private List<MediaSource> sourceList;

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e("onResumeonResume");
        // The indicator is shown again on every resume and is hidden later by onPrepared,
        // onBufferingUpdate or onInfo.
        startReFreshAnimation();
        if (mPlayController != null) {
            Logger.e(mPlayController.isPlaying() + "   -------");
            mPlayController.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.e("onPause");
        hideReFreshAnimation();
        if (mPlayController != null) {
            mPlayController.suspend();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayController != null) {
            mPlayController.release();
        }
    }

    @AfterViews
    void init() {
        // For example "trip01.MP4" is shown as "trip01", while a lowercase ".mp4" is left as it
        // is.
        navigation_bar_title.setText(activityName.replace(".MP4", ""));
        startReFreshAnimation();
        if (isLiving) {
            getPullurl();
        } else {
            getVideoInfo();
        }

    }

    /**
     * 播放录制的文件
     */
    private void getVideoInfo() {
        BaseUrlRequest baseUrlRequest = new BaseUrlRequest(activityId);
        OkHttpRequest.getString("getVideoInfo", baseUrlRequest.getUrl(), new GetCallBack() {
            @Override
            public void onError(String msg) {
                hideReFreshAnimation();
                showToastSafe("播放错误");
            }

            @Override
            public void onResponse(Call call, Object response) {
                String responeStr = (String) response;
                Logger.e("sss", responeStr);
                // A body of exactly "[]" means there is no video. Any other body is parsed and the
                // main URL of video_1 is taken.
                if (!"[]".equals(responeStr)) {
                    ListVideoUrlInfo listVideoUrlInfo = GsonUtils.fromJson(responeStr, ListVideoUrlInfo.class);
                    decode(listVideoUrlInfo.getData().getVideo_list().getVideo_1().getMain_url());
                } else {
                    showToastSafe("播放错误");
                    // Closes the screen on an empty result instead of leaving the indicator
                    // spinning.
                    finish();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                hideReFreshAnimation();
                showToastSafe("播放错误");
            }
        });
    }

    /**
     * 视频地址base64解码
     */
    private void decode(String main_url) {
        // The URL arrives Base64-encoded. The decoded bytes become a String in the platform
        // default charset.
        pushUrl = new String(Base64.decode(main_url.getBytes(), Base64.DEFAULT));
        // Shared flag set to false before the player is built for a recorded file.
        Constant.isLive = false;
        initPlayerController(false);
    }

    /**
     * 获取直播的链接
     */
    private void getPullurl() {
        PullUrlRtspRequest pullUrlRtspRequest = new PullUrlRtspRequest("letv.cloudlive.activity.getPushUrl", activityId);
        OkHttpRequest.getString("getPullurl", pullUrlRtspRequest.getUrl(), new GetCallBack() {
            @Override
            public void onError(String msg) {
                hideReFreshAnimation();
                showToastSafe("没有获取到直播信息");
            }

            @Override
            public void onResponse(Call call, Object response) {
                String json = (String) response;
                PushUrlInfo pushUrlInfo = GsonUtils.fromJson(json, PushUrlInfo.class);
                // Only the first live entry is used. An empty list gives a toast and no player.
                if (pushUrlInfo.getLives().size() > 0) {
                    String s = pushUrlInfo.getLives().get(0).getPushUrl();
                    Logger.e(s + "     ～～～～～～～");
                    // A null or empty push URL is ignored, so no player is built and the indicator
                    // stays visible.
                    if (!TextUtils.isEmpty(s)) {
                        int index = s.indexOf('?');
                        String urlWithoutQuery = index >= 0 ? s.substring(0, index) : s;
                        pushUrl = urlWithoutQuery.replace("rtmp://w", "rtmp://r");
                        Logger.e(pushUrl + "   ------");
                        Constant.isLive = true;
                        initPlayerController(false);
                    }
                } else {
                    showToastSafe("没有获取到直播信息");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                hideReFreshAnimation();
                showToastSafe("没有获取到直播信息");
            }
        });
    }

    /**
     * Unlike hideReFreshAnimation, this touches the views directly without posting to the UI
     * thread.
     */
    private void startReFreshAnimation() {
        //重连动画
        ll_connect_to_camera.setVisibility(View.VISIBLE);
        AnimationUtils.rotate(iv_refresh);
    }

    @UiThread
    void hideReFreshAnimation() {
        //重连动画
        if (ll_connect_to_camera.getVisibility() == View.VISIBLE) {
            ll_connect_to_camera.setVisibility(View.GONE);
            AnimationUtils.cancelAnmation(iv_refresh);
        }
    }

    /**
     * Does nothing when CMF init has failed, which leaves the indicator spinning. Each call builds
     * a new controller and source list. walkCde becomes the source's transfer setting, and both
     * callers pass false.
     */
    @UiThread
    void initPlayerController(boolean walkCde) {
        if (LeautoCameraAppLication.sCmfInitSuccess) {
            mPlayController = new PlayController(ShowLiveActivity.this, video_layout);
            mPlayController.setPlayerListener(ShowLiveActivity.this);
            // Starts muted. onPrepared sets the player volume once the stream is prepared.
            mPlayController.setVolume(0);
            sourceList = new ArrayList<>();
            Logger.e("pushUrl   : " + pushUrl);
            MediaSource source = new MediaSource();
            source.setSource(pushUrl);
            // The source type is "liv" for recorded files as well as for live streams.
            source.setType("liv");
            source.setEncrypt(false).setTransfer(walkCde);
            sourceList.add(source);
            mPlayController.play(sourceList);
        }
    }

    @Click(R.id.navigation_bar_left_ib)
    void goBack() {
        finish();
    }

    @Override
    public void onLoadingStart(MediaPlayer mp) {
    }

    /**
     * Playback is started here, after preparation, and the volume is raised from the muted level
     * set in initPlayerController.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        hideReFreshAnimation();
        mp.setVolume(50, 50);
        mPlayController.start();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        hideReFreshAnimation();
    }

    @Override
    public void onSeekComplete() {
    }

    /**
     * Shows the indicator again and asks whether to leave. Confirming calls goBack, so the
     * activity finishes.
     */
    @Override
    public boolean onCompletion() {
        startReFreshAnimation();
        showConfirmDialog("直播已经结束，是否返回上一页", new OnDialogConfirmListener() {
            @Override
            public void onDialogConfirm() {
                goBack();
            }
        });
        return false;
    }

    @Override
    public void onInfo(int what, long extra) {
        hideReFreshAnimation();
    }

    /**
     * Only shows a toast. The indicator is not hidden here, and the controller is kept until
     * onDestroy releases it.
     */
    @Override
    public boolean onError(int what, String extra) {
        showToastSafe("播放不了");
        return true;
    }
}
