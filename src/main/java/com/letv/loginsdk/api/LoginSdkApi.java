/*
 * Builds request addresses and POST field maps for a login and account service, from one shared
 * instance. GET builders collect name-value pairs, always including lang, sort them by name with
 * ComparatorValuePair, and pass the list with a base address to ParameterBuilder.getQueryUrl.
 * Register, quick-login, login and token-check requests are split into a getter for the bare base
 * address and a method returning an unsorted HashMap of form fields. Every value comes from the
 * arguments or is read at call time from LetvLoginSdkManager static fields, LetvUtils device
 * lookups or PreferencesManager, so the output reflects the state at the moment of each call.
 */
package com.letv.loginsdk.api;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.bean.GSMInfo;
import com.letv.loginsdk.db.PreferencesManager;
import com.letv.loginsdk.network.volley.toolbox.ParameterBuilder;
import com.letv.loginsdk.utils.LetvUtils;
import com.letv.loginsdk.utils.LogInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps no per-request state, so one instance can serve every builder call; two calls can still
 * differ if the language, platform or stored token changed between them.
 */
public class LoginSdkApi {

	// 单例实例
	private static volatile LoginSdkApi instance;
	
	// 抬头地址
	private final String URL_HEAD = "https://sso.letv.com/SdkAccount/";
	
	
	// 构造函数
	private LoginSdkApi() {
	}
	
	/**
	 * 获取单例实例
	 * @return
	 */
	public static LoginSdkApi getInstance() {
		// Double-checked locking: once the instance exists this unsynchronized check skips the
		// lock, and the volatile field makes a fully built object visible to other threads.
		if(instance == null) {
			synchronized (LoginSdkApi.class) {
				// Checked again under the lock so a thread that waited while another created the
				// instance does not create a second one.
				if(instance == null)
					instance = new LoginSdkApi();
			}
		}
		return instance;
	}
	
	
	// 系统公共参数
	public interface PUBLIC_PARAMETERS {
		/**
		 * Fields of an interface are implicitly public static final, so these keys are
		 * compile-time constants reached as PUBLIC_PARAMETERS.CTL_KEY and so on.
		 */
		String CTL_KEY = "ctl";
		String ACT_KEY = "act";
		
		String CT_KEY = "ct";
		String MOD_KEY = "mod";

		String ID_KEY = "id";
		String LUAMOD_KEY = "luamod";
		String VERSION_KEY = "version";
		String PCODE_KEY = "pcode";
		String MARKID_KEY = "markid";
	}

	/**
	 * 获取服务器时间接口
	 * @return
	 */
	public String getServiceDataUrl() {
		// Unlike the account endpoints, this address is a fixed plain-HTTP string on its own host,
		// not built from URL_HEAD.
		return "http://api.letv.com/time";
	}
	

	public String getUploadHeadUrl() {
		// Only the base address is returned; no query parameters are added here.
		return URL_HEAD + "uploadAvatar";
	}
	
