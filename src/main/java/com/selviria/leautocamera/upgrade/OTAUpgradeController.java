/*
 * Drives a firmware upgrade of the connected camera as a chain of Handler messages. checkUpgrade
 * first chooses a downloaded package (task 1 or 255) and must return non-zero before upgrade() is
 * called, because prepareFiles reads mDownLoaderTask. upgrade() stops recording, arms a 5-minute
 * timeout and collects the boot and system images with MD5s from build.prop. It then deletes old
 * images on the camera and advances through client info, file info, file push and burn steps, each
 * run by a new UploadTask given mHandler. Camera notifications feed put_file_complete and
 * put_file_failed back into mHandler. Success or failure is reported on the caller's Handler, and
 * either outcome re-enables recording on failure or clears the timers and misUpgrading.
 */
package com.selviria.leautocamera.upgrade;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.selviria.leautocamera.application.LeautoCameraAppLication;
import com.selviria.leautocamera.callback.DelFileCallBack;
import com.selviria.leautocamera.domain.DeviceInfo;
import com.selviria.leautocamera.net.http.CacheUtils;
import com.selviria.leautocamera.net.http.DownLoaderTask;
import com.selviria.leautocamera.net.http.DownloadManager;
import com.selviria.leautocamera.net.http.UploadTask;
import com.selviria.leautocamera.utils.DelUtils;
import com.selviria.leautocamera.utils.FirmwareUtil;
import com.selviria.leautocamera.utils.Logger;
import com.selviria.leautocamera.utils.StatisticsUtil;
import com.letv.leauto.cameracmdlibrary.connect.CameraClient;
import com.letv.leauto.cameracmdlibrary.connect.RemoteCamHelper;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessage;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessageCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTAUpgradeController
{
    private static final String MAC_FIELD = "mac";

    private static final String VERSIONCODE_FIELD = "versionCode";

    private static final String LOCAL_VERSIONCODE_FIELD = "localVersionCode";

    /**
     * 300000 ms is 5 minutes. It is posted as MSG_UPGRADE_TIMEOUT when upgrade() starts.
     */
    private static final int UPGRADE_TIMEOUT=300000;/*升级最大的限制时间*/

    private static final String TAG = OTAUpgradeController.class.getSimpleName();

    /*开始上传boot*/
    public static final int MSG_SET_CLIENT_INFO_OK = 1;

    public static final int MSG_SET_CLIENT_INFO_ERR = 2;

    public static final int MSG_PUT_FILE_INFO_ERR = 3;

    public static final int MSG_PUT_FILE_INFO_OK = 4;

    public static final int MSG_SEND_OTA_FILE_OK = 5;

    /*boot文件推送完成,开始推送system*/
    public static final int MSG_SEND_OTA_FILE_COMPLETE = 6;

    /*推送文件失败*/
    public static final int MSG_SEND_OTA_FILE_ERR=7;

    public static final int MSG_PROGRESS_UPDATE=8;

    public static final int MSG_DELETE_COMPLETE=9;

    public static final int MSG_UPGRADE_START=10;

    public static final int MSG_UPGRADE_COMPLETE=11;

    public static final int MSG_UPGRADE_FAILURE=12;

    public static final int MSG_UPGRADE_TIMEOUT=13;

    public static final int MSG_SEND_BURN_OK=14;

    public static final int MSG_SDCARD_REMOVED=15;

    public static final int MSG_SEND_BURN_ERR=16;

    public static final int MSG_PUT_BOOT_INFO_ERR=17;

    public static final int MSG_PUT_BOOT_INFO_OK=18;

    private RemoteCamHelper mRemoteCamHelper;

    /**
     * Maps "boot" and "system" to a pair of local image path and expected MD5. Only entries whose
     * file and MD5 were both found are present.
     */
    Map<String,Pair<String, String>> mList = new HashMap<String,Pair<String, String>>();

    private CameraMessageCallback mCameraMessageCallback;

    /**
     * Static, so every controller instance shares this flag. It is set in upgrade() and cleared on
     * cancel, failure or burn success.
     */
    public static boolean misUpgrading=false;

    /*检查是否有升级文件*/
    private int mType;

    private Activity mActivity;

    private Handler mCallback;

    private UploadTask mUploadTask;

    /**
     * Chosen by checkUpgrade. It stays null until a call there finds an existing, newer package.
     */
    private DownLoaderTask mDownLoaderTask;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the controller.
     */
    public Handler mHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Logger.d(TAG,"--->handle: "+msg.what);
            switch (msg.what)
            {
                case MSG_SET_CLIENT_INFO_OK:
                    // Boot is sent before system when both exist; a system-only package skips
                    // straight to system.
                    if (mList.size() > 0)
                    {
                        if(mList.containsKey("boot")) {
                            putFileInfo(mList.get("boot"), "boot");
                        }else
                        {
                            putFileInfo(mList.get("system"), "system");
                        }
                    } else
                    {
                        Logger.e(TAG,"--->no file!!!");
                        mHandler.sendEmptyMessage(MSG_SEND_OTA_FILE_ERR);
                    }
                    break;
                // Every failure path shares this cleanup. It restores auto recording, drops the
                // overall timeout, unregisters notifications and reports MSG_UPGRADE_FAILURE to
                // the caller 3000 ms later.
                case MSG_SET_CLIENT_INFO_ERR:
                case MSG_PUT_FILE_INFO_ERR:
                case MSG_SEND_OTA_FILE_ERR:
                case MSG_SDCARD_REMOVED:
                case MSG_SEND_BURN_ERR:
                case MSG_UPGRADE_TIMEOUT:
                    startRecord();
                    mHandler.removeMessages(MSG_UPGRADE_TIMEOUT);
                    mCallback.sendEmptyMessageDelayed(MSG_UPGRADE_FAILURE,3000);
                    unregistNotificationCallback();
                    misUpgrading=false;
                    break;
                case MSG_PUT_FILE_INFO_OK:

                    // The file type set on the UploadTask by the preceding putFileInfo decides
                    // which image is pushed.
                    if (mList.size() > 0)
                    {
                        if(mUploadTask!=null&&"boot".equals(mUploadTask.getFileType())) {
                            pushFile(mList.get("boot"), "boot");
                        }else if(mUploadTask!=null&&"system".equals(mUploadTask.getFileType()))
                        {
                            pushFile(mList.get("system"), "system");
                        }
                    } else
                    {
                        Logger.e(TAG,"--->no file!!!");
                        mHandler.sendEmptyMessage(MSG_SEND_OTA_FILE_ERR);
                    }
                    break;
                case MSG_SEND_OTA_FILE_OK:

                    break;
                case MSG_SEND_OTA_FILE_COMPLETE:

                    // After boot completes, system must follow, so a boot-only package ends in
                    // MSG_SEND_OTA_FILE_ERR. After system completes, the burn command is sent.
                    if (mList.size() > 0)
                    {
                        if(mUploadTask!=null&&"boot".equals(mUploadTask.getFileType())) {
                            if(mList.containsKey("system")) {
                                putFileInfo(mList.get("system"), "system");
                            } else {
                                mHandler.sendEmptyMessage(MSG_SEND_OTA_FILE_ERR);
                            }
                        }else if(mUploadTask!=null&&"system".equals(mUploadTask.getFileType()))
                        {
                            sendCmdBurn(mList.get("system"));
                            /*启动超时检测*/
                            mHandler.sendEmptyMessageDelayed(MSG_SEND_BURN_ERR,5000);
                        }
                    } else
                    {
                        Logger.e(TAG,"--->no file!!!");
                        mHandler.sendEmptyMessage(MSG_SEND_OTA_FILE_ERR);
                    }

                    break;
                case MSG_PROGRESS_UPDATE:
                    // A new Message is built because msg is still owned by this handler while it
                    // is dispatched. Only the progress value in arg1 is carried over.
                    Message message=new Message();
                    message.what=MSG_PROGRESS_UPDATE;
                    message.arg1=msg.arg1;
                    mCallback.sendMessage(message);
                    break;
                case MSG_DELETE_COMPLETE:
                    setClientInfo();
                    break;
                case MSG_SEND_BURN_OK:
                    // Both pending timers are removed so neither can report failure after success.
                    // Recording is not switched back to Auto here.
                    mHandler.removeMessages(MSG_SEND_BURN_ERR);
                    mHandler.removeMessages(MSG_UPGRADE_TIMEOUT);
                    unregistNotificationCallback();
                    misUpgrading=false;
                    mCallback.sendEmptyMessage(MSG_UPGRADE_COMPLETE);
                    break;
            }
        }
    };

    public OTAUpgradeController(Activity activity, RemoteCamHelper helper, Handler callback)
    {
        this.mActivity = activity;
        this.mRemoteCamHelper = helper;
        this.mCallback=callback;
        mType=0;

        // This one callback serves all three registered notification types. A camera error reply
        // is treated the same as a failed file push.
        this.mCameraMessageCallback = new CameraMessageCallback() {
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                Logger.d(TAG,"--->push file ok");
            }

            @Override
            public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                Logger.d(TAG,"--->push file err");
                mHandler.sendEmptyMessage(MSG_SEND_OTA_FILE_ERR);
            }

            @Override
            public void onReceiveNotification(JSONObject jsonObject) {
                Logger.d(TAG,"--->onReceiveNotification: "+jsonObject.toString());
                try {
                    String type = jsonObject.getString("type");
                    Logger.d(TAG,"--->notification: "+type);

                    if (type.equals("put_file_failed")) {
                        /*推送文件失败*/
                        mHandler.sendEmptyMessage(MSG_SEND_OTA_FILE_ERR);

                    } else if (type.equals("put_file_complete")) {
                        /*通知发送system镜像*/
                        Logger.d(TAG,"--->push file complete");
                        mHandler.sendEmptyMessage(MSG_SEND_OTA_FILE_COMPLETE);

                    } else if (type.equals("fw_upgrade_complete")) {
                        /*升级完成*/
                        String fromVersion=CacheUtils.getInstance(mActivity).getString
                                ("versionCode", "");
                        /*前装口升级统计*/
                        StatisticsUtil.getInstance().recordfwUpgrade(DeviceInfo.getInstance().getFwVer(),fromVersion,"succ");
                        StatisticsUtil.getInstance().recordfwuUgradeSuc(fromVersion,"succ");
                        if(mType==255&&mDownLoaderTask!=null) {
                            StatisticsUtil.getInstance().recordfwuUgradeForce(mDownLoaderTask.getVersion(), "succ");
                        }
                    }
                } catch (JSONException e) {
                    Logger.d(TAG,"--->e: "+e.getMessage());
                }
            }
        };
        // Registration happens here and again in upgrade(), because cancel and every end of an
        // upgrade unregister it.
        registNotificationCallback();
    }

    /**
     * The order matters: the timeout is armed before any step, and mList is filled by prepareFiles
     * before deleteCameraBinFiles posts MSG_DELETE_COMPLETE, which starts the chain reading mList.
     */
    public void upgrade()
    {
        misUpgrading=true;
        registNotificationCallback();
        stopRecord();
        mHandler.sendEmptyMessageDelayed(MSG_UPGRADE_TIMEOUT,UPGRADE_TIMEOUT);
        prepareFiles();
        deleteCameraBinFiles();
    }

    /**
     * Stops every pending timer and the file transfer without sending any message to the caller's
     * Handler.
     */
    public void cancel()
    {
        mHandler.removeMessages(MSG_UPGRADE_TIMEOUT);
        mHandler.removeMessages(MSG_SEND_BURN_ERR);
        unregistNotificationCallback();
        mRemoteCamHelper.cancelPutFile();
        startRecord();
        misUpgrading=false;
    }

    public  int getType()
    {
        return mType;
    }

    public void setType(int type)
    {
        this.mType=type;
    }

    /**
     * Returns and stores 0, 1 or 255. A package counts only if its state is at least 6 and its
     * version is greater than the device firmware per FirmwareUtil.versionGreater. When both
     * packages qualify, task 1 is preferred if it is also newer than task 255, and the other
     * package is the fallback if the chosen file is missing.
     */
    public int checkUpgrade(boolean isManual)
    {
        String mac = CacheUtils.getInstance(mActivity).getString("mac", "");
        DownLoaderTask dlOta=DownloadManager.getInstance(mActivity).getTask(1);
        DownLoaderTask nativeOta=DownloadManager.getInstance(mActivity).getTask(255);
        boolean isForce=false;
        boolean dlota_gt_device=false;
        boolean nativeota_gt_device=false;
        boolean dlota_gt_nativeota=false;

        if(dlOta==null&&nativeOta==null)
        {
            /*无OTA升级包*/
            return 0;
        }
        // With no task 255 package, a usable task 1 package counts as newer than it by default.
        if(dlOta!=null&&dlOta.getState()>=6)
        {
            /*下载得升级包大于原生升级包(或第一次需要123升级的升级文件)和手机端的版本*/
            Logger.d(TAG,"--->dlOta version: "+dlOta.getVersion());
            dlota_gt_device= FirmwareUtil.versionGreater(dlOta.getVersion(),DeviceInfo.getInstance().getFwVer());
            if(nativeOta==null)
            {
                dlota_gt_nativeota=true;
            }else {
                dlota_gt_nativeota = FirmwareUtil.versionGreater(dlOta.getVersion(), nativeOta.getVersion());
            }
        }

        if(nativeOta!=null&&nativeOta.getState()>=6)
        {
            Logger.d(TAG,"--->nativeOta version: "+nativeOta.getVersion());
            nativeota_gt_device= FirmwareUtil.versionGreater(nativeOta.getVersion(),DeviceInfo.getInstance().getFwVer());
        }

        Logger.d(TAG,"--->mac:"+mac+"  devMAc:"+DeviceInfo.getInstance().getWiFiMAC());
        Logger.d(TAG,"--->Dev Version:"+DeviceInfo.getInstance().getFwVer());

        // The device MAC loses its colons and is compared without case. For example,
        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and matches a cached "aabbccddeeff". Any
        // other cached MAC, including an empty one, returns 0.
        if(!DeviceInfo.getInstance().getWiFiMAC().replace(":", "").equalsIgnoreCase
                (mac))
        {
            /*MAC地址不相同则不升级*/
            mType=0;
            return mType;
        }

        if(!dlota_gt_device&&!nativeota_gt_device)
        {
            /*升级版本小于设备版本*/
            mType=0;
            return 0;
        }

        if(dlota_gt_device&&dlota_gt_nativeota)
        {
            /*都大于手机当前版本，则显示较大的版本*/
            if(dlOta.isFileExist())
            {
                mDownLoaderTask=dlOta;
            }else
            {
                if(nativeota_gt_device&&nativeOta.isFileExist())
                {
                    mDownLoaderTask=nativeOta;
                }
            }
        }else if(nativeota_gt_device)
        {
            if(nativeOta.isFileExist())
            {
                mDownLoaderTask=nativeOta;
            }else
            {
                if(dlota_gt_device&&dlOta.isFileExist())
                {
                    mDownLoaderTask=dlOta;
                }
            }
        }

        // Reached when every candidate package file is missing on disk.
        if(mDownLoaderTask==null)
        {
            mType=0;
            return mType;
        }

        // isForce is true when the device firmware is older than this fixed version. The static
        // mFirstboot flag is cleared on first use, so 255 is returned at most once until that flag
        // is set again.
        isForce= FirmwareUtil.versionGreater("V5201RCN01C160817B19051S",
                DeviceInfo.getInstance().getFwVer());

        /*强制升级只有一次*/
        if(isForce&& LeautoCameraAppLication.mFirstboot)
        {
            mType=255;
            LeautoCameraAppLication.mFirstboot=false;
        }else {
            mType = 1;
        }
        return mType;
    }

    /**
     * Removes stale images on the camera before uploading. MSG_DELETE_COMPLETE is posted as soon
     * as the three delete requests are issued, and the callbacks only log.
     */
    private void deleteCameraBinFiles() {
        String[] CameraPaths = {
                "/tmp/SD0/AmbaBootFW.bin",
                "/tmp/SD0/AmbaSysFW.bin",
                "/tmp/SD0/AmbaSysFW.bin.bad"
                };
        for (String path : CameraPaths){
            DelUtils.deleteCameraSingle(mActivity, path, new DelFileCallBack() {

                @Override
                public void onSucceed() {
                    Logger.e(TAG, "删除记录仪文件成功!");
                }

                @Override
                public void onFailure() {
                    Logger.e(TAG, "删除记录仪文件失败!");
                }
            });
        }
        mHandler.sendEmptyMessage(MSG_DELETE_COMPLETE);
    }

    /**
     * Requires mDownLoaderTask to be non-null. An image is queued only when its MD5 key was found
     * and its file exists under the package root.
     */
    private void prepareFiles()
    {
        /*刷新升级步骤 */
        String[] paths = new String[] {
                mDownLoaderTask.getRoot()+"AmbaBootFW.bin",
                mDownLoaderTask.getRoot()+"AmbaSysFW.bin"
        };

        List<String> keys = new ArrayList<String>();
        keys.add("md5.boot");
        keys.add("md5.system");

        Map<String, String> md5s = getFileMd5(keys);
        if (md5s.containsKey("md5.boot") && new File(paths[0]).exists())
        {
            Logger.e(TAG, "updateFirmware()  -->| " + paths[0] + "  :  " + md5s.get("md5.boot"));
            mList.put("boot",new Pair<String, String>(paths[0], md5s.get("md5.boot")));
        }
        if (md5s.containsKey("md5.system") && new File(paths[1]).exists())
        {
            Logger.e(TAG, "updateFirmware()  -->| " + paths[1] + "  :  " + md5s.get("md5.system"));
            mList.put("system",new Pair<String, String>(paths[1], md5s.get("md5.system")));
        }

    }

    /**
     * 获取镜像文件的MD5
     */
    private Map<String, String> getFileMd5(List<String> keys)
    {
        // Reads key=value lines from the package's system/build.prop. A missing file returns an
        // empty map, which leads to MSG_SEND_OTA_FILE_ERR once client info is set.
        Map<String, String> md5 = new HashMap<String, String>();

        String configFile = mDownLoaderTask.getRoot() + "system/build.prop";
        File file = new File(configFile);
        if (!file.exists())
            return md5;

        try
        {
            BufferedReader reader;
            String line;

            FileInputStream fin = new FileInputStream(file);

            reader = new BufferedReader(new InputStreamReader(fin));

            while ((line = reader.readLine()) != null)
            {
                Logger.d(TAG,"config line:");
                // For example, "md5.boot=abc" yields key md5.boot with value abc. A line such as
                // "a=b=c" splits into three parts and is skipped, and a later duplicate key
                // overwrites an earlier one.
                String[] keyVal = line.split("=");
                if (keyVal.length == 2)
                {

                    int index = 0;
                    for (String key : keys)
                    {
                        if (key.equalsIgnoreCase(keyVal[0]))
                        {
                            Logger.e(TAG, key + "  :  " + keyVal[1]);
                            md5.put(key, keyVal[1]);
                            index++;
                        }
                    }
                }
            }
            reader.close();
            fin.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return md5;
    }

    /**
     * Each step replaces mUploadTask with a new UploadTask. The last argument selects the step: 1
     * for client info, 2 for file info, 3 for push and 4 for burn.
     */
    private void setClientInfo()
    {
        mUploadTask=new UploadTask(mRemoteCamHelper,mHandler,1);
        mUploadTask.execute();
    }

    private void putFileInfo(Pair<String, String> file,String type)
    {
        Logger.d(TAG,"--->putFileinfo: "+file.first+"---"+type);

        mUploadTask=new UploadTask(file,mRemoteCamHelper,mHandler,2);
        mUploadTask.setFileType(type);
        mUploadTask.execute();
    }

    private void pushFile(Pair<String, String> file,String type)
    {
        Logger.d(TAG,"--->putFile: "+file.first+"---"+type);
        mUploadTask=new UploadTask(file,mRemoteCamHelper,mHandler,3);
        mUploadTask.setFileType(type);
        mUploadTask.execute();
    }

    private void sendCmdBurn(Pair<String, String> file)
    {
        Logger.d(TAG,"--->sendCmdBurn: "+file.first);
        mUploadTask=new UploadTask(file,mRemoteCamHelper,mHandler,4);
        mUploadTask.execute();
    }

    /**
     * All three notification types share mCameraMessageCallback, and unregistNotificationCallback
     * removes exactly the same three types.
     */
    private void registNotificationCallback() {
        mRemoteCamHelper.registerNotificationCallback("fw_upgrade_complete", 									mCameraMessageCallback);
        mRemoteCamHelper.registerNotificationCallback("put_file_complete", 				mCameraMessageCallback);
        mRemoteCamHelper.registerNotificationCallback("put_file_failed", 				mCameraMessageCallback);
    }

    private void unregistNotificationCallback() {
        mRemoteCamHelper.unregisterNotificationCallback("fw_upgrade_complete");
        mRemoteCamHelper.unregisterNotificationCallback("put_file_complete");
        mRemoteCamHelper.unregisterNotificationCallback("put_file_failed");
    }

    /**
     * Switching record_mode to Manual before the transfer is undone by startRecord, which sets
     * Auto, on failure or cancel.
     */
    private void stopRecord(){
        CameraClient cameraClient = new CameraClient();
        cameraClient.setSetting("record_mode", "Manual", null, false);
    }

    private void startRecord(){
        CameraClient cameraClient = new CameraClient();
        cameraClient.setSetting("record_mode", "Auto", null, false);
    }
}
