package com.ixdeto.sdk.ui.bean;

/**
 * Online users of a program with their count.
 */
public class OnLineUserInfoV2 {
    public int userCount;
    public OnlineUserInfo<OnlineUserInfo.OnlineUser> userInfo;
}
