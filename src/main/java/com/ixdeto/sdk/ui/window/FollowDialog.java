/*
 * Shows another user's profile in a dialog with two faces. One face is a profile card with follow
 * and block buttons. The other is a three-page pager listing that user's broadcasts, the users
 * they follow and their followers. Each list is a pull-to-refresh list fed by paged command
 * requests; their callbacks fill the adapter, advance that list's page counter, and swap the
 * header error view or an end-of-list footer. Construction stores the dialog in
 * LiveConstants.followDialog and dismisses an earlier one that is still showing. onCreate builds
 * error views, pages and widgets before initData fills them, and setData reruns initData for
 * another user.
 */
package com.ixdeto.sdk.ui.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.adapter.BrocastListViewAdapter;
import com.ixdeto.sdk.ui.adapter.FollowersListViewAdapter;
import com.ixdeto.sdk.ui.adapter.FollowingListViewAdapter;
import com.ixdeto.sdk.ui.bean.BrocastInfo;
import com.ixdeto.sdk.ui.bean.BrocastInfoList;
import com.ixdeto.sdk.ui.bean.FollowInfoList;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.OperFriendInfo;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.BrocastListRequest;
import com.ixdeto.sdk.ui.request.FollowRequest;
import com.ixdeto.sdk.ui.request.OperFriendRequest;
import com.ixdeto.sdk.ui.util.ImageLoaderUtil;
import com.ixdeto.sdk.ui.util.LiveConstants;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.view.CommonErrorView2;
import com.ixdeto.sdk.ui.view.NoScrollViewPager;
import com.ixdeto.sdk.ui.view.RepertoireView;
import com.ixdeto.sdk.ui.view.RoundImageView;
import com.ixdeto.sdk.ui.view.TitleView;
import com.ixdeto.sdk.ui.view.pullrefreshview.PullToRefreshBase;
import com.ixdeto.sdk.ui.view.pullrefreshview.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own buttons and to the tab group. The tab group and the pager keep each other in
 * step: a checked tab sets the pager page, and a selected page checks the matching tab.
 */
