/*
 * Wraps the socket layer's ack so callers can pass it to LeSocket.sendMessage; call() does nothing
 * when the ack is null.
 */
package com.ixdeto.sdk.socket.expand.callback;

public final class Ack {

    private com.ixdeto.sdk.socket.callback.Ack mAck;

    public Ack(com.ixdeto.sdk.socket.callback.Ack ack) {
        this.mAck = ack;
    }

    public com.ixdeto.sdk.socket.callback.Ack getAck(){
        return mAck;
    }

    public void call(Object... objects) {
        if(mAck != null) {
            mAck.call(objects);
        }
    }
}
