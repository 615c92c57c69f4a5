/*
 * Subclasses CameraFragment to bind its views and click handlers and to move chosen calls onto the
 * right thread. onCreate registers this fragment with its own OnViewChangedNotifier, and
 * onCreateView keeps the root view in contentView_. onViewCreated then fires that notifier, so
 * onViewChanged looks up each view through findViewById, attaches click listeners that forward to
 * CameraFragment methods, and finally calls init. Thirteen UI methods are reposted to the main
 * looper through handler_, and three others run on BackgroundExecutor, so each of these overrides
 * returns before its work runs. FragmentBuilder_ creates the instance and applies the arguments it
 * collected.
 */
package com.selviria.leautocamera.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.ui.view.customview.MyButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraFragment_
    extends CameraFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance only; it is made the current notifier just for the span of
     * onCreate, so that registration lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the root view returned by onCreateView; it is null before that and after
     * onDestroyView, and findViewById depends on this.
     */
    private android.view.View contentView_;
    /**
     * Bound to the main looper, so its posts run on the UI thread whichever thread calls the
     * overrides below.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored after super.onCreate, so registrations made
        // during this onCreate, including the one in init_, go to onViewChangedNotifier_, and
        // later ones go back to the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so lookups return null, and
        // onViewChanged would leave the fields null and skip their listeners.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    /**
     * Entry point for creating this fragment with arguments; build in FragmentBuilder_ returns the
     * instance.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
        android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The superclass gets the first chance to build the view; only a null result falls back to
        // inflating R.layout.fragment_camera without attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_camera, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so findViewById returns null during and after teardown and this
        // fragment no longer holds the old view tree.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_; this runs before super.onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, when contentView_ is already set, so onViewChanged can
        // find the views through findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is assigned from the root view by id; an id not present in the layout leaves
        // that field null.
        ll_connect_to_camera = ((LinearLayout) hasViews.findViewById(R.id.ll_connect_to_camera));
        fl_video = ((FrameLayout) hasViews.findViewById(R.id.fl_video));
        rl_connect_page = ((RelativeLayout) hasViews.findViewById(R.id.rl_connect_page));
        rl_container = ((RelativeLayout) hasViews.findViewById(R.id.rl_container));
        tv_tip = ((TextView) hasViews.findViewById(R.id.tv_tip));
        tv_new_incident = ((TextView) hasViews.findViewById(R.id.tv_new_incident));
        bt_click_connect = ((Button) hasViews.findViewById(R.id.bt_click_connect));
        ll_normal_page = ((LinearLayout) hasViews.findViewById(R.id.ll_normal_page));
        rl_three = ((RelativeLayout) hasViews.findViewById(R.id.rl_three));
        iv_three_icon = ((ImageView) hasViews.findViewById(R.id.iv_three_icon));
        rl_first = ((RelativeLayout) hasViews.findViewById(R.id.rl_first));
        tv_two_text = ((TextView) hasViews.findViewById(R.id.tv_two_text));
        tv_little_tip = ((TextView) hasViews.findViewById(R.id.tv_little_tip));
        iv_first_icon = ((ImageView) hasViews.findViewById(R.id.iv_first_icon));
        bt_go_photo = ((ImageView) hasViews.findViewById(R.id.bt_go_photo));
        bt_take_photo = ((MyButton) hasViews.findViewById(R.id.bt_take_photo));
        iv_three = ((ImageView) hasViews.findViewById(R.id.iv_three));
        iv_refresh = ((ImageView) hasViews.findViewById(R.id.iv_refresh));
        rl_btn_container = ((RelativeLayout) hasViews.findViewById(R.id.rl_btn_container));
        tv_connecting = ((TextView) hasViews.findViewById(R.id.tv_connecting));
        tv_little_tip_detail = ((TextView) hasViews.findViewById(R.id.tv_little_tip_detail));
        tv_no_sd = ((TextView) hasViews.findViewById(R.id.tv_no_sd));
        rl_two = ((RelativeLayout) hasViews.findViewById(R.id.rl_two));
        video_layout = ((RelativeLayout) hasViews.findViewById(R.id.video_layout));
        iv_two_icon = ((ImageView) hasViews.findViewById(R.id.iv_two_icon));
        iv_first = ((ImageView) hasViews.findViewById(R.id.iv_first));
        iv_loading_icon = ((ImageView) hasViews.findViewById(R.id.iv_loading_icon));
        bt_go_broadcast = ((MyButton) hasViews.findViewById(R.id.bt_go_broadcast));
        v_circle_twinkle = hasViews.findViewById(R.id.v_circle_twinkle);
        ll_new_container = ((LinearLayout) hasViews.findViewById(R.id.ll_new_container));
        tv_no_photo_video = ((TextView) hasViews.findViewById(R.id.tv_no_photo_video));
        iv_is_record = ((ImageView) hasViews.findViewById(R.id.iv_is_record));
        tv_three_text = ((TextView) hasViews.findViewById(R.id.tv_three_text));
        iv_close_connect = ((ImageView) hasViews.findViewById(R.id.iv_close_connect));
        tv_find_edr = ((TextView) hasViews.findViewById(R.id.tv_find_edr));
        iv_two = ((ImageView) hasViews.findViewById(R.id.iv_two));
        tv_first_text = ((TextView) hasViews.findViewById(R.id.tv_first_text));
        // Each listener is attached only when its view was found. The three views iv_first, iv_two
        // and iv_three all call goToPhoto, which receives the clicked view.
        if (iv_first != null) {
            iv_first.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraFragment_.this.goToPhoto(view);
                }
            });
        }
        if (iv_two != null) {
            iv_two.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraFragment_.this.goToPhoto(view);
                }
            });
        }
        if (iv_three != null) {
            iv_three.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraFragment_.this.goToPhoto(view);
                }
            });
        }
        if (bt_click_connect != null) {
            bt_click_connect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraFragment_.this.startConnect();
                }
            });
        }
        if (iv_close_connect != null) {
            iv_close_connect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraFragment_.this.closeConnect();
                }
            });
        }
        if (tv_find_edr != null) {
            tv_find_edr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraFragment_.this.clickFindEdr();
                }
            });
        }
        if (bt_take_photo != null) {
            bt_take_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraFragment_.this.takePhoto();
                }
            });
        }
        if (bt_go_broadcast != null) {
            bt_go_broadcast.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraFragment_.this.goBroadcast();
                }
            });
        }
        if (bt_go_photo != null) {
            bt_go_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CameraFragment_.this.goCameraGallery();
                }
            });
        }
        // init runs last, after every field and listener above is set, so it sees all the bound
        // views.
        init();
    }

    @Override
    public void statrtPlay() {
        // Always posted, even when called on the main thread, so the superclass work runs on a
        // later message and never before this call returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.statrtPlay();
            }
        });
    }

    @Override
    public void showTips() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.showTips();
            }
        });
    }

    @Override
    public void inputWifiPassword(final String ssid) {
        // ssid is final so the runnable can capture it; it is passed unchanged to the superclass
        // on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.inputWifiPassword(ssid);
            }
        });
    }

    /**
     * Like the other posted methods, the superclass body runs on the main looper no matter which
     * thread calls this.
     */
    @Override
    public void canTakePhotoIconInMainThread() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.canTakePhotoIconInMainThread();
            }
        });
    }

    @Override
    public void initRecordedIcon() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.initRecordedIcon();
            }
        });
    }

    @Override
    public void showNoSdView() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.showNoSdView();
            }
        });
    }

    @Override
    public void showNewEvent() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.showNewEvent();
            }
        });
    }

    @Override
    public void showPhoto() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.showPhoto();
            }
        });
    }

    @Override
    public void hideReFreshAnimation() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.hideReFreshAnimation();
            }
        });
    }

    @Override
    public void connectSuccess() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.connectSuccess();
            }
        });
    }

    @Override
    public void stopAndStartPlay() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.stopAndStartPlay();
            }
        });
    }

    @Override
    public void updateLoading(final int length) {
        // length is captured as final and handed unchanged to the superclass when the posted
        // runnable runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.updateLoading(length);
            }
        });
    }

    @Override
    public void resumeConnectPage() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraFragment_.super.resumeConnectPage();
            }
        });
    }

    @Override
    public void autoConnectTask() {
        // The second Task argument sets a 1000 ms delay before execute runs on a background
        // thread; the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "") {

            @Override
            public void execute() {
                try {
                    CameraFragment_.super.autoConnectTask();
                } catch (Throwable e) {
                    // Any Throwable from the superclass is passed to the default
                    // uncaught-exception handler together with the worker thread, instead of being
                    // caught silently here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void switchAp() {
        // No delay here: switchAp runs on a background thread as soon as the executor schedules
        // it, and the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CameraFragment_.super.switchAp();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void startDiscovery() {
        // Runs startDiscovery off the UI thread with no delay and the same error reporting as the
        // two tasks above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CameraFragment_.super.startDiscovery();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds instances of this subclass, so callers get the view binding and threading above,
     * while build still returns the CameraFragment type.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<CameraFragment_.FragmentBuilder_, CameraFragment>
    {


        @Override
        public CameraFragment build() {
            CameraFragment_ fragment_ = new CameraFragment_();
            // args holds whatever the builder collected, and it is set before the fragment is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
