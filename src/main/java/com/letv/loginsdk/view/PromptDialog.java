/*
 * An AlertDialog built from a text map: the keys "title", "content" and "YES" give the title, the
 * message and the positive button's label, and a missing key yields null. A tap on the button runs
 * one callback, and cancelling the dialog runs the other.
 */
package com.letv.loginsdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Map;

/**
 * 提示框: textMap 含 title、content、YES (确认按钮文字)
 */
public class PromptDialog extends AlertDialog {

    public interface PromptDialogCallback {
        void onclick();
    }

    public interface PromptDialogCancelCallback {
        void onclick();
    }

    public PromptDialog(Context context, boolean cancelable, Map<String, String> textMap,
            final PromptDialogCallback callback, final PromptDialogCancelCallback cancelCallback) {
        super(context);
        setTitle(textMap.get("title"));
        setMessage(textMap.get("content"));
        setCancelable(cancelable);
        // The callback must not be null. The button dismisses rather than cancels the dialog, so
        // the cancel callback does not also run.
        setButton(BUTTON_POSITIVE, textMap.get("YES"), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onclick();
            }
        });
        // This runs only on a cancel, such as the back key when the dialog is cancelable. The
        // callback must not be null then.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelCallback.onclick();
            }
        });
    }
}
