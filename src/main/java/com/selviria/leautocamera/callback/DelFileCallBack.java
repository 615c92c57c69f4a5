/*
 * Interface reporting success or failure through two separate no-argument calls.
 */
package com.selviria.leautocamera.callback;

public interface DelFileCallBack {
    void onSucceed();
    void onFailure();


}
