/*
 * Top bar that follows a vertical scroll to tell whether its end-live label sits below the status
 * bar. On each scroll step it checks the label's screen position and switches the label's
 * background between selected and normal. When the finger is lifted, the same check decides
 * whether the OnStopLiveListener is told to stop the live.
 */
package com.ixdeto.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.util.Utils;

public class EndLiveTopView extends LinearLayout implements
        MRelativelayout.OnScrollVerticalListener {

    private Activity activity;

    private OnStopLiveListener mOnStopLiveListener;

    //关闭直播视图
    private TextView mEndLiveTV;
    private boolean mEndLiveTVShow = false;



    public static interface OnStopLiveListener {
        public void onStopLive();
    }



    /**
     * Status bar height in pixels. It is subtracted from the label's screen Y, so a label under
     * the status bar counts as off screen.
     */
    private int statusHeight;

    public EndLiveTopView(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws.
        this.activity = (Activity) context;
        statusHeight = Utils.getStatusHeight(activity);
        init();
    }


    void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.layout_endlive_top, this, true);

        mEndLiveTV = (TextView) findViewById(R.id.top_endlive_tv);



    }

    public void setOnStopLiveListener(OnStopLiveListener listener) {
        this.mOnStopLiveListener = listener;
    }


    /**
     * Always returns null; it is called for the background switch and the mEndLiveTVShow flag.
     * With a 60 px status bar, a label top at Y=60 gives 0 and counts as off screen, while Y=61
     * counts as on screen.
     */
    public View getFirstVisiableView() {
        int[] location_scr_sche = new int[2];
        mEndLiveTV.getLocationOnScreen(location_scr_sche);
        boolean schIsOnScreen = location_scr_sche[1] - statusHeight > 0
                ? true
                : false;
        if (schIsOnScreen) {
            mEndLiveTVShow = true;
            mEndLiveTV.setBackgroundResource(R.drawable.top_action_bg_selected);

        } else {
            mEndLiveTVShow = false;
            mEndLiveTV.setBackgroundResource(R.drawable.top_action_bg_normal);
        }


        return null;
    }

    @Override
    public void onScroll(float distance) {
        getFirstVisiableView();
    }





    @Override
    public void onScrollEndAcyionUp() {
        if (mOnStopLiveListener != null) {
            int[] location_scr_sche = new int[2];
            mEndLiveTV.getLocationOnScreen(location_scr_sche);
            boolean schIsOnScreen = location_scr_sche[1] - statusHeight > 0
                    ? true
                    : false;
            if (schIsOnScreen) {
                mOnStopLiveListener.onStopLive();
                return;
            }

        }
    }
}
