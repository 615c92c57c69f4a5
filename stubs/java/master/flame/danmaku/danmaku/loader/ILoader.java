/*
 * Stand-in for the danmaku (bullet comment) library DanmakuFlameMaster 0.3.x, which no registry
 * here serves: the members that the live SDK calls, drawn plainly by DanmakuView.
 */
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

/** Reads a danmaku source; its parser takes what was read. */
public interface ILoader {
    void load(InputStream stream) throws IllegalDataException;

    String getDataSource();
}
