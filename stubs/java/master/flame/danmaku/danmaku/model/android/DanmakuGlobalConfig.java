/*
 * Stand-in for the danmaku (bullet comment) library DanmakuFlameMaster 0.3.x, which no registry
 * here serves: the members that the live SDK calls, drawn plainly by DanmakuView.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.IDisplayer;

/** The settings that every DanmakuView of the process draws with. */
public class DanmakuGlobalConfig {

    public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

    public int danmakuStyle = IDisplayer.DANMAKU_STYLE_DEFAULT;
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public boolean duplicateMergingEnabled;
    public SpannedCacheStuffer cacheStuffer = new SpannedCacheStuffer();
    public final Map<Integer, Integer> maximumLines = new HashMap<Integer, Integer>();
    public final Map<Integer, Boolean> overlappingPrevented = new HashMap<Integer, Boolean>();

    public DanmakuGlobalConfig setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        return this;
    }

    public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuGlobalConfig setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuGlobalConfig setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuGlobalConfig setCacheStuffer(SpannedCacheStuffer stuffer) {
        cacheStuffer = stuffer;
        return this;
    }

    /** Rows a type may use; a type not named here uses as many as the view's height holds. */
    public DanmakuGlobalConfig setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines.clear();
        maximumLines.putAll(lines);
        return this;
    }

    public DanmakuGlobalConfig preventOverlapping(Map<Integer, Boolean> prevented) {
        overlappingPrevented.clear();
        overlappingPrevented.putAll(prevented);
        return this;
    }
}
