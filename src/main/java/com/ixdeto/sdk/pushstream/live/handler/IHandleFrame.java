/*
 * Declares a frame handler that crops, rotates and screenshots video; dealVideoFrame returns
 * processed bytes, with a settable list of extra processing steps.
 */
package com.ixdeto.sdk.pushstream.live.handler;

import android.graphics.Bitmap;

import com.ixdeto.sdk.pushstream.processing.IDataProcessing;

import java.util.List;

/**
 * 视频帧处理：裁切、旋转、截图
 */
public interface IHandleFrame {
	int getCroppedVideoWidth();
	int getCroppedVideoHeight();
	void setRotateDirection(int direction);
	Bitmap getScreenShot();
	byte[] dealVideoFrame(byte[] image);
	void setDataProcessingList(List<IDataProcessing> list);
	void setCameraDirectionFront(boolean front);
	void destory();
}
