package com.letv.android.freeflow.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface of the free-flow app's FreeFlowRevertAddressService (another app,
 * not on this phone): the members that the live screens call. Without that app the bind never
 * connects, as on a phone without it.
 */
public interface FreeFlowRevertAddressInterface extends IInterface {

    void getFlowStatus(String from, String type, String url, FreeFlowRevetAddressCallback callback)
            throws RemoteException;

    abstract class Stub extends Binder implements FreeFlowRevertAddressInterface {

        private static final String DESCRIPTOR = "com.letv.android.freeflow.aidl.FreeFlowRevertAddressInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's interface when it lives in this process, else null. */
        public static FreeFlowRevertAddressInterface asInterface(IBinder binder) {
            return binder == null ? null : (FreeFlowRevertAddressInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
