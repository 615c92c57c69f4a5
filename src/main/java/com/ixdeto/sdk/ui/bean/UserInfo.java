/*
 * Holds a user account: icon address, name, description, role, id and status as strings, and like,
 * following, follower and broadcast counts as ints. Each field has a plain getter and setter that
 * store and return the value as given, with no checks.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * User account (userAccount).
 */
public class UserInfo {
    private String userIconUrl;
    private String userName;
    private String description;
    /**
     * role and status are Strings here, unlike the int role and status in LoginUserInfo.
     */
    private String role;
    /**
     * userId is a String, while User keeps its userId as an int.
     */
    private String userId;
    /**
     * The four counts are ints and read 0 until their setters run.
     */
    private int likeNum;
    private int following;
    private int followers;
    private int broadcasts;
    private String status;

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getBroadcasts() {
        return broadcasts;
    }

    public void setBroadcasts(int broadcasts) {
        this.broadcasts = broadcasts;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
