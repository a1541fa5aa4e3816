/*
 * Connects to and prints on a Bluetooth printer through the PrinterManager held by the application
 * object. The manager and the application are static, so the first helper to look them up shares
 * them with every later instance; each method casts its Context to Activity to reach them. connect
 * and connect1 point the manager at the given address, can show a progress dialog, and run the
 * blocking connect on a new thread, turning the result code into toasts and a
 * ConnectSuccessListener call. print and printImage build bytes with PrintContent and pass them to
 * the manager's sendData.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.SaasSalesApp;
import cn.solsarex.android.saas.sales_only.event.Event;

import com.dorvinix.printerlib.VAR;

import de.greenrobot.event.EventBus;

public class PrintYMHelper {

    /**
     * Fetched from the application on first use; if the application returns none, every method
     * stops after the null check.
     */
    private static PrinterManager printerManager = null;
    /**
     * Created by a connect call with visible true and dismissed when that connection reports back.
     */
    private ProgressDialog dialog;
    private static SaasSalesApp application;

    public void connect(final Context context, String devAddress, Boolean visible, ConnectSuccessListener connectSucessListener){
        //打印机连接状态，供后续打印使用
        if(visible){
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getResources().getString(R.string.connecting));
            dialog.setIndeterminate(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        if (printerManager == null){
            // The cast requires an Activity; any other Context throws ClassCastException.
            application = (SaasSalesApp) (((Activity)context).getApplication());
            printerManager = application.getPrinterManager();
        }
        if (printerManager != null) {
            // Closes the open printer if the transport or address changed, so the connect below
            // builds a new one for devAddress.
            printerManager.initRemotePrinter(VAR.TransType.TRANS_BT, devAddress);
            try {
                new Thread() {
                    @Override
                    public void run() {
                        // OnFinish runs on this worker thread, from inside printerManager.connect,
                        // after the open attempt returns.
                        printerManager.connect(new PrinterManager.ConnectListener() {
                            @Override
                            public void OnFinish(int result) {
                                // The dialog is dismissed before the code is checked, so every
                                // result, failures included, clears it.
                                if (dialog!=null&&dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                switch (result) {
                                    // 0x0123 and 0x0125 both leave the printer usable, so both
                                    // call OnSuccess. 0x0124 falls to default here, leaving the
                                    // manager's own error toast as the only feedback.
                                    case 0x0123:
                                        //连接成功
                                        ToastUtils.show("连接成功");
                                        connectSucessListener.OnSuccess();
                                        break;
                                    case 0x0125:
                                        //连接已存在
                                        ToastUtils.show("连接已存在");
                                        connectSucessListener.OnSuccess();
                                        break;
                                    // 0x0126 comes back when the manager has no address to connect
                                    // to.
                                    case 0x0126:
                                        //未配置打印机
                                        ToastUtils.show(context.getResources().getString(R.string.config_null));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }.start();
            } catch (Exception e) {

            }
        }
    }
    public void connect1(final Context context, String devAddress, Boolean visible, ConnectSuccessListener connectSucessListener){
        //打印机连接状态，供后续打印使用
        if(visible){
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getResources().getString(R.string.connecting));
            dialog.setIndeterminate(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        if (printerManager == null){
            application = (SaasSalesApp) (((Activity)context).getApplication());
            printerManager = application.getPrinterManager();
        }
        if (printerManager != null) {
            printerManager.initRemotePrinter(VAR.TransType.TRANS_BT, devAddress);
            try {
                new Thread() {
                    @Override
                    public void run() {
                        // Same flow as connect, except that the failure code 0x0124 is handled
                        // below.
                        printerManager.connect1(new PrinterManager.ConnectListener() {
                            @Override
                            public void OnFinish(int result) {
                                if (dialog!=null&&dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                switch (result) {
                                    case 0x0123:
                                        //连接成功
                                        ToastUtils.show("连接成功");
                                        connectSucessListener.OnSuccess();
                                        break;
                                    // 0x0124 is 292, the same number posted as the Event, so
                                    // subscribers learn of the failed connection.
                                    case 0x0124:
                                        //连接失败
                                        EventBus.getDefault().post(new Event(292));
                                        break;
                                    case 0x0125:
                                        //连接已存在
                                        ToastUtils.show("连接已存在");
                                        connectSucessListener.OnSuccess();
                                        break;
                                    case 0x0126:
                                        //未配置打印机
                                        ToastUtils.show(context.getResources().getString(R.string.config_null));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }.start();
            } catch (Exception e) {

            }
        }
    }
    public void print(Context context,String htmlContent){
        // Looks up the manager the same way connect does, so print can be called on a helper that
        // never connected.
        if (printerManager==null){
            application = (SaasSalesApp) (((Activity)context).getApplication());
            printerManager = application.getPrinterManager();
        }
        // Without a manager the call returns silently with no toast.
        if(printerManager == null)
            return;
        // Passes 1 as the second argument of getHtmlPrintData; the overload below lets the caller
        // choose it. sendData returns after starting its own thread, and the outcome arrives as
        // EventBus events and toasts.
        printerManager.sendData(PrintContent.getHtmlPrintData(htmlContent,1),context);
    }

    public void print(Context context,String htmlContent,int size){
        if (printerManager==null){
            application = (SaasSalesApp) (((Activity)context).getApplication());
            printerManager = application.getPrinterManager();
        }
        if(printerManager == null)
            return;
        printerManager.sendData(PrintContent.getHtmlPrintData(htmlContent,size),context);
    }

    public void printImage(Context context,String imgPath){
        if (printerManager==null){
            application = (SaasSalesApp) (((Activity)context).getApplication());
            printerManager = application.getPrinterManager();
        }
        if(printerManager == null)
            return;
       // The bytes for one image path are built with the manager itself as an argument.
       printerManager.sendData(PrintContent.getPicByteData(printerManager,imgPath),context);
    }

    public void printImage(Context context,String[] imgPaths){
        if (printerManager==null){
            application = (SaasSalesApp) (((Activity)context).getApplication());
            printerManager = application.getPrinterManager();
        }
        if(printerManager == null)
            return;
        // Sends all given image paths in one sendData call, so they go out as a single job.
        printerManager.sendData(PrintContent.getPicByteData(printerManager,imgPaths),context);
    }
    /**
     * Called on the worker thread when the connection is new or already open.
     */
    public interface ConnectSuccessListener {
        void OnSuccess();
    }
}
