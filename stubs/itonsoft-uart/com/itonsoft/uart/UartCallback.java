package com.itonsoft.uart;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/** Stand-in for the Itonsoft Bluetooth UART SDK's listener: state changes, read data and device search results. */
public interface UartCallback {
    void uartRead(byte[] bytes);

    void uartState(String state);

    void uartRead(String code);

    void uartRead(int length);

    void uartFindEndNg();

    void uartFindDeviceEnd(List<BluetoothDevice> devices);
}
