/*
 * Uploads the parts of one UploadJob in a fixed sequence on a background thread and reports
 * progress through local broadcasts. doInBackground calls startNext, which picks the first part
 * (thumbnail, then file, then fullfile) whose URL is empty and whose local file exists.
 * doFileUploadTask then starts an Upload for that part with the part's token and outkey. The
 * Upload's callback records progress and the returned URL on the job and broadcasts each change on
 * the shared mIntent. On completion it calls startNext again, so parts chain until none remain;
 * the job is then set to state 405 and deleteJob is called. A failing part is restarted up to ten
 * times before an error is broadcast.
 */
package com.letv.upload.task;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.letv.upload.config.LetvUploadConfiguration;
import com.letv.upload.config.LetvUploadConstants;
import com.letv.upload.core.ICallBack;
import com.letv.upload.core.Upload;
import com.letv.upload.impl.UploadJob;
import com.letv.upload.impl.UploadManager;
import com.letv.upload.utils.FileUtils;
import com.letv.upload.utils.LogUtils;

import org.json.JSONObject;

/**
 * 执行每个具体的上传任务 一个UploadJob一个ThreadUploadTask
 * 具体执行逻辑为先上传图片，上传视频，上传原片
 */
public class ThreadUploadTask extends AbsAyThread {
    private Context mContext;
    private UploadJob mUploadJob;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * One Intent is reused for every broadcast from this task, and extras persist between sends. A
     * key that a branch does not set keeps its last value; for example, an error broadcast still
     * carries the previous "msg".
     */
    private Intent mIntent;
    /**
     * Replaced for each part by doFileUploadTask. The retry branches in the callback go through
     * this field, so they act on whichever Upload was created last.
     */
    private Upload mUpload;

    public ThreadUploadTask(Context context, UploadJob uploadJob) {
        this.mContext = context;
        this.mUploadJob = uploadJob;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mIntent = new Intent();
        // Receivers must register for this action to get the id, code and msg extras sent below.
        mIntent.setAction("receiver_upload_msg");
    }

