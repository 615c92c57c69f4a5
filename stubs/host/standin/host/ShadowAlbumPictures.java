/*
 * The phone's picture loading from a content or file URI (MediaStore.Images.Media.getBitmap), which
 * Robolectric answers with a blank 100x100 bitmap: a Robolectric shadow (named in
 * robolectric.properties) that runs the framework's own method, so a picture picked from the album is
 * the file's picture.
 */
package standin.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(MediaStore.Images.Media.class)
public class ShadowAlbumPictures {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws java.io.IOException {
        return reflector(Media.class).getBitmap(resolver, uri);
    }

    @ForType(MediaStore.Images.Media.class)
    interface Media {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri);
    }
}
