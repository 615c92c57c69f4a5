/*
 * Declares one method for showing a toast message from a string.
 */
package com.selviria.leautocamera.ui.base;

public interface IToastSafe {

    void showToastSafe(String msg);
}
