package com.letv.android.freeflow.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the free-flow app's AIDL callback (another app, not on this phone): the status
 * that FreeFlowRevertAddressInterface.getFlowStatus reports.
 */
public interface FreeFlowRevetAddressCallback extends IInterface {

    void onStatusResult(boolean success, String tagertUrl, int mobileType, int status, long restBytes,
            String prompt, String tips, int riches) throws RemoteException;

    abstract class Stub extends Binder implements FreeFlowRevetAddressCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
