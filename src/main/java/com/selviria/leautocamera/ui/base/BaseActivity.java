/*
 * Gives activities two helpers. showToastSafe shows a short toast at once on the main thread and
 * posts it to the main looper from any other thread. showConfirmDialog builds a two-button dialog
 * that calls the listener only on confirm.
 */
package com.selviria.leautocamera.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selviria.leautocamera.R;

/**
 * The base of the app's screens: a toast that any thread may ask for, and a confirm dialog.
 */
public class BaseActivity extends Activity implements IToastSafe {

    public interface OnDialogConfirmListener {
        void onDialogConfirm();
    }

    /**
     * Tied to the main looper, so posted toasts run on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void showToastSafe(final String msg) {
        // On the UI thread already, the toast shows at once, without a post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Only the confirm button calls the listener, so it must not be null; cancel just closes the
     * dialog, and the dialog can also be dismissed with back.
     */
    public void showConfirmDialog(String msg, final OnDialogConfirmListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.base_activity_diglog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogConfirm();
                    }
                })
                .setNegativeButton(R.string.base_activity_diglog_cancel, null)
                .show();
    }
}
