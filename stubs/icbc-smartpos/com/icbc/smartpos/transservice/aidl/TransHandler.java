package com.icbc.smartpos.transservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the ICBC SmartPOS transaction service's AIDL result handler. */
public interface TransHandler extends IInterface {
    void onFinish(Bundle baseResult, Bundle transResult, Bundle extraInfo) throws RemoteException;

    /**
     * This Stub has no onTransact, unlike generated AIDL stubs, so a call from another process
     * never reaches onFinish.
     */
    abstract class Stub extends Binder implements TransHandler {
        private static final String DESCRIPTOR = "com.icbc.smartpos.transservice.aidl.TransHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
