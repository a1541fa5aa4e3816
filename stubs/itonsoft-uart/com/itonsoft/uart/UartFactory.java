package com.itonsoft.uart;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/** Stand-in for the Itonsoft Bluetooth UART SDK's factory; the last link made is kept in lastUart. */
public class UartFactory {
    public static volatile Uart lastUart;

    public static Uart getUart(Context context, BluetoothDevice device, UartCallback callback) {
        Uart uart = new Uart(callback);
        lastUart = uart;
        return uart;
    }
}
