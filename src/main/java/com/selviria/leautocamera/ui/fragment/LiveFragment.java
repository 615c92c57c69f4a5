/*
 * Starts and stops a live broadcast from a remote camera, driven by a single start/stop button.
 * Starting posts a create request with the entered name, optionally uploads the saved cover
 * picture, fetches a push URL, and sends it to the camera as an RTMP command. When the camera
 * replies, the fragment marks itself live and fetches the play URL. Stopping posts a stop request,
 * then tells the camera to return to RTSP and resets the state. The button is disabled while a
 * chain is in flight, and failure callbacks along the way re-enable it.
 */
package com.selviria.leautocamera.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.request.CreateActivityRequest;
import com.selviria.leautocamera.domain.request.PlayUrlRequest;
import com.selviria.leautocamera.domain.request.PullUrlRtspRequest;
import com.selviria.leautocamera.domain.request.StopLivingRequest;
import com.selviria.leautocamera.domain.request.UpLoadPicRequest;
import com.selviria.leautocamera.domain.respone.ActivityIdInfo;
import com.selviria.leautocamera.domain.respone.PlayUrlInfo;
import com.selviria.leautocamera.domain.respone.PushUrlInfo;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.httpcallback.GetCallBack;
import com.selviria.leautocamera.net.http.httpcallback.PostCallBack;
import com.selviria.leautocamera.ui.base.BaseFragment;
import com.selviria.leautocamera.utils.Logger;
import com.letv.leauto.cameracmdlibrary.connect.RemoteCamHelper;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessage;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessageCallback;
import com.socks.okhttp.plus.OkHttpProxy;
import com.socks.okhttp.plus.listener.UploadListener;
import com.socks.okhttp.plus.model.Progress;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment(R.layout.fragment_live)
public class LiveFragment extends BaseFragment {
    /**
     * Set only in getPullurl, right before it calls giveCameraPushUrl(true), so the RTMP command
     * carries the address just fetched.
     */
    private String pushUrl;
    /**
     * Taken from the create response; stopLiving and getPlayUrl read this field later, while
     * upLoad and getPullurl receive it as an argument.
     */
    private String activityId;

    @ViewById(R.id.start_live)
    Button start_live;
    @ViewById(R.id.rl_start_liveing)
    RelativeLayout rl_start_liveing;
    @ViewById(R.id.et_live_name)
    TextView et_live_name;

    @ViewById(R.id.photo_icon)
    ImageView photo_icon;
    /**
     * Flipped only by setBtnName, so it changes after the camera confirms a switch, not when the
     * HTTP call succeeds; startLive chooses between stopping and creating from it.
     */
    private boolean isLiveing = false;
    /**
     * Becomes true once the play URL response is parsed and false again after the camera confirms
     * a stop.
     */
    private boolean isCanShare = false;
    /**
     * Non-empty only after a picture was saved; creatActivity uses this to decide whether to
     * upload a cover.
     */
    private String picLocalPath;

    @AfterViews
    void init() {

    }

    @Override
    public void releaseResources() {

    }


