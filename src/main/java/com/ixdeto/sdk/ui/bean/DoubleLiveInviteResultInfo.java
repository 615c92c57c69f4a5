/*
 * Serializable reply to a double live invite carrying the inviter's room, chat server, second push
 * URL, stream ids, program and profile; the public fields are set directly.
 */
package com.ixdeto.sdk.ui.bean;

import java.io.Serializable;

/**
 * Reply to a double live invite, with the inviter's data.
 */
public class DoubleLiveInviteResultInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String activityId;
    public String chatServer;
    public int doubleLiveStatus;
    public String letvCloudUserId;
    public String pushurl2;
    public int roomId;
    public String streamId;
    public String streamId2;
    public String programId;
    public String uid;
    public String uName;
    public String uPic;
    public int uRole;
    public int preLiveId;
}
