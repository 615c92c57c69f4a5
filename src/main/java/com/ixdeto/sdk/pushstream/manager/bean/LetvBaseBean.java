/*
 * Serializable base class for the push API's response beans.
 */
package com.ixdeto.sdk.pushstream.manager.bean;

import java.io.Serializable;

/**
 * 推流接口返回数据的基类
 */
public class LetvBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
