package com.selviria.leautocamera.net.http.RequestTag;

/**
 * The app server's addresses. The server's host is in no file: app.example is a placeholder, as the
 * other hosts of the code are.
 */
public class RequestTag {

    private static final String BASE_URL = "http://app.example/api/";

    /** 推荐列表: params = json{rows, classifyId, userId, resourceId, title} */
    public static final String TAB_RECOMMENDATION_URL = BASE_URL + "video/recommend";
    /** 分享地址: id, userId; obj is the H5 address */
    public static final String DETAIL_SHARE_URL = BASE_URL + "video/share";
    /** 视频详情: id, userId */
    public static final String VIDEO_DETAIL_TAG_URL = BASE_URL + "video/detail";
    /** 点赞: id, userId; header token */
    public static final String UP_TAG_URL = BASE_URL + "video/up";
    /** 回放被观看一次: id */
    public static final String SLIVE_RECORDER_TAG_URL = BASE_URL + "live/recorder";
    /** 评论列表: id, params = json{page, rows, source, lastCommentid} */
    public static final String COMMENT_TAG_URL = BASE_URL + "comment/list";
    /** 发送评论: id, params = json{content, source, userId}; header token */
    public static final String SEND_COMMENT_TAG_URL = BASE_URL + "comment/send";
    /** 上传直播封面和详情: file, params */
    public static final String LIVE_URL = BASE_URL + "live/upload";
    /** 视频分类: rows of {id, name} */
    public static final String TAB_URL = BASE_URL + "video/tabs";
    /** 删除: id, userId; header token */
    public static final String DELETE_URL = BASE_URL + "video/delete";
    /** 用户分享和上传的视频: userId, type */
    public static final String SHARE_AND_UP_TAG_URL = BASE_URL + "video/user";
}
