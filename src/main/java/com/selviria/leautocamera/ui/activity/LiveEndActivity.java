/*
 * Shown when a live stream ends: it shows the streamer's icon and name from the launching intent,
 * posts a recommendation request built from the other intent extras, and fills two item cards from
 * the first two rows returned. The network callback stores the rows and sends MSG_INIT_DATA to the
 * handler, whose handleMessage calls initData to bind the cards. Tapping a card calls gotoPlay
 * with index 0 or 1, which opens a details page or, for type 2 items, goes through checkLogin to
 * live playback or replay depending on liveStatus. onDestroy cancels the request by its tag and
 * drops pending handler messages, so no binding happens afterwards.
 */
package com.selviria.leautocamera.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.BaseInfo;
import com.selviria.leautocamera.domain.respone.DiscoverInfos;
import com.selviria.leautocamera.domain.respone.User;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.RequestTag.RequestTag;
import com.selviria.leautocamera.net.http.httpcallback.PostCallBack;
import com.selviria.leautocamera.ui.base.BaseActivity;
import com.selviria.leautocamera.utils.Logger;
import com.selviria.leautocamera.utils.LoginManager;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.view.CircleImageView;
import com.letv.whatslive.PlayVideoActivity;
import com.letv.whatslive.ViewReplayActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves the cancel button and both cards; onClick tells them apart by view id.
 */
