/*
 * Runs an RTSP live broadcast. It first checks for a stored uid and SSO token, then builds an
 * RtspStartLiveFragment from the launching intent's extras and registers itself as that fragment's
 * info, close, cover-bitmap and error listener. When the fragment delivers a cover bitmap, the
 * image is saved as a JPEG in a new timestamped cache folder and uploaded with the live details; a
 * 200 reply replaces the id field, which later share requests and close events carry. Closing
 * either finishes after a one-second handler delay or asks the user first, depending on is_first.
 * An external flow service is bound in onCreate and unbound in onDestroy, which also deletes the
 * cached cover.
 */
package com.letv.whatslive;

import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.DetaiVideoInfo;
import com.selviria.leautocamera.domain.respone.DiscoverInfos;
import com.selviria.leautocamera.event.LiveCloseEvent;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.RequestTag.RequestTag;
import com.selviria.leautocamera.net.http.httpcallback.PostCallBack;
import com.selviria.leautocamera.net.http.httpcallback.UploadFileCallBack;
import com.selviria.leautocamera.ui.activity.LivePreStartActivity;
import com.selviria.leautocamera.ui.activity.ShareActivity;
import com.selviria.leautocamera.ui.view.customview.NormalDialog;
import com.selviria.leautocamera.utils.FileUtils;
import com.selviria.leautocamera.utils.Logger;
import com.selviria.leautocamera.utils.LoginManager;
import com.selviria.leautocamera.utils.SdCardUtils;
import com.selviria.leautocamera.utils.ShareContentText;
import com.letv.android.freeflow.aidl.FreeFlowRevertAddressInterface;
import com.letv.android.freeflow.aidl.FreeFlowRevetAddressCallback;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.fragment.LiveFragment;
import com.ixdeto.sdk.ui.fragment.RtspStartLiveFragment;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.view.CarLiveView;
import com.ixdeto.sdk.ui.window.CustomDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fragment and view callback interfaces so the single fragment instance can report
 * its program id, share taps, close requests, cover bitmap and player errors back to this
 * activity.
 */
public class RtspStartLiveActivity extends FragmentActivity implements LiveFragment.OnFragmentInfoCallback, LiveFragment.OnCloseLiveListener, CarLiveView.OnCoverBitmapCallback, RtspStartLiveFragment.OutErrorListener {

    private static final String TAG = "RtspStartLiveActivity";
    private String mProgramId;
    RtspStartLiveFragment rtspDemoFragment;
    private ShareContentText mShareContentText;
    private String imagResource;
    private boolean isUploading;
    private String usrerId;
    private String title;
    private String location;
    private String comment;
    private String reslution;
    private int id;
    private Bitmap mBitmap;
    private WifiManager wm;
    /**
     * Request code compared in doNext; a result with any other code is ignored there.
     */
    private final int RECORD_AUDIO_CAMERA_REQUEST_CODE = 0;
    private List<String> permission = new ArrayList<>();
    /**
     * Chooses the close path in doBeforeCloseLive: true zeroes the counters and finishes without a
     * dialog, false shows the confirm dialog. It starts true, onPause clears it, and a new program
     * id or onDestroy sets it again.
     */
    private Boolean is_first = true;
    private String classifyId;
    /**
     * These three counters are carried in every LiveCloseEvent; within this class they are
     * assigned only in doBeforeCloseLive, where they are reset to zero.
     */
    private int commentsNum;
    private int watchCount;
    private int likeNums;
    /**
     * Message code whose delayed delivery posts the close event and ends the activity.
     */
    private static final int MSG_NOTIFY_LIVE_FINISH = 1;

    public RtspStartLiveActivity() {
    }

