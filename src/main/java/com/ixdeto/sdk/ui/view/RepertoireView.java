/*
 * Implements a details panel for a live video: title, description, author name and avatar, a grid
 * of online viewers, report and invite buttons, and share icons. initVideoDetailInfo fills the
 * header from a LiveInfo and stores the live id and author uid that the report button logic and
 * reportRequest rely on. onResume fetches a page of online users, and addOneMessage edits that
 * list from join and leave chat events; both push the shared onlineUserList into the grid adapter.
 * Tapping a grid entry fetches that user's account and opens a FollowDialog. Each request method
 * wraps one named command in CmdBody, CmdHeader and CmdData, passes the stored time cost for that
 * command name, and saves new start and end times from both callbacks.
 */
package com.ixdeto.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.player.manager.bean.LiveInfo;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.adapter.VideoInfoAdapter;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.OnlineUserInfo;
import com.ixdeto.sdk.ui.bean.OnLineUserInfoV2;
import com.ixdeto.sdk.ui.bean.OperFriendInfo;
import com.ixdeto.sdk.ui.bean.ReportInfo;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.JoinLivePeopleInfoRequest;
import com.ixdeto.sdk.ui.request.OperFriendRequest;
import com.ixdeto.sdk.ui.request.ReportRequest;
import com.ixdeto.sdk.ui.request.UserInfoRequest;
import com.ixdeto.sdk.ui.request.WeiboShareRequest;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.window.CustomDialog;
import com.ixdeto.sdk.ui.window.FollowDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: RepertoireView
 * @Description: 右上角视频信息详情
 */
public class RepertoireView extends RelativeLayout implements View.OnClickListener {

    /**
     * Tag passed to DebugLog by the error callbacks of each request method.
     */
    private final String TAG = "RepertoireView";

    // 分享到客户端方式
    private LinearLayout mChinaShare;
    /**
     * Alternative share rows; initview shows the China row and hides the overseas row, and nothing
     * else in this class switches them.
     */
    private LinearLayout mOverseasShare;

    // 分享到各客户端位置

    private ImageView weiboShare;
    private ImageView weixinShare;
    private ImageView qqShare;
    private ImageView friendShare;

    // 引用控件
    private TextView authorName;
    private Button rightBtn;
    private Button reportBtn;
    private Button inviteBtn;
    private ImageView twitterIV;
    private ImageView facebookIV;
    private RoundImageView videoAuthorAvatar;
    private TextView videoTitle;
    private TextView videoAttr;
    private GridView videoInfoGV;

    /**
     * Created once in bindVideoInfo over the list object held at that moment; later user lists
     * reach the grid only through updateData, not by replacing the adapter.
     */
    private VideoInfoAdapter videoInfoAdapter;

    Context mContext;
    View mRootView;

    // 列表中当前用户数据
    private OnlineUserInfo<OnlineUserInfo.OnlineUser> onlineUserList = new OnlineUserInfo<OnlineUserInfo.OnlineUser>();

    /**
     * Set on every grid item click: false when the tapped entry's uid equals the logged-in user's
     * uid, true in every other case, including when nobody is logged in.
     */
    private boolean isAuthor;

    /**
     * Static, so one list is shared by all instances of this view; the right-hand dialog button in
     * showDialogBase appends to it, duplicates included, and this class never removes entries.
     */
    public static ArrayList<String> uidList = new ArrayList<String>();

    /**
     * Page value sent as "start" by onResume, beginning at 1; it only grows, by one, when a
     * response holds more users than the requested limit.
     */
    private int pageNum = 1;

    private LiveInfo mLiveInfo;

    private RepertCallBack1 mCallBack1;

    /**
     * 举报时所需的liveID
     */
    private String mLiveId;

    /**
     * Sent as the "type" entry of the Weibo share command, converted to its decimal string.
     */
    private int type = 4;

