/*
 * Stand-in for the danmaku (bullet comment) library DanmakuFlameMaster 0.3.x, which no registry
 * here serves: the members that the live SDK calls, drawn plainly by DanmakuView.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    /** Told when the view has its danmaku ready, and of the clock at each frame. */
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);
    }
}
