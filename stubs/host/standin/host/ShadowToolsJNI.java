/*
 * Stand-in for the native image tool com.letv.whatslive.jni.ToolsJNI (a codec that can't run here): a
 * Robolectric shadow (named in robolectric.properties). Frames pass through as they are (no rotation or
 * mirroring); YUV to RGB shows the luma plane in grey.
 */
package standin.host;

import com.letv.whatslive.jni.ToolsJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ToolsJNI.class)
public class ShadowToolsJNI {

    @Implementation
    public void ToolsProcessFrameOutYUV(byte[] in, byte[] out, int rotate, boolean front) {
        if (in != out) {
            System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
        }
    }

    @Implementation
    public void ToolsYUV2RGB(byte[] yuv, int[] argb) {
        for (int i = 0; i < argb.length && i < yuv.length; i++) {
            int y = yuv[i] & 0xff;
            argb[i] = 0xff000000 | y << 16 | y << 8 | y;
        }
    }
}
