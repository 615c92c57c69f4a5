/*
 * Stand-in for the danmaku (bullet comment) library DanmakuFlameMaster 0.3.x, which no registry
 * here serves: the members that the live SDK calls, drawn plainly by DanmakuView.
 */
package master.flame.danmaku.danmaku.model;

/** The view's clock, in ms. */
public class DanmakuTimer {
    public long currMillisecond;
}
