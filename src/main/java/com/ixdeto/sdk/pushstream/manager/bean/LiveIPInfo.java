/*
 * Holds push server addresses returned by HTTP-DNS, together with the HTTP status code.
 */
package com.ixdeto.sdk.pushstream.manager.bean;

/**
 * HTTP-DNS 返回的推流IP
 */
public class LiveIPInfo extends LetvBaseBean {
	private static final long serialVersionUID = 1L;

	public String ip;
	public int httpStatus;
	public String ips;
}
