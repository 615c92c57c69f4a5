package com.selviria.leautocamera.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selviria.leautocamera.R;

/**
 * A list that loads more when pulled up. When the list comes to rest with its last row shown, it asks
 * for the next page (scrollBottomState) unless a load is running; once stopLoadingMore has been called
 * it shows its footer instead (showBottomInfo).
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    public interface MyPullUpListViewCallBack {
        void scrollBottomState();

        void showBottomInfo();
    }

    private MyPullUpListViewCallBack mCallBack;
    private TextView mFootView;
    private boolean hasFoot;
    private volatile boolean isLoading;
    private boolean canLoadMore = true;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void initBottomView() {
        mFootView = new TextView(getContext());
        mFootView.setGravity(Gravity.CENTER);
        mFootView.setPadding(0, 20, 0, 20);
        mFootView.setText(R.string.no_more_comment);
    }

    public void setMyPullUpListViewCallBack(MyPullUpListViewCallBack callBack) {
        mCallBack = callBack;
    }

    public boolean getHasFoot() {
        return hasFoot;
    }

    public void addFoot() {
        if (!hasFoot && mFootView != null) {
            addFooterView(mFootView, null, false);
            hasFoot = true;
        }
    }

    public void removeFoot() {
        if (hasFoot) {
            removeFooterView(mFootView);
            hasFoot = false;
        }
    }

    /** May be called from any thread. */
    public void loadingEnd() {
        isLoading = false;
    }

    public void stopLoadingMore() {
        canLoadMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || mCallBack == null || getCount() == 0
                || getLastVisiblePosition() < getCount() - 1) {
            return;
        }
        if (canLoadMore) {
            if (!isLoading) {
                isLoading = true;
                mCallBack.scrollBottomState();
            }
        } else {
            mCallBack.showBottomInfo();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
