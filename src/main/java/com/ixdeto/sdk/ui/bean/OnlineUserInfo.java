/*
 * A list of a program's online users, typed by its element; OnLineUserInfoV2 uses it with
 * OnlineUser as the element.
 */
package com.ixdeto.sdk.ui.bean;

import java.util.ArrayList;

/**
 * Online users of a program.
 */
public class OnlineUserInfo<T> extends ArrayList<T> {

    /**
     * One online user: nick name, uid and avatar address have getters and setters, while data has
     * only a setter.
     */
    public static class OnlineUser {
        private String data;
        private String nickName;
        private String uid;
        private String avatarUrl;

        public void setData(String data) {
            this.data = data;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }
    }
}
