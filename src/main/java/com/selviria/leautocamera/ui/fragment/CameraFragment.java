/*
 * Drives the dash-cam page through two states, the connect page and the normal page. init picks
 * one: an open session goes straight to connectSuccess, otherwise the connect page shows and
 * autoConnectTask opens a session if the phone is already on the camera's Wi-Fi. Picking an access
 * point in the camera list arrives as a WifiListDismissEvent. switchAp joins it, asking a password
 * when needed, then startDiscovery opens the socket at the Wi-Fi gateway. It requests device info
 * and settings, shows the preview and lists the photos. State shared across these steps: mSsid and
 * mPassword for the join, mSettingInfo for the record icon and live resolution, mPhotos for the
 * three latest slots, and the app-wide connection flags that closeConnect clears.
 */
package com.selviria.leautocamera.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.letv.leauto.cameracmdlibrary.connect.CameraClient;
import com.letv.leauto.cameracmdlibrary.connect.RemoteCamHelper;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessage;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessageCallback;
import com.selviria.leautocamera.R;
import com.letvcloud.cmf.MediaPlayer;
import com.selviria.leautocamera.application.LeautoCameraAppLication;
import com.selviria.leautocamera.cloud.MediaSource;
import com.selviria.leautocamera.cloud.PlayController;
import com.selviria.leautocamera.config.Config;
import com.selviria.leautocamera.domain.DeviceInfo;
import com.selviria.leautocamera.domain.SettingInfo;
import com.selviria.leautocamera.event.CameraDisconnectEvent;
import com.selviria.leautocamera.event.WifiListDismissEvent;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.ui.activity.LivePreStartActivity;
import com.selviria.leautocamera.ui.base.BaseFragment;
import com.selviria.leautocamera.ui.dialog.CameraListDialog;
import com.selviria.leautocamera.ui.view.customview.MyButton;
import com.selviria.leautocamera.utils.AnimationUtils;
import com.selviria.leautocamera.utils.CameraDataUtils;
import com.selviria.leautocamera.utils.Logger;
import com.selviria.leautocamera.utils.UrlUtils;
import com.selviria.leautocamera.utils.WifiAdminV2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The dash-cam page: off the camera's Wi-Fi, the connect page (the camera list joins one); on it, the
 * session with the camera, its preview, its latest photos, taking a photo and going live.
 */
public class CameraFragment extends BaseFragment {

    private static final String TAG = "CameraFragment";
    /**
     * The three slots of the latest photos; listPhotos keeps at most this many names.
     */
    private static final int LATEST_COUNT = 3;
    /**
     * Times 500 ms of sleep in switchAp: up to 10 seconds of waiting for the phone to report the
     * joined SSID.
     */
    private static final int JOIN_WAIT_TIMES = 20;

    LinearLayout ll_connect_to_camera;
    FrameLayout fl_video;
    RelativeLayout rl_connect_page;
    RelativeLayout rl_container;
    TextView tv_tip;
    TextView tv_new_incident;
    Button bt_click_connect;
    LinearLayout ll_normal_page;
    RelativeLayout rl_three;
    ImageView iv_three_icon;
    RelativeLayout rl_first;
    TextView tv_two_text;
    TextView tv_little_tip;
    ImageView iv_first_icon;
    ImageView bt_go_photo;
    MyButton bt_take_photo;
    ImageView iv_three;
    ImageView iv_refresh;
    RelativeLayout rl_btn_container;
    TextView tv_connecting;
    TextView tv_little_tip_detail;
    TextView tv_no_sd;
    RelativeLayout rl_two;
    RelativeLayout video_layout;
    ImageView iv_two_icon;
    ImageView iv_first;
    ImageView iv_loading_icon;
    MyButton bt_go_broadcast;
    View v_circle_twinkle;
    LinearLayout ll_new_container;
    TextView tv_no_photo_video;
    ImageView iv_is_record;
    TextView tv_three_text;
    ImageView iv_close_connect;
    TextView tv_find_edr;
    ImageView iv_two;
    TextView tv_first_text;

    WifiAdminV2 mWifiAdmin;
    /** The access point picked in the camera list, and the password typed for it. */
    String mSsid;
    String mPassword;
    /** The camera's latest photos, newest first. */
    List<String> mPhotos = new ArrayList<String>();
    /**
     * Null until the settings reply arrives; initRecordedIcon and goBroadcast both check for this.
     */
    SettingInfo mSettingInfo;
    CameraDataUtils mCameraDataUtils;
    /**
     * Created on the first preview and kept; releaseResources only suspends it.
     */
    PlayController mPlayController;

    /** A reply whose notifications this page does not take. */
    private abstract static class Reply implements CameraMessageCallback {
        @Override
        public void onReceiveNotification(JSONObject jsonObject) {
        }
    }

