/*
 * Adds view binding, intent-extra injection and thread dispatch on top of UploadFileActivity by
 * overriding its hooks. onCreate registers this object with its own OnViewChangedNotifier and
 * copies the three path extras into inherited fields before the base onCreate runs. The later
 * setContentView call fires onViewChanged, which looks up every view and only then calls init().
 * Several UI-updating methods are re-posted to the main looper, and getLatLonPoint is moved onto a
 * background executor. The nested IntentBuilder_ writes the same extra keys that injectExtras_
 * reads and starts the activity from a Context or support Fragment.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.TabInfos;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UploadFileActivity_
    extends UploadFileActivity
    implements HasViews, OnViewChangedListener
{

    public final static String EDITED_VIDEO_THUMB_PATH_EXTRA = "editedVideoThumbPath";
    public final static String GPS_INFO_PATH_EXTRA = "gpsInfoPath";
    public final static String UPLOAD_FILE_PATH_EXTRA = "uploadFilePath";
    /**
     * Per-instance notifier that collects listeners registered during onCreate and later calls
     * them when the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * called the posting method.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the static registration in init_ land on
        // onViewChangedNotifier_; the previous notifier is restored right after super.onCreate so
        // later registrations elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the extra-backed fields already hold their values when the
        // base class's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the overridden setContentView triggers
        // onViewChanged, which binds views and calls init().
        setContentView(R.layout.activity_upload_file);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so views are looked up again and init() runs
        // again after any content change.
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

    public static UploadFileActivity_.IntentBuilder_ intent(Context context) {
        return new UploadFileActivity_.IntentBuilder_(context);
    }

    public static UploadFileActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new UploadFileActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All view fields are assigned before init() is called, so init() can use them.
        mRb6 = ((RadioButton) hasViews.findViewById(R.id.rb_6));
        mTvProgress = ((TextView) hasViews.findViewById(R.id.tv_progress));
        mBtnBarRight = ((Button) hasViews.findViewById(R.id.navigation_bar_right_bt));
        mRgClassfy = ((RadioGroup) hasViews.findViewById(R.id.rg_classfy));
        mEtTheme = ((EditText) hasViews.findViewById(R.id.et_theme));
        mRb2 = ((RadioButton) hasViews.findViewById(R.id.rb_2));
        mRb4 = ((RadioButton) hasViews.findViewById(R.id.rb_4));
        mIvThumb = ((ImageView) hasViews.findViewById(R.id.iv_thumb));
        mRb5 = ((RadioButton) hasViews.findViewById(R.id.rb_5));
        mRb3 = ((RadioButton) hasViews.findViewById(R.id.rb_3));
        mPbProgressTop = ((ProgressBar) hasViews.findViewById(R.id.pb_progress_top));
        mRb1 = ((RadioButton) hasViews.findViewById(R.id.rb_1));
        mIbBarLeft = ((ImageButton) hasViews.findViewById(R.id.navigation_bar_left_ib));
        mTvBarTitle = ((TextView) hasViews.findViewById(R.id.navigation_bar_title));
        tv_location = ((TextView) hasViews.findViewById(R.id.tv_location));
        mPbProgress = ((ProgressBar) hasViews.findViewById(R.id.pb_progress));
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without an extras bundle all three fields keep their current values; each key is checked
        // separately, so a new intent carrying only gpsInfoPath leaves uploadFilePath and
        // editedVideoThumbPath unchanged.
        if (extras_!= null) {
            if (extras_.containsKey(UPLOAD_FILE_PATH_EXTRA)) {
                uploadFilePath = extras_.getString(UPLOAD_FILE_PATH_EXTRA);
            }
            if (extras_.containsKey(EDITED_VIDEO_THUMB_PATH_EXTRA)) {
                editedVideoThumbPath = extras_.getString(EDITED_VIDEO_THUMB_PATH_EXTRA);
            }
            if (extras_.containsKey(GPS_INFO_PATH_EXTRA)) {
                gpsInfoPath = extras_.getString(GPS_INFO_PATH_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras keeps the fields in step with the replacement intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void initLocation(final LatLonPoint latLonPoint) {
        // Posting makes the base method run later on the UI thread; this method returns before the
        // location is applied.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UploadFileActivity_.super.initLocation(latLonPoint);
            }

        });
    }

    @Override
    public void inflateClassfyInfo(final List<TabInfos> tabInfos) {
        // Deferred to the UI thread like initLocation; the list is passed by reference, so changes
        // made before the post runs will be seen.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UploadFileActivity_.super.inflateClassfyInfo(tabInfos);
            }

        });
    }

    @Override
    public void updateProgress(final int position, final String state) {
        // Each call queues one update on the main looper, so progress changes apply in call order.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UploadFileActivity_.super.updateProgress(position, state);
            }

        });
    }

    @Override
    public void setProgressMax(final int max) {
        // Queued on the same handler as updateProgress, so a max set before progress calls is
        // applied before them.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UploadFileActivity_.super.setProgressMax(max);
            }

        });
    }

    @Override
    public void setAddress(final String loc) {
        // Applied asynchronously on the UI thread like the other posted setters.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UploadFileActivity_.super.setAddress(loc);
            }

        });
    }

    @Override
    public void getLatLonPoint() {
        // The base method runs on a BackgroundExecutor thread, so the caller returns at once and
        // results must come back through the posted methods.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UploadFileActivity_.super.getLatLonPoint();
                } catch (Throwable e) {
                    // Any throwable, including errors, is handed to the default uncaught-exception
                    // handler instead of escaping the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UploadFileActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; its presence picks the launch path in
         * startForResult.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UploadFileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), UploadFileActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment launches first so the result returns to it; otherwise an Activity context
            // launches with lastOptions, and any other context starts without a result, ignoring
            // requestCode.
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

        public UploadFileActivity_.IntentBuilder_ uploadFilePath(String uploadFilePath) {
            // Keys equal the EXTRA constants that injectExtras_ reads on the receiving side.
            return super.extra("uploadFilePath", uploadFilePath);
        }

        public UploadFileActivity_.IntentBuilder_ editedVideoThumbPath(String editedVideoThumbPath) {
            return super.extra("editedVideoThumbPath", editedVideoThumbPath);
        }

        public UploadFileActivity_.IntentBuilder_ gpsInfoPath(String gpsInfoPath) {
            return super.extra("gpsInfoPath", gpsInfoPath);
        }

    }

}
