/*
 * Hosts one CameraFragment that fills the content area, and lets callers stop its live preview
 * through stopLive.
 */
package com.selviria.leautocamera.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selviria.leautocamera.ui.fragment.CameraFragment;
import com.selviria.leautocamera.ui.fragment.CameraFragment_;

/**
 * The home screen: it hosts the camera page.
 */
public class HomeActivity extends FragmentActivity {

    private CameraFragment mCameraFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here instead of a second copy being added on top.
        if (savedInstanceState != null) {
            mCameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        if (mCameraFragment == null) {
            mCameraFragment = CameraFragment_.builder().build();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mCameraFragment).commit();
        }
    }

    /** Stops the camera page's live preview. */
    public void stopLive() {
        // Relies on onCreate having set mCameraFragment, either from the restored state or to a
        // new instance.
        mCameraFragment.releaseResources();
    }
}
