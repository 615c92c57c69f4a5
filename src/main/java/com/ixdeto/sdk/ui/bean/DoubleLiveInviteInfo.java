package com.ixdeto.sdk.ui.bean;

/**
 * Answer to a double live invite.
 */
public class DoubleLiveInviteInfo {
    public int invitedUserStatus;
}
