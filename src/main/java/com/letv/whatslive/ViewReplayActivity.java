/*
 * Plays back one recorded video, identified by the "programId" intent extra, on a TextureView
 * through LeMediaPlayerManager, and shows its like, comment and view counts and a paged comment
 * list under it. Playback needs two things: initPlayer builds mBundle, and MSurfaceTextureListener
 * stores mSurfaceTexture. openVideo returns early until both are set, so whichever of the two
 * comes last starts the video. HTTP callbacks from OkHttpRequest reach the views through mHandler
 * messages (MSG_*), runOnUiThread or showToastSafe. A Timer polls the player position every 100 ms
 * to drive the seek bar. goBack posts a NeedUpdateDiscoverListEvent with the updated counts in
 * `info` only when a view, like or comment changed them.
 */
package com.letv.whatslive;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.application.LeautoCameraAppLication;
import com.selviria.leautocamera.config.Constant;
import com.selviria.leautocamera.domain.respone.BaseInfo;
import com.selviria.leautocamera.domain.respone.CommentInfo;
import com.selviria.leautocamera.domain.respone.DetaiVideoInfo;
import com.selviria.leautocamera.domain.respone.DiscoverInfos;
import com.selviria.leautocamera.domain.respone.User;
import com.selviria.leautocamera.event.NeedUpdateDiscoverListEvent;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.RequestTag.RequestTag;
import com.selviria.leautocamera.net.http.httpcallback.PostCallBack;
import com.selviria.leautocamera.ui.activity.ShareActivity;
import com.selviria.leautocamera.ui.activity.ShareAndUpActivity_;
import com.selviria.leautocamera.ui.adapter.CommentListAdapter;
import com.selviria.leautocamera.ui.base.BaseFragmentActivity;
import com.selviria.leautocamera.ui.view.customview.MarqueeTextView;
import com.selviria.leautocamera.ui.view.customview.MyListView;
import com.selviria.leautocamera.ui.view.customview.popmenu.AddPopWindow;
import com.selviria.leautocamera.utils.AnimationUtils;
import com.selviria.leautocamera.utils.DateUtils;
import com.selviria.leautocamera.utils.DisplayUtils;
import com.selviria.leautocamera.utils.FormatUtils;
import com.selviria.leautocamera.utils.Logger;
import com.selviria.leautocamera.utils.LoginManager;
import com.selviria.leautocamera.utils.NetworkUtil;
import com.selviria.leautocamera.utils.ShareContentText;
import com.selviria.leautocamera.utils.SpUtils;
import com.selviria.leautocamera.utils.glideutils.GlideCircleTransform;
import com.letv.loginsdk.bean.UserBean;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.player.Interface.LeVideoView;
import com.ixdeto.sdk.player.LeVideoViewBuilder;
import com.ixdeto.sdk.player.manager.Interface.OnLiveInfoListener;
import com.ixdeto.sdk.player.manager.LeMediaPlayerManager;
import com.ixdeto.sdk.player.manager.bean.LiveInfo;
import com.ixdeto.sdk.player.manager.util.Constants;
import com.ixdeto.sdk.player.manager.util.Utils;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.util.CoreUtils;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.util.WhiteListUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看回放界面
 */
