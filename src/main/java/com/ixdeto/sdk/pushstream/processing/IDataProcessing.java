/*
 * One extra frame processing step, such as a filter, taking a source and a destination buffer and
 * returning bytes.
 */
package com.ixdeto.sdk.pushstream.processing;

/**
 * 视频帧的附加处理（滤镜等），src处理后写入dst
 */
public interface IDataProcessing {
	byte[] deal(byte[] src, byte[] dst);
}
