package com.selviria.leautocamera.net.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request's signature: the MD5 (hex) of the parameters sorted by name as "name=value" joined by "&", then
 * "&_ak=" the access key, "&_time=" the time, and the secret key.
 */
public class LeSignature {

    public static String getSignature(String ak, String sk, Map<String, String> params, Long time) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("_ak=").append(ak).append("&_time=").append(time).append(sk);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
