/*
 * Shared constant keys and codes for the upload module: broadcast and extra names, file type
 * codes, integer message codes for image and file progress, finish and error, and two HTTP
 * timeouts.
 */
package com.letv.upload.config;

public class LetvUploadConstants {

    public static final String D11 = "D11";
    public static final String D3 = "D3";
    public static final String D2 = "D2";

    public static final String RECEIVER_UPLOAD_MSG = "receiver_upload_msg";
    public static final String EXTRA_UPLOAD_ID = "upload_id";

    public static final int UPLOAD_FILE_TYPE_SHORT = 0;
    public static final int UPLOAD_FILE_TYPE_LONG = 1;
    public static final int UPLOAD_FILE_TYPE_IMAGE = 2;

    /**
     * Message codes run 10 to 16 and must stay distinct from each other so receivers can tell the
     * events apart.
     */
    public static final int IMAGE_UPLOAD_PROGRESS = 10;
    
    /** 图片文件上传完毕*/
    public static final int IMAGE_UPLOAD_FINISH = 11;

    public static final int FILE_UPLOAD_PROGRESS = 12;
    public static final int FILE_UPLOAD_FINISH = 13;

    public static final int FULL_FILE_UPLOAD_PROGRESS = 14;
    public static final int FULL_FILE_UPLOAD_FINISH = 15;
    public static final int IMAGE_FILE_UPLOAD_ERROR = 16;
    
    /**
     * Separate from LetvUploadConfiguration.HTTP_TIME_OUT, which is 30 s; HttpOpt below uses its
     * own fixed 10 s timeouts instead.
     */
    public static int HTTP_TIME_OUT = 5 * 1000;
    public static int HTTP_UPLOAD_IMG_TIME_OUT = 10 * 1000;
    
}
