package com.letv.leauto.cameracmdlibrary.connect.model;

import org.json.JSONObject;

/**
 * What the camera session hands back: the reply to a command (success or error), or a notification.
 */
public interface CameraMessageCallback {

    void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject);

    void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject);

    void onReceiveNotification(JSONObject jsonObject);
}