    void init() {
        mWifiAdmin = new WifiAdminV2(mActivity);
        // EventBus throws if a subscriber registers twice, so a repeated init skips the call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showTips();
        // Both the app flag and a live socket are needed; a set flag with a closed socket goes
        // back to the connect page.
        if (LeautoCameraAppLication.isConnectCamera && RemoteCamHelper.getRemoteCam().isConnected()) {
            connectSuccess();
        } else {
            resumeConnectPage();
            autoConnectTask();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The camera list closed: join the access point picked in it. */
    public void onEventMainThread(WifiListDismissEvent event) {
        if (event.isSelected()) {
            mSsid = event.getSsid();
            // Cleared so switchAp asks for the password again when the new network is secured.
            mPassword = null;
            switchAp();
        }
    }

    /** The latest photo tapped opens in the phone's viewer. */
    void goToPhoto(View view) {
        // The tapped image's slot, 0 to 2, picks the same index in mPhotos; showPhoto only shows a
        // slot when mPhotos has that index.
        openPhoto(mPhotos.get(Arrays.asList(iv_first, iv_two, iv_three).indexOf(view)));
    }

    void openPhoto(String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(UrlUtils.getCameraMvideoHttpUrl("photo", name)), "image/*");
        startActivity(intent);
    }

    void startConnect() {
        // Already on the camera's Wi-Fi, the session opens directly; otherwise the camera list
        // opens to pick one.
        if (WifiAdminV2.isConnectCamera(mWifiAdmin.getSSID(), mWifiAdmin.getBSSID())) {
            startDiscovery();
        } else {
            new CameraListDialog(mActivity, false).show();
        }
    }

    void closeConnect() {
        // Suspends the preview before closing the session, then clears both flags and posts the
        // disconnect event, so other pages see the camera as gone.
        releaseResources();
        RemoteCamHelper.getRemoteCam().close();
        LeautoCameraAppLication.isConnectCamera = false;
        LeautoCameraAppLication.isApConnectCamera = false;
        EventBus.getDefault().post(new CameraDisconnectEvent());
        resumeConnectPage();
    }

    void clickFindEdr() {
        new CameraListDialog(mActivity, false).show();
    }

    void takePhoto() {
        // Disabled until the camera replies; both reply paths turn it back on, and a success also
        // refreshes the latest photos.
        bt_take_photo.setEnabled(false);
        RemoteCamHelper.getRemoteCam().sendCommand(new CameraMessage(CameraClient.MSG_TAKE_PHOTO, new Reply() {
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                canTakePhotoIconInMainThread();
                listPhotos();
            }

            @Override
            public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                showToastSafe(mActivity.getString(R.string.camera_take_photo_failed));
                canTakePhotoIconInMainThread();
            }
        }));
    }

    /** The camera's live, relayed from its RTSP stream: at the camera's address, resolution and SSID. */
    void goBroadcast() {
        Intent intent = new Intent(mActivity, LivePreStartActivity.class);
        // The camera's host goes under the "rtsp" key; the next screen builds the stream address
        // from it.
        intent.putExtra("rtsp", RemoteCamHelper.getRemoteCam().getHost());
        // Sends a null resolution when the settings reply has not come in yet.
        intent.putExtra("resolution", mSettingInfo == null ? null : mSettingInfo.getLive_resolution());
        intent.putExtra("ssid", mWifiAdmin.getSSID());
        startActivity(intent);
    }

    /** The camera's photos in a list, newest first; a row opens as a tapped photo does. */
    void goCameraGallery() {
        listPhotoFolder(new Reply() {
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                // Parsed on the reply's thread; the dialog itself is built on the UI thread.
                final List<String> names = photoNames(jsonObject);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGallery(names);
                    }
                });
            }

            @Override
            public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                showNoSdView();
            }
        });
    }

    void showGallery(final List<String> names) {
        // An empty folder gives a toast, not an empty dialog.
        if (names.isEmpty()) {
            showToastSafe(mActivity.getString(R.string.camera_no_photo));
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.camera_gallery)
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index matches the names array built from the same list.
                        openPhoto(names.get(which));
                    }
                })
                .show();
    }

    /** The camera's preview: its RTSP stream, in the video layout. */
    void statrtPlay() {
        String host = RemoteCamHelper.getRemoteCam().getHost();
        // Does nothing when the player library failed to start or no session has a host.
        if (!LeautoCameraAppLication.sCmfInitSuccess || host == null) {
            return;
        }
        if (mPlayController == null) {
            mPlayController = new PlayController(mActivity, video_layout);
            mPlayController.setPlayerListener(new PlayController.PlayerListener() {
                @Override
                public void onLoadingStart(MediaPlayer mp) {
                }

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only once the stream is prepared.
                    mPlayController.start();
                }

                @Override
                public void onBufferingUpdate(int percent) {
                }

                @Override
                public void onSeekComplete() {
                }

                @Override
                public boolean onCompletion() {
                    return false;
                }

                @Override
                public void onInfo(int what, long extra) {
                }

                @Override
                public boolean onError(int what, String extra) {
                    showToastSafe(mActivity.getString(R.string.camera_preview_failed));
                    return true;
                }
            });
        }
        mPlayController.play(Collections.singletonList(
                new MediaSource().setSource("rtsp://" + host + "/live").setType(MediaSource.TYPE_LIVE)));
    }

    @Override
    public void releaseResources() {
        if (mPlayController != null) {
            // Suspends, not destroys, so stopAndStartPlay can play again on the same controller.
            mPlayController.suspend();
        }
    }

    void showTips() {
        tv_tip.setText(R.string.camera_tip);
        tv_little_tip.setText(R.string.camera_little_tip);
        // The detail tip is formatted with the camera SSID prefix, so it tells which networks
        // belong to a camera.
        tv_little_tip_detail.setText(mActivity.getString(R.string.camera_little_tip_detail, WifiAdminV2.CAMERA_SSID_PREFIX));
    }

    void inputWifiPassword(final String ssid) {
        final EditText password = new EditText(mActivity);
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.camera_wifi_password, ssid))
                .setView(password)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSsid = ssid;
                        // Stored even when empty, so the password is no longer null and switchAp
                        // goes on to join instead of asking again.
                        mPassword = password.getText().toString();
                        switchAp();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void canTakePhotoIconInMainThread() {
        bt_take_photo.setEnabled(true);
    }

    void initRecordedIcon() {
        // Shows the recording icon only when the record mode is exactly "Auto"; with no settings
        // it stays hidden.
        boolean recording = mSettingInfo != null && "Auto".equals(mSettingInfo.getRecord_mode());
        iv_is_record.setVisibility(recording ? View.VISIBLE : View.GONE);
    }

    void showNoSdView() {
        tv_no_sd.setVisibility(View.VISIBLE);
    }

    void showNewEvent() {
        ll_new_container.setVisibility(View.VISIBLE);
    }

    void showPhoto() {
        RelativeLayout[] items = {rl_first, rl_two, rl_three};
        ImageView[] images = {iv_first, iv_two, iv_three};
        TextView[] names = {tv_first_text, tv_two_text, tv_three_text};
        // Example: two photos show slots 0 and 1 and hide slot 2; no photos show the no-photo text
        // and hide all three.
        tv_no_photo_video.setVisibility(mPhotos.isEmpty() ? View.VISIBLE : View.GONE);
        for (int i = 0; i < LATEST_COUNT; i++) {
            if (i < mPhotos.size()) {
                items[i].setVisibility(View.VISIBLE);
                names[i].setText(mPhotos.get(i));
                // Each shown slot loads its photo straight from the camera's HTTP URL, with the
                // default image until it arrives.
                Glide.with(mActivity.getApplicationContext())
                        .load(UrlUtils.getCameraMvideoHttpUrl("photo", mPhotos.get(i)))
                        .placeholder(R.drawable.img_default)
                        .into(images[i]);
            } else {
                items[i].setVisibility(View.GONE);
            }
        }
    }

    void hideReFreshAnimation() {
        ll_connect_to_camera.setVisibility(View.GONE);
        AnimationUtils.cancelAnmation(iv_loading_icon);
    }

    void connectSuccess() {
        // Sets the flags that init checks, so reopening the page skips the connect page while the
        // socket stays open.
        LeautoCameraAppLication.isConnectCamera = true;
        LeautoCameraAppLication.isApConnectCamera = true;
        hideReFreshAnimation();
        rl_connect_page.setVisibility(View.GONE);
        ll_normal_page.setVisibility(View.VISIBLE);
        statrtPlay();
    }

    void stopAndStartPlay() {
        releaseResources();
        statrtPlay();
    }

    void updateLoading(int length) {
        ll_connect_to_camera.setVisibility(View.VISIBLE);
        // The number goes into the connecting text: 0 while joining or starting, 50 once the
        // socket is open.
        tv_connecting.setText(mActivity.getString(R.string.camera_connecting, length));
        AnimationUtils.rotate(iv_loading_icon);
    }

    void resumeConnectPage() {
        hideReFreshAnimation();
        ll_normal_page.setVisibility(View.GONE);
        rl_connect_page.setVisibility(View.VISIBLE);
    }

    /** On the camera's Wi-Fi already, with the page still open: open the session. */
    void autoConnectTask() {
        // Skips when the fragment is no longer attached to its activity.
        if (isAdded() && WifiAdminV2.isConnectCamera(mWifiAdmin.getSSID(), mWifiAdmin.getBSSID())) {
            startDiscovery();
        }
    }

    /** Joins the picked access point (asking its password first if it has one), then opens the session. */
    void switchAp() {
        // Asks for a password only when none is stored and the network is secured; the dialog's OK
        // calls back in here with one.
        if (mPassword == null && mWifiAdmin.isSecured(mSsid)) {
            inputWifiPassword(mSsid);
            return;
        }
        updateLoading(0);
        // A join the Wi-Fi manager refuses ends with a toast and the connect page.
        if (!mWifiAdmin.connect(mSsid, mPassword)) {
            showToastSafe(mActivity.getString(R.string.camera_join_failed, mSsid));
            resumeConnectPage();
            return;
        }
        // Polls every 500 ms until the phone reports the picked SSID or 20 tries have passed, then
        // tries discovery either way.
        for (int i = 0; i < JOIN_WAIT_TIMES && !mSsid.equals(mWifiAdmin.getSSID()); i++) {
            SystemClock.sleep(500);
        }
        startDiscovery();
    }

    /**
     * Opens the session with the camera at the Wi-Fi's gateway, then reads its device info and settings; once
     * (the start's own check and a join may both ask).
     */
    synchronized void startDiscovery() {
        // Synchronized with this check, so a second caller (the auto-connect and a join) returns
        // once a session is open.
        if (RemoteCamHelper.getRemoteCam().isConnected()) {
            return;
        }
        updateLoading(0);
        try {
            // The camera is reached at the Wi-Fi gateway on the configured port; a failed connect
            // returns to the connect page.
            RemoteCamHelper.getRemoteCam().connect(mWifiAdmin.getGateway(), Config.CAMERA_PORT);
        } catch (IOException e) {
            Logger.e(TAG, "startDiscovery: " + e);
            showToastSafe(mActivity.getString(R.string.camera_connect_failed));
            resumeConnectPage();
            return;
        }
        updateLoading(50);
        RemoteCamHelper.getRemoteCam().sendCommand(new CameraMessage(CameraClient.MSG_DEVICE_INFO, new Reply() {
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                // Missing mac or fw_ver keys are stored as null; the camera data copy starts only
                // after this reply.
                DeviceInfo.getInstance().set(jsonObject.optString("mac", null), jsonObject.optString("fw_ver", null));
                copyCameraData();
            }

            @Override
            public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                Logger.e(TAG, "device info: " + jsonObject);
            }
        }));
        new CameraClient().getAllSettings(new Reply() {
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                // The settings object is read from the reply and mapped to SettingInfo, then the
                // record icon is refreshed from it.
                mSettingInfo = GsonUtils.fromJson(String.valueOf(jsonObject.optJSONObject(CameraClient.KEY_SETTINGS)),
                        SettingInfo.class);
                initRecordedIcon();
            }

            @Override
            public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                Logger.e(TAG, "settings: " + jsonObject);
            }
        });
        // Runs right after the requests are sent, not after their replies, so the page and preview
        // come up while device info and settings are still arriving.
        connectSuccess();
        listPhotos();
    }

    /** Copies the camera's data files to the phone, a zip a day (the data upload sends them once off the camera). */
    void copyCameraData() {
        // The copy is started from the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCameraDataUtils = new CameraDataUtils();
                mCameraDataUtils.init(mActivity.getApplicationContext());
                mCameraDataUtils.getSdCardDataFromCameraLargerThan0608();
            }
        });
    }

    /** Asks the camera for its photo folder; the latest ones show. */
    void listPhotos() {
        listPhotoFolder(new Reply() {
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                List<String> names = photoNames(jsonObject);
                // Names are already sorted newest first, so the first LATEST_COUNT are the latest;
                // fewer names give a shorter list.
                mPhotos = names.subList(0, Math.min(LATEST_COUNT, names.size()));
                showPhoto();
            }

            @Override
            public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                showNoSdView();
            }
        });
    }

    void listPhotoFolder(Reply reply) {
        CameraMessage message = new CameraMessage(CameraClient.MSG_LIST_FOLDER, reply);
        message.put("token", 2);
        // The configured photo directory is the folder listed.
        message.putParam(Config.CAMERA_PHOTO_DIR);
        RemoteCamHelper.getRemoteCam().sendCommand(message);
    }

    /** The photo names of the folder's listing, newest first. */
    static List<String> photoNames(JSONObject jsonObject) {
        List<String> names = new ArrayList<String>();
        JSONArray listing = jsonObject.optJSONArray("listing");
        for (int i = 0; listing != null && i < listing.length(); i++) {
            // Each listing entry is an object whose first key is the file name.
            names.add(listing.optJSONObject(i).keys().next());
        }
        // Descending string order: A_01, A_03, A_02 becomes A_03, A_02, A_01, so names that grow
        // with time come newest first.
        Collections.sort(names, Collections.<String>reverseOrder());
        return names;
    }
}
