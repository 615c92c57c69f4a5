/*
 * Subclass of ShowLiveActivity that wires it up at runtime: it reads the three intent extras into
 * the parent's fields, binds the layout's views and back-button listener, and then calls init.
 * onCreate installs a view-change notifier, registers this activity on it and injects the extras
 * before super.onCreate, so the later setContentView notification reaches onViewChanged with the
 * extras already set. hideReFreshAnimation and initPlayerController are routed through a
 * main-looper Handler so network callbacks can call them from any thread. IntentBuilder_ builds
 * intents for this class using the same extra keys.
 */
package com.selviria.leautocamera.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selviria.leautocamera.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowLiveActivity_
    extends ShowLiveActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys. Each one equals the name of the field it fills, and IntentBuilder_ writes under
     * the same keys.
     */
    public final static String ACTIVITY_NAME_EXTRA = "activityName";
    public final static String IS_LIVING_EXTRA = "isLiving";
    public final static String ACTIVITY_ID_EXTRA = "activityId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around super.onCreate and then restored, so listeners
        // registered in that window attach to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires notifyViewChanged, which binds the views and runs init,
        // after the extras were read.
        setContentView(R.layout.activity_show_live);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change rebinds the fields and calls init again, which starts a fresh
        // request.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        navigation_bar_right_ib = ((ImageButton) hasViews.findViewById(R.id.navigation_bar_right_ib));
        navigation_bar_title = ((TextView) hasViews.findViewById(R.id.navigation_bar_title));
        video_layout = ((RelativeLayout) hasViews.findViewById(R.id.video_layout));
        appBar = ((AppBarLayout) hasViews.findViewById(R.id.appBar));
        navigation_bar_left_ib = ((ImageButton) hasViews.findViewById(R.id.navigation_bar_left_ib));
        ll_connect_to_camera = ((LinearLayout) hasViews.findViewById(R.id.ll_connect_to_camera));
        iv_refresh = ((ImageView) hasViews.findViewById(R.id.iv_refresh));
        // Only the back button gets a click listener, mapped to goBack. A layout without that view
        // simply has no back action.
        if (navigation_bar_left_ib!= null) {
            navigation_bar_left_ib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ShowLiveActivity_.this.goBack();
                }

            });
        }
        // init runs last so that every view field it reads is already bound.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Keys that are absent keep the field's current value: null for the strings and false for
        // isLiving.
        if (extras_!= null) {
            if (extras_.containsKey(ACTIVITY_NAME_EXTRA)) {
                activityName = extras_.getString(ACTIVITY_NAME_EXTRA);
            }
            if (extras_.containsKey(IS_LIVING_EXTRA)) {
                isLiving = extras_.getBoolean(IS_LIVING_EXTRA);
            }
            if (extras_.containsKey(ACTIVITY_ID_EXTRA)) {
                activityId = extras_.getString(ACTIVITY_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras into the fields but does not rerun init, so a new intent changes
        // nothing on screen until the views are rebound.
        injectExtras_();
    }

    @Override
    public void hideReFreshAnimation() {
        // Posts even when already on the main thread, so the hide runs after the current message
        // finishes rather than immediately.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ShowLiveActivity_.super.hideReFreshAnimation();
            }

        });
    }

    @Override
    public void initPlayerController(final boolean walkCde) {
        // Posting moves player creation off the HTTP callback thread. walkCde is final so the
        // runnable can capture it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ShowLiveActivity_.super.initPlayerController(walkCde);
            }

        });
    }

    /**
     * Fluent builder whose setters store extras under this class's keys before launching
     * ShowLiveActivity_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ShowLiveActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShowLiveActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ShowLiveActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers the fragment so that the fragment receives the result. From a context that is
         * not an activity it falls back to startActivity, and the request code is dropped.
         */
        @Override
        public void startForResult(int requestCode) {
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

        public ShowLiveActivity_.IntentBuilder_ activityName(String activityName) {
            return super.extra(ACTIVITY_NAME_EXTRA, activityName);
        }

        public ShowLiveActivity_.IntentBuilder_ isLiving(boolean isLiving) {
            return super.extra(IS_LIVING_EXTRA, isLiving);
        }

        public ShowLiveActivity_.IntentBuilder_ activityId(String activityId) {
            return super.extra(ACTIVITY_ID_EXTRA, activityId);
        }

    }

}
