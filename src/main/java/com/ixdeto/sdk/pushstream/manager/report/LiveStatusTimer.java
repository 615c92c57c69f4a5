/*
 * Polls the live-status service for one activity 15 seconds after start and then once a minute.
 * Each parsed status goes to the listener; a response that cannot be parsed is reported as an
 * error with code 409. HTTP failures reach an empty handler, so the listener hears nothing about
 * them.
 */
package com.ixdeto.sdk.pushstream.manager.report;

import android.content.Context;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.pushstream.manager.bean.LetvBaseBean;
import com.ixdeto.sdk.pushstream.manager.bean.LiveStatusInfo;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.pushstream.manager.request.GetLiveStateRequest;
import com.ixdeto.sdk.pushstream.manager.request.RequestHelper;

/**
 * 请求直播状态接口定时器
 */
public class LiveStatusTimer extends AbsLiveTimer {
	private String mActivityId;
	private OnLiveManagerCallbackListener mListener;

	public LiveStatusTimer(Context context, String activityId,
			OnLiveManagerCallbackListener listener) {
		// 3*5*1000 gives a first delay of 15000 ms, and 60*1000 gives a period of 60000 ms.
		super(context, 3 * 5 * 1000, 60 * 1000);
		this.mActivityId = activityId;
		this.mListener = listener;
	}

	@Override
	public void execute() {
		// A new request is built on each tick. It is passed to the helper and also used in
		// onSuccess to parse that same response.
		final GetLiveStateRequest request = new GetLiveStateRequest();
		RequestHelper.getInstance().requestLiveStatus(mContext, mActivityId,
				new LetvCallback.OnLetvSuccessListener() {

					@Override
					public void onSuccess(Object json) {
						LetvBaseBean bean = (LetvBaseBean) request.parser(json);

						if (bean == null) {
							if (mListener != null) {
								mListener.onLiveErrorEvent(new Exception(
										"网络请求返回值异常:"
												+ LetvBaseBean.class.getName()
												+ "is null."), 409);
							}
							return;
						}

						// A non-null bean is cast to LiveStatusInfo in parseLiveStatusResponse, so
						// the parser must return that type.
						parseLiveStatusResponse(bean);
					}
				}, new LetvCallback.OnLetvErrorListener() {

					@Override
					public void onError(HttpException e) {
					}
				}, request);
	}

	private void parseLiveStatusResponse(LetvBaseBean bean) {
		if (bean != null) {
			LiveStatusInfo info = (LiveStatusInfo) bean;

			if (mListener != null) {
				mListener.onLiveStatusChangedEvent(info.status);
			}
		}

	}
}
