/*
 * Stand-in for the phone's delivery of a pending broadcast (Robolectric hands a broadcast that names its receiver
 * class to every registered receiver of that class or of its action as well): a Robolectric shadow of
 * android.app.PendingIntent (named in robolectric.properties). As on a phone, a broadcast that names its receiver
 * reaches that receiver alone, as the manifest declares it: a new instance of it gets onReceive on the main thread
 * (nothing, when no receiver of that name is declared). Other sends are Robolectric's.
 */
package standin.host;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class ShadowPhonePendingIntent extends ShadowPendingIntent {

    @Implementation
    @Override
    protected void send(Context context, int code, Intent intent, PendingIntent.OnFinished onFinished, Handler handler,
            String requiredPermission, Bundle options) throws PendingIntent.CanceledException {
        final ComponentName receiver = getSavedIntent().getComponent();
        if (!isBroadcast() || receiver == null) {
            super.send(context, code, intent, onFinished, handler, requiredPermission, options);
            return;
        }
        if (isCanceled()) {
            throw new PendingIntent.CanceledException();
        }
        final Context app = getSavedContext().getApplicationContext();
        try {
            app.getPackageManager().getReceiverInfo(receiver, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        final Intent broadcast = new Intent(getSavedIntent());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName(receiver.getClassName()).asSubclass(BroadcastReceiver.class).newInstance()
                            .onReceive(app, broadcast);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("the declared receiver " + receiver.getClassName(), e);
                }
            }
        });
    }
}
