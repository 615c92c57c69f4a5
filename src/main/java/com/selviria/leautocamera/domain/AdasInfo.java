package com.selviria.leautocamera.domain;

/**
 * The camera's driver-assistance alerts: lane departure, car ahead starts, lights.
 */
public class AdasInfo {

    private String adas_offset;
    private String adas_start;
    private String adas_light;

    public String getAdas_offset() {
        return adas_offset;
    }

    public String getAdas_start() {
        return adas_start;
    }

    public String getAdas_light() {
        return adas_light;
    }
}
