/*
 * Loads the logged-in user's videos of one kind from the app server and lists their titles. init
 * sets the title from type, then posts the user id and type, with a version header and the login
 * token, to the share-and-upload URL. The reply is parsed as a BaseInfo of DiscoverInfos. A 200
 * code hands its rows to showVideos; any other code, a failed call or an unreadable body ends in a
 * toast. The generated subclass fills type and the view fields before it calls init, and runs
 * showVideos on the main thread.
 */
package com.selviria.leautocamera.ui.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.BaseInfo;
import com.selviria.leautocamera.domain.respone.DiscoverInfos;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.net.http.OkHttpRequest;
import com.selviria.leautocamera.net.http.RequestTag.RequestTag;
import com.selviria.leautocamera.net.http.httpcallback.PostCallBack;
import com.selviria.leautocamera.ui.base.BaseActivity;
import com.selviria.leautocamera.utils.LoginManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * My shares and uploads: the logged-in user's videos of one type (2 the shared lives, else uploads), from
 * the app server. Started through ShareAndUpActivity_.
 */
public class ShareAndUpActivity extends BaseActivity {

    TextView navigation_bar_title;
    ListView lv_share_list;
    TextView tv_no_video;
    int type;

    void init() {
        // A type of 2 gives the share title and any other value the upload title; with no extra,
        // type stays 0 and the screen shows as uploads.
        navigation_bar_title.setText(type == 2 ? R.string.my_share : R.string.my_upload);
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "3.0.17");
        headers.put("token", LoginManager.getSsoTk(this));
        Map<String, String> params = new HashMap<>();
        params.put("userId", LoginManager.getUid(this));
        // Sent as decimal text, for example 2 becomes "2", since the params map only holds
        // strings.
        params.put("type", "" + type);
        OkHttpRequest.post("share_and_up_tag", RequestTag.SHARE_AND_UP_TAG_URL, headers, params, new PostCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToastSafe(getString(R.string.net_error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Reads the whole body into one string, which can throw the IOException caught
                    // below; the anonymous TypeToken subclass keeps the generic type so Gson
                    // builds DiscoverInfos rows and not plain maps.
                    BaseInfo<DiscoverInfos> info = GsonUtils.getDefault().fromJson(response.body().string(),
                            new TypeToken<BaseInfo<DiscoverInfos>>() {
                            }.getType());
                    // Only code 200 shows a list; for any other code the server's own msg is what
                    // the user sees.
                    if (info.getCode() == 200) {
                        showVideos(info.getRows());
                    } else {
                        showToastSafe(info.getMsg());
                    }
                } catch (IOException e) {
                    showToastSafe(getString(R.string.net_error));
                }
            }

            @Override
            public void onError(int status) {
                showToastSafe(getString(R.string.net_error));
            }
        });
    }

    /**
     * Keeps the server's order, one title per row; the generated subclass posts this call to the
     * main thread, where it can touch the views.
     */
    void showVideos(List<DiscoverInfos> videos) {
        List<String> titles = new ArrayList<>();
        for (DiscoverInfos video : videos) {
            titles.add(video.getTitle());
        }
        lv_share_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // The no-video text shows only for an empty list, so the list and the text never show at
        // the same time.
        tv_no_video.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only forwards to the platform lookup; onViewChanged in the subclass finds its views through
     * this method.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
