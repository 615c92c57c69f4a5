/*
 * Single shared entry point for the account requests. Each method builds a network-only, uncached
 * LetvRequest with a URL from LoginSdkApi and a matching parser, then queues it with add. The
 * caller's callback runs on the main thread with the parsed bean or a failure state. Only the
 * login call sets POST parameters; the others send no body, so perform issues a GET.
 */
package com.letv.loginsdk.network.task;

import com.letv.loginsdk.api.LetvRequest;
import com.letv.loginsdk.api.LoginSdkApi;
import com.letv.loginsdk.bean.AgreementBean;
import com.letv.loginsdk.bean.ChechMobBean;
import com.letv.loginsdk.bean.ClientSendCodeBean;
import com.letv.loginsdk.bean.GSMInfo;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.network.volley.toolbox.VolleyNoCache;
import com.letv.loginsdk.parser.AgreementParser;
import com.letv.loginsdk.parser.ChechMobParser;
import com.letv.loginsdk.parser.ClientSendCodeParser;
import com.letv.loginsdk.parser.UserBeanParser;

/**
 * 账号接口请求任务
 */
public class GetResponseTask {

    /**
     * Created eagerly when the class loads, so getGetResponseTaskInstance needs no locking.
     */
    private static final GetResponseTask INSTANCE = new GetResponseTask();

    private GetResponseTask() {
    }

    public static GetResponseTask getGetResponseTaskInstance() {
        return INSTANCE;
    }

    /** 获取服务协议地址 */
    public void getServiceAgreementAddress(SimpleResponse<AgreementBean> callback) {
        // AgreementParser never returns null, so any reply that is a JSON object arrives as
        // SUCCESS.
        new LetvRequest<AgreementBean>(AgreementBean.class)
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY).setCache(new VolleyNoCache())
                .setUrl(LoginSdkApi.getInstance().getServiceAgreementUrl())
                .setParser(new AgreementParser()).setCallback(callback).add();
    }

    /** 检测手机号是否已注册 */
    public void getCheckMobileIsExit(String mobile, SimpleResponse<ChechMobBean> callback) {
        // A non-2xx reply arrives as NETWORK_ERROR and a body that is not a JSON object arrives as
        // RESULT_ERROR, both with a null bean.
        new LetvRequest<ChechMobBean>(ChechMobBean.class)
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY).setCache(new VolleyNoCache())
                .setUrl(LoginSdkApi.getInstance().checkMobileExits(mobile))
                .setParser(new ChechMobParser()).setCallback(callback).add();
    }

    /** 发送短信验证码 */
    public void getClientSendCodeTask(String mobile, String captchaValue, String captchaId, String action,
            SimpleResponse<ClientSendCodeBean> callback) {
        // SUCCESS only means the reply parsed; whether the code was actually sent is in the bean's
        // status and errorCode.
        new LetvRequest<ClientSendCodeBean>(ClientSendCodeBean.class)
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY).setCache(new VolleyNoCache())
                .setUrl(LoginSdkApi.getInstance().getClientSendCodeUrl(mobile, captchaValue, captchaId, action))
                .setParser(new ClientSendCodeParser()).setCallback(callback).add();
    }

    /** 用户名密码登录 */
    public void getLoginTask(GSMInfo gsmInfo, String userName, String password, String vfCode, String captchaId,
            String softID, SimpleResponse<UserBean> callback) {
        // Supplying a parameter map makes perform send a form-encoded UTF-8 POST. A refused login
        // still parses, so check the bean's status as well as the state.
        new LetvRequest<UserBean>(UserBean.class)
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY).setCache(new VolleyNoCache())
                .setUrl(LoginSdkApi.getInstance().getLoginBaseUrl())
                .addPostParams(LoginSdkApi.getInstance().getLoginParameter(gsmInfo, userName, password, vfCode, captchaId, softID))
                .setParser(new UserBeanParser()).setCallback(callback).add();
    }
}
