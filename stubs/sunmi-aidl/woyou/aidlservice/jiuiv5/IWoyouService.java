/*
 * Declares only sendRAWData of the printer service. For a binder that is not a local
 * IWoyouService, asInterface returns an in-process fake printer instead of an AIDL proxy that
 * would send calls to the service. The fake stores a copy of each job, or an empty array for null,
 * and always reports onRunResult(true).
 */
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Sunmi built-in printer service's AIDL interface. asInterface gives the service
 * itself when the bound binder is one (a test may bind its own Stub); for any other binder it gives
 * a stand-in printer that keeps every raw job in Stub.RECEIVED and reports success.
 */
public interface IWoyouService extends IInterface {
    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";
        /** Raw ESC/POS jobs received by the stand-in printer, in order. */
        public static final List<byte[]> RECEIVED = Collections.synchronizedList(new ArrayList<>());

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWoyouService) {
                return (IWoyouService) local;
            }
            return new Stub() {
                @Override
                public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
                    RECEIVED.add(data == null ? new byte[0] : data.clone());
                    if (callback != null) {
                        callback.onRunResult(true);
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
