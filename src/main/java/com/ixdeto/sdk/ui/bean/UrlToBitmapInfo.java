package com.ixdeto.sdk.ui.bean;

/**
 * Image to load from a url.
 */
public class UrlToBitmapInfo {
}
