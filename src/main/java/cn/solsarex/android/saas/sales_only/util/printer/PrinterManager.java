/*
 * Wraps one RemotePrinter and handles connecting it, sending bytes to it and closing it, reporting
 * results through listener codes, toasts and EventBus events. initRemotePrinter sets the transport
 * and address, and connect or connect1 opens the printer on the caller's thread. sendData stores
 * the bytes and starts a SendThread that pushes them out. The isConnecting and isSendingData flags
 * are shared between these paths, and sendData refuses new data while either is set.
 * getErrorMessage turns library error codes into string resources for messages.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.event.Event;

import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.UsbPrinter;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.util.ByteArrayUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PrinterManager {

    /**
     * Holder for the instance that getInstance creates.
     */
    private static PrinterManager printerManager = null;

    private Context mContext;
    private RemotePrinter myPrinter = null;
    private UsbPrinter usbPrinter = null;
    /**
     * Bluetooth until initRemotePrinter sets another transport.
     */
    private VAR.TransType transType = VAR.TransType.TRANS_BT;
    /**
     * Set on a successful open; null until then.
     */
    private VAR.PrinterType printerType = null;
    private String devAddress = null;
    /**
     * SendThread holds this true for the whole send, and sendData rejects new data while it is
     * set.
     */
    private boolean isSendingData = false;//是否发送了数据
    private boolean isConnecting = false;//是否正在连接
    private byte[] sendData;
    /**
     * Passed to open; nothing here ever changes it from false.
     */
    private boolean openTwoWayFlag = false;
    private SendThread sendThread;
    private boolean startFlag = false, sendFlag = false, finishFlag = false;

    /**
     * Several codes share one message, and any code not listed maps to er_unknown.
     */
    public String getErrorMessage(int lastErrorCode) {
        String errorMessage;
        switch (lastErrorCode) {
            case 1:
            case 1793:
                errorMessage = UiUtils.getString(R.string.er_connect);
                break;
            case 2:
                errorMessage = UiUtils.getString(R.string.er_printer_type);
                break;
            case 1031:
            case 1032:
            case 1033:
            case 16449:
            case 16465:
            case 16466:
            case 16467:
            case 16468:
            case 16497:
                errorMessage = UiUtils.getString(R.string.er_send_data);
                break;
            case 1281:
            case 1283:
            case 1284:
            case 1285:
            case 20513:
            case 20514:
            case 20515:
            case 20529:
            case 20545:
                errorMessage = UiUtils.getString(R.string.er_no_response);
                break;
            case 1794:
            case 1795:
                errorMessage = UiUtils.getString(R.string.er_clean_cache);
                break;
            case 1797:
                errorMessage = UiUtils.getString(R.string.er_unfinished_task);
                break;
            case 2049:
                errorMessage = UiUtils.getString(R.string.er_printing);
                break;
            case 1796:
            case 28737:
                errorMessage = UiUtils.getString(R.string.er_get_status);
                break;
            case 24577:
                errorMessage = UiUtils.getString(R.string.er_no_select);
                break;
            case 24578:
                errorMessage = UiUtils.getString(R.string.er_money_box);
                break;
            case 24579:
                errorMessage = UiUtils.getString(R.string.er_cover);
                break;
            case 24580:
                errorMessage = UiUtils.getString(R.string.er_paper);
                break;
            case 24581:
                errorMessage = UiUtils.getString(R.string.er_knife);
                break;
            case 24582:
                errorMessage = UiUtils.getString(R.string.er_over_heat);
                break;
            default:
                errorMessage = UiUtils.getString(R.string.er_unknown);
                break;
        }
        return errorMessage;
    }


    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static PrinterManager getInstance() {
        if (printerManager != null) {
            return printerManager;
        }

        printerManager = new PrinterManager();

        return printerManager;
    }

    public boolean isPrinterReady() {
        // True once a RemotePrinter object exists, whether or not it is open.
        return myPrinter != null;
    }

    //设置连接方式和地址，变更时关闭已有连接
    public void initRemotePrinter(VAR.TransType transType, String devAddress) {
        // If no transport or address is stored yet, any printer is closed and the new values are
        // taken. After that, the printer is closed only when either value differs. A null
        // devAddress argument reaching the equals check throws NullPointerException.
        if (this.transType ==null || this.devAddress ==null){
            if (myPrinter!=null){
                myPrinter.close();
                myPrinter=null;
            }
            this.transType = transType;
            this.devAddress = devAddress;
            return;
        }
        if (!transType.equals(this.transType) || !devAddress.equals(this.devAddress)) {
            if(myPrinter!=null){
                myPrinter.close();
                myPrinter=null;
            }
            this.transType = transType;
            this.devAddress = devAddress;
        }
    }


    public boolean connect(ConnectListener connectListener) {
        // Reports 0x0126 and does nothing else when no address is set.
        if (TextUtils.isEmpty(transType+"" ) || TextUtils.isEmpty(devAddress)){
            connectListener.OnFinish(0x0126);//未配置打印机
            return false;
        }

        // The printer object is built lazily and then reused across connects.
        if (myPrinter==null){
            myPrinter = new RemotePrinter(transType, devAddress);
        }

        // A printer that is already open is reported as 0x0125 without being reopened.
        if (myPrinter.isConnected()){
            connectListener.OnFinish(0x0125);//已连接
            return true;
        }

        // open blocks, and isConnecting stays true around it so sendData turns data away
        // meanwhile.
        isConnecting = true;
        boolean ret = myPrinter.open(openTwoWayFlag);
        isConnecting = false;

        if (ret) {
            printerType = myPrinter.getPrinterType();
            connectListener.OnFinish(0x0123);//连接成功
            return true;
        } else {
            // The listener hears 0x0124 first. The toast and the log then show the library's own
            // error code with its text from getErrorMessage.
            int lastErrorCode = -1;
            connectListener.OnFinish(0x0124);//连接失败
            if (myPrinter != null) {
                lastErrorCode = myPrinter.getLastErrorCode();
                ToastUtils.show("连接异常\n错误码:" + lastErrorCode + ":" + getErrorMessage(lastErrorCode));
                Log.i("映美","错误码:" +lastErrorCode +"     "+ getErrorMessage(lastErrorCode));
            }
            return false;
        }
    }

    /**
     * Runs the same steps as connect. PrintYMHelper.connect1 calls it and posts an event for
     * 0x0124.
     */
    public boolean connect1(ConnectListener connectListener) {
        if (TextUtils.isEmpty(transType+"" ) || TextUtils.isEmpty(devAddress)){
            connectListener.OnFinish(0x0126);//未配置打印机
            return false;
        }

        if (myPrinter==null){
            myPrinter = new RemotePrinter(transType, devAddress);
        }

        if (myPrinter.isConnected()){
            connectListener.OnFinish(0x0125);//已连接
            return true;
        }

        isConnecting = true;
        boolean ret = myPrinter.open(openTwoWayFlag);
        isConnecting = false;

        if (ret) {
            printerType = myPrinter.getPrinterType();
            connectListener.OnFinish(0x0123);//连接成功
            return true;
        } else {
            int lastErrorCode = -1;
            connectListener.OnFinish(0x0124);//连接失败
            if (myPrinter != null) {
                lastErrorCode = myPrinter.getLastErrorCode();

                ToastUtils.show("连接异常\n错误码:" + lastErrorCode + ":" + getErrorMessage(lastErrorCode));
                Log.i("映美","错误码:" +lastErrorCode +"     "+ getErrorMessage(lastErrorCode));
            }
            return false;
        }
    }

    //发送数据
    public void sendData(byte[] sendData, Context mContext) {
        // The checks run in order: no data, connect in progress, send in progress. Each one stops
        // with a toast.
        if (null == sendData) {
            ToastUtils.show("打印异常，发送数据为空");
            return;
        }
        if (isConnecting){
            ToastUtils.show("打印异常，设备正在连接中请稍后....");
            return;
        }
        // Event 326 tells subscribers that a send is already running.
        if (isSendingData){
            ToastUtils.show("打印异常，设备准备发送数据请稍后....");
            EventBus.getDefault().post(new Event(326));
            return;
        }

        // The address is reread from the saved preference on every send and replaces the one set
        // by initRemotePrinter. An empty value posts Event 296, the same event as a failed send.
        String lastAddress = devAddress;
        devAddress = SpUtils.getString("sp_printer_address");
        if (TextUtils.isEmpty(devAddress)){
            ToastUtils.show("先设置默认打印机");
            EventBus.getDefault().post(new Event(296));
            return;
        }
        // The opened printer is reused; a new one is built only when none exists or the address
        // changed, and the old one is closed first.
        if (myPrinter == null || !devAddress.equals(lastAddress)) {
            if (myPrinter != null) {
                myPrinter.close();
            }
            myPrinter = new RemotePrinter(transType, devAddress);
        }

        // Data and context pass to SendThread through fields that the thread reads when it runs.
        this.mContext = mContext;
        this.sendData = sendData;
        sendThread = new SendThread();
        sendThread.start();
    }

    public String getPrinterModel() {
        // Returns null when no printer object exists.
        if (myPrinter == null)
            return null;
        else
            return myPrinter.getPrinterModel();
    }

    public VAR.PrinterType getPrinterType() {
        // Null before any successful connect.
        return printerType;
    }

    class SendThread extends Thread{
        /**
         * pauseThread waits on this lock and onResume wakes it.
         */
        private final Object mPauseLock = new Object();

        public SendThread() {
        }

        public void onResume() {
            synchronized (mPauseLock) {
                mPauseLock.notifyAll();
            }
        }

        private void pauseThread() {
            synchronized (mPauseLock) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    Log.v("thread", "wait fails");
                }
            }
        }
        @Override
        public void run() {

            int num=0;
            // Event 325 marks the start. isSendingData is cleared at the end whether the send
            // succeeded, came up short or threw.
            EventBus.getDefault().post(new Event(325));
            isSendingData = true;
            try {

                // ByteArrayUtils.fen is called with 1024, and each array in the returned list is
                // sent in order.
                List<byte[]> list=ByteArrayUtils.fen(sendData, 1024);

                for (int i = 0; i < list.size(); i++){
                    // Adds up the counts that RemotePrinter.sendData returns. Success (Event 295)
                    // requires the sum to equal the total: 2500 bytes need returns that add up to
                    // exactly 2500, otherwise Event 296 is posted.
                    num += myPrinter.sendData(list.get(i));
                }
                if (num==sendData.length){
                    EventBus.getDefault().post(new Event(295));
                    ToastUtils.show("发送成功，请稍后....");
                }else {
                    EventBus.getDefault().post(new Event(296));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new Event(296));
            }
            isSendingData = false;
        }
    }


    /**
     * Returns and posts 313 when close succeeds, 320 when it fails and 304 when there is no
     * printer. myPrinter keeps its object, so a later connect or send uses it again.
     */
    public int close() {
        if (myPrinter != null) {
            if (myPrinter.close()){
                EventBus.getDefault().post(new Event(313));
                return 313;
            }else {
                EventBus.getDefault().post(new Event(320));
                return 320;
            }
        }else {
            EventBus.getDefault().post(new Event(304));
            return 304;
        }
    }

    /**
     * Receives 0x0123 for connected, 0x0124 for failed, 0x0125 for already connected and 0x0126
     * for no address set.
     */
    public interface ConnectListener {
        void OnFinish(int result);
    }
}
