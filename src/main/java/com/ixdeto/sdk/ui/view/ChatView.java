/*
 * Builds a chat overlay for a program that is live or being replayed. It holds a message list
 * backed by RecyclerViewAdapter, a text input bar, like, invite, share and full-screen buttons,
 * viewer and like counters, a pinned system-tip strip and hold-to-talk voice recording. Room
 * events enter through addOneMessage, which dispatches on each event's action code to add rows,
 * change counters or update the tip strip. Outgoing text, voice and likes become ChatEvent objects
 * that pass through sendMessage, which shows text and voice rows locally and then writes a Gson
 * copy to the LeSocket. A layout-change listener registered in resume and removed in stop detects
 * the soft keyboard; it shrinks and restores the view height and swaps the input bar with the
 * bottom buttons. Tip-strip height changes go through a debounced Handler message, so code that
 * changes the list calls setCmsTipsLayout instead of resizing directly.
 */
package com.ixdeto.sdk.ui.view;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdeto.sdk.socket.expand.LeSocket;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.adapter.RecyclerViewAdapter;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.FileManager;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.util.VoiceToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 固定节目的聊天界面。
 * 
 * <p>
 * 使用：initview-->设置监听-->设置数据源或显示列表-->addMessage/addMessageFinish
 * 
 * <p>
 * 如果改变高度，监听OnChatViewListener的onShowChatEvent和onCloseChatEvent事件，执行相应的操作。
 * 
 */

@SuppressLint("NewApi")
public class ChatView extends RelativeLayout {

    /**
     * Default uiFlag. The share-button, invite, look-info and own-join rules below apply only
     * while uiFlag equals this value.
     */
    private static final String UIFLAG_START_LIVE = "startLive";

    /**
     * Value that initView compares, as a string literal, to decide whether the voice button gets
     * the breathing hint.
     */
    private static final String UIFLAG_VIEW_LIVE = "videoLive";

    boolean mIsCanSendMessage = true;                                   //是否可以发消息

	/**
	 * Hidden on the first press handled by the record touch listener.
	 */
	private RelativeLayout voiceTips;                //语音弹出提示界面
	
	private TextView debugTV;

//呼吸动画
	private ImageView btnVoice;
	/**
	 * Overlay that plays the breathing animation beside the voice button. It is made invisible
	 * once the preference chatview_voice_click is true.
	 */
	private ImageView breath_iv;
	private Animation animationIn;
	private Animation animationVoice;
	
	/**
	 * Message list. Its visibility also serves as the open/closed state of the chat panel for the
	 * full-screen button, showBottomBtns, showChatView and the tip strip.
	 */
	private MRecyclerView chatRV;

    private LinearLayout shutupLL;                       //禁言标志
	

	public static float scroll_first = 0.3f;             //滑动距离与屏幕高度的比值
	public static float scroll_second = 0.6f;
	public static float scroll_third = 0.9f;
	
	/**
	 * Created in bindChat, which hands it mChatMessageList. The code here changes that list and
	 * then calls notifyDataSetChanged.
	 */
	private RecyclerViewAdapter adapter;
	
	byte[] mVoicebytes = null;
	/**
	 * Rows in display order, oldest first. Index size - 1 is the scroll target used throughout,
	 * which is -1 when the list is empty.
	 */
	private List<ChatEvent> mChatMessageList = new ArrayList<ChatEvent>();
	private List<Integer> mItemHeightlist = new ArrayList<Integer>();
	LinearLayout mMsgLayout;
	View mRootView;

	/**
	 * Outgoing channel. It is null until initSocket and again after stop; while it is null,
	 * sendMessage and addMessage return without doing anything.
	 */
	LeSocket mSocket;

	private EditText mMessageEditText;                     //聊天文本控件
	/**
	 * The send button and the editor action do nothing while this is null. Its id becomes the
	 * roomId of every outgoing event.
	 */
	private FixedProgramInfo mInfo;                      //固定节目直播信息 用来设置发出去的消息属性
	/**
	 * Set to VIEWER in initView. LIVER switches the bottom bar to the invite layout and makes text
	 * sends close the keyboard.
	 */
	private LiveMode mMode;                              //直播类型用来设置发出去的消息属性
	private FavorLayout mFavorLayout;                    //点赞动画
	private ImageView mPraiseIV;
	private TextView mViewerNumTV;
	private TextView mPraiseNumTV;

	private LinearLayout mPraiseLayout;                 //多次点赞功能
	private TextView viewersTotal;                      //观看人数总数

	/**
	 * Its visibility records whether the extra 55 dp of height is in place. showBottomBtns adds
	 * the 55 dp only when this is GONE, and hideBottomBtns removes it only when this is VISIBLE.
	 */
	private RelativeLayout chatOnlineUserLayout;
	private RelativeLayout sendMessageLayout;
	/**
	 * Button row. initView brings it in front of its siblings.
	 */
	private RelativeLayout chatBtns;
	private ImageView btnFullScreen;
	private ImageView btnInvite;
	/** The invite button's word, shown and hidden with it. */
	private View inviteWord;
	private ImageView btnSender;
	private ImageView btnSendMsg;
	private ImageView btnShare;
	private OnAddFavorCallBack mAddFavorCallBack;        //点赞回调

	public AudioRecord mAudioRecord;

	private RelativeLayout mCmsTipsView;                  //系统提示信息背景（头部）
	private LinearLayout mCmsTips;                      //系统提示信息
	/**
	 * Natural wrap-content height of the tip strip, measured in getCmsTipsHeight. The Handler uses
	 * it as the minimum strip height, and isOverTitle compares the current height against it.
	 */
	private int mCmsTipsViewHeight;                     //系统提示信息背景高度
	
	/**
	 * Never negative. setPersonsNum clamps it to zero, and modifyPersonNum skips any change that
	 * would take it below zero.
	 */
	private int mViewerNum;                              //观看人数
	/**
	 * initView reads it for the voice button's clickability. The record listener also reads it on
	 * each touch when the AppOps check fails.
	 */
	private boolean isAudioGrant = true;                //是否允许录音

	private boolean mIsCanChat = true;                 //判断权限

	private boolean isText = true;
	private float likeBtn_shutup = 0.2f;

	/**
	 * LIVER selects the broadcaster branch in displayBottomView and showBottomBtns, and every
	 * other value takes the viewer branch.
	 */
	public enum LiveMode{                              //内部聊天类：观看回看和主播显示机制
		VIEWER,LIVER,REPLAY,LiveMode
	}
	
	/**
	 * Invoked after a like animation, both for likes received from others in addOneMessage and for
	 * likes sent through sendMessage.
	 */
	public interface OnAddFavorCallBack {            
		public void favorCallBack();
	}

    /**
     * Host callbacks. Every call site checks the listener for null and falls back to a fixed local
     * value, for example 0 for getTitleBarTop and no invite for isShowInvite.
     */
    public interface OnChatViewListener {
        void onCloseChatEvent();                  //点击箭头关闭聊天界面
        void onShowChatEvent();                  //点击箭头弹出聊天界面
        boolean isAddPersonNum();                //是否增加人数
        boolean isShowShare();                   //是否显示分享btn
        boolean isShowInvite();
        boolean isShowLookInfo();                //是否显示OnLineUserView列表
        void setShowLookInfo(boolean isShow);
        void hideLookInfo();
        /**
         * Screen y in pixels. isOverTitle subtracts it from this view's own top as returned by
         * getLocationOnScreen.
         */
        int getTitleBarTop();                    //获得标题视图在屏幕中的顶部位置
        void onShowLookInfoEvent();              //OnLineUserView显示监听
    }

    private OnChatViewListener onChatViewListener;

	/**
	 * Also used for dp conversions and for loading the breathing animations.
	 */
	private Context context;
	/**
	 * Both constructors run init, which inflates the layout and wires all listeners. Field
	 * initializers such as uiFlag, handler and mVoiceHander have already run by then.
	 */
	public ChatView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public ChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

    /**
     * Read during init for the voice hint and the share button. A later setUIFlag call affects
     * only the checks made after it.
     */
    private String uiFlag = UIFLAG_START_LIVE;

    public void setUIFlag(String uiFlag) {
        this.uiFlag = uiFlag;
    }
	
	public void setOnChatViewListener (OnChatViewListener onChatViewListener) {
		this.onChatViewListener = onChatViewListener;
	}
	
	/**
	 * mVoiceToast is created here, after initView, and before any touch on the record button can
	 * arrive. sendMessageCount and maxSecond start at zero.
	 */
	private void init() {
		initView();
		sendMessageCount = 0;
		mVoiceToast = new VoiceToast(getContext());
		maxSecond = 0;
	}
	
	/**
	 * mFavorLayout is looked up in initView, so this setter only works after construction.
	 */
	public void setRegisterFavorDrawables (FavorLayout.RegisterFavorDrawables favorDrawables) {
		mFavorLayout.setFavorDrawables(favorDrawables);
	}

