/*
 * Keeps a repeating alarm that broadcasts the upload action to DataUploadReceiver every 90
 * seconds, and tracks when the camera disconnects. onCreate fetches the AlarmManager, registers a
 * DataUploadReceiver for the upload action and for connectivity changes, and subscribes to
 * EventBus. onStartCommand arms the alarm, and onDestroy undoes the subscriptions and cancels it.
 * The alarm manager and pending intent are static, so setAlarm works only after some instance has
 * run onCreate.
 */
package com.selviria.leautocamera.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.selviria.leautocamera.application.LeautoCameraAppLication;
import com.selviria.leautocamera.event.CameraDisconnectEvent;
import com.selviria.leautocamera.receivers.DataUploadReceiver;
import com.selviria.leautocamera.utils.Logger;

import de.greenrobot.event.EventBus;

public class DataUpLoadService extends Service {

    public final static String ACTION_UPLOAD_CONNECTED = "com.selviria.android.action.UPLOAD";
    /**
     * Alarm period in milliseconds: 90000 ms is 90 seconds between upload broadcasts.
     */
    private static final int POLL_INTERVAL = 90000;
    String TAG = "DataUpLoadService";
    private static PendingIntent pi;

    private static AlarmManager alarmManager;
    DataUploadReceiver mBroadcastReceiver;

    private final IBinder binder = new DataUpLoadBinder();
    /**
     * onBind returns this binder so a client in the same process can call getService and reach the
     * running instance directly.
     */
    public class DataUpLoadBinder extends Binder {
        public DataUpLoadService getService(){
            Log.i(TAG, "getService enter");
            return DataUpLoadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // Stored in a static field so the static setAlarm can use it; until this line has run
        // once, setAlarm has no manager to call.
        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        mBroadcastReceiver = new DataUploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPLOAD_CONNECTED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Priority only orders receivers for ordered broadcasts of these actions.
        filter.setPriority(1000);
        // From Android 13 a receiver registered at runtime must state whether it is exported; not
        // exported keeps other apps from sending to it, while system broadcasts such as
        // connectivity changes still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mBroadcastReceiver, filter);
        }
        EventBus.getDefault().register(this);
        Log.i(TAG, "Service created...");
    }

    @Override
    public void onDestroy() {
        // Teardown undoes what onCreate set up, so no EventBus event or broadcast reaches a
        // destroyed service, and the alarm stops firing.
        EventBus.getDefault().unregister(this);
        this.unregisterReceiver(mBroadcastReceiver);
        setAlarm(this, false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind ---->" + intent);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start the periodic upload alarm
        Log.i(TAG, "onStartCommand...");
        setAlarm(this, true);
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and re-arms the alarm.
        return START_STICKY;
    }

    public static void setAlarm(Context context, boolean on) {
        Intent i = new Intent(context, DataUploadReceiver.class);
        i.setAction(ACTION_UPLOAD_CONNECTED);
        // The same context, request code 0 and intent give the same PendingIntent on every call,
        // so the off branch cancels the very alarm the on branch scheduled.
        pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (on) {
            // RTC with the current time fires at once and then every POLL_INTERVAL; an RTC alarm
            // does not wake a sleeping device.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), POLL_INTERVAL, pi);
        } else {
            alarmManager.cancel(pi);
            pi.cancel();
        }
    }

    /**
     * By EventBus naming, this runs on the main thread for each posted CameraDisconnectEvent while
     * the service is registered, and clears the app-wide camera connection flag.
     */
    public void onEventMainThread(CameraDisconnectEvent event) {
        Logger.e(TAG, "onEventMainThread CameraDisconnectEvent");
        LeautoCameraAppLication.isApConnectCamera = false;
    }
}
