package com.selviria.leautocamera.domain.respone;

/**
 * errCode is a string, and both fields are null when absent.
 */
public class ErrorInfo {

	private String errCode;
	private String errMsg;
	/**
	 * @return the errCode
	 */
	public String getErrCode() {
		return errCode;
	}
	/**
	 * @return the errMsg
	 */
	public String getErrMsg() {
		return errMsg;
	}
	
}
