package com.selviria.leautocamera.domain.request;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request to the LeCloud open API: the method, its parameters, the account, a timestamp and the
 * signature over them, all in the query of {@link #API_URL}. Built with only an activity id, it
 * asks for the recorded video of that activity.
 */
public class BaseUrlRequest {

    public static final String API_URL = "http://api.open.letvcloud.com/live/execute";
    /** The LeCloud account and its secret key: placeholders, as no file holds them. */
    static final String USER_ID = "YOUR_USER_ID";
    static final String SECRET_KEY = "YOUR_SECRET_KEY";
    static final String VIDEO_INFO_METHOD = "letv.cloudlive.activity.getVideoInfo";

    private final Map<String, String> params = new TreeMap<>();

    public BaseUrlRequest(String activityId) {
        this(VIDEO_INFO_METHOD, activityId);
    }

    BaseUrlRequest(String method, String activityId) {
        params.put("method", method);
        params.put("ver", "3.1");
        params.put("userid", USER_ID);
        if (activityId != null) {
            params.put("activityId", activityId);
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** MD5, in lower-case hex, of each key and value in key order ("sign" left out), then the secret key. */
    public String getSign() {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!"sign".equals(param.getKey())) {
                signed.append(param.getKey()).append(param.getValue());
            }
        }
        signed.append(SECRET_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stamps the request with the current time and returns its signed URL. */
    public String getUrl() {
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder url = new StringBuilder(API_URL);
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!"sign".equals(param.getKey())) {
                    url.append(url.length() == API_URL.length() ? '?' : '&').append(param.getKey()).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.append("&sign=").append(getSign()).toString();
    }
}
