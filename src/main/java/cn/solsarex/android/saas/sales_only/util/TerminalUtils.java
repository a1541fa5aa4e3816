/*
 * Starts card and QR-code purchases on an external payment terminal service that is reached by
 * binding to a fixed intent action and package. `check` only binds, and the caller's connection
 * handles the callbacks. `purchase` binds with its own connection. Once connected, it builds a
 * base bundle and a transaction bundle and starts a "MULTI_PURCHASE" transaction for the chosen
 * `Type`. The service's finish callback moves to the UI thread, merges the returned bundles, logs
 * a readable summary, and reports to the listener as success or failure based on the base result's
 * RESULT code.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import cn.solsarex.android.saas.sales_only.R;

import com.icbc.smartpos.transservice.aidl.ITransService;
import com.icbc.smartpos.transservice.aidl.TransHandler;

import java.util.ArrayList;

public class TerminalUtils {

    private TerminalUtils() {

    }

    /**
     * Binds with `BIND_AUTO_CREATE`, so the service is started if needed; everything after the
     * bind happens in the supplied connection's callbacks.
     */
    public static void check(Activity activity, ServiceConnection connection) {
        Intent intent = new Intent();
        intent.setAction("com.icbc.smartpos.transservice.TransService");
        intent.setPackage("com.icbc.smartpos.bankpay");
        activity.bindService(intent, connection,
                Service.BIND_AUTO_CREATE);
    }

    /**
     * The amount is stored unchanged under AMOUNT. The listener is called once per finished
     * transaction, on the activity's UI thread.
     */
    public static void purchase(Activity activity, long amount, Type type, OnResultListener onResultListener) {

        Intent intent = new Intent();
        intent.setAction("com.icbc.smartpos.transservice.TransService");
        intent.setPackage("com.icbc.smartpos.bankpay");

        activity.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {

                    // `Type.Null` still binds to the service, but returns here before showing the
                    // toast or starting any transaction, so the listener is never called.
                    if (type == Type.Null) {
                        return;
                    }

                    Toast.makeText(activity, "终端服务绑定成功", Toast.LENGTH_SHORT).show();

                    Bundle baseParams = new Bundle();
                    baseParams.putString("APP_NAME", activity.getResources().getString(R.string.app_name));
                    baseParams.putString("AIDL_VER", "V0.0.11");

                    Bundle transParams = new Bundle();
                    transParams.putLong("AMOUNT", amount); // 交易金额
                    ArrayList<String> transList = new ArrayList<>();
                    // `TRANS_LIST` carries one entry, the enum's service code; for example,
                    // `Type.Scan` sends "QRPURCHASE".
                    transList.add(type.name);
                    transParams.putStringArrayList("TRANS_LIST", transList);

                    ITransService.Stub.asInterface(service).startTrans("MULTI_PURCHASE", baseParams, transParams, new TransHandler.Stub() {
                        @Override
                        public void onFinish(Bundle baseResult, Bundle transResult, Bundle extraInfo) throws RemoteException {
                            // `onFinish` arrives on a binder thread, so the summary and the
                            // listener calls are posted to the activity's main thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    StringBuilder sb = new StringBuilder();

                                    Bundle result = new Bundle();
                                    // The merged result is filled from base, then transaction,
                                    // then extra bundles, so a key present in a later bundle
                                    // overwrites the earlier value.
                                    result.putAll(baseResult);

                                    sb.append("\n---------------------------------\n");

                                    String description = baseResult.getString("DESCRIPTION");
                                    String transTime = baseResult.getString("TRANS_TIME");
                                    String custName = baseResult.getString("CUST_NAME");
                                    String custNo = baseResult.getString("CUST_NO");
                                    String termNo = baseResult.getString("TERM_NO");

                                    sb.append("交易状态：").append(description).append("\n")
                                            .append("交易时间：").append(transTime).append("\n")
                                            .append("商户名称：").append(custName).append("\n")
                                            .append("商户号：").append(custNo).append("\n")
                                            .append("终端号：").append(termNo).append("\n");

                                    // A null transaction bundle is reported in the summary as a
                                    // user cancellation, and `result` then holds no transaction
                                    // fields.
                                    if (transResult == null) {
                                        sb.append("交易方式：").append("用户取消交易").append("\n");
                                    } else {
                                        result.putAll(transResult);

                                        String payType = transResult.getString("PAY_TYPE");
                                        sb.append("交易方式：").append(payType).append("\n");

                                        // Shadows the `amount` parameter and holds the amount
                                        // reported back by the service; `Bundle.getLong` gives 0
                                        // when the key is absent.
                                        long amount = transResult.getLong("AMOUNT");
                                        sb.append("交易金额：").append(amount).append("\n");

                                        String refNo = transResult.getString("REF_NO");
                                        sb.append("检索参考号：").append(refNo).append("\n");

                                        String qrCodeOrder = transResult.getString("QRCODE_ORDER");
                                        sb.append("二维码：").append(qrCodeOrder).append("\n");

                                        Long qrType = transResult.getLong("QR_TYPE");
                                        sb.append("二维码种类：").append(qrType).append("\n");
                                    }

                                    if (extraInfo == null) {
                                        sb.append("交易介质：").append("用户取消").append("\n");
                                    } else {
                                        result.putAll(extraInfo);

                                        // The long code is turned into a string for the lookup;
                                        // for example, 3 becomes "3" and maps to the tap-card
                                        // label, and an absent key reads as 0, the cancel label.
                                        String inputMode = TerminalUtils.getInputModeText(extraInfo.getLong("INPUT_MODE") + "");
                                        sb.append("交易介质：").append(inputMode).append("\n");

                                        String pan = extraInfo.getString("PAN");
                                        sb.append("银行卡|二维码：").append(pan).append("\n");
                                    }

                                    sb.append("---------------------------------");
                                    Log.i("debug-app", "" + sb.toString());

                                    // RESULT equal to 0 selects `onSucceed`; since `getLong`
                                    // defaults to 0, a missing RESULT key also takes this branch.
                                    if (baseResult.getLong("RESULT") == 0) {
                                        onResultListener.onSucceed(result);
                                    } else {
                                        onResultListener.onFailed(result);
                                    }
                                }
                            });

                        }
                    });
                } catch (Exception e) {
                    // Any exception while starting the transaction, including `RemoteException`,
                    // is printed and swallowed, and the listener is not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only shows a toast; no retry or listener call happens on disconnect.
                Toast.makeText(activity, "终端服务中断", Toast.LENGTH_SHORT).show();
            }
        }, Service.BIND_AUTO_CREATE);
    }

    /**
     * Maps input-mode codes "0" to "5" to display labels; any other value gets the fallback label.
     */
    private static String getInputModeText(String inputMode) {
        String text = "";
        switch (inputMode) {
            case "0":
                text = "用户取消";
                break;
            case "1":
                text = "刷卡";
                break;
            case "2":
                text = "插卡";
                break;
            case "3":
                text = "挥卡";
                break;
            case "4":
                text = "手输卡号";
                break;
            case "5":
                text = "二维码";
                break;
            default:
                text = "请联系收银员";
        }
        return text;
    }

    public interface OnResultListener {
        void onSucceed(Bundle result);

        void onFailed(Bundle result);
    }

    /**
     * Each constant carries the code placed in `TRANS_LIST`; `Null` makes `purchase` bind without
     * starting a transaction.
     */
    public enum Type {
        Card("PURCHASE"),
        Scan("QRPURCHASE"),
        Null("NULL");

        String name;

        Type(String s) {
            this.name = s;
        }
    }
}