public class ViewReplayActivity extends BaseFragmentActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Message codes handled by mHandler. MSG_UPDATE_COMMENT and MSG_UPDATE_VIEW carry a string in
     * the message Bundle (keys "comment" and "discoverInfos"), MSG_SET_UP_STATE carries the new
     * like count in arg1, and the other codes carry no data.
     */
    private static final int MSG_UPDATE_COMMENT = 1;//发送评论
    private static final int MSG_SHOW_NO_COMMENT = 2;
    private static final int MSG_SET_UP_STATE = 3;//点赞 “手型变换”成功
    private static final int MSG_UPDATE_VIEW = 4;//将最新数据更新给activity 动态
    private static final int MSG_INIT_ADAPTER = 5;
    private static final int MSG_UPDATE_REPLAY_TIME = 6;
    private static final int MSG_UPDATE_NET_ERR = 7;

    private static final String TAG = "ViewReplayActivity";
    private RelativeLayout toolbar;
    private RelativeLayout rl_user_info;
    private RelativeLayout rl_text_content;
    private ImageButton navigation_bar_left_ib;
    private ImageButton share_btn;
    private LinearLayout ll__send_comment_content;
    private TextView navigation_bar_title;
    private MyListView lv_comment_list;
    private TextView iv_norecord_home;
    private TextView tv_up_num;
    private RelativeLayout rl_video_container;
    private RelativeLayout rl_video_layout;
    private TextView tv_play_position;
    private TextView tv_lable;
    private ImageView iv_play;
    private ImageView iv_top_thumb;
    private TextureView textureView;
    private SurfaceTexture mSurfaceTexture;
    private TextureView.SurfaceTextureListener mSurfaceTextureListener;
    private SeekBar pb_sb_play;
    private ImageView iv_head_icon;
    private ImageView iv_up_icon;
    private TextView tv_name;
    private TextView tv_comment_num;
    private List<CommentInfo> commentInfoList;
    private EditText et_input_comment;
    private Button bt_send_comment;
    private TextView tv_browse_num;
    private TextView tv_upload_time;
    private LeMediaPlayerManager mediaManager;
    /**
     * Flag set by startVideo and cleared by pauseVideo and releasePlayer. It can differ from
     * isPlaying(), which asks the player for its status instead; onStartTrackingTouch reads this
     * flag, not the method.
     */
    private boolean isPlaying = false;
    /**
     * 1-based page of comments to request next. The pull-up callback increments it before calling
     * getComment, and currentPageIndex() steps it back after a failed or refused load, so a retry
     * asks for the same page again.
     */
    private int currentPageIndex = 1;
    /**
     * Rows requested per page. A response with fewer rows than this is taken as the last page and
     * ends loading more.
     */
    private int pageCount = 10;
    private boolean isTrackingTouch = false;
    /**
     * Duration read from the player in the prepared callback and used as the seek bar maximum, in
     * the same units as getPosition.
     */
    private int videoLength;
    String hightUrl;
    String programId;
    private String liveId;
    private String lastToastText;
    private long lastToastTime;
    private CommentListAdapter commentListAdapter;
    /**
     * Id of the thread that ran onCreate. showToastSafe compares the calling thread against it to
     * decide whether it can show a Toast directly or must post it through mHandler.
     */
    private int tid;
    private MarqueeTextView tv_location;
    private int upCount;
    private int commentCount;
    private int seeCount;
    private Long updateTime;
    private int videoID;
    private String thumbUrl;
    private String userName;
    private String usrerId;
    private String userIcon;
    private String location;
    private String title;
    private Boolean isdelete;
    /**
     * Running copy of the like, comment and browse counts for this video. It is seeded from the
     * intent extras in initView, kept up to date as counts change, and sent to subscribers in
     * goBack.
     */
    private DiscoverInfos info;
    private ShareContentText mShareContentText;
    /**
     * Set to true when openVideo counts a view, a like succeeds or a comment is added; goBack
     * posts the update event only while it is true.
     */
    private boolean isNeedUpdateList = false;
    /**
     * Set only by the login-then-like path in updateUp and read by the MSG_UPDATE_VIEW case, which
     * decides there whether the deferred like is still needed.
     */
    private boolean likeAfterDetail = false;
    private ImageView iv_refresh;
    private Bundle mBundle;
    private Constants.VideoType mVideoType;
    private View v_line;

    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the main looper. Every view update that starts from a network callback is
     * funnelled through it.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_COMMENT:
                    // The text comes from senCommentRequest after the server has accepted it;
                    // updateComment inserts it locally rather than reloading the list.
                    String comment = msg.getData().getString("comment");
                    updateComment(comment);
                    break;
                case MSG_SHOW_NO_COMMENT:
                    showOrHideNoComment();
                    break;
                case MSG_SET_UP_STATE:
                    // arg1 already holds the incremented upCount from updateUpCount.
                    // setUpState(..., false) shows the liked icon and disables the icon, so it
                    // stays inert even after clickability is restored below.
                    int up_count = msg.arg1;
                    setUpState(R.drawable.discover_fragment_uped_icon, false);
                    initUpCount(up_count);
                    info.setUpCount(upCount);

                    // handleMessage already runs on the main thread, so this Runnable executes at
                    // once. It undoes the setClickable(false) made when the like request started.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_up_icon.setClickable(true);
                        }
                    });
                    break;
                case MSG_UPDATE_VIEW:
                    // Raw JSON body from getVideoDetail, parsed here on the main thread. Only a
                    // body code of 200 updates the screen. liveId is replaced with the server's
                    // programId, which later initPlayer calls put into mBundle.
                    String str = msg.getData().getString("discoverInfos");
                    Logger.e(TAG, "str : " + str);
                    DetaiVideoInfo detailVideoInfo = GsonUtils.getDefault().fromJson(str, DetaiVideoInfo.class);
                    if (detailVideoInfo.getCode() == 200) {
                        DiscoverInfos discoverInfos = detailVideoInfo.getObj();
                        hightUrl = discoverInfos.getImageurlDetail();
                        liveId = discoverInfos.getProgramId();
                        Logger.e(TAG, "hightUrl : " + hightUrl +",programId="+liveId +",discoverInfos="+discoverInfos);
                        updateView(discoverInfos);
                        if (likeAfterDetail && !discoverInfos.isUp()) {
                            updateUpCount(videoID, LoginManager.getUid(ViewReplayActivity.this));
                        }
                        // Reset only inside the code-200 branch, so a later detail refresh does
                        // not send the like again. A detail response with another code leaves the
                        // flag set.
                        likeAfterDetail = false;
                    }else {
                        showToastSafe(getResources().getString(R.string.video_error));
                    }
                    break;
                case MSG_INIT_ADAPTER:
                    initAdapter();
                    break;
                case MSG_UPDATE_REPLAY_TIME:
                    updateVideoReplayTime();
                    break;
                case MSG_UPDATE_NET_ERR:
                    showToastSafe(getResources().getString(R.string.net_error));
                    break;
            }
        }
    };
    /**
     * Non-null while progress polling is scheduled; startUpdateProgress checks it so that only one
     * Timer runs. Only stopUpdateProgress sets it back to null.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Last seek bar value stored by onProgressChanged. The prepared callback seeks to it when it
     * is above 0, and releasePlayer resets it to 0 so that a rebuilt player starts from the
     * beginning.
     */
    private long mProgress = 0;
    /**
     * Duration read again at the first rendered frame and used to reset the seek bar maximum.
     */
    private int mDuration;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // In landscape, every focus change (gained or lost) hides the keyboard, collapses
        // everything but the video and resizes the video for the current screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_input_comment.getWindowToken(), 0);
            hideView();
            initVideoSize();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Leaves only the video container visible, for full-screen landscape. The no-comment
     * placeholder is hidden too; the portrait branch of onConfigurationChanged recomputes it
     * through showOrHideNoComment instead of forcing it visible.
     */
    private void hideView() {
        toolbar.setVisibility(View.GONE);
        rl_user_info.setVisibility(View.GONE);
        iv_norecord_home.setVisibility(View.GONE);
        rl_text_content.setVisibility(View.GONE);
        ll__send_comment_content.setVisibility(View.GONE);
        lv_comment_list.setVisibility(View.GONE);
        v_line.setVisibility(View.GONE);
    }

    /**
     * Left empty; the player is torn down in releasePlayer and onDestroy instead.
     */
    @Override
    public void releaseResources() {

    }

    /**
     * Runs when the activity handles the rotation itself, without being recreated, so the player
     * and surface survive. Landscape hides the surrounding views and portrait restores them.
     * initVideoSize runs for both orientations before the superclass call.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Logger.e(TAG,"onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_input_comment.getWindowToken(), 0);
            hideView();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolbar.setVisibility(View.VISIBLE);
            rl_user_info.setVisibility(View.VISIBLE);
            rl_text_content.setVisibility(View.VISIBLE);
            ll__send_comment_content.setVisibility(View.VISIBLE);
            lv_comment_list.setVisibility(View.VISIBLE);
            v_line.setVisibility(View.VISIBLE);
            showOrHideNoComment();
        }
        initVideoSize();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown, so the screen does not dim
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_viewreplay);
        // Captured before initData and initView, because showToastSafe needs tid from the very
        // first toast on.
        tid = android.os.Process.myTid();
        initData();
        initView();
        // Assigned after initView. The initPlayer call inside initView reaches requestAudioFocus
        // only through openVideo, which returns first while no surface texture exists yet.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Copies the launch extras into fields. Missing numbers default to 0 and isdelete defaults to
     * false. A missing upload date therefore becomes 0 and is shown as the epoch in the local time
     * zone. String extras may be null.
     */
    private void initData() {
        Intent intent = getIntent();
        liveId = intent.getStringExtra("programId");
        Logger.i(TAG, "liveId=" + liveId);
        // Stored under the key "Id" and sent as the "id" parameter of every server request on this
        // screen.
        videoID = intent.getIntExtra("Id",0);
        upCount = intent.getIntExtra("upCount", 0);
        commentCount = intent.getIntExtra("commentCount", 0);
        seeCount = intent.getIntExtra("seeCount", 0);
        updateTime = intent.getLongExtra("upLoadDate", 0);
        isdelete = intent.getBooleanExtra("isdelete", false);
        thumbUrl = intent.getStringExtra("imagResource");
        Logger.i(TAG, "thumbUrl=" + thumbUrl);
        usrerId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        userIcon = getIntent().getStringExtra("userIcon");
        location = getIntent().getStringExtra("Location");
        title = getIntent().getStringExtra("title");
    }

    private void initView() {
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        rl_user_info = (RelativeLayout) findViewById(R.id.rl_user_info);
        rl_text_content = (RelativeLayout) findViewById(R.id.rl_text_content);
        ll__send_comment_content = (LinearLayout) findViewById(R.id.ll__send_comment_content);
        lv_comment_list = (MyListView) findViewById(R.id.lv_comment_list);
        v_line = findViewById(R.id.v_line);

        navigation_bar_left_ib = (ImageButton) findViewById(R.id.navigation_bar_left_ib);
        navigation_bar_left_ib.setOnClickListener(this);

        iv_norecord_home = (TextView) findViewById(R.id.iv_norecord_home);
        tv_up_num = (TextView) findViewById(R.id.tv_up_num);
        rl_video_container = (RelativeLayout) findViewById(R.id.vr_rl_video_container);
        rl_video_layout = (RelativeLayout) findViewById(R.id.vr_rl_video_layout);
        tv_play_position = (TextView) findViewById(R.id.vr_tv_play_position);
        tv_lable = (TextView) findViewById(R.id.tv_lable);
        iv_top_thumb = (ImageView) findViewById(R.id.vr_iv_top_thumb);

        // The thumbnail covers the video area until the prepared or first-frame callback hides it,
        // and releasePlayer shows it again.
        if (null != thumbUrl){
            Glide.with(this)
                    .load(thumbUrl).crossFade().into(iv_top_thumb);
        }
        iv_play = (ImageView) findViewById(R.id.vr_iv_play);
        iv_refresh = (ImageView) findViewById(R.id.vr_iv_refresh);
        pb_sb_play = (SeekBar) findViewById(R.id.vr_sb_play);
        pb_sb_play.setOnSeekBarChangeListener(this);
        // The seek bar stays disabled and hidden until the player has prepared. The first-frame
        // callback enables it for dragging.
        pb_sb_play.setEnabled(false);
        pb_sb_play.setVisibility(View.GONE);

        iv_head_icon = (ImageView) findViewById(R.id.iv_head_icon);
        iv_up_icon = (ImageView) findViewById(R.id.iv_up_icon);
        iv_up_icon.setOnClickListener(this);

        tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);

        et_input_comment = (EditText) findViewById(R.id.et_input_comment);

        bt_send_comment = (Button) findViewById(R.id.bt_send_comment);
        bt_send_comment.setOnClickListener(this);

        tv_browse_num = (TextView) findViewById(R.id.tv_browse_num);
        tv_upload_time = (TextView) findViewById(R.id.tv_upload_time);

        navigation_bar_title = (TextView) findViewById(R.id.navigation_bar_title);
        tv_location = (MarqueeTextView) findViewById(R.id.tv_location);
        // Created before getComment runs, because that method reads the list size to decide
        // whether to send lastCommentid.
        commentInfoList = new ArrayList<>();

        Logger.i(TAG,"initView--------upCount:"+upCount+",commentCount="+commentCount+",seeCount:"
        +seeCount);
        // Starts from the intent counts so that goBack has a complete object even if the detail
        // request never returns.
        info = new DiscoverInfos();
        info.setUpCount(upCount);
        info.setCommentCount(commentCount);
        info.setBrowseCount(seeCount);

        // Clears the shared Constant.isLive flag while this replay screen is in use.
        Constant.isLive = false;
        getComment();
        initUpCount(upCount);
        tv_browse_num.setText(FormatUtils.formatCount(seeCount));

        Logger.i(TAG,"initView--------updateTime:"+updateTime);
        // The epoch milliseconds are formatted in the device's default time zone. For example, 0
        // in a UTC zone shows as "1970-01-01 00:00:00".
        Date date = new Date(updateTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = sdf.format(date);
        Logger.i(TAG,"initView--------dateTime:"+dateTime);
        tv_upload_time.setText(dateTime);

        navigation_bar_title.setText(title);
        setCommentCount(commentCount);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(userName);
        tv_location.setText(location);

        Glide.with(this).load(userIcon)
                .placeholder(R.drawable.header_defaut_icon)
                .transform(new GlideCircleTransform(this))
                .crossFade()
                .into(iv_head_icon);



        // scrollBottomState loads the next page. showBottomInfo adds the footer only if none is
        // present, then removes it after 3000 ms and refreshes the adapter.
        lv_comment_list.initBottomView();
        lv_comment_list.setMyPullUpListViewCallBack(new MyListView.MyPullUpListViewCallBack() {
            @Override
            public void scrollBottomState() {
                currentPageIndex++;
                getComment();
            }

            @Override
            public void showBottomInfo() {
                if (!lv_comment_list.getHasFoot()) {
                    lv_comment_list.addFoot();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lv_comment_list.removeFoot();
                            initAdapter();
                        }
                    }, 3000);
                }
            }
        });

        // The TextureView is created in code and fills rl_video_layout. Its listener supplies the
        // SurfaceTexture that openVideo needs.
        textureView = new TextureView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl_video_layout.addView(textureView, lp);
        if (mSurfaceTextureListener == null) {
            mSurfaceTextureListener = new MSurfaceTextureListener();
        }
        textureView.setSurfaceTextureListener(mSurfaceTextureListener);
        initListener();

        // The play button is hidden because playback starts on its own once the surface and the
        // network check allow it; onCancel of the mobile-data dialog shows it again.
        iv_play.setVisibility(View.GONE);
        pb_sb_play.setEnabled(false);


        // Builds mBundle and applies the network check; the video itself opens only once the
        // surface exists. startUpdateProgress does nothing yet, because the timer is created only
        // when a player exists.
        initPlayer();
        startUpdateProgress();
        // When offline, initPlayer has just shown the same net_error text, and showToastSafe drops
        // the repeat shown within 1000 ms.
        if (NetworkUtil.isConnected(this)){
            getVideoDetail();
        }else {
            showToastSafe(getResources().getString(R.string.net_error));
        }

        share_btn = (ImageButton) findViewById(R.id.share_btn);
        share_btn.setClickable(true);
        share_btn.setOnClickListener(this);
        // The same isdelete flag chooses the behaviour in onClick: a popup menu when true, sharing
        // when false.
        if (isdelete){
            share_btn.setImageResource(R.drawable.points);
        }else {
            share_btn.setImageResource(R.drawable.icon_share);
        }

        et_input_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The send button follows the trimmed text, so input of only spaces such as "   " has
            // length 0 and disables it. The 140-character limit is checked later in sendComment.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() >= 1) {
                    bt_send_comment.setEnabled(true);
                    bt_send_comment.setClickable(true);
                } else {
                    bt_send_comment.setEnabled(false);
                    bt_send_comment.setClickable(false);
                }
            }
        });
    }

    /**
     * Click dispatch for the toolbar, like, send and video controls. The video layout and play
     * icon get this listener in initListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_bar_left_ib:
                goBack();
                break;
            case R.id.share_btn:
                if (isdelete){
                    AddPopWindow addPopWindow = new AddPopWindow(this,TAG);
                    addPopWindow.showPopupWindow(share_btn);
                }else {
                    Logger.e(TAG,"share");
                    // The player is released before sharing. mediaManager is then null, so
                    // onResume on return goes through initPlayer and builds a new player.
                    releasePlayer();
                    share();
                }

                break;

            case R.id.iv_up_icon:
                updateUp();
                break;

            case R.id.bt_send_comment:
                sendComment();
                break;

            // A tap on the video only pauses, and the play icon only starts, so repeated taps do
            // not toggle twice.
            case R.id.vr_rl_video_layout:
                if (isPlaying()) {
                    pauseVideo();
                }
                break;

            case R.id.vr_iv_play:
                if (!isPlaying()){
                    startVideo();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Used both by the toolbar back button and by the system back key, so both paths send the
     * count update before finishing.
     */
    void goBack(){
        if (isNeedUpdateList) {
            Logger.i("Discover", "goback is excuse");
            EventBus.getDefault().post(new NeedUpdateDiscoverListEvent(info));
        }
        finish();
    }

    /**
     * Asks for confirmation; the delete request is sent only from onSure.
     */
    public void delete() {
        showConfirmDialog(getResources().getString(R.string.delete_ok), new OnDialogListener() {
            @Override
            public void onSure() {
                dismissDialog();
                dels();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Sends id and userId with the login token. Code 200 pops the current activity through the
     * application and decrements the stored "sharedCount" by 1 (5 becomes 4; a missing value
     * becomes -1). It then opens ShareAndUpActivity_ with type 2 and finishes. Code 100 shows
     * server_fail; any other code, a transport failure or an error shows delete_fail.
     */
    private void dels() {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", LoginManager.getSsoTk(this));
        headers.put("version", "3.0.17");
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + videoID);
        params.put("userId", LoginManager.getUid(this));
        OkHttpRequest.post("DeleteShare", RequestTag.DELETE_URL, headers, params, new PostCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToastSafe(getResources().getString(R.string.delete_fail));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String res = null;
                try {
                    res = response.body().string();
                    BaseInfo baseInfo = GsonUtils.fromJson(res, BaseInfo.class);
                    if (baseInfo.getCode() == 200) {
                        showToastSafe(getResources().getString(R.string.delete_success));
                        LeautoCameraAppLication appLication = (LeautoCameraAppLication) getApplication();
                        appLication.popActivity(appLication.getCurrentActivity());
                        SpUtils.putInt(ViewReplayActivity.this, "sharedCount", SpUtils.getInt(ViewReplayActivity.this, "sharedCount", 0) - 1);
                        ShareAndUpActivity_.intent(ViewReplayActivity.this).type(2).start();
                        finish();
                    } else if (baseInfo.getCode() == 100) {
                        showToastSafe(getResources().getString(R.string.server_fail));
                    } else {
                        showToastSafe(getResources().getString(R.string.delete_fail));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {
                showToastSafe(getResources().getString(R.string.delete_fail));
            }
        });
    }

    /**
     * Starts the share chain: tellServerVideoInfo requests the share URL, createShareContentText
     * builds the content, and goShareActivity opens the share screen.
     */
    public void share() {
        Logger.e(TAG,"share");
        tellServerVideoInfo();
    }

    private void initListener() {
        iv_play.setOnClickListener(this);
        rl_video_layout.setOnClickListener(this);
    }

    /**
     * Rebuilds mBundle on every call, with the current liveId and replay type. On Wi-Fi it opens
     * at once. On mobile data it asks once per process: after consent the static playVideoWith4G
     * stays true, and later calls only show a reminder toast. Declining shows the play button so
     * the user can try again.
     */
    private void initPlayer() {

        mBundle = new Bundle();
        mBundle.putSerializable("playMode", LeMediaPlayerManager.PlayMode.PLAY_PROGRAMID);
        mBundle.putString("programId", liveId);
        mVideoType = Constants.VideoType.Replay;

        if (NetworkUtil.isConnected(this)) {
            if (NetworkUtil.isWifi(this)) {
                DebugLog.log("LePlayer", "isWifi");
                openVideo();
            } else {
                if (!LeautoCameraAppLication.playVideoWith4G) {
                    showConfirmDialog(getString(R.string.play_video_with_wifi_or_4G), new OnDialogListener() {
                        @Override
                        public void onSure() {
                            LeautoCameraAppLication.playVideoWith4G = true;
                            DebugLog.log("LePlayer", "onSure");
                            // The spinner stays until the first-frame or buffering-end callback
                            // hides it.
                            startRefresh();
                            openVideo();
                        }

                        @Override
                        public void onCancel() {
                            iv_play.setVisibility(View.VISIBLE);

                        }
                    });
                } else {
                    showToastSafe(getString(R.string.use_4g_play));
                    DebugLog.log("LePlayer", "use_4g_play");
                    openVideo();
                }


            }
        } else {
            showToastSafe(getResources().getString(R.string.net_error));
        }
    }

    /**
     * Returns early until both a surface and a bundle exist. An existing player gets a fresh
     * Surface and replays the bundle. Otherwise a new player is built for the video type; this
     * screen always sets Replay, which selects HLS. Only a build result of 1 wires listeners,
     * report info and the surface and starts playback, but requestAudioFocus runs for every newly
     * created player.
     */
    private void openVideo() {
        DebugLog.log("LePlayer", "ListView:openVideo:mBundle=" + mBundle);
        DebugLog.log("LePlayer", "ListView:openVideo:mVideoType=" + mVideoType);
        Logger.d("LePlayer", "ListView:openVideo:mSurfaceTexture=" + mSurfaceTexture);
        Logger.d("LePlayer", "ListView:openVideo:textureView=" + textureView);

        if (mSurfaceTexture == null || mBundle == null) {
            return;
        }
        if (mediaManager != null) {
            mediaManager.setSurface(new Surface(mSurfaceTexture));
            mediaManager.playVideo(mBundle);
        } else {
            mediaManager = new LeMediaPlayerManager();
            int result = 0;

            if (mVideoType == Constants.VideoType.Replay) {
                result = mediaManager.build(ViewReplayActivity.this, LeVideoViewBuilder.Type.HLS);
            } else if (mVideoType == Constants.VideoType.Live) {
                result = mediaManager.build(ViewReplayActivity.this, LeVideoViewBuilder.Type.RTMP);
            } else if (mVideoType == Constants.VideoType.MultLive) {
                result = mediaManager.build(ViewReplayActivity.this, LeVideoViewBuilder.Type.HLS);
            }else if (mVideoType == Constants.VideoType.ReplayLive) {
                result = mediaManager.build(ViewReplayActivity.this, LeVideoViewBuilder.Type.RTMP);
            }

            if (result == 1) {
                // parseInt throws NumberFormatException if UIConstants.APP_ID is not a plain
                // integer string.
                mediaManager.setAppId(Integer.parseInt(UIConstants.APP_ID));

                if (WhiteListUtil.isSupportHardEncodeAndDecode(ViewReplayActivity.this)) {
                    mediaManager.setEncodeType(com.ixdeto.sdk.player.util.Constants.EncodeType.HARD);
                } else {
                    mediaManager.setEncodeType(com.ixdeto.sdk.player.util.Constants.EncodeType.SOFT);
                }

                // The timing value comes from SPManager under the key "programDetail" and is
                // passed into the CmdHeader.
                mediaManager.setCmdHeader(new CmdHeader(ViewReplayActivity.this, SPManager.getTimeCost(ViewReplayActivity.this, "programDetail")));

                mediaManager.getReportInfo().setProgramId(mBundle.getString("programId"));
                mediaManager.getReportInfo().setUserId(CoreUtils.getUdid(ViewReplayActivity.this));
                mediaManager.getReportInfo().setVideoType(mVideoType);
                mediaManager.getReportInfo().setVer(Utils.getVersionName(ViewReplayActivity.this));
                // Listeners are attached before playVideo, so the prepared and error callbacks
                // cannot fire before they exist.
                initPlayerListener();
                mediaManager.setSurface(new Surface(mSurfaceTexture));
                mediaManager.playVideo(mBundle);

                Logger.e(TAG,"initPlayer---seeCount="+seeCount );
                // Each newly built player counts as one view: the server is notified through
                // MSG_UPDATE_REPLAY_TIME and the local count rises, for example from 41 to 42. A
                // player rebuilt after share, completion or error counts again.
                mHandler.sendEmptyMessage(MSG_UPDATE_REPLAY_TIME);
                info.setBrowseCount(++seeCount);
                setSeeCount(seeCount);
                isNeedUpdateList = true;

            }
            requestAudioFocus();
        }
    }
    //是否播放结束
    public boolean isComplete(){
        // Status 5 is what this class treats as finished; isPlaying below treats status 2 as
        // playing.
        return (mediaManager != null && mediaManager.getStatus() == 5);
    }

    public boolean isPlaying() {
        return (mediaManager != null && mediaManager.getStatus() == 2);
    }

    /**
     * The three spinner helpers differ in one respect: startRefresh hides the play button,
     * hideRefresh shows it, and stopLoading leaves it unchanged.
     */
    void startRefresh() {
        iv_play.setVisibility(View.GONE);
        iv_refresh.setVisibility(View.VISIBLE);
        AnimationUtils.rotate(iv_refresh);
    }

    void hideRefresh() {
        iv_play.setVisibility(View.VISIBLE);
        iv_refresh.setVisibility(View.GONE);
        AnimationUtils.cancelAnmation(iv_refresh);
    }

    void stopLoading() {
        iv_refresh.setVisibility(View.GONE);
        AnimationUtils.cancelAnmation(iv_refresh);
    }

    /**
     * Applies the same network check as initPlayer. With an existing player it resumes, hides the
     * thumbnail and restarts polling; without one it goes through initPlayer, which may still be
     * waiting for a surface. The isPlaying flag is set once either call is made, before the player
     * reports playing. Declining the mobile-data dialog here does nothing.
     */
    public void startVideo() {

        if (NetworkUtil.isConnected(this)) {
            if (NetworkUtil.isWifi(this)) {
                DebugLog.log("LePlayer", "isWifi");
                if (mediaManager != null) {
                    iv_top_thumb.setVisibility(View.GONE);
                    mediaManager.start();
                    iv_play.setVisibility(View.GONE);
                    startUpdateProgress();
                } else {
                    initPlayer();
                    iv_play.setVisibility(View.GONE);
                }

                isPlaying = true;
            } else {
                if (!LeautoCameraAppLication.playVideoWith4G) {
                    showConfirmDialog(getString(R.string.play_video_with_wifi_or_4G), new OnDialogListener() {
                        @Override
                        public void onSure() {
                            LeautoCameraAppLication.playVideoWith4G = true;
                            DebugLog.log("LePlayer", "onSure");
                            if (mediaManager != null) {
                                iv_top_thumb.setVisibility(View.GONE);
                                mediaManager.start();
                                iv_play.setVisibility(View.GONE);
                                startUpdateProgress();
                            } else {
                                initPlayer();
                                iv_play.setVisibility(View.GONE);
                            }
                            isPlaying = true;
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    showToastSafe(getString(R.string.use_4g_play));
                    DebugLog.log("LePlayer", "use_4g_play");
                    if (mediaManager != null) {
                        iv_top_thumb.setVisibility(View.GONE);
                        mediaManager.start();
                        iv_play.setVisibility(View.GONE);
                        startUpdateProgress();
                    } else {
                        initPlayer();
                        iv_play.setVisibility(View.GONE);
                    }
                    isPlaying = true;
                }


            }
        } else {
            showToastSafe(getResources().getString(R.string.net_error));
        }


    }

    /**
     * Stops polling and shows the play button. The flag is cleared even when no player exists.
     */
    public void pauseVideo() {
        if (mediaManager != null) {
            mediaManager.pause();
            stopUpdateProgress();
            Logger.e(TAG,"pauseVideo");
            hideRefresh();
        }
        isPlaying = false;
    }

    /**
     * Wires every player callback; openVideo calls it once for each newly built player.
     */
    private void initPlayerListener() {

        mediaManager.setOnLiveInfoListener(new OnLiveInfoListener() {
            @Override
            public void callback(LiveInfo liveInfo, String s) {

                DebugLog.log("LePlayer", "OnLiveInfoListener");
            }
        });

        mediaManager.setOnPreparedListener(new LeVideoView.OnPreparedListener() {
            @Override
            public void callBack() {
                DebugLog.log("LePlayer", "OnPreparedListener");
                // On mobile data without consent the player is paused right after preparing. The
                // thumbnail and seek bar then stay hidden until startVideo runs after the user
                // consents.
                if (NetworkUtil.isConnected(ViewReplayActivity.this)) {
                    if (!NetworkUtil.isWifi(ViewReplayActivity.this)) {
                        if (!LeautoCameraAppLication.playVideoWith4G) {
                            mediaManager.pause();
                            return;
                        }
                    }
                }
                videoLength = (int) mediaManager.getDuration();
                Logger.e(TAG,"onPrepared : "+ " ---> "+videoLength+"    <-- ");
                iv_top_thumb.setVisibility(View.GONE);

                // The maximum is set from the player's duration so that setProgress(getPosition())
                // in the timer lines up with it. Dragging stays disabled until the first frame.
                pb_sb_play.setMax(videoLength);
                pb_sb_play.setVisibility(View.VISIBLE);
                pb_sb_play.setEnabled(false);
                tv_play_position.setVisibility(View.VISIBLE);
                uotate_video_bar(0);
                mediaManager.start();
                Logger.e(TAG, "--->onPrepared : " + mProgress);

                // Resumes at the last stored seek bar value. mProgress is 0 after releasePlayer,
                // so a rebuilt player starts from the beginning.
                if (mProgress > 0) {
                    mediaManager.seekTo(mProgress, 0);
                }
            }
        });

        mediaManager.setOnSeekCompleteListener(new LeVideoView.OnSeekCompleteListener() {
            @Override
            public void callBack() {
                DebugLog.log("LePlayer", "OnSeekCompleteListener");
                onSeekComplete();

            }
        });
        // The first rendered frame hides the spinner, enables dragging and restarts polling; the
        // restart does nothing if the timer is already running.
        mediaManager.setOnFirstPicListener(new LeVideoView.OnFirstPicListener() {
            @Override
            public void callBack() {
                if (iv_refresh != null) {
                    startUpdateProgress();
                    iv_refresh.setVisibility(View.GONE);
                    AnimationUtils.cancelAnmation(iv_refresh);
                    mDuration = (int) mediaManager.getDuration();
                    Logger.i(TAG,"视频的长度："+mDuration);
                    pb_sb_play.setEnabled(true);
                    pb_sb_play.setMax(mDuration);
                }

                DebugLog.log("LePlayer", "OnFirstPicListener");
            }
        });

        mediaManager.setOnVideoSizeChangedListener(new LeVideoView.OnVideoSizeChangedListener() {
            @Override
            public void callBack(int[] ints) {

                Logger.d("LePlayer", "LiveView:OnVideoSizeChangedListener,videoWidth=" + ints[0]
                        + ",videoHeight=" + ints[1]);

            }
        });

        // Error code 15 shows the video_damage text, releases the player and resets the bar to 0.
        // Every other code is only logged.
        mediaManager.setOnErrorListener(new LeVideoView.OnErrorListener() {
            @Override
            public void callBack(String errMsg, int errCode) {
                if (errCode == 15) {
                    showToastSafe(getResources().getString(R.string.video_damage));
                    releasePlayer();
                    updateSeekbar(0);
                }
                Logger.d("LePlayer", "LiveView:OnErrorListener,errMsg=" + errMsg + ",errCode=" + errCode);
            }
        });

        mediaManager.setOnBlockListener(new LeVideoView.OnBlockListener() {
            @Override
            public void onBlock() {


                Logger.d("LePlayer", "OnBlockListener");

            }
        });
        // The spinner shown here is hidden by the buffering-end or first-frame callback, or by the
        // drag handlers.
        mediaManager.setOnBufferingStartListener(new LeVideoView.OnBufferingStartListener() {
            @Override
            public void callBack() {
                Logger.d("LePlayer", "LiveView:OnBufferingStartListener");
                startRefresh();
            }
        });

        mediaManager.setOnBufferingEndListener(new LeVideoView.OnBufferingEndListener() {
            @Override
            public void callBack() {
                DebugLog.log("LePlayer", "LiveView:OnBufferingEndListener");
                stopLoading();
            }
        });
        // Releasing on completion leaves mediaManager null, so the next play tap goes through
        // initPlayer and builds a new player.
        mediaManager.setOnCompletionListener(new LeVideoView.OnCompletionListener() {
            @Override
            public void callBack() {
                DebugLog.log("LePlayer", "LiveView:OnCompletionListener");
                releasePlayer();
                pb_sb_play.setVisibility(View.GONE);
                pb_sb_play.setEnabled(false);
            }
        });

    }

    /**
     * Creates at most one Timer, and only once a player exists. Ticks run on the timer thread
     * every 100 ms, starting at once, and updateSeekbar moves the work to the UI thread. The local
     * copy of mediaManager keeps one tick from seeing it become null halfway. When the position
     * reaches the duration, the tick resets the bar and cancels the timer but leaves mTimer set;
     * only stopUpdateProgress clears it.
     */
    private void startUpdateProgress() {

        Logger.e(TAG,"startUpdateProgress");
        if (mediaManager != null && mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    LeMediaPlayerManager manager = mediaManager;
                    if (manager == null) {
                        return;
                    }
                    updateSeekbar((int) manager.getPosition());

                    if (manager.getDuration() <= manager.getPosition()) {
                        updateSeekbar(0);
                        if (mTimer != null)
                            mTimer.cancel();
                    }
                }
            };
            mTimer.schedule(mTimerTask, 0, 100);
        }
    }

    /**
     * Builds the "played / total" label. For example, a position of 15000 with a duration of 60000
     * gives formatHMS("15000") + " / " + formatHMS("60000"). Without a player both halves show the
     * position.
     */
    private void uotate_video_bar(int pos) {
        String palyedTime = DateUtils.formatHMS(String.valueOf(pos)); // 已播放完的
        if (mediaManager != null) {
            tv_play_position.setText(palyedTime + " / " + DateUtils.formatHMS(String.valueOf((int) mediaManager.getDuration())));
        } else {
            tv_play_position.setText(palyedTime + " / " + DateUtils.formatHMS(String.valueOf(pos)));
        }

    }

    /**
     * Safe to call from any thread. setProgress also fires onProgressChanged, which calls back
     * here with the same value. SeekBar does not notify again for an unchanged value, so the round
     * trip stops after one pass.
     */
    void updateSeekbar(final int pos) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uotate_video_bar(pos);
                pb_sb_play.setProgress(pos);
            }
        });
    }

    /**
     * Polling stops first so that no tick reads a player that is being released. The UI then goes
     * back to the thumbnail with a zeroed bar and a visible play button. The player is released
     * and set to null, and mProgress is cleared so that the next player starts from 0.
     */
    private void releasePlayer() {
        Logger.e(TAG,"releasePlayer");
        iv_top_thumb.setVisibility(View.VISIBLE);

        stopUpdateProgress();
        updateSeekbar(0);
        hideRefresh();
        if (mediaManager != null) {
            mediaManager.releasePlayer(true);
            mediaManager = null;
        }

        isPlaying = false;
        mProgress = 0;
    }


    /**
     * Cancels and forgets the timer, which lets a later startUpdateProgress create a new one.
     */
    private void stopUpdateProgress() {

        if (mTimer != null) {
            Logger.e(TAG,"stopUpdateProgress");
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Sizes the video container to 16:9; its layout params must be LinearLayout.LayoutParams, or
     * the cast throws. Portrait example, with a 1080-pixel-wide screen and px = 30: width 1080 -
     * 60 = 1020, height 1080 * 9 / 16 = 607. Landscape example, 1920x1080 with px = 30: the usable
     * height is 990, and because 1080 > 990 the width becomes 990 * 16 / 9 = 1760. The seek bar is
     * padded by (1920 - 1760) / 2 = 80 on each side to line up with the video.
     */
    private void initVideoSize() {
        int width = DisplayUtils.getScreenWidth(getApplicationContext());
        int height = DisplayUtils.getScreenHeight(getApplicationContext());
        android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) rl_video_container.getLayoutParams();
        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) pb_sb_play.getLayoutParams();
        int px = DisplayUtils.dip2px(getApplicationContext(), 10);
        //竖屏模式
        if (width < height) {
            pb_sb_play.setPadding(px, 0, px, 0);
            params.setMargins(px, px, px, 0);
            params.width = width - px * 2;
            params.height = width * 9 / 16;
        } else {
            height = height - px * 3;
            params.setMargins(0, 0, 0, 0);
            pb_sb_play.setPadding(100, 0, 100, 0);
            //宽高比为16:9
            if (width * 9 / 16 > height) {
                params.width = (height * 16) / 9; //宽度等比例缩放
                int padding = (width - params.width) / 2;
                pb_sb_play.setPadding(padding, 0, padding, 0);
                params.height = height;
                params.gravity = Gravity.CENTER;
            } else {
                params.width = width;
                params.height = height * 9 / 16;
                params.gravity = Gravity.CENTER;
            }
        }
        rl_video_container.setLayoutParams(params);
    }

    /**
     * Supplies the TextureView's surface to the player and keeps mSurfaceTexture current when the
     * view is detached and reattached.
     */
    private class MSurfaceTextureListener implements TextureView.SurfaceTextureListener {
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (!isComplete() && mediaManager != null){
                pauseVideo();
            }

            DebugLog.log("LePlayer", "onSurfaceTextureDestroyed mSurfaceTexture" + String.valueOf(mSurfaceTexture));
            return false;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            DebugLog.log("LePlayer", "onSurfaceTextureAvailablewihth=" + width + "-----height=" + height);
            if (mSurfaceTexture == null) {
                mSurfaceTexture = surface;
                DebugLog.log("LePlayer", "onSurfaceTextureAvailable");

                if (NetworkUtil.isConnected(ViewReplayActivity.this)) {
                    if (NetworkUtil.isWifi(ViewReplayActivity.this)) {
                        DebugLog.log("LePlayer", "isWifi");
                        openVideo();
                    } else {
                        if (!LeautoCameraAppLication.playVideoWith4G){
                            showConfirmDialog(getString(R.string.play_video_with_wifi_or_4G), new OnDialogListener() {
                                @Override
                                public void onSure() {
                                    LeautoCameraAppLication.playVideoWith4G = true;
                                    DebugLog.log("LePlayer", "onSure");
                                    openVideo();
                                }
                                @Override
                                public void onCancel() {
                                    iv_play.setVisibility(View.VISIBLE);
                                }
                            });
                        }else {
                            showToastSafe(getString(R.string.use_4g_play));
                            DebugLog.log("LePlayer", "use_4g_play");
                            openVideo();
                        }


                    }
                } else {
                    showToastSafe(getResources().getString(R.string.net_error));
                }
            } else {
                mSurfaceTexture = surface;
                if (mediaManager != null) {
                    mediaManager.suspendPlayer();
                    mediaManager.setSurface(new Surface(mSurfaceTexture));
                    mediaManager.resumePlayer();
                } else {
                    openVideo();
                }

            }

            DebugLog.log("LePlayer", "onSurfaceTextureAvailable mSurfaceTexture" + String.valueOf(mSurfaceTexture));
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Called once per rendered frame; it only refreshes the stored reference and logs.
            mSurfaceTexture = surface;
            DebugLog.log("LePlayer", "onSurfaceTextureUpdated mSurfaceTexture= " + String.valueOf(mSurfaceTexture));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                int width, int height) {
            DebugLog.log("LePlayer", "onSurfaceTextureSizeChangedwihth=" + width + "-----height=" + height);
        }
    }

    /**
     * Returns 0 when no player exists, so the comparison in onStopTrackingTouch then treats any
     * positive target as a forward seek.
     */
    public int getCurrentPosition() {

        int currectPostion = 0;
        if (mediaManager != null) {
            currectPostion = (int)mediaManager.getPosition();
        }

        Logger.e(TAG, "getCurrentPosition:currectPostion=" + currectPostion);
        return currectPostion;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.d(TAG, "--->progress:" + progress);
        if (mediaManager == null || !mediaManager.isPaused()) {
            mProgress = progress;
            updateSeekbar(progress);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTrackingTouch = true;
        if (mediaManager != null) {
            if (isPlaying) {
                pauseVideo();
            }

            if (mediaManager.isPaused()) {
                iv_play.setVisibility(View.GONE);
            }

        }
        startRefresh();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTrackingTouch = false;
        int position = seekBar.getProgress();
        if (mediaManager != null) {
            Logger.e(TAG, "seekTo:position=" + position + ",CurrentPosition=" + getCurrentPosition());
            if (position > getCurrentPosition()) {
                mediaManager.seekTo(position, 1);
            } else {
                mediaManager.seekTo(position, 0);
            }
        }

        iv_play.setVisibility(View.GONE);
        iv_refresh.setVisibility(View.GONE);
        AnimationUtils.cancelAnmation(iv_refresh);
    }

    /**
     * Playback resumes through startVideo, so a drag that paused the video plays again after the
     * seek, subject to the same network check.
     */
    public void onSeekComplete() {
        Logger.e(TAG,"onSeekComplete");
        startVideo();
        isTrackingTouch = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        requestAudioFocus();//获得音频焦点
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_input_comment.getWindowToken(), 0);
        if (mediaManager != null && !isPlaying()) {

            DebugLog.log("LePlayer", "onResume:Current player status=" + mediaManager.getStatus());

        } else {
            DebugLog.log("LePlayer", "onResume------2---:initPlayer");
            initPlayer();
            iv_play.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mediaManager != null && isPlaying()) {
            DebugLog.log("LePlayer", "pauseVideo:Current player status=" + mediaManager.getStatus());
            pauseVideo();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        try {
            if (mediaManager != null) {
                long mPlayedDuring = mediaManager.getPosition();
                DebugLog.log("LePlayer", "LiveView destroyVideo mPlayedDuring =" + mPlayedDuring);
                stopUpdateProgress();
                mediaManager.releasePlayer(true);
                mediaManager = null;
            }
        } catch (Exception e) {
            DebugLog.log("LePlayer", "destroyVideo error:" + e.getMessage());
        }
    }

    /**
     * A logged-in user likes the video at once. Otherwise the like waits for login, and the detail
     * refresh that follows it decides whether the like is still needed.
     */
    void updateUp() {
        if (LoginManager.isLogin(this)) {
            updateUpCount(videoID, LoginManager.getUid(this));
        } else {
            LoginManager.login(this, new LoginManager.LoginCallBack() {
                @Override
                public void onSuccess(UserBean userBean) {
                    // After login the detail is fetched again so the like state reflects the newly
                    // logged-in user; the like follows it (MSG_UPDATE_VIEW), unless that user has
                    // already liked the video.
                    likeAfterDetail = true;
                    getVideoDetail();
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_input_comment.getWindowToken(), 0);
                }

                @Override
                public void onFailer() {
                    showToastSafe(getResources().getString(R.string.net_error));
                }
            });
        }
    }

    /**
     * Sends id and userId and hands the raw response body to MSG_UPDATE_VIEW for parsing on the
     * main thread. A transport failure or error callback changes nothing on screen.
     */
    private void getVideoDetail() {
        Map<String, String> param = new HashMap<>();
        param.put("id", "" + videoID);
        param.put("userId", LoginManager.getUid(this));
        Logger.e(GsonUtils.toJson(param));
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");
        OkHttpRequest.post("video_detail_tag", RequestTag.VIDEO_DETAIL_TAG_URL, headers, param, new PostCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                String str = null;
                try {
                    str = response.body().string();
                    Logger.e(TAG, "getPlayUrl : " + str);
                    Message messege = new Message();
                    messege.what = MSG_UPDATE_VIEW;
                    Bundle bundle = new Bundle();
                    bundle.putString("discoverInfos", str);
                    messege.setData(bundle);
                    mHandler.sendMessage(messege);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {
            }

        });
    }

    //通知服务器视频被回放
    private void updateVideoReplayTime(){
        // Sends only the video id. The response is logged and nothing on screen depends on it.
        Map<String, String> param = new HashMap<>();
        param.put("id", "" + videoID);
        Logger.e(GsonUtils.toJson(param));
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");
        OkHttpRequest.post("live_recorder_tag", RequestTag.SLIVE_RECORDER_TAG_URL, headers, param, new PostCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                String str = null;
                try {
                    str = response.body().string();
                    Logger.e(TAG, "getPlaytime : " + str);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {
            }

        });
    }

    /**
     * Takes the like and comment counts from the server. The view count is kept from the local
     * seeCount, which openVideo may already have raised. A liked video shows the filled icon and
     * cannot be tapped; otherwise the icon is enabled.
     */
    void updateView(DiscoverInfos discoverInfos){
        upCount = discoverInfos.getUpCount();
        commentCount = discoverInfos.getCommentCount();
        initUpCount(discoverInfos.getUpCount());
        setCommentCount(discoverInfos.getCommentCount());
        setSeeCount(seeCount);
        if (discoverInfos.isUp()) {
            setUpState(R.drawable.discover_fragment_uped_icon, false);
        } else {
            setUpState(R.drawable.discover_fragment_up_icon,true);
        }

    }

     /**
      * The first argument is a drawable resource and the second enables or disables the like icon.
      */
     void setUpState(int discover_fragment_uped_icon, boolean b) {
        iv_up_icon.setImageResource(discover_fragment_uped_icon);
        iv_up_icon.setEnabled(b);
    }

    void setSeeCount(int count) {
        tv_browse_num.setText(FormatUtils.formatCount(count));
    }

    /**
     * The icon is made unclickable while the request is in flight. A refused response, a read
     * failure, a transport failure or an error makes it clickable again, and a success does so
     * through MSG_SET_UP_STATE. The token is read from SpUtils under the key "ssoTk", while the
     * other requests use LoginManager.getSsoTk.
     */
    private void updateUpCount(int id, String userId) {

        iv_up_icon.setClickable(false);
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");
        headers.put("token", SpUtils.getInstance(this).getStringValue("ssoTk"));
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        params.put("userId", userId);

        OkHttpRequest.post("up_tag", RequestTag.UP_TAG_URL, headers, params, new PostCallBack() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(" onFailure   : haha");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_up_icon.setClickable(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    BaseInfo baseInfo = GsonUtils.fromJson(response.body().string(), BaseInfo.class);
                    // A refused like (code other than 200) shows the server's message and leaves
                    // the count as it was.
                    if (baseInfo.getCode() != 200) {
                        showToastSafe(baseInfo.getMsg());
                        onError(baseInfo.getCode());
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }
                // The count is bumped here and handed to the handler in arg1.
                upCount++;
                Message msg = new Message();
                msg.what = MSG_SET_UP_STATE;
                msg.arg1 = upCount;
                mHandler.sendMessage(msg);
                isNeedUpdateList = true;

            }

            @Override
            public void onError(int errorCode) {
                Logger.e(" onError   : haha : " + errorCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_up_icon.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * The placeholder depends only on how many comments have been loaded, not on the server's
     * comment count.
     */
    void showOrHideNoComment() {
        if (commentInfoList.size() == 0) {
            iv_norecord_home.setVisibility(View.VISIBLE);
        } else {
            iv_norecord_home.setVisibility(View.GONE);
        }
    }


    /**
     * Steps back the page counter after a failed load but never below 1. For example, a failed
     * page 3 returns the counter to 2, and a failed page 1 leaves it at 1.
     */
    private void currentPageIndex() {
        if (currentPageIndex != 1) {
            currentPageIndex--;
        }
    }

    /**
     * The query goes into a single "params" form field as a JSON string with page, rows and source
     * 3. When comments are already loaded, it also sends lastCommentid, the _id of the last one in
     * the list.
     */
    private void getComment() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + videoID);
        Map<String, Object> jsonStr = new HashMap<>();
        jsonStr.put("page", currentPageIndex);
        jsonStr.put("rows", pageCount);
        jsonStr.put("source", 3);
        if (commentInfoList != null && commentInfoList.size() >= 1) {
            jsonStr.put("lastCommentid", commentInfoList.get(commentInfoList.size() - 1).get_id());
        }
        JSONObject jsonObject = new JSONObject();

        Set<String> keys = jsonStr.keySet();
        // The key order of the HashMap is not fixed; each key is copied into the JSONObject, whose
        // field order does not matter to the request.
        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            String str = it.next();
            try {
                jsonObject.put(str, jsonStr.get(str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        params.put("params", jsonObject.toString());

        Logger.e(jsonObject.toString());

        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");
        OkHttpRequest.post("up_tag", RequestTag.COMMENT_TAG_URL, headers, params, new PostCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure ends the loading state, rolls back the page counter and
                // shows a network error through the handler.
                lv_comment_list.loadingEnd();
                currentPageIndex();
                mHandler.sendEmptyMessage(MSG_UPDATE_NET_ERR);

            }

            @Override
            public void onResponse(Call call, Response response) {
                lv_comment_list.loadingEnd();
                try {
                    String str = response.body().string();
                    Logger.e(str + "     haha ");
                    BaseInfo<CommentInfo> commentInfoBaseInfo = GsonUtils.getDefault().fromJson(str, new TypeToken<BaseInfo<CommentInfo>>() {
                    }.getType());

                    if (commentInfoBaseInfo.getCode() == 200) {
                        // Page 1 replaces the list and later pages are appended. The change is
                        // made inside mHandler.post, so the adapter only ever sees it on the main
                        // thread. firstPage is captured before posting, because currentPageIndex
                        // can change before the Runnable runs.
                        final boolean firstPage = currentPageIndex == 1;
                        final List<CommentInfo> rows = commentInfoBaseInfo.getRows();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (firstPage) {
                                    if (commentInfoList != null) {
                                        commentInfoList.clear();
                                    }
                                    commentInfoList.addAll(rows);
                                    mHandler.sendEmptyMessage(MSG_SHOW_NO_COMMENT);
                                } else {
                                    commentInfoList.addAll(rows);
                                }
                                if (commentListAdapter != null) {
                                    commentListAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // A short page, for example 4 rows when 10 were asked for, stops further
                        // loading; the footer is removed 3000 ms later.
                        if (commentInfoBaseInfo.getRows().size() < pageCount) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    lv_comment_list.stopLoadingMore();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            lv_comment_list.removeFoot();
                                        }
                                    }, 3000);
                                }
                            });
                        }
                        // This message is queued after the Runnable posted above to the same
                        // handler. The new rows are therefore already in the list when initAdapter
                        // creates or refreshes the adapter.
                        if (commentInfoBaseInfo.getRows().size() > 0) {
                            mHandler.sendEmptyMessage(MSG_INIT_ADAPTER);
                        }
                    } else {
                        // A code other than 200 shows the server's message and rolls the page
                        // back, so a retry asks for the same page.
                        showToastSafe(commentInfoBaseInfo.getMsg());
                        currentPageIndex();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {
                lv_comment_list.loadingEnd();
                currentPageIndex();
            }
        });

    }

    /**
     * Sending requires login. Empty text shows input_null, text of 1 to 140 UTF-16 characters is
     * sent (untrimmed, so 141 characters are refused with input_long). When login happens first,
     * the text captured before the login is the one checked and sent.
     */
    void sendComment() {
        final String comment = et_input_comment.getText().toString();
        if (LoginManager.isLogin(this)) {
            if (TextUtils.isEmpty(comment)) {
                showToastSafe(getResources().getString(R.string.input_null));
            } else {
                if (comment.length() >= 1 && comment.length() <= 140) {
                    senCommentRequest(comment);
                } else {
                    showToastSafe(getResources().getString(R.string.input_long));
                }
            }
        } else {
            LoginManager.login(this, new LoginManager.LoginCallBack() {
                @Override
                public void onSuccess(UserBean userBean) {
                    if (TextUtils.isEmpty(comment)) {
                        showToastSafe(getResources().getString(R.string.input_null));
                    } else {
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_input_comment.getWindowToken(), 0);
                        if (comment.length() >= 1 && comment.length() <= 140) {
                            senCommentRequest(comment);
                        } else {
                            showToastSafe(getResources().getString(R.string.input_long));
                        }
                    }
                }
                @Override
                public void onFailer() {
                    showToastSafe(getResources().getString(R.string.login_fail));
                }
            });
        }
    }

    /**
     * Sends content, source 3 and userId as the JSON "params" field with the login token. Code 105
     * shows the black_list message, and code 200 adds the comment locally through
     * MSG_UPDATE_COMMENT. Other codes and failures change nothing on screen.
     */
    private void senCommentRequest(final String comment) {
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");
        Logger.e("TOKEN   :   " + LoginManager.isLogin(this));
        headers.put("token", LoginManager.getSsoTk(this));

        Map<String, String> params = new HashMap<>();
        params.put("id", "" + videoID);
        Map<String, Object> jsonStr = new HashMap<>();
        jsonStr.put("content", comment);
        jsonStr.put("source", 3);
        jsonStr.put("userId", LoginManager.getUid(this));
        JSONObject jsonObject = new JSONObject();

        Set<String> keys = jsonStr.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            String str = it.next();
            try {
                jsonObject.put(str, jsonStr.get(str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("params", jsonObject.toString());

        OkHttpRequest.post("send_comment_tag",
                RequestTag.SEND_COMMENT_TAG_URL, headers, params, new PostCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            BaseInfo<Object> baseInfo = GsonUtils.getDefault().fromJson(response.body().string(), new TypeToken<BaseInfo<Object>>() {
                            }.getType());
                            if (baseInfo.getCode() == 105){
                                showToastSafe(getResources().getString(R.string.black_list));
                            }else if(baseInfo.getCode() == 200){
                                Message msg = new Message();
                                msg.what = MSG_UPDATE_COMMENT;
                                Bundle bundle = new Bundle();
                                bundle.putString("comment", comment);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                    }
                });
    }

    /**
     * The adapter is created once around the shared commentInfoList, so later changes to that list
     * only need notifyDataSetChanged.
     */
    void initAdapter() {
        if (commentListAdapter == null) {
            commentListAdapter = new CommentListAdapter(this, commentInfoList);
            lv_comment_list.setAdapter(commentListAdapter);
        } else {
            commentListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The formatted count goes into the activity_details_comment_count string resource.
     */
    void setCommentCount(int commentNum) {
        String commentStr = getString(R.string.activity_details_comment_count, FormatUtils.formatCount(commentNum));
        tv_comment_num.setText(commentStr);
    }

    /**
     * The new comment is put at the top of the list with the "now" label and the current user's
     * uid, nickname and avatar, without reloading from the server. The comment count, `info` and
     * the update flag change with it, and the placeholder is hidden.
     */
    void updateComment(String comment) {
        et_input_comment.setText("");
        CommentInfo commentInfo = new CommentInfo();
        commentInfo.setContent(comment);
        commentInfo.setVtime(getResources().getString(R.string.now));
        commentInfo.setUser(new User(LoginManager.getUid(this), LoginManager.getNicename(this), LoginManager.getHeadPicUrl(this), 0));
        commentInfoList.add(0, commentInfo);
        if (commentListAdapter == null) {
            commentListAdapter = new CommentListAdapter(this, commentInfoList);
            lv_comment_list.setAdapter(commentListAdapter);
        } else {
            commentListAdapter.notifyDataSetChanged();
        }
        commentCount ++;
        isNeedUpdateList = true;
        info.setCommentCount(commentCount);
        setCommentCount(commentCount);
        iv_norecord_home.setVisibility(View.GONE);
    }

    /**
     * The span colors the first place where the formatted count appears in the finished string,
     * for the length of that count.
     */
    void initUpCount(int count) {
        String upStr = getString(R.string.activity_details_up_count, FormatUtils.formatCount(count));
        int index = upStr.indexOf(FormatUtils.formatCount(count));
        SpannableStringBuilder style = new SpannableStringBuilder(upStr);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lite_blue)), index, index + FormatUtils.formatCount(count).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_up_num.setText(style);
    }

    /**
     * Null text is ignored. The same text within TOAST_INTERNAL (1000 ms) of the last toast is
     * dropped; for example, net_error at 0 ms and 400 ms shows once, and again at 1200 ms. A
     * different text shows at once. Calls from other threads are posted through mHandler.
     */
    @Override
    public void showToastSafe(final String text) {
        if (text != null) {
            if (System.currentTimeMillis() - lastToastTime < TOAST_INTERNAL && text.equals(lastToastText)) {
                return;
            } else {

                if (tid == android.os.Process.myTid()) {
                    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ViewReplayActivity.this, text, Toast.LENGTH_SHORT).show();
                        }
                    });
                }


                lastToastTime = System.currentTimeMillis();
                lastToastText = text;
            }
        }
    }

    /**
     * Window, in milliseconds, within which showToastSafe drops a repeat of the last toast text.
     */
    private static final long TOAST_INTERNAL = 1000;

    /**
     * Routes Runnables to mHandler's main-thread queue; showToastSafe relies on it for toasts from
     * other threads.
     */
    @Override
    public void post(Runnable r) {
        mHandler.post(r);
    }

    /*
    * 分享功能
    * */

    private void tellServerVideoInfo() {
        // Sends id and userId. The response is checked by its HTTP status code, not by a code in
        // the body. A status of 200 passes the body to createShareContentText, and any other
        // status shows get_url_error.
        Map<String, String> param = new HashMap<>();
        param.put("id", "" + videoID);
        param.put("userId", LoginManager.getUid(this));
        Log.i(TAG, GsonUtils.toJson(param));
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");
        OkHttpRequest.post("shareResource", RequestTag.DETAIL_SHARE_URL, headers, param, new PostCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "e : " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String str = null;
                try {
                    str = response.body().string();
                    Log.i(TAG, "str : " + str);
                    if (response.code() == 200){
                        createShareContentText(str);
                    }else {
                        showToastSafe(getResources().getString(R.string.get_url_error));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {
                showToastSafe(getResources().getString(R.string.return_error));
            }
        });
    }

    /**
     * Reads the share URL from the "obj" field. If the body is not JSON or has no "obj", the
     * JSONException is only printed and no share screen opens. The content is built with the
     * share_live type and a single-space body text.
     */
    private void createShareContentText(String responseString) {

        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String sharedUrl = jsonObject.getString("obj");
            Logger.e(TAG,"文件分享后的H5 url ："+sharedUrl+",title="+title+",userName="+userName);
            if (sharedUrl != null) {
                mShareContentText = new ShareContentText();
                mShareContentText.setTitle(title);
                mShareContentText.setUserName(userName);
                mShareContentText.setFrom(Constant.share_live);
                mShareContentText.setContent(" ");
                mShareContentText.setURL(sharedUrl);
                mShareContentText.setLocation(location);
                mShareContentText.setType(Constant.share_live);
                mShareContentText.setImagResource(thumbUrl);
                goShareActivity();
            }else {
                showToastSafe(getResources().getString(R.string.return_url_error));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The share content travels as a Parcelable under the key "ShareImformation", which the
     * receiving activity must read under the same name.
     */
    private void goShareActivity() {
        Intent intent = new Intent(this, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ShareImformation", mShareContentText);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * On a touch-down outside the focused EditText, the keyboard is hidden before the event is
     * dispatched as usual. Other actions go to the window first and then to onTouchEvent, the same
     * order as Activity's default dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * The touch point is compared with the view's bounds in window coordinates, with the edges
     * counting as outside. For a field at left 40, top 1700, size 1000x120, a touch at (500, 1750)
     * keeps the keyboard and one at (500, 1600) hides it. setFocusable(false) drops the focus, and
     * setFocusableInTouchMode(true) lets the next tap focus the field again.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Assigned in onCreate. It is used to request focus in onResume and openVideo and to abandon
     * it in onDestroy.
     */
    private AudioManager mAudioManager;

    /**
     * Requests lasting focus on the music stream. The callers ignore the returned result.
     */
    private boolean requestAudioFocus() {
        int result = mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }


    /**
     * Regaining focus resumes an existing player even if the user had paused it. A lasting loss
     * pauses it unless playback has finished, and a short loss pauses it in every case. A loss
     * where ducking is allowed leaves playback as it is.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Log.d("why", "##### focus change");
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mediaManager != null) {
                        Log.d("start", "#####start");
                        mediaManager.start();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e("audioFocusChange", "#####AUDIOFOCUS_LOSS");
                    if (!isComplete()){
                        if (mediaManager != null)
                            mediaManager.pause();
                    }

                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://作用：短暂性丢失音频焦点
                    Log.e("audioFocusChange", "####AUDIOFOCUS_LOSS_TRANSIENT");
                    if (mediaManager != null)
                        mediaManager.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                default:
                    break;
            }
        }
    };

}
