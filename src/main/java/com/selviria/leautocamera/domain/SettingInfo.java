/*
 * A read-only holder of the camera's settings. Every value is kept as the String the reply sent,
 * with no parsing or checks. A setting the reply lacks stays null, so callers must handle null and
 * convert numbers or switches themselves.
 */
package com.selviria.leautocamera.domain;

/**
 * The camera's recording and live settings, as its settings reply names them.
 */
public class SettingInfo {

    private String resolution;
    private String sensitivity;
    private String definition;
    private String live_resolution;
    private String live_delay;
    private String sound;
    private String record_mode;
    private String mark;
    private String knock_notify;
    private String geek_experience;

    public String getResolution() {
        return resolution;
    }

    public String getSensitivity() {
        return sensitivity;
    }

    public String getDefinition() {
        return definition;
    }

    public String getLive_resolution() {
        return live_resolution;
    }

    public String getLive_delay() {
        return live_delay;
    }

    public String getSound() {
        return sound;
    }

    public String getRecord_mode() {
        return record_mode;
    }

    public String getMark() {
        return mark;
    }

    public String getKnock_notify() {
        return knock_notify;
    }

    public String getGeek_experience() {
        return geek_experience;
    }
}
