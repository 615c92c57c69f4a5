package com.ixdeto.sdk.player.manager.bean;

/**
 * 直播iplist记录：与UI的LiveIPInfo相同
 */
public class LiveIPInfo extends com.ixdeto.sdk.ui.bean.LiveIPInfo {
}
