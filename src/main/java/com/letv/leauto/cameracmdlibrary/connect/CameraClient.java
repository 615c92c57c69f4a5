package com.letv.leauto.cameracmdlibrary.connect;

import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessage;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessageCallback;

/**
 * The camera's commands over the session of {@link RemoteCamHelper}. Settings are named by "type"
 * and valued by "param"; the settings' reply holds them all under "settings".
 */
public class CameraClient {

    /** A folder's listing: "param" is the folder; the reply's "listing" holds one {name: info} each. */
    public static final int MSG_LIST_FOLDER = 1282;
    public static final int MSG_GET_ALL_SETTINGS = 0x10000010;
    public static final int MSG_SET_SETTING = 0x10000011;
    /** The reply's "param" is the new photo's path on the camera. */
    public static final int MSG_TAKE_PHOTO = 0x10000012;
    /** The reply holds "mac" and "fw_ver". */
    public static final int MSG_DEVICE_INFO = 0x10000013;
    /** Back to the factory's settings. */
    public static final int MSG_RESTORE_FACTORY = 0x10000014;
    /** The reply holds the card's "total" and "free" bytes. */
    public static final int MSG_SD_CARD_INFO = 0x10000015;
    /** "type" names a setting; the reply's "options" holds the values it takes, "param" its value now. */
    public static final int MSG_GET_SETTING_OPTIONS = 0x10000016;
    public static final String KEY_SETTINGS = "settings";

    /** Every caller passes {@code false} as the last argument: the reply always comes to the callback later. */
    public void setSetting(String type, String value, CameraMessageCallback callback, boolean sync) {
        CameraMessage message = new CameraMessage(MSG_SET_SETTING, callback);
        message.put(RemoteCamHelper.KEY_TYPE, type);
        message.putParam(value);
        RemoteCamHelper.getRemoteCam().sendCommand(message);
    }

    public void getAllSettings(CameraMessageCallback callback) {
        RemoteCamHelper.getRemoteCam().sendCommand(new CameraMessage(MSG_GET_ALL_SETTINGS, callback));
    }

    public void getSettingOptions(String type, CameraMessageCallback callback) {
        CameraMessage message = new CameraMessage(MSG_GET_SETTING_OPTIONS, callback);
        message.put(RemoteCamHelper.KEY_TYPE, type);
        RemoteCamHelper.getRemoteCam().sendCommand(message);
    }

    public void restoreFactory(CameraMessageCallback callback) {
        RemoteCamHelper.getRemoteCam().sendCommand(new CameraMessage(MSG_RESTORE_FACTORY, callback));
    }

    public void getSdCardInfo(CameraMessageCallback callback) {
        RemoteCamHelper.getRemoteCam().sendCommand(new CameraMessage(MSG_SD_CARD_INFO, callback));
    }
}
