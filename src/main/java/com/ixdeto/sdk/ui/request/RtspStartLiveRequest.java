/*
 * Starts a live stream exactly as StartLiveRequest does, but with its own fixed request policy.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.http.HttpRequest;
import com.ixdeto.sdk.core.http.policy.HttpRequestPolicy;
import com.ixdeto.sdk.pushstream.manager.request.StartLiveRequest;

/**
 * Description :发起直播 请求
 */
public class RtspStartLiveRequest extends StartLiveRequest {
    @Override
    protected HttpRequest setRequestPolicy(HttpRequestPolicy requestPolicy) {
        // The policy argument the caller passes is ignored, and this fixed one is passed up
        // instead.
        HttpRequestPolicy policy = new HttpRequestPolicy(3000,3,3000);
        return super.setRequestPolicy(policy);
    }
}
