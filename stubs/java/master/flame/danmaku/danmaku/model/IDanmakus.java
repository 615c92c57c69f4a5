/*
 * Stand-in for the danmaku (bullet comment) library DanmakuFlameMaster 0.3.x, which no registry
 * here serves: the members that the live SDK calls, drawn plainly by DanmakuView.
 */
package master.flame.danmaku.danmaku.model;

import java.util.List;

/** A set of danmaku. */
public interface IDanmakus extends List<BaseDanmaku> {
}
