/*
 * Base for camera-frame handlers that holds the source and target sizes, the YUV work buffers and
 * the preview bitmap shared with subclasses. The constructor stores none of its arguments, so a
 * subclass must set srcImageSize and call calTargetImageSize before the size getters are used.
 * getScreenShot returns the same bitmap the subclass keeps overwriting.
 */
package com.ixdeto.sdk.pushstream.live.handler;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 类说明:视频处理的抽象类,视频处理可以在这继承
 */
public abstract class AbsHandleFrame implements IHandleFrame {

    protected static final String TAG = "AbsHandleFrame";
    protected Size srcImageSize = null;
    protected Size tagImageSize = null;
    /**
     * Filled in by the subclass; mCroppedBuffer may instead point straight at the caller's frame
     * when no crop is needed.
     */
    protected byte[] mCroppedBuffer = null;
    protected byte[] mRotatedBuffer = null;

    protected byte[] mOutputBuffer;
    protected Bitmap mBlurBitmap;
    protected boolean isNeedCrop;
    protected boolean isNeedBlur;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param srcWidth 输入图片的宽度
     * @param srcHeight 输入图片的高度
     */
    public AbsHandleFrame(Context context, int srcWidth, int srcHeight) { }

    /**
     * 获取裁切后的宽度
     *
     * @return 返回宽度值
     */
    @Override
    public int getCroppedVideoWidth() {
        // Throws NullPointerException if a subclass has not computed tagImageSize yet.
        return tagImageSize.width;
    }

    /**
     * 获取裁切后的高度
     *
     * @return 返回高度值
     */
    @Override
    public int getCroppedVideoHeight() {
        return tagImageSize.height;
    }

    /**
     * 计算图片大小
     */
    protected abstract void calTargetImageSize();

    @Override
    public abstract void setRotateDirection(int direction);

    /**
     * 裁切的方法
     *
     * @param image 输入的图像
     */
    protected abstract void cropYUVImage(byte[] image);

    @Override
    public Bitmap getScreenShot() {
        // Returns the field itself, not a copy, so its pixels change with each processed frame.
        return mBlurBitmap;
    }

    protected class Size {

        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
