/*
 * Carries printer bytes over a Bluetooth RFCOMM socket and holds one connection at a time in
 * socket, input and output, which open fills and close empties together with status. open always
 * closes first, so calling it again reconnects and the old socket is not kept. write and send push
 * data and reopen the link after a failure, while read and readBlocking poll the input stream for
 * no longer than READ_TIMEOUT. open, close and write are synchronized on the instance; the read
 * methods work on a local copy of input instead.
 */
package com.dorvinix.printerlib.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial-port (SPP) Bluetooth link to the printer with the given MAC address. write opens the
 * link when it is not open yet. Reads return the byte count, 0 when nothing arrived in time, -1 at
 * end of stream, -2 when not open and -3 on an I/O error.
 */
public class BluetoothTransport extends Transport {
    /**
     * Identifies the serial-port service that the socket is created for; connect throws
     * IOException when the printer does not offer it.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * With POLL_INTERVAL at 10 ms, a blocking read checks available() about 50 times before it
     * gives up and returns 0.
     */
    private static final int READ_TIMEOUT = 500;
    private static final int POLL_INTERVAL = 10;

    private final String address;
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;
    /**
     * Extra attempts write makes after a failed write: 0 means one attempt only, and a negative
     * value makes write return -3 without trying.
     */
    private int retryCount = 0;

    public BluetoothTransport(String address) {
        this.address = address;
    }

    @Override
    public synchronized boolean open() {
        close();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Three cases share ER_BT_NULL: no adapter on the device, Bluetooth switched off, or a
        // string that checkBluetoothAddress rejects, which includes lower-case hex digits.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            TErrCode.setLastErrorCode(TErrCode.ER_BT_NULL);
            return false;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // connect blocks until the link is up or fails, and the fields are set only after it
            // succeeds, so a failure never leaves a half-open socket in them.
            s.connect();
            socket = s;
            input = s.getInputStream();
            output = s.getOutputStream();
            status = 1;
            return true;
        } catch (IOException | SecurityException e) {
            DebugLog.debug("BluetoothTransport", "open " + address + " failed: " + e);
            TErrCode.setLastErrorCode(TErrCode.ER_BT_CONNECT);
            close();
            return false;
        }
    }

    @Override
    public synchronized boolean close() {
        // Returns whether a socket was held, so a second close returns false; a close error is
        // only printed, and the fields are cleared either way.
        boolean wasOpen = socket != null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;
        input = null;
        output = null;
        status = 0;
        return wasOpen;
    }

    @Override
    public int read(byte[] data) {
        return readBlocking(data, false);
    }

    /** With blocking, waits up to READ_TIMEOUT ms for data; without, takes only what has arrived. */
    @Override
    public int readBlocking(byte[] data, boolean blocking) {
        // input is read once into a local because this method is not synchronized and close may
        // null the field at any moment.
        InputStream in = input;
        if (in == null) {
            TErrCode.setLastErrorCode(TErrCode.ER_BT_NULL);
            return -2;
        }
        try {
            int waited = 0;
            // Non-blocking returns 0 at once when nothing is waiting; blocking sleeps in 10 ms
            // steps and returns 0 once waited reaches 500.
            while (in.available() <= 0) {
                if (!blocking || waited >= READ_TIMEOUT) {
                    return 0;
                }
                Thread.sleep(POLL_INTERVAL);
                waited += POLL_INTERVAL;
            }
            // Asks for no more than available() reports, so this read does not wait; e.g. a
            // 64-byte buffer with 20 bytes waiting returns 20.
            return in.read(data, 0, Math.min(data.length, in.available()));
        } catch (IOException e) {
            TErrCode.setLastErrorCode(TErrCode.ER_BT_RECV);
            return -3;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see it, and the caller gets
            // 0, as for a timeout.
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    @Override
    public int send(byte[] data, int size) {
        // size is limited to data.length, e.g. size 10 on a 4-byte array sends 4 bytes.
        byte[] part = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, part, 0, part.length);
        return write(part);
    }

    @Override
    public void setRetryCount(int count) {
        retryCount = count;
    }

    /** Writes all of data and returns its length; on an error the link is reopened up to retryCount times. */
    @Override
    public synchronized int write(byte[] data) {
        // Each failed write closes the link, so the next pass reopens it through open(); a failed
        // reopen returns -2 at once, while -3 means every write threw. With retryCount 2 there are
        // up to three writes.
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            if (output == null && !open()) {
                return -2;
            }
            try {
                output.write(data);
                output.flush();
                return data.length;
            } catch (IOException e) {
                TErrCode.setLastErrorCode(TErrCode.ER_BT_SEND);
                close();
            }
        }
        return -3;
    }

    @Override
    public int getStatus() {
        return status;
    }

    /**
     * Reports only whether a socket is held and connected; no permission is checked.
     */
    @Override
    public boolean hasPermission() {
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }
}
