package com.letv.upload.core;

/**
 * 上传结果回调，参数为 JSON：{"code":..., "msg":...}
 */
public interface ICallBack {
	void callback(String json);
}