public class FollowDialog extends Dialog implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    /**
     * Log tag used when a request callback reports an HTTP error.
     */
    private final String TAG="FollowDialog";

    /**
     * Status sent by operFollow: 1 asks to follow and 0 to unfollow. initData sets it from
     * userInfo's status, and each parsed follow reply sets it to the opposite of the state now
     * shown, so the next press sends the reverse action.
     */
    private int followOper = 1;
    private LinearLayout dialog1_bottomView;
    /**
     * Profile card face. setVisibility(1) shows it and hides dialog2; any other value does the
     * reverse. changeLandScape and changePortrait check its visibility to choose which layout to
     * adjust.
     */
    private RelativeLayout dialog1;
    private RelativeLayout dialog2;
    /**
     * Pager holding the list pages in the order broadcasts, following, followers. Page numbers 0,
     * 1 and 2 are also the keys of adapters and the values the tab mapping produces.
     */
    private NoScrollViewPager mContainer;
    private View center_view;
    private Button dialog_cancel_btn,follow_btn;
    private TextView description;
    private TextView likeNum;
    private ImageView auth2,auth1;
    /**
     * Read once in init. setVisibility compares its uid with userid to hide the follow/block bar
     * on the viewer's own profile.
     */
    private LoginUserInfo loginUserInfo;
    private Button dialog1_left_btn,dialog1_right_btn;
    private RadioGroup mTabBtns;
    /**
     * Tabs for the three pages. onPageChangeListener checks them by id, and onCheckedChanged maps
     * their ids back to page numbers.
     */
    private RadioButton broadcast,following,followers;
    /**
     * Count buttons on the profile card. Their text is the user's broadcast, following and
     * follower totals, and a click opens the list face on the matching tab.
     */
    private Button brocastBtn,followingBtn,followersBtn;
    /**
     * Slides a view down from one view-height above its place to its place over 500 ms;
     * setVisibility starts it on whichever face and title it shows.
     */
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;
    private LinearLayout mLikeComponent;
    private LinearLayout.LayoutParams lp;
    /**
     * Id of the shown user, parsed from a string. It is 0 when parsing fails, and operFollow is
     * skipped while it is 0.
     */
    private int userid;
    private UserInfo userInfo;
    public static TitleView mTitleView;
    /**
     * Sent as the limit of every list request.
     */
    private int perPageNum = 10;
    /**
     * Next page to request for each list. Each starts at 1, goes up by one after a page that
     * returned items, and goes back to 1 on pull-down or in initData; pull-up sends its current
     * value.
     */
    private int currentPageBrocastIndex = 1;//当前页码
    private int currentPageFollowingIndex = 1;//当前页码
    private int currentPageFollowersIndex = 1;//当前页码

    /**
     * Text views inside the three footers; an empty pull-up reply sets them to the list's no-more
     * message.
     */
    private TextView loadingText1,loadingText2,loadingText3;
    /**
     * One end-of-list footer per page. Its tag records whether it is attached to its list,
     * "noAdded" or "Added", so it is added at most once and removed only while attached.
     */
    private RelativeLayout footerView1,footerView2,footerView3;

    /**
     * Keys 0, 1 and 2 hold the broadcast, following and followers adapters. Callers cast by key,
     * so each key must keep its adapter type.
     */
    private HashMap<Integer, BaseAdapter> adapters = new HashMap<Integer, BaseAdapter>();

    /**
     * Window attributes taken at the end of initView; a click on the nickname or icon passes them
     * back to setAttributes.
     */
    private WindowManager.LayoutParams layoutParams;
    private Activity activity;
    private TextView nickName1,nickName2;
    private RoundImageView icon1,icon2;
    private LinearLayout topTitleView1;
    private RelativeLayout topTitleView2;

    /**
     * Header view of each list that shows its empty or network-error state. A first page with
     * items removes it, and initData puts it back when its list has no header.
     */
    private CommonErrorView2 errorView1,errorView2,errorView3;



    /**
     * When false, tapping a broadcast item only dismisses the dialog and shows a toast, leaving
     * the activity as it is.
     */
    private boolean isCanGotoLb = true;//当前是否能去观看该主播的直播

    /**
     * Same as the four-argument constructor with isCanGotoLb set to true.
     */
    public FollowDialog (Activity activity, UserInfo userInfo, String useridS){
        super(activity, R.style.Dialog);
        init(activity, userInfo, useridS,true);
    }

    public FollowDialog (Activity activity, UserInfo userInfo, String useridS, boolean isCanGotoLb){
        super(activity, R.style.Dialog);
        init(activity, userInfo, useridS,isCanGotoLb);
    }

    /**
     * Runs from the constructor, before onCreate, so it only sets fields and touches no views. A
     * useridS that does not parse, including null, leaves userid at 0. An earlier dialog held in
     * LiveConstants.followDialog is dismissed if showing, with any exception ignored, and this
     * dialog replaces it.
     */
    public void init(Activity activity, UserInfo userInfo, String useridS, boolean isCanGotoLb){
        this.activity = activity;
        this.userInfo=userInfo;
        try{
            userid = Integer.parseInt(useridS);
        }catch(Exception e){
            e.printStackTrace();
            userid = 0;
        }

        try{
            if(LiveConstants.followDialog!=null&&LiveConstants.followDialog.isShowing()){
                LiveConstants.followDialog.dismiss();
            }
        }catch(Exception e){

        }

        LiveConstants.followDialog=this;
        // A login user is needed here: setVisibility reads this uid, and initData reads a fresh
        // copy.
        loginUserInfo=LoginUtil.getLoginUserInfo(activity.getApplicationContext());
        this.isCanGotoLb=isCanGotoLb;
    }

    /**
     * The order matters. Error views come first because initPagerItem adds them as list headers.
     * Pages come before initView and initData, because initData reads the adapters the pages
     * create and the widgets initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_follow_style);

        errorView1 = new CommonErrorView2(activity);
        errorView1.onCreate(this);

        errorView2 = new CommonErrorView2(activity);
        errorView2.onCreate(this);

        errorView3 = new CommonErrorView2(activity);
        errorView3.onCreate(this);


        initPagerView();

        initView();
        initData();
    }

    /**
     * Builds the three list pages in pager order. The following and followers pages inflate the
     * same layout, and the page number given to initPagerItem picks the adapter and the key it is
     * stored under.
     */
    private void initPagerView() {
        mContainer=(NoScrollViewPager) findViewById(R.id.container);
        getLayoutInflater();
        LayoutInflater lf = LayoutInflater.from(activity);

        View view1 = lf.inflate(R.layout.brocast_dialogfragment, null);
        initPagerItem(0, view1,4);
        View view2 = lf.inflate(R.layout.follow_dialogfragment, null);
        initPagerItem(1, view2,6);
        View view3 = lf.inflate(R.layout.follow_dialogfragment, null);
        initPagerItem(2, view3,7);

        List<View> viewlist = new ArrayList<View>();
        viewlist.add(view1);
        viewlist.add(view2);
        viewlist.add(view3);

        // The pager adapter receives a new list with the three pages, in the order added above.
        DoubleLiveGuideDialog.MyPagerAdapter myPagerAdapter = new DoubleLiveGuideDialog.MyPagerAdapter(new ArrayList<View>(viewlist));
        mContainer.setAdapter(myPagerAdapter);
        // An offscreen limit of 3 keeps all three pages alive, so each list keeps its items and
        // scroll position when the user changes tabs.
        mContainer.setOffscreenPageLimit(3);
        mContainer.setNoScroll(false);
        mContainer.setOnPageChangeListener(onPageChangeListener);
    }
    /**
     * Checks the tab for the selected page, but only while the tab group is visible. Checking a
     * tab that was not already checked runs onCheckedChanged, which sets the same page again and
     * may request its first page.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            if(arg0==0){
                if(mTabBtns!=null&&mTabBtns.getVisibility()== View.VISIBLE) {
                    mTabBtns.check(broadcast.getId());
                }
            }else if(arg0==1){
                if(mTabBtns!=null&&mTabBtns.getVisibility()== View.VISIBLE) {
                    mTabBtns.check(following.getId());
                }
            }else if(arg0==2){
                if(mTabBtns!=null&&mTabBtns.getVisibility()== View.VISIBLE) {
                    mTabBtns.check(followers.getId());
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageScrollStateChanged(int arg0) {}
    };

    /**
     * Wires one page: its adapter, its error header, a refresh listener bound to its page number,
     * and a scroll listener. Only page 0 gets an item click handler. The footer fields are shared,
     * so the first call creates all three and later calls find them set.
     */
    private void initPagerItem(final int index,View view,int num) {

        final PullToRefreshListView mRefreshListView;
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView);
        if(index==0){
            final BrocastListViewAdapter adapter = new BrocastListViewAdapter(activity);
            adapter.setRefreshListView(mRefreshListView);

            // The error view is added as a header before setAdapter. Older platform versions of
            // ListView accept headers only before an adapter is set.
            mRefreshListView.getRefreshableView().addHeaderView(errorView1.getLayout(),null,true);

            mRefreshListView.setOnRefreshListener(new RefreshListener(index));
            mRefreshListView.getRefreshableView().setAdapter(adapter);
            mRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Click positions count header rows, so the header count is subtracted. With
                    // the error header attached, position 1 maps to item 0, and a click on the
                    // header gives -1 and is ignored.
                    int count = mRefreshListView.getRefreshableView().getHeaderViewsCount();
                    int xposition= position-count;
                    if(xposition>=0 && xposition<adapter.getAllList().size()){
                        BrocastInfo info=adapter.getAllList().get(xposition);
                        if(info!=null){
                            // When isCanGotoLb is false, the dialog closes with a toast and the
                            // item type is not checked.
                            if(!isCanGotoLb){
                                dismiss();
                                ToastUtil.showMessage(activity,R.string.current_live_cannot2lb);
                            }else{
                                // Only item types 1 and 3 react. Each finishes the host activity
                                // when its class name contains ViewLiveActivity or
                                // ViewReplayActivity, then dismisses the dialog; other types do
                                // nothing.
                                int type= adapter.getItemViewType(xposition);
                                if(type==1){
                                    if(activity.getClass().getName().contains("ViewLiveActivity")){
                                        activity.finish();
                                    }
                                    if(activity.getClass().getName().contains("ViewReplayActivity")){
                                        activity.finish();
                                    }
                                    FollowDialog.this.dismiss();
                                }else
                                if(type==3){
                                    if(activity.getClass().getName().contains("ViewLiveActivity")){
                                        activity.finish();
                                    }
                                    if(activity.getClass().getName().contains("ViewReplayActivity")){
                                        activity.finish();
                                    }
                                    FollowDialog.this.dismiss();
                                }
                            }
                        }
                    }
                }
            });
            adapters.put(index, adapter);
        }else if(index==1){
            // The following and followers adapters also receive this dialog as a constructor
            // argument.
            FollowingListViewAdapter adapter = new FollowingListViewAdapter(activity,this);

            mRefreshListView.getRefreshableView().addHeaderView(errorView2.getLayout(),null,true);

            adapter.setRefreshListView(mRefreshListView);
            mRefreshListView.setOnRefreshListener(new RefreshListener(index));
            mRefreshListView.getRefreshableView().setAdapter(adapter);
            adapters.put(index, adapter);
        }else if(index==2){
            FollowersListViewAdapter adapter = new FollowersListViewAdapter(activity,this);

            mRefreshListView.getRefreshableView().addHeaderView(errorView3.getLayout(), null,true);

            adapter.setRefreshListView(mRefreshListView);
            mRefreshListView.setOnRefreshListener(new RefreshListener(index));
            mRefreshListView.getRefreshableView().setAdapter(adapter);
            adapters.put(index, adapter);

        }

        // Created only while null, so the first initPagerItem call makes all three footers. Each
        // starts tagged noAdded, meaning it is not yet attached to any list.
        if(footerView1==null){
            footerView1 = (RelativeLayout)  LayoutInflater.from(activity).inflate(R.layout.pull_to_refresh_footer,null,false);
            loadingText1 =(TextView)footerView1.findViewById(R.id.pull_to_refresh_text);
            footerView1.setTag("noAdded");
        }

        if(footerView2==null){
            footerView2 = (RelativeLayout)  LayoutInflater.from(activity).inflate(R.layout.pull_to_refresh_footer,null,false);
            loadingText2 =(TextView)footerView2.findViewById(R.id.pull_to_refresh_text);
            footerView2.setTag("noAdded");
        }

        if(footerView3==null){
            footerView3 = (RelativeLayout)  LayoutInflater.from(activity).inflate(R.layout.pull_to_refresh_footer,null,false);
            loadingText3 =(TextView)footerView3.findViewById(R.id.pull_to_refresh_text);
            footerView3.setTag("noAdded");
        }

        // Shows the footer of the page the pager currently shows once isScrollToBottom reports
        // true. A list whose rows all fit on screen returns early, so its footer stays hidden.
        mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener(){

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount <= visibleItemCount) {
                    return;
                }
                if (mRefreshListView.isScrollToBottom()) {
                    switch(mContainer.getCurrentItem()){
                        case 0:
                            FollowDialog.this.footerView1.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            FollowDialog.this.footerView2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            FollowDialog.this.footerView3.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        });

        // Each list starts with setNoMoreData(false). An empty reply to a pull-up past page 1 sets
        // it to true, and pull-down or initData clears it again.
        mRefreshListView.setNoMoreData(false);

        // Turns off dividers next to the error header and the end footer.
        mRefreshListView.getRefreshableView().setHeaderDividersEnabled(false);
        mRefreshListView.getRefreshableView().setFooterDividersEnabled(false);
    }
    /**
     * Finds the widgets, attaches the listeners and sizes the block button. It also stores the
     * window attributes so onClick can restore them. userInfo must be non-null here, since its
     * like count is written at once.
     */
    private void initView() {
        mShowAction = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,  Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);

        mHiddenAction = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);

        mTabBtns = (RadioGroup) findViewById(R.id.id_dialog_tab_group);
        broadcast = (RadioButton) findViewById(R.id.broadcastRadioBtn);
        icon1 = (RoundImageView) findViewById(R.id.icon1);
        icon2 = (RoundImageView) findViewById(R.id.icon2);
        following = (RadioButton) findViewById(R.id.followingRadioBtn);
        followers = (RadioButton) findViewById(R.id.followersRadioBtn);

        dialog1 = (RelativeLayout) findViewById(R.id.dialog1);
        dialog2 = (RelativeLayout) findViewById(R.id.dialog2);

        mContainer = (NoScrollViewPager)findViewById(R.id.container);

        mLikeComponent=(LinearLayout)findViewById(R.id.followdialog_like_com);
        description = (TextView) findViewById(R.id.description);
        center_view = findViewById(R.id.center_view);

        dialog_cancel_btn = (Button) findViewById(R.id.id_dialog_cancel_btn);
        follow_btn= (Button) findViewById(R.id.id_dialog_follow_btn);

        dialog1_left_btn = (Button) findViewById(R.id.dialog1_left_btn);
        dialog1_right_btn = (Button) findViewById(R.id.dialog1_right_btn);

        // Zero width and zero weight at 41 dp high, applied to the block button.
        lp = new LinearLayout.LayoutParams(0, Utils.dip2px(activity,41), 0f);
        dialog1_right_btn.setLayoutParams(lp);

        dialog1_bottomView=(LinearLayout) findViewById(R.id.dialog1_bottomView);

        nickName1 = (TextView)findViewById(R.id.nickName1);
        nickName2 = (TextView)findViewById(R.id.nickName2);
        likeNum = (TextView)findViewById(R.id.likeNum);
        likeNum.setText(Utils.numToStrK(userInfo.getLikeNum()));
        auth1 = (ImageView)findViewById(R.id.authIv1);
        auth2 = (ImageView)findViewById(R.id.authIv2);

        // Tab changes go to onCheckedChanged, and the buttons and the nickname or icon of the list
        // face go to onClick.
        mTabBtns.setOnCheckedChangeListener(FollowDialog.this);
        dialog_cancel_btn.setOnClickListener(this);
        dialog1_left_btn.setOnClickListener(this);
        dialog1_right_btn.setOnClickListener(this);
        icon2.setOnClickListener(this);
        follow_btn.setOnClickListener(this);
        nickName2.setOnClickListener(this);

        brocastBtn = (Button) findViewById(R.id.id_dialog_item_convert_twitter_btn1);
        followingBtn = (Button) findViewById(R.id.id_dialog_item_convert_twitter_btn2);
        followersBtn = (Button) findViewById(R.id.id_dialog_item_convert_twitter_btn3);

        brocastBtn.setOnClickListener(this);
        followingBtn.setOnClickListener(this);
        followersBtn.setOnClickListener(this);

        topTitleView1 = (LinearLayout)findViewById(R.id.topTitleView1);
        topTitleView2 = (RelativeLayout)findViewById(R.id.topTitleView2);

        // Stored for onClick, which passes it back to setAttributes when the profile card is shown
        // again.
        layoutParams = this.getWindow().getAttributes();

    }

    /**
     * Clears all three lists and resets every page index to 1, but requests only the page
     * currently shown. The other pages ask for their first page when their tab is checked. setData
     * also calls this to switch the dialog to another user.
     */
    private void initData() {
        // Always opens on the profile card, including when setData switches users.
        setVisibility(1);

        // Reset before the switch below so that each case's page-1 check holds and the shown page
        // asks for page 1.
        currentPageBrocastIndex = 1;
        currentPageFollowingIndex = 1;
        currentPageFollowersIndex = 1;

        ((BrocastListViewAdapter) adapters.get(0)).getAllList().clear();
        ((BrocastListViewAdapter) adapters.get(0)).notifyDataSetChanged();
        // A first page with items removes the error header, so it is put back when the list has no
        // header; the cleared list then shows its state again.
        ListView brocastListView = ((BrocastListViewAdapter) adapters.get(0)).getRefreshListView().getRefreshableView();
        if(brocastListView.getHeaderViewsCount()==0){
            brocastListView.addHeaderView(errorView1.getLayout(),null,true);
        }

        ((FollowingListViewAdapter) adapters.get(1)).getAllList().clear();
        ((FollowingListViewAdapter) adapters.get(1)).notifyDataSetChanged();
        ListView followingListView = ((FollowingListViewAdapter) adapters.get(1)).getRefreshListView().getRefreshableView();
        if(followingListView.getHeaderViewsCount()==0){
            followingListView.addHeaderView(errorView2.getLayout(),null,true);
        }

        ((FollowersListViewAdapter) adapters.get(2)).getAllList().clear();
        ((FollowersListViewAdapter) adapters.get(2)).notifyDataSetChanged();
        ListView followersListView = ((FollowersListViewAdapter) adapters.get(2)).getRefreshListView().getRefreshableView();
        if(followersListView.getHeaderViewsCount()==0){
            followersListView.addHeaderView(errorView3.getLayout(),null,true);
        }

        // Both faces show the same avatar, loaded from the user's icon url.
        ImageLoader.getInstance().displayImage(userInfo.getUserIconUrl(), icon1, ImageLoaderUtil.getOptions());
        ImageLoader.getInstance().displayImage(userInfo.getUserIconUrl(), icon2, ImageLoaderUtil.getOptions());

        brocastBtn.setText(Utils.numToStrK(userInfo.getBroadcasts()));
        followingBtn.setText(Utils.numToStrK(userInfo.getFollowing()));
        followersBtn.setText(Utils.numToStrK(userInfo.getFollowers()));
        description.setText(userInfo.getDescription());

        int index=0;
        // Loads only the page the pager shows. Before the request, an attached footer is removed
        // and no-more-data cleared, a detached footer is hidden, and the tag is reset to noAdded.
        // The other pages load when their tab is checked and their list is empty.
        switch(mContainer.getCurrentItem()){
            case 0:
                index=0;
                if(currentPageBrocastIndex==1) {
                    BrocastListViewAdapter adapter=((BrocastListViewAdapter)adapters.get(0));
                    if(footerView1!=null){
                        if(footerView1.getTag()!=null&&footerView1.getTag().equals("Added")) {
                            adapter.getRefreshListView().getRefreshableView().removeFooterView(footerView1);
                            if(adapter.getRefreshListView()!=null){
                                adapter.getRefreshListView().setNoMoreData(false);
                            }
                        }else{
                            footerView1.setVisibility(View.GONE);
                        }
                    }
                    footerView1.setTag("noAdded");
                    requestList(index, currentPageBrocastIndex,false);
                }
                break;
            case 1:
                index=1;
                mContainer.setCurrentItem(index);
                if(currentPageFollowingIndex==1) {
                    FollowingListViewAdapter adapter=((FollowingListViewAdapter)adapters.get(1));

                    if(footerView2!=null){
                        if(footerView2.getTag()!=null&&footerView2.getTag().equals("Added")) {
                            adapter.getRefreshListView().getRefreshableView().removeFooterView(footerView2);
                            if(adapter.getRefreshListView()!=null){
                                adapter.getRefreshListView().setNoMoreData(false);
                            }
                        }else{
                            footerView2.setVisibility(View.GONE);
                        }
                    }
                    footerView2.setTag("noAdded");
                    if(adapter.getRefreshListView()!=null){
                        adapter.getRefreshListView().setNoMoreData(false);
                    }
                    requestList(index, currentPageFollowingIndex,false);
                }
                break;
            case 2:
                index=2;
                if(currentPageFollowersIndex==1) {
                    FollowersListViewAdapter adapter=((FollowersListViewAdapter)adapters.get(2));
                    if(footerView3!=null){
                        if(footerView3.getTag()!=null&&footerView3.getTag().equals("Added")) {
                            adapter.getRefreshListView().getRefreshableView().removeFooterView(footerView3);
                            if(adapter.getRefreshListView()!=null){
                                adapter.getRefreshListView().setNoMoreData(false);
                            }
                        }else{
                            footerView3.setVisibility(View.GONE);
                        }
                    }
                    footerView3.setTag("noAdded");
                    if(adapter.getRefreshListView()!=null){
                        adapter.getRefreshListView().setNoMoreData(false);
                    }
                    requestList(index, currentPageFollowersIndex,false);
                }
                break;
        }

        // An empty status hides the follow button and the bottom bar. Otherwise a nonzero status
        // means already followed, so the next press must unfollow (followOper 0), and zero means
        // the reverse (followOper 1). A status that is not an integer makes Integer.parseInt throw
        // NumberFormatException out of initData.
        if(!TextUtils.isEmpty(userInfo.getStatus())){
            follow_btn.setVisibility(View.VISIBLE);
            if(Integer.parseInt(userInfo.getStatus())!=0){
                //关注
                follow_btn.setBackgroundResource(R.drawable.dialog_left_btn_bg_checked);
                follow_btn.setText(R.string.followed);
                follow_btn.setTextColor(activity.getResources().getColor(R.color.dialog_btn_bg));

                dialog1_left_btn.setBackgroundResource(R.drawable.dialog_left_btn_bg_checked);
                dialog1_left_btn.setTextColor(activity.getResources().getColor(R.color.dialog_left_btn_text));

                dialog1_left_btn.setText(R.string.followed);
                followOper = 0;
            }else{
                //取消关注
                follow_btn.setBackgroundResource(R.drawable.dialog_left_btn_bg_nm);
                follow_btn.setText(R.string.follow);
                follow_btn.setTextColor(activity.getResources().getColor(R.color.dialog_btn_bg));

                dialog1_left_btn.setBackgroundResource(R.drawable.dialog_left_btn_bg_nm);
                dialog1_left_btn.setTextColor(activity.getResources().getColor(R.color.dialog_left_btn_text));

                dialog1_left_btn.setText(R.string.follow);
                followOper = 1;
            }
        }else{
            follow_btn.setVisibility(View.GONE);

            dialog1_bottomView.setVisibility(View.GONE);
        }

        // Block state is kept in the shared RepertoireView.uidList of id strings. The button reads
        // blocked when this user's id, as text, is in that list.
        if(RepertoireView.uidList.contains(userid+"")){
            dialog1_right_btn.setBackgroundResource(R.drawable.dialog_right_btn_bg_checked);
            dialog1_right_btn.setText(R.string.blocked);
        }else{
            dialog1_right_btn.setBackgroundResource(R.drawable.dialog_right_btn_bg_nm);
            dialog1_right_btn.setText(R.string.block);
        }

        // On the viewer's own profile the follow controls are hidden, overriding the status check
        // above. The login uid must parse as an integer here.
        LoginUserInfo loginUserInfo = LoginUtil.getLoginUserInfo(activity.getApplicationContext());
        if(userid==Integer.parseInt(loginUserInfo.getUid())){
            follow_btn.setVisibility(View.GONE);
            dialog1_bottomView.setVisibility(View.GONE);
        }else if(!TextUtils.isEmpty(userInfo.getStatus())){
            dialog1_bottomView.setVisibility(View.VISIBLE);
        }

        // A null user name leaves the previous names in place.
        if(userInfo.getUserName()!=null){
            nickName1.setText(userInfo.getUserName());
            nickName2.setText(userInfo.getUserName());
        }

        // Roles 1 and 3 each show their own badge on both faces. Other roles hide the badges, and
        // so do a null or non-numeric role, whose parse exception lands in the catch.
        try{
            if(Integer.parseInt(userInfo.getRole())==1){
                auth1.setVisibility(View.VISIBLE);
                auth2.setVisibility(View.VISIBLE);

                auth1.setImageResource(R.drawable.ico_doyen_v);
                auth2.setImageResource(R.drawable.ico_doyen_v);
            }else if(Integer.parseInt(userInfo.getRole())==3){
                auth1.setVisibility(View.VISIBLE);
                auth2.setVisibility(View.VISIBLE);

                auth1.setImageResource(R.drawable.ico_doyen_bv);
                auth2.setImageResource(R.drawable.ico_doyen_bv);
            }else{
                auth1.setVisibility(View.INVISIBLE);
                auth2.setVisibility(View.INVISIBLE);
            }
        }catch(Exception e){
            auth1.setVisibility(View.INVISIBLE);
            auth2.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Hides every footer each time the dialog starts, before the superclass runs. Attached footers
     * stay in their lists, just hidden, until the scroll listener shows them again.
     */
    @Override
    protected void onStart() {
        if(footerView1!=null){
            footerView1.setVisibility(View.GONE);
        }
        if(footerView2!=null){
            footerView2.setVisibility(View.GONE);
        }
        if(footerView3!=null){
            footerView3.setVisibility(View.GONE);
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The nickname and icon on the list face go back to the profile card, refresh its counts and
     * apply the orientation layout again. The three count buttons open the list face on their tab.
     */
    public void onClick(View v) {
        if (v.getId()==R.id.nickName2||v.getId()==R.id.icon2){
            getWindow().setAttributes(layoutParams);
            brocastBtn.setText(Utils.numToStrK(userInfo.getBroadcasts()));
            followingBtn.setText(Utils.numToStrK(userInfo.getFollowing()));
            followersBtn.setText(Utils.numToStrK(userInfo.getFollowers()));
            setVisibility(1);
            onConfigurationChange(getContext().getResources().getConfiguration());
        } else {
            if (v.getId()==R.id.id_dialog_cancel_btn){
                dismiss();
            }else if(v.getId()==R.id.dialog1_left_btn){
                //关注或取消关注
                if(userid!=0){
                    operFollow();
                }
            } else if (v.getId()==R.id.dialog1_right_btn) {
                // Toggles this user's id in the shared block list and updates the button. This
                // method sends nothing to the server.
                if(RepertoireView.uidList.contains(userid+"")){
                    RepertoireView.uidList.remove(userid+"");
                    dialog1_right_btn.setText(R.string.block);
                    dialog1_right_btn.setBackgroundResource(R.drawable.dialog_right_btn_bg_nm);
                }else{
                    RepertoireView.uidList.add(userid+"");
                    dialog1_right_btn.setBackgroundResource(R.drawable.dialog_right_btn_bg_checked);
                    dialog1_right_btn.setText(R.string.blocked);
                }
            }else if(v.getId()==R.id.id_dialog_follow_btn){
                if(userid!=0){
                    operFollow();
                }
            }else if (v.getId()==R.id.id_dialog_item_convert_twitter_btn1){
                // setVisibility(2) runs first so the list face is showing. performClick then
                // checks the radio button, and onCheckedChanged moves the pager and loads the page
                // if its list is empty.
                setVisibility(2);
                broadcast.performClick();
                // Applied after the face changes, because the landscape and portrait layouts
                // depend on which face is visible.
                onConfigurationChange(getContext().getResources().getConfiguration());
            }else if (v.getId()==R.id.id_dialog_item_convert_twitter_btn2){
                setVisibility(2);
                following.performClick();
                onConfigurationChange(getContext().getResources().getConfiguration());
            }else if (v.getId()==R.id.id_dialog_item_convert_twitter_btn3){
                setVisibility(2);
                followers.performClick();
                onConfigurationChange(getContext().getResources().getConfiguration());
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked tab shows its page, in the pager's order. A page whose list is still empty
        // asks for its first page.
        int page = checkedId == R.id.followingRadioBtn ? 1 : checkedId == R.id.followersRadioBtn ? 2 : 0;
        mContainer.setCurrentItem(page);
        // A list that already has items is left alone; pull-down is the way to reload it.
        if (adapters.get(page).isEmpty()) {
            requestList(page, 1, false);
        }
    }

    /**
     * Switches the dialog to another user and keeps its views. An id that does not parse becomes
     * 0. Call only after onCreate, since initData uses views and adapters made there.
     */
    public void setData(UserInfo userInfo,String useridS){
        this.userInfo = userInfo;
        try{
            userid = Integer.parseInt(useridS);
        }catch(Exception e){
            userid = 0;
        }
        initData();
    }

    //显示用户详情
    public void setVisibility(int id){
        if(id == 1){
            if(loginUserInfo.getUid().equals(String.valueOf(userid))){
                dialog1_bottomView.setVisibility(View.GONE);
            }else{
                dialog1_bottomView.setVisibility(View.VISIBLE);
            }

            dialog1.startAnimation(mShowAction);
            dialog1.setVisibility(View.VISIBLE);
            dialog2.setVisibility(View.GONE);

            topTitleView1.startAnimation(mShowAction);
            topTitleView1.setVisibility(View.VISIBLE);
            topTitleView2.setVisibility(View.GONE);
        }else{
            dialog1.setVisibility(View.GONE);
            dialog2.startAnimation(mShowAction);
            dialog2.setVisibility(View.VISIBLE);


            topTitleView1.setVisibility(View.GONE);
            topTitleView2.startAnimation(mShowAction);
            topTitleView2.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 关注或取消关注
     */
    public void operFollow() {
        final long startTime;//记录单条命令开始时间
        startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
        dataMap.put("fId", String.valueOf(userid));//被关注的用户id
        dataMap.put("status",String.valueOf(followOper)); //1：关注 0：取消关注
        CmdBody body = new CmdBody();
        body.cmd = "focusAction";
        body.data = dataMap;
        List<CmdBody> commands = new ArrayList<CmdBody>();
        commands.add(body);
        // The header carries the time cost stored under focusAction, and both callbacks store a
        // new one from startTime and the reply time.
        CmdHeader cmdHeader = new CmdHeader(activity,SPManager.getTimeCost(activity, "focusAction"));
        CmdData cmdData = new CmdData(commands, cmdHeader);

        final OperFriendRequest request = new OperFriendRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
            public void onSuccess(Object object) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(activity, "focusAction", startTime, endTime);
                // A null reply object only records the time; the buttons and followOper stay as
                // they are.
                if(object!=null){
                    OperFriendInfo operFriendInfo = (OperFriendInfo)request.parser(object);
                    if(operFriendInfo==null){
                        //网络不可用
                        ToastUtil.showMessage(activity, R.string.nonetwork);
                    }else{
                        if(operFriendInfo.getStatus()==2||operFriendInfo.getStatus()==1){
                            dialog1_left_btn.setText(R.string.followed);
                            dialog1_left_btn.setBackgroundResource(R.drawable.dialog_left_btn_bg_checked);
                            dialog1_left_btn.setTextColor(activity.getResources().getColor(R.color.dialog_btn_bg));

                            followOper = 0;
                            follow_btn.setBackgroundResource(R.drawable.dialog_left_btn_bg_checked);
                            follow_btn.setText(R.string.followed);
                            follow_btn.setTextColor(activity.getResources().getColor(R.color.dialog_left_btn_text));
                            //关注ok
                            ToastUtil.showMessage(activity, R.string.addFollow);
                        }else{
                            followOper = 1;
                            follow_btn.setBackgroundResource(R.drawable.dialog_left_btn_bg_nm);
                            follow_btn.setTextColor(activity.getResources().getColor(R.color.white));

                            dialog1_left_btn.setBackgroundResource(R.drawable.dialog_left_btn_bg_nm);
                            dialog1_left_btn.setTextColor(activity.getResources().getColor(R.color.white));

                            dialog1_left_btn.setText(R.string.follow);
                            follow_btn.setText(R.string.follow);
                            //取消关注ok
                            ToastUtil.showMessage(activity, R.string.removeFollow);
                        }
                    }
                }
            }
        }, new LetvCallback.OnLetvErrorListener() {
            public void onError(HttpException error) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(activity, "focusAction", startTime, endTime);
                DebugLog.logErr(TAG, error.getMessage());
                ToastUtil.showMessage(activity, R.string.nonetwork);
                switch(error.getErrorCode()) {
                    default:
                        break;
                }
            }
        });
    }

    /**
     * @param currentIndex      当前列表
     * @param page              页码
     * @param isFresh           刷新类型
     */
    private void requestList(final int currentIndex, final int page, final boolean isFresh) {
        // Each branch sends one paged command for its list: privatePrograms with currentId, or
        // otherFocus or otherFollower with otherId, each with start set to page and limit set to
        // perPageNum. The time cost is stored under the command name on both success and error.
        if(currentIndex==0){
            final BrocastListViewAdapter adapter = (BrocastListViewAdapter) adapters.get(currentIndex);

            final long startTime;//记录单条命令开始时间
            startTime = System.currentTimeMillis();
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("currentId", userid+"");
            dataMap.put("start", page+"");
            dataMap.put("limit", perPageNum+"");
            CmdBody body = new CmdBody();
            body.cmd = "privatePrograms";
            body.data = dataMap;
            List<CmdBody> commands = new ArrayList<CmdBody>();
            commands.add(body);

            CmdHeader cmdHeader = new CmdHeader(getContext(),SPManager.getTimeCost(getContext(), "privatePrograms"));
            CmdData cmdData = new CmdData(commands, cmdHeader);

            final BrocastListRequest request = new BrocastListRequest();
            request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener(){
                public void onSuccess(Object object) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(getContext(), "privatePrograms", startTime, endTime);
                    if(object!=null){
                        BrocastInfoList mInfos = (BrocastInfoList) request.parser(object);
                        // A reply the parser turns into null sets the header to the network error
                        // and ends the refresh; the items and page counter are kept.
                        if(mInfos==null){
                            //网络不可用
                            errorView1.setImage(R.drawable.ico_unavailable_white);
                            errorView1.setText(R.string.net_error);
                            adapter.getRefreshListView().onRefreshComplete();
                        }else{
                            // For a non-empty page, page 1 replaces the list and later pages
                            // append. The error header goes once page 1 brings items, then the
                            // counter advances. Example: pages 1 and 2 each bring 10 items,
                            // leaving 20 rows and the counter at 3.
                            if(mInfos!=null&&mInfos.size()!=0){
                                if(page==1){
                                    adapter.getAllList().clear();
                                }
                                adapter.addList(mInfos);
                                com.ixdeto.sdk.ui.util.DebugLog.log("adapter.size", "adapter.addList(mInfos);"+adapter.isEmpty());
                                if(adapter.getAllList().size() > 0 && page==1){
                                    adapter.getRefreshListView().getRefreshableView().removeHeaderView(errorView1.getLayout());
                                }
                                adapter.notifyDataSetChanged();
                                com.ixdeto.sdk.ui.util.DebugLog.log("adapter.size", "notifyDataSetChanged() adapter.addList(mInfos);"+adapter.isEmpty());
                                adapter.getRefreshListView().onRefreshComplete();
                                currentPageBrocastIndex++;
                            }else{
                                adapter.getRefreshListView().onRefreshComplete();
                                if(isFresh && page>1){
                                    if(loadingText1 != null){
                                        loadingText1.setText(R.string.nomorebrocasts);
                                    }
                                    if(footerView1!=null){
                                        if(footerView1.getTag()!=null&&footerView1.getTag().equals("noAdded")){
                                            adapter.getRefreshListView().getRefreshableView().addFooterView(footerView1);
                                        }
                                    }

                                    footerView1.setTag("Added");

                                    if(adapter.getRefreshListView()!=null){
                                        adapter.getRefreshListView().getFooterLayout().hideAllViews();
                                        adapter.getRefreshListView().setNoMoreData(true);
                                    }
                                }
                                if(page==1){
                                    if(adapter.getAllList().size() == 0) {
                                        errorView1.setImage(R.drawable.ico_nobroadcasts);
                                        errorView1.setText(R.string.noBrocasts);
                                    }
                                }
                            }
                        }
                    }else{
                        // A null reply object is handled the same way as an empty page.
                        adapter.getRefreshListView().onRefreshComplete();
                        if(isFresh && page>1){
                            if(loadingText1 != null){
                                loadingText1.setText(R.string.nomorebrocasts);
                            }

                            if(footerView1!=null){
                                if(footerView1.getTag()!=null&&footerView1.getTag().equals("noAdded")){
                                    adapter.getRefreshListView().getRefreshableView().addFooterView(footerView1);
                                }
                            }
                            footerView1.setTag("Added");

                            if(adapter.getRefreshListView()!=null){
                                adapter.getRefreshListView().getFooterLayout().hideAllViews();
                                adapter.getRefreshListView().setNoMoreData(true);
                            }
                        }
                        if(page==1){
                            if(adapter.getAllList().size() == 0) {
                                errorView1.setImage(R.drawable.ico_nobroadcasts);
                                errorView1.setText(R.string.noBrocasts);
                            }
                        }
                    }
                }
            }, new LetvCallback.OnLetvErrorListener() {
                // An HTTP error records the time, sets the header to the network error and ends
                // the refresh; items already shown stay.
                public void onError(HttpException error) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(getContext(), "privatePrograms", startTime, endTime);
                    DebugLog.logErr(TAG, error.getMessage());
                    errorView1.setImage(R.drawable.ico_unavailable_white);
                    errorView1.setText(R.string.net_error);
                    adapter.getRefreshListView().onRefreshComplete();
                    switch(error.getErrorCode()) {
                        default:

                            break;
                    }
                }
            });
        }else if(currentIndex==1){
            // Same flow as the broadcast branch with errorView2, footerView2 and the following
            // counter, except that the null reply object is checked first.
            final FollowingListViewAdapter adapter = (FollowingListViewAdapter) adapters.get(currentIndex);


            final long startTime;//记录单条命令开始时间
            startTime = System.currentTimeMillis();
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("otherId", userid+"");
            dataMap.put("start", page+"");
            dataMap.put("limit", perPageNum+"");
            CmdBody body = new CmdBody();
            body.cmd = "otherFocus";
            body.data = dataMap;
            List<CmdBody> commands = new ArrayList<CmdBody>();
            commands.add(body);

            CmdHeader cmdHeader = new CmdHeader(getContext(),SPManager.getTimeCost(getContext(), "otherFocus"));
            CmdData cmdData = new CmdData(commands, cmdHeader);

            final FollowRequest request = new FollowRequest();
            request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener(){
                public void onSuccess(Object object) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(getContext(), "otherFocus", startTime, endTime);
                    // A null reply object works like an empty page: the footer is added only on a
                    // pull-up past page 1, and the empty state only on page 1 with no items.
                    if(object==null){
                        adapter.getRefreshListView().onRefreshComplete();
                        if(isFresh && page>1){
                            if(loadingText2 != null){
                                loadingText2.setText(R.string.nomorefollowing);
                            }

                            if(footerView2!=null){
                                if(footerView2.getTag()!=null&&footerView2.getTag().equals("noAdded")){
                                    adapter.getRefreshListView().getRefreshableView().addFooterView(footerView2);
                                }
                            }

                            footerView2.setTag("Added");

                            if(adapter.getRefreshListView()!=null){
                                adapter.getRefreshListView().getFooterLayout().hideAllViews();
                                adapter.getRefreshListView().setNoMoreData(true);
                            }
                        }
                        if(page==1){
                            if(adapter.getAllList().size() == 0) {
                                errorView2.setImage(R.drawable.ico_nofollow);
                                errorView2.setText(R.string.noFollowing);
                            }
                        }
                    }else{
                        FollowInfoList mInfos = (FollowInfoList) request.parser(object);
                        if(mInfos==null){
                            //网络不可用
                            errorView2.setImage(R.drawable.ico_unavailable_white);
                            errorView2.setText(R.string.net_error);
                            adapter.getRefreshListView().onRefreshComplete();
                        }else{
                            // Example: an account following 25 users, with a limit of 10, fills
                            // pages 1 to 3 and moves the counter to 4. A pull-up for page 4
                            // returns nothing and attaches the footer.
                            if(mInfos!=null&&mInfos.size()!=0){
                                if(page==1){
                                    adapter.getAllList().clear();
                                }
                                adapter.addList(mInfos);

                                if(adapter.getAllList().size() > 0 && page==1){
                                    adapter.getRefreshListView().getRefreshableView().removeHeaderView(errorView2.getLayout());
                                }

                                adapter.notifyDataSetChanged();
                                adapter.getRefreshListView().onRefreshComplete();
                                currentPageFollowingIndex++;
                            }else{
                                adapter.getRefreshListView().onRefreshComplete();
                                if(isFresh && page>1){
                                    if(loadingText2 != null){
                                        loadingText2.setText(R.string.nomorefollowing);
                                    }

                                    if(footerView2!=null){
                                        if(footerView2.getTag()!=null&&footerView2.getTag().equals("noAdded")){
                                            com.ixdeto.sdk.ui.util.DebugLog.log("TestInfo", "添加footerView2");
                                            adapter.getRefreshListView().getRefreshableView().addFooterView(footerView2);
                                        }
                                    }

                                    footerView2.setTag("Added");

                                    if(adapter.getRefreshListView()!=null){
                                        adapter.getRefreshListView().getFooterLayout().hideAllViews();
                                        adapter.getRefreshListView().setNoMoreData(true);
                                    }
                                }
                                if(page==1){
                                    if(adapter.getAllList().size() == 0) {
                                        errorView2.setImage(R.drawable.ico_nofollow);
                                        errorView2.setText(R.string.noFollowing);
                                    }
                                }
                            }
                        }
                    }
                }
            }, new LetvCallback.OnLetvErrorListener() {
                // An HTTP error sets the network error on the header and ends the refresh; the
                // counter is not changed.
                public void onError(HttpException error) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(getContext(), "otherFocus", startTime, endTime);
                    DebugLog.logErr(TAG, error.getMessage());
                    errorView2.setImage(R.drawable.ico_unavailable_white);
                    errorView2.setText(R.string.net_error);
                    adapter.getRefreshListView().onRefreshComplete();
                    switch(error.getErrorCode()) {
                        default:

                            break;
                    }
                }
            });
        }else if(currentIndex==2){
            // Same flow as the following branch, for followers, using errorView3, footerView3 and
            // the followers counter.
            final FollowersListViewAdapter adapter = (FollowersListViewAdapter) adapters.get(currentIndex);


            final long startTime;//记录单条命令开始时间
            startTime = System.currentTimeMillis();
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("otherId", userid+"");
            dataMap.put("start", page+"");
            dataMap.put("limit", perPageNum+"");
            CmdBody body = new CmdBody();
            body.cmd = "otherFollower";
            body.data = dataMap;
            List<CmdBody> commands = new ArrayList<CmdBody>();
            commands.add(body);

            CmdHeader cmdHeader = new CmdHeader(getContext(),SPManager.getTimeCost(getContext(), "otherFollower"));
            CmdData cmdData = new CmdData(commands, cmdHeader);

            final FollowRequest request = new FollowRequest();
            request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener(){
                public void onSuccess(Object object) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(getContext(), "otherFollower", startTime, endTime);
                    // A null reply object is handled like an empty page, showing the no-followers
                    // state only on page 1 with an empty list.
                    if(object==null){
                        adapter.getRefreshListView().onRefreshComplete();
                        if(isFresh && page>1){
                            if(loadingText3 != null){
                                loadingText3.setText(R.string.nomorefollowers);
                            }

                            if(footerView3!=null){
                                if(footerView3.getTag()!=null&&footerView3.getTag().equals("noAdded")){
                                    adapter.getRefreshListView().getRefreshableView().addFooterView(footerView3);
                                }
                            }

                            footerView3.setTag("Added");

                            if(adapter.getRefreshListView()!=null){
                                adapter.getRefreshListView().getFooterLayout().hideAllViews();
                                adapter.getRefreshListView().setNoMoreData(true);
                            }
                        }
                        if(page==1){
                            if(adapter.getAllList().size() == 0) {
                                errorView3.setImage(R.drawable.ico_nofollow);
                                errorView3.setText(R.string.noFollowers);
                            }
                        }

                    }else{
                        FollowInfoList mInfos = (FollowInfoList) request.parser(object);
                        if(mInfos==null){
                            //网络不可用
                            errorView3.setImage(R.drawable.ico_unavailable_white);
                            errorView3.setText(R.string.net_error);
                            adapter.getRefreshListView().onRefreshComplete();
                        }else{
                            // Page 1 with items clears the old rows first, so a pull-down reload
                            // replaces rows instead of doubling them.
                            if(mInfos!=null&&mInfos.size()!=0){
                                if(page==1){
                                    adapter.getAllList().clear();
                                }
                                adapter.addList(mInfos);

                                if(adapter.getAllList().size() > 0 && page==1){
                                    adapter.getRefreshListView().getRefreshableView().removeHeaderView(errorView3.getLayout());
                                }

                                adapter.notifyDataSetChanged();
                                adapter.getRefreshListView().onRefreshComplete();
                                currentPageFollowersIndex++;
                            }else{
                                adapter.getRefreshListView().onRefreshComplete();
                                if(isFresh && page>1){
                                    if(loadingText3 != null){
                                        loadingText3.setText(R.string.nomorefollowers);
                                    }

                                    if(footerView3!=null){
                                        if(footerView3.getTag()!=null&&footerView3.getTag().equals("noAdded")){
                                            adapter.getRefreshListView().getRefreshableView().addFooterView(footerView3);
                                        }
                                    }

                                    footerView3.setTag("Added");

                                    if(adapter.getRefreshListView()!=null){
                                        adapter.getRefreshListView().getFooterLayout().hideAllViews();
                                        adapter.getRefreshListView().setNoMoreData(true);
                                    }
                                }
                                if(page==1){
                                    if(adapter.getAllList().size() == 0) {
                                        errorView3.setImage(R.drawable.ico_nofollow);
                                        errorView3.setText(R.string.noFollowers);
                                    }
                                }
                            }
                        }
                    }
                }
            }, new LetvCallback.OnLetvErrorListener() {
                // An HTTP error leaves the counter and items unchanged, so the next pull-up asks
                // for the same page again.
                public void onError(HttpException error) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(getContext(), "otherFollower", startTime, endTime);
                    DebugLog.logErr(TAG, error.getMessage());
                    errorView3.setImage(R.drawable.ico_unavailable_white);
                    errorView3.setText(R.string.net_error);
                    adapter.getRefreshListView().onRefreshComplete();
                    switch(error.getErrorCode()) {
                        default:
                            break;
                    }
                }
            });
        }

    }

    /**
     * Bound to one page number given by initPagerItem. Pull-down reloads page 1, and pull-up asks
     * for that list's next page.
     */
    class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        private int currentIndex;
        public RefreshListener(int index){
            currentIndex=index;
        }

        //下拉刷新
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Before reloading, an attached end footer is removed and no-more-data cleared, or a
            // detached one is hidden, and the counter goes back to 1. Old items stay until page 1
            // returns and replaces them.
            switch(currentIndex){
                case 0:
                    BrocastListViewAdapter adapter = (BrocastListViewAdapter) adapters.get(currentIndex);

                    if(footerView1!=null){
                        if(footerView1.getTag()!=null&&footerView1.getTag().equals("Added")) {
                            adapter.getRefreshListView().getRefreshableView().removeFooterView(footerView1);
                            if(adapter.getRefreshListView()!=null){
                                adapter.getRefreshListView().setNoMoreData(false);
                            }
                        }else{
                            footerView1.setVisibility(View.GONE);
                        }
                    }
                    footerView1.setTag("noAdded");

                    currentPageBrocastIndex = 1;
                    break;
                case 1:
                    FollowingListViewAdapter followingListViewAdapter = (FollowingListViewAdapter) adapters.get(currentIndex);

                    if(footerView2!=null){
                        if(footerView2.getTag()!=null&&footerView2.getTag().equals("Added")) {
                            followingListViewAdapter.getRefreshListView().getRefreshableView().removeFooterView(footerView2);
                            if(followingListViewAdapter.getRefreshListView()!=null){
                                followingListViewAdapter.getRefreshListView().setNoMoreData(false);
                            }
                        }else{
                            footerView2.setVisibility(View.GONE);
                        }
                    }
                    footerView2.setTag("noAdded");

                    if(followingListViewAdapter.getRefreshListView()!=null){
                        followingListViewAdapter.getRefreshListView().setNoMoreData(false);
                    }
                    currentPageFollowingIndex = 1;
                    break;
                case 2:
                    FollowersListViewAdapter followersListViewAdapter = (FollowersListViewAdapter) adapters.get(currentIndex);

                    if(footerView3!=null){
                        if(footerView3.getTag()!=null&&footerView3.getTag().equals("Added")) {
                            followersListViewAdapter.getRefreshListView().getRefreshableView().removeFooterView(footerView3);
                            if(followersListViewAdapter.getRefreshListView()!=null){
                                followersListViewAdapter.getRefreshListView().setNoMoreData(false);
                            }
                        }else{
                            footerView3.setVisibility(View.GONE);
                        }
                    }

                    footerView3.setTag("noAdded");

                    if(followersListViewAdapter.getRefreshListView()!=null){
                        followersListViewAdapter.getRefreshListView().setNoMoreData(false);
                    }

                    currentPageFollowersIndex = 1;
                    break;
            }
            // isFresh is false, so an empty first page shows the empty state in the header instead
            // of the end footer.
            requestList(currentIndex, 1,false);
        }
        //上拉加载更多
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // isFresh true lets an empty reply attach the end footer. Example: after two full
            // pages the counter is 3, so pull-up asks for page 3, and an empty page 3 shows the
            // no-more message.
            if(currentIndex==0){
                requestList(currentIndex, currentPageBrocastIndex,true);
            }else if(currentIndex==1){
                requestList(currentIndex, currentPageFollowingIndex,true);
            }else if(currentIndex==2){
                requestList(currentIndex, currentPageFollowersIndex,true);
            }
        }
    }

    /**
     * Applies the layout for the given orientation to whichever face is visible. onClick calls it
     * after each change of face.
     */
    public void onConfigurationChange(Configuration configuration){
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            changeLandScape();
        }else{
            changePortrait();
        }
    }
    /**
     * On the profile card, landscape swaps to the compact title and hides the description, like
     * count and center view. On the list face it sets the pager to 60% of the list height
     * dimension; for example, 500 px becomes 300 px, with the cast to int dropping any fraction.
     */
    private void changeLandScape(){
        if(dialog1.getVisibility() == View.VISIBLE){
            topTitleView1.setVisibility(View.GONE);
            topTitleView2.setVisibility(View.VISIBLE);

            description.setVisibility(View.GONE);
            mLikeComponent.setVisibility(View.GONE);
            center_view.setVisibility(View.GONE);
        }else{
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mContainer.getLayoutParams();
            params.height = (int)(getContext().getResources().getDimensionPixelSize(R.dimen.follow_dialog_listview_height)*0.6);
            mContainer.setLayoutParams(params);
        }
    }

    /**
     * Undoes each landscape change: the full title, description, like count and center view
     * return, or the pager gets the full dimension height back.
     */
    private void changePortrait(){
        if(dialog1.getVisibility() == View.VISIBLE){
            topTitleView1.setVisibility(View.VISIBLE);
            topTitleView2.setVisibility(View.GONE);

            description.setVisibility(View.VISIBLE);
            mLikeComponent.setVisibility(View.VISIBLE);
            center_view.setVisibility(View.VISIBLE);
        }else{
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mContainer.getLayoutParams();
            params.height = getContext().getResources().getDimensionPixelSize(R.dimen.follow_dialog_listview_height);

            mContainer.setLayoutParams(params);
        }
    }

    private int getFitHeigh(int input) {
        return getContext().getResources().getDisplayMetrics().densityDpi / 440 * input;
    }

}
