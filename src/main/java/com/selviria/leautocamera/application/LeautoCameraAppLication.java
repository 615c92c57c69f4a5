/*
 * Starts the app's shared services at process start and keeps a stack of live activities. onCreate
 * sets up the image loader, the login SDK, CDE, the data upload service, a screen on/off receiver
 * and the cloud media player. It starts the push service only when a saved login exists. Lifecycle
 * callbacks push each created activity and remove each destroyed one, so the top of the stack is
 * the newest activity still alive. The static flags are shared by the whole process.
 */
package com.selviria.leautocamera.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixdeto.sdk.player.manager.util.CdeUtils;
import com.ixdeto.sdk.ui.service.SocketPushService;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.letv.loginsdk.LetvLoginSdkManager;
import com.letvcloud.cmf.MediaPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selviria.leautocamera.receivers.ScreenStateReceiver;
import com.selviria.leautocamera.services.DataUpLoadService;

import java.util.Stack;

/**
 * The app's Application: shared flags and the stack of started activities.
 */
public class LeautoCameraAppLication extends Application {

    /**
     * Holds MediaPlayer.init's result. It is false until onCreate reaches that call.
     */
    public static boolean sCmfInitSuccess = false;
    public static boolean isApConnectCamera = false;
    public static boolean isConnectCamera = false;
    public static boolean mFirstboot = true;
    public static boolean playVideoWith4G = false;

    /**
     * Ordered by creation, not by what is on screen. Only the lifecycle callbacks and popActivity
     * change it.
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        LetvLoginSdkManager.init(this);
        CdeUtils.getInstance().startCde(this);
        startService(new Intent(this, DataUpLoadService.class));
        // Screen on and off broadcasts reach only receivers registered in code, hence this filter
        // on the application.
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenStateReceiver(), screen);
        sCmfInitSuccess = MediaPlayer.init(this);
        // The push service starts only when a saved login user exists. Without one, it is not
        // started here.
        if (LoginUtil.getLoginUserInfo(this) != null) {
            startService(new Intent(this, SocketPushService.class));
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.push(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Returns null when no activity is alive. If A starts B and B is finished, A is returned.
     * While B lives, B is returned even if A is back in front.
     */
    public Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    /**
     * The activity is removed now, before it is destroyed; the later removal in
     * onActivityDestroyed then finds nothing. A null activity is ignored.
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }
}
