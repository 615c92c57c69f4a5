/*
 * Base for fragment activities. Toasts from any thread go through post to the main looper.
 * showConfirmDialog keeps a single dialog in mDialog and closes any earlier one first. Each of its
 * two buttons reports to the listener. On destroy the dialog is closed, then the subclass's
 * releaseResources runs, then the platform teardown.
 */
package com.selviria.leautocamera.ui.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.selviria.leautocamera.R;

/**
 * The base of the screens with fragments: a toast that any thread may ask for, one confirm dialog at a
 * time, and releaseResources when the screen is destroyed.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements IToastSafe {

    public interface OnDialogListener {
        void onSure();

        void onCancel();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The only dialog this screen shows; null when none is open.
     */
    private AlertDialog mDialog;

    /**
     * Each subclass must stop what it started; onDestroy calls it.
     */
    public abstract void releaseResources();

    @Override
    public void showToastSafe(final String msg) {
        // Always posted, even from the main thread, so the toast shows after the current message.
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseFragmentActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void post(Runnable r) {
        mMainHandler.post(r);
    }

    /** A dialog still showing is replaced by the new one. */
    public void showConfirmDialog(String msg, final OnDialogListener listener) {
        dismissDialog();
        mDialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.base_activity_diglog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSure();
                    }
                })
                .setNegativeButton(R.string.base_activity_diglog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    public void dismissDialog() {
        // Dismisses only a dialog still on screen; the field is cleared either way.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the window goes away, then frees the subclass's resources ahead
        // of the platform teardown.
        dismissDialog();
        releaseResources();
        super.onDestroy();
    }
}
