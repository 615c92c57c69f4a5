/*
 * Carries one share's fields between Android components as a Parcelable. The Parcel constructor
 * reads the fields back in the order writeToParcel writes them, and CREATOR is how the platform
 * rebuilds an instance from a parcel. from and type have setters but no getters here, so apart
 * from being set they travel only through the parcel.
 */
package com.selviria.leautocamera.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is shared: title, user, text, the H5 address, place and image; from and type tell the
 * share screen where it came from.
 */
public class ShareContentText implements Parcelable {
    private String title;
    private String userName;
    private int from;
    private String content;
    private String URL;
    private String location;
    private int type;
    private String imagResource;

    public ShareContentText() {
    }

    /**
     * Reads the same types in the same order as writeToParcel. Reordering one side without the
     * other shifts every later field; for example, reading from before userName would take an int
     * where a string was written.
     */
    protected ShareContentText(Parcel in) {
        title = in.readString();
        userName = in.readString();
        from = in.readInt();
        content = in.readString();
        URL = in.readString();
        location = in.readString();
        type = in.readInt();
        imagResource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(userName);
        dest.writeInt(from);
        dest.writeString(content);
        dest.writeString(URL);
        dest.writeString(location);
        dest.writeInt(type);
        dest.writeString(imagResource);
    }

    /**
     * Zero, because the parcel holds only strings and ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareContentText> CREATOR = new Creator<ShareContentText>() {
        @Override
        public ShareContentText createFromParcel(Parcel in) {
            return new ShareContentText(in);
        }

        @Override
        public ShareContentText[] newArray(int size) {
            return new ShareContentText[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImagResource() {
        return imagResource;
    }

    public void setImagResource(String imagResource) {
        this.imagResource = imagResource;
    }
}
