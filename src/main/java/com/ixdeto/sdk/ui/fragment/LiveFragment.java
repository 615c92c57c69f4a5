/*
 * Abstract live-room fragment that opens a chat socket for one room and turns incoming "message"
 * events into ChatEvent objects. connectToServer builds a query from user, room and login data,
 * replaces any existing socket, and connects over websocket with reconnection enabled.
 * disconnectFromServer tears the socket down and nulls mSocket. Parsed events reach the subclass's
 * dealMessage on the UI thread, and connection steps are written to a socketLog entry through
 * HomeJsonFileUtil. Subclasses supply dealMessage and the double-live hooks, and hosts register
 * the close and info callbacks.
 */
package com.ixdeto.sdk.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdeto.sdk.socket.expand.LeSocket;
import com.ixdeto.sdk.socket.expand.Options;
import com.ixdeto.sdk.socket.expand.callback.Ack;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.HomeJsonFileUtil;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.UIConstants;
import com.ixdeto.sdk.ui.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间Fragment
 */
public abstract class LiveFragment extends BaseFragment {

    // 聊天事件监听
    protected LeSocket mSocket = null;

    // 用户id
    private String uid = "";
    // 节目id
    private String rid = "";

    // 聊天消息计数
    private int recieveMessageCount = 0;
    /**
     * Log tag used by every DebugLog call in this class.
     */
    private final static String TAG = "LiveActivity";

    /**
     * Stored by setOnCloseLiveListener in a protected field; this class never calls it itself.
     */
    public interface OnCloseLiveListener {

        void doBeforeCloseLive();
    }

    /**
     * Stored in a protected field for subclasses; this class never invokes it.
     */
    public interface OnFragmentInfoCallback {

        /**
         * 传递直播节目id
         * 
         * @param programId
         *            节目id
         */
        void onLiveProgramIdCallback(String programId);

        /**
         * 点击分享
         */
        void onShareCallback();
    }

    protected OnCloseLiveListener onCloseLiveListener;

    public void setOnFragmentInfoCallback(OnFragmentInfoCallback onFragmentInfoCallback) {
        this.onFragmentInfoCallback = onFragmentInfoCallback;
    }

    protected OnFragmentInfoCallback onFragmentInfoCallback;

    public void setOnCloseLiveListener(OnCloseLiveListener onCloseLiveListener) {
        this.onCloseLiveListener = onCloseLiveListener;
    }

