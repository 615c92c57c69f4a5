/*
 * Interface with one no-argument cancellation notification.
 */
package com.selviria.leautocamera.callback;

public interface CustomDialogCallBack {
    void onCancel();
}
