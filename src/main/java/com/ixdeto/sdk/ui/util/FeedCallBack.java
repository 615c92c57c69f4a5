/*
 * Single-method callback that hands a response string to its implementer.
 */
package com.ixdeto.sdk.ui.util;

public interface FeedCallBack {
    void response(String response);
}
