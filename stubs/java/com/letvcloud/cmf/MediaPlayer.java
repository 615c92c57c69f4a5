/*
 * Stand-in for the vendor's cloud media player (com.letvcloud.cmf), a native renderer that no
 * registry serves. It draws nothing: it opens the source it is given and reports what the player
 * reports for it, on the main thread. An http(s) source is requested (through the JVM's proxy
 * setting) and read while playing: prepared once it answers, completion at its end, an error
 * (the HTTP status) when it can't be had. An rtmp or rtsp stream is taken as open; any other
 * source is an error.
 */
package com.letvcloud.cmf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaPlayer {

    public static final int MEDIA_ERROR_IO = -1004;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, String extra);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private String source;
    private InputStream stream;
    private boolean prepared;
    private boolean playing;
    private boolean reading;
    private int generation;

    /** Loads the player; the stand-in has no native part to load. */
    public static boolean init(Context context) {
        return true;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setVolume(float left, float right) {
    }

    public synchronized void setDataSource(String source) {
        release();
        this.source = source;
    }

    public void prepareAsync() {
        final int current;
        final String url;
        synchronized (this) {
            current = generation;
            url = source;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                open(current, url);
            }
        }, "cmf prepare").start();
    }

    private void open(int current, String url) {
        String scheme = url == null ? "" : url.replaceFirst(":.*", "").toLowerCase();
        InputStream opened = null;
        if (scheme.equals("http") || scheme.equals("https")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() / 100 != 2) {
                    error(current, connection.getResponseCode(), connection.getResponseMessage());
                    return;
                }
                opened = connection.getInputStream();
            } catch (IOException e) {
                error(current, MEDIA_ERROR_IO, e.toString());
                return;
            }
        } else if (!scheme.equals("rtmp") && !scheme.equals("rtsp")) {
            error(current, MEDIA_ERROR_UNSUPPORTED, "unsupported source " + url);
            return;
        }
        synchronized (this) {
            if (current != generation) {
                return;
            }
            stream = opened;
            prepared = true;
            if (playing) {
                read();
            }
        }
        post(current, new Runnable() {
            @Override
            public void run() {
                if (onPrepared != null) {
                    onPrepared.onPrepared(MediaPlayer.this);
                }
            }
        });
    }

    public synchronized void start() {
        playing = true;
        notifyAll();
        if (prepared) {
            read();
        }
    }

    public synchronized void pause() {
        playing = false;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** Back to the idle state, ready for a new source. */
    public synchronized void reset() {
        release();
    }

    public synchronized void release() {
        generation++;
        stream = null;
        prepared = false;
        playing = false;
        reading = false;
        notifyAll();
    }

    /** Reads an http(s) source while playing; its end is the completion. */
    private void read() {
        if (stream == null || reading) {
            return;
        }
        reading = true;
        final int current = generation;
        final InputStream in = stream;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try (InputStream body = in) {
                    while (true) {
                        synchronized (MediaPlayer.this) {
                            while (!playing && current == generation) {
                                MediaPlayer.this.wait();
                            }
                            if (current != generation) {
                                return;
                            }
                        }
                        if (body.read(buffer) < 0) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    error(current, MEDIA_ERROR_IO, e.toString());
                    return;
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (MediaPlayer.this) {
                    playing = false;
                }
                post(current, new Runnable() {
                    @Override
                    public void run() {
                        if (onCompletion != null) {
                            onCompletion.onCompletion(MediaPlayer.this);
                        }
                    }
                });
            }
        }, "cmf play").start();
    }

    private void error(int current, final int what, final String extra) {
        post(current, new Runnable() {
            @Override
            public void run() {
                if (onError != null) {
                    onError.onError(MediaPlayer.this, what, extra);
                }
            }
        });
    }

    /** Delivers an event unless the source has changed or the player was released since. */
    private void post(final int current, final Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean same;
                synchronized (MediaPlayer.this) {
                    same = current == generation;
                }
                if (same) {
                    event.run();
                }
            }
        });
    }
}
