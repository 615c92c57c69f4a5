package com.selviria.leautocamera.config;

/**
 * 应用共用的常量和状态
 */
public class Constant {

    /** 当前播放的是直播 (true) 还是录制的视频 (false) */
    public static boolean isLive = false;

    /** 分享来源和类型: 直播和回放 */
    public static final int share_live = 1;
}
