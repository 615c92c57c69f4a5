/*
 * Wraps a BaseSocket connection and turns its events into two callbacks. Callers set the options
 * and URI, then call connect(), which builds a new socket, registers the listeners and connects.
 * Payloads from the "message", "push" and "doubleLiveMessage" events are turned into strings and
 * passed to IMessageCallBack. Connection lifecycle events go to IErrorStateCallBack as numeric
 * state codes. The options and URI are read only inside connect(), so they must be set before it
 * is called.
 */
package com.ixdeto.sdk.socket.expand;

import com.ixdeto.sdk.socket.BaseOptions;
import com.ixdeto.sdk.socket.BaseSocket;
import com.ixdeto.sdk.socket.expand.callback.Ack;
import com.ixdeto.sdk.socket.expand.callback.Listener;

public final class LeSocket {
    /**
     * Read by initSocket on every connect(), so a new value takes effect only at the next connect.
     */
    private String mUri;
    /**
     * Null until the first connect(), and replaced by a new instance on each later one;
     * sendMessage and connected() test for null to cover the time before the first connect.
     */
    private BaseSocket mSocket;
    /**
     * Copied into a BaseOptions on every connect(), so it must be non-null by then, because
     * optsToBaseOpts reads its fields directly.
     */
    private Options mOpts;
    private IMessageCallBack mMessageCallBack;
    private IErrorStateCallBack mErrorStateCallBack;
    public void setOptrions(Options opts) {
        mOpts = opts;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    /**
     * The listeners in this class pass "message", "push" or "doubleLiveMessage" as eventName, and
     * always pass null for ack.
     */
    public interface IMessageCallBack{
        void dispatchMessage(String eventName, String msg,Ack ack);
    }
    /**
     * Codes used by the listeners: 1 for connect_error and error, 2 for connect_timeout, 3 for
     * disconnect, 5 for connect, 6 for reconnect, 7 for reconnect_attempt, 8 for reconnect_error,
     * 9 for reconnect_failed and 10 for reconnecting.
     */
    public interface IErrorStateCallBack{
        void dispatchState(int stateCode,String msg);
    }

    /**
     * Builds a new socket and applies the converted options and the URI before initialising it. An
     * exception from initialisation is printed and swallowed, so connect() still registers
     * listeners on that socket and connects it.
     */
    private void initSocket() {
        mSocket = new BaseSocket();
        mSocket.setOpts(optsToBaseOpts(mOpts));
        mSocket.setUri(mUri);
        try {
            mSocket.initSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * If connect() has never been called the message is dropped silently.
     */
    public void sendMessage(String event, Object object){
        if(mSocket != null){
            mSocket.emit(event, object);
        }
    }

    /**
     * Hands the socket the inner ack held by the wrapper, so ack must not be null.
     */
    public void sendMessage(String event, Object[] object,Ack ack){
        if(mSocket != null){
            mSocket.emit(event, object,ack.getAck());
        }
    }

    /**
     * An existing socket is disconnected and its listeners removed before the field is replaced;
     * otherwise the old socket would keep calling this object's callbacks. Listeners are
     * registered before connecting so the first "connect" event is not missed.
     */
    public void connect(){
        if(mSocket != null){
            disconnect();
        }
        initSocket();
        registListener();
        mSocket.connect();
    }

    /**
     * Uses mSocket without a null check, so it expects connect() to have run at least once. The
     * field is kept afterwards, so connected() keeps asking this socket.
     */
    public void disconnect(){
        mSocket.disconnect();
        unregistListener();

    }

    /**
     * Returns false before the first connect().
     */
    public boolean connected(){
        if(mSocket != null)
            return mSocket.connected();

        return false;
    }

    /**
     * The "error" event shares onConnectError, so it reports code 1 as well. Each listener is a
     * field, so unregistListener can pass the same instance to off().
     */
    private void registListener() {
        if(mSocket != null) {
            mSocket.on("connect_error", onConnectError);
            mSocket.on("connect_timeout", onConnectTimeOut);
            mSocket.on("disconnect", onDisconnect);
            mSocket.on("error", onConnectError);
            mSocket.on("connect", onConnect);
            mSocket.on("reconnect", onReconnect);
            mSocket.on("reconnect_attempt", onReconnectAttempt);
            mSocket.on("reconnect_error", onReconnectError);
            mSocket.on("reconnect_failed", onReconnectFailed);
            mSocket.on("reconnecting", onReconnecting);
            mSocket.on("message",onNewMessage);
            mSocket.on("push",mSysMsgListener);
            mSocket.on("doubleLiveMessage", mDoubleLiveListener);
        }
    }

    private void unregistListener() {
        if(mSocket != null) {
            mSocket.off("connect_error", onConnectError);
            mSocket.off("connect_timeout", onConnectTimeOut);
            mSocket.off("disconnect", onDisconnect);
            mSocket.off("error", onConnectError);
            mSocket.off("connect", onConnect);
            mSocket.off("reconnect", onReconnect);
            mSocket.off("reconnect_attempt", onReconnectAttempt);
            mSocket.off("reconnect_error", onReconnectError);
            mSocket.off("reconnect_failed", onReconnectFailed);
            mSocket.off("reconnecting", onReconnecting);
            mSocket.off("message", onNewMessage);
            mSocket.off("push",mSysMsgListener);
            mSocket.off("doubleLiveMessage", mDoubleLiveListener);
        }
    }

    /**
     * Events are dropped when no state callback is set.
     */
    private void SocketErrorState(int stateCode,String msg) {
        if(mErrorStateCallBack != null) {
            mErrorStateCallBack.dispatchState(stateCode,msg);
        }
    }

    /**
     * Expects at least one argument and forwards the string form of the first.
     */
    private Listener onNewMessage = new Listener() {
        @Override
        public void call(Object... args) {
            String msg = args[0].toString();

            if (mMessageCallBack != null) {
                mMessageCallBack.dispatchMessage("message", msg, null);
            }
        }
    };


    Listener mDoubleLiveListener = new Listener() {
        @Override
        public void call(Object... args) {
            String recieveMsgStr = args[0].toString();
            // the server expects an acknowledgement, passed as the last argument
            com.github.nkzawa.socketio.client.Ack ack = (com.github.nkzawa.socketio.client.Ack)args[args.length - 1];
            // The ack is called with no arguments before dispatch, so the server is acknowledged
            // even when no message callback is set.
            ack.call();
            if (mMessageCallBack != null) {
                mMessageCallBack.dispatchMessage("doubleLiveMessage", recieveMsgStr, null);
            }
        }
    };

    /**
     * Forwards the string form of the first argument of a "push" event.
     */
    Listener mSysMsgListener = new Listener() {
        @Override
        public void call(Object... args) {
            String recieveMsgStr = args[0].toString();
            if (mMessageCallBack != null) {
                mMessageCallBack.dispatchMessage("push", recieveMsgStr,null);
            }
        }
    };

    // Connection lifecycle listeners; each reports a numeric state code to the state callback.
    private Listener onConnectError = new Listener() {
        @Override
        public void call(Object... args) {
            String msg = "";
            // With an argument "x" the message becomes " msg:x", and a null first argument gives "
            // msg:null" through string concatenation. With no arguments the message stays empty.
            // The other lifecycle listeners below build their message the same way.
            if(args != null && args.length > 0){
                try {
                    msg = " msg:" + args[0];
                }catch (Exception e){

                }
            }
            // The same code is sent for both "connect_error" and "error".
            SocketErrorState(1,msg);
        }
    };

    private Listener onDisconnect = new Listener() {
        @Override
        public void call(Object... args) {
            String msg = "";
            if(args != null && args.length > 0){
                try {
                    msg = " msg:" + args[0];
                }catch (Exception e){

                }
            }
            // Code 3 marks a disconnect.
            SocketErrorState(3,msg);
        }
    };

    private Listener onConnect = new Listener() {
        @Override
        public void call(Object... args) {
            String msg = "";
            if(args != null && args.length > 0){
                try {
                    msg = " msg:" + args[0];
                }catch (Exception e){

                }
            }
            // Code 5 marks a successful connect.
            SocketErrorState(5,msg);
        }
    };

    private Listener onConnectTimeOut = new Listener() {
        @Override
        public void call(Object... args) {
            String msg = "";
            if(args != null && args.length > 0){
                try {
                    msg = " msg:" + args[0];
                }catch (Exception e){

                }
            }
            // Code 2 marks a connect timeout.
            SocketErrorState(2,msg);
        }
    };

    private Listener onReconnect = new Listener() {
        @Override
        public void call(Object... args) {
            String msg = "";
            if(args != null && args.length > 0){
                try {
                    msg = " msg:" + args[0];
                }catch (Exception e){

                }
            }
            // Codes 6 to 10 in this and the next listeners cover the reconnect sequence.
            SocketErrorState(6,msg);
        }
    };

    private Listener onReconnectAttempt = new Listener() {
        @Override
        public void call(Object... args) {
            String msg = "";
            if(args != null && args.length > 0){
                try {
                    msg = " msg:" + args[0];
                }catch (Exception e){

                }
            }
            SocketErrorState(7,msg);
        }
    };

    private Listener onReconnectError = new Listener() {
        @Override
        public void call(Object... args) {
            String msg = "";
            if(args != null && args.length > 0){
                try {
                    msg = " msg:" + args[0];
                }catch (Exception e){

                }
            }
            SocketErrorState(8,msg);
        }
    };

    private Listener onReconnectFailed = new Listener() {
        @Override
        public void call(Object... args) {
            String msg = "";
            if(args != null && args.length > 0){
                try {
                    msg = " msg:" + args[0];
                }catch (Exception e){

                }
            }
            SocketErrorState(9,msg);
        }
    };
    private Listener onReconnecting = new Listener() {
        @Override
        public void call(Object... args) {
            String msg = "";
            if(args != null && args.length > 0){
                try {
                    msg = " msg:" + args[0];
                }catch (Exception e){

                }
            }
            SocketErrorState(10,msg);
        }
    };

    /**
     * Both callback fields are read when each event arrives, so they can be set or replaced at any
     * time, and setting null stops dispatch.
     */
    public void setMessageCallBack(IMessageCallBack messageCallBack) {
        mMessageCallBack = messageCallBack;
    }

    public void setErrorStateCallBack(IErrorStateCallBack errorStateCallBack) {
        mErrorStateCallBack = errorStateCallBack;
    }

    /**
     * Only the fields listed here are carried into BaseOptions.
     */
    private BaseOptions optsToBaseOpts(Options options) {
        BaseOptions opts = new BaseOptions();
        opts.forceNew = options.forceNew;
        opts.query = options.query;
        opts.transports = options.transports;
        opts.reconnection = options.reconnection;
        opts.reconnectionDelay = options.reconnectionDelay;
        opts.reconnectionDelay = options.reconnectionDelay;
        opts.reconnectionDelayMax = options.reconnectionDelayMax;
        opts.timeout = options.timeout;
        return opts;
    }
}