	private OnLineUserView mOnLineUserView;
	public RecyclerViewAdapter getAdapter () {
		return adapter;
	}
    public void setLookInfo(RecyclerViewAdapter.ShowLookInfoCallBack showLookInfoCallBack) {
        adapter.setShowLookInfoListener(showLookInfoCallBack);
    }

    public void setIsAudioGrant(boolean isAudioGrant)
    {
        this.isAudioGrant = isAudioGrant;
    }

    /**
     * Clears the adapter's look-info flag and jumps to the last row. Voice animators are refreshed
     * 500 ms later, after the scroll has had time to lay out rows. The Handler binds to the
     * calling thread's looper, so this must run on the UI thread.
     */
    public void goRecyclerViewBottom() {
        adapter.notifyDataSetChanged();

        adapter.setShouldDisplay(false);
        chatRV.scrollToPosition(mChatMessageList.size() - 1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.refreshVoiceAnimator();
            }
        },500);
    }
	
	private void initView() {
		// attachToRoot is true, so the layout's children become children of this view and the
		// findViewById calls below search them.
		mRootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_chatview, this, true);

		mPraiseIV = (ImageView) findViewById(R.id.id_video_chat_like_btn);
		mPraiseLayout = (LinearLayout) findViewById(R.id.chatview_praise_layout);
		mMessageEditText = (EditText) findViewById(R.id.id_chat_et1);

		voiceTips = (RelativeLayout) findViewById(R.id.chatview_voice_guide);
		breath_iv = (ImageView) findViewById(R.id.breath_iv);
		viewersTotal = (TextView) findViewById(R.id.chatview_totaltv);
		
		chatOnlineUserLayout = (RelativeLayout) findViewById(R.id.chatview_liveinfo);
		sendMessageLayout = (RelativeLayout) findViewById(R.id.chatview_message_rl);
		chatBtns = (RelativeLayout) findViewById(R.id.chatview_btns_rl);
		btnFullScreen = (ImageView) findViewById(R.id.chatview_fullscreen);
		btnInvite = (ImageView) findViewById(R.id.chatview_invite);
		inviteWord = findViewById(com.selviria.leautocamera.R.id.chatview_invite_word);
		btnSender = (ImageView) findViewById(R.id.chatview_sender);
		btnSendMsg = (ImageView) findViewById(R.id.chatview_send);
		btnShare = (ImageView) findViewById(R.id.chatview_share);
		btnVoice = (ImageView) findViewById(R.id.chatview_voice);
		
		//呼吸动画
		if ("videoLive".equals(uiFlag)) {
			boolean clicked = PreferenceUtil.getBoolean("chatview_voice_click", false, getContext());
			if (!clicked) {
				btnVoice.setImageResource(R.drawable.btn_voice_selector);
				initAnimation();
				bindViews();
			} else {
				btnVoice.setImageResource(R.drawable.btn_voice_noalpha_selector);
				breath_iv.setVisibility(View.INVISIBLE);
			}
		} else {
			btnVoice.setImageResource(R.drawable.btn_voice_noalpha_selector);
			breath_iv.setVisibility(View.INVISIBLE);
		}
		
		chatBtns.bringToFront();
		
		// Toggles the chat panel. The list's visibility decides the direction, and the host
		// performs the actual hide or show. When opening, it first scrolls to the last row so the
		// newest message is on screen.
		btnFullScreen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (chatRV.getVisibility() == View.VISIBLE) {
					btnFullScreen.setImageResource(R.drawable.btn_notfullscreen_selector);
					if (onChatViewListener != null) {
						onChatViewListener.onCloseChatEvent();
					}
				} else {
					btnFullScreen.setImageResource(R.drawable.btn_fullscreen_selector);
					if (adapter != null && adapter.getItemCount() > 0) {
						chatRV.scrollToPosition(adapter.getItemCount() -1);
					}
					if (onChatViewListener != null) {
						onChatViewListener.onShowChatEvent();
					}
				}
			}
		});
		
		// isAudioGrant still holds its default here, because the constructor runs initView before
		// any setter can be called.
		if (isAudioGrant) {
			DebugLog.log("isAudioGrant", isAudioGrant + " if");
			btnVoice.setClickable(true);
			btnVoice.setFocusable(true);
		} else {
			DebugLog.log("isAudioGrant", isAudioGrant + "else");
			btnVoice.setClickable(false);
			btnVoice.setFocusable(false);
		}
		
		btnInvite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mInviteCilckListener != null) {
					mInviteCilckListener.onClick(view);
				}
			}
		});
		
		// Focus drives the bottom area: gaining focus swaps in the input bar, and losing focus
		// restores the buttons.
		mMessageEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				DebugLog.log("ChatView", "focus is " + hasFocus);
				if (hasFocus) {
					hideBottomBtns();
				} else {
					showBottomBtns();
				}
			}
		});
		
		// Opens text input: makes the EditText focusable, focuses it, dims the hint and asks the
		// input method to show the keyboard.
		btnSender.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideBottomBtns();
				
				mMessageEditText.setFocusable(true);
				mMessageEditText.setFocusableInTouchMode(true);
				mMessageEditText.requestFocus();
				mMessageEditText.setHintTextColor(Color.argb(150, 255, 255, 255));
		        InputMethodManager inputManager =  
		                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        inputManager.showSoftInput(mMessageEditText, 0); 
			}
		});
		
		// Sends only when program info is set. Viewers keep the keyboard open after sending, while
		// other modes close it.
		btnSendMsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mInfo != null) {
					createSendData();
					if (mMode != LiveMode.VIEWER) {
						hideInputWindow();
					}
				}
			}
		});
		btnShare.setOnClickListener(shareOnClickListener);
		
		mCmsTips = (LinearLayout) findViewById(R.id.id_chat_tips);
		mCmsTipsView = (RelativeLayout) findViewById(R.id.id_chat_tips_view);
		// chatRV is looked up after the click listeners above were created. They read it only when
		// clicked, which happens after initView finishes.
		chatRV = (MRecyclerView) findViewById(R.id.id_chat_recyclerview);
		mFavorLayout = (FavorLayout) findViewById(R.id.id_chat_favor);
		mMsgLayout = (LinearLayout) findViewById(R.id.id_video_chat);
		mViewerNumTV = (TextView) findViewById(R.id.chatview_personnumtv);
		mPraiseNumTV = (TextView) findViewById(R.id.chatview_praisenum_tv);

		// Gives the online-user view a reference back to this chat view.
		mOnLineUserView = (OnLineUserView) findViewById(R.id.chatview_onlineuserview);
		mOnLineUserView.setChatView(this);
		
		// Kept for landscape sizing, where it is added to the screen width.
		mNavigationBarHeigh = Utils.getNavigationBarHeight(getContext());
	
		mMessageEditText.setOnEditorActionListener(editorActionListener);
		// Because the mode is set to VIEWER here, processShareBtn below calls displayBottomView
		// with VIEWER during construction.
		mMode = LiveMode.VIEWER;

		chatRV.setClickable(true);
		// A tap on the list runs resetChatView, which closes the keyboard, sends a like in
		// non-LIVER modes and restores any reduced height.
		chatRV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetChatView();
			}
		});
		
		mMessageEditText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scrollChatViewBottom();
			}
		});
		
		// On ACTION_DOWN, clearFocus is this ChatView's own, so it clears whichever descendant
		// holds focus. On ACTION_UP it scrolls to the bottom. Returning false leaves the touch to
		// the EditText's normal handling.
		mMessageEditText.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						clearFocus();
						break;
					case MotionEvent.ACTION_UP:
						scrollChatViewBottom();
						break;
				}
				return false;
			}
		});

		// The adapter exists only after this call, so no adapter call may come earlier in
		// initView.
		bindChat();

        processShareBtn();

