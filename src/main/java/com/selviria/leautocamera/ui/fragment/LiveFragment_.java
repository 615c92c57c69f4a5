/*
 * Binds the live screen's fragment to its layout and moves three of its UI methods onto the main
 * thread. onCreate registers this object with its own view-change notifier, and onCreateView keeps
 * the inflated root in contentView_. onViewCreated then fires onViewChanged, which looks views up
 * through that root, assigns the parent's view fields, attaches click handlers and finally calls
 * the parent's init. isShowLivingTip, setStartLiveBtnEnable and setBtnName post to a main-looper
 * Handler, which then runs the parent's version, so they can be called from any thread.
 */
package com.selviria.leautocamera.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selviria.leautocamera.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of LiveFragment that inflates fragment_live, binds its views and click handlers and moves
 * its UI-thread methods onto the main thread. The host instantiates this subclass by its name.
 */
public final class LiveFragment_
    extends LiveFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate; it is notified each time a view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private android.view.View contentView_;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ runs, so
        // registerOnViewChangedListener adds this object to it; the previous notifier is put back
        // afterwards, so the swap lasts only for this setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // The root is null before onCreateView and after onDestroyView, so lookups made then give
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
        android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_live when the parent supplies no view of its own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_live, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the root here makes view lookups after destruction return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the parent has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        start_live = ((Button) hasViews.findViewById(R.id.start_live));
        rl_start_liveing = ((RelativeLayout) hasViews.findViewById(R.id.rl_start_liveing));
        et_live_name = ((TextView) hasViews.findViewById(R.id.et_live_name));
        photo_icon = ((ImageView) hasViews.findViewById(R.id.photo_icon));
        View pick_from_photos = hasViews.findViewById(R.id.pick_from_photos);
        View take_photos = hasViews.findViewById(R.id.take_photos);
        // A view missing from the layout comes back as null, and then no handler is attached to
        // it.
        if (pick_from_photos != null) {
            pick_from_photos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LiveFragment_.this.goPhotos();
                }
            });
        }
        if (photo_icon != null) {
            photo_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LiveFragment_.this.clcikPhoto();
                }
            });
        }
        if (take_photos != null) {
            take_photos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LiveFragment_.this.clickTakePhoto();
                }
            });
        }
        if (start_live != null) {
            start_live.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LiveFragment_.this.startLive();
                }
            });
        }
        // Runs after every field and handler is set, so the parent's init can use them.
        init();
    }

    @Override
    void isShowLivingTip(final boolean isTip) {
        // Even when called on the UI thread, the call is deferred to a later turn of the loop and
        // does not run at once.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LiveFragment_.super.isShowLivingTip(isTip);
            }
        });
    }

    @Override
    void setStartLiveBtnEnable(final boolean b) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LiveFragment_.super.setStartLiveBtnEnable(b);
            }
        });
    }

    @Override
    void setBtnName(final boolean b) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LiveFragment_.super.setBtnName(b);
            }
        });
    }

}
