/*
 * Read-only response header holding total, message and code, all kept as strings rather than
 * numbers.
 */
package com.selviria.leautocamera.domain.respone;

public class BaseRespone {
	private String total;
	private String message;
	private String code;
	public String getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public String getTotal() {
		return total;
	}
	
}