	/**
	 * 获取消息渠道接口
	 * @return
	 */
	public String getMessageChannel() {
		// 请求地址
		String url = URL_HEAD + "getMsgChannel";
		
		// 网络请求参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		//语言
		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));
		// 排序
		Collections.sort(params, new ComparatorValuePair());
		// With lang as the only entry, the sort above leaves the list unchanged; the same list and
		// base address are passed to ParameterBuilder.getQueryUrl both for the log text and for
		// the result.
		LogInfo.log("ZSM", "getMessageChannel url == " + ParameterBuilder.getQueryUrl(params, url));
		return ParameterBuilder.getQueryUrl(params, url);
	}
	/**
	 * 检测手机号码是否存在接口
	 * @return
	 */
	public String checkMobileExits(String mobile) {
		// 请求地址
		String url = URL_HEAD + "checkMobileExists/mobile/"+ mobile;
		
		// 网络请求参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		//语言
		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));
		// 排序
		Collections.sort(params, new ComparatorValuePair());
		// The mobile number is joined into the path exactly as given, with no encoding in this
		// method, and only lang travels as a query parameter.
		LogInfo.log("ZSM", "checkMobileExits url == " + ParameterBuilder.getQueryUrl(params, url));
		return ParameterBuilder.getQueryUrl(params, url);
	}
	
	/**
	 * 获取服务协议
	 * @return
	 */
	public String getServiceAgreementUrl() {
		// 请求地址
		String url = URL_HEAD + "getProtocol";
		
		// 网络请求参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// After sorting, the order is country, lang, plat, because names compare character by
		// character and c < l < p, whatever the insertion order.
		params.add(new BasicNameValuePair("plat", LetvLoginSdkManager.platName));//平台
		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));//语言
		params.add(new BasicNameValuePair("country", LetvLoginSdkManager.CURRENTAREA));//地区
		// 排序
		Collections.sort(params, new ComparatorValuePair());
		LogInfo.log("YDD", "getServiceAgreement url == " + ParameterBuilder.getQueryUrl(params, url));
		return ParameterBuilder.getQueryUrl(params, url);
	}
	
	/**
	 * 通过uid得到用户相关信息
	 */
	public String getUserByUidUrl(String uid) {
		
		// 请求地址
		String url = URL_HEAD + "getUserByID/uid/" + uid + "/dlevel/total";
		
        // 网络请求参数
		List<BasicNameValuePair> params =new ArrayList<BasicNameValuePair>();
		// 语言
		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));
		// 排序
		Collections.sort(params, new ComparatorValuePair());
		// The uid sits in the path before the fixed dlevel/total segment, so an empty uid yields
		// getUserByID/uid//dlevel/total.
		LogInfo.log("ZSM", "getUserByUidUrl url == " + ParameterBuilder.getQueryUrl(params, url));
		return ParameterBuilder.getQueryUrl(params, url);
	}	
	
	/**
	 * 更新用户性别
	 */
	public String getUpdateGenderUrl(String uid,int gender) {
		// Delegates to the general update builder with every other field set to the empty string;
		// the int becomes text by concatenation, so getUpdateGenderUrl("123", 1) passes ("123",
		// "1", "", "", "", "").
		String url=getUpdateUserInfoUrl(uid, gender+"", "", "", "", "");
		
		// Logs only the base address, not the finished query.
		LogInfo.log("ZSM", "getUpdateGenderUrl url == " + URL_HEAD + "updateUserInfo");
		return url;
	}
	/**
	 * 更新用户昵称
	 */
	public String getUpdateNickNameUrl(String uid,String nickName) {
		// Same delegation as the gender case with the nickname in the third slot; gender,
		// province, city and birthday are sent as empty strings rather than left out.
		String url=getUpdateUserInfoUrl(uid, "", nickName, "", "", "");
		
		LogInfo.log("ZSM", "getUpdateGenderUrl url == " + URL_HEAD + "updateUserInfo");
		return url;
	}
	
	/**
	 * 更新用户住址地区
	 */
	public String getUpdateAddressAreaUrl(String uid,String province,String city) {
		// Province and city fill the fourth and fifth slots; all six parameters are Strings, so
		// swapping any two still compiles and silently sends values under the wrong names.
		String url=getUpdateUserInfoUrl(uid, "", "", province, city, "");
		
		LogInfo.log("ZSM", "getUpdateAddressAreaUrl url == " + URL_HEAD + "updateUserInfo");
		return url;
	}
	/**
	 * 更新用户生日
	 */
	public String getUpdateBirthdayUrl(String uid,String birthday) {
		// Birthday is the sixth argument and is passed through in whatever format the caller
		// supplies.
		String url=getUpdateUserInfoUrl(uid, "", "", "", "", birthday);
		
		LogInfo.log("ZSM", "getUpdateBirthdayUrl url == " + URL_HEAD + "updateUserInfo");
		return url;
	}
	

	/**
	 * 更新用户信息
	 */
	public String getUpdateUserInfoUrl(String uid,String gender,String nickName,String province,String city,String birthday) {
		// 请求地址
		String url = URL_HEAD + "updateUserInfo?";
		
        // 网络请求参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// All nine parameters are always added, even when empty, so every update request carries
		// the full set of field names.
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("ip", LetvUtils.getLocalIpAddress()));
		params.add(new BasicNameValuePair("gender", gender));
		params.add(new BasicNameValuePair("birthday", birthday));
		params.add(new BasicNameValuePair("nickname", nickName));
		params.add(new BasicNameValuePair("province", province));
		params.add(new BasicNameValuePair("city", city));
		// The token is read from PreferencesManager rather than passed in, so the URL carries
		// whatever token is stored when this method runs.
		params.add(new BasicNameValuePair("tk",PreferencesManager.getInstance().getSso_tk()));
		//语言
		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));
		
		// 排序
		Collections.sort(params, new ComparatorValuePair());
		// Logs the base address ending in "?" rather than the built query, so uid and tk do not
		// appear in this log line.
		LogInfo.log("ZSM", "getUpdateUserInfoUrl url == " + url);
		// Sorted order here is birthday, city, gender, ip, lang, nickname, province, tk, uid.
		return ParameterBuilder.getQueryUrl(params, url);
	}
	/**
	 * 获取地址接口
	 */
	public String getAreaUrl() {
		
		// 请求地址
		String url = URL_HEAD + "getArea";
		
        // 网络请求参数
		List<BasicNameValuePair> params =new ArrayList<BasicNameValuePair>();
		// 语言
		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));
		// 排序
		Collections.sort(params, new ComparatorValuePair());
		LogInfo.log("ZSM", "getAreaUrl url == " + ParameterBuilder.getQueryUrl(params, url));
		// Same single-parameter pattern as getMessageChannel; only the path segment differs.
		return ParameterBuilder.getQueryUrl(params, url);	}
	
	/**
	 * 获取发送短信验证码接口
	 */
	public String getClientSendCodeUrl(String mobile,String captchaValue,String captchaId,String reg) {
		
		// 请求地址
		String url = URL_HEAD + "clientSendCode?";
		
        // 网络请求参数
		List<BasicNameValuePair> params =new ArrayList<BasicNameValuePair>();
		
		//操作类型
		params.add(new BasicNameValuePair("action", reg));

		// The caller's reg string is sent as action, and the captcha id and value pass through
		// unchanged.
		params.add(new BasicNameValuePair("captchaId", captchaId));
		params.add(new BasicNameValuePair("captchaValue", captchaValue));
		// equipID here comes from generateDeviceId with the manager instance, while the POST
		// builders below send equipID as an empty string.
		params.add(new BasicNameValuePair("equipID", LetvUtils.generateDeviceId(LetvLoginSdkManager.instance)));
		params.add(new BasicNameValuePair("equipType", LetvUtils.getDeviceName()));

		params.add(new BasicNameValuePair("imei", LetvUtils.getIMEI()));
		params.add(new BasicNameValuePair("ip", LetvUtils.getLocalIpAddress()));
		params.add(new BasicNameValuePair("mac", LetvUtils.getMacAddress()));
		params.add(new BasicNameValuePair("mobile", mobile));//手机
		params.add(new BasicNameValuePair("plat", LetvLoginSdkManager.platName));//平台
		//语言
		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));

		// After sorting: action, captchaId, captchaValue, equipID, equipType, imei, ip, lang, mac,
		// mobile, plat. compareTo uses character codes, so uppercase sorts before lowercase:
		// captchaId precedes captchaValue because 'I' is below 'V', and equipID precedes
		// equipType.
		Collections.sort(params, new ComparatorValuePair());
		LogInfo.log("ZSM", "getClientSendCodeUrl url == " + ParameterBuilder.getQueryUrl(params, url));
		return ParameterBuilder.getQueryUrl(params, url);
	}
	
	/**
	 * 获取手机快速注册登录基础接口
	 * @return
	 */
	public String getShortRegAndLoginBaseUrl() {
		// Returns only the base address; its form fields come from getShortRegAndLoginParameter.
		String shortRegUrl = URL_HEAD + "mobileShortRegAndLogin";;
		
		return shortRegUrl;
	}
	/**
	 * 手机快速注册登录接口POST参数
	 * @param captchaValue
	 * @param captchaId
	 * @param mobile
	 * @param smsCode
	 * @return
	 */
	public HashMap<String, String> getShortRegAndLoginParameter(String captchaValue,String captchaId,String mobile,String smsCode){
		// 网络请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		/*
		 * mobile : 手机号
		 * code : 短信验证码
		 */
		params.put("mobile", mobile);//手机
		LogInfo.log("YDD  phone",mobile);
		params.put("code", smsCode);//短信验证码
		params.put("captchaValue", captchaValue);
		params.put("captchaId", captchaId);
		params.put("plat", LetvLoginSdkManager.platName);
		// The action is fixed here, whereas in getClientSendCodeUrl the caller chooses it.
		params.put("action", "shortloginreg");//代表快速注册登录的接口
		params.put("ip",LetvUtils.getLocalIpAddress());
		params.put("equipType", LetvUtils.getDeviceName());
		params.put("equipID", "");
		params.put("mac",LetvUtils.getMacAddress());
		params.put("imei", LetvUtils.getIMEI());
		
		//语言
		params.put("lang", LetvLoginSdkManager.LANGUAGE);
		// A HashMap has no defined iteration order, so these fields are not sorted like the GET
		// builders, and putting the same key twice keeps only the last value.
		return params;
	}
	
	/**
	 * 获取注册基础接口
	 * @return
	 */
	public String getRegisterBaseUrl() {
		// Pairs with getRegisterParameter, which supplies the form fields.
		String registerUrl = URL_HEAD + "reg";
		
		return registerUrl;
	}
	
	/**
	 * 注册接口POST参数
	 * @param softID
	 * @param mobile
	 * @param password
	 * @param validateCode
	 * @return
	 */
	public HashMap<String, String> getRegisterParameter(String softID,String mobile,String password,String validateCode){
		// 网络请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);//手机
		params.put("password", password);//密码
		params.put("plat", LetvLoginSdkManager.platName);//平台
		params.put("code", validateCode);//验证码
		params.put("deviceid", "");
		params.put("equipID", "");
		params.put("softID", softID);//softid
		// Device identity is sent as dev_id from generate_DeviceId, while deviceid and equipID
		// stay empty strings.
		params.put("dev_id", LetvUtils.generate_DeviceId());//设备ID


		//语言
		params.put("lang", LetvLoginSdkManager.LANGUAGE);
		return params;
	}
	
	/**
	 * 获取登录基础接口
	 * @return
	 */
	public String getLoginBaseUrl() {
		// Pairs with getLoginParameter, which supplies the form fields.
		String loginUrl = URL_HEAD + "login";
		
		return loginUrl;
	}	
	/**
	 * 获取TK登陆基础接口
	 * @return
	 */
	public String judgeLoginBaseUrl() {
		// Pairs with judgeLoginParameter, which puts the token into the form fields.
		String loginUrl = URL_HEAD + "checkTk";
		
		return loginUrl;
	}
	
	/**
	 * 判断TK登陆接口POST参数
	 * @param tk
	 * @return
	 */
	public HashMap<String, String> judgeLoginParameter(String tk) {
		// 网络请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		// The token comes from the argument here, whereas getUpdateUserInfoUrl reads it from
		// PreferencesManager.
		params.put("tk", tk);
		params.put("ip", LetvUtils.getLocalIpAddress());
		params.put("plat", LetvLoginSdkManager.platName);
		params.put("equipType", LetvUtils.getDeviceName());
		params.put("equipID", "");
		params.put("imei", LetvUtils.getIMEI());
		params.put("mac", LetvUtils.getMacAddress());
		params.put("lang", LetvLoginSdkManager.LANGUAGE);//语言
		
		return params;
	}
	
	/**
	 * 登录接口POST参数
	 * @param gmsInfo
	 * @param mobile
	 * @param psw
	 * @param vfCode
	 * @param cookeid
	 * @param softID
	 * @return
	 */
	public HashMap<String, String> getLoginParameter(GSMInfo gmsInfo, String mobile, String psw, String vfCode, String cookeid, String softID){
		// 网络请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		// The mobile argument is sent under loginname, and cookeid under captchaId.
		params.put("loginname", mobile);//手机号
		params.put("password", psw);//密码
		params.put("verify", vfCode);//验证码
		params.put("captchaId", cookeid);//验证码ID
		params.put("plat", LetvLoginSdkManager.platName);
		params.put("ip", LetvUtils.getLocalIpAddress());
		params.put("equipType", LetvUtils.getDeviceName());
		params.put("equipID", "");
		params.put("softID", softID);//softID
		// gmsInfo is dereferenced without a null check, so a null GSMInfo throws
		// NullPointerException; each location field becomes text through string concatenation.
		params.put("longitude", gmsInfo.longitude+"");//经度
		params.put("latitude", gmsInfo.latitude+"");//纬度
		params.put("cid", gmsInfo.cid+"");//CID
		params.put("lac", gmsInfo.lac+"");//LAC
		params.put("imei", LetvUtils.getIMEI());
		params.put("mac", LetvUtils.getMacAddress());
		params.put("lang", LetvLoginSdkManager.LANGUAGE);//语言
		return params;
	} 
	
	
	
	/**
	 * 获取captcha接口
	 */
	public String getCaptchaUrl() {
		
		// 请求地址
		String url = URL_HEAD + "getCaptcha";
		
        // 网络请求参数
		List<BasicNameValuePair> params =new ArrayList<BasicNameValuePair>();
		// 语言
		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));
		// 排序
		Collections.sort(params, new ComparatorValuePair());
		// Same single-parameter pattern; only lang is sent with the getCaptcha path.
		LogInfo.log("ZSM", "getCaptchaUrl url == " + ParameterBuilder.getQueryUrl(params, url));
		return ParameterBuilder.getQueryUrl(params, url);
	}
	
	/**
	 * Builds the getCountry address in the same single-parameter way as getAreaUrl.
	 */
	public String getCountryArea() {
		// 请求地址
		String url = URL_HEAD + "getCountry";
		
		// 网络请求参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		//语言
		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));
		// 排序
		Collections.sort(params, new ComparatorValuePair());
		LogInfo.log("ZSM", "getCountryAreaUrl url == " + ParameterBuilder.getQueryUrl(params, url));
		return ParameterBuilder.getQueryUrl(params, url);
	}
	
	/*
	 * 新浪微博第三方登陆
	 */
	public String getSinaWeiboLoginUrl(String access_token,String uid) {
		// 请求地址
		String url = "https://sso.letv.com/oauth/appssosina";
		
		// 网络请求参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The third-party builders use their own base addresses instead of URL_HEAD and send the
		// local address as clientip rather than ip.
		params.add(new BasicNameValuePair("access_token", access_token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("clientip", LetvUtils.getLocalIpAddress()));
		params.add(new BasicNameValuePair("plat", LetvLoginSdkManager.platName));
		params.add(new BasicNameValuePair("equipType", LetvUtils.getDeviceName()));
		params.add(new BasicNameValuePair("equipID", ""));
		params.add(new BasicNameValuePair("imei", LetvUtils.getIMEI()));
		params.add(new BasicNameValuePair("mac", LetvUtils.getMacAddress()));

		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));//语言
		
		// 排序
		Collections.sort(params, new ComparatorValuePair());
		// Sorted order: access_token, clientip, equipID, equipType, imei, lang, mac, plat, uid.
		LogInfo.log("ZSM", "getSinaWeiboLoginUrl url == " + ParameterBuilder.getQueryUrl(params, url));
		return ParameterBuilder.getQueryUrl(params, url);
	}
	
	/**
	 * 	QQ第三方登陆
	 */
	public String getQQLoginUrl(String access_token,String openid,String appkey) {
		// 请求地址
		String url = "https://sso.letv.com/oauth/appssoqq";
		
		// 网络请求参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("access_token", access_token));
		params.add(new BasicNameValuePair("openid", openid));
		// appkey sorts right after access_token because the second characters compare 'c' < 'p'.
		params.add(new BasicNameValuePair("appkey", appkey));
		params.add(new BasicNameValuePair("clientip", LetvUtils.getLocalIpAddress()));
		params.add(new BasicNameValuePair("plat", LetvLoginSdkManager.platName));
		params.add(new BasicNameValuePair("equipType", LetvUtils.getDeviceName()));
		params.add(new BasicNameValuePair("equipID", ""));
		params.add(new BasicNameValuePair("imei", LetvUtils.getIMEI()));
		params.add(new BasicNameValuePair("mac", LetvUtils.getMacAddress()));
		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));//语言
		
		// 排序
		Collections.sort(params, new ComparatorValuePair());
		LogInfo.log("ZSM", "getSinaWeiboLoginUrl url == " + ParameterBuilder.getQueryUrl(params, url));
		return ParameterBuilder.getQueryUrl(params, url);
	}
	
	/**
	 * 	微信第三方登陆
	 */
	public String getWeixinLoginUrl(String access_token,String openid) {
		// 请求地址
		String url = "https://sso.letv.com/oauth/appssoweixin";
		
		// 网络请求参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Sends fewer device fields than the other two third-party builders: no equipType,
		// equipID, imei or mac.
		params.add(new BasicNameValuePair("access_token", access_token));
		params.add(new BasicNameValuePair("openid", openid));
		params.add(new BasicNameValuePair("clientip", LetvUtils.getLocalIpAddress()));
		params.add(new BasicNameValuePair("plat", LetvLoginSdkManager.platName));

		params.add(new BasicNameValuePair("lang", LetvLoginSdkManager.LANGUAGE));//语言
		
		// 排序
		Collections.sort(params, new ComparatorValuePair());
		LogInfo.log("ZSM", "getSinaWeiboLoginUrl url == " + ParameterBuilder.getQueryUrl(params, url));
		return ParameterBuilder.getQueryUrl(params, url);
	}
	
	
	
	/*
	 * 微信通过code得到token
	 */
	public String getWXTokenByCode(int updataId,String code,String appid,
			String secret,String grandType) {
		// Targets the third-party OAuth token endpoint directly rather than the account service.
		String url="https://api.weixin.qq.com/sns/oauth2/access_token";
		// The list is never sorted, so parameters keep insertion order: code, appid, secret,
		// grant_type.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("appid", appid));
		params.add(new BasicNameValuePair("secret", secret));
		params.add(new BasicNameValuePair("grant_type", grandType));
		
		// 只记录基础地址，避免把secret写入日志
		LogInfo.log("ZSM", "getWXTokenByCode url == " + url);
		return ParameterBuilder.getQueryUrl(params, url);
	}
	
	// 参数名比较器
	public class ComparatorValuePair implements Comparator<BasicNameValuePair>{
		/**
		 * As an inner, non-static class, each ComparatorValuePair holds a reference to the
		 * enclosing LoginSdkApi, which inside the builders is the singleton.
		 */
		@Override
		public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {
			// Orders by name alone with String.compareTo and ignores values; Collections.sort is
			// stable, so pairs with equal names keep their insertion order.
			return lhs.getName().compareTo(rhs.getName());
		}
	}
	
	
}
