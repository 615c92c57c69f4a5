/*
 * Callback contract for network requests: one method receives the failure exception and the other
 * the parsed response, next to four integer play-type codes.
 */
package com.ixdeto.sdk.ui.request;

import com.ixdeto.sdk.core.http.exception.HttpException;

public abstract interface INetworkCallback
{
	public static final int PLAY_TYPE_LIVE = 1;
	public static final int PLAY_TYPE_PRE = 2;
	public static final int PLAY_TYPE_REPLAY = 3;
	public static final int PLAY_TYPE_SECOND = 4;

	public abstract void OnNetworkErrorListener(HttpException httpExcception);

	public abstract void OnNetworkSuccessListener(Object response);
}
