/*
 * Shows one uploaded video and lets the user act on it. init() fills the header from the extras,
 * wires the seek bar and the paging comment list, adds a TextureView, and sends the first comment
 * page and the detail request. The detail reply sets the counts and the like state, then hands the
 * play address to initPlayer. Playback needs two things in either order: mPlayAllowed and a
 * surface. openVideo, called from both sides, builds the player only when both hold and no player
 * exists yet. Liking, commenting and deleting require a login first.
 */
package com.selviria.leautocamera.ui.activity;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.LeVideoViewBuilder;
import com.ixdeto.sdk.player.manager.LeMediaPlayerManager;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.letv.loginsdk.bean.UserBean;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.application.LeautoCameraAppLication;
import com.selviria.leautocamera.domain.respone.BaseInfo;
import com.selviria.leautocamera.domain.respone.CommentInfo;
import com.selviria.leautocamera.domain.respone.DiscoverInfos;
import com.selviria.leautocamera.domain.respone.User;
import com.selviria.leautocamera.domain.respone.VideoInfo;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.RequestTag.RequestTag;
import com.selviria.leautocamera.net.http.httpcallback.PostCallBack;
import com.selviria.leautocamera.ui.adapter.CommentListAdapter;
import com.selviria.leautocamera.ui.base.BaseActivity;
import com.selviria.leautocamera.ui.view.customview.MarqueeTextView;
import com.selviria.leautocamera.ui.view.customview.MyListView;
import com.selviria.leautocamera.ui.view.customview.popmenu.AddPopWindow;
import com.selviria.leautocamera.utils.AnimationUtils;
import com.selviria.leautocamera.utils.DateUtils;
import com.selviria.leautocamera.utils.FormatUtils;
import com.selviria.leautocamera.utils.LoginManager;
import com.selviria.leautocamera.utils.NetworkUtil;
import com.selviria.leautocamera.utils.ShareContentText;
import com.selviria.leautocamera.utils.glideutils.GlideCircleTransform;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The details screen of an uploaded video: play, counts, comments, like, send a comment, share, delete.
 * DetailsActivity_ fills the extras, binds the views and clicks, calls init() and runs the
 * setters below on the main thread, so they may be called from the okhttp threads.
 * com.letv.whatslive.ViewReplayActivity is the same screen for a replay.
 */