public class LiveEndActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LiveEndActivity.class
            .getSimpleName();
    /**
     * The only message the handler acts on; it is sent once per successful response and triggers
     * initData.
     */
    private static final int MSG_INIT_DATA = 1;
    //-----------------------顶部-----------------------
    CircleImageView iv_usr_icon;
    TextView usr_name;
    Button ibtn_cancel;

    //-----------------------主播信息-----------------------
    RelativeLayout rl_link1_info;
    ImageView user1_image;
    ImageView user1_video_flag;
    CircleImageView user1_head_icon;
    TextView user1_name;
    TextView user1_location;
    TextView user1_title;
    TextView tv_comment1_num;
    TextView tv_up_num1;
    TextView tv_browse_num1;


    RelativeLayout rl_link2_info;
    ImageView user2_image;
    ImageView user2_video_flag;
    CircleImageView user2_head_icon;
    TextView user2_name;
    TextView user2_location;
    TextView user2_title;
    TextView tv_comment2_num;
    TextView tv_up_num2;
    TextView tv_browse_num2;


    /**
     * Filled by injectExtras; ints default to 0 and strings to null when the launching intent
     * lacks the extra. id and pageCount go into the request as resourceId and rows.
     */
    private int id;
    private int pageCount;
    private String usrerId;
    private String usrerName;
    private String usrerphoto;
    private String classifyId;
    private String title;


    /**
     * Swapped wholesale for the server's rows on success rather than merged, and may become null
     * if the response carries no rows; every reader checks for null first.
     */
    private List<DiscoverInfos> discoverInfoses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_end);
        // Must run before initView and getRelativeListInfo, since both read the fields it sets
        // (the streamer's photo and name, and the request values).
        injectExtras();
        initView();
        // This is the list that onClick and initData read until a successful response replaces it
        // with the server's rows. It is set before the request, whose answer may come first.
        discoverInfoses = new ArrayList<>();
        getRelativeListInfo();
    }

    private void injectExtras() {
        Intent intent = getIntent();
        id = intent.getIntExtra("resourceId", 0);
        pageCount = intent.getIntExtra("pageCount", 0);
        usrerId = intent.getStringExtra("userId");
        usrerName = intent.getStringExtra("userName");
        usrerphoto = intent.getStringExtra("userIcon");
        classifyId = intent.getStringExtra("classifyId");
        title = intent.getStringExtra("title");
    }


    /**
     * Packs the five values into one JSON object and sends its text as the single form field
     * "params". For example, pageCount 2 and classifyId "5" give rows 2 and classifyId "5" in that
     * object. A null string extra makes JSONObject.put drop that key, so absent extras are simply
     * missing from the request.
     */
    private void getRelativeListInfo() {
        Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rows", this.pageCount);
            jsonObject.put("classifyId", this.classifyId);
            jsonObject.put("userId", this.usrerId);
            jsonObject.put("resourceId", this.id);
            jsonObject.put("title", this.title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.e("classifyId  : " + jsonObject.toString());
        params.put("params", jsonObject.toString());

        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");

        // The tag must match the one passed to cancelTag in onDestroy, or leaving the screen will
        // not cancel this call.
        OkHttpRequest.post("tab_recommendations_tag", RequestTag.TAB_RECOMMENDATION_URL, headers, params, new PostCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled by onDestroy also ends here; the check keeps that case from
                // showing a network error toast.
                if (!call.isCanceled()) {
                    showToastSafe(getResources().getString(R.string.net_error));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Reads the whole body as text; a read failure throws IOException, which the
                    // catch below only prints.
                    String res = response.body().string();
                    Logger.e(TAG, "res  --------" + res);
                    BaseInfo<DiscoverInfos> discoverInfosBaseInfo = GsonUtils.getDefault()
                            .fromJson(res, new TypeToken<BaseInfo<DiscoverInfos>>() {
                            }.getType());
                    // Emptying the current list first means a non-200 reply leaves no rows, so
                    // later card taps show the video_error toast instead of opening stale items.
                    if (discoverInfoses != null) {
                        discoverInfoses.clear();
                    }
                    // Only code 200 counts as success; any other code or an unparseable body goes
                    // to the else branch.
                    if (discoverInfosBaseInfo != null && discoverInfosBaseInfo.getCode() == 200) {
                        discoverInfoses = discoverInfosBaseInfo.getRows();
                        // Binding goes through the handler instead of calling initData here, so
                        // view updates run on the handler's looper rather than inside the network
                        // callback.
                        handler.sendEmptyMessage(MSG_INIT_DATA);

                    } else {
                        // A null parse result, such as from an empty body, returns without any
                        // toast.
                        if (discoverInfosBaseInfo != null) {
                            showToastSafe(discoverInfosBaseInfo.getMsg());
                        }
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {
                // Only logs the code; the user gets no message for this path.
                Logger.e(errorCode + "  --------");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling first stops a new response from arriving; removing messages then discards any
        // MSG_INIT_DATA already queued, so initData never runs after destroy.
        OkHttpRequest.cancelTag("tab_recommendations_tag");
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_link1_info:
                // Guards against taps before the response arrives, after a failed response, or
                // when too few rows came back. With one row, card 1 opens item 0 while card 2
                // shows video_error.
                if (discoverInfoses == null || discoverInfoses.size() < 1 || discoverInfoses.get(0) == null) {
                    showToastSafe(getResources().getString(R.string.video_error));
                    return;
                }
                gotoPlay(0);
                break;
            case R.id.rl_link2_info:
                if (discoverInfoses == null || discoverInfoses.size() < 2 || discoverInfoses.get(1) == null) {
                    showToastSafe(getResources().getString(R.string.video_error));
                    return;
                }
                gotoPlay(1);
                break;
            case R.id.ibtn_cancel:
                finish();
                break;
        }

    }

    /**
     * Looks up all views and attaches this activity as click listener. Glide shows the placeholder
     * icon while the streamer photo loads or when usrerphoto is null.
     */
    public void initView() {
        iv_usr_icon = findViewById(R.id.iv_usr_icon);
        usr_name = findViewById(R.id.usr_name);
        ibtn_cancel = findViewById(R.id.ibtn_cancel);
        ibtn_cancel.setOnClickListener(this);
        Glide.with(this).load(usrerphoto)
                .placeholder(R.drawable.header_defaut_icon)
                .into(iv_usr_icon);

        usr_name.setText(usrerName);

        // Cards are clickable at once; taps before data arrives fall into onClick's size checks.
        rl_link1_info = (RelativeLayout) findViewById(R.id.rl_link1_info);
        rl_link1_info.setOnClickListener(this);
        rl_link2_info = (RelativeLayout) findViewById(R.id.rl_link2_info);
        rl_link2_info.setOnClickListener(this);


        //-----------------------第一个主播信息-----------------------
        user1_head_icon = (CircleImageView) findViewById(R.id.iv_head_icon);
        user1_name = (TextView) findViewById(R.id.tv_name);
        user1_location = (TextView) findViewById(R.id.tv_location1);
        user1_title = (TextView) findViewById(R.id.tv_title);

        user1_image = (ImageView) findViewById(R.id.iv_discover_image);
        user1_video_flag = (ImageView) findViewById(R.id.iv_video_flag);
        // Both video flags are forced visible here, whatever the item type turns out to be.
        user1_video_flag.setVisibility(View.VISIBLE);

        tv_comment1_num = (TextView) findViewById(R.id.tv_comment1_num);
        tv_up_num1 = (TextView) findViewById(R.id.tv_up_num1);
        tv_browse_num1 = (TextView) findViewById(R.id.tv_browse_num1);

        //-----------------------第二个主播信息-----------------------
        user2_head_icon = (CircleImageView) findViewById(R.id.iv_head_icon2);
        user2_name = (TextView) findViewById(R.id.tv_name2);
        user2_location = (TextView) findViewById(R.id.tv_location2);
        user2_title = (TextView) findViewById(R.id.tv_title2);

        user2_image = (ImageView) findViewById(R.id.iv_discover_image2);
        user2_video_flag = (ImageView) findViewById(R.id.iv_video_flag2);
        user2_video_flag.setVisibility(View.VISIBLE);

        tv_comment2_num = (TextView) findViewById(R.id.tv_comment2_num);
        tv_up_num2 = (TextView) findViewById(R.id.tv_up_num2);
        tv_browse_num2 = (TextView) findViewById(R.id.tv_browse_num2);


    }

    public void initData() {
        // Cards are bound only when at least two rows exist. With exactly one row nothing is
        // bound, yet card 1 still opens item 0 through onClick, whose check only needs one row.
        if (discoverInfoses != null && discoverInfoses.size() >= 2) {
            DiscoverInfos userInfos1 = discoverInfoses.get(0);
            if (userInfos1 != null) {
                // Without a user the head icon and name keep their layout defaults while the rest
                // of the card is still filled.
                if (userInfos1.getUser() != null) {
                    Glide.with(this).load(userInfos1.getUser().getPhoto())
                            .placeholder(R.drawable.header_defaut_icon)
                            .into(user1_head_icon);
                    user1_name.setText(userInfos1.getUser().getUsername());
                }
                user1_location.setText(userInfos1.getLocation());
                user1_title.setText(userInfos1.getTitle());
                Glide.with(this).load(userInfos1.getThumbnail())
                        .placeholder(R.drawable.img_default)
                        .crossFade()
                        .into(user1_image);
                // Prefixing with an empty string turns each count into text so setText takes it as
                // characters.
                tv_comment1_num.setText("" + userInfos1.getCommentCount());
                tv_up_num1.setText("" + userInfos1.getUpCount());
                tv_browse_num1.setText("" + userInfos1.getBrowseCount());
            }

            // Same binding as the first card, applied to the second row and the second set of
            // views.
            DiscoverInfos userInfos2 = discoverInfoses.get(1);
            if (userInfos2 != null) {
                if (userInfos2.getUser() != null) {
                    Glide.with(this).load(userInfos2.getUser().getPhoto())
                            .placeholder(R.drawable.header_defaut_icon)
                            .into(user2_head_icon);
                    user2_name.setText(userInfos2.getUser().getUsername());
                }
                user2_location.setText(userInfos2.getLocation());
                user2_title.setText(userInfos2.getTitle());
                Glide.with(this).load(userInfos2.getThumbnail())
                        .placeholder(R.drawable.img_default)
                        .crossFade()
                        .into(user2_image);
                tv_comment2_num.setText("" + userInfos2.getCommentCount());
                tv_up_num2.setText("" + userInfos2.getUpCount());
                tv_browse_num2.setText("" + userInfos2.getBrowseCount());
            }
        }

    }

    /**
     * Opens the tapped item. Type 2 goes through login and a live-status check. Any other type
     * opens the details page. Icon, name and user id fall back to empty strings when the item has no
     * user.
     */
    private void gotoPlay(int clickItemIndex) {
        // Callers have already checked that this index exists and holds a non-null item.
        DiscoverInfos discoverInfos = discoverInfoses.get(clickItemIndex);
        User user = discoverInfos.getUser();
        String userIcon = "";
        String userName = "";
        String userId = "";

        if (user != null) {
            userIcon = user.getPhoto();
            userName = user.getUsername();
            userId = user.getUid();
        }

        if (discoverInfos.getType() == 2) {
            checkLogin(discoverInfos, user);
        } else {
            Logger.e(TAG, "goto DetailsActivity ");
            // Launched with FLAG_ACTIVITY_NEW_TASK, passing the item's counts, media URLs, status
            // and the user fields gathered above; isdelete is always false from this screen.
            DetailsActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .videoID(discoverInfos.getId())
                    .upCount(discoverInfos.getUpCount())
                    .commentCount(discoverInfos.getCommentCount())
                    .seeCount(discoverInfos.getBrowseCount())
                    .userIcon(userIcon)
                    .userName(userName)
                    .userId(userId)
                    .thumbUrl(discoverInfos.getThumbnail())
                    .hightUrl(discoverInfos.getImageurlDetail())
                    .type(discoverInfos.getType())
                    .liveStatus(discoverInfos.getLiveStatus())
                    .title(discoverInfos.getTitle())
                    .programId(discoverInfos.getProgramId())
                    .location(discoverInfos.getLocation())
                    .isdelete(false)
                    .upLoadDate(discoverInfos.getUploadDate())
                    .start();
        }
    }


    /**
     * Hold the tapped item across the asynchronous login so the callback can read them. A second
     * tap before login finishes overwrites them, so the callback then opens the most recently
     * tapped item.
     */
    private int liveStatus;
    private DiscoverInfos live_discoverInfos;
    private User live_user;

    /**
     * Routes by liveStatus: 1 opens live playback, 3 opens replay, any other value shows the
     * str_live_end toast. A user not logged in goes through LoginManager.login first and the same
     * routing runs in its success callback; a failed login only logs.
     */
    public void checkLogin(DiscoverInfos discoverInfos, User user) {
        liveStatus = discoverInfos.getLiveStatus();
        live_discoverInfos = discoverInfos;
        live_user = user;
        Logger.i(TAG, "checkLogin-->liveStatus=" + liveStatus);
        if (!LoginManager.isLogin(this)) {
            Logger.i(TAG, "checkIsLogin: 未登录");
            LoginManager.login(this, new LoginManager.LoginCallBack() {
                @Override
                public void onSuccess(UserBean userBean) {
                    Logger.e(TAG, "登录成功-->liveStatus=" + liveStatus);
                    // Reads the fields, not the method arguments, so the values in effect when
                    // login completes are used.
                    if (liveStatus == 1) {
                        goToPlayVideoActivity(live_discoverInfos, live_user);
                    } else if (liveStatus == 3) {
                        Logger.i(TAG, "转码中或者回放 --liveStatus=" + liveStatus);
                        goToRePlayActivity(live_discoverInfos, live_user);
                    } else {
                        showToastSafe(getResources().getString(R.string.str_live_end));
                    }
                }

                @Override
                public void onFailer() {
                    Logger.e(TAG, "登录失败");
                }
            });
        } else {
            if (liveStatus == 1) {
                goToPlayVideoActivity(live_discoverInfos, live_user);
            } else if (liveStatus == 3) {
                Logger.i(TAG, "转码中或者回放 --liveStatus=" + liveStatus);
                goToRePlayActivity(live_discoverInfos, live_user);
            } else {
                Logger.i(TAG, "直播小于30秒，未转为回放，不可用 --liveStatus=" + liveStatus);
                showToastSafe(getResources().getString(R.string.str_live_end));
            }
        }

    }

    /**
     * Sends only what live playback needs; the user extras are left out when the item has no user,
     * so the receiving screen sees them as absent.
     */
    void goToPlayVideoActivity(DiscoverInfos discoverInfos, User user) {
        Logger.e(TAG, "goToPlayVideoActivity------>programId=" + discoverInfos.getProgramId());
        Intent intent = new Intent(this,
                PlayVideoActivity.class);
        intent.putExtra("Id", discoverInfos.getId());
        intent.putExtra("programId", discoverInfos.getProgramId());
        intent.putExtra("Location", discoverInfos.getLocation());
        if (user != null) {
            intent.putExtra("userId", user.getUid());
            intent.putExtra("userIcon", user.getPhoto());
            intent.putExtra("userName", user.getUsername());
        }
        intent.putExtra("imagResource", discoverInfos.getThumbnail());
        intent.putExtra("title", discoverInfos.getTitle());
        startActivity(intent);
    }

    /**
     * Carries the same values as the details page plus counts and upload date; isdelete is always
     * false, and user extras are omitted for an item without a user.
     */
    void goToRePlayActivity(DiscoverInfos discoverInfos, User user) {
        Logger.e(TAG, "goToRePlayActivity------>programId=" + discoverInfos.getProgramId());
        Intent intent = new Intent(this,
                ViewReplayActivity.class);
        intent.putExtra("Id", discoverInfos.getId());
        intent.putExtra("upCount", discoverInfos.getUpCount());
        intent.putExtra("commentCount", discoverInfos.getCommentCount());
        Logger.i(TAG, "goToRePlayActivity-->seeCount=" + discoverInfos.getBrowseCount());
        intent.putExtra("seeCount", discoverInfos.getBrowseCount());
        intent.putExtra("upLoadDate", discoverInfos.getUploadDate());
        if (user != null) {
            intent.putExtra("userIcon", user.getPhoto());
            intent.putExtra("userName", user.getUsername());
            intent.putExtra("userId", user.getUid());
        }
        intent.putExtra("imagResource", discoverInfos.getThumbnail());
        intent.putExtra("hightUrl", discoverInfos.getImageurlDetail());
        intent.putExtra("type", discoverInfos.getType());
        intent.putExtra("liveStatus", discoverInfos.getLiveStatus());
        intent.putExtra("title", discoverInfos.getTitle());
        intent.putExtra("programId", discoverInfos.getProgramId());
        intent.putExtra("Location", discoverInfos.getLocation());
        intent.putExtra("isdelete", false);
        startActivity(intent);
    }

    /**
     * Created with the activity; onDestroy removes all of its messages so initData cannot touch
     * views after the activity is gone.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_DATA:
                    initData();
                    break;
                // Any other message is ignored.
                default:
                    break;
            }
        }
    };


}
