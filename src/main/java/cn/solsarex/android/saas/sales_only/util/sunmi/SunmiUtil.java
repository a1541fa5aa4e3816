/*
 * Sends a raw byte buffer to an IWoyouService printer service on a pooled worker thread, so the
 * calling thread does not wait on the remote call.
 */
package cn.solsarex.android.saas.sales_only.util.sunmi;

import android.os.RemoteException;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class SunmiUtil {

    public void sendData(IWoyouService woyouService, byte[] data) {
        // Every callback hook is empty, so print results and errors reported by the service are
        // ignored.
        final ICallback callback = new ICallback.Stub() {
            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {
            }

            @Override
            public void onReturnString(String result) throws RemoteException {
            }

            @Override
            public void onRaiseException(int code, String msg) throws RemoteException {
            }
        };

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // A RemoteException is logged through its stack trace and not rethrown to the
                    // caller.
                    woyouService.sendRAWData(data, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
