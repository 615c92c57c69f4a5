/*
 * Builds the publish screen for one clip and sends it. init fills the bar, shows the thumbnail,
 * sets the back and publish clicks, asks the server for the categories and starts reading the GPS
 * file in the background. The categories fill up to six radio buttons, and mClassfyIds maps each
 * button to its category id. The GPS line becomes mLocation. publish checks the theme, the
 * category and the login, then upload sends the file with a JSON of user, title, category and
 * place. Its callbacks move the progress bars and, through mUploading, keep the publish button
 * disabled while a send is running.
 */
package com.selviria.leautocamera.ui.activity;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.reflect.TypeToken;
import com.letv.loginsdk.bean.UserBean;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.BaseInfo;
import com.selviria.leautocamera.domain.respone.TabInfos;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.RequestTag.RequestTag;
import com.selviria.leautocamera.net.http.httpcallback.GetCallBack;
import com.selviria.leautocamera.net.http.httpcallback.UploadFileCallBack;
import com.selviria.leautocamera.ui.base.BaseActivity;
import com.selviria.leautocamera.utils.LoginManager;
import com.selviria.leautocamera.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Publishes a clip: its thumbnail, a theme, one of the app server's categories and the place read
 * from the clip's GPS file (its first line, "latitude,longitude" in degrees), then the upload of
 * the clip to the app server with its progress.
 */
@EActivity(R.layout.activity_upload_file)
public class UploadFileActivity extends BaseActivity {

    private static final String TAG = "UploadFileActivity";

    /**
     * Extras filled from the intent by the AndroidAnnotations subclass: the clip to send, its
     * thumbnail and its GPS file.
     */
    @Extra
    String uploadFilePath;
    @Extra
    String editedVideoThumbPath;
    @Extra
    String gpsInfoPath;

    @ViewById(R.id.rb_1)
    RadioButton mRb1;
    @ViewById(R.id.rb_2)
    RadioButton mRb2;
    @ViewById(R.id.rb_3)
    RadioButton mRb3;
    @ViewById(R.id.rb_4)
    RadioButton mRb4;
    @ViewById(R.id.rb_5)
    RadioButton mRb5;
    @ViewById(R.id.rb_6)
    RadioButton mRb6;
    @ViewById(R.id.rg_classfy)
    RadioGroup mRgClassfy;
    @ViewById(R.id.et_theme)
    EditText mEtTheme;
    @ViewById(R.id.iv_thumb)
    ImageView mIvThumb;
    @ViewById(R.id.pb_progress_top)
    ProgressBar mPbProgressTop;
    @ViewById(R.id.pb_progress)
    ProgressBar mPbProgress;
    @ViewById(R.id.tv_progress)
    TextView mTvProgress;
    @ViewById(R.id.navigation_bar_title)
    TextView mTvBarTitle;
    @ViewById(R.id.tv_location)
    TextView tv_location;
    @ViewById(R.id.navigation_bar_right_bt)
    Button mBtnBarRight;
    @ViewById(R.id.navigation_bar_left_ib)
    ImageButton mIbBarLeft;