    /**
     * Null before connectToServer, after disconnectFromServer, or after a connect attempt that
     * threw.
     */
    public LeSocket getmSocket() {
        return mSocket;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Writes an empty socketLog entry when the view is created; the later writes in this class
        // pass true as the last argument instead.
        HomeJsonFileUtil.getInstance().writePropertiesByFileName(getActivity(),
                "LeBusinessLog", "socketLog", "", false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 创建连接服务端，用于监听聊天事件
     * 
     * @param uid
     *            用户id
     * @param rid
     *            节目id
     */
    public void connectToServer(String uid, final int rid, String logo, String nikename,
            String loginType) {
        // An empty uid keeps the previous value, which starts as "", for both the query and the
        // logs.
        if (!TextUtils.isEmpty(uid)) {
            this.uid = uid;
        }
        // Kept as a string for the log lines, e.g. 1024 becomes "1024".
        this.rid = rid + "";
        try {
            // The old socket is disconnected before a new one replaces it, so two connections
            // never run side by side.
            if (mSocket != null) {
                mSocket.disconnect();
            }

            // The device serial is sent as the udid parameter.
            String model = Build.SERIAL;
            String temp = "";
            // The logo is URL-encoded only when non-empty; otherwise picture is sent empty.
            if (!TextUtils.isEmpty(logo)) {
                temp = URLEncoder.encode(logo, "UTF-8");
            }
            Options mOptrions = new Options();
            mOptrions.forceNew = true;
            String accessToken = "";
            LoginUserInfo loginUser = LoginUtil.getLoginUserInfo(getActivity().getApplicationContext());
            // With no logged-in user the accessToken stays "" and is sent as an empty parameter.
            if(loginUser != null){
                accessToken = loginUser.getSsoToken();
            }
            // 拼装参数值；日志只记录不含accessToken的部分
            String logQuery = "uid=" + this.uid + "&roomId=" + rid + "&picture=" + temp + "&nickName="
                    + getEncodeString(nikename) + "&from=" + loginType + "&udid=" + model
                    + "&version=230";
            // Example: uid "7", rid 12, nikename "a b" gives
            // "uid=7&roomId=12&picture=&nickName=a+b&…". A null nikename makes URLEncoder throw
            // NullPointerException, which the outer catch turns into mSocket = null.
            mOptrions.query = logQuery + "&accessToken=" + getEncodeString(accessToken);

            // Only the websocket transport is allowed.
            mOptrions.transports = new String[] {
                "websocket"
            };
            mOptrions.reconnection = true;
            mOptrions.reconnectionDelay = 1000;
            mOptrions.reconnectionDelayMax = 3000;
            mOptrions.timeout = 20000;

            String log = "\u51c6\u5907\u8fde\u63a5\u670d\u52a1\u7aef(connectToServer)\uff1a"
                    + logQuery;
            // Only logQuery is logged, never the full query.
            DebugLog.log(TAG, "Socket", log);

            HomeJsonFileUtil.getInstance().writePropertiesByFileName(getActivity().getApplicationContext(), "LeBusinessLog",
                    "socketLog",
                    Utils.getTimeNow() + this.getResources().getString(R.string.ready_connecttoserver)
                            + logQuery,
                    true);

            // Options are set before the URI and callbacks, and connect comes last, so handlers
            // are in place for the first events.
            mSocket = new LeSocket();
            mSocket.setOptrions(mOptrions);
            mSocket.setUri(UIConstants.getChatServerUrl());

            mSocket.setMessageCallBack(new LeSocket.IMessageCallBack() {
                @Override
                public void dispatchMessage(String event, String result, Ack mack) {
                    // Events other than "message" are ignored.
                    if (event.equals("message")) {
                        JSONObject message = null;
                        try {
                            // Malformed JSON leaves message null, and the message is dropped
                            // before it is counted.
                            message = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (message == null) {
                            return;
                        }
                        // Counts every parsed message; never reset here, so it keeps running
                        // across reconnects.
                        recieveMessageCount++;
                        DebugLog.log(TAG, "Socket", "\u63a5\u6536\u6d88\u606f\uff1a\u6570\u91cf\uff1a" + recieveMessageCount
                                + "\u6d88\u606f\u4f53\uff1a"
                                + message.toString());
                        // Messages without uid are counted and logged but never reach dealMessage.
                        if (message.has("uid")) {
                            ChatEvent chatEvent = null;
                            try {
                                chatEvent = new ChatEvent();
                                // Each field is copied only if present; absent keys keep the
                                // ChatEvent defaults.
                                if (message.has("nickName"))
                                    chatEvent.setNickName
                                            (message.getString("nickName"));
                                if (message.has("roomId"))
                                    chatEvent.setRoomId
                                            (message.getString("roomId"));
                                if (message.has("content"))
                                    chatEvent.setContent
                                            (message.getString("content"));
                                if (message.has("picture"))
                                    chatEvent.setPicture
                                            (message.getString("picture"));
                                if (message.has("type"))
                                    chatEvent.setType(message.getInt("type"));
                                if (message.has("uid"))
                                    chatEvent.setUid(message.getString("uid"));
                                if (message.has("action"))
                                    chatEvent.setAction(message.getInt("action"));
                                if (message.has("voice"))
                                    chatEvent.setVoice(message.getString("voice"));
                                if (message.has("date"))
                                    chatEvent.setDate(message.getLong("date"));
                                if (message.has("version"))
                                    chatEvent.setVersion(message.getInt("version"));
                            } catch (Exception e) {
                                // One bad present field, e.g. "type":"abc" failing getInt, drops
                                // the whole message.
                                DebugLog.log(TAG, "Socket",
                                        "\u63a5\u6536\u6d88\u606ferror\uff1a"
                                                + e.getMessage());
                                return;
                            }

                            // A final copy is needed so the Runnable can capture it.
                            final ChatEvent event1 = chatEvent;
                            // If the fragment is detached, getActivity() is null and the message
                            // is dropped.
                            if (getActivity() != null) {
                                // The socket callback may run off the main thread; dealMessage is
                                // always posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dealMessage(event1);
                                    }
                                });
                            }
                        }
                    }
                }
            });

            mSocket.setErrorStateCallBack(new LeSocket.IErrorStateCallBack() {
                @Override
                public void dispatchState(int state, String errorMsg) {
                    // Errors are only logged; mSocket is kept and no other state changes.
                    DebugLog.log(TAG, "Socket", "setErrorStateCallBack   i=" + state + "  s=" + errorMsg);
                }
            });
            mSocket.connect();
            DebugLog.log(TAG, "Socket", "\u5f00\u59cb\u8fde\u63a5\u670d\u52a1\u7aef\uff01(connectToServer)");
            HomeJsonFileUtil.getInstance().writePropertiesByFileName(getActivity().getApplicationContext(), "LeBusinessLog",
                    "socketLog",
                    Utils.getTimeNow() + this.getResources().getString(R.string.startto_connecttoserver),
                    true);
        } catch (Exception e) {
            // Any setup failure leaves mSocket null, and the earlier socket has already been
            // disconnected by then.
            e.printStackTrace();
            mSocket = null;
        }
    }

