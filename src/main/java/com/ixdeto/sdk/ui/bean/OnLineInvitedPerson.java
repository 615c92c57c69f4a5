package com.ixdeto.sdk.ui.bean;

/**
 * User who can be invited to a double live.
 */
public class OnLineInvitedPerson {
    public int userId;
    public String userIcon;
    public String nickName;
}
