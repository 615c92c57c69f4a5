package com.letv.upload.core;

/**
 * 上传处理回调
 */
public interface ProcessCallback {
}
