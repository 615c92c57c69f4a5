/*
 * The native library loads once, when the class initializes; if it cannot be found, that step
 * fails with UnsatisfiedLinkError and no method here can run.
 */
package com.letv.whatslive.jni;

/**
 * 原生图像工具（随录制器的原生库提供）：YUV 帧的旋转、镜像与转 RGB
 */
public class ToolsJNI {

	static {
		System.loadLibrary("recorder");
	}

	/** 输出帧的宽高 */
	public native void ToolsInit(int width, int height);

	/** 按 rotate 度旋转，前置摄像头再水平镜像 */
	public native void ToolsProcessFrameOutYUV(byte[] in, byte[] out, int rotate, boolean front);

	public native void ToolsYUV2RGB(byte[] yuv, int[] argb);

	public native void ToolsUnInit();
}
