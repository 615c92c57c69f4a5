/*
 * Shows a horizontal strip of a live room's online users, backed by a RecyclerView and an adapter
 * that is handed one list object at construction. onResume(liveId) fetches a page of users with an
 * onlineUserV2 command, passes the result to the adapter and sends the reported head count to the
 * ChatView set through setChatView. updateUser applies join and leave chat events to the list and
 * the adapter, then checkTotalPerson may add the logged-in viewer. Tapping an item fetches that
 * user's account and opens a FollowDialog, which later receives configuration changes. The scroll
 * listener scrolls back to the first item while auto-scroll is on.
 */
package com.ixdeto.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.adapter.onLineUserAdapter;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.OnLineUserInfoV2;
import com.ixdeto.sdk.ui.bean.OnlineUserInfo;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.JoinLivePeopleInfoRequest;
import com.ixdeto.sdk.ui.request.UserInfoRequest;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.window.FollowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnLineUserView extends RelativeLayout
{
    private final String TAG = "OnLineUserView";

    private Context mContext;

    private View mRootView;

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;

    private onLineUserAdapter mOnLineUserAdapter;

    /**
     * Starts empty and is handed to the adapter in initView. A successful fetch replaces the
     * reference with the parsed list, and updateUser and checkTotalPerson then edit whichever list
     * it holds.
     */
    private OnlineUserInfo<OnlineUserInfo.OnlineUser> onlineUserList = new OnlineUserInfo<>();

    /**
     * Page number sent as the start parameter. It starts at 1 and only grows when a fetch returns
     * more entries than the requested limit.
     */
    private int pageNum = 1;

    /**
     * Stays null until setChatView is called. The head-count update and checkTotalPerson test for
     * null, while the follow-dialog code reads its mode inside a try block.
     */
    private ChatView mChatView;


    private RoundImageView mUserAvatar;

    /**
     * Set on each item tap: true when nobody is logged in or the tapped uid differs from the
     * logged-in uid, false when the tapped user is the logged-in user.
     */
    private boolean isAuthor;

    /**
     * Kept so that onConfigurationChanged can forward changes to the open dialog; each successful
     * tap replaces it.
     */
    private FollowDialog mFollowDialog;
    
    /// 是否自动拉动
    private boolean isAutoScroll = true;

    /**
     * Set by a scroll with positive dx and cleared when the list scrolls back to the start. Only
     * while it is set does an idle scroll state recompute isAutoScroll.
     */
    private boolean isJudgeScroll = false;

    /**
     * Constructor used for inflation from XML; it builds the child views at once.
     */
    public OnLineUserView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    /**
     * Counts whatever list the field holds at the time, including an entry added by
     * checkTotalPerson.
     */
    public int getOnlineUserLen()
    {
        return onlineUserList != null ? onlineUserList.size() : 0;
    }

    private void initView(Context context)
    {
        mContext = context;
        // Because attachToRoot is true, inflate returns this view itself, so mRootView and this
        // resolve the same children.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.onlineuser_layout, this, true);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.user_container);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a scroll settles after a positive-dx scroll, auto-scroll stays on only if
                // item 0 is first visible. For example, settling with item 3 first turns it off,
                // so later inserts no longer pull the list back.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && isJudgeScroll)
                {
                    int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();  //获取第一个可见view的位置
                    if(firstVisibleItemPosition == 0){
                        isAutoScroll = true;
                    }else{
                        isAutoScroll = false;
                    }
                    DebugLog.log("RscrollLog","onScrollStateChanged  firstVisibleItemPosition" + firstVisibleItemPosition);
                }
                DebugLog.log("RscrollLog","onScrollStateChanged  newState" + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                DebugLog.log("RscrollLog","onScrolled  dx" + dx);
                // onScrolled also runs with dx 0 after layout passes, such as the one after an
                // insert. While auto-scroll is on, this scrolls back to item 0 and ends the
                // judging phase. A negative dx changes neither flag.
                if(dx == 0 )
                {
                    if(isAutoScroll)
                    {
                        mRecyclerView.smoothScrollToPosition(0);
                        isAutoScroll = true;
                        isJudgeScroll = false;
                    }
                }else if( dx > 0 ){
                    isJudgeScroll = true;
                }
            }
        });
        mLayoutManager = new LinearLayoutManager(mContext);
        // Horizontal layout. setHasFixedSize tells RecyclerView that adapter changes do not resize
        // the view itself.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mUserAvatar = (RoundImageView) findViewById(R.id.video_author_avatar);

        // The list is cleared before the adapter receives it, so the adapter starts empty.
        onlineUserList.clear();
        mOnLineUserAdapter = new onLineUserAdapter(onlineUserList);
        mOnLineUserAdapter.setOnItemClickListener(new onLineUserAdapter.OnItemClickListener()
        {

            @Override
            public void onItemClick(View view, OnlineUserInfo.OnlineUser data)
            {
                // The null check comes first, so the second getLoginUserInfo call is only reached
                // when someone is logged in. data.getUid() must be non-null here, because equals
                // is called on it.
                if (LoginUtil.getLoginUserInfo(getContext()) == null || !data.getUid().equals(LoginUtil.getLoginUserInfo(getContext()).getUid()))
                {
                    isAuthor = true;
                }
                else
                {
                    isAuthor = false;
                }
                // The dialog opens only after this account request succeeds.
                requestUserInfo(data.getUid());
            }
        });
        mRecyclerView.setAdapter(mOnLineUserAdapter);

    }

    public void onResume(String liveId) {
        // Always asks for the current pageNum with a limit of 50. For example, the first call
        // sends start 1 and limit 50.
        requestJoinLivePeopleInfo(liveId, String.valueOf(pageNum), "50");
    }

    private void requestJoinLivePeopleInfo(String liveId, String page, final String num) {
        // Captured before sending so both callbacks can store the round-trip time under the
        // onlineUser key. That stored cost is read into the header of the next request.
        final long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("programId", liveId);
        dataMap.put("start", page);
        dataMap.put("limit", num);
        CmdBody body = new CmdBody();
        body.cmd = "onlineUserV2";
        body.data = dataMap;
        List<CmdBody> commands = new ArrayList<>();
        commands.add(body);

        CmdHeader cmdHeader = new CmdHeader(getContext(),SPManager.getTimeCost(getContext(),"onlineUser"));
        CmdData cmdData = new CmdData(commands, cmdHeader);
        final JoinLivePeopleInfoRequest request = new JoinLivePeopleInfoRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener()
        {
            @Override
            public void onSuccess(Object object)
            {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(getContext(),"onlineUser",startTime,endTime);
                DebugLog.log("LiveActivity", "OnlineUserView object:" + object.toString());
                // The parser turns the raw response into OnLineUserInfoV2. A null result, or a
                // null userInfo inside it, shows a connection error and leaves the list and the
                // count untouched.
                OnLineUserInfoV2 infoV2 = (OnLineUserInfoV2) request.parser(object);
                if (infoV2 == null)
                {
                    ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                }
                else
                {
                    // From here the field refers to the server's list rather than the one first
                    // handed to the adapter. That list is then passed to the adapter through
                    // updateData.
                    onlineUserList = infoV2.userInfo;

                    if (onlineUserList == null)
                    {
                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                    }
                    else
                    {
                        updateOnlineUserList(onlineUserList);

                        // An empty list leaves the page as it was, but the user count below is
                        // still applied.
                        if (onlineUserList != null && !onlineUserList.isEmpty())
                        {
                            // pageNum advances only when more users come back than were asked for.
                            // With limit 50, a reply of 51 moves to page 2, while 50 or fewer
                            // keeps the same page.
                            if (onlineUserList.size() > Integer.valueOf(num))
                            {
                                pageNum++;
                            }
                        }

                        // userCount is the server's total and is applied on its own, separate from
                        // the size of the displayed list.
                        updateChatViewPersonNum(infoV2.userCount);
                    }
                }
            }
        }, new LetvCallback.OnLetvErrorListener()
        {
            @Override
            public void onError(HttpException exp)
            {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(getContext(),"onlineUser",startTime,endTime);
                com.ixdeto.sdk.core.util.DebugLog.logErr(TAG, exp.getMessage());
                // Code 1003 shows the no-network message. Codes 1001, 1002 and 1004 to 1008 show
                // the generic connection error. Any other code is only logged.
                switch (exp.getErrorCode())
                {
                    case 1003:
                        ToastUtil.showMessage(mContext, R.string.nonetwork);
                        break;
                    case 1002:
                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                        break;
                    case 1001:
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
     * Follows the same command pattern as the online-user fetch, using the userAccount command,
     * keyed by the tapped uid, with its own time-cost key.
     */
    private void requestUserInfo(final String uid) {
        final long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", uid);
        CmdBody body = new CmdBody();
        body.cmd = "userAccount";
        body.data = dataMap;
        List<CmdBody> commands = new ArrayList<>();
        commands.add(body);

        CmdHeader cmdHeader = new CmdHeader(mContext,SPManager.getTimeCost(mContext,"userAccount"));
        CmdData cmdData = new CmdData(commands, cmdHeader);
        final UserInfoRequest request = new UserInfoRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener()
        {
            @Override
            public void onSuccess(Object object)
            {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(mContext,"userAccount",startTime,endTime);
                // A null parse result shows the connection error and opens no dialog.
                UserInfo userInfo = (UserInfo) request.parser(object);
                if (userInfo == null)
                {
                    ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                }
                else
                {
                    try
                    {
                        // The last FollowDialog argument is true only in VIEWER mode. The context
                        // is cast to Activity. Any exception in this block, including a null
                        // ChatView or a failed cast, is caught, and no dialog appears.
                        if (mChatView.getMode() == ChatView.LiveMode.VIEWER)
                        {
                            mFollowDialog = new FollowDialog((Activity) mContext, userInfo, uid, true);
                            mFollowDialog.show();
                            // Passes the dialog the current configuration right after show, the
                            // same call that onConfigurationChanged makes later.
                            mFollowDialog.onConfigurationChange(getContext().getResources().getConfiguration());
                        }
                        else
                        {
                            mFollowDialog = new FollowDialog((Activity) mContext, userInfo, uid, false);
                            mFollowDialog.show();
                            mFollowDialog.onConfigurationChange(getContext().getResources().getConfiguration());
                        }
                    }
                    catch (Exception e)
                    {

                    }


                }
            }
        }, new LetvCallback.OnLetvErrorListener()
        {
            @Override
            public void onError(HttpException exp)
            {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(mContext,"userAccount",startTime,endTime);
                com.ixdeto.sdk.core.util.DebugLog.logErr(TAG, exp.getMessage());
                // Uses the same error-code mapping as the online-user fetch.
                switch (exp.getErrorCode())
                {
                    case 1003:
                        ToastUtil.showMessage(mContext, R.string.nonetwork);
                        break;
                    case 1002:
                        ToastUtil.showMessage(mContext, R.string.error_toast_message_net_connect);
                        break;
                    case 1001:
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

    private void updateOnlineUserList(OnlineUserInfo<OnlineUserInfo.OnlineUser> onlineUserInfo)
    {
        // A null list is ignored, so the adapter keeps its previous data.
        if (onlineUserInfo != null)
        {
            mOnLineUserAdapter.updateData(onlineUserInfo);
        }
    }

    /**
     * Until this is called, updateChatViewPersonNum does nothing, and checkTotalPerson returns
     * early.
     */
    public void setChatView(ChatView view)
    {
        mChatView = view;
    }

    public void updateChatViewPersonNum(int personNum)
    {
        if (mChatView != null)
        {
            DebugLog.log("LiveActivity","updateChatViewPersonNum personNum = " + personNum);
            mChatView.setPersonsNum(personNum);
        }
    }

    /**
     * Applies a chat event by its action code. Code 5 removes the first entry with the event's uid
     * from both the list and the adapter. Code 4 inserts a new entry at the head of both unless
     * that uid is already present. Other codes change nothing. Every event with a non-empty uid
     * then runs checkTotalPerson.
     */
    public void updateUser(ChatEvent chatEvent)
    {

        // Events without a uid are dropped before any change, so checkTotalPerson is skipped too.
        if (TextUtils.isEmpty(chatEvent.getUid()))
        {
            return;
        }

        OnlineUserInfo.OnlineUser currentUser;
        if (chatEvent.getAction() == 5)
        {
            for (OnlineUserInfo.OnlineUser item : onlineUserList)
            {
                if (chatEvent.getUid().equals(item.getUid()))
                {
                    currentUser = item;
                    // The removal during the for-each loop is followed at once by break, so the
                    // iterator never advances over the changed list.
                    onlineUserList.remove(currentUser);
                    mOnLineUserAdapter.removeData(currentUser);
                    break;
                }
            }
        }
        else if (chatEvent.getAction() == 4)
        {
            boolean isHasSameUser = false;
            for (OnlineUserInfo.OnlineUser item : onlineUserList)
            {
                if (chatEvent.getUid().equals(item.getUid()))
                {
                    isHasSameUser = true;
                    break;
                }
            }
            if (!isHasSameUser)
            {
                currentUser = new OnlineUserInfo.OnlineUser();

                currentUser.setAvatarUrl(chatEvent.getPicture());
                // The event date is stored as text through String.valueOf.
                currentUser.setData(String.valueOf(chatEvent.getDate()));
                currentUser.setNickName(chatEvent.getNickName());
                currentUser.setUid(chatEvent.getUid());

                // The list and the adapter both get the entry at index 0. The following layout
                // pass lets the scroll listener bring it into view while auto-scroll is on.
                onlineUserList.add(0, currentUser);
                if (currentUser != null)
                {
                    mOnLineUserAdapter.addData(0, currentUser);
                }
                DebugLog.log("RscrollLog","addData");
            }
        }
        checkTotalPerson();
    }

    /**
     * Does a linear search by uid over the current list. Unlike updateUser, it does not check for
     * an empty uid, and it calls equals on the event's uid.
     */
    public boolean hasUser(ChatEvent chatEvent)
    {
        boolean isHasSameUser = false;
        for (OnlineUserInfo.OnlineUser item : onlineUserList)
        {
            DebugLog.log("LiveActivity","onlineUser uid:" + item.getUid() + item.getNickName() + " chatEvent uid:" + chatEvent.getUid() + chatEvent.getNickName());
            if (chatEvent.getUid().equals(item.getUid()))
            {
                isHasSameUser = true;
                break;
            }
        }
        return isHasSameUser;
    }

    /**
     * In VIEWER mode, puts the logged-in user at the head of the list if they are missing. With
     * no logged-in user it does nothing. The entry
     * goes into the list only, not the adapter.
     */
    private void checkTotalPerson()
    {
        // Returns early when there is no list, no ChatView, a mode other than VIEWER, or no
        // logged-in user.
        if (onlineUserList == null || mChatView == null || mChatView.getMode() != ChatView.LiveMode.VIEWER
                || LoginUtil.getLoginUserInfo(getContext()) == null)
        {
            return;
        }
        boolean hasCurrentLoginer = false;
        for (OnlineUserInfo.OnlineUser user : onlineUserList)
        {

                // Login info is fetched again on each pass, and its uid is compared with each
                // entry's uid.
                if (LoginUtil.getLoginUserInfo(getContext()).getUid().equals(user.getUid()))
                {
                    hasCurrentLoginer = true;
                    break;
                }

        }
        if (!hasCurrentLoginer)
        {
            LoginUserInfo loginUserInfo = LoginUtil.getLoginUserInfo(getContext());
            OnlineUserInfo.OnlineUser currentUser = new OnlineUserInfo.OnlineUser();
            currentUser.setAvatarUrl(loginUserInfo.getPicture());
            // The data field is set to an empty string for this entry, since there is no event
            // date to store.
            currentUser.setData("");
            currentUser.setNickName(loginUserInfo.getNickName());
            currentUser.setUid(loginUserInfo.getUid());
            onlineUserList.add(0, currentUser);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Only a dialog that is still showing receives the new configuration.
        if (mFollowDialog != null && mFollowDialog.isShowing())
        {
            mFollowDialog.onConfigurationChange(newConfig);
        }
    }
}
