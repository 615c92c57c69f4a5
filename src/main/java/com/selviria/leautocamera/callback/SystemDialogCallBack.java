/*
 * Interface reporting a confirm or cancel choice as two no-argument calls.
 */
package com.selviria.leautocamera.callback;

public interface SystemDialogCallBack {
    void onSure();
    void onCancel();

}
