/*
 * Interface with one method for success and one for failure.
 */
package com.selviria.leautocamera.callback;

public interface ApConnectedSuccessCallback {
    void  successed();
    void  fail();
}