    /**
     * Uses request code 2, but onActivityResult does not check request codes. If no app can handle
     * the intent, the exception is swallowed and nothing happens.
     */
    @Click(R.id.pick_from_photos)
    void goPhotos() {
        try {
            final Intent intent1 = new Intent();
            intent1.setType("image/*");
            intent1.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent1, 2);
        } catch (ActivityNotFoundException localActivityNotFoundException) {
        }
    }

    @Click(R.id.photo_icon)
    void clcikPhoto() {
        goPhotos();
    }

    /**
     * Uses request code 1 and passes no output URI, so the camera app returns a thumbnail bitmap
     * in the "data" extra, which onActivityResult reads.
     */
    @Click(R.id.take_photos)
    void clickTakePhoto() {
        try {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One button serves both actions; its label and isLiveing are kept in step by setBtnName.
     */
    @Click(R.id.start_live)
    void startLive() {
        if (isLiveing) {
            stopLiving();
        } else {
            creatActivity();
        }
    }

    /**
     * 停止直播
     */
    private void stopLiving() {
        // Disabling first keeps a second tap from sending another stop while this one is pending;
        // the failure callbacks or the camera reply re-enable it.
        setStartLiveBtnEnable(false);
        StopLivingRequest stopLivingRequest = new StopLivingRequest("letv.cloudlive.activity.stop", activityId);
        OkHttpRequest.post("stopLiving", stopLivingRequest.getUrl(), new PostCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                setStartLiveBtnEnable(true);
            }

            // Any response that reaches here moves on to the camera step, and the button stays
            // disabled until the camera answers.
            @Override
            public void onResponse(Call call, Response response) {
                //停止直播。
                giveCameraPushUrl(false);

            }

            @Override
            public void onError(int errorCode) {
                setStartLiveBtnEnable(true);
            }
        });
    }

    /**
     * 显示或隐藏直播中提示。
     */
    @UiThread
    void isShowLivingTip(boolean isTip) {
        // GONE rather than INVISIBLE, so the hidden tip takes no layout space.
        if (isTip) {
            rl_start_liveing.setVisibility(View.VISIBLE);
        } else {
            rl_start_liveing.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the UI thread, so the network and camera callbacks can call it directly.
     */
    @UiThread
    void setStartLiveBtnEnable(boolean b) {
        start_live.setEnabled(b);
    }

    /**
     * 告诉行车记录仪 推流的RTMP 地址
     */
    private void giveCameraPushUrl(final boolean isRtmp) {
        // The reply decides the UI state. An RTMP reply marks the fragment live and fetches the
        // play URL. An RTSP reply resets the label, the tip and isCanShare. Both, and the error
        // reply, re-enable the button. Notifications are ignored.
        CameraMessage homeMessage = new CameraMessage(1545, new CameraMessageCallback() {
            @Override
            public void onReceiveNotification(JSONObject dataObj) {

            }

            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject info) {
                if (isRtmp) {
                    showToastSafe("发起直播成功");
                    setBtnName(false);
                    isShowLivingTip(true);
                    getPlayUrl();
                } else {
                    setBtnName(true);
                    isCanShare = false;
                    isShowLivingTip(false);
                }
                setStartLiveBtnEnable(true);
            }

            @Override
            public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject errinfo) {
                setStartLiveBtnEnable(true);
            }
        });
        // RTMP sends a param made of a fixed keyword followed by the push URL in double quotes;
        // RTSP sends only the protocol.
        if (isRtmp) {
            String param = "youtube_live \"" + pushUrl + "\"";
            homeMessage.put("protocol", "RTMP");
            homeMessage.put("param", param);
        } else {
            homeMessage.put("protocol", "RTSP");
        }
        RemoteCamHelper.getRemoteCam().sendCommand(homeMessage);
    }

    /**
     * The flag is inverted: false means a broadcast is running, so the button offers to close it.
     */
    @UiThread
    void setBtnName(boolean b) {
        if (!b) {
            isLiveing = true;
            start_live.setText("关闭直播");
        } else {
            isLiveing = false;
            start_live.setText("发起直播");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity mActivity = this.mActivity;
        // Both request codes land here. A camera thumbnail arrives in the extras and a gallery
        // pick arrives as a URI in getData. If both are present, both are shown and saved, and the
        // second save decides picLocalPath.
        if (resultCode == Activity.RESULT_OK) {
            Logger.e("onActivityResult  :  " + resultCode);
            if (data == null)
                return;
            if (data.getExtras() != null) {
                Bitmap bm = data.getExtras().getParcelable("data");
                if (bm != null) {
                    photo_icon.setImageBitmap(bm);
                    saveBitmapToFile(bm);
                }
            }
            if (data.getData() != null) {
                //获取到用户点击图库中图片之后，返回图片的uri
                Uri mImageCaptureUri = data.getData();
                //返回的用户头像uri不为空的话
                if (mImageCaptureUri != null) {
                    Bitmap image;
                    try {
                        //这个方法是根据Uri获取Bitmap图片的静态方法
                        image = MediaStore.Images.Media.getBitmap(this.mActivity.getContentResolver(), mImageCaptureUri);
                        if (image != null) {
                            //显示图片
                            photo_icon.setImageBitmap(image);
                            saveBitmapToFile(image);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.e(mImageCaptureUri.toString());
                }
            }
        }
    }

    private void saveBitmapToFile(Bitmap bm) {
        // "HH" is the 24-hour clock, so the morning and the afternoon give different file names.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The timestamp has 14 digits down to the second, so two saves within the same second
        // share one name and the second overwrites the first.
        String fileNmae = Environment.getExternalStorageDirectory().toString() + File.separator + "dong/image/" + timestamp + ".jpg";
        // picLocalPath is cleared again below if the storage check fails, so no upload points at a
        // file that was never written.
        picLocalPath = fileNmae;
        System.out.println(picLocalPath + "----------保存路径1");
        File myCaptureFile = new File(fileNmae);
        try {
            // Writes only when external storage is mounted, and creates the image folder on the
            // first save.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!(myCaptureFile.getParentFile().exists()))
                    myCaptureFile.getParentFile().mkdirs();
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                try {
                    // JPEG at quality 80. The finally block closes the stream even if compress or
                    // flush throws.
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
            } else {
                picLocalPath = null;
                showToastSafe("保存图片失败");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the picture as a multipart part named "file", with the request parameters plus a
     * "sign" entry added to them. Read and write timeouts are 30 seconds. The outcome is only
     * logged and never touches the button or the streaming chain.
     */
    private void upLoad(String activityId) {
        File file = new File(picLocalPath);
        UpLoadPicRequest upLoadPicRequest = new UpLoadPicRequest("letv.cloudlive.activity.modifyCoverImg", activityId);
        upLoadPicRequest.getUrl();
        upLoadPicRequest.getParams().put("sign", upLoadPicRequest.getSign());
        OkHttpProxy.upload()
                .url("http://api.open.letvcloud.com/live/execute")
                .file(new Pair<>("file", file))
                .setParams(upLoadPicRequest.getParams())
                .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .setWriteTimeOut(30000)
                .setReadTimeOut(30000)
                .start(new UploadListener() {

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            Logger.e("onSuccess  :" + response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Logger.e("onFailure  :" + e.getMessage());
                    }

                    @Override
                    public void onUIProgress(Progress progress) {
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.e("onFailure  :" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Logger.e("onSuccess  :" + response.body().string());

                    }
                });
    }


    /**
     * 创建活动
     */
    private void creatActivity() {
        // An empty name only shows a toast. No request is sent and the button keeps its state.
        CreateActivityRequest createActivityRequest = new CreateActivityRequest("letv.cloudlive.activity.create");
        String activityName = et_live_name.getText().toString();
        if (!TextUtils.isEmpty(activityName)) {
            createActivityRequest.setActivityName(activityName);
            setStartLiveBtnEnable(false);
            Date date = new Date();
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The start time is the current moment in the same 14-digit format used for file
            // names.
            String startTime = sf.format(date);
            createActivityRequest.setStartTime(startTime);
            Calendar c = Calendar.getInstance();
            // Calendar months are zero-based, so this is the 11th of December of the current year
            // at the current time of day. If that is not strictly after now, for example on the
            // 20th of December, a year is added so the end always follows the start.
            c.set(c.get(Calendar.YEAR), 11, 11);
            if (!c.getTime().after(date)) {
                c.add(Calendar.YEAR, 1);
            }
            Date endDate = new Date(c.getTimeInMillis());
            String endTime = sf.format(endDate);
            createActivityRequest.setEndTime(endTime);
            // Fixed activity settings, passed as plain strings.
            createActivityRequest.setLiveNum("1");
            createActivityRequest.setCodeRateTypes("99");
            createActivityRequest.setNeedRecord("0");
            createActivityRequest.setNeedFullView("0");
            createActivityRequest.setNeedTimeShift("0");
            createActivityRequest.setActivityCategory("006");
            createActivityRequest.setPlayMode("0");
            OkHttpRequest.post("creatActivity", createActivityRequest.getUrl(), new PostCallBack() {
                @Override
                public void onFailure(Call call, IOException e) {
                    setStartLiveBtnEnable(true);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body is parsed once and the id is stored before the follow-up calls. The
                    // upload runs only if a picture was saved, and getPullurl is called whether or
                    // not an upload started. A read error re-enables the button.
                    try {
                        ActivityIdInfo activityIdInfo = GsonUtils.fromJson(response.body().string(), ActivityIdInfo.class);
                        activityId = activityIdInfo.getActivityId();
                        if (!TextUtils.isEmpty(picLocalPath)) {
                            upLoad(activityId);
                        }
                        getPullurl(activityId);
                    } catch (IOException e) {
                        e.printStackTrace();
                        setStartLiveBtnEnable(true);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    setStartLiveBtnEnable(true);
                }
            });
        } else {
            showToastSafe("请输入直播的名字");
        }


    }

    /**
     * 获取播放地址
     */
    private void getPlayUrl() {
        // Called from the camera reply after the button is already re-enabled, so failures here
        // leave it alone. Success sets isCanShare and shows the live tip again.
        OkHttpRequest.getString("getPlayUrl", new PlayUrlRequest("letv.cloudlive.activity.playerpage.getUrl", activityId).getUrl(), new GetCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Object data) {
                PlayUrlInfo playUrlInfo = GsonUtils.fromJson((String) data, PlayUrlInfo.class);
                isCanShare = true;
                isShowLivingTip(true);
            }

            @Override
            public void onError(String response) {

            }
        });
    }

    /**
     * 获取推流 URL
     */
    private void getPullurl(String activityId) {
        // Only the first entry of the returned list is used. An empty list shows a toast and
        // re-enables the button without contacting the camera.
        OkHttpRequest.getString("getPullurl", new PullUrlRtspRequest("letv.cloudlive.activity.getPushUrl", activityId).getUrl(), new GetCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                setStartLiveBtnEnable(true);
            }

            @Override
            public void onResponse(Call call, Object data) {
                PushUrlInfo pushUrlInfo = GsonUtils.fromJson((String) data, PushUrlInfo.class);
                if (pushUrlInfo.getLives().size() > 0) {
                    pushUrl = pushUrlInfo.getLives().get(0).getPushUrl();
                    giveCameraPushUrl(true);
                } else {
                    showToastSafe("没有获取到直播信息");
                    setStartLiveBtnEnable(true);
                }

            }

            @Override
            public void onError(String response) {
                setStartLiveBtnEnable(true);
            }
        });
    }

}
