/*
 * Extends DetailsActivity with intent-extra injection, view binding and main-thread dispatch built
 * on the AndroidAnnotations runtime. On creation it registers itself for view-change notifications
 * and copies the launching intent's extras into inherited fields before the base onCreate runs.
 * Setting the layout then triggers onViewChanged, which looks up the views, attaches click
 * handlers and finally calls init. The overridden UI update methods repost their base versions to
 * the main looper, so callers on any thread can use them. IntentBuilder_ writes extras under the
 * same keys that injectExtras_ reads, and starts this screen from a context or a support fragment.
 */
package com.selviria.leautocamera.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.VideoInfo;
import com.selviria.leautocamera.ui.view.customview.MarqueeTextView;
import com.selviria.leautocamera.ui.view.customview.MyListView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailsActivity_
  extends DetailsActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Keys shared by the IntentBuilder_ setters and injectExtras_; each value survives the trip only
   * while both sides use the same string.
   */
  public static final String COMMENT_COUNT_EXTRA = "commentCount";
  public static final String HIGHT_URL_EXTRA = "hightUrl";
  public static final String ISDELETE_EXTRA = "isdelete";
  public static final String LIVE_STATUS_EXTRA = "liveStatus";
  public static final String LOCATION_EXTRA = "location";
  public static final String PROGRAM_ID_EXTRA = "programId";
  public static final String SEE_COUNT_EXTRA = "seeCount";
  public static final String THUMB_URL_EXTRA = "thumbUrl";
  public static final String TITLE_EXTRA = "title";
  public static final String TYPE_EXTRA = "type";
  public static final String UP_COUNT_EXTRA = "upCount";
  public static final String UP_LOAD_DATE_EXTRA = "upLoadDate";
  public static final String USER_ADDRESS_EXTRA = "userAddress";
  public static final String USER_ICON_EXTRA = "userIcon";
  public static final String USER_ID_EXTRA = "userId";
  public static final String USER_NAME_EXTRA = "userName";
  public static final String VIDEO_ID_EXTRA = "videoID";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so every Runnable posted through it runs on the UI thread, in the
   * order it was posted.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only for init_ and the base onCreate and then restored, so
    // listeners registered in that span go to this activity's notifier rather than to whichever
    // one was current before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This runs the overridden setContentView, whose notification drives onViewChanged, so views
    // are bound only after super.onCreate has returned.
    setContentView(R.layout.activity_details);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Extras are copied before super.onCreate, so the base class already sees them during its own
    // onCreate.
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant notifies after the layout is in place, so findViewById in
    // onViewChanged sees the new views; setting content again rebinds every field and calls init
    // once more.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static DetailsActivity_.IntentBuilder_ intent(Context context) {
    return new DetailsActivity_.IntentBuilder_(context);
  }

  /**
   * A builder made from a fragment lets startForResult deliver the result to that fragment instead
   * of its activity.
   */
  public static DetailsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new DetailsActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back-key branch applies only below SDK level 5; on any newer platform the condition is
    // false and the key goes straight to the base handler.
    if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // An id missing from the layout leaves its field null; the click-listener blocks below check
    // for null, but these plain assignments do not.
    teamMemberLayout = ((LinearLayout) hasViews.findViewById(R.id.team_member_layout));
    video_container = ((RelativeLayout) hasViews.findViewById(R.id.video_container));
    toolbar = ((RelativeLayout) hasViews.findViewById(R.id.toolbar));
    tv_location = ((MarqueeTextView) hasViews.findViewById(R.id.tv_location));
    tv_up_num = ((TextView) hasViews.findViewById(R.id.tv_up_num));
    tv_browse_num = ((TextView) hasViews.findViewById(R.id.tv_browse_num));
    tv_upload_time = ((TextView) hasViews.findViewById(R.id.tv_upload_time));
    addTaskLayout = ((LinearLayout) hasViews.findViewById(R.id.add_task_layout));
    rl_user_info = ((RelativeLayout) hasViews.findViewById(R.id.rl_user_info));
    bt_send_comment = ((Button) hasViews.findViewById(R.id.bt_send_comment));
    tv_play_position = ((TextView) hasViews.findViewById(R.id.tv_play_position));
    sb_play = ((SeekBar) hasViews.findViewById(R.id.sb_play));
    v_line = hasViews.findViewById(R.id.v_line);
    rl_text_content = ((RelativeLayout) hasViews.findViewById(R.id.rl_text_content));
    et_input_comment = ((EditText) hasViews.findViewById(R.id.et_input_comment));
    iv_up_icon = ((ImageView) hasViews.findViewById(R.id.iv_up_icon));
    iv_top_thumb = ((ImageView) hasViews.findViewById(R.id.iv_top_thumb));
    iv_play = ((ImageView) hasViews.findViewById(R.id.iv_play));
    video_layout = ((RelativeLayout) hasViews.findViewById(R.id.video_layout));
    iv_norecord_home = ((TextView) hasViews.findViewById(R.id.iv_norecord_home));
    shareButton = ((ImageButton) hasViews.findViewById(R.id.share_btn));
    tv_lable = ((TextView) hasViews.findViewById(R.id.tv_lable));
    tv_comment_num = ((TextView) hasViews.findViewById(R.id.tv_comment_num));
    ll__send_comment_content = ((LinearLayout) hasViews.findViewById(R.id.ll__send_comment_content));
    iv_head_icon = ((ImageView) hasViews.findViewById(R.id.iv_head_icon));
    tv_name = ((TextView) hasViews.findViewById(R.id.tv_name));
    lv_comment_list = ((MyListView) hasViews.findViewById(R.id.lv_comment_list));
    iv_refresh = ((ImageView) hasViews.findViewById(R.id.iv_refresh));
    navigation_bar_title = ((TextView) hasViews.findViewById(R.id.navigation_bar_title));
    // Each handler forwards a click to a DetailsActivity method and is attached only when its view
    // exists in the layout.
    if (video_layout != null) {
      video_layout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          DetailsActivity_.this.stopPlayVideo();
        }
      });
    }
    if (bt_send_comment != null) {
      bt_send_comment.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          DetailsActivity_.this.sendComment();
        }
      });
    }
      // The back button is not kept in a field; it is looked up only to attach goBack.
      View view = hasViews.findViewById(R.id.navigation_bar_left_ib);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailsActivity_.this.goBack();
            }
        });
      }
    if (iv_up_icon != null) {
      iv_up_icon.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          DetailsActivity_.this.updateUp();
        }
      });
    }
    if (iv_play != null) {
      iv_play.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          DetailsActivity_.this.startPlayVideo();
        }
      });
    }
    // init runs last, after every field and listener is set, so it can rely on the bound views.
    init();
  }

  private void injectExtras_() {
    // With no extras bundle nothing changes; otherwise only keys that are present overwrite
    // fields, so an absent key keeps the field's existing value, such as a default set in
    // DetailsActivity.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey(LIVE_STATUS_EXTRA)) {
        liveStatus = extras_.getInt(LIVE_STATUS_EXTRA);
      }
      if (extras_.containsKey(SEE_COUNT_EXTRA)) {
        seeCount = extras_.getInt(SEE_COUNT_EXTRA);
      }
      if (extras_.containsKey(USER_ADDRESS_EXTRA)) {
        userAddress = extras_.getString(USER_ADDRESS_EXTRA);
      }
      if (extras_.containsKey(TITLE_EXTRA)) {
        title = extras_.getString(TITLE_EXTRA);
      }
      if (extras_.containsKey(ISDELETE_EXTRA)) {
        // isdelete and upLoadDate are written as Boolean and Long objects, so they are read back
        // through getSerializable and cast; a value of another type under the same key would throw
        // ClassCastException here.
        isdelete = ((Boolean) extras_.getSerializable(ISDELETE_EXTRA));
      }
      if (extras_.containsKey(TYPE_EXTRA)) {
        type = extras_.getInt(TYPE_EXTRA);
      }
      if (extras_.containsKey(USER_NAME_EXTRA)) {
        userName = extras_.getString(USER_NAME_EXTRA);
      }
      if (extras_.containsKey(PROGRAM_ID_EXTRA)) {
        programId = extras_.getString(PROGRAM_ID_EXTRA);
      }
      if (extras_.containsKey(COMMENT_COUNT_EXTRA)) {
        commentCount = extras_.getInt(COMMENT_COUNT_EXTRA);
      }
      if (extras_.containsKey(HIGHT_URL_EXTRA)) {
        hightUrl = extras_.getString(HIGHT_URL_EXTRA);
      }
      if (extras_.containsKey(UP_LOAD_DATE_EXTRA)) {
        upLoadDate = ((Long) extras_.getSerializable(UP_LOAD_DATE_EXTRA));
      }
      if (extras_.containsKey(LOCATION_EXTRA)) {
        location = extras_.getString(LOCATION_EXTRA);
      }
      if (extras_.containsKey(VIDEO_ID_EXTRA)) {
        videoID = extras_.getInt(VIDEO_ID_EXTRA);
      }
      if (extras_.containsKey(THUMB_URL_EXTRA)) {
        thumbUrl = extras_.getString(THUMB_URL_EXTRA);
      }
      if (extras_.containsKey(UP_COUNT_EXTRA)) {
        upCount = extras_.getInt(UP_COUNT_EXTRA);
      }
      if (extras_.containsKey(USER_ID_EXTRA)) {
        userId = extras_.getString(USER_ID_EXTRA);
      }
      if (extras_.containsKey(USER_ICON_EXTRA)) {
        userIcon = extras_.getString(USER_ICON_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reading the extras makes the fields follow the replacement intent; keys missing from it
    // keep the values from the earlier intent.
    injectExtras_();
  }

  @Override
  public void setSeeCount(final int count) {
    // Posting means the base method runs later on the UI thread even when the caller is already on
    // it, so the caller returns before the view changes; every overridden method below works the
    // same way, and their calls run in the order they were made.
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        DetailsActivity_.super.setSeeCount(count);
      }
    });
  }

  @Override
  public void initPlayer(final VideoInfo.PlayInfo playInfo) {
    // The playInfo reference is captured as is; the player is set up only when the main looper
    // reaches this Runnable.
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        DetailsActivity_.super.initPlayer(playInfo);
      }
    });
  }

  @Override
  public void initAdapter() {
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        DetailsActivity_.super.initAdapter();
      }
    });
  }

  @Override
  public void setUpState(final int discover_fragment_uped_icon, final boolean enabled) {
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        DetailsActivity_.super.setUpState(discover_fragment_uped_icon, enabled);
      }
    });
  }

  @Override
  public void updateComment(final String comment) {
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        DetailsActivity_.super.updateComment(comment);
      }
    });
  }

  @Override
  public void showOrHideNoComment() {
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        DetailsActivity_.super.showOrHideNoComment();
      }
    });
  }

  @Override
  public void updateSeekbar(final int pos) {
    // A burst of seek updates queues one Runnable per call, and each call applies its position in
    // turn.
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        DetailsActivity_.super.updateSeekbar(pos);
      }
    });
  }

  @Override
  public void startRefresh() {
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        DetailsActivity_.super.startRefresh();
      }
    });
  }

  @Override
  public void setCommentCount(final int commentNum) {
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        DetailsActivity_.super.setCommentCount(commentNum);
      }
    });
  }

  @Override
  public void initUpCount(final int count) {
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        DetailsActivity_.super.initUpCount(count);
      }
    });
  }

  @Override
  public void hideRefresh() {
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        DetailsActivity_.super.hideRefresh();
      }
    });
  }

  public static class IntentBuilder_
    extends ActivityIntentBuilder<DetailsActivity_.IntentBuilder_>
  {

    /**
     * Set only by the fragment constructor; its presence decides which branch startForResult
     * takes.
     */
    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, DetailsActivity_.class);
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      // The fragment's activity becomes the context, so the fragment must be attached when the
      // builder is created.
      super(fragment.getActivity(), DetailsActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public void startForResult(int requestCode) {
      // A fragment starts the activity itself, so the result returns to the fragment's
      // onActivityResult; an Activity context goes through ActivityCompat with any options set on
      // the builder; any other context simply starts the activity, ignoring requestCode, and no
      // result comes back.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          Activity activity = ((Activity) context);
          ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent);
        }
      }
    }

    /**
     * Each setter stores one extra under its matching key and returns the builder for chaining;
     * int extras are read back with getInt and String extras with getString.
     */
    public DetailsActivity_.IntentBuilder_ liveStatus(int liveStatus) {
      return super.extra(LIVE_STATUS_EXTRA, liveStatus);
    }

    public DetailsActivity_.IntentBuilder_ seeCount(int seeCount) {
      return super.extra(SEE_COUNT_EXTRA, seeCount);
    }

    public DetailsActivity_.IntentBuilder_ userAddress(String userAddress) {
      return super.extra(USER_ADDRESS_EXTRA, userAddress);
    }

    public DetailsActivity_.IntentBuilder_ title(String title) {
      return super.extra(TITLE_EXTRA, title);
    }

    /**
     * Passed as a boxed Boolean so it is stored as Serializable, matching the getSerializable read
     * in injectExtras_.
     */
    public DetailsActivity_.IntentBuilder_ isdelete(Boolean isdelete) {
      return super.extra(ISDELETE_EXTRA, isdelete);
    }

    public DetailsActivity_.IntentBuilder_ type(int type) {
      return super.extra(TYPE_EXTRA, type);
    }

    public DetailsActivity_.IntentBuilder_ userName(String userName) {
      return super.extra(USER_NAME_EXTRA, userName);
    }

    public DetailsActivity_.IntentBuilder_ programId(String programId) {
      return super.extra(PROGRAM_ID_EXTRA, programId);
    }

    public DetailsActivity_.IntentBuilder_ commentCount(int commentCount) {
      return super.extra(COMMENT_COUNT_EXTRA, commentCount);
    }

    public DetailsActivity_.IntentBuilder_ hightUrl(String hightUrl) {
      return super.extra(HIGHT_URL_EXTRA, hightUrl);
    }

    /**
     * Passed as a boxed Long for the same reason, so injectExtras_ can read it through
     * getSerializable and cast it back.
     */
    public DetailsActivity_.IntentBuilder_ upLoadDate(Long upLoadDate) {
      return super.extra(UP_LOAD_DATE_EXTRA, upLoadDate);
    }

    public DetailsActivity_.IntentBuilder_ location(String location) {
      return super.extra(LOCATION_EXTRA, location);
    }

    public DetailsActivity_.IntentBuilder_ videoID(int videoID) {
      return super.extra(VIDEO_ID_EXTRA, videoID);
    }

    public DetailsActivity_.IntentBuilder_ thumbUrl(String thumbUrl) {
      return super.extra(THUMB_URL_EXTRA, thumbUrl);
    }

    public DetailsActivity_.IntentBuilder_ upCount(int upCount) {
      return super.extra(UP_COUNT_EXTRA, upCount);
    }

    public DetailsActivity_.IntentBuilder_ userId(String userId) {
      return super.extra(USER_ID_EXTRA, userId);
    }

    public DetailsActivity_.IntentBuilder_ userIcon(String userIcon) {
      return super.extra(USER_ICON_EXTRA, userIcon);
    }
  }

}
