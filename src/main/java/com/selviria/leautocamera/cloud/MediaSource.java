/*
 * Describes one media item to play, push or download, and carries it between Android components as
 * a Parcelable. Callers build it with the no-argument constructor and chained setters.
 * writeToParcel flattens every field in a fixed order, and CREATOR rebuilds the object through the
 * Parcel constructor, which must read the fields back in that same order. A new instance starts
 * from the field defaults: video-on-demand type, HTTP protocol, the three need-flags on, not
 * spliced and play position 0.
 */
package com.selviria.leautocamera.cloud;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaSource implements Parcelable {

	/**
	 * Values meant for mProtocolType, but setProtocolType stores any string, so nothing limits the
	 * field to these three.
	 */
	public static final String PROTOCOL_TYPE_RTSP = "rtsp";
	public static final String PROTOCOL_TYPE_RTMP = "rtmp";
	public static final String PROTOCOL_TYPE_HTTP = "http";

	/**
	 * Values meant for mType, and setType does not check them either, so compare against these
	 * constants rather than spelled-out words.
	 */
	public static final String TYPE_VOD = "vod"; // video on demand
	public static final String TYPE_LIVE = "liv"; // live streaming
	public static final String TYPE_DOWNLOAD = "dl"; // download

	private String mToken;
	private String mChannleId;
	private String mAlbumId;
	private String mVideoId;
	private String mLiveId;
	private String mStation;

	/**
	 * This default holds only for the no-argument constructor, because the Parcel constructor
	 * overwrites it with whatever was written, null included.
	 */
	private String mType = TYPE_VOD;
	// source to play
	private String mSource;
	// push to another
	private String mPushToUrl;
	// other extra
	private String mOther = "ext=m3u8";
	// display name, for example: file name, video name
	private String mName;
	// for downloading
	private String mTaskId;
	/**
	 * True here by default, but in the Parcel constructor it comes back from a 1/0 int written by
	 * writeToParcel.
	 */
	private boolean mNeedOverLoadProtect = true;
	private boolean mNeedEncrypt = true;

	private boolean mNeedTransfer = true;
	private boolean mIsSpliced;
	/**
	 * Kept as a plain int and written with writeInt, and nothing checks its unit or range.
	 */
	private int mPlayPosition;

	private String mProtocolType = PROTOCOL_TYPE_HTTP;

	private String mAdDuration;

	public MediaSource() {
	}
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
	 * reordering a field in only one of the two methods shifts every later read and scrambles the
	 * object.
	 */
	public MediaSource(Parcel source) {
		// Given a null Parcel, the object keeps all its field defaults, the same as one made with
		// the no-argument constructor.
		if(null == source) {
			return;
		}
		mType = source.readString();
		mSource = source.readString();
		mPushToUrl = source.readString();
		mOther = source.readString();
		mName = source.readString();
		mTaskId = source.readString();
		mPlayPosition = source.readInt();
		// Only a stored 1 reads as true, so the 0 from writeToParcel, or any other int, gives
		// false.
		mNeedOverLoadProtect = (source.readInt() == 1)? true : false;
		mNeedEncrypt = (source.readInt() == 1)? true : false;
		mNeedTransfer = (source.readInt() == 1)? true : false;
		mIsSpliced = (source.readInt() == 1)? true : false;
		mProtocolType = source.readString();

		// These seven strings come after mProtocolType, matching the tail of writeToParcel, so a
		// new field must go at the same spot in both methods.
		mToken = source.readString();
		mChannleId = source.readString();
		mAlbumId = source.readString();
		mVideoId = source.readString();
		mLiveId = source.readString();
		mStation = source.readString();
		mAdDuration = source.readString();
	}

    public String getToken() {
        return mToken;
    }

    /**
     * Each setter returns this so calls can be chained, for example new
     * MediaSource().setType(TYPE_LIVE).setSource(url).
     */
    public MediaSource setToken(String token) {
        this.mToken = token;
        return this;
    }

    public String getChannleId() {
        return mChannleId;
    }

    public MediaSource setChannleId(String channleId) {
        this.mChannleId = channleId;
        return this;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public MediaSource setAlbumId(String albumId) {
        this.mAlbumId = albumId;
        return this;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public MediaSource setVideoId(String videoId) {
        this.mVideoId = videoId;
        return this;
    }

    public String getLiveId() {
        return mLiveId;
    }

    public MediaSource setLiveId(String liveId) {
        this.mLiveId = liveId;
        return this;
    }

    public String getStation() {
        return mStation;
    }

    public MediaSource setStation(String station) {
        this.mStation = station;
        return this;
    }

    public String getType() {
		return mType;
	}

	public MediaSource setType(String type) {
		this.mType = type;
		return this;
	}

	public String getProtocolType() {
		return mProtocolType;
	}

    public MediaSource setProtocolType(String protocolType) {
        this.mProtocolType = protocolType;
        return this;
    }

    public String getAdDuration() {
        return mAdDuration;
    }

    public MediaSource setAdDuration(String adDuration) {
        this.mAdDuration = adDuration;
        return this;
    }

    public MediaSource setSource(String source){
		this.mSource = source;
		return this;
	}
	public  String getSource(){
		return this.mSource;
	}

	public MediaSource setPushToUrl(String pushTo){
		this.mPushToUrl = pushTo;
		return this;
	}
	public  String getPushToUrl(){
		return this.mPushToUrl;
	}

	public MediaSource setOther(String other){
		this.mOther = other;
		return this;
	}
	public  String getOther(){
		return this.mOther;
	}

	public MediaSource setName(String name){
		this.mName = name;
		return this;
	}
	public  String getName(){
		return this.mName;
	}

	public MediaSource setTaskId(String taskId){
		this.mTaskId = taskId;
		return this;
	}
	public  String getTaskId(){
		return this.mTaskId;
	}

	public  MediaSource setPlayPosition(int pos){
		this.mPlayPosition = pos;
		return this;
	}
	public  int getPlayPosition(){
		return this.mPlayPosition;
	}

	/**
	 * The boolean setters pair with getters named need... or is... rather than get..., and the
	 * flag values live only in memory until parcelled.
	 */
	public  MediaSource setOverLoadProtect(boolean need){
		this.mNeedOverLoadProtect = need;
		return this;
	}
	public  boolean needOverLoadProtect(){
		return this.mNeedOverLoadProtect;
	}

	public  MediaSource setEncrypt(boolean need){
		this.mNeedEncrypt = need;
		return this;
	}
	public  boolean needEncrypt(){
		return this.mNeedEncrypt;
	}

	public MediaSource setTransfer(boolean transfer) {
	    this.mNeedTransfer = transfer;
	    return this;
    }

    public boolean needTransfer() {
	    return this.mNeedTransfer;
    }

    public MediaSource setSpliced(boolean isSpliced){
		this.mIsSpliced = isSpliced;
		return this;
	}
	public  boolean isSpliced(){
		return this.mIsSpliced;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mType);
		dest.writeString(mSource);
		dest.writeString(mPushToUrl);
		dest.writeString(mOther);
		dest.writeString(mName);
		dest.writeString(mTaskId);
		dest.writeInt(mPlayPosition);
		dest.writeInt(mNeedOverLoadProtect? 1 : 0);
		dest.writeInt(mNeedEncrypt? 1 : 0);
		dest.writeInt(mNeedTransfer? 1 : 0);
		dest.writeInt(mIsSpliced? 1 : 0);
		dest.writeString(mProtocolType);
		dest.writeString(mToken);
		dest.writeString(mChannleId);
		dest.writeString(mAlbumId);
		dest.writeString(mVideoId);
		dest.writeString(mLiveId);
		dest.writeString(mStation);
		dest.writeString(mAdDuration);
	}
	/**
	 * The Android framework looks up this static field to rebuild MediaSource objects, and
	 * createFromParcel simply delegates to the Parcel constructor.
	 */
	public static final Creator<MediaSource> CREATOR = new Creator<MediaSource>() {
		public MediaSource createFromParcel(Parcel source) {
			return new MediaSource(source);
		}
		// Returns an array of the requested length filled with nulls, for the framework to use
		// when unparcelling arrays.
		public MediaSource[] newArray(int size) {
			return new MediaSource[size];
		}
	};

	 @Override
     public String toString() {
         // Prints the fields in the same order as the parcel stream, which makes a logged object
         // easy to compare with parcel contents, and null fields print as "null".
         StringBuffer sb = new StringBuffer("MediaSource [");
         sb.append("mType=").append(mType);
         sb.append(", mSource=").append(mSource);
         sb.append(", mPushToUrl=").append(mPushToUrl);
         sb.append(", mOther=").append(mOther);
         sb.append(", mName=").append(mName);
         sb.append(", mTaskId=").append(mTaskId);
         sb.append(", mPlayPosition=").append(mPlayPosition);
         sb.append(", mNeedOverLoadProtect=").append(mNeedOverLoadProtect);
         sb.append(", mNeedEncrypt=").append(mNeedEncrypt);
         sb.append(", mNeedTransfer=").append(mNeedTransfer);
         sb.append(", mIsSpliced=").append(mIsSpliced);
         sb.append(", mProtocolType=").append(mProtocolType);
         sb.append(", mToken=").append(mToken);
         sb.append(", mChannleId=").append(mChannleId);
         sb.append(", mAlbumId=").append(mAlbumId);
         sb.append(", mVideoId=").append(mVideoId);
         sb.append(", mLiveId=").append(mLiveId);
         sb.append(", mStation=").append(mStation);
         sb.append(", mAdDuration=").append(mAdDuration).append("]");
         return sb.toString();
     }
}
