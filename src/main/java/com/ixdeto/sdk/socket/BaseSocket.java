package com.ixdeto.sdk.socket;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Manager;
import com.github.nkzawa.socketio.client.Socket;
import com.ixdeto.sdk.socket.callback.Ack;
import com.ixdeto.sdk.socket.callback.Listener;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class BaseSocket {

    private Socket mSocket;
    private String mUri;
    private BaseOptions mOpts;

    /**
     * 获取uri
     *
     * @return 资源地址
     */
    public String getUri() {
        return mUri;
    }

    /**
     * 设置uri  特别：必须是服务器地址和端口号，不可以携带参数或路径或后缀
     *
     * @param mUri 资源地址
     */
    public void setUri(String mUri) {
        this.mUri = mUri;
    }

    /**
     * 获取opts
     *
     * @return opts
     */
    public BaseOptions getOpts() {
        return mOpts;
    }

    /**
     * 设置opts
     *
     * @param mOpts opts
     */
    public void setOpts(BaseOptions mOpts) {
        this.mOpts = mOpts;
    }

    /**
     * 初始化socket
     * 特别： 需要uri和opts
     *
     * @throws Exception uri为空时抛出异常
     */
    public void initSocket() throws Exception {
        // The previous socket is disconnected and dropped, along with any listeners registered on
        // it. Call on() again after reinitializing.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket = null;
        }
        // A null, empty or whitespace-only uri throws. A malformed one only prints the
        // URISyntaxException and leaves mSocket null, so every wrapper below then returns null,
        // false or "".
        if (mUri != null && !mUri.trim().equals("")) {
            try {
                // mOpts must be set first, because BaseOptToIOOpt reads its fields without a null
                // check.
                mSocket = IO.socket(mUri, BaseOptToIOOpt(mOpts));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            throw new Exception("Uri can't be null or empty!");
        }
    }


    /**
     * 开始监听服务器端socket向本地发送回调信息
     *
     * @param event    监听的昵称
     * @param listener 对服务器端socket发来的回调信息进行处理的位置
     * @return socket  或者setting
     */
    public Emitter on(final String event, Listener listener) {
        // Returns null until initSocket has created a socket, so callers must check the result.
        if (mSocket != null) {
            return mSocket.on(event, listener);
        }
        return null;
    }

    /**
     * 开始监听服务器端socket向本地发送回调信息
     * 注意：监听一次，以后再也不可调用
     *
     * @param event    监听的昵称
     * @param listener 对服务器端socket发来的回调信息进行处理的位置
     * @return socket  或者setting
     */
    public Emitter once(final String event, Listener listener) {
        if (mSocket != null) {
            return mSocket.once(event, listener);
        }
        return null;
    }

    /**
     * 取消监听所有的监听者或监听程序
     *
     * @return socket or setting
     */
    public Emitter off() {
        // Removes every listener for every event.
        if (mSocket != null) {
            return mSocket.off();
        }
        return null;
    }

    /**
     * 取消监听
     *
     * @param event    正在实时监听的事件名
     * @param listener 正在监听的监听者
     * @return 取消掉监听后的Emitter
     */
    public Emitter off(String event, Listener listener) {
        if (mSocket != null) {
            return mSocket.off(event, listener);
        }
        return null;
    }

    /**
     * 取消监听 指定的事件  即调用后将对该事件不进行监听
     *
     * @param event 对该事件不再进行监听
     * @return
     */
    public Emitter off(String event) {
        if (mSocket != null) {
            return mSocket.off(event);
        }
        return null;
    }


    /**
     * 将当前的socket连接到初始化指定的服务器地址上
     *
     * @return socket or setting
     */
    public Socket connect() {
        if (mSocket != null) {
            return mSocket.connect();
        }
        return null;
    }

    /**
     * 判断当前socket是否正在连接相应的服务器
     *
     * @return 如果正在连接（或已连接）返回true，否则返回false
     */
    public boolean connected() {
        if (mSocket != null) {
            return mSocket.connected();
        }
        return false;
    }

    /**
     * 断开与服务器的连接
     *
     * @return
     */
    public Socket disconnect() {
        if (mSocket != null) {
            return mSocket.disconnect();
        }
        return null;
    }

    /**
     * 向服务器端发送消息  对象类型
     *
     * @param event  事件
     * @param object 对象
     * @return
     */
    public Emitter emit(String event, Object object) {
        if (mSocket != null) {
            return mSocket.emit(event, object);
        }
        return null;
    }

    /**
     * 向服务器端发送消息
     *
     * @param event   事件
     * @param args    参数（任意）
     * @param ackFunc ack函数（消息已接收）
     * @return
     */
    public Emitter emit(String event, Object[] args, Ack ackFunc) {
        if (mSocket != null) {
            return mSocket.emit(event, args, ackFunc);
        }
        return null;
    }

    /**
     * 是否当前socket监听该事件
     *
     * @param event 事件
     * @return 监听返回true，否则false
     */
    public boolean hasListeners(String event) {
        if (mSocket != null) {
            return mSocket.hasListeners(event);
        }
        return false;
    }

    /**
     * 获取当前socket监听的监听者
     *
     * @param event 事件昵称
     * @return 监听者的集合
     */
    public List<Listener> listeners(String event) {
        if (mSocket != null) {
            List<Emitter.Listener> emitterList = mSocket.listeners(event);
            List<Listener> list = new ArrayList<>();
            // The cast holds for listeners added through on and once, which only accept Listener.
            // An Emitter.Listener added to the underlying socket some other way would throw
            // ClassCastException.
            for (Emitter.Listener listener : emitterList) {
                Listener sysListener = (Listener) listener;
                list.add(sysListener);
            }
            return list;
        }
        // Returns null, not an empty list, when no socket exists.
        return null;
    }

    /**
     * 获取当前socket的ID
     *
     * @return socket的id  若是为null则代表没有建立连接
     */
    public String id() {
        if (mSocket != null) {
            return mSocket.id();
        }
        // Returns an empty string rather than null when no socket exists.
        return "";
    }

    /**
     * 向服务器发送message（消息）
     *
     * @param args 消息内容
     * @return socket
     */
    public Socket send(Object... args) {
        if (mSocket != null) {
            return mSocket.send(args);
        }
        return null;
    }

    /**
     * 如果没有创建open则手动创建连接，关闭了的话也可以通过此方法重新连接
     * 跟connect用法样，并没用什么区别
     *
     * @return 当前socket
     */
    public Socket open() {
        if (mSocket != null) {
            return mSocket.open();
        }
        return null;
    }

    /**
     * 获取管理器 Manage
     *
     * @return 管理器
     */
    public Manager io() {
        if (mSocket != null) {
            return mSocket.io();
        }
        return null;
    }

    /**
     * 私有类型转换
     *
     * @param options 我的类
     * @return 他的类  为了不暴露底层的网络框架
     */
    private IO.Options BaseOptToIOOpt(BaseOptions options) {
        // Only the fields below are copied; all other IO.Options settings keep the library
        // defaults.
        IO.Options opts = new IO.Options();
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
