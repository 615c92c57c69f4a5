/*
 * Holds a request's error and result strings; only setters are exposed.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Plain result of a request.
 */
public class DefaultInfo {
    private String error;
    private String result;

    public void setError(String error) {
        this.error = error;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
