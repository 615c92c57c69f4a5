package com.selviria.leautocamera.config;

/**
 * 相机应用的配置
 */
public class Config {

    /** The server that takes the dash cam's data zips (CameraDataUtils); no file names it: a placeholder host. */
    public static final String DATA_UP_URL = "http://data.example/upload";

    /** The camera's command port, on its Wi-Fi gateway. */
    public static final int CAMERA_PORT = 6600;

    /** The camera's folders of data files and photos. */
    public static final String CAMERA_DATA_DIR = "/tmp/SD0/DATA";
    public static final String CAMERA_PHOTO_DIR = "/tmp/SD0/PHOTO";
}
