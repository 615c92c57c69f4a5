/*
 * Holds one double live push message: the sender's uid, picture, name and role, the invited user,
 * program id and name, a doc text, stream id, an action code and date.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Double live push message; the field names are the JSON keys (Gson).
 */
public class DoubleLivePush {
    private String uid;
    private String uPic;
    private String uName;
    private int uRole;
    private String inviteUid;
    private String inviteUname;
    private String pId;
    private String pName;
    private String doc;
    private String streamId;
    /**
     * action is an int code stored as given; its values are not checked here.
     */
    private int action;
    private long date;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Getters such as getuPic and getpId keep the field's lower-case first letter, so bean
     * introspection maps them back to uPic and pId.
     */
    public String getuPic() {
        return uPic;
    }

    public void setuPic(String uPic) {
        this.uPic = uPic;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public int getuRole() {
        return uRole;
    }

    public void setuRole(int uRole) {
        this.uRole = uRole;
    }

    public void setInviteUid(String inviteUid) {
        this.inviteUid = inviteUid;
    }

    public void setInviteUname(String inviteUname) {
        this.inviteUname = inviteUname;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
