/*
 * Stand-in for the danmaku (bullet comment) library DanmakuFlameMaster 0.3.x, which no registry
 * here serves: the members that the live SDK calls, drawn plainly by DanmakuView.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

/** Makes the danmaku of a source that a loader read; the view gives it its displayer. */
public abstract class BaseDanmakuParser {

    protected String mDataSource;
    private IDisplayer mDisplayer;

    public BaseDanmakuParser load(String source) {
        mDataSource = source;
        return this;
    }

    public IDisplayer getDisplayer() {
        return mDisplayer;
    }

    public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
        mDisplayer = displayer;
        return this;
    }

    protected abstract Danmakus parse();

    public Danmakus getDanmakus() {
        Danmakus danmakus = parse();
        return danmakus == null ? new Danmakus() : danmakus;
    }
}
