/*
 * Stand-in for the phone's service binding (Robolectric connects every bind, to a null binder, whether or not the
 * service is on the phone): a Robolectric shadow of android.app.ContextImpl (named in robolectric.properties). As
 * on a phone, binding to a service that no package here declares fails: bindService returns false and nothing
 * connects. The free-flow app, whose service the RTSP live screen binds to, is not on this phone.
 */
package standin.host;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowPhoneContext extends ShadowContextImpl {

    @RealObject
    private Context context;

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        if (context.getPackageManager().resolveService(service, 0) == null) {
            return false;
        }
        return super.bindService(service, connection, flags);
    }
}
