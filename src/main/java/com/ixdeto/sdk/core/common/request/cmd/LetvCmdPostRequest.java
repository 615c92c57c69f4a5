/*
 * POST request that sends a CmdData object as its body. Gson turns it into JSON, ZipUtils gzips
 * and encrypts it, and the bytes are turned back into a String using getParamsEncoding, which is
 * UTF-8 by default. The request also asks for gzip as the accepted response encoding.
 */
package com.ixdeto.sdk.core.common.request.cmd;

import com.google.gson.Gson;
import com.ixdeto.sdk.core.common.request.LetvPostRequest;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.AuthFailureException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.core.util.ZipUtils;

import java.io.IOException;

/**
 * CMD指令的POST请求，里面的POST请求
 * 
 * 
 */
public class LetvCmdPostRequest extends LetvPostRequest {

	private static final String TAG = LetvCmdPostRequest.class.getSimpleName();
	private static final String ENCODING_GZIP = "gzip";

	@Override
	public String getUrl() throws AuthFailureException {
		return null;
	}

	@Override
	public String getAcceptEncoding() {
		return ENCODING_GZIP;
	}

	@Override
	public String getBody() throws AuthFailureException, IOException {
		String bodyContents = null;
		Object bodyObject = null;
		bodyObject = getBodyContents();
		// A null body or any type other than CmdData produces a null body.
		if (bodyObject != null && bodyObject instanceof CmdData) {
			CmdData mCmdData = (CmdData) getBodyContents();
			if (mCmdData != null) {
				bodyContents = new Gson().toJson(mCmdData);
				DebugLog.log(TAG, "bodyContents:" + bodyContents);
				// The bytes returned by gzipAndEncryptBody are decoded with the params encoding,
				// so the String holds those bytes read as UTF-8 unless that method is overridden.
				return new String(ZipUtils.gzipAndEncryptBody(bodyContents), getParamsEncoding());
			}
		}
		return null;
	}

	@Override
	public Object parser(Object response) {
		return null;
	}
}
