/*
 * Builds a GET request for a statistics endpoint and the report fields for one player action.
 * getUrl appends the parameter map held by the base request to a fixed address, and parser hands
 * the response back unchanged. The static initParams builds, on each call, a new map of report
 * fields for one of the ACTION_ strings.
 */
package com.ixdeto.sdk.player.manager.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdeto.sdk.core.common.request.LetvGetRequest;
import com.ixdeto.sdk.core.http.exception.AuthFailureException;
import com.ixdeto.sdk.core.util.StringUtil;
import com.ixdeto.sdk.player.LeVideoViewBuilder;
import com.ixdeto.sdk.player.manager.bean.LiveInfo;
import com.ixdeto.sdk.player.manager.util.DeviceUtils;
import com.ixdeto.sdk.player.manager.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class UploadDataRequest extends LetvGetRequest {

    /**
     * Values written to the "ac" field by initParams; of these, only ACTION_PLAY changes which
     * fields the map holds.
     */
    public static final String ACTION_INIT = "init";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_DRAG = "drag";
    public static final String ACTION_FINISH = "finish";
    public static final String ACTION_PA = "pa";
    public static final String ACTION_END = "end";
    public static final String ACTION_BLOCK = "block";
    public static final String ACTION_EBLOCK = "eblock";

    /**
     * The raw response object is returned unparsed, so callers receive exactly what the base
     * request passes in.
     */
    @Override
    public Object parser(Object data) {
        return data;
    }

    @Override
    public String getUrl() throws AuthFailureException {
        // getUrlParamsMap comes from LetvGetRequest, and StringUtil.organizeUrl joins it onto the
        // base address.
        return StringUtil.organizeUrl("http://stats.example/pl/", getUrlParamsMap());
    }


    /**
     * @param context      context
     * @param action       上报参数action
     * @param type         播放的类型
     * @param liveInfo     发起播放传入参数
     * @param playUrl      播放地址
     * @return map
     */
    public static HashMap<String, String> initParams(Context context, String action,
                                                     LeVideoViewBuilder.Type type,
                                                     LiveInfo liveInfo,
                                                     String playUrl) {
        // A fresh map on each call: fixed version fields, plus ctime, auid and nt, which are read
        // from the device and clock at this moment.
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("ver", "v3.6.2");
        paramsMap.put("p1", "0");
        paramsMap.put("p2", "0y");
        paramsMap.put("p3", "0y0");
        paramsMap.put("ac", action);
        // Milliseconds since the epoch when the map is built, not when the request is later sent.
        paramsMap.put("ctime", String.valueOf(System.currentTimeMillis()));
        paramsMap.put("auid", DeviceUtils.generate_DeviceId(context));
        paramsMap.put("pv", "1.0.1");

        // HLS and RTMP streams report ty "2"; every other type, including a null type, reports
        // "0".
        if (type == LeVideoViewBuilder.Type.HLS || type == LeVideoViewBuilder.Type.RTMP) {
            paramsMap.put("ty", "2");
        } else {
            paramsMap.put("ty", "0");
        }
        paramsMap.put("ilu", "0");
        paramsMap.put("nt", HttpUtils.getNetWorkType(context));

        // url is left out when playUrl is null or empty; otherwise it is percent-encoded so it can
        // sit inside a query string, e.g. "a b&c" becomes "a+b%26c".
        if (!TextUtils.isEmpty(playUrl)){
            try {
                paramsMap.put("url", URLEncoder.encode(playUrl, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Only the play action gets pay and joint, both "0".
        if (ACTION_PLAY.equals(action)) {
            paramsMap.put("pay", "0");
            paramsMap.put("joint", "0");
        }

        return paramsMap;
    }
}
