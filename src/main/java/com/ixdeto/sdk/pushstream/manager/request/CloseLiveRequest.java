/*
 * Posts a close-live command to the shared base URL and discards the reply, since parser always
 * returns null.
 */
package com.ixdeto.sdk.pushstream.manager.request;

import com.ixdeto.sdk.core.common.request.cmd.LetvCmdPostRequest;
import com.ixdeto.sdk.pushstream.manager.util.LiveConstants;

/**
 * 关闭熟播
 */
public class CloseLiveRequest extends LetvCmdPostRequest {
	
	@Override
    public String getUrl(){
        return LiveConstants.getBaseUrl();
    }

    @Override
    public Object parser(Object response) {
        return null;
    }
}
