/*
 * Moves data files from a connected camera to the phone and then to a server, one file at a time,
 * as a chain of steps. A listing request to the camera yields file names, which are grouped into
 * day lists by their first eight characters. Each day's files are downloaded one by one into a day
 * folder and zipped into the data directory; they are deleted from the camera only when every file
 * of that day arrived and zipping worked. Progress lives in shared counters, and each finished
 * step either calls the next one directly or posts a message to mHandler, so init must run first.
 * UploadDataZipFiles separately sends each .zip in the data directory and deletes it after a
 * successful response.
 */
package com.selviria.leautocamera.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.selviria.leautocamera.callback.DelFileCallBack;
import com.selviria.leautocamera.config.Config;
import com.selviria.leautocamera.domain.DeviceInfo;
import com.selviria.leautocamera.domain.ListingInfo;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.httpcallback.DownLoadCallBack;
import com.selviria.leautocamera.net.http.httpcallback.UploadFileCallBack;
import com.letv.leauto.cameracmdlibrary.connect.CameraClient;
import com.letv.leauto.cameracmdlibrary.connect.RemoteCamHelper;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessage;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessageCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraDataUtils {
    
    private static final String TAG = "CameraDataUtils";
    /**
     * Index into mDownloadDataListFiles of the day being downloaded or deleted. It is advanced
     * when a day's delete chain ends or when a day is skipped, and it is reset to 0 once every day
     * is done.
     */
    private int ExecuteDayListCount = 0;                         //当前处理的日期列表位置
    /**
     * Index of the current file within the current day list; it is reset to 0 at each day's end
     * and by resetDownLoadDataAfter.
     */
    private int currentExecuteCount = 0;                         //当前下载文件在同一天列表中的位置
    private int currentUploadCount = 0;                         //当前上传的次数
    private int currentDeleteCount = 0;                         //当前删除的次数
    /**
     * Successful downloads in the current day. At the day's end it is compared with the day's size
     * to decide whether the camera files may be deleted.
     */
    private int succeedCount = 0;                               //当前下载成功的数量
    private int succeedDeleteCount = 0;                          //当前删除成功的数量
    private int succeedUpLoadCount = 0;                          //当前上传成功的数量
    /**
     * Per-day download folder. It is set for each file, zipped at the day's end and then set back
     * to null.
     */
    private String sourceFilePath = null;                         //正在下载文件的保存路径
    /**
     * Day groups built by downloadsSDcardData. The delete step clears the group it finished in
     * place, so processed days become empty lists.
     */
    private List<List<String>> mDownloadDataListFiles;             //按日期分组的下载文件列表
    /**
     * Flat name list with the extra 0H entries inserted; resetDownLoadDataAfter clears it and sets
     * it to null.
     */
    private List<String> mDownloadDataFiles;                    // 需要下载的文件列表
    Context mActivity;
    /**
     * Message codes for mHandler. Each case first removes any pending copies of its own code, so
     * repeated posts collapse into one step.
     */
    public static final int HANDLER_DATA_DOWNLOAD_NEXTDAY_FILES = 1;    //开始下载第二天的下载数据
    public static final int HANDLER_DELETE_REMOUT_NEXTDAY_FILES = 2;  //开始删除当天相机上的数据
    public static final int HANDLER_DATA_UPLOAD_FILES = 3;    //删除已上传的文件，上传下一个
    public static final int HANDLER_DATA_UPLOAD_FILES_RETRY = 4;    //发送广播，重新上传
    /**
     * Delay in milliseconds before the retry broadcast that follows an upload cancel, timeout,
     * failure or error.
     */
    public static final int HANDLER_DATA_UPLOAD_FILES_RETRY_TIMER = 3 * 1000;
    Handler mHandler = null;
    /**
     * Directory that receives each day's zip. It is set when a download run starts and is scanned
     * for leftover non-zip entries when the run ends.
     */
    String zipPath;
    
    /**
     * Zip names gathered by UploadDataZipFiles; currentUploadCount indexes into this list.
     */
    private List<String> muploadDataFiles;
    
    /**
     * Creates the handler that drives the download, delete and upload chains. The no-argument
     * Handler constructor binds to the calling thread's Looper, so this must run on a thread that
     * has one, and every case then runs on that thread.
     */
    private void initHandler() {
        Logger.i(TAG, "initHandler()");
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                
                    case HANDLER_DATA_DOWNLOAD_NEXTDAY_FILES:
                        // Drops any queued duplicate of this code, so a double post does not start
                        // the same day twice.
                        mHandler.removeMessages(HANDLER_DATA_DOWNLOAD_NEXTDAY_FILES);
                        // While days remain, this starts the day at ExecuteDayListCount; whoever
                        // posted the message has already advanced the index.
                        if (ExecuteDayListCount < mDownloadDataListFiles.size()) {
                            Logger.i(TAG, "HANDLER_DATA_DOWNLOAD_NEXTDAY_FILES:ExecuteDayListCount=" + ExecuteDayListCount);
                            List<String> currantList = mDownloadDataListFiles.get(ExecuteDayListCount);
                            downloadSDcardDataSingle(currantList);
                        } else {
                            Logger.i(TAG, "HANDLER_DATA_DOWNLOAD_NEXTDAY_FILES all daylist have download!");
                            // All days are done: reset the day index and the download state, then
                            // pass to FileUtils.delFile every entry in zipPath whose name does not
                            // contain .zip.
                            ExecuteDayListCount = 0;
                            resetDownLoadDataAfter();
                            // 删除目录中非zip的文件
                            File DataDir = new File(zipPath);
                            String[] children = DataDir.list();
                            if (children != null) {
                                for (int i = 0; i < children.length; i++) {
                                    if (!children[i].toString().contains(".zip")) {
                                        FileUtils.delFile(zipPath + "/" + children[i].toString());
                                    }
                                }
                            }
                        }
                        break;
                    case HANDLER_DELETE_REMOUT_NEXTDAY_FILES:
                        mHandler.removeMessages(HANDLER_DELETE_REMOUT_NEXTDAY_FILES);
                        Logger.i(TAG, "HANDLER_DELETE_REMOUT_NEXTDAY_FILES:mDownloadDataListFiles=" + String.valueOf(mDownloadDataListFiles));
                        // ExecuteDayListCount has not been advanced yet at this point, so this
                        // picks the day that was just downloaded and zipped; the delete chain
                        // advances the index when it finishes.
                        List<String> currantDeleteList = mDownloadDataListFiles.get(ExecuteDayListCount);
                        Logger.i(TAG, "HANDLER_DELETE_REMOUT_NEXTDAY_FILES:mDownloadDataListFiles=" + String.valueOf(mDownloadDataListFiles));
                        deleteCameraRemouteDataFiles(currantDeleteList);
                        break;
                    case HANDLER_DATA_UPLOAD_FILES:
                        mHandler.removeMessages(HANDLER_DATA_UPLOAD_FILES);
                        // Step for an upload that succeeded but was not the last: delete the
                        // uploaded zip, advance the index and upload the next one. The guard ends
                        // the step if initUpLoadData has already set the list to null.
                        if (muploadDataFiles != null && (currentUploadCount < muploadDataFiles.size())) {
                            String upLoadFile = muploadDataFiles.get(currentUploadCount);
                            if (upLoadFile != null) {
                                // This local variable shadows the zipPath field; it is computed
                                // afresh with getTargetPath instead of being read from the field.
                                String zipPath = UrlUtils.getTargetPath("data", mActivity);
                                FileUtils.delFile(zipPath + "/" + upLoadFile);
                            }
                            currentUploadCount++;
                            UploadDataFile(muploadDataFiles);
                        }
                        break;
                    case HANDLER_DATA_UPLOAD_FILES_RETRY:
                        mHandler.removeMessages(HANDLER_DATA_UPLOAD_FILES_RETRY);
                        // Retry path: broadcasts the com.selviria.android.action.UPLOAD action.
                        // This class does not restart the upload by itself here.
                        Intent intent = new Intent();
                        intent.setAction("com.selviria.android.action.UPLOAD");
                        mActivity.sendBroadcast(intent);
                        break;
                    default:
                        break;
                }
            }
        };
    }
    
    /**
     * Must be called before any download or upload. It stores the context and creates mHandler,
     * which every chain posts to.
     */
    public void init(Context activity) {
        mActivity = activity;
        initHandler();
    }
    
    /**
     * Asks the camera for its data listing with a typed list command, parses the reply into
     * ListingInfo, sorts it and hands the file names to downloadsSDcardData. An error reply only
     * logs, so no download starts.
     */
    public void getSdCardDataFromCameraLargerThan0608() {
        Logger.i(TAG, "getSdCardDataFromCamera()");
        CameraMessage getLSMessage = new CameraMessage(268435458, new CameraMessageCallback() {
            private ListingInfo mDataListingInfo;
            
            @Override
            public void onReceiveNotification(JSONObject jsonObject) {
            }
            
            @Override
            public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                Logger.e(TAG, "onReceiveErrorMessage" + jsonObject.toString());
            }
            
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                Logger.e(TAG, "onReceiveMessage:" + jsonObject.toString());
                //获取列表
                mDataListingInfo = GsonUtils.fromJson(jsonObject.toString(), ListingInfo.class);
                Logger.i(TAG, "排序前的  EventListingInfo:" + mDataListingInfo.toString());
                // An empty listing ends here, with no download and no change to any state.
                if (mDataListingInfo != null && (mDataListingInfo.getListing().size() == 0)) {
                    Logger.i(TAG, "排序前的EventListingInfo没有数据!");
                    return;
                }
                //进行一次排序
                new SequenceUtils().sequencePureDatas(mDataListingInfo.getListing());
                Logger.i(TAG, "排序后的  EventListingInfo:" + mDataListingInfo.toString());
                List<String> listInfo = new ArrayList<>();
                if (mDataListingInfo != null && (mDataListingInfo.getListing().size() > 0)) {
                    for (int i = 0; i < mDataListingInfo.getListing().size(); i++) {
                        listInfo.add(mDataListingInfo.getListing().get(i).getFilename());
                    }
                }
                downloadsSDcardData(listInfo);
            }
        });
        // Request parameters are token 2, the list command and type data; the reply arrives in
        // onReceiveMessage above.
        getLSMessage.put("token", 2);
        getLSMessage.putParam("list");
        getLSMessage.put("type", "data");
        RemoteCamHelper.getRemoteCam().sendCommand(getLSMessage);
    }
    
    /**
     * Extracts names from the listing array of a folder reply. The text of each element is cut
     * from index 2 up to one character before its first colon. For an element printed as
     * {"abc":"x"}, the first colon is at index 6, so substring(2, 5) gives abc. A JSONException
     * ends the loop, and the names gathered so far are returned.
     */
    private List<String> set0408ListInfo(JSONObject jsonObject) {
        List<String> listing = new ArrayList<>();
        try {
            JSONArray ls = jsonObject.getJSONArray("listing");
            for (int i = 0; i < ls.length(); i++) {
                String oldData = ls.get(i).toString();
                //截取文件名
                String newData = oldData.substring(2, oldData.indexOf(":") - 1);
                listing.add(newData);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "e=" + e);
        }
        return listing;
    }
    
    /**
     * Variant for the other listing form: asks the camera to list the /tmp/SD0/DATA folder,
     * extracts names with set0408ListInfo, sorts them and passes them on to downloadsSDcardData.
     */
    public void getSdCardDataFromCamerSmallTo0608() {
        Logger.i(TAG, "getSdCardDataFromCamera()");
        CameraMessage getLSMessage = new CameraMessage(CameraClient.MSG_LIST_FOLDER, new CameraMessageCallback() {
            private List<String> m0408FileList;
            
            @Override
            public void onReceiveNotification(JSONObject jsonObject) {
            }
            
            @Override
            public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                Logger.e(TAG, "onReceiveErrorMessage" + jsonObject.toString());
            }
            
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                Logger.e(TAG, "onReceiveMessage:" + jsonObject.toString());
                //设置0408的   Listing信息
                m0408FileList = set0408ListInfo(jsonObject);
                Logger.i(TAG, "排序前的  EventListingInfo:" + m0408FileList.toString());
                // An empty result stops here, in the same way as in the other listing method.
                if (m0408FileList != null && (m0408FileList.size() == 0)) {
                    Logger.i(TAG, "排序前的EventListingInfo没有数据!");
                    return;
                }
                //进行一次排序
                new SequenceUtils().sequencePureDatasToStringList(m0408FileList);
                Logger.i(TAG, "排序后的  EventListingInfo:" + m0408FileList.toString());
                List<String> fileNameList = new ArrayList<>();
                for (String filename : m0408FileList) {
                    Logger.i(TAG, "排序后的当前文件:" + filename);
                    fileNameList.add(filename);
                }
                Logger.i(TAG, "排序后的  EventListingInfo:" + fileNameList.toString());
                downloadsSDcardData(fileNameList);
            }
        });
        getLSMessage.put("token", 2);
        getLSMessage.putParam("/tmp/SD0/DATA");
        RemoteCamHelper.getRemoteCam().sendCommand(getLSMessage);
    }
    
    /**
     * Clears the state of the current download: the flat list, the folder path, the file index and
     * the success count. It leaves ExecuteDayListCount and mDownloadDataListFiles unchanged, so
     * after a stop on error they still point at the interrupted day.
     */
    private void resetDownLoadDataAfter() {
        if (mDownloadDataFiles != null) {
            mDownloadDataFiles.clear();
            mDownloadDataFiles = null;
        }
        sourceFilePath = null;
        currentExecuteCount = 0;
        succeedCount = 0;
    }
    
    /**
     * Resets delete progress; it is called when each day's delete chain ends.
     */
    private void resetDeleteData() {
        currentDeleteCount = 0;
        succeedDeleteCount = 0;
    }
    
    /**
     * 将文件列表按日期分组后开始下载
     */
    void downloadsSDcardData(List<String> listInfo) {
        // A new flat list replaces the old one on every call, even when the input turns out to be
        // empty.
        mDownloadDataFiles = new ArrayList<>();
        //进行最后的列表排序，遇到0D的 就加入一个新的0H列表
        if (listInfo != null && (listInfo.size() > 0)) {
            for (int i = 0; i < listInfo.size(); i++) {
                // For each name ending in 0D, a name made of its first eight characters plus 0H is
                // inserted right before it, so both fall into the same day group. For PPPPPPPP_0D
                // the list receives PPPPPPPP0H and then PPPPPPPP_0D. Every name needs at least
                // eight characters, or substring throws.
                if (listInfo.get(i).endsWith("0D")) {
                    mDownloadDataFiles.add(listInfo.get(i).substring(0, 8) + "0H");
                }
                mDownloadDataFiles.add(listInfo.get(i));
            }
        } else {
            // A null or empty listing returns before any group is built, so the earlier
            // mDownloadDataListFiles stays in place.
            Logger.i(TAG, "没有要下载的文件");
            return;
        }
        if (mDownloadDataFiles != null && (mDownloadDataFiles.size() > 0)) {
            Logger.i(TAG, "downloadsSDcardData2:要下载文件的排序后的列表：" + mDownloadDataFiles.toString());
            //要下载文件的处理成按照日期的集合列表
            List<List<String>> deleteFilsCollection = new ArrayList<>();
            int i = 0;
            // Each pass takes the next name, collects it together with all later names that share
            // its first eight characters, and skips ahead by the group's size. For A1, A2, B1,
            // where the two A names share a prefix, the first pass yields [A1, A2] and sets i to
            // 2; the second yields [B1] and sets i to 3. Same-prefix names must be adjacent, or
            // names get repeated or skipped.
            while (i < mDownloadDataFiles.size()) {
                //同一天文件的列表
                String sameDayFile = mDownloadDataFiles.get(i);
                List<String> SameDayFileList = findSameDayFileCount(mDownloadDataFiles, sameDayFile, i);
                //更新i的位置
                i += SameDayFileList.size();
                deleteFilsCollection.add(SameDayFileList);
            }
            Logger.i(TAG, "downloadsSDcardData2:要下载文件的处理成按照日期的集合列表：" + deleteFilsCollection.toString());
            downloadSDcardDataAsDateList(deleteFilsCollection);
        }
    }
    
    /**
     * 从index开始，找出列表中与fileName同一天的文件
     */
    private List<String> findSameDayFileCount(List<String> list, String fileName, int index) {
        // Scans to the end of the list, not just the adjacent run, and returns a new list that
        // starts with fileName. The result always holds at least one element, so the caller's loop
        // always advances.
        List<String> sameDayList = new ArrayList<>();
        Logger.i(TAG, "findSameDayFileCount:找到相同日期为：" + fileName.substring(0, 8) + ",当前列表的位置:" + index);
        sameDayList.add(fileName);
        if (list != null && (index + 1) < list.size()) {
            for (int i = index + 1; i < list.size(); i++) {
                //同一天
                if (list.get(i).startsWith(fileName.substring(0, 8))) {
                    sameDayList.add(list.get(i));
                }
            }
        }
        Logger.i(TAG, "findSameDayFileCount:找到相同日期的列表为：" + sameDayList.toString());
        return sameDayList;
    }
    
    /**
     * Starts a run: fixes the zip target directory, keeps the day groups as shared state and
     * downloads day 0. The handler starts the later days.
     */
    private void downloadSDcardDataAsDateList(List<List<String>> downloadFiles) {
        zipPath = UrlUtils.getTargetPath("data", mActivity);
        mDownloadDataListFiles = downloadFiles;
        if (downloadFiles != null && (downloadFiles.size() > 0)) {
            //通过Recyle的方式记录下载进度
            ExecuteDayListCount = 0;
            List<String> currantList = mDownloadDataListFiles.get(ExecuteDayListCount);
            
            downloadSDcardDataSingle(currantList);
        }
    }
    
    /**
     * 按照同一天下载文件
     */
    private void downloadSDcardDataSingle(final List<String> downloadFiles) {
        Logger.i(TAG, "downloadSDcardData:同一天的文件：" + downloadFiles);
        // Downloads the file at currentExecuteCount of this day. If the index is already past the
        // end of the list, nothing happens and the chain stops.
        if (downloadFiles != null && (downloadFiles.size() > 0) && (currentExecuteCount < downloadFiles.size())) {
            String currantFileInfo = downloadFiles.get(currentExecuteCount);
            String currantFileName = currantFileInfo;
            
            String mac = DeviceInfo.getInstance().getWiFiMAC();
            Logger.i(TAG, "downloadSDcardData:当前下载文件：" + currantFileName + ",mac=" + mac);
            //下载目录初始化
            if (mac != null) {
                sourceFilePath = UrlUtils.getTargetDataPath(mActivity,
                        currantFileName.substring(0, 8) + "_" + mac.replaceAll(":", ""));
            } else {
                sourceFilePath = UrlUtils.getTargetDataPath(mActivity, currantFileName.substring(0, 8) + "_");
            }
            Logger.i(TAG, "downloadSDcardData:当前下载文件放入的目录：" + sourceFilePath);
            // The download is tagged Datadownload so the stop paths can cancel it by tag; it also
            // receives a size value from SdCardUtils.getSdSize.
            OkHttpRequest.downLoad("Datadownload", UrlUtils.getCameraMvideoHttpUrl("data", currantFileName), sourceFilePath,
                    currantFileName, SdCardUtils.getSdSize(mActivity, 1), new DownLoadCallBack() {
                        @Override
                        public void onStart(long total) {
                            Logger.i(TAG, "onStart:" + total);
                        }
                        
                        @Override
                        public void onLoading(long progress, long total) {
                        }
                        
                        @Override
                        public void onSucceed() {
                            // This success is counted before the last-file check, so the final
                            // comparison includes it.
                            succeedCount++;
                            if ((currentExecuteCount + 1) == downloadFiles.size()) {
                                Logger.i(TAG, "下载成功" + succeedCount + "个" + " / 共" + downloadFiles.size() + "个");
                                /***
                                 1、压缩文件，放在一个文件夹
                                 2、删除相机上的文件
                                 3、重置下载列表
                                 4、  通过Recyle的方式记录下载进度,当前天的所有文件结束后，开始下一天的下载
                                 */
                                String mac = DeviceInfo.getInstance().getWiFiMAC();
                                // The zip name comes from the day's first file, so it matches the
                                // folder name built above.
                                String fileName = downloadFiles.get(0);
                                Logger.i(TAG, "下载成功fileName=" + fileName);
                                String zipFileName;
                                if (mac != null) {
                                    zipFileName = fileName.substring(0, 8) + "_" + mac.replaceAll(":", "");
                                } else {
                                    zipFileName = fileName.substring(0, 8) + "_";
                                }
                                Logger.i(TAG, "下载成功zipFileName=" + zipFileName);
                                //文件目录见第二个参数，文件名为第三个参数
                                boolean zipped = FileUtils.FilesToZip(sourceFilePath, zipPath, zipFileName);
                                
                                // Camera files are deleted only when zipping worked and every file
                                // of the day succeeded. With three files where the second failed,
                                // succeedCount is 2 at the end, and since 2 is not 3 the day is
                                // zipped but moved past without any deletion.
                                boolean allDownloaded = zipped && succeedCount == downloadFiles.size();
                                // The counters are reset before posting, because the next step
                                // starts again from index 0.
                                succeedCount = 0;
                                currentExecuteCount = 0;
                                sourceFilePath = null;
                                if (allDownloaded) {
                                    //开始删除文件
                                    mHandler.sendEmptyMessage(HANDLER_DELETE_REMOUT_NEXTDAY_FILES);
                                } else {
                                    // A day without deletion must advance the day index here; on
                                    // the delete path the delete chain advances it instead.
                                    ExecuteDayListCount++;
                                    mHandler.sendEmptyMessage(HANDLER_DATA_DOWNLOAD_NEXTDAY_FILES);
                                }
                            } else {
                                //开始下载下一个
                                currentExecuteCount++;
                                Logger.e(TAG, "正在下载第" + currentExecuteCount + "个");
                                downloadSDcardDataSingle(downloadFiles);
                            }
                        }
                        
                        @Override
                        public void onSdCardLackMemory(long total, long avaiable) {
                            //如果内存不足，停止

                            resetDownLoadDataAfter();

                            // No message is posted, so the run stops with ExecuteDayListCount
                            // still on this day.
                            OkHttpRequest.cancelSameTagCall("Datadownload");
                        }
                        
                        @Override
                        public void onCancel() {
                            //如果中断，删除未下载完成文件
                            OkHttpRequest.cancelSameTagCall("Datadownload");
                            //删除文件
                            OkHttpRequest.deleteIntactFile(sourceFilePath + "/" + downloadFiles.get(currentExecuteCount));

                            // The reset comes after the partial file is deleted, because that
                            // deletion needs sourceFilePath and currentExecuteCount, which the
                            // reset clears.
                            resetDownLoadDataAfter();
                        }
                        
                        @Override
                        public void onError(IOException e) {
                            // Same stop as onCancel, except that deleting the partial file is
                            // guarded against an index past the end of the day list.
                            OkHttpRequest.cancelSameTagCall("Datadownload");
                            //删除文件
                            if (downloadFiles != null && (downloadFiles.size() > 0) && (currentExecuteCount < downloadFiles.size())) {
                                OkHttpRequest.deleteIntactFile(sourceFilePath + "/" + downloadFiles.get(currentExecuteCount));
                            }
                            resetDownLoadDataAfter();
                        }
                        
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failed file is skipped and the next one is tried. If the failed
                            // file was the day's last one, the day ends without zipping and
                            // without deleting from the camera, and the next day starts.
                            if ((currentExecuteCount + 1) == downloadFiles.size()) {
                                Logger.e(TAG, "下载成功" + succeedCount + "个" + " / 共" + downloadFiles.size() + "个");
                                succeedCount = 0;
                                currentExecuteCount = 0;
                                sourceFilePath = null;
                                // Advanced here because no delete chain runs for a day that ends
                                // on a failure.
                                ExecuteDayListCount++;
                                mHandler.sendEmptyMessage(HANDLER_DATA_DOWNLOAD_NEXTDAY_FILES);
                            } else {
                                currentExecuteCount++;
                                downloadSDcardDataSingle(downloadFiles);
                            }
                        }
                    });
        }
    }
    
    /**
     * 按照文件来逐个删除
     */
    private void deleteCameraRemouteDataFiles(final List<String> deleteFiles) {
        Logger.e(TAG, "删除文件列表:" + deleteFiles);
        // Deletes the file at currentDeleteCount through its camera delete URL. An index past the
        // end of the list ends the chain without advancing the day.
        if (deleteFiles != null && (deleteFiles.size() > 0) && (currentDeleteCount < deleteFiles.size())) {
            String fileName = deleteFiles.get(currentDeleteCount);
            Logger.e(TAG, "删除文件:" + UrlUtils.getDeleteCameraFileUrl("data", fileName));
            DelUtils.deleteCameraSingle(UrlUtils.getDeleteCameraFileUrl("data", fileName),
                    new DelFileCallBack() {
                        @Override
                        public void onSucceed() {
                            succeedDeleteCount++;
                            // onFailure below handles a failed delete the same way: both move on
                            // to the next file, so one error never stops the day.
                            // succeedDeleteCount is only logged.
                            if ((currentDeleteCount + 1) == deleteFiles.size()) {
                                Logger.e(TAG, "onSucceed:删除成功" + succeedDeleteCount + "个" + " / 共" + deleteFiles.size() + "个");
                                Logger.i(TAG, "mHandler=" + mHandler);
                                // Recreates the handler if it is missing, because the next step is
                                // posted to it.
                                if (mHandler == null) {
                                    initHandler();
                                }
                                //清空当天的文件列表
                                deleteFiles.clear();
                                //上面的列表在重置前被删除
                                resetDeleteData();
                                // Advancing the day and posting code 1 either downloads the next
                                // day or, after the last day, runs the final cleanup.
                                ExecuteDayListCount++;
                                // A zero delay still goes through the queue, so the next day
                                // starts on the handler's thread after this callback returns.
                                mHandler.sendEmptyMessageDelayed(HANDLER_DATA_DOWNLOAD_NEXTDAY_FILES, 0 * 1000);
                            } else {
                                //开始删除下一个
                                currentDeleteCount++;
                                Logger.e(TAG, "正在删除第" + currentDeleteCount + "个");
                                deleteCameraRemouteDataFiles(deleteFiles);
                            }
                        }
                        
                        @Override
                        public void onFailure() {
                            if ((currentDeleteCount + 1) == deleteFiles.size()) {
                                Logger.e(TAG, "onFailure:删除成功" + succeedDeleteCount + "个" + " / 共" + deleteFiles.size() + "个");
                                if (mHandler == null) {
                                    initHandler();
                                }
                                //清空当天的文件列表
                                deleteFiles.clear();
                                
                                //上面的列表在重置前被删除
                                resetDeleteData();
                                ExecuteDayListCount++;
                                mHandler.sendEmptyMessageDelayed(HANDLER_DATA_DOWNLOAD_NEXTDAY_FILES, 0 * 1000);
                            } else {
                                //开始删除下一个
                                currentDeleteCount++;
                                Logger.e(TAG, "onFailure:正在删除第" + currentDeleteCount + "个");
                                deleteCameraRemouteDataFiles(deleteFiles);
                            }
                        }
                    });
        }
    }
    
    //初始化
    private void initUpLoadData() {
        // Clears and drops the upload list and zeroes both upload counters. The list is cleared in
        // place, so any callback that still holds it sees it empty; every upload failure path and
        // the final success call this.
        if (muploadDataFiles != null) {
            muploadDataFiles.clear();
            muploadDataFiles = null;
        }
        currentUploadCount = 0;                         //当前上传的次数
        succeedUpLoadCount = 0;
    }
    
    /**
     * Gathers the name of each entry in the data directory that contains .zip and uploads them one
     * after another, starting from a fresh list. When no such entry exists, including an empty or
     * unreadable directory, the directory is passed to cleanDirPath; a null or empty path does
     * nothing.
     */
    public void UploadDataZipFiles(Context context) {
        initUpLoadData();
        boolean hasZip = false;
        // Replaces the stored context, so later path lookups and broadcasts use this one. mHandler
        // must already exist, because the upload callbacks post to it.
        mActivity = context;
        muploadDataFiles = new ArrayList<>();
        String zipPath = UrlUtils.getTargetPath("data", mActivity);
        Logger.i(TAG, "UploadDataFile:zipPath=" + zipPath);
        if (zipPath == null || (zipPath != null && zipPath.isEmpty())) {
        } else {
            File DataDir = new File(zipPath);
            String[] children = DataDir.list();
            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    String DataChildFile = zipPath + "/" + children[i].toString();
                    if (children[i].toString().contains(".zip")) {
                        hasZip = true;
                        if (muploadDataFiles != null) {
                            muploadDataFiles.add(children[i].toString());
                            Logger.i(TAG, "UploadDataFile:DataChildFile=" + DataChildFile);
                        }
                    }
                }
                // An exception thrown while starting the first upload is only logged; the zips
                // found stay on disk, because cleanDirPath runs only when none were found.
                try {
                    UploadDataFile(muploadDataFiles);
                } catch (Exception e) {
                    Logger.i(TAG, "上传列表为:e=" + e);
                }
            }
            Logger.i(TAG, "UploadDataFile:hasZip=" + hasZip);
            if (!hasZip) {
                Logger.i(TAG, "UploadDataFile:delete=" + zipPath);
                FileUtils.cleanDirPath(zipPath);
            }
        }
    }
    
    /**
     * Called after the last upload succeeds: it passes the path of the zip at currentUploadCount,
     * which the caller has just removed with delFile, to cleanDirPath, and then clears the list
     * and the counters.
     */
    private void resetUpLoadData() {
        if (muploadDataFiles != null && (muploadDataFiles.size() > 0) && (currentUploadCount < muploadDataFiles.size())) {
            String upLoadFile = muploadDataFiles.get(currentUploadCount);
            if (upLoadFile != null) {
                String zipPath = UrlUtils.getTargetPath("data", mActivity);
                FileUtils.cleanDirPath(zipPath + "/" + upLoadFile);
            }
        }
        initUpLoadData();
    }
    
    /**
     * Uploads the zip at currentUploadCount with a fileName form field and a user_id header, which
     * holds the logged-in uid or - otherwise. Success on a file that is not the last posts code 3,
     * whose handler deletes the file, advances the index and calls back here. Success on the last
     * file deletes it and resets the state.
     */
    private void UploadDataFile(final List<String> upLoadfils) {
        if (upLoadfils != null && (upLoadfils.size() > 0) && (currentUploadCount < upLoadfils.size())) {
            String fileName = upLoadfils.get(currentUploadCount);
            Logger.i(TAG, "UploadDataFile:filName=" + fileName + ",Config.DATA_UP_URL=" + Config.DATA_UP_URL);
            Map<String, String> fileParams = new LinkedHashMap<>();
            fileParams.put("fileName", fileName);
            Map<String, String> headers = new HashMap<>();
            if (LoginManager.isLogin(mActivity)) {
                headers.put("user_id", LoginManager.getUid(mActivity));
            } else {
                headers.put("user_id", "-");
            }
            Logger.i(TAG, "UploadDataFile:headers=" + headers.toString());
            
            // Tagged uploadData so that every failure path can cancel it by tag.
            OkHttpRequest.uploadFile("uploadData", Config.DATA_UP_URL, UrlUtils.getDeletLocalFileUrl(mActivity, "data", fileName), headers, fileParams,
                    new UploadFileCallBack() {
                        @Override
                        public void onStart(long size) {
                            Logger.e(TAG, "上传中...");
                        }
                        
                        @Override
                        public void onLoading(long current, long size) {
                        }
                        
                        @Override
                        public void onFinish() {
                            Logger.e(TAG, "上传完成...");
                        }
                        
                        @Override
                        public void onResponse(Call call, Response response) {
                            
                            Logger.i(TAG, "onResponse  :response:" + response.toString());
                            // Only status 200 with the reason phrase "Ok" (any case) or an empty
                            // one counts as success.
                            // Any other response leaves the zip on disk and starts no further
                            // upload.
                            if (response.code() == 200 && (response.message().equalsIgnoreCase("Ok") || response.message().isEmpty())) {
                                succeedUpLoadCount++;
                                // The index is not advanced here: the handler step advances it
                                // after deleting, so at this point it still names the uploaded
                                // file.
                                if ((currentUploadCount + 1) == upLoadfils.size()) {
                                    Logger.e(TAG, "上传成功" + succeedUpLoadCount + "个" + " / 共" + upLoadfils.size() + "个");
                                    
                                    //删除文件
                                    String upLoadFile = upLoadfils.get(currentUploadCount);
                                    if (upLoadFile != null) {
                                        String zipPath = UrlUtils.getTargetPath("data", mActivity);
                                        FileUtils.delFile(zipPath + "/" + upLoadFile);
                                    }
                                    resetUpLoadData();
                                } else {
                                    //删除当前文件并上传下一个
                                    mHandler.sendEmptyMessageDelayed(HANDLER_DATA_UPLOAD_FILES, 0 * 1000);
                                }
                            }
                        }
                        
                        @Override
                        public void onCancel() {
                            // Cancel, timeout, failure and error take the same path: cancel by
                            // tag, clear the list and counters, and broadcast the retry action
                            // after HANDLER_DATA_UPLOAD_FILES_RETRY_TIMER, which is 3000 ms.
                            OkHttpRequest.cancelTag("uploadData");
                            initUpLoadData();
                            mHandler.sendEmptyMessageDelayed(HANDLER_DATA_UPLOAD_FILES_RETRY, HANDLER_DATA_UPLOAD_FILES_RETRY_TIMER);
                            Logger.e(TAG, "上传已取消");
                        }
                        
                        @Override
                        public void onTimeOut() {
                            OkHttpRequest.cancelTag("uploadData");
                            initUpLoadData();
                            Logger.e(TAG, "上传超时");
                            mHandler.sendEmptyMessageDelayed(HANDLER_DATA_UPLOAD_FILES_RETRY, HANDLER_DATA_UPLOAD_FILES_RETRY_TIMER);
                        }
                        
                        @Override
                        public void onFailure(Call call, IOException e) {
                            OkHttpRequest.cancelTag("uploadData");
                            initUpLoadData();
                            mHandler.sendEmptyMessageDelayed(HANDLER_DATA_UPLOAD_FILES_RETRY, HANDLER_DATA_UPLOAD_FILES_RETRY_TIMER);
                            Logger.e(TAG, "上传出错，请检查网络设置");
                        }
                        
                        @Override
                        public void onError(Object errorObject) {
                            // The error path logs before resetting, unlike the others, but ends
                            // with the same reset and the same delayed retry broadcast.
                            OkHttpRequest.cancelTag("uploadData");
                            Logger.e(TAG, "上传出错:e=" + errorObject);
                            initUpLoadData();
                            mHandler.sendEmptyMessageDelayed(HANDLER_DATA_UPLOAD_FILES_RETRY, HANDLER_DATA_UPLOAD_FILES_RETRY_TIMER);
                        }
                        
                        
                    });
            
        }
    }
}
