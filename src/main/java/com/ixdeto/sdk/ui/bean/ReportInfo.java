/*
 * Holds a report result whose isReport flag is text, not a boolean.
 */
package com.ixdeto.sdk.ui.bean;

/**
 * Report result.
 */
public class ReportInfo {
    private String isReport;

    public String getIsReport() {
        return isReport;
    }

    public void setIsReport(String isReport) {
        this.isReport = isReport;
    }
}
