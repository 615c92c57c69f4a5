package com.ixdeto.sdk.core.util;

import java.util.Map;

public class StringUtil {

	/**
	 * Appends the params to the base address as "k=v" pairs joined by "&". Values are put in as
	 * given (callers encode them); a null or empty map gives the base address.
	 */
	public static String organizeUrl(String baseUrl, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return baseUrl;
		}
		StringBuilder sb = new StringBuilder(baseUrl);
		char separator = baseUrl.contains("?") ? '&' : '?';
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(separator).append(entry.getKey()).append('=');
			if (entry.getValue() != null) {
				sb.append(entry.getValue());
			}
			separator = '&';
		}
		return sb.toString();
	}
}
