/*
 * A Dialog that adds nothing beyond the platform's default construction.
 */
package com.selviria.leautocamera.ui.view.customview;

import android.app.Dialog;
import android.content.Context;

/** The app's plain dialog. */
public class NormalDialog extends Dialog {

    public NormalDialog(Context context) {
        super(context);
    }
}
