/*
 * Holds at most one open link, in a static field shared by every caller. All three methods are
 * synchronized, so opening, writing and closing from different threads do not interleave.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

import com.dorvinix.printerlib.transport.BluetoothTransport;

/**
 * One print session to a portable printer over Bluetooth SPP: OpenPrinter, then SPPWrite for each
 * byte, then SPPClose. After a failure ErrorMessage says why.
 */
public class PortablePrintUtil {
    public static String ErrorMessage = "";
    private static BluetoothTransport transport;

    public static synchronized boolean OpenPrinter(String address) {
        // Any earlier session is closed first, so opening twice never leaves two links open.
        SPPClose();
        BluetoothTransport link = new BluetoothTransport(address);
        if (!link.open()) {
            ErrorMessage = "打印机连接失败，请检查蓝牙打印机";
            return false;
        }
        transport = link;
        ErrorMessage = "";
        return true;
    }

    public static synchronized boolean SPPWrite(byte data) {
        if (transport == null) {
            ErrorMessage = "打印机未连接";
            return false;
        }
        // Any return other than 1 means the single byte was not sent.
        if (transport.write(new byte[]{data}) != 1) {
            ErrorMessage = "发送数据失败";
            return false;
        }
        return true;
    }

    public static synchronized void SPPClose() {
        if (transport != null) {
            transport.close();
            transport = null;
        }
    }
}
