package com.selviria.leautocamera.domain.respone;

import java.util.List;

/**
 * The app server's reply: code 200 is success, msg tells why not, rows holds a list.
 */
public class BaseInfo<T> {
	private int code;
	private String msg;
	private List<T> rows;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public List<T> getRows() {
		return rows;
	}
}
