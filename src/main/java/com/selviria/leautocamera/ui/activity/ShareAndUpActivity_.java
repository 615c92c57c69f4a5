/*
 * Fills in ShareAndUpActivity's fields and timing. onCreate reads the type extra, then
 * setContentView notifies onViewChanged, which binds the three views and calls init, so init
 * always sees both the type and the views. showVideos is reposted to the main thread.
 * IntentBuilder_ is the way in: type() stores the extra under TYPE_EXTRA, the same key
 * injectExtras_ reads.
 */
package com.selviria.leautocamera.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.DiscoverInfos;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

/**
 * Subclass of ShareAndUpActivity that fills type from the intent, binds the views, calls init()
 * and runs showVideos on the main thread. Start it through intent().
 */
public final class ShareAndUpActivity_
  extends ShareAndUpActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * One key for both writing the extra in the builder and reading it in injectExtras_.
   */
  public static final String TYPE_EXTRA = "type";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Puts this activity's notifier in place while super.onCreate runs, so the register call below
    // attaches this activity to its own notifier. Extras are read before super.onCreate so type is
    // ready first. The earlier notifier is put back after.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Fires onViewChanged through the override below, which binds the views and starts init.
    setContentView(R.layout.activity_share_and_up);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Runs after the layout is set, so every findViewById in onViewChanged finds the new views.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static ShareAndUpActivity_.IntentBuilder_ intent(Context context) {
    return new ShareAndUpActivity_.IntentBuilder_(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    navigation_bar_title = ((TextView) hasViews.findViewById(R.id.navigation_bar_title));
    lv_share_list = ((ListView) hasViews.findViewById(R.id.lv_share_list));
    tv_no_video = ((TextView) hasViews.findViewById(R.id.tv_no_video));
    init();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // Without extras or without the key, type keeps its default of 0.
    if (extras_ != null && extras_.containsKey(TYPE_EXTRA)) {
      type = extras_.getInt(TYPE_EXTRA);
    }
  }

  @Override
  public void showVideos(final List<DiscoverInfos> videos) {
    // Always posts, even from the main thread, so the list fills after the current message has
    // finished.
    handler_ .post(new Runnable() {


      @Override
      public void run() {
        // Calls the parent's version; calling showVideos here would post again, with no end.
        ShareAndUpActivity_.super.showVideos(videos);
      }
    });
  }

  public static class IntentBuilder_
    extends ActivityIntentBuilder<ShareAndUpActivity_.IntentBuilder_>
  {

    public IntentBuilder_(Context context) {
      super(context, ShareAndUpActivity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
      // Only an Activity can get a result back; any other context just starts the screen and the
      // request code is dropped.
      if (context instanceof Activity) {
        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent);
      }
    }

    /**
     * Stores type as an int extra under TYPE_EXTRA, the key injectExtras_ reads back.
     */
    public ShareAndUpActivity_.IntentBuilder_ type(int type) {
      return super.extra(TYPE_EXTRA, type);
    }
  }

}
