/*
 * Groups the player's callback interfaces as nested types of an otherwise empty class.
 * LeMediaPlayerControl has one setter for each of them, which is how a caller registers a listener
 * for that event.
 */
package com.ixdeto.sdk.player.Interface;

public class LeVideoView {


    /**
     * 播放完成.
     */
    public interface OnCompletionListener {
        public void callBack();
    }

    /**
     * 开始缓冲.
     */
    public interface OnBufferingStartListener {
        public void callBack();
    }

    /**
     * 缓冲完成
     */
    public interface OnBufferingEndListener {
        public void callBack();
    }

    /**
     * buffering update listener.
     */
    public interface OnBufferingUpdateListener {
        public void callBack(int percent);
    }

    /**
     * 播放准备.
     */
    public interface OnPreparedListener {
        public void callBack();
    }

    /**
     * playing error.
     */
    public interface OnErrorListener {
        /**
         * Carries both a text message and a numeric code, so a handler can branch on the code and
         * log the message.
         */
        public void callBack(String error, int code);
    }

    /**
     * seek完成.
     */
    public interface OnSeekCompleteListener {
        public void callBack();
    }

    /**
     * 返回分辨率宽高.
     */
    public interface OnVideoSizeChangedListener {
        public void callBack(int[] wh);
    }

    /**
     * 第一帧返回.
     */
    public interface OnFirstFrameListener {
        public void callBack();
    }

    /**
     * 第一张图片返回.
     */
    public interface OnFirstPicListener {
        public void callBack();
    }

    public interface OnPushEventListener {
        /**
         * Unlike the other callbacks, this method is spelled callback. It passes an event number
         * with an untyped extra, so implementations must match that name and cast the extra
         * themselves.
         */
        public void callback(int what, Object extra);
    }

    /**
     * block listener
     */
    public interface OnBlockListener {
        public void onBlock();
    }
}
