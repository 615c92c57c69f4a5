/*
 * Stand-in for the phone's display (Robolectric draws no hardware layers): a Robolectric shadow of
 * android.view.TextureView (named in robolectric.properties). On a phone the view's surface comes
 * with its first hardware draw; here it comes once the view is laid out with a size: a SurfaceTexture
 * is made and the view's listener hears onSurfaceTextureAvailable, then onSurfaceTextureSizeChanged
 * at each later size. Nothing is shown on it.
 */
package standin.host;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

@Implements(TextureView.class)
public class ShadowDisplaySurface extends ShadowView {

    @RealObject
    private TextureView view;
    private SurfaceTexture surface;

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        return surface;
    }

    @Implementation
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
        if (w <= 0 || h <= 0 || listener == null) {
            return;
        }
        if (surface == null) {
            surface = new SurfaceTexture(false);
            surface.setDefaultBufferSize(w, h);
            listener.onSurfaceTextureAvailable(surface, w, h);
        } else {
            surface.setDefaultBufferSize(w, h);
            listener.onSurfaceTextureSizeChanged(surface, w, h);
        }
    }
}