public class DetailsActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Also handed to AddPopWindow in share() as the name of this screen.
     */
    private static final String TAG = "DetailsActivity";
    /**
     * The size of a comment page; a reply with fewer rows than this stops further paging.
     */
    private static final int PAGE_ROWS = 10;

    LinearLayout teamMemberLayout;
    LinearLayout addTaskLayout;
    LinearLayout ll__send_comment_content;
    RelativeLayout video_container;
    RelativeLayout toolbar;
    RelativeLayout rl_user_info;
    RelativeLayout rl_text_content;
    RelativeLayout video_layout;
    MarqueeTextView tv_location;
    TextView tv_up_num;
    TextView tv_browse_num;
    TextView tv_upload_time;
    TextView tv_play_position;
    TextView iv_norecord_home;
    TextView tv_lable;
    TextView tv_comment_num;
    TextView tv_name;
    TextView navigation_bar_title;
    Button bt_send_comment;
    SeekBar sb_play;
    View v_line;
    EditText et_input_comment;
    ImageView iv_up_icon;
    ImageView iv_top_thumb;
    ImageView iv_play;
    ImageView iv_head_icon;
    ImageView iv_refresh;
    ImageButton shareButton;
    MyListView lv_comment_list;

    int liveStatus;
    int seeCount;
    int commentCount;
    int videoID;
    int type;
    /**
     * The counts arrive as extras and are shown by init(); the detail reply later replaces them.
     */
    int upCount;
    String userAddress;
    String title;
    String userName;
    String programId;
    String hightUrl;
    String location;
    String thumbUrl;
    String userId;
    String userIcon;
    /**
     * A null value counts as false, because every check uses Boolean.TRUE.equals.
     */
    Boolean isdelete;
    /**
     * Milliseconds for new Date; null leaves the upload time blank.
     */
    Long upLoadDate;

    /**
     * Shared with the adapter, so it is edited in place and never replaced; it changes only on the
     * main thread.
     */
    private final List<CommentInfo> commentInfoList = new ArrayList<>();
    private CommentListAdapter commentListAdapter;
    /**
     * A 1-based page number. It is raised before a scroll loads more and lowered again by
     * previousPage if that load fails.
     */
    private int currentPageIndex = 1;
    /**
     * Non-null once the TextureView has a surface; openVideo waits for it.
     */
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private String mPlayUrl;
    /** The network allows the play: Wi-Fi, or mobile data that the user accepted. */
    private boolean mPlayAllowed;
    /**
     * Non-null while a player exists, and reset to null on release so that openVideo can build a
     * new one.
     */
    private LeMediaPlayerManager mediaManager;
    /**
     * Non-null only while the position is being polled, which stops startUpdateProgress from
     * starting a second timer.
     */
    private Timer mTimer;

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    void init() {
        navigation_bar_title.setText(title);
        tv_name.setText(userName);
        tv_location.setText(location);
        if (upLoadDate != null) {
            // SimpleDateFormat uses the device's time zone and default locale.
            tv_upload_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(upLoadDate)));
        }
        // The placeholder shows until the user's icon loads.
        Glide.with(this).load(userIcon).placeholder(R.drawable.header_defaut_icon)
                .transform(new GlideCircleTransform(this)).crossFade().into(iv_head_icon);
        if (thumbUrl != null) {
            Glide.with(this).load(thumbUrl).crossFade().into(iv_top_thumb);
        }
        initUpCount(upCount);
        setCommentCount(commentCount);
        setSeeCount(seeCount);
        // The owner's video shows the points icon, and share() then opens a menu instead of
        // sharing.
        shareButton.setImageResource(Boolean.TRUE.equals(isdelete) ? R.drawable.points : R.drawable.icon_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        sb_play.setOnSeekBarChangeListener(this);
        // The bar stays hidden until the player is prepared and stays disabled until the first
        // frame shows.
        sb_play.setEnabled(false);
        sb_play.setVisibility(View.GONE);
        lv_comment_list.initBottomView();
        lv_comment_list.setMyPullUpListViewCallBack(new MyListView.MyPullUpListViewCallBack() {
            @Override
            public void scrollBottomState() {
                // The page is raised before the request; if the request fails, getComment's
                // callbacks step it back through previousPage.
                currentPageIndex++;
                getComment();
            }

            @Override
            public void showBottomInfo() {
                // The hasFoot check keeps a second footer from stacking while one is still shown
                // for its 3 s.
                if (!lv_comment_list.getHasFoot()) {
                    lv_comment_list.addFoot();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lv_comment_list.removeFoot();
                        }
                    }, 3000);
                }
            }
        });
        // The TextureView is created here, and its surface arrives later through the listener.
        TextureView textureView = new TextureView(this);
        video_layout.addView(textureView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurfaceTexture = surface;
                mSurface = new Surface(surface);
                // If a player already exists, it only needs the new surface. Otherwise the play
                // may have been waiting for this surface, so openVideo tries to start it.
                if (mediaManager != null) {
                    mediaManager.setSurface(mSurface);
                } else {
                    openVideo();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Playback is paused before the surface goes away. mSurface is released here, and
                // returning true lets the TextureView release the SurfaceTexture itself.
                stopPlayVideo();
                mSurfaceTexture = null;
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // Comments are requested even when offline; a failed first page stays at page 1.
        getComment();
        if (NetworkUtil.isConnected(this)) {
            getVideoDetail();
        } else {
            showToastSafe(getString(R.string.net_error));
        }
    }

    /** Where the video plays from; it starts once the network allows it and the surface is there. */
    void initPlayer(VideoInfo.PlayInfo playInfo) {
        // The address is kept so that startPlayVideo can rebuild the player after a release.
        mPlayUrl = playInfo.getPlayUrl();
        playWhenAllowed();
    }

    /** On mobile data the user is asked once per run of the app. */
    private void playWhenAllowed() {
        // With no network there is only a toast, and mPlayAllowed stays false. On Wi-Fi the video
        // plays. On mobile data the user is asked, unless the static flag on the application
        // already records a yes.
        if (!NetworkUtil.isConnected(this)) {
            showToastSafe(getString(R.string.net_error));
        } else if (NetworkUtil.isWifi(this)) {
            allowPlay();
        } else if (!LeautoCameraAppLication.playVideoWith4G) {
            // Only confirming the dialog sets the flag and starts the play; otherwise nothing
            // plays until startPlayVideo asks again.
            showConfirmDialog(getString(R.string.play_video_with_wifi_or_4G), new OnDialogConfirmListener() {
                @Override
                public void onDialogConfirm() {
                    LeautoCameraAppLication.playVideoWith4G = true;
                    allowPlay();
                }
            });
        } else {
            showToastSafe(getString(R.string.use_4g_play));
            allowPlay();
        }
    }

    private void allowPlay() {
        // Once set, the allowance lasts for this screen; openVideo may still wait for the surface.
        mPlayAllowed = true;
        openVideo();
    }

    private void openVideo() {
        // For example, if the detail reply comes first, openVideo returns here because there is no
        // texture yet, and the later surface callback calls openVideo again and passes.
        if (!mPlayAllowed || mSurfaceTexture == null || mediaManager != null) {
            return;
        }
        mediaManager = new LeMediaPlayerManager();
        // Any build result other than 1 is treated as failure. The manager is dropped so that a
        // later call can try again.
        if (mediaManager.build(this, LeVideoViewBuilder.Type.HLS) != 1) {
            mediaManager = null;
            showToastSafe(getString(R.string.video_damage));
            return;
        }
        mediaManager.setAppId(Integer.parseInt(UIConstants.APP_ID));
        mediaManager.setOnPreparedListener(new LeVideoView.OnPreparedListener() {
            @Override
            public void callBack() {
                iv_top_thumb.setVisibility(View.GONE);
                // The bar's maximum is the duration, so the positions read from the player can go
                // into setProgress unchanged.
                sb_play.setMax((int) mediaManager.getDuration());
                sb_play.setVisibility(View.VISIBLE);
                tv_play_position.setVisibility(View.VISIBLE);
                // Playback starts as soon as the player is prepared; the first-frame listener then
                // hides the spinner, enables seeking and starts polling.
                mediaManager.start();
            }
        });
        mediaManager.setOnFirstPicListener(new LeVideoView.OnFirstPicListener() {
            @Override
            public void callBack() {
                stopRefresh();
                sb_play.setEnabled(true);
                startUpdateProgress();
            }
        });
        mediaManager.setOnSeekCompleteListener(new LeVideoView.OnSeekCompleteListener() {
            @Override
            public void callBack() {
                startPlayVideo();
            }
        });
        mediaManager.setOnCompletionListener(new LeVideoView.OnCompletionListener() {
            @Override
            public void callBack() {
                // Completion releases the player and shows the thumbnail again. The next start
                // builds a new player through playWhenAllowed.
                releasePlayer();
            }
        });
        mediaManager.setOnErrorListener(new LeVideoView.OnErrorListener() {
            @Override
            public void callBack(String errMsg, int errCode) {
                showToastSafe(getString(R.string.video_damage));
                releasePlayer();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable("playMode", LeMediaPlayerManager.PlayMode.PLAY_URL_NO_CDE);
        bundle.putString("playUrl", mPlayUrl);
        // The surface is attached before playVideo so that the first frame has somewhere to draw.
        mediaManager.setSurface(mSurface);
        mediaManager.playVideo(bundle);
        iv_play.setVisibility(View.GONE);
        // The spinner stays until the first-frame or error listener clears it.
        startRefresh();
    }

    void startPlayVideo() {
        // An existing player simply resumes. After a release, playWhenAllowed checks the network
        // again and rebuilds the player. Before the detail reply nothing happens.
        if (mediaManager != null) {
            iv_top_thumb.setVisibility(View.GONE);
            iv_play.setVisibility(View.GONE);
            mediaManager.start();
            startUpdateProgress();
        } else if (mPlayUrl != null) {
            playWhenAllowed();
        }
    }

    void stopPlayVideo() {
        // The player is paused only when getStatus() returns 2; in any other state it is left
        // alone and the play icon is not shown.
        if (mediaManager != null && mediaManager.getStatus() == 2) {
            mediaManager.pause();
            stopUpdateProgress();
            iv_play.setVisibility(View.VISIBLE);
        }
    }

    private void releasePlayer() {
        // Polling stops before the manager is dropped. The timer task also copies the field and
        // skips a null.
        stopUpdateProgress();
        if (mediaManager != null) {
            mediaManager.releasePlayer(true);
            mediaManager = null;
        }
        iv_top_thumb.setVisibility(View.VISIBLE);
        sb_play.setVisibility(View.GONE);
        sb_play.setEnabled(false);
        // Resets the position text and the bar to 0, with a duration of 0 now that there is no
        // player.
        updateSeekbar(0);
        hideRefresh();
    }

    private void startUpdateProgress() {
        if (mTimer == null && mediaManager != null) {
            mTimer = new Timer();
            // Runs on the Timer's own thread every 100 ms, starting at once. It copies
            // mediaManager once so that a release between the check and the read cannot null it.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LeMediaPlayerManager manager = mediaManager;
                    if (manager != null) {
                        updateSeekbar((int) manager.getPosition());
                    }
                }
            }, 0, 100);
        }
    }

    private void stopUpdateProgress() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    void updateSeekbar(int pos) {
        // The duration is 0 while no player exists.
        long duration = mediaManager == null ? 0 : mediaManager.getDuration();
        tv_play_position.setText(DateUtils.formatHMS(String.valueOf(pos)) + " / "
                + DateUtils.formatHMS(String.valueOf(duration)));
        sb_play.setProgress(pos);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching the bar pauses playback and shows the spinner. Playback resumes when the
        // seek-complete listener calls startPlayVideo.
        stopPlayVideo();
        startRefresh();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaManager != null) {
            int position = seekBar.getProgress();
            // The second argument is 1 when the target lies beyond the current position and 0
            // otherwise. For example, a seek from 30000 to 45000 passes 1.
            mediaManager.seekTo(position, position > mediaManager.getPosition() ? 1 : 0);
        }
        // The spinner is hidden as soon as the seek is requested, without waiting for it to
        // complete.
        stopRefresh();
    }

    void startRefresh() {
        iv_play.setVisibility(View.GONE);
        iv_refresh.setVisibility(View.VISIBLE);
        AnimationUtils.rotate(iv_refresh);
    }

    void hideRefresh() {
        // Unlike stopRefresh, this also shows the play icon again.
        iv_play.setVisibility(View.VISIBLE);
        stopRefresh();
    }

    private void stopRefresh() {
        iv_refresh.setVisibility(View.GONE);
        AnimationUtils.cancelAnmation(iv_refresh);
    }

    private void getVideoDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + videoID);
        params.put("userId", LoginManager.getUid(this));
        OkHttpRequest.post("video_detail_tag", RequestTag.VIDEO_DETAIL_TAG_URL, headers(false), params, new Reply() {
            @Override
            void onReply(String body) {
                VideoInfo videoInfo = GsonUtils.fromJson(body, VideoInfo.class);
                // Any code other than 200 shows video_error and keeps the counts from init, and
                // the video does not play.
                if (videoInfo.getCode() != 200) {
                    showToastSafe(getString(R.string.video_error));
                    return;
                }
                DiscoverInfos discoverInfos = videoInfo.getObj();
                upCount = discoverInfos.getUpCount();
                commentCount = discoverInfos.getCommentCount();
                initUpCount(upCount);
                setCommentCount(commentCount);
                setSeeCount(discoverInfos.getBrowseCount());
                // A video this user already liked gets the liked icon and a disabled button, so it
                // cannot be liked twice.
                if (discoverInfos.isUp()) {
                    setUpState(R.drawable.discover_fragment_uped_icon, false);
                } else {
                    setUpState(R.drawable.discover_fragment_up_icon, true);
                }
                // Without playInfo only the thumbnail shows.
                if (videoInfo.getPlayInfo() != null) {
                    initPlayer(videoInfo.getPlayInfo());
                }
            }
        });
    }

    void setSeeCount(int count) {
        tv_browse_num.setText(FormatUtils.formatCount(count));
    }

    void initUpCount(int count) {
        String countStr = FormatUtils.formatCount(count);
        String upStr = getString(R.string.activity_details_up_count, countStr);
        // The formatted count is coloured where it first occurs in the localized string.
        int index = upStr.indexOf(countStr);
        SpannableStringBuilder style = new SpannableStringBuilder(upStr);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lite_blue)), index,
                index + countStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_up_num.setText(style);
    }

    void setUpState(int icon, boolean enabled) {
        iv_up_icon.setImageResource(icon);
        iv_up_icon.setEnabled(enabled);
    }

    void updateUp() {
        // A logged-in user sends the like at once; otherwise it is sent only after a successful
        // login.
        if (LoginManager.isLogin(this)) {
            sendUp();
        } else {
            LoginManager.login(this, new LoginManager.LoginCallBack() {
                @Override
                public void onSuccess(UserBean userBean) {
                    sendUp();
                }

                @Override
                public void onFailer() {
                    showToastSafe(getString(R.string.login_fail));
                }
            });
        }
    }

    private void sendUp() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + videoID);
        params.put("userId", LoginManager.getUid(this));
        OkHttpRequest.post("up_tag", RequestTag.UP_TAG_URL, headers(true), params, new Reply() {
            @Override
            void onReply(String body) {
                BaseInfo<?> info = GsonUtils.fromJson(body, BaseInfo.class);
                if (info.getCode() == 200) {
                    // The count is raised locally by one rather than fetched again.
                    upCount++;
                    initUpCount(upCount);
                    setUpState(R.drawable.discover_fragment_uped_icon, false);
                } else {
                    showToastSafe(info.getMsg());
                }
            }
        });
    }

    private void getComment() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + videoID);
        JSONObject json = new JSONObject();
        try {
            json.put("page", currentPageIndex);
            json.put("rows", PAGE_ROWS);
            json.put("source", 3);
            // Paging sends the id of the last loaded comment along with the page number. On the
            // first load, when the list is empty, it is left out.
            if (!commentInfoList.isEmpty()) {
                json.put("lastCommentid", commentInfoList.get(commentInfoList.size() - 1).get_id());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params", json.toString());
        OkHttpRequest.post("comment_tag", RequestTag.COMMENT_TAG_URL, headers(false), params, new PostCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every callback ends the list's loading state, so the list can ask again, and
                // every failure steps the page back so the next scroll retries the same page.
                lv_comment_list.loadingEnd();
                previousPage();
            }

            @Override
            public void onResponse(Call call, Response response) {
                lv_comment_list.loadingEnd();
                try {
                    BaseInfo<CommentInfo> info = GsonUtils.getDefault().fromJson(response.body().string(),
                            new TypeToken<BaseInfo<CommentInfo>>() {
                            }.getType());
                    if (info.getCode() != 200) {
                        showToastSafe(info.getMsg());
                        previousPage();
                        return;
                    }
                    // Page 1 replaces the list and later pages are appended. The reply is parsed
                    // on the okhttp thread.
                    addComments(currentPageIndex == 1, info.getRows());
                } catch (IOException e) {
                    previousPage();
                }
            }

            @Override
            public void onError(int status) {
                lv_comment_list.loadingEnd();
                previousPage();
            }
        });
    }

    /** Runs on the main thread: the list is changed only there. */
    private void addComments(final boolean firstPage, final List<CommentInfo> rows) {
        // The list is shared with the adapter, so it is changed only on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (firstPage) {
                    commentInfoList.clear();
                }
                commentInfoList.addAll(rows);
                // For example, 7 rows against a page of 10 means there are no more pages, so
                // loading more stops.
                if (rows.size() < PAGE_ROWS) {
                    lv_comment_list.stopLoadingMore();
                }
                initAdapter();
                showOrHideNoComment();
            }
        });
    }

    private void previousPage() {
        // The page never drops below 1.
        if (currentPageIndex != 1) {
            currentPageIndex--;
        }
    }

    void initAdapter() {
        if (commentListAdapter == null) {
            // The adapter holds commentInfoList itself, so later changes only need
            // notifyDataSetChanged.
            commentListAdapter = new CommentListAdapter(this, commentInfoList);
            lv_comment_list.setAdapter(commentListAdapter);
        } else {
            commentListAdapter.notifyDataSetChanged();
        }
    }

    void showOrHideNoComment() {
        iv_norecord_home.setVisibility(commentInfoList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void setCommentCount(int commentNum) {
        tv_comment_num.setText(getString(R.string.activity_details_comment_count, FormatUtils.formatCount(commentNum)));
    }

    void sendComment() {
        final String comment = et_input_comment.getText().toString();
        // Empty text and text over 140 characters are refused before any login. For example, 141
        // characters shows input_long.
        if (TextUtils.isEmpty(comment)) {
            showToastSafe(getString(R.string.input_null));
        } else if (comment.length() > 140) {
            showToastSafe(getString(R.string.input_long));
        } else if (LoginManager.isLogin(this)) {
            sendCommentRequest(comment);
        } else {
            // The text is captured before the login, so what is sent is the text as it was when
            // the button was pressed.
            LoginManager.login(this, new LoginManager.LoginCallBack() {
                @Override
                public void onSuccess(UserBean userBean) {
                    sendCommentRequest(comment);
                }

                @Override
                public void onFailer() {
                    showToastSafe(getString(R.string.login_fail));
                }
            });
        }
    }

    private void sendCommentRequest(final String comment) {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + videoID);
        JSONObject json = new JSONObject();
        try {
            json.put("content", comment);
            json.put("source", 3);
            json.put("userId", LoginManager.getUid(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params", json.toString());
        OkHttpRequest.post("send_comment_tag", RequestTag.SEND_COMMENT_TAG_URL, headers(true), params, new Reply() {
            @Override
            void onReply(String body) {
                BaseInfo<?> info = GsonUtils.fromJson(body, BaseInfo.class);
                // Code 105 shows the black_list message and 200 adds the comment locally; any
                // other code is ignored.
                if (info.getCode() == 105) {
                    showToastSafe(getString(R.string.black_list));
                } else if (info.getCode() == 200) {
                    updateComment(comment);
                }
            }
        });
    }

    void updateComment(String comment) {
        // The new comment is built locally with the time "now" and the logged-in user, and put at
        // the top without reloading the list.
        et_input_comment.setText("");
        CommentInfo commentInfo = new CommentInfo();
        commentInfo.setContent(comment);
        commentInfo.setVtime(getString(R.string.now));
        commentInfo.setUser(new User(LoginManager.getUid(this), LoginManager.getNicename(this),
                LoginManager.getHeadPicUrl(this), 0));
        commentInfoList.add(0, commentInfo);
        initAdapter();
        // The count is raised locally, and the empty-list notice is hidden because the list now
        // has at least one comment.
        commentCount++;
        setCommentCount(commentCount);
        iv_norecord_home.setVisibility(View.GONE);
    }

    /** The owner's own video opens the menu with delete; any other asks for the share address. */
    void share() {
        if (Boolean.TRUE.equals(isdelete)) {
            new AddPopWindow(this, TAG).showPopupWindow(shareButton);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + videoID);
        params.put("userId", LoginManager.getUid(this));
        OkHttpRequest.post("shareResource", RequestTag.DETAIL_SHARE_URL, headers(false), params, new Reply() {
            @Override
            void onReply(String body) {
                try {
                    ShareContentText shareContentText = new ShareContentText();
                    shareContentText.setTitle(title);
                    shareContentText.setUserName(userName);
                    shareContentText.setContent(" ");
                    // The reply's "obj" string is the share address. A body that is not JSON, or
                    // has no "obj", shows return_url_error.
                    shareContentText.setURL(new JSONObject(body).getString("obj"));
                    shareContentText.setLocation(location);
                    shareContentText.setImagResource(thumbUrl);
                    Intent intent = new Intent(DetailsActivity.this, ShareActivity.class);
                    intent.putExtra("ShareImformation", shareContentText);
                    startActivity(intent);
                } catch (JSONException e) {
                    showToastSafe(getString(R.string.return_url_error));
                }
            }
        });
    }

    public void delete() {
        // The request is sent only after the user confirms.
        showConfirmDialog(getString(R.string.delete_ok), new OnDialogConfirmListener() {
            @Override
            public void onDialogConfirm() {
                Map<String, String> params = new HashMap<>();
                params.put("id", "" + videoID);
                params.put("userId", LoginManager.getUid(DetailsActivity.this));
                OkHttpRequest.post("DeleteShare", RequestTag.DELETE_URL, headers(true), params, new Reply() {
                    @Override
                    void onReply(String body) {
                        if (GsonUtils.fromJson(body, BaseInfo.class).getCode() == 200) {
                            showToastSafe(getString(R.string.delete_success));
                            // On success this screen opens the user's list with the same type and
                            // then finishes.
                            ShareAndUpActivity_.intent(DetailsActivity.this).type(type).start();
                            finish();
                        } else {
                            showToastSafe(getString(R.string.delete_fail));
                        }
                    }
                });
            }
        });
    }

    void goBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps the player so that playback can resume; onDestroy releases it.
        stopPlayVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling stops before the player is released.
        stopUpdateProgress();
        if (mediaManager != null) {
            mediaManager.releasePlayer(true);
            mediaManager = null;
        }
    }

    private Map<String, String> headers(boolean withToken) {
        Map<String, String> headers = new HashMap<>();
        // Every request carries the version header. Only like, send comment and delete add the
        // token.
        headers.put("version", "3.0.17");
        if (withToken) {
            // A null token is dropped, because OkHttpRequest skips null header values.
            headers.put("token", LoginManager.getSsoTk(this));
        }
        return headers;
    }

    /** A reply body; a failed request shows net_error. */
    private abstract class Reply implements PostCallBack {
        /**
         * Receives the raw body on the okhttp thread whatever the HTTP status, so each
         * implementation checks the JSON "code" itself.
         */
        abstract void onReply(String body);

        @Override
        public void onFailure(Call call, IOException e) {
            showToastSafe(getString(R.string.net_error));
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                // The body is read here because OkHttpRequest closes the response once onResponse
                // returns.
                onReply(response.body().string());
            } catch (IOException e) {
                showToastSafe(getString(R.string.net_error));
            }
        }

        @Override
        public void onError(int status) {
            // A URL that cannot be built comes here as onError(-1) and also shows net_error.
            showToastSafe(getString(R.string.net_error));
        }
    }
}
