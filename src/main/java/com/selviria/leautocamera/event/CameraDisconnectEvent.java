package com.selviria.leautocamera.event;

/**
 * Posted when the camera page closes the camera's session.
 */
public class CameraDisconnectEvent {
}
