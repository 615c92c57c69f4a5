package com.selviria.leautocamera.utils;

import android.content.Context;

import com.letv.leauto.cameracmdlibrary.connect.RemoteCamHelper;
import com.selviria.leautocamera.config.Config;

import java.io.File;

/**
 * Where the camera's files are: on the camera, by HTTP on its address ("data" files, "photo"s), and on
 * the phone, under the app's folder by type.
 */
public class UrlUtils {

    /** The camera file's URL; the same URL deletes it. */
    public static String getCameraMvideoHttpUrl(String type, String name) {
        String folder = "photo".equals(type) ? Config.CAMERA_PHOTO_DIR : Config.CAMERA_DATA_DIR;
        return "http://" + RemoteCamHelper.getRemoteCam().getHost() + folder + "/" + name;
    }

    public static String getDeleteCameraFileUrl(String type, String name) {
        return getCameraMvideoHttpUrl(type, name);
    }

    /** The phone's folder of this type, made if missing. */
    public static String getTargetPath(String type, Context context) {
        File dir = new File(SdCardUtils.getSDCardRootPath(context), type);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A folder of its own inside the phone's data folder, made if missing. */
    public static String getTargetDataPath(Context context, String name) {
        File dir = new File(getTargetPath("data", context), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getDeletLocalFileUrl(Context context, String type, String name) {
        return getTargetPath(type, context) + "/" + name;
    }
}
