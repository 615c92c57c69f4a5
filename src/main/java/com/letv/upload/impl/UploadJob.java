/*
 * Holds one upload's state and data, and runs it on a ThreadUploadTask. start marks the job
 * running and builds a new task each time, so a restart after stop gets a fresh task. stop asks
 * the current task to stop and marks the job paused. The task and its callers read and write the
 * three stages' local paths, result URLs and progress through this object. The three progress
 * values have setters but no getters in this class.
 */
package com.letv.upload.impl;

import android.content.Context;

import com.letv.upload.config.LetvUploadConfiguration;
import com.letv.upload.http.bean.TokenBean;
import com.letv.upload.inf.IUploadJob;
import com.letv.upload.inf.IUploadStatus;
import com.letv.upload.task.ThreadUploadTask;
import com.letv.upload.utils.LogUtils;

import java.util.List;

/**
 * 一个上传任务：缩略图、文件、原片三个阶段的本地路径、上传结果与进度。
 * start() 由 LetvUpLoadService 在主线程调用，任务在 ThreadUploadTask 的线程上执行。
 */
public class UploadJob implements IUploadJob {
	/**
	 * This context is handed to every task the job creates.
	 */
	private Context mContext;
	/**
	 * Null until the first start. It then holds the latest task, so stop can reach it.
	 */
	private ThreadUploadTask mTask;

	private String id;
	/**
	 * Starts at STATUS_NONE. Besides setState, only start (running) and stop (paused) change it.
	 */
	private int state = IUploadStatus.STATUS_NONE;
	private int category;
	private int type;
	private int vid;
	private String title;
	private String thumbnailPath;
	private String filePath;
	private String fullFilePath;
	private String thumbnailUrl;
	private String fileUrl;
	private String fullFileUrl;
	private float thumbnailUploadProgress;
	private float fileUploadProgress;
	private float fullFileUploadProgress;
	private TokenBean tokenBean;
	private List<String[]> expandMessage;
	/** 上传结果是否回调给 UploadFactory 的 UpLoadFileListener */
	public boolean hasCallBack;

	public UploadJob(Context context) {
		mContext = context;
	}

	@Override
	public void start() {
		// The state is set before the task is built and executed, so any reader sees running once
		// work can begin.
		setState(IUploadStatus.STATUS_RUNNING);
		// A new task per start: an earlier task is not reused after stop.
		mTask = new ThreadUploadTask(mContext, this);
		mTask.execute();
	}

	@Override
	public void stop() {
		// Stop before any start skips the task and only marks the job paused.
		if (mTask != null) {
			mTask.stopTask();
		}
		setState(IUploadStatus.STATUS_PAUSE);
	}

	@Override
	public void uploadInfoChange(int jobType) {
		// Only logs the job id and the changed job type; no state is touched.
		LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, getClass().getName(), "uploadInfoChange " + id + ":" + jobType);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFullFilePath() {
		return fullFilePath;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFullFileUrl() {
		return fullFileUrl;
	}

	public void setFullFileUrl(String fullFileUrl) {
		this.fullFileUrl = fullFileUrl;
	}

	public void setThumbnailUploadProgress(float thumbnailUploadProgress) {
		this.thumbnailUploadProgress = thumbnailUploadProgress;
	}

	public void setFileUploadProgress(float fileUploadProgress) {
		this.fileUploadProgress = fileUploadProgress;
	}

	public void setFullFileUploadProgress(float fullFileUploadProgress) {
		this.fullFileUploadProgress = fullFileUploadProgress;
	}

	public TokenBean getTokenBean() {
		return tokenBean;
	}

	public void setTokenBean(TokenBean tokenBean) {
		this.tokenBean = tokenBean;
	}

	/** 随 savePic 一起提交的附加键值对，没有时为 null */
	public List<String[]> getExpandMessage() {
		return expandMessage;
	}
}
