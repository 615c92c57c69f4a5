/*
 * Scans for Wi-Fi and shows only the networks that WifiAdmin.isConnectCamera accepts, so the user
 * can pick one. init first forgets the current network when WifiAdminV2.isConnectCamera matches
 * it. In auto mode it then filters the scan results already held at once; otherwise it starts a
 * scan and reads the results 2000 ms later. wifiList refills the shared newSacn list, which both
 * the adapter and the item-click handler index into. Picking an item or closing dismisses the
 * dialog and posts a WifiListDismissEvent, with the chosen SSID and true on a pick and false on
 * close.
 */
package com.selviria.leautocamera.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selviria.leautocamera.R;
import com.selviria.leautocamera.event.WifiListDismissEvent;
import com.selviria.leautocamera.ui.activity.HomeActivity;
import com.selviria.leautocamera.ui.adapter.WifiAdapter;
import com.selviria.leautocamera.utils.AnimationUtils;
import com.selviria.leautocamera.utils.Logger;
import com.selviria.leautocamera.utils.WifiAdmin;
import com.selviria.leautocamera.utils.WifiAdminV2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CameraListDialog extends Dialog implements View.OnClickListener {
    /**
     * Set in the constructor; when true, init lists the scan results already held instead of
     * waiting for a new scan.
     */
    boolean isAutoConnect;
    public static final String ISSELECTED = "isSelectted";
    public Context mContext;
    private WifiAdminV2 admin;

    /**
     * Holds the filtered results; it is created once and then cleared and refilled in place, so
     * the adapter and the click handler keep indexing the same object.
     */
    private ArrayList<ScanResult> newSacn;
    private ListView mWifiList;
    private Button mBtnRefresh;
    private WifiAdapter wifiAdapter;
    private List<ScanResult> wifiScanResult;
    private ImageView mLoading;
    private ImageView mClose;
    private Handler handler;
    /**
     * With the limit at 1, the first scan that finds no camera already reaches it: mTrys goes from
     * 0 to 1, and 1 >= 1 switches the button to opening Wi-Fi settings.
     */
    private final int MAX_TRY_TIMES = 1;
    private int mTrys = 0;
    /**
     * Set by showNoEdr and not cleared anywhere in this dialog, so from then on the button keeps
     * opening settings instead of rescanning.
     */
    private boolean mGoSettings = false;
    private TextView mNoCamera;

    public CameraListDialog(Context context, boolean auto) {
        super(context, R.style.normal_dialog);
        mContext = context;
        isAutoConnect = auto;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diaglog);
        setupView();

    }

    private void setupView() {
        mWifiList = (ListView) findViewById(R.id.lv_wifi_list);
        mBtnRefresh = (Button) findViewById(R.id.bt_button);
        mBtnRefresh.setOnClickListener(this);
        mLoading = (ImageView) findViewById(R.id.iv_loading);
        mNoCamera = (TextView) findViewById(R.id.tv_no_edr);
        mClose = (ImageView) findViewById(R.id.iv_close_diaglog);
        mClose.setOnClickListener(this);
        init();
    }

    void init() {
        handler = new Handler();
        admin = new WifiAdminV2(mContext);
        // 如果是edr连接的，取消连接
        if (WifiAdminV2.isConnectCamera(admin.getSSID(), admin.getBSSID())) {
            admin.forget(admin.getSSID());
        }
        if (isAutoConnect) {
            // 自动连接。显示list
            mLoading.setVisibility(View.GONE);
            wifiScanResult = admin.getWifiList();
            // Only a non-empty list is shown; when it is empty, no scan is started in auto mode.
            if (wifiScanResult.size() > 0) {
                // A zero delay still posts wifiList as a later message rather than waiting for the
                // scan just started.
                refreshWifiList(0);
            }
        } else {
            refreshWifiList(2000);
        }
        Logger.d("CameraListDialog", "--->init");
    }

    private void refreshWifiList(int delay) {
        mWifiList.setVisibility(View.INVISIBLE);
        mNoCamera.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        AnimationUtils.rotate(mLoading);
        admin.openWifi();
        admin.startScan();
        // The delay gives the scan started above time to run before getWifiList is read in
        // wifiList.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                wifiList();
            }
        }, delay);

    }

    private void wifiList() {
        wifiScanResult = admin.getWifiList();
        if (newSacn != null) {
            newSacn.clear();
        } else {
            newSacn = new ArrayList<ScanResult>();
        }
        // Assumes getWifiList returned a non-null list; an entry is kept only if
        // WifiAdmin.isConnectCamera accepts its SSID and BSSID.
        for (ScanResult scanResult : wifiScanResult) {
            if (WifiAdmin.isConnectCamera(mContext, scanResult.SSID, scanResult.BSSID)) {
                newSacn.add(scanResult);
            }
        }
        if (newSacn.size() > 0) {
            showList();
        } else {
            showNoEdr();
        }
    }

    void showNoEdr() {
        mNoCamera.setVisibility(View.VISIBLE);
        AnimationUtils.cancelAnmation(mLoading);
        mLoading.setVisibility(View.GONE);
        mWifiList.setVisibility(View.INVISIBLE);
        // newSacn was just cleared, so notifying the adapter empties the hidden list rather than
        // leaving entries from an earlier scan.
        if (wifiAdapter != null) {
            wifiAdapter.notifyDataSetChanged();
        }
        mTrys++;
        if (mTrys >= MAX_TRY_TIMES) {
            mBtnRefresh.setText(R.string.set_wifi_connection);
            mNoCamera.setText(R.string.go_setting_notice);
            mGoSettings = true;
        }
    }

    void showList() {
        AnimationUtils.cancelAnmation(mLoading);
        mLoading.setVisibility(View.GONE);
        mWifiList.setVisibility(View.VISIBLE);
        mNoCamera.setVisibility(View.GONE);
        // The adapter and its click listener are created on the first non-empty result only; later
        // refreshes just notify, since newSacn stays the same object.
        if (wifiAdapter == null) {
            wifiAdapter = new WifiAdapter(mContext, newSacn);
            mWifiList.setAdapter(wifiAdapter);
            mWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes newSacn, the list given to the adapter; the dialog is
                    // dismissed before the event is posted.
                    ScanResult result = newSacn.get(position);
                    dismiss();
                    EventBus.getDefault().post(new WifiListDismissEvent(result.SSID, true));
                }
            });
        } else {
            wifiAdapter.notifyDataSetChanged();
        }

    }

    private void close() {

        ((HomeActivity) mContext).stopLive();
        dismiss();
        EventBus.getDefault().post(new WifiListDismissEvent("", false));

    }
    @Override
    public void onBackPressed() {
        // Back goes through close, so it also stops the live view and posts the false event.
        close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_diaglog:
                Logger.d("", "--->close");
                close();
                break;
            case R.id.bt_button:
                if (mGoSettings) {
                    // Started from mContext, and the dialog stays shown while the settings screen
                    // is open.
                    mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } else {
                    // Uses the same 2000 ms wait as a non-auto open.
                    refreshWifiList(2000);
                }
            default:
                break;
        }
    }

}
