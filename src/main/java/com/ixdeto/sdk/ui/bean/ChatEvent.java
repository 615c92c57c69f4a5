/*
 * Holds one chat message: sender uid, nickname and picture, room, action and type codes, text
 * content, voice, date and version.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Chat message; the field names are the socket JSON keys (Gson).
 */
public class ChatEvent {
    /**
     * uid and roomId are kept as strings, unlike FollowInfo's int userId.
     */
    private String uid;
    private String roomId;
    /**
     * action and type are int codes passed through unchanged; no values are checked here.
     */
    private int action;
    private int type;
    private String nickName;
    private String picture;
    private String content;
    private String voice;
    /**
     * date is a long stored as given; this class does no time conversion.
     */
    private long date;
    private int version;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