    /**
     * Listener type stored through setRepertCallBack.
     */
    public interface RepertCallBack1 {
        void repertCallBack();
    }

    /**
     * 视频作者id
     */
    private String uid;

    /**
     * Constructor used when the view is inflated from XML; all widget lookup and listener wiring
     * happens in initview, so the widget fields are set once construction returns.
     */
    public RepertoireView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initview(context);
    }

    /**
     * Inflates the layout, looks up every widget, routes clicks to this class and binds the grid
     * adapter; the lookups must finish before bindVideoInfo runs, because it reads videoInfoGV.
     */
    private void initview(Context context) {
        mContext = context;
        // With attachToRoot true, inflate adds the layout's views under this RelativeLayout and
        // returns this view itself as the root.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_info, this, true);
        mOverseasShare = (LinearLayout) findViewById(R.id.overseas_share);
        mChinaShare = (LinearLayout) findViewById(R.id.china_share);

        // Default share row: China entries visible, overseas entries gone, until the layout or
        // other code changes them.
        mChinaShare.setVisibility(View.VISIBLE);
        mOverseasShare.setVisibility(View.GONE);

        // 用户选择举报或关注作者时监听的按钮
        rightBtn = (Button) findViewById(R.id.id_video_info_right_btn);
        // The report and invite buttons are shown one at a time; initVideoDetailInfo and a
        // successful reportRequest decide which.
        reportBtn = (Button) findViewById(R.id.id_video_info_report);
        inviteBtn = (Button) findViewById(R.id.id_video_info_invite);

        // 引用各控件
        twitterIV = (ImageView) findViewById(R.id.id_twitter_ico);
        facebookIV = (ImageView) findViewById(R.id.id_facebook_ico);
        weiboShare = (ImageView) findViewById(R.id.share_id_weibo_ico);
        weixinShare = (ImageView) findViewById(R.id.share_id_weixin_ico);
        friendShare = (ImageView) findViewById(R.id.share_id_friend_ico);
        qqShare = (ImageView) findViewById(R.id.share_id_qq_ico);
        videoInfoGV = (GridView) findViewById(R.id.id_video_info_gridview);
        videoAuthorAvatar = (RoundImageView) findViewById(R.id.video_author_avatar);
        videoTitle = (TextView) findViewById(R.id.video_title);
        videoAttr = (TextView) findViewById(R.id.video_addr);
        authorName = (TextView) findViewById(R.id.author_name);

        mOverseasShare = (LinearLayout) findViewById(R.id.overseas_share);
        mChinaShare = (LinearLayout) findViewById(R.id.china_share);

        // weiboShare is not registered here; it gets its listener only from setServerShare or
        // setClientShare.
        rightBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
        inviteBtn.setOnClickListener(this);
        twitterIV.setOnClickListener(this);
        facebookIV.setOnClickListener(this);
        weixinShare.setOnClickListener(this);
        friendShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        videoAuthorAvatar.setOnClickListener(this);

        // Must run after videoInfoGV has been found above, because it sets the grid's adapter and
        // item click listener.
        bindVideoInfo();
    }

    /**
     * 只保留微博分享入口
     */
    public void setServerShare() {
        // Hides the three non-Weibo icons and leaves weiboShare's visibility as it was.
        friendShare.setVisibility(View.GONE);
        qqShare.setVisibility(View.GONE);
        weixinShare.setVisibility(View.GONE);

        // Replaces any Weibo click listener set earlier, such as the one from setClientShare.
        weiboShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String token = null;

                // TextUtils.isEmpty treats null and "" alike, so either case shows the
                // weibo_ontshare toast and sends no request.
                if (TextUtils.isEmpty(token)) {
                    ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.weibo_ontshare));
                } else {
                    Map<String, String> dataMap = new HashMap<String, String>();
                    // Captured before the request so both callbacks can store the elapsed span
                    // under the "share" key; it is effectively final, which the anonymous
                    // callbacks need in order to read it.
                    long startTime = System.currentTimeMillis();

                    // The sid is the current time in milliseconds as a decimal string.
                    dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
                    dataMap.put("token", token);
                    dataMap.put("screenName", "");
                    // Converts the type field to text, for example 4 becomes "4".
                    dataMap.put("type", new StringBuilder(String.valueOf(type)).toString());

                    CmdBody chatSet = new CmdBody();
                    chatSet.cmd = "share";
                    chatSet.data = dataMap;

                    List<CmdBody> actionBody = new ArrayList<CmdBody>();
                    actionBody.add(chatSet);
                    // The header carries the time cost stored from the previous "share" request,
                    // read before this request starts.
                    CmdHeader cmdHeader = new CmdHeader(mContext, SPManager.getTimeCost(mContext, "share"));

                    CmdData cmdData = new CmdData(actionBody, cmdHeader);

                    final WeiboShareRequest request = new WeiboShareRequest();
                    request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

                        @Override
                        public void onSuccess(Object response) {
                            long endTime = System.currentTimeMillis();
                            SPManager.setTimeCost(mContext, "share", startTime, endTime);
                            ToastUtil.showMessage(mContext, R.string.sharesuccess);
                        }
                    }, new LetvCallback.OnLetvErrorListener() {

                        @Override
                        public void onError(HttpException httpException) {
                            long endTime = System.currentTimeMillis();
                            SPManager.setTimeCost(mContext, "share", startTime, endTime);

                            ToastUtil.showMessage(mContext, R.string.nonetwork);
                            DebugLog.logErr(TAG, httpException.getMessage());

                            switch (httpException.getErrorCode()) {
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 显示全部分享入口
     */
    public void setClientShare() {
        // Makes all four share icons visible, undoing setServerShare's hiding, and replaces the
        // Weibo listener that setServerShare installed.
        friendShare.setVisibility(View.VISIBLE);
        qqShare.setVisibility(View.VISIBLE);
        weixinShare.setVisibility(View.VISIBLE);
        weiboShare.setVisibility(View.VISIBLE);

        weiboShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * resume
     */
    public void onResume(int liveId) {
        // Sends pageNum as text together with a fixed limit of "30"; on the first call start is
        // "1", and after a response of 31 users the next call sends "2".
        requestJoinLivePeopleInfo(liveId, String.valueOf(pageNum), "30");
    }

    /**
     * 绑定视频信息数据
     */
    private void bindVideoInfo() {
        // The adapter receives the onlineUserList object held now; requestJoinLivePeopleInfo later
        // replaces the field, so later lists must go through updateData to reach the grid.
        videoInfoAdapter = new VideoInfoAdapter(getContext(), onlineUserList);
        videoInfoGV.setAdapter(videoInfoAdapter);

        videoInfoGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is looked up by grid position in onlineUserList, so the field
                // must hold the same entries in the same order as the adapter shows; the logged-in
                // user is fetched twice, once for the null check and once for the uid.
                if (onlineUserList != null && LoginUtil.getLoginUserInfo(getContext()) != null
                        && onlineUserList.get(position).getUid()
                                .equals(LoginUtil.getLoginUserInfo(getContext()).getUid())) {
                    isAuthor = false;
                } else {
                    isAuthor = true;
                }

                // Only starts the request; the FollowDialog opens later from requestUserInfo's
                // success callback.
                requestUserInfo(onlineUserList.get(position).getUid());
            }
        });
    }

    /**
     * Shared handler for every widget registered in initview.
     */
    @Override
    public void onClick(View v) {
        v.getId();
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
    }

    /**
     * Inflates item_convert_twitter and fills its three buttons and likeNum from userInfo. The
     * flag chooses between showDialogBase with "Follow" and "Block" buttons and
     * showPersonalDialogBase with only a cancel button; both leave the dialog cancelable by an
     * outside touch.
     */
    void initDialog(final boolean isShowLeftAndRightBtn, UserInfo userInfo, final String uid) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);

        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View mView = mLayoutInflater.inflate(R.layout.item_convert_twitter, null);
        Button mBtn1 = (Button) mView.findViewById(R.id.id_dialog_item_convert_twitter_btn1);
        mBtn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        mBtn1.setText(userInfo.getBroadcasts());
        Button mBtn2 = (Button) mView.findViewById(R.id.id_dialog_item_convert_twitter_btn2);
        mBtn2.setText(userInfo.getFollowing());
        mBtn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        Button mBtn3 = (Button) mView.findViewById(R.id.id_dialog_item_convert_twitter_btn3);
        mBtn3.setText(userInfo.getLikeNum());
        mBtn3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        TextView likeNum = (TextView) mView.findViewById(R.id.likeNum);
        likeNum.setText(userInfo.getLikeNum());

        /**
         * 对话框底部左右按钮的点击设置
         */
        if (isShowLeftAndRightBtn) {
            showDialogBase(builder, userInfo.getUserName(), uid, "Follow", "Block", true, true);
        } else {
            showPersonalDialogBase(builder, userInfo.getUserName(), true, true);
        }
    }

    /**
     * The left button sets the "left" button background and dismisses. The right button sets the
     * "right" background, records uid in the static uidList and dismisses. The cancel button,
     * shown when isShowCancelBtn is true, only dismisses.
     */
    private void showDialogBase(final CustomDialog.Builder builder, String title, final String uid,
            String acceptButton, String cancelButton, boolean canceledOnTouchOutside, boolean isShowCancelBtn) {
        builder.setTitle(title).setCanceledOnTouchOutside(canceledOnTouchOutside)
                .setLeftButton(acceptButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.setButtonsBg("left");
                        dialog.dismiss();
                    }
                }).setRightButton(cancelButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.setButtonsBg("right");
                        // uid is the final parameter captured when the dialog was configured, not
                        // the field holding the video author's id.
                        uidList.add(uid);
                        dialog.dismiss();
                    }
                }).setCancelButton(isShowCancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sets only the title, outside-touch cancelling and an optional cancel button that dismisses.
     */
    private void showPersonalDialogBase(final CustomDialog.Builder builder, String title,
            boolean canceledOnTouchOutside, boolean isShowCancelBtn) {
        builder.setTitle(title).setCanceledOnTouchOutside(canceledOnTouchOutside)
                .setCancelButton(isShowCancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 初始化数据
     * 
     * @param liveInfo
     */
    public void initVideoDetailInfo(LiveInfo liveInfo) {
        // A null liveInfo leaves every field and view unchanged, including mLiveId, which
        // reportRequest later sends.
        if (liveInfo != null) {
            mLiveInfo = liveInfo;
            // Stored for reportRequest, which sends it as "programId"; a report made before this
            // call sends whatever mLiveId held then.
            mLiveId = mLiveInfo.getLiveId();
            /**
             * 视频标题
             */
            videoTitle.setText(liveInfo.getLiveTitle());

            /**
             * 视频描述
             */
            videoAttr.setText(liveInfo.getLiveDes());

            /**
             * 作者名
             */
            authorName.setText(liveInfo.getAvatarName());
            // The author's id, compared below with the logged-in user's uid.
            uid = mLiveInfo.getUserId();

            // 没有被举报过则显示举报按钮
            if (LoginUtil.getLoginUserInfo(getContext()) == null
                    || !uid.equals(LoginUtil.getLoginUserInfo(getContext()).getUid())) {
                // Reached only when nobody is logged in or the viewer is not the author; for the
                // author both buttons keep their layout state. An isReport of 0 shows report and
                // hides invite; any other value does the reverse.
                if (liveInfo.getIsReport() == 0) {
                    inviteBtn.setVisibility(View.GONE);
                    reportBtn.setVisibility(View.VISIBLE);
                } else {
                    inviteBtn.setVisibility(View.VISIBLE);
                    reportBtn.setVisibility(View.GONE);
                }
            }

            // Universal Image Loader fetches the avatar URL and displays it in the round image
            // view once it has loaded.
            ImageLoader.getInstance().displayImage(liveInfo.getAvatarUrl(), videoAuthorAvatar);
        }
    }

    /**
     * 设置在线用户信息
     * 
     * @param onlineUserInfo
     */
    private void updateOnlineUserList(OnlineUserInfo<OnlineUserInfo.OnlineUser> onlineUserInfo) {
        // A null argument leaves the adapter's current data in place; otherwise the given object
        // is handed to the adapter.
        if (onlineUserInfo != null) {
            videoInfoAdapter.updateData(onlineUserInfo);
        }
    }

    /**
     * 获取在线人数信息
     */
    private void requestJoinLivePeopleInfo(int liveId, final String start, final String limit) {
        // Start time for the "onlineUser" time cost, saved again when either callback fires.
        long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        // The int live id is sent as text, for example 123 becomes "123".
        dataMap.put("programId", new StringBuilder(String.valueOf(liveId)).toString());
        dataMap.put("start", start);
        dataMap.put("limit", limit);

        CmdBody chatSet = new CmdBody();
        chatSet.cmd = "onlineUser";
        chatSet.data = dataMap;

        List<CmdBody> actionBody = new ArrayList<CmdBody>();
        actionBody.add(chatSet);
        // The header carries the stored "onlineUser" time cost from the previous request.
        CmdHeader cmdHeader = new CmdHeader(getContext(), SPManager.getTimeCost(getContext(), "onlineUser"));

        CmdData cmdData = new CmdData(actionBody, cmdHeader);

        final JoinLivePeopleInfoRequest request = new JoinLivePeopleInfoRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

            @Override
            public void onSuccess(Object response) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(getContext(), "onlineUser", startTime, endTime);

                // The parsed response is cast to OnLineUserInfoV2, and its userInfo replaces the
                // field before any check; on null the field stays null, a toast shows and the grid
                // keeps its old rows.
                onlineUserList = ((OnLineUserInfoV2) request.parser(response)).userInfo;
                if (onlineUserList == null) {
                    ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                    return;
                }
                // A non-null but empty list replaces the field without updating the adapter, so
                // the grid still shows the earlier users.
                if (onlineUserList != null && !onlineUserList.isEmpty()) {
                    updateOnlineUserList(onlineUserList);
                    // 返回条数超过每页条数时翻到下一页
                    if (onlineUserList.size() > Integer.valueOf(limit).intValue()) {
                        // Worked example: with limit "30", a response of 31 users moves pageNum
                        // from 1 to 2, and a response of 30 or fewer leaves it unchanged.
                        pageNum++;
                    }
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {

            @Override
            public void onError(HttpException httpException) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(getContext(), "onlineUser", startTime, endTime);

                DebugLog.logErr(TAG, httpException.getMessage());

                // Codes 1001, 1002 and 1004 to 1008 show the net_connect toast, 1003 shows the
                // nonetwork toast, and any other code is only logged.
                switch (httpException.getErrorCode()) {
                    case 1001:
                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                        break;

                    case 1002:

                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                        break;

                    case 1003:
                        ToastUtil.showMessage(mContext, R.string.nonetwork);
                        break;

                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1008:
                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                        break;

                }
            }
        });
    }

    /**
     * 获取头像用户信息
     * 
     * @param uid
     */
    private void requestUserInfo(final String uid) {
        // Start time for the "userAccount" time cost, saved again in both callbacks.
        long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("userId", uid);

        CmdBody chatSet = new CmdBody();
        chatSet.cmd = "userAccount";
        chatSet.data = dataMap;

        List<CmdBody> actionBody = new ArrayList<CmdBody>();
        actionBody.add(chatSet);
        CmdHeader cmdHeader = new CmdHeader(mContext, SPManager.getTimeCost(mContext, "userAccount"));

        CmdData cmdData = new CmdData(actionBody, cmdHeader);

        final UserInfoRequest request = new UserInfoRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

            @Override
            public void onSuccess(Object response) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(mContext, "userAccount", startTime, endTime);

                // A null parse shows the net_connect toast and opens no dialog.
                UserInfo userInfo = (UserInfo) request.parser(response);
                if (userInfo == null) {
                    ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                    return;
                } else {
                    // mContext is cast to Activity, so this view must have been created with an
                    // Activity context or the cast throws ClassCastException.
                    new FollowDialog((Activity) mContext, userInfo, uid).show();
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {

            @Override
            public void onError(HttpException httpException) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(mContext, "userAccount", startTime, endTime);

                DebugLog.logErr(TAG, httpException.getMessage());

                switch (httpException.getErrorCode()) {
                    case 1001:
                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                        break;

                    case 1002:
                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                        break;

                    case 1003:
                        ToastUtil.showMessage(mContext, R.string.nonetwork);
                        break;

                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1008:
                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                        break;

                }
            }
        });
    }

    /**
     * 举报事件(POST)
     */
    private void reportRequest() {
        // Start time for the "report" time cost.
        long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
        // Sends mLiveId as stored by initVideoDetailInfo.
        dataMap.put("programId", mLiveId);

        CmdBody chatSet = new CmdBody();
        chatSet.cmd = "report";
        chatSet.data = dataMap;

        List<CmdBody> actionBody = new ArrayList<CmdBody>();
        actionBody.add(chatSet);
        CmdHeader cmdHeader = new CmdHeader(mContext, SPManager.getTimeCost(mContext, "report"));

        CmdData cmdData = new CmdData(actionBody, cmdHeader);

        final ReportRequest request = new ReportRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

            @Override
            public void onSuccess(Object response) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(mContext, "report", startTime, endTime);
                ReportInfo info = (ReportInfo) request.parser(response);
                // A null parse changes no views and shows no message.
                if (info == null) {
                } else {
                    // An "ok" reply puts the buttons in the same state initVideoDetailInfo gives a
                    // live whose isReport is non-zero: invite shown, report hidden.
                    if (info.getIsReport().equals("ok")) {
                        inviteBtn.setVisibility(View.VISIBLE);
                        reportBtn.setVisibility(View.GONE);
                    }
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {

            @Override
            public void onError(HttpException httpException) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(mContext, "report", startTime, endTime);

                DebugLog.logErr(TAG, httpException.getMessage());

                // Report failures are only logged; no toast is shown.
                switch (httpException.getErrorCode()) {
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 关注
     * 
     * @param userId
     * @param status
     */
    void followedRequest(String userId, String status) {
        // Start time for the "focusAction" time cost, saved again in both callbacks.
        long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
        // String.valueOf on a null String argument yields the text "null", so a null userId or
        // status is sent as that word rather than omitted.
        dataMap.put("fId", String.valueOf(userId));
        dataMap.put("status", String.valueOf(status));

        CmdBody chatSet = new CmdBody();
        chatSet.cmd = "focusAction";
        chatSet.data = dataMap;

        List<CmdBody> actionBody = new ArrayList<CmdBody>();
        actionBody.add(chatSet);
        CmdHeader cmdHeader = new CmdHeader(mContext, SPManager.getTimeCost(mContext, "focusAction"));

        CmdData cmdData = new CmdData(actionBody, cmdHeader);

        final OperFriendRequest request = new OperFriendRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

            @Override
            public void onSuccess(Object response) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(mContext, "focusAction", startTime, endTime);
                // A null parse shows the net_connect toast and returns.
                OperFriendInfo operFriendInfo = (OperFriendInfo) request.parser(response);
                if (operFriendInfo == null) {
                    ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                    return;
                } else {
                    // A status of 1 or 2 shows addFollow; any other value, 0 included, shows
                    // removeFollow.
                    if (operFriendInfo.getStatus() == 1) {
                        ToastUtil.showMessage(mContext, R.string.addFollow);
                    } else if (operFriendInfo.getStatus() == 2) {
                        ToastUtil.showMessage(mContext, R.string.addFollow);
                    } else {
                        ToastUtil.showMessage(mContext, R.string.removeFollow);
                    }
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {

            @Override
            public void onError(HttpException httpException) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(mContext, "focusAction", startTime, endTime);

                DebugLog.logErr(TAG, httpException.getMessage());

                switch (httpException.getErrorCode()) {
                    case 1001:
                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                        break;

                    case 1002:

                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                        break;

                    case 1003:
                        ToastUtil.showMessage(mContext, R.string.nonetwork);
                        break;

                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1008:
                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                        break;

                }
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Applies a chat event to onlineUserList and then always pushes the list to the adapter, even
     * for action codes other than 4 and 5.
     */
    public void addOneMessage(ChatEvent chatEvent) {

        if (onlineUserList != null && !onlineUserList.isEmpty()) {
            // Set when the event's uid is already in the list; only the join branch acts on it.
            boolean isHasSameUser = false;
            // 离开房间就把那个人删除掉
            if (chatEvent.getAction() == 5) {
                // Leave event: removes the first entry whose uid matches; the break right after
                // remove stops the for-each before it advances over the changed list, which would
                // otherwise raise ConcurrentModificationException.
                for (OnlineUserInfo.OnlineUser onlineUser : onlineUserList) {
                    if (chatEvent.getUid().equals(onlineUser.getUid())) {
                        isHasSameUser = true;
                        onlineUserList.remove(onlineUser);
                        break;
                    }
                }
            }
            // 加入房间把人加进去
            else if (chatEvent.getAction() == 4) {
                // Join event: scans for the uid, so a user who is already listed is never added
                // twice.
                for (OnlineUserInfo.OnlineUser onlineUser : onlineUserList) {
                    if (chatEvent.getUid().equals(onlineUser.getUid())) {
                        isHasSameUser = true;
                        break;
                    }
                }

                if (!isHasSameUser) {
                    OnlineUserInfo.OnlineUser currentUser = new OnlineUserInfo.OnlineUser();
                    currentUser.setAvatarUrl(chatEvent.getPicture());
                    currentUser.setData(String.valueOf(chatEvent.getDate()));
                    currentUser.setNickName(chatEvent.getNickName());
                    currentUser.setUid(chatEvent.getUid());
                    // New joiners go to index 0, so the grid lists the most recent joiner first.
                    onlineUserList.add(0, currentUser);
                }
            }
        }
        // 列表为空时直接加入该用户
        else {
            // The null case arises after a request whose parsed userInfo was null; a fresh list is
            // created so the event can still be recorded.
            if (onlineUserList == null) {
                onlineUserList = new OnlineUserInfo<OnlineUserInfo.OnlineUser>();
            }
            // On a null or empty list the event's user is appended without checking the action
            // code.
            OnlineUserInfo.OnlineUser currentUser = new OnlineUserInfo.OnlineUser();
            currentUser.setAvatarUrl(chatEvent.getPicture());
            currentUser.setData(String.valueOf(chatEvent.getDate()));
            currentUser.setNickName(chatEvent.getNickName());
            currentUser.setUid(chatEvent.getUid());
            onlineUserList.add(currentUser);
        }
        // Passes the current list object to the adapter, whether it was edited in place or newly
        // created above.
        updateOnlineUserList(onlineUserList);
    }

    void updateUsers(int start) {

    }

    /**
     * Stores the listener in mCallBack1, replacing any earlier one.
     */
    public void setRepertCallBack(RepertCallBack1 repertCallBack1) {
        mCallBack1 = repertCallBack1;
    }
}
