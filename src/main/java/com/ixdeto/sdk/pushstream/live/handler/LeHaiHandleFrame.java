/*
 * Takes camera YUV frames, crops them to a 16:9 band, and rotates and mirrors them in native code.
 * It then runs an optional chain of IDataProcessing steps, converts the result to RGB into a
 * bitmap shown as the output view's background, and returns the processed YUV array. The
 * constructor sizes every buffer from tagImageSize. Once destory releases the native tools, later
 * frames skip the rotate and RGB steps.
 */
package com.ixdeto.sdk.pushstream.live.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import com.letv.whatslive.jni.ToolsJNI;
import com.ixdeto.sdk.pushstream.processing.IDataProcessing;
import com.ixdeto.sdk.pushstream.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：使用乐嗨SDK,视频处理完在这添加
 */
public class LeHaiHandleFrame extends AbsHandleFrame {
    private static final String TAG = "LeHaiHandleFrame";
    private ToolsJNI mToolsJNI;
    /**
     * One packed ARGB int per target pixel, filled by ToolsYUV2RGB and copied into mBlurBitmap.
     */
    private int[] mRgbPixels;

    /**
     * 旋转方向，取值 0~3
     * 2: 旋转90度
     * 3: 旋转270度
     * 其他: 不旋转
     */
    private int mRotateDir = 2;
    /**
     * true 表示是前置相机
     */
    private boolean cameraFront = false;

    protected View mOutputView;
    private List<IDataProcessing> dataProcessingList;

    public LeHaiHandleFrame(Context context, int srcWidth, int srcHeight,View outputView) {
        super(context, srcWidth, srcHeight);
        this.mOutputView = outputView;

        // Crops unless the frame is exactly 16:9. For example, 640x480 gives 5760 against 7680 and
        // needs a crop, while 1280x720 gives 11520 on both sides and does not.
        if (srcWidth * 9 != srcHeight * 16) {
            isNeedCrop = true;
        }
        srcImageSize = new Size(srcWidth, srcHeight);
        // Must run after srcImageSize is set, because the allocations below read tagImageSize.
        calTargetImageSize();

        mOutputBuffer = new byte[tagImageSize.width * tagImageSize.height * 4];
        mRotatedBuffer = new byte[tagImageSize.width * tagImageSize.height * 3 / 2];
        // Matches the bitmap's pixel count because setPixels uses the target width as its stride.
        mRgbPixels = new int[tagImageSize.width * tagImageSize.height];
        mBlurBitmap = Bitmap.createBitmap(tagImageSize.width, tagImageSize.height, Bitmap.Config.ARGB_8888);
        dataProcessingList = new ArrayList<>();
        mToolsJNI = new ToolsJNI();
        // The native tools are sized to the target, which is portrait: its width is the shorter
        // side.
        mToolsJNI.ToolsInit(tagImageSize.width, tagImageSize.height);
    }

    /**
     * 计算目标尺寸的方法
     */
    @Override
    protected void calTargetImageSize() {
        if (srcImageSize != null) {

            // Taller-than-16:9 input such as 640x480 gives a target of 360x640 with a 345600-byte
            // YUV420 crop buffer. Wider input such as 1920x800 gives 800x1422. Exact 16:9 input
            // only swaps the sides and allocates no crop buffer.
            if (srcImageSize.width * 9 < srcImageSize.height * 16) {
                tagImageSize = new Size(srcImageSize.width * 9 / 16
                        , srcImageSize.width);
                mCroppedBuffer = new byte[tagImageSize.height * tagImageSize.width * 3 / 2];
            } else if (srcImageSize.width * 9 > srcImageSize.height * 16) {
                tagImageSize = new Size(srcImageSize.height
                        , srcImageSize.height * 16 / 9);
                mCroppedBuffer = new byte[tagImageSize.height * tagImageSize.width * 3 / 2];
            } else {
                tagImageSize = new Size(srcImageSize.height, srcImageSize.width);
            }
        }
    }

    @Override
    public void setRotateDirection(int direction) {
        // Values outside 0 to 3 are ignored and the previous direction is kept.
        if (direction >= 0 && direction <= 3) {
            this.mRotateDir = direction;
        }
    }