    /**
     * Radio button view id to server category id; publish looks the checked button up here, so a
     * button missing from the map counts as no category.
     */
    private final Map<Integer, Integer> mClassfyIds = new HashMap<>();
    /**
     * Stays empty when the GPS file is missing or unreadable, and the upload then sends an empty
     * location.
     */
    private String mLocation = "";
    /**
     * Written by the upload callbacks and read in updateProgress on the UI thread, so volatile
     * keeps the last write visible.
     */
    private volatile boolean mUploading;

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Runs once the annotated views are bound, so every view field is set here.
     */
    @AfterViews
    void init() {
        mTvBarTitle.setText("上传视频");
        mBtnBarRight.setText("发布");
        // A missing path leaves the thumbnail at its layout default.
        if (!TextUtils.isEmpty(editedVideoThumbPath)) {
            mIvThumb.setImageBitmap(BitmapFactory.decodeFile(editedVideoThumbPath));
        }
        mIbBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        // Every outcome ends in inflateClassfyInfo: on failure, error or an unusable reply the
        // list is empty, every button hides and publish refuses to send.
        OkHttpRequest.getString("classfy_tag", RequestTag.TAB_URL, new GetCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                inflateClassfyInfo(new ArrayList<TabInfos>());
            }

            @Override
            public void onResponse(Call call, Object o) {
                // The callback gives the body as an Object, taken here to be the JSON string.
                BaseInfo<TabInfos> info = GsonUtils.getDefault().fromJson((String) o,
                        new TypeToken<BaseInfo<TabInfos>>() {
                        }.getType());
                // Needs a reply, code 200 and rows; anything less gives the empty list.
                inflateClassfyInfo(info != null && info.getCode() == 200 && info.getRows() != null
                        ? info.getRows() : new ArrayList<TabInfos>());
            }

            @Override
            public void onError(String status) {
                inflateClassfyInfo(new ArrayList<TabInfos>());
            }
        });
        getLatLonPoint();
    }

    /** Labels the first buttons with the categories (at most six) and hides the others. */
    @UiThread
    void inflateClassfyInfo(List<TabInfos> tabInfos) {
        RadioButton[] buttons = {mRb1, mRb2, mRb3, mRb4, mRb5, mRb6};
        // Cleared first so ids from a list shown earlier cannot stay on a button that is now
        // hidden.
        mClassfyIds.clear();
        // Example: with 4 categories, buttons 1 to 4 show and are mapped, and 5 and 6 hide; from
        // an eighth category on, nothing shows.
        for (int i = 0; i < buttons.length; i++) {
            if (i < tabInfos.size()) {
                buttons[i].setText(tabInfos.get(i).getName());
                buttons[i].setVisibility(View.VISIBLE);
                mClassfyIds.put(buttons[i].getId(), tabInfos.get(i).getId());
            } else {
                buttons[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on a background thread through AndroidAnnotations, so reading the file never holds up
     * the UI.
     */
    @Background
    void getLatLonPoint() {
        // With no path or no such file, the place stays empty.
        if (TextUtils.isEmpty(gpsInfoPath) || !new File(gpsInfoPath).isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(gpsInfoPath))) {
            // The first line split on a comma with any spaces around it, for example "12.5 ,
            // 45.25" gives 12.5 and 45.25. An empty file makes readLine null, which turns into the
            // text "null" and fails to parse.
            String[] latLon = String.valueOf(reader.readLine()).trim().split("\\s*,\\s*");
            initLocation(new LatLonPoint(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "no location in " + gpsInfoPath + ": " + e);
        }
    }

    /** No geocoder is in the app: the place is shown and sent as its coordinates. */
    @UiThread
    void initLocation(LatLonPoint latLonPoint) {
        // Five decimals with Locale.US, so the separator is always a dot: 12.5 and 45.25 become
        // "12.50000,45.25000".
        setAddress(String.format(Locale.US, "%.5f,%.5f", latLonPoint.getLatitude(), latLonPoint.getLongitude()));
    }

    @UiThread
    void setAddress(String loc) {
        // Set on the UI thread, the same thread publish reads it on.
        mLocation = loc;
        tv_location.setText(loc);
    }

    @UiThread
    void setProgressMax(int max) {
        // Both bars share one range; upload sets it to 100 so progress is a percentage.
        mPbProgressTop.setMax(max);
        mPbProgress.setMax(max);
        mPbProgressTop.setVisibility(View.VISIBLE);
        mPbProgress.setVisibility(View.VISIBLE);
    }

    @UiThread
    void updateProgress(int position, String state) {
        mPbProgressTop.setProgress(position);
        mPbProgress.setProgress(position);
        mTvProgress.setText(state);
        // Re-enables publish only once mUploading is false, so the callbacks must clear the flag
        // before they call this.
        mBtnBarRight.setEnabled(!mUploading);
    }

    private void publish() {
        final String theme = mEtTheme.getText().toString().trim();
        // Null when no button is checked, since -1 has no entry, or when the categories never
        // loaded.
        final Integer classfyId = mClassfyIds.get(mRgClassfy.getCheckedRadioButtonId());
        // Checks in order: theme, then category, then login; only the first problem is reported.
        if (TextUtils.isEmpty(theme)) {
            showToastSafe("请输入主题");
        } else if (classfyId == null) {
            showToastSafe("请选择分类");
        } else if (!LoginManager.isLogin(this)) {
            // When not logged in, the upload starts only after a successful login; a failed login
            // leaves the screen as it was.
            LoginManager.login(this, new LoginManager.LoginCallBack() {
                @Override
                public void onSuccess(UserBean userBean) {
                    upload(theme, classfyId);
                }

                @Override
                public void onFailer() {
                }
            });
        } else {
            upload(theme, classfyId);
        }
    }

    private void upload(String theme, int classfyId) {
        // Set before the request so every progress update keeps the button disabled until a result
        // arrives.
        mUploading = true;
        mBtnBarRight.setEnabled(false);
        Map<String, Object> param = new HashMap<>();
        param.put("userId", LoginManager.getUid(this));
        param.put("title", theme);
        param.put("classifyId", classfyId);
        param.put("location", mLocation);
        Map<String, String> fileParams = new LinkedHashMap<>();
        // Only the file's name goes in this form field; the path itself is passed to uploadFile
        // below.
        fileParams.put("file", new File(String.valueOf(uploadFilePath)).getName());
        // A LinkedHashMap keeps the file field ahead of the JSON params when the fields are read
        // in order.
        fileParams.put("params", GsonUtils.toJson(param));
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");
        headers.put("token", LoginManager.getSsoTk(this));
        OkHttpRequest.uploadFile("upload_file_tag", RequestTag.LIVE_URL, uploadFilePath, headers, fileParams,
                new UploadFileCallBack() {
                    @Override
                    public void onStart(long totalBytes) {
                        // Progress runs 0 to 100 whatever the file size.
                        setProgressMax(100);
                        updateProgress(0, "0%");
                    }

                    @Override
                    public void onLoading(long remainingBytes, long totalBytes) {
                        // Bytes sent times 100 over the total, for example 2000 total and 500 left
                        // gives 1500 * 100 / 2000 = 75; Math.max keeps a total of 0 from dividing
                        // by zero.
                        int percent = (int) ((totalBytes - remainingBytes) * 100 / Math.max(1, totalBytes));
                        updateProgress(percent, percent + "%");
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        failed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        BaseInfo<?> info = null;
                        try {
                            // A body that cannot be read or parsed leaves info null, which counts
                            // as a failure below.
                            info = GsonUtils.fromJson(response.body().string(), BaseInfo.class);
                        } catch (IOException | RuntimeException e) {
                            Logger.e(TAG, e.toString());
                        }
                        if (info != null && info.getCode() == 200) {
                            // Cleared before updateProgress so the button comes back enabled with
                            // the bar full.
                            mUploading = false;
                            updateProgress(100, "上传成功");
                            showToastSafe("上传成功");
                        } else {
                            failed();
                        }
                    }

                    @Override
                    public void onCancel() {
                        failed();
                    }

                    @Override
                    public void onError(Object response) {
                        failed();
                    }

                    @Override
                    public void onTimeOut() {
                        failed();
                    }
                });
    }

    /**
     * Every failure path ends here: the flag is cleared first, so the update resets the bar to 0
     * and re-enables publish for another try.
     */
    private void failed() {
        mUploading = false;
        updateProgress(0, "上传失败");
        showToastSafe("上传失败");
    }
}
