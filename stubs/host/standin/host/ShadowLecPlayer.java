package standin.host;

import android.graphics.Color;
import android.view.Surface;

import com.letv.lecplayer.LecPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the native player library "lecplayer" (a decoder and renderer, a device here): a
 * Robolectric shadow of the native methods of com.letv.lecplayer.LecPlayer (robolectric.properties
 * names it; instrumentedPackages makes its System.loadLibrary a no-op). Nothing is decoded.
 * prepare opens the URL on the player's own thread: an http(s) URL is fetched (through the JVM's
 * proxy, so from the stand-in server) and a playlist that ends (#EXT-X-ENDLIST) gives the duration,
 * the sum of its #EXTINF lengths; other schemes (rtmp, rtsp) are taken as live. It then raises
 * through postEventFromNative what the native player raises: prepared and the video size, or
 * error_prepare for an empty URL or one that the server does not serve; first frame and first
 * picture at the first start; seek complete; end of stream once the position asked for reaches
 * the duration. The summary picture of a started player is a plain grey NV21 frame of the video size, and
 * from the first picture on, its surface shows the same grey (ShadowPhoneTextureView draws it in the view).
 * Its recorder (the re-push of an RTSP relay) sends nothing: it opens on an rtmp:// URL only, and
 * fail raises an error on the pushing player, as a lost recorder or a dropped uplink does.
 */
@Implements(value = LecPlayer.class, isInAndroidSdk = false)
public class ShadowLecPlayer {

    /** Event and status numbers of com.ixdeto.sdk.player.util.Constants. */
    private static final int EVENT_PREPARED = 0;
    private static final int EVENT_EOS = 1;
    private static final int EVENT_VIDEO_SIZE = 2;
    private static final int EVENT_FIRST_FRAME = 3;
    private static final int EVENT_FIRST_PIC = 4;
    private static final int EVENT_SEEK_COMPLETE = 7;
    private static final int EVENT_ERROR_PREPARE = 201;
    private static final int STATUS_INIT = 0;
    private static final int STATUS_PREPARED = 1;
    private static final int STATUS_PLAYING = 2;
    private static final int STATUS_PAUSED = 3;
    private static final int STATUS_STOPPED = 4;
    private static final int STATUS_EOS = 5;
    private static final int STATUS_ERROR = 6;

    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    /** The picture's luma and chroma: a plain grey. */
    private static final int GREY = 0x80;

    private static volatile String lastUrl;

    @RealObject
    private LecPlayer player;
    private String url;
    private Surface surface;
    private volatile int status = STATUS_INIT;
    private long duration;
    private boolean started;
    /** Position at the last start, pause or seek, and the wall time of that start (-1 while not playing). */
    private long basePosition;
    private long playingSince = -1;

    /** The URL that the last prepare opened. */
    public static String lastUrl() {
        return lastUrl;
    }

    @Implementation
    protected static String _getVersion() {
        return "stand-in";
    }

    @Implementation
    protected synchronized void _setSurface(Surface surface) {
        this.surface = surface;
        showPicture();
    }

    @Implementation
    protected void _setUrl(String url) {
        this.url = url;
    }

    @Implementation
    protected int _prepare() {
        final String opened = url;
        lastUrl = opened;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = open(opened);
                if (error != null) {
                    status = STATUS_ERROR;
                    player.postEventFromNative(EVENT_ERROR_PREPARE, error);
                } else {
                    status = STATUS_PREPARED;
                    player.postEventFromNative(EVENT_PREPARED, null);
                    player.postEventFromNative(EVENT_VIDEO_SIZE, new int[] {WIDTH, HEIGHT});
                }
            }
        }, "lecplayer").start();
        return 0;
    }

    /** Null when the URL can be played, else the error text. */
    private String open(String url) {
        if (url == null || url.trim().isEmpty()) {
            return "open input failed: empty url";
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "open input failed: HTTP " + code;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                    StandardCharsets.UTF_8));
            double seconds = 0;
            boolean ends = false;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                }
                ends |= line.startsWith("#EXT-X-ENDLIST");
            }
            reader.close();
            duration = ends ? (long) (seconds * 1000) : 0;
            return null;
        } catch (IOException | RuntimeException e) {
            return "open input failed: " + e;
        }
    }

    @Implementation
    protected synchronized int _start() {
        if (status == STATUS_PREPARED || status == STATUS_PAUSED) {
            status = STATUS_PLAYING;
            playingSince = System.currentTimeMillis();
            if (!started) {
                started = true;
                showPicture();
                player.postEventFromNative(EVENT_FIRST_FRAME, null);
                player.postEventFromNative(EVENT_FIRST_PIC, null);
            }
        }
        return 0;
    }

    /** Once started, the picture on the surface: the plain grey of the summary picture. */
    private void showPicture() {
        if (started && surface != null) {
            ShadowPhoneTextureView.show(surface, Color.rgb(GREY, GREY, GREY));
        }
    }

    @Implementation
    protected synchronized void _pause() {
        if (status == STATUS_PLAYING) {
            basePosition = position();
            playingSince = -1;
            status = STATUS_PAUSED;
        }
    }

    @Implementation
    protected synchronized void _stop() {
        basePosition = position();
        playingSince = -1;
        status = STATUS_STOPPED;
    }

    @Implementation
    protected synchronized void _seek(long position, int mode) {
        basePosition = duration > 0 ? Math.min(position, duration) : position;
        if (playingSince != -1) {
            playingSince = System.currentTimeMillis();
        }
        player.postEventFromNative(EVENT_SEEK_COMPLETE, null);
    }

    @Implementation
    protected synchronized long _getPosition() {
        long position = position();
        if (duration > 0 && position >= duration && status == STATUS_PLAYING) {
            status = STATUS_EOS;
            basePosition = duration;
            playingSince = -1;
            player.postEventFromNative(EVENT_EOS, null);
        }
        return position;
    }

    /** The player that re-pushes its stream (a recorder open on an rtmp:// URL), until its recorderClose. */
    private static volatile ShadowLecPlayer pushing;

    @Implementation
    protected int _recorderOpen(String url, boolean overwrite, int seconds, int delaySeconds) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        pushing = this;
        return 0;
    }

    @Implementation
    protected void _recorderClose() {
        if (pushing == this) {
            pushing = null;
        }
    }

    /** The relay fails: the pushing player raises native event {@code event} (a player error, or 500 + a push error); false when none pushes. */
    public static boolean fail(int event) {
        ShadowLecPlayer player = pushing;
        if (player == null) {
            return false;
        }
        player.player.postEventFromNative(event, "stand-in: event " + event);
        return true;
    }

    private long position() {
        long position = basePosition + (playingSince == -1 ? 0 : System.currentTimeMillis() - playingSince);
        return duration > 0 ? Math.min(position, duration) : position;
    }

    /** 0 with the frame, the bytes a frame needs when the buffer is smaller, -1 before the start. */
    @Implementation
    protected int _getSummaryPicYUV(byte[] yuv, int size, int[] widthAndHeight) {
        int need = WIDTH * HEIGHT * 3 / 2;
        if (status != STATUS_PLAYING && status != STATUS_PAUSED) {
            return -1;
        }
        if (size < need) {
            return need;
        }
        Arrays.fill(yuv, 0, need, (byte) GREY);
        widthAndHeight[0] = WIDTH;
        widthAndHeight[1] = HEIGHT;
        return 0;
    }

    @Implementation
    protected long _getDuration() {
        return duration;
    }

    @Implementation
    protected int _getStatus() {
        return status;
    }
}
