/*
 * Describes a program owner: role, sex, icon, numeric user id, nick name, introduction and logo.
 * Role, icon, id, nick name and logo have getters and setters, while sex and introduce have only
 * setters.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Program owner.
 */
public class User {
    private int role;
    private int sex;
    private String userIcon;
    /**
     * userId is an int here, while UserInfo keeps its user id as a String.
     */
    private int userId;
    private String nickName;
    private String introduce;
    private String logo;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
