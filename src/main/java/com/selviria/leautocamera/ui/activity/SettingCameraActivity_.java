/*
 * Binds the camera settings screen to SettingCameraActivity and routes its callbacks, using the
 * AndroidAnnotations view-notifier pattern. onCreate swaps in this instance's notifier, registers
 * itself as the listener and inflates the layout. Each setContentView overload then triggers
 * onViewChanged, which looks up views into superclass fields and attaches click handlers that call
 * superclass actions before running init(). initViewAdas and initViewStatus defer their superclass
 * work to the main thread. IntentBuilder_ launches the screen from a Context or a support
 * Fragment, optionally for a result.
 */
package com.selviria.leautocamera.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.AdasInfo;
import com.selviria.leautocamera.domain.SettingInfo;
import com.selviria.leautocamera.ui.view.customview.SelectButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingCameraActivity_
        extends SettingCameraActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that delivers this activity's view-change callback; every
     * setContentView overload fires it, so onViewChanged runs after each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper rather than the creating thread, so work posted by initViewAdas and
     * initViewStatus always runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current static notifier so that init_ registers the
        // listener into it. The previous notifier is kept and restored after super.onCreate,
        // leaving the static state as it was for anything created afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is inflated after the notifier is restored. setContentView notifies
        // onViewChangedNotifier_ directly, so binding still reaches this activity.
        setContentView(R.layout.activity_setting_camera);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers into whichever notifier is current, which here is onViewChangedNotifier_.
        // Calling this outside the swap in onCreate would attach the listener to a different
        // notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notification follows the superclass call so that the new view hierarchy exists when
        // onViewChanged looks up ids.
        super.setContentView(layoutResID);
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

    /**
     * Both factories return a builder that targets this subclass, so the launched activity gets
     * the binding done here.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup assigns a superclass field. An id absent from the current layout leaves its
        // field null.
        this.rb_def_low = ((RadioButton) hasViews.findViewById(R.id.rb_def_low));
        this.bt_notiy_knock = ((SelectButton) hasViews.findViewById(R.id.bt_notiy_knock));
        this.rb_def_high = ((RadioButton) hasViews.findViewById(R.id.rb_def_high));
        this.rb_sens_high = ((RadioButton) hasViews.findViewById(R.id.rb_sens_high));
        this.rl_about_activity = ((RelativeLayout) hasViews.findViewById(R.id.rl_about_activity));
        this.bt_geek_experience = ((SelectButton) hasViews.findViewById(R.id.bt_geek_experience));
        this.rb_delay_high = ((RadioButton) hasViews.findViewById(R.id.rb_delay_high));
        this.rg_definition = ((RadioGroup) hasViews.findViewById(R.id.rg_definition));
        this.bt_sound = ((SelectButton) hasViews.findViewById(R.id.bt_sound));
        this.rl_update_pwd = ((RelativeLayout) hasViews.findViewById(R.id.rl_update_pwd));
        this.ll_geek_experience = ((LinearLayout) hasViews.findViewById(R.id.ll_geek_experience));
        this.tv_app_version = (TextView) hasViews.findViewById(R.id.tv_app_version);
        this.bt_notiy_offset = ((SelectButton) hasViews.findViewById(R.id.bt_notiy_offset));
        this.bt_notiy_start = ((SelectButton) hasViews.findViewById(R.id.bt_notiy_start));
        this.rg_sensitivity = ((RadioGroup) hasViews.findViewById(R.id.rg_sensitivity));
        this.navigation_bar_title = ((TextView) hasViews.findViewById(R.id.navigation_bar_title));
        this.rb_delay_low = ((RadioButton) hasViews.findViewById(R.id.rb_delay_low));
        this.bt_notiy_light = ((SelectButton) hasViews.findViewById(R.id.bt_notiy_light));
        this.rb_live_resolution_lagre = ((RadioButton) hasViews.findViewById(R.id.rb_live_resolution_lagre));
        this.rg_resolution = ((RadioGroup) hasViews.findViewById(R.id.rg_resolution));
        this.navigation_bar_right_ib = ((ImageButton) hasViews.findViewById(R.id.navigation_bar_right_ib));
        this.rl_update_fw = ((RelativeLayout) hasViews.findViewById(R.id.rl_update_fw));
        this.rg_live_resolution = ((RadioGroup) hasViews.findViewById(R.id.rg_live_resolution));
        this.rg_livedelay = ((RadioGroup) hasViews.findViewById(R.id.rg_livedelay));
        this.rb_resolution_mid_hdr = ((RadioButton) hasViews.findViewById(R.id.rb_resolution_mid_hdr));
        this.rb_live_resolution_mid = ((RadioButton) hasViews.findViewById(R.id.rb_live_resolution_mid));
        this.rb_resolution_lagre = ((RadioButton) hasViews.findViewById(R.id.rb_resolution_lagre));
        this.rb_live_resolution_little = ((RadioButton) hasViews.findViewById(R.id.rb_live_resolution_little));
        this.appBar = ((AppBarLayout) hasViews.findViewById(R.id.appBar));
        this.rb_sens_low = ((RadioButton) hasViews.findViewById(R.id.rb_sens_low));
        this.rb_sens_mid = ((RadioButton) hasViews.findViewById(R.id.rb_sens_mid));
        this.bt_record = ((SelectButton) hasViews.findViewById(R.id.bt_record));
        this.bt_mark = ((SelectButton) hasViews.findViewById(R.id.bt_mark));
        this.navigation_bar_left_ib = ((ImageButton) hasViews.findViewById(R.id.navigation_bar_left_ib));
        this.rb_resolution_little = ((RadioButton) hasViews.findViewById(R.id.rb_resolution_little));
        this.rb_delay_mid = ((RadioButton) hasViews.findViewById(R.id.rb_delay_mid));
        this.rb_resolution_mid = ((RadioButton) hasViews.findViewById(R.id.rb_resolution_mid));
        // Handlers forward to superclass methods. The null checks mean a layout without a given
        // row simply gets no handler instead of failing.
        if (rl_update_fw != null) {
            rl_update_fw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingCameraActivity_.this.updateFW();
                }
            });
        }
        // Rows that have no matching field are looked up into one reused local, since only their
        // click handler matters.
        View view = hasViews.findViewById(R.id.rl_resume_camera);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingCameraActivity_.this.clickReStoreFactory();
                }
            });
        }
        view = hasViews.findViewById(R.id.bt_second_resolution_two);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingCameraActivity_.this.bt_second_resolution_two();
                }
            });
        }
        view = hasViews.findViewById(R.id.rl_syn_time);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingCameraActivity_.this.synTime();
                }
            });
        }
        if (navigation_bar_left_ib != null) {
            navigation_bar_left_ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingCameraActivity_.this.goBack();
                }
            });
        }
        view = hasViews.findViewById(R.id.rl_sd_card_info);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingCameraActivity_.this.goSDCardInfo();
                }
            });
        }
        if (rl_about_activity != null) {
            rl_about_activity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingCameraActivity_.this.goAboutActivity();
                }
            });
        }
        if (rl_update_pwd != null) {
            rl_update_pwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingCameraActivity_.this.goSettingPwd();
                }
            });
        }
        // Runs last, after every field is bound and every listener is set, so init can rely on
        // them. A later setContentView call rebinds all fields and runs init again.
        init();
    }

    @Override
    public void initViewAdas(final AdasInfo adasInfo) {
        // Returns at once, and the superclass update runs later on the main thread. Callers off
        // the UI thread can therefore pass data here. Even a main-thread call is deferred until
        // the current message finishes.
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The qualified super call reaches SettingCameraActivity's implementation.
                        // An unqualified call would re-enter this override and keep posting
                        // without end.
                        SettingCameraActivity_.super.initViewAdas(adasInfo);
                    }
                }
        );
    }

    @Override
    public void initViewStatus(final SettingInfo settingInfo) {
        // Uses the same deferral as initViewAdas: the final parameter is captured and applied on
        // the main thread.
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        SettingCameraActivity_.super.initViewStatus(settingInfo);
                    }
                }
        );
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Set only by the Fragment constructor. When present, startForResult goes through the
         * fragment so that the fragment receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingCameraActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context for building the intent.
            super(fragment.getActivity(), SettingCameraActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Three paths follow. A builder made from a fragment uses the fragment. A builder made
            // from an Activity uses ActivityCompat with any stored launch options. Any other
            // Context falls back to a plain start.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            }  else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    // Passes lastOptions, the launch options kept by the base builder, so they
                    // apply to the result-returning start as well.
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so the activity is started
                    // plainly and requestCode goes unused.
                    context.startActivity(intent);
                }
            }
        }

    }
}