    /**
     * 断开与服务端连接
     */
    public void disconnectFromServer() {
        // The "ready" log entries are written even when there is no socket.
        DebugLog.log(TAG, "Socket",
                "\u51c6\u5907\u65ad\u5f00\u8fde\u63a5(disconnectFromServer):uid=" + uid + " roomId:" + rid);
        HomeJsonFileUtil.getInstance().writePropertiesByFileName(getActivity().getApplicationContext(), "LeBusinessLog",
                "socketLog",
                Utils.getTimeNow() + this.getResources().getString(R.string.ready_disconnectfromserver_uid)
                        + uid + " roomId:" + rid,
                true);

        // Without a socket nothing else happens beyond the logs above.
        if (mSocket != null) {
            try {
                DebugLog.log(TAG, "Socket",
                        "mSocket.disconnect():uid=" + uid + " roomId:" + rid);
                mSocket.disconnect();

                HomeJsonFileUtil.getInstance().writePropertiesByFileName(getActivity().getApplicationContext(), "LeBusinessLog",
                        "socketLog",
                        Utils.getTimeNow() + this.getResources().getString(R.string.disconnectfromserver_success)
                                + uid + " roomId:" + rid,
                        true);
            } catch (Exception e) {
                // A failing disconnect is logged, and mSocket is still cleared below.
                DebugLog.log(TAG, "Socket", e.toString());

                HomeJsonFileUtil.getInstance().writePropertiesByFileName(getActivity().getApplicationContext(), "LeBusinessLog",
                        "socketLog",
                        Utils.getTimeNow() + this.getResources().getString(R.string.disconnectfromserver_exception)
                                + uid + " roomId:" + rid + " exception:" + e.toString(),
                        true);
            }
            // Cleared in both the success and failure paths, so getmSocket reports no connection.
            mSocket = null;
        }
    }

    /**
     * Called on the UI thread with a ChatEvent whose uid was present in the message.
     */
    public abstract void dealMessage(ChatEvent base);

    /**
     * Abstract hook that subclasses must provide; this class never calls it.
     */
    public abstract void showDoubleLive();

    /**
     * Counterpart of showDoubleLive, likewise never called here.
     */
    public abstract void hideDoubleLive();

    /** Puts its word over a control made in code (its box) whose picture is a placeholder. */
    protected void addControlWord(RelativeLayout control, int word) {
        // The four-argument View constructor (API 21+) applies ControlWord as defStyleRes.
        TextView text = new TextView(getActivity().getApplicationContext(), null, 0,
                com.selviria.leautocamera.R.style.ControlWord);
        // word is a string resource id, resolved by setText(int).
        text.setText(word);
        // Fills the whole control so the text lies over its picture.
        control.addView(text, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * url编码
     * 
     * @param content
     * @return
     */
    private String getEncodeString(String content) {
        // Stays "" if UTF-8 encoding is reported unsupported; a null content throws
        // NullPointerException, which is not caught here.
        String rst = "";
        try {
            // Example: "a&b" becomes "a%26b", so the value cannot split the query string.
            rst = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rst;
    }
}
