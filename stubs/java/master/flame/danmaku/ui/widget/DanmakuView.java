/*
 * Stand-in for the danmaku (bullet comment) library DanmakuFlameMaster 0.3.x, which no registry
 * here serves: the members that the live SDK calls, drawn plainly by DanmakuView.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Keeps the danmaku it is given and draws those whose time has come on its clock (ms from
 * start(), stopped while paused): a scrolling one crosses the view from right to left, a top one
 * stays centred, each for a few seconds, each in its own row. No effects, no caching.
 */
public class DanmakuView extends View {

    private static final long SCROLL_MS = 3800;
    private static final long FIX_MS = 3000;

    private final List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean visible = true;
    /** The clock at the last start, resume or seek, and the uptime then. */
    private long base;
    private long baseUptime;
    private int added;

    private final IDisplayer displayer = new IDisplayer() {
        @Override
        public float getDensity() {
            return getResources().getDisplayMetrics().density;
        }
    };

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void setOnDanmakuClickListener(IDanmakuView.OnDanmakuClickListener listener) {
    }

    public void showFPS(boolean show) {
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /** Takes the parser's danmaku, then tells the callback, on the main thread, that it is prepared. */
    public void prepare(BaseDanmakuParser parser) {
        parser.setDisplayer(displayer);
        synchronized (danmakus) {
            for (BaseDanmaku danmaku : parser.getDanmakus()) {
                place(danmaku);
            }
        }
        prepared = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        started = true;
        paused = false;
        base = 0;
        baseUptime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (started && !paused) {
            base = getCurrentTime();
            paused = true;
        }
    }

    public void resume() {
        if (started && paused) {
            baseUptime = SystemClock.uptimeMillis();
            paused = false;
            invalidate();
        }
    }

    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? base : base + SystemClock.uptimeMillis() - baseUptime;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        synchronized (danmakus) {
            place(danmaku);
        }
        postInvalidate();
    }

    /** Drops those on the screen now; those still to come stay. */
    public void clearDanmakusOnScreen() {
        long now = getCurrentTime();
        synchronized (danmakus) {
            for (Iterator<BaseDanmaku> it = danmakus.iterator(); it.hasNext(); ) {
                if (it.next().time <= now) {
                    it.remove();
                }
            }
        }
        invalidate();
    }

    public void clear() {
        synchronized (danmakus) {
            danmakus.clear();
        }
        invalidate();
    }

    public void release() {
        clear();
        prepared = false;
        started = false;
    }

    public void hide() {
        visible = false;
        invalidate();
    }

    public void show() {
        visible = true;
        invalidate();
    }

    /** Shows them again from this time of the clock. */
    public void showAndResumeDrawTask(Long position) {
        base = position;
        baseUptime = SystemClock.uptimeMillis();
        paused = false;
        show();
    }

    /** Whether danmaku are shown: the view is on the screen and not hidden. */
    @Override
    public boolean isShown() {
        return visible && super.isShown();
    }

    private void place(BaseDanmaku danmaku) {
        Integer rows = DanmakuGlobalConfig.DEFAULT.maximumLines.get(danmaku.type);
        danmaku.line = rows == null || rows <= 0 ? added : added % rows;
        added++;
        danmakus.add(danmaku);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared || !started) {
            return;
        }
        DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;
        long now = getCurrentTime();
        long scroll = (long) (SCROLL_MS / config.scrollSpeedFactor);
        boolean more = false;
        synchronized (danmakus) {
            for (BaseDanmaku danmaku : danmakus) {
                long shown = now - danmaku.time;
                long lasts = danmaku.type == BaseDanmaku.TYPE_SCROLL_RL ? scroll : FIX_MS;
                more |= shown < lasts;
                if (!visible || shown < 0 || shown >= lasts) {
                    continue;
                }
                paint.setTextSize(danmaku.textSize * config.scaleTextSize);
                paint.setColor(danmaku.textColor);
                config.cacheStuffer.measure(danmaku, paint);
                float top = (danmaku.line % Math.max(1, (int) (getHeight() / danmaku.paintHeight))) * danmaku.paintHeight;
                float left = danmaku.type == BaseDanmaku.TYPE_SCROLL_RL
                        ? getWidth() - (getWidth() + danmaku.paintWidth) * shown / lasts
                        : (getWidth() - danmaku.paintWidth) / 2;
                config.cacheStuffer.draw(danmaku, canvas, left, top, paint,
                        config.danmakuStyle == IDisplayer.DANMAKU_STYLE_STROKEN);
            }
        }
        if (callback != null) {
            timer.currMillisecond = now;
            callback.updateTimer(timer);
        }
        if (more && !paused) {
            postInvalidateOnAnimation();
        }
    }
}
