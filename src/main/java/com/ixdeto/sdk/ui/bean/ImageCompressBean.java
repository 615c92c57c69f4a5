/*
 * Plain holder for an image upload response: data, errorCode and result strings.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * 图片上传
 */
public class ImageCompressBean {
    private static final long serialVersionUID = -6975313029119385055L;

    public String data;
    public String errorCode;
    public String result;
}
