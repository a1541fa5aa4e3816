package com.icbc.smartpos.transservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ICBC SmartPOS transaction service's AIDL interface. asInterface gives the
 * service itself when the bound binder is one (a test may bind its own Stub to answer paid);
 * otherwise a stand-in terminal that keeps each request in Stub.REQUESTS and answers every
 * transaction unpaid: RESULT 1, no transaction result, no card data.
 */
public interface ITransService extends IInterface {
    void startTrans(String transType, Bundle baseParams, Bundle transParams, TransHandler handler) throws RemoteException;

    abstract class Stub extends Binder implements ITransService {
        private static final String DESCRIPTOR = "com.icbc.smartpos.transservice.aidl.ITransService";
        /** Each request as [transType, baseParams, transParams]. */
        public static final List<Object[]> REQUESTS = Collections.synchronizedList(new ArrayList<>());

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransService asInterface(IBinder obj) {
            // No terminal app bound (obj null or a foreign binder): the stand-in terminal answers.
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransService) {
                return (ITransService) local;
            }
            // Generated AIDL code gives null for a null binder and a proxy calling the remote
            // service for a foreign one; here both cases get this local object, which answers
            // before startTrans returns.
            return new Stub() {
                @Override
                public void startTrans(String transType, Bundle baseParams, Bundle transParams, TransHandler handler) throws RemoteException {
                    REQUESTS.add(new Object[]{transType, baseParams, transParams});
                    Bundle baseResult = new Bundle();
                    baseResult.putLong("RESULT", 1);
                    baseResult.putString("DESCRIPTION", "未支付");
                    if (handler != null) {
                        handler.onFinish(baseResult, null, null);
                    }
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