    @Override
    public byte[] dealVideoFrame(byte[] image) {
        long start = System.currentTimeMillis();
        byte[] toPrepare;
        try {
            int toolsRotate = 0;
            // Only 2 and 3 rotate; 0, 1 and the default path all pass 0 to the native call.
            if (mRotateDir == 2) {
                toolsRotate = 90;
            } else if (mRotateDir == 3) {
                toolsRotate = 270;
            } else {
                toolsRotate = 0;
            }
            //裁切图片
            if (!isNeedCrop) {
                // The caller's array is used directly, so every later in-place step writes into
                // the caller's frame.
                mCroppedBuffer = image;
            } else {
                cropYUVImage(image);
                DebugLog.log(TAG, "cropYUVImage time=" + (System.currentTimeMillis() - start));
                start = System.currentTimeMillis();
            }
            toPrepare = mCroppedBuffer;
            if (mToolsJNI != null) {
                // The same array is passed as source and destination, so rotation and mirroring
                // happen in place.
                mToolsJNI.ToolsProcessFrameOutYUV(mCroppedBuffer, toPrepare, toolsRotate, cameraFront);
                DebugLog.log(TAG, "mToolsJNI.ToolsProcessFrameOutYUV time=" + (System.currentTimeMillis() - start));
                start = System.currentTimeMillis();
            }
            if(dataProcessingList != null && dataProcessingList.size()>0) {

                start = System.currentTimeMillis();
                byte[] dealOne = toPrepare;
                for (int i = 0; i < dataProcessingList.size(); i++) {
                    // Source and destination are the same array, so each step sees the previous
                    // step's result in place.
                    dataProcessingList.get(i).deal(toPrepare, dealOne);
                    toPrepare = dealOne;
                }
                DebugLog.log(TAG, "dataProcessingList time=" + (System.currentTimeMillis() - start));
                start = System.currentTimeMillis();
            }

            if (mToolsJNI != null) {
                mToolsJNI.ToolsYUV2RGB(toPrepare, mRgbPixels);
                DebugLog.log(TAG, "mToolsJNI.ToolsYUV2RGB time=" + (System.currentTimeMillis() - start));
                start = System.currentTimeMillis();
            }

            // Stride is the target width, so each row of mRgbPixels maps to one bitmap row.
            mBlurBitmap.setPixels(mRgbPixels, 0, tagImageSize.width, 0, 0, tagImageSize.width, tagImageSize.height);
            if (mOutputView != null) {
                // A new drawable is made each frame, but it wraps the one shared bitmap.
                mOutputView.setBackgroundDrawable(new BitmapDrawable(mBlurBitmap));
                mOutputView.postInvalidate();
                DebugLog.log(TAG, "postInvalidate time=" + (System.currentTimeMillis() - start));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the pipeline makes the caller receive null instead of a frame.
            toPrepare = null;
        }
        return toPrepare;
    }

    @Override
    public void setDataProcessingList(List<IDataProcessing> list) {
        // Replaces the list; passing null or an empty list skips the processing chain.
        this.dataProcessingList = list;
    }

    @Override
    public void setCameraDirectionFront(boolean front) {
        this.cameraFront = front;
    }

    @Override
    public void destory() {
        if(mToolsJNI != null) {
            // Nulling the field makes dealVideoFrame skip its native steps, but it still pushes
            // the old pixels to the view.
            mToolsJNI.ToolsUnInit();
            mToolsJNI = null;
        }
    }


    @Override
    protected void cropYUVImage(byte[] image) {
        if (srcImageSize.width * 9 < srcImageSize.height * 16) {

            // For 640x480 with a target width of 360, this drops 60 rows top and bottom. The copy
            // keeps 230400 luma bytes, which is 360 full-width rows, starting at byte 38400.
            int rowOffset = (srcImageSize.height - tagImageSize.width) / 2;

            System.arraycopy(image, srcImageSize.width * rowOffset,
                    mCroppedBuffer, 0,
                    tagImageSize.height * tagImageSize.width);

            // Treats chroma as one interleaved plane of full-width rows at half height. It skips
            // rowOffset/2 rows, here 30, and copies 115200 bytes starting at byte 326400.
            System.arraycopy(image, srcImageSize.width * (srcImageSize.height + (rowOffset / 2)),
                    mCroppedBuffer, tagImageSize.height * tagImageSize.width,
                    tagImageSize.height * tagImageSize.width / 2);

        } else if (srcImageSize.width * 9 > srcImageSize.height * 16) {
            // Wider-than-16:9 frames are only logged, so mCroppedBuffer keeps whatever it held
            // before.
            Log.e(TAG, "Image size is not right!");
        }
    }

}
