/*
 * A one-item popup menu shown under an anchor view. Choosing delete calls delete on the hosting
 * screen when that screen is a replay or details screen.
 */
package com.selviria.leautocamera.ui.view.customview.popmenu;

import android.app.Activity;
import android.view.View;

import com.letv.whatslive.ViewReplayActivity;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.ui.activity.DetailsActivity;

/**
 * The menu of the owner's own video, under its share button: delete asks the screen to delete it.
 */
public class AddPopWindow extends PopMenu implements PopMenuItemListener {

    private final Activity mActivity;

    public AddPopWindow(Activity activity, String tag) {
        super(activity);
        mActivity = activity;
        addItem(R.id.pop_delete, activity.getString(R.string.delete));
        setOnItemClickListener(this);
    }

    public void showPopupWindow(View parent) {
        showAsDropDown(parent);
    }

    /**
     * The menu holds only the delete item, so the position is not checked. A host of any other
     * type gets no action.
     */
    @Override
    public void onItemClick(PopMenu popMenu, int postion) {
        if (mActivity instanceof ViewReplayActivity) {
            ((ViewReplayActivity) mActivity).delete();
        } else if (mActivity instanceof DetailsActivity) {
            ((DetailsActivity) mActivity).delete();
        }
    }
}
