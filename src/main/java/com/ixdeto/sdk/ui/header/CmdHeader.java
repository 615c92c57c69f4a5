/*
 * Builds the header sent with every CMD request. It sets fixed protocol fields, the locale, device
 * model, OS version, a timestamp and the duration measured on the previous call of the same
 * command. When a Context is given, it also adds stored push and channel settings, device
 * identifiers, and the logged-in user's token, id and name. Callers create a new instance for each
 * request and pass it with the command list into CmdData.
 */
package com.ixdeto.sdk.ui.header;

import android.content.Context;
import android.os.Build;

import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.util.CoreUtils;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.UIConstants;

import java.util.Locale;

/**
 * CMD请求数据头
 * 
 */
public class CmdHeader {

    //AppId
    private String appId = UIConstants.APP_ID;

    //Api协议级别
    private String apiLevel = "3";

    //推送通道
    private String channelId = "";

    //圈子id
    private String corporationId = "";

    //推送token
    private String deviceToken = "";

    //当前的应用版本号
    private String editionId = "";

    //加密标识
    private String encode = "";

    //IMEI
    private String imei = "";

    //IMSI
    private String imsi = "";

    //语言/国家
    private String locale = "";

    //手机型号
    private String model = "";

    //网络类型
    private String network = "";

    //运营商
    private String operator = "";

    //os 版本号
    private String osver = "";

    //单点登录凭证
    private String sso_tk = "";

    //这个是二级圈子id
    private String subCoopId = "";

    //当前时间戳
    private String time = "";

    //API接口响应时间
    private String timeCost = "-1";

    //设备唯一udid
    private String udid = "";

    //用户ID
    private String userid = "";

    //用户名
    private String username = "";

    //来源
    private String from = "2";

    /**
     * timecost is written as a decimal string, and callers pass -1 when no earlier duration is
     * stored, so timeCost stays "-1" on a first call.
     */
    public CmdHeader(Context context, long timecost) {
        appId = UIConstants.APP_ID;
        apiLevel = "3";
        from = "2";
        encode = "";
        // Joins language and country with a hyphen, for example "zh" and "CN" give "zh-CN".
        locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        model = Build.MODEL;
        // Dots are removed from the release string, so "7.1.2" becomes "712".
        osver = Build.VERSION.RELEASE.replace(".", "");
        subCoopId = "";
        time = String.valueOf(System.currentTimeMillis());
        timeCost = String.valueOf(timecost);
        // With a null context, every context-based field keeps its empty-string initializer,
        // including username.
        if (context != null) {
            //推送通道
            channelId = PreferenceUtil.getString("PUSH_CHANNEL", "", context);
            //公司ID
            corporationId = PreferenceUtil.getString("UMENG_CHANNEL", "", context);
            //推送token
            deviceToken = PreferenceUtil.getString("PUSH_CHANNEL", "", context);
            //当前的应用版本
            editionId = CoreUtils.getVersion(context);
            //IMEI
            imei = CoreUtils.getIMEI(context);
            imsi = CoreUtils.getIMSI(context);
            //网络类型
            network = CoreUtils.getNetTypeInEnString(context);
            //运营商
            operator = CoreUtils.getSimOperatorName(context);
            udid = CoreUtils.getUdid(context);

            // A logged-in user supplies the token, id and nickname; otherwise sso_tk and userid
            // stay empty.
            LoginUserInfo mLoginUserInfo = LoginUtil.getLoginUserInfo(context);
            if (mLoginUserInfo != null) {
                sso_tk = mLoginUserInfo.getSsoToken();
                userid = mLoginUserInfo.getUid();
                username = mLoginUserInfo.getNickName();
            } else {
                // Anonymous requests are named from the device udid, for example udid "abc" gives
                // "anonymity_abc".
                username = "anonymity_" + udid;
            }
        }
    }
}