    /**
     * The no-argument Handler attaches to the looper of the thread that constructs the activity,
     * so delayed finish messages run on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_LIVE_FINISH:
                    Logger.i(TAG, "MSG_NOTIFY_LIVE_FINISH---id"+id);
                    // Posts with the flag true, unlike the confirm button of the close dialog,
                    // which posts false; id may already hold the value returned by the cover
                    // upload.
                    EventBus.getDefault().post(new LiveCloseEvent(id, commentsNum, watchCount, likeNums, true));
                    finish();
                    break;
            }
        }
    };

    /**
     * 免流服务
     */
    private FreeFlowRevertAddressInterface mFlowService;
    private NormalDialog closeDiglog;
    private CustomDialog.Builder freeFlowBuilder;
    /**
     * Guards showStartFreeFlowDialog against opening a second copy; either of its buttons clears
     * it, and so do the close dialog's buttons.
     */
    private boolean isShowingFreeFlowDialog = false;
    private CustomDialog.Builder closeBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display awake for as long as this window is visible during the broadcast.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_startlive);
        // Binding is asynchronous, so the service status arrives later in onServiceConnected,
        // independent of the login check that follows.
        initFreeFlowService();

         // Despite its name, this call checks only the stored login. If both values are present it
         // adds the live fragment; otherwise it shows a toast and finishes.
         requestPermission();
    }


    /**
     * 检查登录状态，已登录则开始直播
     */
    private void requestPermission() {
        String uid = LoginUtil.getUid(getApplicationContext());
        // TextUtils.isEmpty treats null and "" alike, so a missing uid or a missing SSO token is
        // enough to abort.
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(LoginUtil.getSsoToken(getApplicationContext()))){
            ToastUtil.showMessage(this, R.string.login_faild);
            // Calling finish inside onCreate makes the framework skip onStart and go on to
            // onDestroy, so onStart never touches the fragment field, which is still unset.
            finish();
        }else {
            initStartLiveFragment();
        }
    }
    /**
     * 绑定免流服务并查询免流状态
     */
    public void initFreeFlowService() {
        // Without a binder, this binds and leaves the status query to onServiceConnected; with
        // one, it queries directly.
        if (mFlowService == null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.letv.android.freeflow", "com.letv.android.freeflow.aidl.FreeFlowRevertAddressService"));
            // BIND_AUTO_CREATE starts the service if it is not already running, and mConnection
            // receives the binder once the service is ready.
            bindService(intent, mConnection, Service.BIND_AUTO_CREATE);
        } else {
            try {
                // The callback only logs the returned values; no status is kept in this activity.
                mFlowService.getFlowStatus("lehi", "toast", "", new FreeFlowRevetAddressCallback.Stub() {
                    @Override
                    public void onStatusResult(boolean success, String tagertUrl,
                                               int mobileType, int status, long restBytes,
                                               String prompt, String tips, int riches) throws RemoteException {
                        DebugLog.log("onStatusResult","status--:"+status);
                        DebugLog.log("onStatusResult","success:"+ success);
                        DebugLog.log("onStatusResult","prompt:"+ prompt);
                        DebugLog.log("onStatusResult","tagertUrl:"+ tagertUrl);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Dropping the reference after any failure, such as a dead binder, makes the next
                // initFreeFlowService call take the bind branch again.
                mFlowService = null;
            }
        }
    }

    private boolean isAlreadyApplied = false;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder here sends later initFreeFlowService calls down the bind path
            // instead of calling a dead proxy.
            mFlowService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in the generated AIDL proxy, or returns the local
            // object when the service runs in this process.
            mFlowService = FreeFlowRevertAddressInterface.Stub.asInterface(service);
            try {
                mFlowService.getFlowStatus("lehi", "toast", "", new FreeFlowRevetAddressCallback.Stub() {
                    @Override
                    public void onStatusResult(boolean success, String tagertUrl,
                                               int mobileType, int status, long restBytes,
                                               String prompt, String tips, int riches) throws RemoteException {
                        Logger.i(TAG, "onStatusResult:status--:" + status);
                        Logger.i(TAG, "onStatusResult:success:" + success);
                        Logger.i(TAG, "onStatusResult:prompt:" + prompt);
                        Logger.i(TAG, "onStatusResult:tagertUrl:" + tagertUrl);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                mFlowService = null;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Logger.i(TAG, "onStart");
        // Depends on initStartLiveFragment having created the fragment in onCreate. The cover
        // callback is registered again on every start.
        rtspDemoFragment.setOnCoverBitmapCallback(this);
        rtspDemoFragment.hideBtnShare();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
        is_first = true;
        // Cleanup is nested under this check, and mConnection is nulled inside it, so the unbind,
        // the bitmap recycle and the file deletion happen at most once.
        if (mConnection != null) {
            unbindService(mConnection);
            mConnection = null;
            mFlowService = null;
            // mBitmap is the cover kept by savePictrue; it is recycled only if it exists and has
            // not already been recycled.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            // String.valueOf turns a null imagResource into the text "null", which normally names
            // no existing file. In that case, when no cover was ever saved, nothing is deleted.
            File file = new File(String.valueOf(imagResource));
            if (file.exists()) {
                FileUtils.deleteDir(file);

            }

        }


    }

    @Override
    public void onLiveProgramIdCallback(String programId) {
        Logger.i(TAG, "回调programId=" + programId);
        // Stored for the programId field of the cover upload. Resetting is_first means a close
        // right after the program starts skips the dialog until the next onPause.
        mProgramId = programId;
        is_first = true;

    }

    @Override
    public void onShareCallback() {
        // Sharing first asks the server for an H5 link; the share screen opens only once that
        // reply has been parsed.
        tellServerLiveInfo();
    }

    @Override
    public void doBeforeCloseLive() {
        Logger.i(TAG, "doBeforeCloseLive---is_first="+is_first);
        // A true flag means no pause has happened since start or since the last program id, so the
        // activity closes quietly after one second with zeroed counters.
        if (is_first) {
            likeNums = 0;
            watchCount = 0;
            commentsNum = 0;
            Logger.i(TAG, "doBeforeCloseLive---OnNetworkErrorListener");
            mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_LIVE_FINISH, 1000);
        } else {
            // Otherwise the user must confirm. Both dialog buttons end this activity, but with
            // different event flags and destinations.
            creatCloseDialog(getString(R.string.live_dialog_title), getString(R.string.live_end_dialog));
        }
    }


    @Override
    public void bitmapCallback(Bitmap bitmap) {
        Logger.i(TAG, "bitmapCallback");
        // getTargetThumbPath also stores the path in imagResource. Saving has to finish before the
        // upload, which reads that same field for the file and its name.
        String path = getTargetThumbPath();
        savePictrue(path, bitmap);
        getVideoLiveDetails();
    }

    @Override
    public void onErrorCallback(int code) {
        // Each recognised player error code shows its own string resource; unknown codes show
        // nothing but are still logged below.
        switch (code) {
            case 8:
                ToastUtil.showMessage(this, R.string.live_swich_decoder_erro);
                break;
            case 707:
                ToastUtil.showMessage(this, R.string.live_player_mode_erro);
                break;
            case 708:
                ToastUtil.showMessage(this, R.string.live_player_data_erro);
                break;
            case 202:
                ToastUtil.showMessage(this, R.string.live_palyer_decoder_erro);
                break;
            case 200:
                ToastUtil.showMessage(this, R.string.live_paly_erro);
                break;
            case 10:
                ToastUtil.showMessage(this, R.string.live_network_disconnect);
                break;
            case 201:
                ToastUtil.showMessage(this, R.string.live_play_reparing_erro);
                break;
            default:
                break;
        }
        Logger.i("LePlayer", "lec_player_event_error=" + code);
        // Codes 10 and 0 leave the broadcast running. Any other code, including unmapped ones,
        // schedules a finish: 707 shows its toast and the activity closes one second later, while
        // 10 only shows its toast.
        if (code != 10 && code != 0) {
            Logger.i(TAG, "-onErrorCallback");
            mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_LIVE_FINISH, 1000);
        }

    }

    //用户已允许的权限回调处理
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == RECORD_AUDIO_CAMERA_REQUEST_CODE) {
            initStartLiveFragment();
        }
    }

    private void initStartLiveFragment() {
        // Extras are read here, not in onCreate, because this runs only after the login check
        // passes. A missing "id" extra leaves id at 0.
        rtspDemoFragment = new RtspStartLiveFragment();
        Bundle bundle = new Bundle();
        id = getIntent().getIntExtra("id",0);
        usrerId = getIntent().getStringExtra("userId");
        token = getIntent().getStringExtra("token");
        location = getIntent().getStringExtra("Location");
        comment = getIntent().getStringExtra("Discribetion");
        reslution = getIntent().getStringExtra("reslution");
        title = getIntent().getStringExtra("title");
        Logger.e(TAG, "usrerId:" + usrerId + ",location=" + location + ",comment=" + comment + ",title=" + title);
        // Only title and the rtsp address reach the fragment; the other extras stay in fields for
        // the upload, the share and the return screen.
        bundle.putString("title", title);
        bundle.putString("rtsp", getIntent().getStringExtra("rtsp"));
        Logger.i("rtst","ip="+getIntent().getStringExtra("rtsp"));
        rtspDemoFragment.setArguments(bundle);
        rtspDemoFragment.setOnFragmentInfoCallback(this);
        rtspDemoFragment.setOnCloseLiveListener(this);
        rtspDemoFragment.setOutErrorListener(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.id_content, rtspDemoFragment, "rtsp_startLive");
        // commitAllowingStateLoss will not throw if state has already been saved, but the
        // transaction may be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
        rtspDemoFragment.setVolum(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After any pause, closing the broadcast asks for confirmation instead of finishing
        // silently.
        is_first = false;
        Logger.i(TAG, "onPause");
    }

    /**
     * 提示开始免流服务的 dialog
     */
    public void showStartFreeFlowDialog() {
        // The flag is set before the dialog is built, so repeated calls while it is open do
        // nothing.
        if(!isShowingFreeFlowDialog) {
            isShowingFreeFlowDialog = true;
            freeFlowBuilder = new CustomDialog.Builder(this);
            freeFlowBuilder.setTitle(getResources().getString(R.string.start_free_flow_title))
                    .setContent(getResources().getString(R.string.start_free_flow_content),
                            Color.BLACK, 16, false)
                    .setCanceledOnTouchOutside(true)
                    .setRightButton(getResources().getString(R.string.base_activity_diglog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    freeFlowBuilder.setButtonsBg("right", true);
                                    isShowingFreeFlowDialog = false;
                                    dialog.dismiss();
                                }
                            })
                    .setLeftButton(getResources().getString(R.string.base_activity_diglog_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flow app is launched before the dialog is dismissed; the
                                    // flag is cleared so the dialog can be shown again later.
                                    startFreeFlowIntent();
                                    freeFlowBuilder.setButtonsBg("left", true);
                                    isShowingFreeFlowDialog = false;
                                    dialog.dismiss();
                                }
                            });
            CustomDialog dialog = freeFlowBuilder.create();
            // Consuming BACK and SEARCH means this dialog closes through its buttons or, since
            // outside touches cancel it, by tapping outside.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
                        return true;
                    else
                        return false;
                }
            });
            dialog.show();
        }
    }

    public void startFreeFlowIntent() {
        // Uses an explicit component in another package; the "isfrom" extra is passed through
        // unchanged.
        Intent intent = new Intent();
        String cn = "com.letv.android.freeflow.activity.FlowMainActivity";
        ComponentName componetName = new ComponentName("com.letv.android.freeflow", cn);
        intent.setComponent(componetName);
        intent.putExtra("isfrom", "3");
        startActivity(intent);
    }


    /**
     * Filled from the "token" extra in initStartLiveFragment and sent as a header with the cover
     * upload.
     */
    private String token;

    //上传视频详情到服务器
    private void getVideoLiveDetails() {
        Logger.e(TAG, "getVideoLiveDetails enter");
        // LinkedHashMap keeps insertion order, so the multipart form carries "file" before
        // "params".
        final Map<String, String> fileParams = new LinkedHashMap<>();
        fileParams.put("file", getFileName());
        Map<String, Object> param = new HashMap<>();
        // These values are serialized into one JSON string under "params". programId is whatever
        // the fragment last reported, and classifyId is a fixed value.
        param.put("id", id);
        param.put("userId", usrerId);
        param.put("title", title);
        param.put("programId", mProgramId);
        param.put("classifyId", 7);
        param.put("location", location);
        String jsonParam = GsonUtils.toJson(param);
        fileParams.put("params", jsonParam);
        Logger.e(TAG, GsonUtils.toJson(param));
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");
        headers.put("token", token);
        Logger.e(TAG, "fileParams=" + GsonUtils.toJson(fileParams));
        Logger.e(TAG, "headers=" + headers.keySet());
        // The file sent is the JPEG at imagResource, written just before this call by savePictrue.
        OkHttpRequest.uploadFile("live_tag", RequestTag.LIVE_URL, imagResource, headers, fileParams, new UploadFileCallBack() {
            @Override
            public void onStart(long total) {
                Logger.e(TAG, "onStart");
            }

            @Override
            public void onLoading(long total, long current) {
                // Percentage is current over total times 100. For example, 1000 of 3000 bytes
                // gives 33.333…, and "##.##" keeps at most two decimals, so the log shows "33.33".
                double percentage = (double) current / (double) total * 100.0d;
                DecimalFormat df = new DecimalFormat("##.##");
                String percentageStr = df.format(percentage);
                Log.i(TAG, "onLoading:  current:" + current + ",percentageStr=" + percentageStr);
            }

            @Override
            public void onFinish() {
                isUploading = false;
                Logger.e(TAG, "onFinish");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    isUploading = false;
                    // string() reads and closes the whole body, so it can be consumed only this
                    // once.
                    String str = response.body().string();
                    Logger.e(TAG, "getresponse : " + str);
                    DetaiVideoInfo detailVideoInfo = GsonUtils.getDefault().fromJson(str, DetaiVideoInfo.class);
                    int code = detailVideoInfo.getCode();
                    DiscoverInfos discoverInfos;
                    // The success test uses the code inside the JSON body, not the HTTP status. On
                    // 200 the server's id replaces the one from the intent and is used by later
                    // share requests and close events.
                    if (code == 200) {
                        discoverInfos = detailVideoInfo.getObj();
                        id = discoverInfos.getId();
                    } else {
                        // runOnUiThread shows the toast on the main thread, posting it when called
                        // from another thread and running it at once otherwise.
                        RtspStartLiveActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.live_up_fiald, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {
                isUploading = false;
                OkHttpRequest.cancelCurrentCall();
            }

            @Override
            public void onTimeOut() {
                isUploading = false;
                Logger.e(TAG, "onTimeOut");
            }

            @Override
            public void onFailure(Call call, IOException e) {
                isUploading = false;
                // The current call is cancelled only when the exception has a message; the failure
                // is logged either way.
                if (e.getMessage() != null) {
                    OkHttpRequest.cancelCurrentCall();
                }
                Logger.e(TAG, "onFailure:" + e.getMessage());
            }

            @Override
            public void onError(Object e) {
                Logger.e(TAG, "publish live photo onError:" + e.toString());
                isUploading = false;
                OkHttpRequest.cancelCurrentCall();

                // e.toString() is compared with one exact SocketException text; only that text
                // skips the toast, and any other error, even a differently worded socket failure,
                // shows the retry message.
                if (!e.toString().equals("java.net.SocketException: sendto failed: EBADF (Bad file descriptor)")) {
                    RtspStartLiveActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.server_error_retry),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }


    private String getFileName() {
        Logger.i(TAG, "imagResource=" + imagResource);
        // Keeps the part after the last '/', so ".../cache/<millis>/thumb.JPG" gives "thumb.JPG".
        // If there is no '/', lastIndexOf returns -1 and the whole string is kept.
        String fileName = imagResource.substring(imagResource.lastIndexOf("/") + 1);
        Logger.i(TAG, "fileName=" + fileName);
        return fileName;
    }

    /**
     * 获取视频文件缓存目录
     */
    private String getCachePath() {
        // Cache root under the storage path from SdCardUtils; mkdirs creates every missing parent.
        String cachePath = SdCardUtils.getSDCardRootPath(this) + File.separator + "cache";
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return cachePath;
    }

    /**
     * 获取该视频的缓存当前目录
     */
    private String getCurrentFileCachePath() {
        // Each call makes a fresh folder named with the current epoch milliseconds, so each saved
        // cover gets its own directory; calls within the same millisecond would share one.
        String videoCachePath = getCachePath() + File.separator + new Date().getTime();
        File videoCacheFile = new File(videoCachePath);
        if (!videoCacheFile.exists()) {
            videoCacheFile.mkdirs();
        }
        return videoCachePath;
    }

    /**
     * 该视频封面截图路径
     */
    private String getTargetThumbPath() {
        // Assigning imagResource here is the side effect that getFileName, the upload, the share
        // text and onDestroy cleanup rely on.
        imagResource = getCurrentFileCachePath() + File.separator + "thumb.JPG";
        return imagResource;
    }


    /**
     * 保存图片
     */
    private void savePictrue(String path, Bitmap bitmap) {
        // Keeping the bitmap lets onDestroy recycle it.
        mBitmap = bitmap;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // JPEG at quality 50. If the stream cannot be opened, the exception is only printed,
            // and bitmapCallback still goes on to the upload.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    // Flushed and closed in finally, so the stream is released after a successful
                    // compress too; any IOException here is only printed.
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 视频分享，获取H5链接
     */
    private void tellServerLiveInfo() {
        Map<String, String> param = new HashMap<>();
        // id is the value from the intent or from the cover upload reply. userId comes from
        // LoginManager, not from the "userId" extra used elsewhere.
        param.put("id", id + "");
        param.put("userId", LoginManager.getUid(this));
        Log.i(TAG, GsonUtils.toJson(param));
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");
        OkHttpRequest.post("shareResource", RequestTag.DETAIL_SHARE_URL, headers, param, new PostCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "e : " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String str = response.body().string();
                    Log.i(TAG, "str : " + str);
                    int code = response.code();
                    // Unlike the upload, this branch checks the HTTP status, not a code inside the
                    // JSON body.
                    if (code == 200) {
                        createShareContentText(str);
                    } else {
                        RtspStartLiveActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_url_error), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {
                // Shows a generic error toast; no share screen is opened.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.return_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //分享时结构体
    private void createShareContentText(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // getString throws JSONException when "obj" is missing; the catch below then only
            // prints it, and the share screen is not opened.
            String sharedUrl = jsonObject.getString("obj");
            Logger.e(TAG, "文件分享后的H5 url ：" + sharedUrl + ",title=" + title + ",userName=" + usrerId);
            if (sharedUrl != null) {
                mShareContentText = new ShareContentText();
                mShareContentText.setTitle(title);
                mShareContentText.setUserName(usrerId);
                // The from and type values and the single-space content are fixed settings; title,
                // location and the cover path come from this activity's fields.
                mShareContentText.setFrom(1);
                mShareContentText.setContent(" ");
                mShareContentText.setURL(sharedUrl);
                mShareContentText.setLocation(location);
                mShareContentText.setType(2);
                mShareContentText.setImagResource(imagResource);
                goShareActivity();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.return_url_error), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goShareActivity() {
        Intent intent = new Intent(this, ShareActivity.class);
        Bundle bundle = new Bundle();
        // ShareActivity receives the whole share description as one Parcelable under the key
        // "ShareImformation".
        bundle.putParcelable("ShareImformation", mShareContentText);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * close dialog
     */
    private void creatCloseDialog(String title, String tipText) {
        closeBuilder = new CustomDialog.Builder(this);
        // The dialog cannot be dismissed by touching outside, and the key listener below consumes
        // BACK and SEARCH, so one of the two buttons must be pressed.
        closeBuilder.setTitle(title)
                .setContent(tipText, Color.BLACK, 16, false)
                .setCanceledOnTouchOutside(false)
                .setRightButton(getResources().getString(R.string.base_activity_diglog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeBuilder.setButtonsBg("right", true);
                        isShowingFreeFlowDialog = false;
                        dialog.dismiss();
                        // The right button takes the delayed handler path, which posts a close
                        // event flagged true and finishes this activity.
                        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_LIVE_FINISH, 1000);

                    }
                })
                .setLeftButton(getResources().getString(R.string.base_activity_diglog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The left button posts the event flagged false and then returns to the
                        // pre-start screen instead of using the handler.
                        EventBus.getDefault().post(new LiveCloseEvent(id, commentsNum, watchCount, likeNums, false));
                        goToLivePreStartActivity();
                        closeBuilder.setButtonsBg("left", true);
                        isShowingFreeFlowDialog = false;
                        dialog.dismiss();

                    }
                });
        CustomDialog dialog = closeBuilder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                else
                    return false;
            }
        });
        dialog.show();
    }
    private void goToLivePreStartActivity() {

        Intent intent = new Intent(this, LivePreStartActivity.class);
        // The rtsp address is forwarded unchanged, with the "reslution" extra passed on under the
        // key "resolution" and an empty ssid.
        intent.putExtra("rtsp",getIntent().getStringExtra("rtsp"));
        intent.putExtra("resolution",reslution);
        intent.putExtra("ssid","");
        startActivity(intent);
        // Finishing removes this activity from the back stack, so back from the pre-start screen
        // does not return to the ended broadcast.
        finish();
    }
}
