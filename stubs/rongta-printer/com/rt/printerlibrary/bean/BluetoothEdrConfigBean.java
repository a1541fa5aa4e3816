package com.rt.printerlibrary.bean;

import android.bluetooth.BluetoothDevice;

/** Stand-in for the Rongta printer SDK's classic Bluetooth config: the device to connect to. */
public class BluetoothEdrConfigBean {
    public BluetoothDevice mBluetoothDevice;

    public BluetoothEdrConfigBean(BluetoothDevice device) {
        this.mBluetoothDevice = device;
    }
}