//		*********************************************************************
//		这段代码，是为了在初始化时通过onChatViewListener判断是否显示btnShare，
//		但是在onChatViewListener并未设置好的时候就会执行此方法，导致设置无效。
//		*********************************************************************
        if (UIFLAG_START_LIVE.equals(uiFlag)) {
            boolean isHideShare = false;
            if (onChatViewListener != null) {
                if (onChatViewListener.isShowShare()) {
                    isHideShare = false;
                } else {
                    isHideShare = true;
                }
            }
            if (isHideShare) {
                btnShare.setVisibility(View.GONE);
                return;
            } else {
                if (LoginUtil.getLoginUserInfo(getContext()) == null) {
                    btnShare.setVisibility(View.GONE);
                    return;
                } else if (TextUtils.isEmpty(LoginUtil.getLoginUserInfo(getContext()).getSsoToken())) {
                    btnShare.setVisibility(View.GONE);
                    return;
                } else {
                    btnShare.setVisibility(View.VISIBLE);
                }
            }
        }
	}

    public void showBtnShare() {
        if (btnShare != null) {
            btnShare.setVisibility(View.VISIBLE);
        }
    }

    public void hideBtnShare() {
        if (btnShare != null) {
            btnShare.setVisibility(View.GONE);
        }
    }

	/**
	 * Closes the keyboard (which also restores the bottom buttons), sends a like through
	 * addFavorListener, and restores any height reduced by isOverTitle.
	 */
	public void resetChatView() {
		hideInputWindow();
		addFavorListener();
		resetChatRoomHeight();
	}
	
	private OnClickListener shareOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mShareClickListener != null) {
				mShareClickListener.onClick(v);
			}
		}
	};

    private OnClickListener mShareClickListener;
    private View.OnClickListener mInviteCilckListener = null;

    /**
     * Handles the IME action R.id.sendmsg and IME_NULL. Both return true even when mInfo is null.
     * This listener does not call hideInputWindow itself, but sendMessage still closes the
     * keyboard for LIVER or landscape.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == R.id.sendmsg || actionId == EditorInfo.IME_NULL) {
                if (mInfo != null) {
                    createSendData();
                }
                return true;
            }
            return false;
        }
    };

    //输入法弹出后若聊天界面高过标题栏，则降低聊天界面高度
	public void isOverTitle() {
		
		int[] location = new int[2];
		
		getLocationOnScreen(location);
		
		int h = 0;
		if (onChatViewListener != null) {
			h = onChatViewListener.getTitleBarTop();
		}
		
		// Zero or negative means this view's top is at or above the title bar's top. Example: top
		// 100 and title bar 160 give -60; with a 200 px strip measured at 180, mut is 20, and
		// since 60 > 20 the view shrinks to 250 dp.
		int overHeight = location[1] - h;
		if (overHeight <= 0) {
			int mut = 0;
			LayoutParams lp = (LayoutParams) mCmsTips.getLayoutParams();
			if (lp.height > mCmsTipsViewHeight) {
				mut = lp.height - mCmsTipsViewHeight;
			}
			if (Math.abs(overHeight) > mut) {
				isResetHeight = true;
				DebugLog.log("ChatView", "resetHeighting,,,");
				LayoutParams layoutParams = (LayoutParams) getLayoutParams();
				// Saves the first height seen so resetChatRoomHeight can restore it. Later shrinks
				// do not overwrite it.
				if (initHeight == 0) {
					initHeight = layoutParams.height;
				}
				layoutParams.height = (int) (250*getContext().getResources().getDisplayMetrics().density);
				setLayoutParams(layoutParams);
			}
			
			setCmsTipsLayout();
		}
		
		// Runs whether or not the height changed, so the newest row stays in view while the
		// keyboard is up.
		goRecyclerViewBottom();
	}
	/**
	 * 恢复高度
	 */
	public void resetChatRoomHeight() {
		// Acts only if a height was saved and a shrink is flagged. Clearing the flag first turns
		// repeated calls into no-ops until the next shrink.
		if (initHeight > 0 && isResetHeight) {
			isResetHeight = false;
			LayoutParams layout = (LayoutParams) getLayoutParams();
			layout.height = initHeight;
			setLayoutParams(layout);
			
			setCmsTipsLayout();
		}
	}
	
	/**
	 * Stores the flag in the adapter, and notifies the host only while this view is visible.
	 */
	public void setVisibleLookInfo(boolean isDisplay) {
		adapter.setShouldDisplay(isDisplay);
		if (getVisibility() == View.VISIBLE) {
			if (onChatViewListener != null) {
				onChatViewListener.onShowLookInfoEvent();
			}
		}
	}
	
	public MRecyclerView getRecycleView() {
		return chatRV;
	}
	
	/**
	 * Always clears the adapter flag. Only in startLive mode, and only when the host reports look
	 * info as shown, it turns look info off at the host and jumps to the last row.
	 */
	private void scrollChatViewBottom() {
		adapter.setShouldDisplay(false);
		if (UIFLAG_START_LIVE.equals(uiFlag)){
			
			boolean isShowLookInfo = false;
			if (onChatViewListener != null) {
				isShowLookInfo = onChatViewListener.isShowLookInfo();
			}
			if (isShowLookInfo) {
				if (onChatViewListener != null) {
					onChatViewListener.setShowLookInfo(false);
				}
				adapter.notifyDataSetChanged();
				chatRV.scrollToPosition(mChatMessageList.size() - 1);
			}
		}
	}
	
	/**
	 * 根据模式再刷新一下底部按钮
	 */
	private void processShareBtn() {
		if (mMode != LiveMode.LIVER) {
			displayBottomView(mMode);
		}
	}
	
    /**
     * Both branches leave the voice button clickable but GONE. The mode only decides whether the
     * invite button and its word are shown.
     */
    public void displayBottomView(LiveMode mode) {
        if (mode == LiveMode.LIVER) {
            btnInvite.setVisibility(View.VISIBLE);
            inviteWord.setVisibility(View.VISIBLE);
            btnVoice.setClickable(true);
            btnVoice.setFocusable(true);
		btnVoice.setVisibility(View.GONE);
        } else {
            btnInvite.setVisibility(View.GONE);
            inviteWord.setVisibility(View.GONE);
            btnVoice.setClickable(true);
            btnVoice.setFocusable(true);
		btnVoice.setVisibility(View.GONE);
        }
    }
	
	public void setShareOnClickListener (OnClickListener listener) {
		mShareClickListener = listener;
	}
	
	/**
	 * 观看人数，点赞人数
	 * @param liveId
	 */
	public void initViewerData(String liveId) {
		if (mOnLineUserView != null) {
			mOnLineUserView.onResume(liveId);
		}
		
	}
	
	/**
	 * 点赞人数 加一 
	 */
	public void AddFavorText() {
		modifyLoversNum("1"); 
	}
	
	public void updateViewersText() {
	}
	
	/**
	 * 设置数据源
	 */
	public void initSocket(LeSocket socket) {
		mSocket = socket;
		mChatMessageList.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 释放数据源
	 */
	private void releaseSocket() {
		if (mSocket != null) {
			mSocket = null;
		}
	}
	
	/**
	 * 设置邀请好友点击监听
	 * @param clickListener
	 */
	public void setOnInviteClickListener (View.OnClickListener  clickListener) {
		mInviteCilckListener = clickListener;
	}
	
	/**
	 * Sends a like (action 2, empty content) as the logged-in user and then adds one to the
	 * counter. It does nothing without program info or in LIVER mode. getLoginUserInfo is
	 * dereferenced without a null check, so a logged-in user is required.
	 */
	void addFavorListener() {
		if (mInfo == null) {
			return ;
		}
		if (mMode != LiveMode.LIVER) {
			ChatEvent data = new ChatEvent();
			data.setContent("");
			data.setRoomId(String.valueOf(mInfo.getId()));
			data.setUid(LoginUtil.getLoginUserInfo(getContext()).getUid());
			data.setNickName(LoginUtil.getLoginUserInfo(getContext()).getNickName());
			data.setPicture(LoginUtil.getLoginUserInfo(getContext()).getPicture());
			data.setDate(System.currentTimeMillis());
			data.setAction(2);
			sendMessage(data);

			// Runs even when sendMessage returned early because no socket is set.
			AddFavorText();
		}
	}
	
    /**
     * Does nothing while the list is hidden. In both modes it hides the send bar and shows the
     * button row, online-user bar, like area and favor layer. The 55 dp is added back only if the
     * online-user bar was GONE, so repeated calls don't grow the view. LIVER also shows invite,
     * which becomes INVISIBLE in startLive mode when the host declines it.
     */
    public void showBottomBtns() {
        if (chatRV.getVisibility() == View.VISIBLE) {
            if (mMode == LiveMode.LIVER) {
            	btnVoice.setClickable(true);
            	btnVoice.setFocusable(true);
            	btnVoice.setVisibility(View.GONE);
                btnInvite.setVisibility(View.VISIBLE);
                inviteWord.setVisibility(View.VISIBLE);
                boolean isShowInvite = false;
                if (onChatViewListener != null) {
                    isShowInvite = onChatViewListener.isShowInvite();
                }
                if (UIFLAG_START_LIVE.equals(uiFlag)) {
                    if (!isShowInvite) {
                        btnInvite.setVisibility(View.INVISIBLE);
                        inviteWord.setVisibility(View.INVISIBLE);
                    }
                }
                    chatBtns.setVisibility(View.VISIBLE);
                    btnFullScreen.setVisibility(View.VISIBLE);
                    sendMessageLayout.setVisibility(View.INVISIBLE);
                    if (chatOnlineUserLayout.getVisibility() == View.GONE) {
                        LayoutParams layout = (LayoutParams) getLayoutParams();
                        layout.height += Utils.dipToPx(context, 55);
                        setLayoutParams(layout);
                    }
                    chatOnlineUserLayout.setVisibility(View.VISIBLE);
                    mPraiseLayout.setVisibility(View.VISIBLE);
                    mFavorLayout.setVisibility(View.VISIBLE);
                } else {
                    chatBtns.setVisibility(View.VISIBLE);
                    btnFullScreen.setVisibility(View.VISIBLE);
                    sendMessageLayout.setVisibility(View.INVISIBLE);
                    if (chatOnlineUserLayout.getVisibility() == View.GONE) {
                        LayoutParams layout = (LayoutParams) getLayoutParams();
                        layout.height += Utils.dipToPx(context, 55);
                        setLayoutParams(layout);
                    }
                    chatOnlineUserLayout.setVisibility(View.VISIBLE);
                    mPraiseLayout.setVisibility(View.VISIBLE);
                    mFavorLayout.setVisibility(View.VISIBLE);
                }
            }
    }
    
    /**
     * Changes visibility only. Unlike hideBottomBtns, it leaves the height alone even though the
     * online-user bar goes GONE. The tip strip is hidden only when cmsTipsSwitch is on.
     */
    public void hideChatView() {
        if (cmsTipsSwitch) {
            mCmsTips.setVisibility(View.GONE);
        }
        chatRV.setVisibility(View.GONE);
        sendMessageLayout.setVisibility(View.INVISIBLE);
        chatOnlineUserLayout.setVisibility(View.GONE);
        chatBtns.setVisibility(View.INVISIBLE);
        mFavorLayout.setVisibility(View.GONE);
    }
    
    /**
     * Changes visibility only and adds no height. The send bar stays hidden, and the tip strip is
     * shown only when cmsTipsSwitch is on.
     */
    public void showChatView() {
        if (cmsTipsSwitch) {
            mCmsTips.setVisibility(View.VISIBLE);
        }
        chatRV.setVisibility(View.VISIBLE);
        sendMessageLayout.setVisibility(View.INVISIBLE);
        chatOnlineUserLayout.setVisibility(View.VISIBLE);
        chatBtns.setVisibility(View.VISIBLE);
        mFavorLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Inverse of showBottomBtns but without the list-visibility guard. It removes 55 dp only while
     * the online-user bar is still visible, then hides that bar.
     */
    public void hideBottomBtns() {
            	sendMessageLayout.setVisibility(View.VISIBLE);
            	chatBtns.setVisibility(View.GONE);
            	btnFullScreen.setVisibility(View.GONE);
            	if (chatOnlineUserLayout.getVisibility() == View.VISIBLE) {
            		LayoutParams layout = (LayoutParams) getLayoutParams();
            		layout.height -= Utils.dipToPx(context, 55);
            		setLayoutParams(layout);
            	}
            	chatOnlineUserLayout.setVisibility(View.GONE);
            	
            	mPraiseLayout.setVisibility(View.GONE);
            	mFavorLayout.setVisibility(View.GONE);
	}
    
    /**
     * Restores the buttons first, then hides the keyboard through this view's window token if the
     * input method reports itself active.
     */
    public void hideInputWindow() {
		showBottomBtns();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0 );
        }
	}
	/**
	 * setStackFromEnd keeps a short list anchored to the bottom edge, as a chat expects.
	 */
	private void bindChat() {
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		mLayoutManager.setStackFromEnd(true);
		chatRV.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		chatRV.setLayoutManager(mLayoutManager);
		chatRV.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		adapter = new RecyclerViewAdapter(getContext(), mChatMessageList,chatRV,mLayoutManager,debugTV);
		adapter.setRootView(this);
		chatRV.setAdapter(adapter);
	}
	
	/**
	 * Entry point for events received from the room. Action 1 is text or voice, 2 is a like, 4 is
	 * a join, 5 removes an online user, 9 is a system tip, 10 is a row added without the
	 * block-list check, and 11 raises the viewer total. Unknown codes are ignored.
	 */
	public void addOneMessage(ChatEvent chatEvent, boolean isToBottom) {
        if ((chatEvent.getAction() == 1) // 文字/语音
                || (chatEvent.getAction() == 2)) {// 点赞
            // Events from the current user are skipped for text and likes. sendMessage already
            // shows its own text and voice rows locally and plays the like animation. This needs a
            // logged-in user, since getLoginUserInfo is dereferenced.
            if (!chatEvent.getUid().equals(
                    LoginUtil.getLoginUserInfo(getContext()).getUid())) {
                if (chatEvent.getAction() == 1) {
                    if (!isBlocked(chatEvent)) {
                        mChatMessageList.add(chatEvent);
                        // Rows are stored even while hidden. setVisibility(VISIBLE) later
                        // refreshes the adapter and scrolls to them.
                        if (getVisibility() == View.VISIBLE) {
                            adapter.notifyDataSetChanged();

                            // No auto-scroll while the keyboard is up (isPop), or when the caller
                            // passed false.
                            if (isToBottom && !isPop) {
                                chatRV.scrollToPosition(mChatMessageList.size() - 1);
                            }

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.refreshVoiceAnimator();
                                }
                            }, 500);

                            setCmsTipsLayout();
                        }
                    }
                }
                if (chatEvent.getAction() == 2) {
                    mFavorLayout.addFavor();
                    if (mAddFavorCallBack != null) {
                        mAddFavorCallBack.favorCallBack();
                    }
                    AddFavorText();
                }
            }
            // 广播加入
        } else if (chatEvent.getAction() == 4) {
            if (!isBlocked(chatEvent)) {
                mChatMessageList.add(chatEvent);
                if (getVisibility() == View.VISIBLE) {
                    adapter.notifyDataSetChanged();

                    if (isToBottom && !isPop) {
                        chatRV.scrollToPosition(mChatMessageList.size() - 1);
                    }

                    setCmsTipsLayout();
                }
            }
            boolean isSelf = chatEvent.getUid().equals(
                    LoginUtil.getLoginUserInfo(getContext()).getUid());
            boolean isMaster = false;
            if (UIFLAG_START_LIVE.equals(uiFlag)) {
                if (onChatViewListener != null) {
                    isMaster = onChatViewListener.isAddPersonNum();
                }
            }
            //自己是主播时不对人数和用户列表进行修改
            if (mMode == LiveMode.LIVER && isMaster && isSelf) {
            } else {
                if (!mOnLineUserView.hasUser(chatEvent)) {
                    modifyPersonNum(PersonActionType.ADD);
                }
                mOnLineUserView.updateUser(chatEvent);
            }
        } else if (chatEvent.getAction() == 5) {
            mOnLineUserView.updateUser(chatEvent);
            modifyPersonNum(PersonActionType.SUBTRACT);
        } else if (chatEvent.getAction() == 9) {
            recentSystemComment = chatEvent;
            DebugLog.log("ChatView", "systemTips:" + chatEvent.toString());

            if (mCmsTips.getVisibility() == View.GONE) {
                cmsTipsSwitch = true;
                setCmsTipsData(chatEvent);
            } else {
                setTipsData(chatEvent);
            }

            setCmsTipsLayout();
        } else if (chatEvent.getAction() == 10) {
            // 禁言
            mChatMessageList.add(chatEvent);
            adapter.notifyDataSetChanged();

            if (isToBottom && !isPop) {
                chatRV.scrollToPosition(mChatMessageList.size() - 1);
            }

            setCmsTipsLayout();

        } else if (chatEvent.getAction() == 11) {
            addTotalViewers();
        }
    }

    /**
     * Debounce: a pending message 1000 is dropped and a new one is posted 200 ms ahead, so a burst
     * of calls produces one resize.
     */
    private void setCmsTipsLayout() {
        if (handler.hasMessages(1000)) {
            handler.removeMessages(1000);
        }
        handler.sendEmptyMessageDelayed(1000, 200);
    }
	
	/**
	 * Only action-1 events are added. The list always scrolls to the end here, regardless of
	 * isPop.
	 */
	public void addShareMessage(ChatEvent shareEvent) {
        if (shareEvent.getAction() == 1) {
			mChatMessageList.add(shareEvent);
			adapter.notifyDataSetChanged();
			
			chatRV.scrollToPosition(mChatMessageList.size() - 1);
			setCmsTipsLayout();
		}
	}

    //判断聊天是否被阻拦
    boolean isBlocked (ChatEvent chatEvent) {
        return RepertoireView.uidList.contains(chatEvent.getUid());
    }

    /**
     * Becoming visible refreshes rows added while hidden, scrolls to the end and raises this view
     * in front of its siblings. Every call, including a hide, runs hideInputWindow.
     */
    @Override
    public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			adapter.notifyDataSetChanged();
			chatRV.scrollToPosition(mChatMessageList.size() - 1);
			bringToFront();
		}
		hideInputWindow();
    }
	
	/**
	 * By Java precedence the test reads (action 1 and type != 0) or type 4, and all other events
	 * are dropped. Call addMessageFinish after a batch to schedule one tip-strip resize.
	 */
	public void addMessage(ChatEvent data) {
		if (mSocket == null) {
			return;
		}
		if (data.getAction() == 1 && data.getType() != 0 || data.getType() == 4) {
			mChatMessageList.add(data);
			adapter.notifyDataSetChanged();
			chatRV.scrollToPosition(mChatMessageList.size() - 1);
		}
	}
	public void addMessageFinish() {
		setCmsTipsLayout();
	}
	
	public void sendMessage(ChatEvent data) {
		if (mSocket == null ) {
			return;
		}
		// Likes only animate here. The counter is changed by callers such as addFavorListener.
		if (data.getAction() == 2 && mFavorLayout != null) {
			mFavorLayout.addFavor();
			if (mAddFavorCallBack != null) {
				mAddFavorCallBack.favorCallBack();
			}
		}else if(data.getAction() == 1 && data.getType() == 1) {
			String message = mMessageEditText.getText().toString().trim();
			if (TextUtils.isEmpty(message)) {
				mMessageEditText.requestFocus();
				return;
			}
			mMessageEditText.setText("");
			if (mMode == LiveMode.LIVER) {
				hideInputWindow(); 
			}
			// In landscape the keyboard is closed after every text send, whatever the mode.
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				hideInputWindow();
			}

		}
		// Text and voice rows are shown locally before sending, which is why addOneMessage skips
		// them when they come back from the room.
		if (data.getAction() == 1) {
			mChatMessageList.add(data);
			adapter.notifyDataSetChanged();
			chatRV.scrollToPosition(mChatMessageList.size() - 1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.refreshVoiceAnimator();
                }
            }, 500);

			if (onChatViewListener != null) {
				onChatViewListener.hideLookInfo();
			}

			setCmsTipsLayout();
		}
		
		
		// The outgoing copy carries only the fields listed. Version is overwritten with 101 after
		// being copied.
		ChatEvent sendData = new ChatEvent();
		sendData.setAction(data.getAction());
		sendData.setContent(data.getContent());
		sendData.setDate(data.getDate());
		sendData.setNickName(data.getNickName());
		sendData.setPicture(data.getPicture());
		sendData.setRoomId(data.getRoomId());
		sendData.setType(data.getType());
		sendData.setUid(data.getUid());
		sendData.setVersion(data.getVersion());
		sendData.setVoice(data.getVoice());

		sendData.setVersion(101);

		// Serialized with Gson and emitted under the event name "message". sendMessageCount counts
		// every emit.
		mSocket.sendMessage("message",new Gson().toJson(sendData));
		sendMessageCount ++;
	}
	public void addFavor(){
		mFavorLayout.addFavor();
	}

	/**
	 * Registers the keyboard detector on the send button's layout changes, which stop removes
	 * again, and reapplies the landscape size.
	 */
	public void resume() {
		mMessageEditText.setText("");
		btnSendMsg.addOnLayoutChangeListener(layoutChangeListener);
		// 没有录音权限时试录一次以触发权限请求
		mHasRecordAudioPermission  = hasVoicePermissionOps();
		if (!mHasRecordAudioPermission) {
			initAudio();
		}

		setLayoutParam();
	}

	/**
	 * Only landscape is resized here: width becomes screen width plus navigation bar height, and
	 * height becomes 250 dp. Any exception, such as null layout params before attachment, is
	 * swallowed and the size is left unchanged.
	 */
	private void setLayoutParam() {
		try {
			Configuration configuration = getResources().getConfiguration();// 获取设置的配置信息

			int ori = configuration.orientation; // 获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				LayoutParams layoutParams = (LayoutParams) getLayoutParams();
				layoutParams.width = Utils.getScreenWidth(getContext()) +mNavigationBarHeigh;
				layoutParams.height = (int) (250*getContext().getResources().getDisplayMetrics().density);
				setLayoutParams(layoutParams);
			}
		} catch (Exception e) {
		}
	}
	
	public void pause() {
	}
	
	public void start() {
		
	}
	/**
	 * Drops the socket so sends stop. Rows are cleared and voice playback stopped only while
	 * visible. The keyboard listener added in resume is always removed.
	 */
	public void stop() {
		releaseSocket();
		
		if (getVisibility() == View.VISIBLE) {
			mChatMessageList.clear();
			adapter.notifyDataSetChanged();
			adapter.stopPlayVoice();
		}

		if (onChatViewListener != null) {
			onChatViewListener.hideLookInfo();
		}
		
		btnSendMsg.removeOnLayoutChangeListener(layoutChangeListener);
	}
	
	// 录音逻辑
	private long mStartRecord = 0;
	/**
	 * Seconds counter advanced by countDownTime. Once it reaches 6, updateVoiceHL stops polling
	 * levels.
	 */
	private int maxSecond = 0; 

	private MediaRecorder mediaRecorder = null;

	/**
	 * Set when a take is finished, so a second completeRecord for the same take sends nothing.
	 * That happens when the auto-stop at nine seconds is followed by ACTION_UP.
	 */
	private boolean mIsMsgSendOut = false;

	private long mRecordDur;
	private int mPraiseNum = 0;

	private boolean mHasRecordAudioPermission = false;
	private int mNavigationBarHeigh =0;
	
	/**
	 * Resets per-take state, shows the recording toast, starts MediaRecorder and schedules the
	 * first countdown tick one second out.
	 */
	private void startRecord() {
        mIsMsgSendOut = false;
        mStartRecord = System.currentTimeMillis();
        maxSecond = 0;
        startRecordtip();
        recordVoiceMediaRecord();
        mVoiceHander.postDelayed(countDownTime, 1000);
	}
	
	private void completeRecord() {
		DebugLog.log("RecordVoice", "complete:" + !isCancelRecord + "," + !mIsMsgSendOut);
		// 判断是否取消录音
		if(!isCancelRecord && !mIsMsgSendOut){
			mIsMsgSendOut = true; 
			isCancelRecord = false;
			mRecordDur = System.currentTimeMillis() - mStartRecord; // 录音时间
			stopRecord();
			mVoiceHander.removeCallbacks(countDownTime);
		    mVoiceHander.removeCallbacks(mUpdateMicStatusTimer);

			// Takes shorter than one second are rejected with a toast. Otherwise whole seconds are
			// sent, truncated: 2700 ms gives 2.
			if (mRecordDur >= 1 * 1000) {
				int during = (int)(mRecordDur/1000);
				if (mInfo != null) {
					SendVoiceMessage(during);
				}
			} else {
				ToastUtil.showMessage(getContext(), R.string.voicemsg_short);
			} 
		} else {
			// Cancelled or already sent, so only the cancel flag is cleared for the next press.
			isCancelRecord = false;
		}
		
	}
	
	/**
	 * Stops the recorder and both timers. The flag makes the following completeRecord skip
	 * sending.
	 */
	private void cancelRecord() {
        isCancelRecord = true;
        stopRecord();
        mVoiceHander.removeCallbacks(countDownTime);
        mVoiceHander.removeCallbacks(mUpdateMicStatusTimer);
	}
	
	/**
	 * Recording continues while the finger stays inside the button's on-screen rect extended 300
	 * px upward. Leaving it cancels the take and shows the delete icon. Coming back after a cancel
	 * starts a fresh take with a new file and a reset counter. Nothing happens if the button has
	 * no visible rect.
	 */
	private void checkCancelRecord(MotionEvent event) {
			PointF mCurrentPoint = new PointF(event.getRawX(), event.getRawY());
			Rect r = new Rect();
			boolean visible = btnVoice.getGlobalVisibleRect(r);
			
			r.top -= 300;
			if (visible) {
				if (!r.contains((int) mCurrentPoint.x, (int) mCurrentPoint.y)) {
					mVoiceToast.updateView(R.drawable.toast_ico_delete, -1);
					cancelRecord();
				} else {
					if (isCancelRecord) {
						startRecord();
					}
					isCancelRecord = false;
				}
			}
	}

	/**
	 * Hold-to-talk handler: press records, move may cancel, release sends. Returning true keeps
	 * the whole gesture, including moves and release, for this handler.
	 */
	private OnTouchListener mRecordBtnOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				breath_iv.clearAnimation();
				// Stores that the button was pressed, so initView no longer starts the breathing
				// hint.
				PreferenceUtil.putBoolean("chatview_voice_click", true, getContext());
				btnVoice.setClickable(true);
				btnVoice.setFocusable(true);
				btnVoice.setImageResource(R.drawable.btn_voice_noalpha_selector);
				breath_iv.setVisibility(View.INVISIBLE);
				if (voiceTips.getVisibility() == View.VISIBLE) {
					voiceTips.setVisibility(View.GONE);
				}
				
				DebugLog.log("RecordVoice", "ACTION_DOWN");
				// Records when AppOps allows the microphone or, failing that, when isAudioGrant is
				// true. Otherwise an error toast is shown.
				if(hasVoicePermissionOps()) {
					startRecord();
				} else {
					if (isAudioGrant) {
						startRecord();
					} else {
						ToastUtil.showMessage(getContext(), R.string.record_audio_error);
					}
				}
				
				break;
				
			case MotionEvent.ACTION_UP:
				DebugLog.log("RecordVoice", "ACTION_UP");
				if(hasVoicePermissionOps()) {
					completeRecord();
				} else {
					if (isAudioGrant) {
						completeRecord();
					}					
				}
				// The toast closes on every release, whether or not anything was sent.
				close();
				break;
				
			case MotionEvent.ACTION_MOVE:
				DebugLog.log("RecordVoice", "ACTION_MOVE");
				if(hasVoicePermissionOps()) {
					checkCancelRecord(event);
				} else {
					if (isAudioGrant) {
						checkCancelRecord(event);
					}
				}				
				break;		
			// A system cancel stops without sending and marks the take cancelled.
			// mUpdateMicStatusTimer ends on its next run because stopRecord leaves mediaRecorder
			// null.
			case MotionEvent.ACTION_CANCEL:
				DebugLog.log("RecordVoice", "ACTION_CANCEL");
				close();
				stopRecord();
				mVoiceHander.removeCallbacks(countDownTime);
				isCancelRecord = true;
				break;				
			}

			return true;
		}
		
	};

	
	/**
	 * True from a cancel until the next completeRecord or until the finger re-enters the button
	 * area.
	 */
	boolean isCancelRecord = false;

	private VoiceToast mVoiceToast;
	
	/**
	 * Shows the first level icon with the hint text. showVoiceLH and ShowLeftTime later update
	 * this same toast.
	 */
	void startRecordtip() {
		VoiceToastView toastView = new VoiceToastView(getContext());
		toastView.setData(R.drawable.tape01, R.string.voice_toast_tip);
		mVoiceToast.show(toastView);
	}
	
	// 录音倒计时，第6秒起提示剩余时间，第9秒自动结束
	private Runnable countDownTime = new Runnable() {
		@Override
		public void run() {
			if (maxSecond >= 6 && maxSecond < 9) {
				mVoiceHander.postDelayed(this, 1000);
				int left = 9-maxSecond;
				ShowLeftTime(left);
			} else if(maxSecond >= 9) {
				mVoiceHander.removeCallbacks(this);
				completeRecord();
				close();
			}else{
				mVoiceHander.postDelayed(this, 1000);
			}
			maxSecond++;
		}
	};

	/**
	 * Reads the mediaRecorder field at run time, so polling stops once the recorder has been
	 * released and set to null.
	 */
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateVoiceHL(mediaRecorder);
		}
	};
	
	/**
	 * Amplitude divisor for the decibel estimate in updateVoiceHL.
	 */
	private int BASE = 600;
	private int SPACE = 200;// 间隔取样时间
	/**
	 * Uses the looper of the thread that builds the view. Both recording runnables post to it.
	 */
	Handler mVoiceHander = new Handler();

    // 开始录音
	void recordVoiceMediaRecord() {
		if (mediaRecorder != null) {
			stopRecord();
		}
		mediaRecorder = new MediaRecorder();

		String path = FileManager.getExternalCacheString(getContext());
		if(TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path,"temp.amr");

		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// 设置录音的声音来源
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置录制的声音的输出格式
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		// 设置声音的输出文件路径
		mediaRecorder.setOutputFile(file.getPath());
		// 声音的编码格式
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			// Starts level polling at once. The method re-posts itself every SPACE ms.
			updateVoiceHL(mediaRecorder);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void updateVoiceHL(MediaRecorder mediaRecorder) {
		// x / BASE is integer division, so amplitudes below 1200 give 0 dB. Example: 6000 / 600 =
		// 10, log10 gives 1, db = 20, and 20 / 8 = 2 selects level 3. Any db of 48 or more shows
		// level 7. After six seconds polling stops so the countdown icons are not overwritten.
		if (mediaRecorder != null && maxSecond < 6 ) {
			int x = mediaRecorder.getMaxAmplitude();
			int db = 0;// 分贝
			if (x / BASE > 1) {
				db = (int) (20 * Math.log10(x / BASE));
			}

			switch (db / 8) {
			case 0:
				showVoiceLH(1);
				break;
			case 1:
				showVoiceLH(2);
				break;
			case 2:
				showVoiceLH(3);
				break;
			case 3:
				showVoiceLH(4);
				break;
			case 4:
				showVoiceLH(5);
				break;
			case 5:
				showVoiceLH(6);
				break;
			case 6:
				showVoiceLH(7);
				break;
			default:
				showVoiceLH(7);
				break;

			}
			mVoiceHander.postDelayed(mUpdateMicStatusTimer, SPACE);
		} else {
			mVoiceHander.removeCallbacks(mUpdateMicStatusTimer);
		}
	}

	// 停止录制
	void stopRecord() {
		if (mediaRecorder != null) {

			try {
				// stop throws if no valid audio has been captured yet. The exception is ignored,
				// and release always runs and clears the field.
				mediaRecorder.stop();
			} catch (Exception e) {
			} finally {
				mediaRecorder.release();
				mediaRecorder = null;

			}
		}
	}

	// 按音量级别更换录音弹窗图片
	void showVoiceLH(int id) {
		if (id == 1) {
			id = R.drawable.tape01;
		} else if (id == 2) {
			id = R.drawable.tape02;
		} else if (id == 3) {
			id = R.drawable.tape03;
		} else if (id == 4) {
			id = R.drawable.tape04;
		} else if (id == 5) {
			id = R.drawable.tape05;
		} else if (id == 6) {
			id = R.drawable.tape06;
		} else if (id == 7) {
			id = R.drawable.tape07;
		}
		
		mVoiceToast.updateView(id, R.string.voice_toast_tip);

	}
	
	/**
	 * Maps 3, 2 and 1 to the countdown icons. Any other value passes -1 as the icon.
	 */
	void ShowLeftTime(int left) {
		int id = -1;
		if (left == 3) {
			id = R.drawable.toast_ico_3;
		}else if (left == 2) {
			id = R.drawable.toast_ico_2;
		}else if (left == 1) {
			id = R.drawable.toast_ico_1;
		}
		
		mVoiceToast.updateView(id, -1);
	}
	
	void close () {
		mVoiceToast.close();
	}
	
	/**
	 * Reads all of temp.amr into memory 512 bytes at a time. Returns null when the cache path is
	 * empty or reading fails, including when the file does not exist.
	 */
	public byte[] getVoiceBytes() {
		byte[] arry = null;
		
		ByteArrayOutputStream out_arr = new ByteArrayOutputStream();
		
		String path = FileManager.getExternalCacheString(getContext());
		if(TextUtils.isEmpty(path)) {
			return arry;
		} else {
			File voiceFile = new File(path,"temp.amr");
			try {
				FileInputStream in_file = new FileInputStream(voiceFile);
				byte[] buffer = new byte[512];
				int index = 0;
				while ((index = in_file.read(buffer, 0, 512)) != -1) {
					out_arr.write(buffer,0,index);
				}
				in_file.close();
				arry = out_arr.toByteArray();
			} catch (Exception e) {
				
			} finally {
				try {
					out_arr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return arry;
	}
	
	/**
	 * Caps the duration at 10. Content is the seconds followed by two apostrophes, for example
	 * 4''. The audio goes in voice as Base64 with default flags, as action 1, type 2.
	 */
	void SendVoiceMessage(int during) {
		if (during >= 10) {
			during = 10;
		}
		byte[] voiceBytes = getVoiceBytes();
		if (voiceBytes == null) {
			ToastUtil.showMessage(getContext(), R.string.record_audio_error);
			return;
		}
		String voice = Base64.encodeToString(voiceBytes, Base64.DEFAULT);
		ChatEvent data = new ChatEvent();
		data.setContent(String.valueOf(during)+"''");
		data.setVoice(voice);
		data.setRoomId(String.valueOf(mInfo.getId()));
		data.setUid(LoginUtil.getLoginUserInfo(getContext()).getUid());
		data.setNickName(LoginUtil.getLoginUserInfo(getContext()).getNickName());
		data.setPicture(LoginUtil.getLoginUserInfo(getContext()).getPicture());
		data.setDate(System.currentTimeMillis());
		data.setAction(1);
		data.setType(2);
		sendMessage(data);
	}
	
	/**
	 * Builds a text message (action 1, type 1) from the trimmed input as the logged-in user.
	 * Callers check mInfo for null first, because its id is read here.
	 */
	private void createSendData() {
		ChatEvent data = new ChatEvent();
		String message = mMessageEditText.getText().toString().trim();
		data.setContent(message);
		data.setRoomId(String.valueOf(mInfo.getId()));
		data.setUid(LoginUtil.getLoginUserInfo(getContext()).getUid());
		data.setNickName(LoginUtil.getLoginUserInfo(getContext()).getNickName());
		data.setPicture(LoginUtil.getLoginUserInfo(getContext()).getPicture());
		data.setDate(System.currentTimeMillis());
		data.setAction(1);
		data.setType(1);
		sendMessage(data);
	}
	
	/**
	 * 设置直播模式(观众、主播)
	 * @param mode
	 */
	public void setLiveMode (LiveMode mode) {
		mIsCanChat = true;
		mMode = mode;
		if (mMode == LiveMode.LIVER) {
			isText = true;
		} else {
			isText = true;
		}
		showBottomBtns();
	}
	
	public LiveMode getMode () {
		return mMode;
	}
	
	
	
	public void setOnAddFavorCallBack(OnAddFavorCallBack callBack) {
		mAddFavorCallBack = callBack;
	}
	
	public FixedProgramInfo getmInfo() {
		return mInfo;
	}

	public void setmInfo(FixedProgramInfo mInfo) {
		this.mInfo = mInfo;
	}
	
	public void readyDirectMessage(String name,String uid) {
		isText = true;
		String old_text = mMessageEditText.getText().toString();
		old_text = old_text + "@" + name;
		mMessageEditText.setText(old_text);
		mMessageEditText.setSelection(old_text.length());
		mMessageEditText.requestFocus();
        InputMethodManager inputManager =  
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        inputManager.showSoftInput(mMessageEditText,0);
	}
	
	/**
	 * Opens, starts and immediately stops an AudioRecord at 44.1 kHz mono 16-bit with the minimum
	 * buffer size; nothing is read from it. Exceptions are swallowed, and the recorder is stopped
	 * and released where possible.
	 */
	private void initAudio() {
		int frequency = 44100;
		int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		int bufferSizeInBytes = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
		AudioRecord audioRecord = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,frequency, channelConfiguration, audioEncoding,bufferSizeInBytes);
			audioRecord.startRecording();
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		} catch (Exception e) {
			if (audioRecord != null) {
				try {
					audioRecord.stop();
					audioRecord.release();
				} catch (Exception e2) {
				}
			}
		} finally {
			if (audioRecord != null) {
				try {
					audioRecord.stop();
					audioRecord.release();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Stores count as given but displays negative values as 0. numToStrK formats the text.
	 */
	public void setViewersTotal (int count) {
		mTotalViewersCount = count;
		if (viewersTotal != null) {
			if (count <= 0) {
				count = 0;
			}
			viewersTotal.setText(Utils.numToStrK(count));
		}
	}
	
	/**
	 * Raises the stored total by one and redisplays it.
	 */
	private void addTotalViewers () {
		mTotalViewersCount ++;
		setViewersTotal(mTotalViewersCount);
	}
	
	private int mTotalViewersCount = 0;
	/**
	 * Applied only when the TextView exists. Negative values become 0.
	 */
	public void setPersonsNum(int num){
		if (mViewerNumTV != null) {
			if (num > 0) {
				mViewerNum = num;
			} else {
				mViewerNum = 0;
			}
			mViewerNumTV.setText(Utils.numToStrK(mViewerNum));
		}
	}
	
	/**
	 * Adds the parsed integer to the like total. Unparseable text adds 0, and there is no lower
	 * bound: "1" adds one, "abc" adds nothing.
	 */
	public void modifyLoversNum(CharSequence text) {
		if (mPraiseNumTV != null) {
			int text_i = 0;
			try {
				text_i = Integer.parseInt(text.toString().trim());
			} catch (Exception e) {
			}
			mPraiseNum += text_i;
			mPraiseNumTV.setText(Utils.numToStrK(mPraiseNum));
		}
		
	}
	
	/**
	 * Negative values are ignored, leaving the previous total.
	 */
	public void setLoversNum (int num) {
		if (mPraiseNumTV != null && num >= 0) {
			mPraiseNum = num;
			mPraiseNumTV.setText(Utils.numToStrK(mPraiseNum));
		}
	}
	
	/**
	 * 修改人数
	 * @param actionType
	 */
	public void modifyPersonNum(PersonActionType actionType) {
		// Converts the enum to "1" or "-1" for the string overload below.
		if (actionType == PersonActionType.ADD) {
			modifyPersonNum("1");
		} else if (actionType == PersonActionType.SUBTRACT) {
			modifyPersonNum("-1");
		}
	}
	
	/**
	 * The text must match isNum. A change is dropped if it would take the count below zero; for
	 * example, a count of 0 with "-1" stays 0.
	 */
	public void modifyPersonNum(CharSequence text) {
		if (mViewerNumTV != null && isNum(text)) {
			int text_i = 0;
			try {
				text_i = Integer.parseInt(text.toString().trim());
			} catch (Exception e) {
			}
			
			if (mViewerNum + text_i >= 0) {
				mViewerNum += text_i;
				mViewerNumTV.setText(Utils.numToStrK(mViewerNum));
			}
		}
	}
	
	/**
	 * Accepts an optional minus sign, a nonzero first digit and at most eight digits. So "-1" and
	 * "12345678" match, while "0", "+1" and "123456789" do not.
	 */
	public boolean isNum(CharSequence input){
		Pattern p = Pattern.compile("-{0,1}[1-9][0-9]{0,7}");    
		Matcher m = p.matcher(input);    
		return m.matches(); 
	}
	
	/**
	 * Returns true below API 23. Otherwise it calls AppOpsManager.checkOpNoThrow(op, uid, package)
	 * through reflection and accepts only MODE_ALLOWED. Any reflection failure counts as not
	 * allowed.
	 */
	private boolean hasVoicePermissionOps() {
		boolean isAllowed = false;
		if(Build.VERSION.SDK_INT < 23) { // 6.0以前不进行权限检测
			isAllowed = true;
		} else { // 6.0以后通过AppOpsManager检查录音权限
			try {
				AppOpsManager appOpsManager= (AppOpsManager)(getContext().getSystemService(Context.APP_OPS_SERVICE));
				Class<AppOpsManager> c1 = AppOpsManager.class;
				@SuppressWarnings({ "rawtypes", "unchecked" })
				Class[] cArg = new Class[3];
				cArg[0] = Integer.TYPE;
				cArg[1] = Integer.TYPE;
				cArg[2] = String.class;
				Method method = c1.getDeclaredMethod("checkOpNoThrow", cArg);
				// 27: AppOpsManager 中隐藏的录音操作码
				Object object = method.invoke(appOpsManager, 27, android.os.Process.myUid(), getContext().getPackageName()); 
				isAllowed =  AppOpsManager.MODE_ALLOWED == ((Integer)object);
			} catch (Exception e) {
				e.printStackTrace();
				isAllowed = false;
			}
		}
		return isAllowed;
	}

    private boolean cmsTipsSwitch = false;//是否有后台消息提示（notice）
    /**
     * Last system tip, shown again by onConfigurationChange.
     */
    private ChatEvent recentSystemComment;//系统评论

    public void setCmsTipsSwitch(boolean cmsTipsSwitch) {
        this.cmsTipsSwitch = cmsTipsSwitch;
    }

    /**
     * 仅用于播放期间调用
     * @param tipsData
     */
    public void setCmsTipsData(ChatEvent tipsData) {
        recentSystemComment = tipsData;
        if (recentSystemComment != null && recentSystemComment.getType() == 1) {
            setCmsTipsVisible(true, tipsData);
        } else {
            setCmsTipsVisible(false, null);
        }
    }

	/**
	 * Names longer than 10 characters are cut to 10 plus an ellipsis. Example: a 12-character name
	 * becomes 11 characters, the name spans cover 0 to 11, and the message span starts at 15,
	 * after the four-space separator. uid is not read.
	 */
	private SpannableString setupMessage(String name, String message, int style, String uid) {
		String tname = name;
		if (tname.length() > 10) {
			tname = tname.substring(0, 10);
			tname = tname + "…";
		}
		
		String separator = "    ";
		SpannableString content= new SpannableString(tname+separator+message);
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.chat_tip_name_color_ff4f4f));
		content.setSpan(span, 0, tname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		content.setSpan(new StyleSpan(style), 0, tname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		
		int messageStart = tname.length() + separator.length();
		ForegroundColorSpan spanContent = new ForegroundColorSpan(getResources().getColor(R.color.chat_tip_message_color_fff586));
		content.setSpan(spanContent, messageStart, messageStart+message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		return content; 
	}
	
	View.OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
		
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
				int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Runs on every layout of the send button, and the EditText's screen position serves
			// as the keyboard signal.
			int[] location = new int[2];
			mMessageEditText.getLocationOnScreen(location);
			// 输入框离屏幕底部足够远时视为软键盘已弹出
			if (Utils.getScreenHeight(getContext()) - location[1] - mMessageEditText.getHeight() > 384) {
				DebugLog.log("ChatView", "layoutChangeListener pop ");
				// Keyboard up: hides look info and shrinks the view if it reaches the title bar.
				// In portrait it also marks the height as adjusted, so resetChatRoomHeight
				// restores it when the keyboard goes.
				isPop = true;

				setVisibleLookInfo(false);
				
				isOverTitle();
				//若是竖屏
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					isResetHeight = true;
				}
			} else {
				DebugLog.log("ChatView", "layoutChangeListener hide ");
				// Keyboard just went down in portrait: dropping focus from the input brings the
				// bottom buttons back through the focus listener.
				if (isPop) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						mMessageEditText.clearFocus();
					}
				}
				
				isPop = false;
				resetChatRoomHeight();
				// After a rotation (isFirst), a pending isSwitch or no pending look-info request
				// scrolls to the end and hides look info, consuming isSwitch. Otherwise look info
				// is shown again as before.
				if (isFirst) {
					if (adapter.getShouldDisplay() && !isSwitch) {
						setVisibleLookInfo(true);
					} else {
						isSwitch = false;
						chatRV.scrollToPosition(mChatMessageList.size() - 1);
						setVisibleLookInfo(false);
					}
				} else {
					if (adapter.getShouldDisplay()) {
						setVisibleLookInfo(true);
					}
				}
			}
			// Refreshes voice animators on every layout change of the send button, whichever
			// branch ran above.
			adapter.refreshVoiceAnimator();
			
		}
	};
	
	//***************************************************************************

	public void setIsPop(boolean isPop) {
		this.isPop = isPop;
	}

	public boolean isPop = false;//标识软键盘是否弹出
	public int initHeight = 0;//ChatView初始高度
	public int initHeadsHeight = 0;
	public boolean isResetHeight = false;//判断是否自动调整了高度
	/**
	 * Set by onConfigurationChange. It selects the rotation-aware branch of the keyboard-hide
	 * path.
	 */
	public boolean isFirst;
	public boolean isSwitch = false;//判断是否切换横竖屏

	/**
	 * Lets the strip wrap its content for one layout pass, records the measured height, then
	 * schedules the debounced resize. It is skipped while the strip is GONE. The global-layout
	 * listener removes itself, so it runs once per call.
	 */
	private void getCmsTipsHeight() {
		
		if (mCmsTips.getVisibility() != View.GONE) {
			LayoutParams lp = (LayoutParams) mCmsTips.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			mCmsTips.setLayoutParams(lp);
			ViewTreeObserver observer = mCmsTips.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					mCmsTips.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					mCmsTipsViewHeight = mCmsTips.getMeasuredHeight();
					setCmsTipsLayout();
					
				}
			});
		}
	}
	
	/**
	 * Hides a visible strip (INVISIBLE keeps its space) while the text is replaced and remeasured.
	 * The Handler's layout pass makes it visible again when the list is showing. A tap on the text
	 * asks the adapter for the sender's info, passing false when the sender is the current user.
	 */
	public void setTipsData(final ChatEvent chatEvent) {
		if (chatEvent != null) {
			if (mCmsTips.getVisibility() == View.VISIBLE) {
				mCmsTips.setVisibility(INVISIBLE);
			}
			TextView message = (TextView) mCmsTips.findViewById(R.id.id_chat_tips_message);
			message.setText(setupMessage(chatEvent.getNickName(), chatEvent.getContent(), Typeface.BOLD, chatEvent.getUid()));
			getCmsTipsHeight();
			
			message.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    boolean isSelf = chatEvent.getUid().equals(
                            LoginUtil.getLoginUserInfo(getContext()).getUid());
                    adapter.requestUserInfo(chatEvent.getUid(), !isSelf);
                }
			});
		}
	}
	
	/**
	 * Remembers the tip, sets the strip's visibility and text, and scrolls the list to the last
	 * row.
	 */
	public void setCmsTipsVisible (boolean isDisplay, ChatEvent chatEvent) {
		recentSystemComment = chatEvent;
		if (isDisplay) {
			mCmsTips.setVisibility(VISIBLE);
		} else {
			mCmsTips.setVisibility(GONE);
		}
		setTipsData(recentSystemComment);
		//recyclerView滑动至底部
		chatRV.scrollToPosition(adapter.getItemCount() - 1 );
	}

    public enum PersonActionType {
        ADD,SUBTRACT
    }

	/**
	 * Recomputes sizes for the new orientation. Landscape uses a 250 dp height and the screen
	 * width plus the navigation bar, with list and strip widths from Utils.getScreenHeight.
	 * Portrait uses a 350 dp height and the screen width. The remembered tip is shown again only
	 * when the switch is on and the list visible.
	 */
	public void onConfigurationChange(Configuration newConfig) {
		isFirst = true;
		DebugLog.log("ChatView", "onConfigurationChange");
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LayoutParams params = (LayoutParams) chatRV.getLayoutParams();
			params.width = Utils.getScreenHeight(getContext());
			chatRV.setLayoutParams(params);
			
			LayoutParams params1 = (LayoutParams) mCmsTips.getLayoutParams();
			params1.width = Utils.getScreenHeight(getContext());
			mCmsTips.setLayoutParams(params1);
			
			
			LayoutParams layout = (LayoutParams) getLayoutParams();
			layout.width = Utils.getScreenWidth(getContext())+mNavigationBarHeigh;
			layout.height = (int) (250*getContext().getResources().getDisplayMetrics().density);
			setLayoutParams(layout);
			
			//*********添加cms提示信息**********
				if (cmsTipsSwitch && chatRV.getVisibility() == View.VISIBLE) {
					if (recentSystemComment != null) {
						setCmsTipsVisible(true, recentSystemComment);
					} else {
						setCmsTipsVisible(false, null);
					}
				}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			LayoutParams params = (LayoutParams) chatRV.getLayoutParams();
			params.width = Utils.getScreenWidth(getContext());
			chatRV.setLayoutParams(params);
			
			LayoutParams params1 = (LayoutParams) mCmsTips.getLayoutParams();
			params1.width = Utils.getScreenWidth(getContext());
			mCmsTips.setLayoutParams(params1);
			
			LayoutParams layout = (LayoutParams) getLayoutParams();
			layout.width = Utils.getScreenWidth(getContext());
			layout.height = (int) (350*getContext().getResources().getDisplayMetrics().density);
			setLayoutParams(layout);
			
			//*********添加cms提示信息**********
				 if (cmsTipsSwitch && chatRV.getVisibility() == View.VISIBLE) {
					 if (recentSystemComment != null) {
						 setCmsTipsVisible(true, recentSystemComment);
					 } else {
						 setCmsTipsVisible(false, null);
					 }
				 }
		}
		mOnLineUserView.onConfigurationChanged(newConfig);
		adapter.onConfigurationChanged(newConfig);
		// isSwitch and isFirst steer the next keyboard-hide in layoutChangeListener. isResetHeight
		// is cleared because the height was just set explicitly, so resetChatRoomHeight won't
		// bring back a pre-rotation height.
		isSwitch = true;
		isResetHeight = false;
		
		//*********添加cms提示信息**********
		setCmsTipsLayout();
	}
	
    /**
     * Runs the debounced resize. It first sets the strip to its measured natural height. After
     * that layout, it asks the adapter for a height via getAdHeigh and never goes below the
     * natural height: a measured 120 with an adapter result of 90 stays 120. The strip is visible
     * only while the list is. Any exception is swallowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
			if (mCmsTips.getVisibility() != View.GONE) {
				LayoutParams lp = (LayoutParams) mCmsTips.getLayoutParams();
				lp.height = mCmsTipsViewHeight;
				mCmsTips.setLayoutParams(lp);
				ViewTreeObserver observer = mCmsTips.getViewTreeObserver();
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						mCmsTips.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						LayoutParams lp = (LayoutParams) mCmsTips.getLayoutParams();
						int heigh = adapter.getAdHeigh(mCmsTipsViewHeight);
						
						if (heigh < mCmsTipsViewHeight) {
							heigh = mCmsTipsViewHeight;
						}
						lp.height = heigh;
						mCmsTips.setLayoutParams(lp);
						if (chatRV.getVisibility() == View.VISIBLE) {
							mCmsTips.setVisibility(VISIBLE);
						}else{
							mCmsTips.setVisibility(INVISIBLE);
						}
						
					}
				});
				
			}
      } catch (Exception e) {
		}
		
		
			return false;
		}
	});


    /**
     * Incremented on each socket emit in sendMessage and reset in init.
     */
    int sendMessageCount = 0;
	//*************说话时呼吸动画********************
    private void bindViews() {
        // Starts the breathing hint once. The first press on the voice button clears it.
        breath_iv.startAnimation(animationIn);
    }
    
	private void initAnimation() {
        animationVoice = AnimationUtils.loadAnimation(context, R.anim.voice_button_anim);
        animationIn = AnimationUtils.loadAnimation(context, R.anim.voice_button_in_anim);
    }
	
	/**
	 * 	设置显示邀请按钮
	 */
	public void setBtnInviteVisible(){
		// Shows the invite button and its word regardless of mode. A later showBottomBtns call can
		// hide them again.
		if (btnInvite != null) {
			btnInvite.setVisibility(View.VISIBLE);
			inviteWord.setVisibility(View.VISIBLE);
		}
	}
	
	public void setBtnInviteGone() {
		// Hides the invite button and its word. Only btnInvite is null-checked before both are
		// changed.
		if (btnInvite != null) {
			btnInvite.setVisibility(View.GONE);
			inviteWord.setVisibility(View.GONE);
		}
	}
}
