/*
 * Stand-in for the phone's cameras and microphone (Robolectric has none by default): a Robolectric shadow
 * of android.hardware.Camera (named in robolectric.properties) for a phone with a back camera (id 0) and
 * a front camera (id 1); the back one has a torch, off at first. While a preview runs, the camera delivers a frame of the preview size to the
 * preview callback on the main looper about 15 times a second, one grey level per camera. Opening a
 * camera also sets the microphone's source (Robolectric resets it between tests): silence, read at the
 * pace of 44.1 kHz 16-bit stereo.
 */
package standin.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.nio.ByteBuffer;
import java.util.Arrays;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

    private static final int FRAME_INTERVAL_MS = 66;
    private static final int MICROPHONE_BYTES_PER_SECOND = 44100 * 2 * 2;

    private static volatile Camera lastOpened;

    @RealObject
    private Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private byte shade;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (isPreviewing() && !isReleased()) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                byte[] data = new byte[size.width * size.height * 3 / 2];
                Arrays.fill(data, shade);
                invokePreviewCallback(data);
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    @Implementation
    protected static Camera open(int cameraId) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / MICROPHONE_BYTES_PER_SECOND);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        Camera camera = ShadowCamera.open(cameraId);
        ((ShadowPhoneCamera) Shadow.extract(camera)).shade = (byte) (cameraId == 0 ? 0x60 : 0xA0);
        if (cameraId == 0) {
            Camera.Parameters parameters = camera.getParameters();
            ((ShadowCamera.ShadowParameters) Shadow.extract(parameters)).setSupportedFlashModes(
                    Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
        lastOpened = camera;
        return camera;
    }

    /** The flash mode of the camera opened last (the back camera has a torch, the front one none). */
    public static String flashMode() {
        return lastOpened.getParameters().getFlashMode();
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        cameraInfo.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        cameraInfo.orientation = cameraId == 0 ? 90 : 270;
    }

    @Implementation
    protected void startPreview() {
        boolean wasPreviewing = isPreviewing();
        super.startPreview();
        if (!wasPreviewing) {
            handler.postDelayed(frame, FRAME_INTERVAL_MS);
        }
    }
}
