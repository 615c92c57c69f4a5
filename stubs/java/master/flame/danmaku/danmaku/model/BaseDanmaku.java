/*
 * Stand-in for the danmaku (bullet comment) library DanmakuFlameMaster 0.3.x, which no registry
 * here serves: the members that the live SDK calls, drawn plainly by DanmakuView.
 */
package master.flame.danmaku.danmaku.model;

/** One danmaku: its text, when it comes (ms of the view's clock) and how it looks. */
public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    public final int type;
    public CharSequence text;
    public long time;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int underlineColor;
    public int borderColor;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float paintWidth;
    public float paintHeight;
    /** The row the view gives it. */
    public int line;

    public BaseDanmaku(int type) {
        this.type = type;
    }
}
