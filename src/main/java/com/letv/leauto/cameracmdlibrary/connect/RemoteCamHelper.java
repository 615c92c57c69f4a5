/*
 * Holds one socket in a process-wide instance. connect starts a reader thread for that socket.
 * sendCommand queues each message under its id, and the reader hands each reply to the oldest
 * queued message with the same id. When there is no session, a write fails or the session ends,
 * each waiting command gets a made-up error reply with rval -1. Shared state is guarded by the
 * instance's lock, and callbacks always run outside it.
 */
package com.letv.leauto.cameracmdlibrary.connect;

import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessage;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessageCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The one session with the camera: JSON objects, one a line, over TCP. A command carries its id under
 * "msg_id"; the camera answers each command with an object carrying the same id and "rval" (below 0:
 * an error), in the order the commands were sent. An object without "msg_id" is a notification,
 * handed to the callback registered for its "type". Callbacks run on the session's reader thread.
 */
public class RemoteCamHelper {

    public static final String KEY_RVAL = "rval";
    public static final String KEY_TYPE = "type";
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * Created lazily in getRemoteCam, under the class lock.
     */
    private static RemoteCamHelper sRemoteCam;

    private Socket mSocket;
    private String mHost;
    /**
     * Each id has its own first-in, first-out queue: send the same command twice and the first
     * reply with that id goes to the first message.
     */
    private final Map<Integer, LinkedList<CameraMessage>> mPending = new HashMap<Integer, LinkedList<CameraMessage>>();
    /**
     * One callback per type; registering a type again replaces the earlier callback.
     */
    private final Map<String, CameraMessageCallback> mNotificationCallbacks = new HashMap<String, CameraMessageCallback>();

    public static synchronized RemoteCamHelper getRemoteCam() {
        if (sRemoteCam == null) {
            sRemoteCam = new RemoteCamHelper();
        }
        return sRemoteCam;
    }

    /** Opens the session (closing any open one); the camera listens on the host's port. */
    public void connect(String host, int port) throws IOException {
        // Commands left from a previous session get their errors before the new socket opens; with
        // no session open this does nothing.
        close();
        final Socket socket = new Socket();
        // Blocks the calling thread for up to CONNECT_TIMEOUT ms and throws on failure, leaving
        // the helper closed because close already ran.
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        // The socket is published only after the connect succeeds, so isConnected stays false
        // during the attempt.
        synchronized (this) {
            mSocket = socket;
            mHost = host;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reader is given this socket, not mSocket, so it can later tell whether it
                // still owns the session.
                read(socket);
            }
        }, "camera session").start();
    }

    public synchronized boolean isConnected() {
        return mSocket != null;
    }

    /** The camera's address while the session is open, else null. */
    public synchronized String getHost() {
        return mSocket == null ? null : mHost;
    }

    /** Closes the session; the commands still waiting get an error. */
    public void close() {
        Socket socket;
        List<CameraMessage> waiting;
        // Clearing the socket and taking the queue under one lock means no send can queue after
        // the drain, and no reply can match a drained message.
        synchronized (this) {
            socket = mSocket;
            mSocket = null;
            waiting = takePending();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
        // Delivered on the caller's thread, outside the lock, so a callback may call back into
        // this object.
        for (CameraMessage message : waiting) {
            deliverError(message);
        }
    }

    public void sendCommand(CameraMessage message) {
        boolean sent = false;
        synchronized (this) {
            // The message is queued before the write, and dispatch polls under the same lock, so a
            // reply cannot be looked for before its message is queued.
            if (mSocket != null) {
                LinkedList<CameraMessage> queue = mPending.get(message.getMsgId());
                if (queue == null) {
                    queue = new LinkedList<CameraMessage>();
                    mPending.put(message.getMsgId(), queue);
                }
                queue.add(message);
                try {
                    OutputStream out = mSocket.getOutputStream();
                    // One JSON object per line in UTF-8. The write happens under the lock, so
                    // concurrent sends never interleave lines, though a slow write holds up the
                    // other calls.
                    out.write((message.toJson() + "\n").getBytes("UTF-8"));
                    out.flush();
                    sent = true;
                } catch (IOException e) {
                    // Removed so that a later reply with the same id is not matched to a command
                    // that never went out.
                    queue.remove(message);
                }
            }
        }
        // Covers both the missing session and the failed write; the error callback runs on the
        // sending thread.
        if (!sent) {
            deliverError(message);
        }
    }

    public synchronized void registerNotificationCallback(String type, CameraMessageCallback callback) {
        mNotificationCallbacks.put(type, callback);
    }

    public synchronized void unregisterNotificationCallback(String type) {
        mNotificationCallbacks.remove(type);
    }

    /**
     * Runs until end of stream or an error; a line that is not valid JSON also ends the session,
     * because the exception is caught outside the loop.
     */
    private void read(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    dispatch(new JSONObject(line));
                }
            }
        } catch (IOException | JSONException e) {
            // the session ends
        }
        List<CameraMessage> waiting;
        synchronized (this) {
            // If close or a new connect already replaced this socket, that path already failed the
            // waiting commands; returning here spares the new session's commands.
            if (mSocket != socket) {
                return;
            }
            mSocket = null;
            waiting = takePending();
        }
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
        for (CameraMessage message : waiting) {
            deliverError(message);
        }
    }

    private void dispatch(JSONObject json) {
        // A notification whose type has no registered callback is dropped.
        if (!json.has(CameraMessage.KEY_MSG_ID)) {
            CameraMessageCallback callback;
            synchronized (this) {
                callback = mNotificationCallbacks.get(json.optString(KEY_TYPE));
            }
            if (callback != null) {
                callback.onReceiveNotification(json);
            }
            return;
        }
        CameraMessage message;
        synchronized (this) {
            // A reply whose id has no waiting message is ignored.
            LinkedList<CameraMessage> queue = mPending.get(json.optInt(CameraMessage.KEY_MSG_ID));
            message = queue == null ? null : queue.poll();
        }
        // The message has already been polled, so a command without a callback still uses up its
        // reply and keeps later replies in order.
        if (message == null || message.getCallback() == null) {
            return;
        }
        // A missing rval reads as 0 and counts as success; rval -4 goes to the error callback.
        if (json.optInt(KEY_RVAL) < 0) {
            message.getCallback().onReceiveErrorMessage(message, json);
        } else {
            message.getCallback().onReceiveMessage(message, json);
        }
    }

    /**
     * Order across different ids follows the HashMap's iteration, not the order the commands were
     * sent.
     */
    private synchronized List<CameraMessage> takePending() {
        List<CameraMessage> waiting = new ArrayList<CameraMessage>();
        for (LinkedList<CameraMessage> queue : mPending.values()) {
            waiting.addAll(queue);
        }
        mPending.clear();
        return waiting;
    }

    private static void deliverError(CameraMessage message) {
        if (message.getCallback() == null) {
            return;
        }
        // Built in the shape of the camera's own error reply, so callbacks handle both the same
        // way.
        JSONObject error = new JSONObject();
        try {
            error.put(CameraMessage.KEY_MSG_ID, message.getMsgId());
            error.put(KEY_RVAL, -1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        message.getCallback().onReceiveErrorMessage(message, error);
    }
}
