/*
 * Stand-in for the danmaku (bullet comment) library DanmakuFlameMaster 0.3.x, which no registry
 * here serves: the members that the live SDK calls, drawn plainly by DanmakuView.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public interface IDanmakuView {

    interface OnDanmakuClickListener {
        void onDanmakuClick(BaseDanmaku latest);

        void onDanmakuClick(IDanmakus danmakus);
    }
}
