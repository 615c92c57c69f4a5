/*
 * Holds one follower or following list entry: icon, nickname, role and status codes, numeric user
 * id and an introduction text.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Follower / following list item.
 */
public class FollowInfo {
    private String userIcon;
    private String nickName;
    /**
     * role and status are int codes stored as given, without validation.
     */
    private int role;
    private int status;
    /**
     * userId is an int here, whereas ChatEvent and DoubleLivePush hold uids as strings, so
     * comparing them needs a conversion.
     */
    private int userId;
    private String introduce;

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
