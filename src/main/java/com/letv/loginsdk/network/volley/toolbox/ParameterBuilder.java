/*
 * Turns key/value parameters into URL-encoded text in three shapes: a form body as UTF-8 bytes, a
 * query string after a base URL, and /key/value path segments between a base and an end string.
 * Each builder skips pairs whose key or value is null or empty, encodes both with URLEncoder in
 * UTF-8, and on any exception prints it and returns null.
 */
package com.letv.loginsdk.network.volley.toolbox;

import android.text.TextUtils;

import com.letv.loginsdk.utils.BaseTypeUtils;
import com.letv.loginsdk.utils.LogInfo;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Http数据封装工具类
 */
public class ParameterBuilder {
	
	private static final String LOG_TAG_LETVHTTP = "LetvHttp";
    private static final String ENCODING = "UTF-8";

    /**
     * Returns null for a null or empty map or when encoding fails. If every entry is skipped, it
     * returns an empty array instead. Entries follow the map's iteration order, so a LinkedHashMap
     * keeps insertion order.
     */
    public static byte[] getByteArrayParams(Map<String, String> params) {
    	byte[] xml = null;
        if (!BaseTypeUtils.isMapEmpty(params)) {
        	String temp = null;
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                	String key = entry.getKey();
                	String value = entry.getValue();
                	
                	// Each kept pair ends with '&', so there is always one extra separator to cut.
                	// Example: {a=1, b=x y} builds "a=1&b=x+y&", because URLEncoder writes a space
                	// as '+'.
                	if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        encodedParams.append(URLEncoder.encode(key, ENCODING));
                        encodedParams.append('=');
                        encodedParams.append(URLEncoder.encode(value, ENCODING));
                        encodedParams.append('&');
                	}
                }
                temp = encodedParams.toString();
                // 去掉末尾的 '&'
                if(!TextUtils.isEmpty(temp) && temp.length() > 0) {
                    // Drops the trailing '&', giving "a=1&b=x+y"; this branch runs only when at
                    // least one pair was kept.
                    temp = temp.substring(0, temp.length() - 1);
                    xml = temp.getBytes(ENCODING);
                }
                else {
                    // Reached only when no pair was kept, so the body is an empty byte array.
                    xml = encodedParams.toString().getBytes(ENCODING);
                }
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
        }
        
        return xml;
    }

	/**
	 * Needs a non-empty list and a non-empty urlBegin, otherwise it returns null. Example:
	 * urlBegin "host/api" with pairs (k,v) and (n,"") gives "host/api?k=v", because the empty
	 * value drops the second pair.
	 */
	public static String getQueryUrl(List<BasicNameValuePair> paramList, String urlBegin) {
		String url = null;
		if (!BaseTypeUtils.isListEmpty(paramList) && !TextUtils.isEmpty(urlBegin)) {
        	StringBuilder encodedParams = new StringBuilder();
        	try {
        		// A '?' is added only when the base does not already end with one, so "host/api?"
        		// is not doubled.
        		if(!urlBegin.endsWith("?")) {
        			encodedParams.append("?");
                }
        		for (BasicNameValuePair valuePair : paramList) {
        			String key = valuePair.getName();
            		String value = valuePair.getValue();
            		
            		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    	encodedParams.append(URLEncoder.encode(key, ENCODING));
                    	encodedParams.append("=");
                    	encodedParams.append(URLEncoder.encode(value, ENCODING));
                    	encodedParams.append("&");
            		}
				}
        		
        		String temp = encodedParams.toString();
        		// Cutting the last character removes the trailing '&'. If no pair was kept but a
        		// '?' was added, the cut removes the '?' and the result is urlBegin alone. If the
        		// base already ends in '?' and no pair was kept, the result stays null.
        		if(!TextUtils.isEmpty(temp)) {
        			LogInfo.log(LOG_TAG_LETVHTTP, urlBegin);
        			url = urlBegin + temp.substring(0, temp.length() - 1);
        			LogInfo.log("international", "url = " + urlBegin);
        		}
        	}
        	catch(Exception e) {
        		e.printStackTrace();
        	}
		}
		
		return url;
	}
	
	/**
	 * Follows the same rules as the list version and walks the map's keys in insertion order.
	 */
	public static String getQueryUrl(LinkedHashMap<String, String> paramList, String urlBegin) {
		String url = null;
		if (!BaseTypeUtils.isMapEmpty(paramList) && !TextUtils.isEmpty(urlBegin)) {
        	StringBuilder encodedParams = new StringBuilder();
        	try {
        		if(!urlBegin.endsWith("?")) {
        			encodedParams.append("?");
                }
        		Set<String> set = paramList.keySet();
        		for (String key : set) {
            		String value = paramList.get(key);
            		
            		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    	encodedParams.append(URLEncoder.encode(key, ENCODING));
                    	encodedParams.append("=");
                    	encodedParams.append(URLEncoder.encode(value, ENCODING));
                    	encodedParams.append("&");
            		}
				}
        		
        		String temp = encodedParams.toString();
        		if(!TextUtils.isEmpty(temp)) {
        			LogInfo.log(LOG_TAG_LETVHTTP, urlBegin + temp.substring(0, temp.length() - 1));
        			url = urlBegin + temp.substring(0, temp.length() - 1);
        			LogInfo.log("international", "url = " + url);
        		}
        	}
        	catch(Exception e) {
        		e.printStackTrace();
        	}
		}
		
		return url;
	}
	
	/**
	 * Unlike the query builders, urlBegin is not checked and nothing is trimmed, since each kept
	 * pair is prefixed with '/'. Example: "host" with (id,5),(t,a b) gives "host/id/5/t/a+b", then
	 * urlEnd goes through ensureStringValidate and is appended. An empty list returns null.
	 */
	public static String getPathUrl(List<BasicNameValuePair> paramList, String urlBegin, String urlEnd) {
		String url = null;
		if (!BaseTypeUtils.isListEmpty(paramList)) {
			LogInfo.log("international", "url Begin = " + urlBegin);
			LogInfo.log("international", "url End = " + urlEnd);
        	StringBuilder encodedParams = new StringBuilder();
        	try {
        		for (BasicNameValuePair valuePair : paramList) {
        			String key = valuePair.getName();
            		String value = valuePair.getValue();
            		
            		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            			encodedParams.append("/");
            			encodedParams.append(URLEncoder.encode(key, ENCODING));
                    	encodedParams.append("/");
                    	encodedParams.append(URLEncoder.encode(value, ENCODING));
            		}
				}
        		
        		String temp = encodedParams.toString();
        		LogInfo.log(LOG_TAG_LETVHTTP, urlBegin + temp + BaseTypeUtils.ensureStringValidate(urlEnd));
        		url = urlBegin + temp;
        		LogInfo.log("international", "url = " + url);
        		url = url + BaseTypeUtils.ensureStringValidate(urlEnd);
        		LogInfo.log("international", "realUrl = " + url);
        	}
        	catch(Exception e) {
        		e.printStackTrace();
        	}
		}
		
		return url;
	}
}
