/*
 * Gives byte-level USB access to one printer, chosen by vendor id. The constructor scans the
 * attached devices, keeps the first one whose vendor id matches and requests permission for it.
 * Each transfer method opens the connection lazily on first use and claims an interface; later
 * calls reuse that one shared connection, so the claimed interface is the one passed by whichever
 * call opened it. Setup failures return -2 (no device), -3 (open failed), -4 (claim failed), -5
 * (no interface) or -6 (no endpoint); otherwise the Android transfer result is returned. close
 * releases everything, and after it every transfer returns -2.
 */
package com.dorvinix.printerlib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;

public class UsbPrinterConnector {
    Context context = null;
    UsbManager usbManager;
    /**
     * Stays null when no attached device has the vendor id, which makes every transfer return -2.
     */
    UsbDevice device = null;
    UsbDeviceConnection connection = null;
    /**
     * Both flags are set only when permission was already held at request time; a grant given
     * later through the system dialog does not update them.
     */
    boolean permissionGranted = false;
    boolean permissionReady = false;
    protected static final String PERMISSION_ACTION = "com.dorvinix.android.USB_PERMISSION";

    /**
     * Only the first matching device is kept; when several devices share the vendor id, which one
     * is chosen follows the device map's iteration order.
     */
    protected UsbPrinterConnector(Context context, int vendorId, int deviceClass) {
        super();
        this.context = context;
        usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();

            if (device.getVendorId() == vendorId) {
                this.device = device;
                requestPermission();
                break;
            }
        }
    }

    /**
     * If this call opens the connection, it claims interface 0 whatever interface later bulk calls
     * pass. It returns the control transfer's byte count, or a negative value on failure.
     */
    public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                               int length, int timeout) {
        if (device == null) {
            return -2;
        }
        if (connection == null) {
            connection = usbManager.openDevice(device);
            if (connection == null) {
                return -3;
            }
            if (!connection.claimInterface(device.getInterface(0), true)) {
                return -4;
            }
        }
        return connection.controlTransfer(requestType, request, value, index, buffer, length, timeout);
    }

    /**
     * Uses the endpoint at the given index instead of searching for one by direction.
     */
    protected int bulkTransfer(int interfaceNumber, int endpointNumber, byte[] data, int length,
                               int timeOut) {
        if (device == null)
            return -2;
        if (connection == null) {
            connection = usbManager.openDevice(device);

            if (connection == null)
                return -3;

            if (!connection.claimInterface(device.getInterface(interfaceNumber), true))
                return -4;
        }

        UsbInterface usbInterface = device.getInterface(interfaceNumber);

        if (usbInterface == null)
            return -5;

        UsbEndpoint endPoint = usbInterface.getEndpoint(endpointNumber);

        if (endPoint == null)
            return -6;

        return connection.bulkTransfer(endPoint, data, length, timeOut);
    }

    /**
     * bulk读取，超时固定为10000毫秒
     */
    protected int bulkRead(int interfaceNumber, byte[] data, int length,
                           int timeOut) {
        if (device == null)
            return -2;
        if (connection == null) {
            connection = usbManager.openDevice(device);
            if (connection == null)
                return -3;

            if (!connection.claimInterface(device.getInterface(interfaceNumber), true)) {
                return -4;
            }
        }

        UsbInterface usbInterface = device.getInterface(interfaceNumber);

        if (usbInterface == null)
            return -5;
        UsbEndpoint endPoint = null;
        // The loop does not stop at the first match, so the last IN endpoint of the interface is
        // the one used.
        for(int i=0; i<usbInterface.getEndpointCount(); ++i){
            if( usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN ){
                endPoint = usbInterface.getEndpoint(i);
            }
        }

        if (endPoint == null)
            return -6;

        return connection.bulkTransfer(endPoint, data, length, 10000);
    }

    /**
     * bulk写入
     *
     * @return >0表示成功，<0表示没权限、获取不到端口等各种问题
     */
    protected int bulkWrite(int interfaceNumber, byte[] data,
                            int length, int timeOut) {
        if (device == null)
            return -2;
        if (connection == null) {
            connection = usbManager.openDevice(device);

            if (connection == null)
                return -3;

            if (!connection.claimInterface(device.getInterface(interfaceNumber), true))
                return -4;
        }

        UsbInterface usbInterface = device.getInterface(interfaceNumber);

        if (usbInterface == null)
            return -5;

        UsbEndpoint endPoint = null;

        // As in bulkRead, the last OUT endpoint found is used; unlike bulkRead, this passes the
        // caller's timeOut through.
        for(int i=0; i<usbInterface.getEndpointCount(); ++i){
            if( usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT ){
                endPoint = usbInterface.getEndpoint(i);
            }
        }

        if (endPoint == null)
            return -6;

        return connection.bulkTransfer(endPoint, data, length, timeOut);
    }


    /**
     * 请求授权
     */
    protected void requestPermission() {
        if (device != null) {
            IntentFilter intentFilter = new IntentFilter(PERMISSION_ACTION);
            Intent intent = new Intent(PERMISSION_ACTION);
            // Restricts the broadcast to this app's package.
            intent.setPackage(context.getPackageName());
            // Android 12 and later reject a PendingIntent without an explicit mutability flag; a
            // mutable one lets the system add the device and the grant result as extras to the
            // broadcast.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, flags);

            // The request is asynchronous: it shows the system dialog and returns at once, so
            // callers poll with waitForPermission or hasPermission.
            if (!usbManager.hasPermission(device)) {
                usbManager.requestPermission(device, permissionIntent);
            } else {
                permissionGranted = true;
                permissionReady = true;

            }
        }
    }

    /**
     * Polls up to timeOut times and sleeps 1 ms after each failed check, so it waits at least
     * about timeOut milliseconds before returning false. An interrupt is printed and polling
     * continues, and it returns true as soon as permission is present.
     */
    protected boolean waitForPermission(int timeOut) {
        if (device == null) {
            return false;
        }
        for (int i = 0; i < timeOut; i++) {
            if (usbManager.hasPermission(device)) {
                return true;
            } else {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    protected boolean hasPermission() {
        if (device == null) {
            return false;
        } else if (!usbManager.hasPermission(device)) {
            return false;
        }
        return true;
    }

    /**
     * The connection is closed only if one was opened; after this every call stops at the device
     * check first.
     */
    protected void close() {
        usbManager = null;
        device = null;
        if(connection!=null){
            connection.close();
        }
        connection = null;
    }
}
