package com.selviria.leautocamera.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * The base of the camera app's pages: the host activity in {@code mActivity}, a toast that any thread
 * may ask for, and the resources a page releases when it closes. It inflates nothing: the {@code _}
 * subclass does.
 */
public class BaseFragment extends Fragment implements IToastSafe {

    protected Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /** Stops what the page started (players, sessions); called when it is destroyed. */
    public void releaseResources() {
    }

    @Override
    public void showToastSafe(final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
