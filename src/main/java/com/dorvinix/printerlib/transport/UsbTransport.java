/*
 * Implements the Transport contract over Android USB for one printer, chosen by vendor id. Callers
 * set the context, vendor id, interface number and permission wait count before calling open. open
 * picks the first matching device, requests permission, polls for the grant and closes itself on
 * failure. The connection is opened lazily on the first transfer and claims the configured
 * interface; read and readBlocking use an IN endpoint of that interface and write uses an OUT
 * endpoint. Setup failures return -2 to -6, as in UsbPrinterConnector; otherwise the Android
 * transfer result is returned.
 */
package com.dorvinix.printerlib.transport;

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

import com.dorvinix.printerlib.UsbPrinterConnector;

import java.util.HashMap;
import java.util.Iterator;

public class UsbTransport extends Transport {
    protected static final String PERMISSION_ACTION = "com.dorvinix.android.USB_PERMISSION";
    private int vendorId;
    private int interfaceNumber;
    private int caseType;
    private Context context = null;
    private UsbManager usbManager;
    private UsbPrinterConnector printerHelper;
    private  UsbDeviceConnection connection;
    private UsbDevice device;
    /**
     * The number of 1 ms permission polls that open performs; if it is left at 0, open does not
     * wait and succeeds only when permission is already held.
     */
    private int permissionWaitCount;
    /**
     * Set only when permission was already held at request time.
     */
    boolean permissionGranted = false;
    boolean permissionConfirmed = false;

    /**
     * Returns -2 without a device, or -3 or -4 when opening or claiming fails; otherwise it
     * returns the control transfer's byte count, or a negative value on failure.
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
            // Claims the configured interfaceNumber, as the other transfer paths do.
            if (!connection.claimInterface(device.getInterface(interfaceNumber), true)) {
                return -4;
            }
        }
        return connection.controlTransfer(requestType, request, value, index, buffer, length, timeout);
    }

    /**
     * Takes an explicit interface and endpoint index; if this call opens the connection, it claims
     * the interface passed here rather than the configured one.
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
     * bulk读取，超时10000毫秒
     */
    @Override
    public int read(byte[] data) {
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
        // The loop scans every endpoint without stopping, so the last IN endpoint is the one used.
        for (int i = 0; i < usbInterface.getEndpointCount(); ++i) {
            if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                endPoint = usbInterface.getEndpoint(i);
            }
        }

        if (endPoint == null)
            return -6;

        // Reads up to data.length bytes and returns the count received, or a negative value on
        // timeout or error.
        return connection.bulkTransfer(endPoint, data, data.length, 10000);
    }

    @Override
    public int send(byte[] data, int size) {
        return 0;
    }

    /**
     * bulk同步读取（无超时）
     */
    @Override
    public int readBlocking(byte[] data, boolean retry) {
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
        for (int i = 0; i < usbInterface.getEndpointCount(); ++i) {
            if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                endPoint = usbInterface.getEndpoint(i);
            }
        }

        if (endPoint == null)
            return -6;

        // A timeout of 0 makes the Android call wait until data arrives, so this blocks the
        // calling thread with no time limit.
        return connection.bulkTransfer(endPoint, data, data.length, 0);
    }

    /**
     * 设置重传次数。
     * Usb不使用重传
     */
    @Override
    public void setRetryCount(int count) {

    }

    /**
     * Must be set before open, which needs the context to get the USB service.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean open() {
        // The manager is fetched again on every open because close drops it, which lets the same
        // instance be reopened.
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        Iterator<UsbDevice> iterator = deviceList.values().iterator();

        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();

            // Only the first device with the vendor id is kept; if none matches, device stays null
            // on a new or closed instance.
            if (device.getVendorId() == vendorId) {
                this.device = device;
                requestPermission();
                break;
            }
        }
        // Its return value is not used; hasPermission is checked again below and decides the
        // outcome.
        waitForPermission(permissionWaitCount);

        if(this.hasPermission()){
            return true;
        }else{
            // On failure the instance is reset, so a later open starts from scratch.
            this.close();
            return false;
        }
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    @Override
    public boolean hasPermission(){
        if (device == null) {
            return false;
        } else if (!usbManager.hasPermission(device)) {
            return false;
        }
        return true;
    }
    public void setPermissionWaitCount(int permissionWaitCount) {
        this.permissionWaitCount = permissionWaitCount;
    }

    /**
     * Always drops the manager and device; it returns true only when an open connection was
     * closed, so a transport that was granted but never used returns false.
     */
    @Override
    public boolean close() {
        usbManager = null;
        device = null;
        if (connection != null) {
            connection.close();
            connection = null;
            return true;
        }
        return false;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    /**
     * Sends the whole array on the last OUT endpoint with a fixed 10000 ms timeout and returns the
     * number of bytes written, or a negative error.
     */
    @Override
    public int write(byte[] data) {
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

        for (int i = 0; i < usbInterface.getEndpointCount(); ++i) {
            if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
                endPoint = usbInterface.getEndpoint(i);
            }
        }

        if (endPoint == null)
            return -6;

        return connection.bulkTransfer(endPoint, data, data.length, 10000);
    }

    public void setInterfaceNumber(int interfaceNumber) {
        this.interfaceNumber = interfaceNumber;
    }

    /**
     * Returns the 1-byte buffer only when permission is held and the control read reports at least
     * one byte; otherwise it returns null.
     */
    public byte[] queryStatus(int timeOut) {
        byte[] result = null;
        if (hasPermission()) {
            // 类请求（IN方向，0xA1），读取1字节状态
            byte[] buffer = new byte[1];
            int returnValue;
            returnValue = this.controlTransfer(0x21 | 0x80, 0x01, 0x00, 0x00, buffer, 0x01, timeOut);
            if (returnValue > 0) {
                result = buffer;
            }
        }
        return result;
    }

    /**
     * Checks up to timeOut times and sleeps 1 ms after each failed check, so it waits at least
     * about timeOut milliseconds before returning false; an interrupt is printed and polling
     * continues.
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

    /**
     * 请求授权
     */
    private void requestPermission() {
        // Does nothing without a device; when permission is already held, no dialog is shown and
        // both flags are set instead.
        if (device != null) {
            IntentFilter intentFilter = new IntentFilter(PERMISSION_ACTION);
            Intent intent = new Intent(PERMISSION_ACTION);
            // The pending intent is immutable; the permission result arrives as a broadcast with
            // PERMISSION_ACTION, but no receiver is registered here and intentFilter is unused.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            // The request returns at once and the user answers later, which is why open polls
            // afterwards.
            if (!usbManager.hasPermission(device)) {
                usbManager.requestPermission(device, permissionIntent);
            } else {
                permissionGranted = true;
                permissionConfirmed = true;
            }
        }
    }

    public void setCaseType(int caseType) {
        this.caseType = caseType;
    }
}