    @Override
    public Integer doInBackground() {
        // 开始异步上传
        LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, this.getClass().getName(), "doInBackground():"+mUploadJob.getId());
        if (null != mUploadJob) {
            startNext();
        }
        return 0;
    }

    /**
     * Choosing by empty URL makes a finished part drop out of the chain, because code 10 stores
     * the URL before calling here again. Example: thumbnail URL already set, file URL empty and
     * the file on disk, so "file" is uploaded. A part whose path is empty or missing is skipped.
     */
    private void startNext() {
        if (TextUtils.isEmpty(mUploadJob.getThumbnailUrl()) && FileUtils.exists(mUploadJob.getThumbnailPath())) {
            doFileUploadTask("thumbnail");
        } else if (TextUtils.isEmpty(mUploadJob.getFileUrl()) && FileUtils.exists(mUploadJob.getFilePath())) {
            doFileUploadTask("file");
        } else if (TextUtils.isEmpty(mUploadJob.getFullFileUrl()) && FileUtils.exists(mUploadJob.getFullFilePath())) {
            doFileUploadTask("fullfile");
        } else {
            // Reached when each part either has a URL or has no local file, including a job that
            // has no files at all.
            LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, this.getClass().getName(), "已完成该任务 id:"+mUploadJob.getId());
            mUploadJob.setState(405);
            UploadManager.getInstance(mContext).deleteJob(mUploadJob.getId());
        }
    }

    @Override
    public void onProgressUpdate(int progress) {
        super.onProgressUpdate(progress);
        mUploadJob.uploadInfoChange(progress);
        LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, "onProgressUpdate progress values::" + progress);
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
    }

    public void stopTask() {

    }

    private void doFileUploadTask(final String type) {
        try {
            String token = "";
            String outkey = "";
            String path = "";
            // startNext only passes these three types; any other value would leave token, outkey
            // and path empty.
            if ("thumbnail".equals(type)){
                outkey = mUploadJob.getTokenBean().thumbnail_outkey;
                token = mUploadJob.getTokenBean().thumbnail_token;
                path = mUploadJob.getThumbnailPath();
            }else if ("file".equals(type)){
                outkey = mUploadJob.getTokenBean().file_outkey;
                token = mUploadJob.getTokenBean().file_token;
                path = mUploadJob.getFilePath();
            }else if ("fullfile".equals(type)){
                outkey = mUploadJob.getTokenBean().fullfile_outkey;
                token = mUploadJob.getTokenBean().fullfile_token;
                path = mUploadJob.getFullFilePath();
            }
            mUpload = new Upload(LetvUploadConfiguration.getUploadurl(), mUploadJob.getTokenBean().appkey, token, new ICallBack() {
                // Retry count for this part only: every doFileUploadTask call makes a new
                // callback, and so starts a fresh count at 0.
                int times = 0;

                @Override
                public void callback(String progress) {
                    if (!TextUtils.isEmpty(progress)) {
                        LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, this.getClass().getName(), "doFileUploadTask："+type+" progress:"+progress);
                        JSONObject obj;
                        try {
                            obj = new JSONObject(progress);

                            int code = obj.optInt("code");
                            String msg = obj.optString("msg");

                            // Code 0 carries the percentage as text in msg. A non-numeric msg
                            // throws; the catch below swallows it, so nothing is stored or
                            // broadcast.
                            if (code == 0) {
                                Float percent = Float.parseFloat(msg);
                                LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, this.getClass().getName(), "doFileUploadTask："+type+" percent:"+percent);
                                LogUtils.log("AuthenticationActivity1", "//上传中，有进度返回 percent=" + percent);
                                if ("thumbnail".equals(type)){
                                    mUploadJob.setThumbnailUploadProgress(percent);
                                    mIntent.putExtra("code", LetvUploadConstants.IMAGE_UPLOAD_PROGRESS);
                                }else if ("file".equals(type)){
                                    mUploadJob.setFileUploadProgress(percent);
                                    mIntent.putExtra("code", LetvUploadConstants.FILE_UPLOAD_PROGRESS);
                                }else if ("fullfile".equals(type)){
                                    mUploadJob.setFullFileUploadProgress(percent);
                                    mIntent.putExtra("code", LetvUploadConstants.FULL_FILE_UPLOAD_PROGRESS);
                                }
                                mIntent.putExtra("id", mUploadJob.getId());
                                mIntent.putExtra("msg", percent);
                                // sendBroadcastSync dispatches to registered receivers before
                                // returning, so they read the extras before a later callback
                                // overwrites the shared Intent.
                                mLocalBroadcastManager.sendBroadcastSync(mIntent);
                            } else if (10 == code) {  
                            	LogUtils.log("AuthenticationActivity1", "//上传完成");
                                LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, this.getClass().getName(), "doFileUploadTask："+type+" percent:"+100 + " url:"+msg);
                                if ("thumbnail".equals(type)){
                                    mUploadJob.setThumbnailUploadProgress(100f);
                                    mUploadJob.setThumbnailUrl(msg);
                                    LogUtils.log("AuthenticationActivity1", "//IMAGE_UPLOAD_FINISH");
                                    mIntent.putExtra("code", LetvUploadConstants.IMAGE_UPLOAD_FINISH);
                                }else if ("file".equals(type)){
                                    mUploadJob.setFileUploadProgress(100f);
                                    mUploadJob.setFileUrl(msg);
                                    LogUtils.log("AuthenticationActivity1", "//FILE_UPLOAD_FINISH");
                                    mIntent.putExtra("code", LetvUploadConstants.FILE_UPLOAD_FINISH);
                                }else if ("fullfile".equals(type)){
                                    mUploadJob.setFullFileUploadProgress(100f);
                                    mUploadJob.setFullFileUrl(msg);
                                    LogUtils.log("AuthenticationActivity1", "//FULL_FILE_UPLOAD_FINISH");
                                    mIntent.putExtra("code", LetvUploadConstants.FULL_FILE_UPLOAD_FINISH);
                                }
                                mIntent.putExtra("id", mUploadJob.getId());
                                // Completion always reports 100, whatever percent was last
                                // received.
                                mIntent.putExtra("msg", 100f);
                                mLocalBroadcastManager.sendBroadcastSync(mIntent);
                                startNext();
                            } else if (30 == code || -30 == code) {
                            	LogUtils.log("AuthenticationActivity1", "//上传失败");
                                LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, this.getClass().getName(), "doFileUploadTask："+type+" fault");
                                if (times < 10) {
                                    mUpload.stopUpload();
                                    mUpload.setRflag(false);
                                    if ("thumbnail".equals(type)){
                                        mUpload.beginUpload(mUploadJob.getThumbnailPath());
                                    }else if ("file".equals(type)){
                                        mUpload.beginUpload(mUploadJob.getFilePath());
                                    }else if ("fullfile".equals(type)){
                                        mUpload.beginUpload(mUploadJob.getFullFilePath());
                                    }
                                    times++;

                                } else {
                                    mIntent.putExtra("id", mUploadJob.getId());
                                    mIntent.putExtra("code", LetvUploadConstants.IMAGE_FILE_UPLOAD_ERROR);
                                    mLocalBroadcastManager.sendBroadcastSync(mIntent);

                                }
                            } else if (2001 == code) {
                            	LogUtils.log("AuthenticationActivity1", "//目前没出现过");
                                LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, this.getClass().getName(), "doFileUploadTask："+type+" 2001");
                                if (mUpload != null) {
                                    if (times < 10) {
                                        mUpload.stopUpload();
                                        mUpload.setRflag(false);
                                        if ("thumbnail".equals(type)){
                                            mUpload.beginUpload(mUploadJob.getThumbnailPath());
                                        }else if ("file".equals(type)){
                                            mUpload.beginUpload(mUploadJob.getFilePath());
                                        }else if ("fullfile".equals(type)){
                                            mUpload.beginUpload(mUploadJob.getFullFilePath());
                                        }
                                        times++;
                                    } else {
                                        mIntent.putExtra("id", mUploadJob.getId());
                                        mIntent.putExtra("code", LetvUploadConstants.IMAGE_FILE_UPLOAD_ERROR);
                                        mLocalBroadcastManager.sendBroadcastSync(mIntent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // JSON and number parse errors are only printed; no job field changes
                            // and no broadcast is sent for that report.
                            e.printStackTrace();

                        }
                    } else {

                    	LogUtils.log("AuthenticationActivity1", "callback else ");
                        LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, this.getClass().getName(), "doFileUploadTask："+type+" no progress");
                    }
                }
            }, 1, -1, -1, outkey, mUploadJob.getTitle(), mUploadJob.getId());
            // Failures while building or starting the upload land below; they are logged and
            // broadcast as code 16, with no state change.
            mUpload.beginUpload(path);
        } catch (Exception e) {
            // The chain stops here because startNext is not called; the job keeps its current URLs
            // and deleteJob is not called.
            e.printStackTrace();
            LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, this.getClass().getName(), "doFileUploadTask："+type+" "+mUploadJob.getId());
            mIntent.putExtra("id", mUploadJob.getId());
            mIntent.putExtra("code", LetvUploadConstants.IMAGE_FILE_UPLOAD_ERROR);
            mLocalBroadcastManager.sendBroadcastSync(mIntent);
        }
    }
};
