/*
 * One callback that receives both the parsed program details and the raw JSON.
 */
package com.ixdeto.sdk.player.manager.Interface;

import com.ixdeto.sdk.player.manager.bean.LiveInfo;

/**
 * 节目详情回调：解析后的LiveInfo与服务器原始数据
 */
public interface OnLiveInfoListener {
    void callback(LiveInfo liveInfo, String sourceJson);
}
