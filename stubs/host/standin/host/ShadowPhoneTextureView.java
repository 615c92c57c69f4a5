/*
 * Stand-in for the phone's display of a TextureView (Robolectric draws none, and a Surface made from a
 * SurfaceTexture has no buffer here): a Robolectric shadow of android.view.TextureView (named in
 * robolectric.properties). A producer shows a picture on a surface (the native player's stand-in: its plain grey);
 * the TextureView whose SurfaceTexture that surface was made from shows the picture in its place when the screen is
 * drawn (the start's shot:).
 */
package standin.host;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(TextureView.class)
public class ShadowPhoneTextureView extends ShadowTextureView {

    /** The colour of the last picture on each surface, by the name that Android gives a surface: its SurfaceTexture's. */
    private static final Map<String, Integer> pictures = new ConcurrentHashMap<String, Integer>();

    @RealObject
    private TextureView view;

    /** A plain picture of {@code color} on {@code surface}. */
    public static void show(Surface surface, int color) {
        pictures.put(ReflectionHelpers.<String>getField(surface, "mName"), color);
    }

    @Implementation
    protected void draw(Canvas canvas) {
        SurfaceTexture texture = view.getSurfaceTexture();
        Integer picture = texture == null ? null : pictures.get(texture.toString());
        if (picture != null) {
            canvas.drawColor(picture);
        }
    }
}
