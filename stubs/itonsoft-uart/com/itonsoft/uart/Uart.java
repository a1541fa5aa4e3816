package com.itonsoft.uart;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Itonsoft Bluetooth UART link to a barcode scanner. uartConnected records the
 * device and reports the state; receive plays the part of the scanner sending a code, which the
 * listener gets as its length, its bytes and its text.
 */
public class Uart {
    private final UartCallback callback;
    private BluetoothDevice connectedDevice;

    Uart(UartCallback callback) {
        this.callback = callback;
    }

    public void uartConnected(BluetoothDevice device) {
        connectedDevice = device;
        callback.uartState(device == null ? "disconnected" : "connected");
    }

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /** The scanner sends a code over the link. */
    public void receive(String code) {
        if (connectedDevice == null || code == null) {
            return;
        }
        byte[] bytes = code.getBytes(StandardCharsets.UTF_8);
        callback.uartRead(code.length());
        callback.uartRead(bytes);
        callback.uartRead(code);
    }
}
