package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.exception.SdkException;

/** Stand-in for the Rongta printer SDK's factory of classic Bluetooth links; a link opens when its config has a device. */
public class BluetoothFactory extends PIFactory {
    @Override
    public PrinterInterface create() {
        return new PrinterInterface<BluetoothEdrConfigBean>() {
            private BluetoothEdrConfigBean config;

            @Override
            public void setConfigObject(BluetoothEdrConfigBean configObject) {
                config = configObject;
            }

            @Override
            public BluetoothEdrConfigBean getConfigObject() {
                return config;
            }

            @Override
            public void open(BluetoothEdrConfigBean configObject) throws SdkException {
                // Checks and keeps the config but opens no Bluetooth connection, unlike the SDK,
                // which connects to the printer here.
                if (configObject == null || configObject.mBluetoothDevice == null) {
                    throw new SdkException("no Bluetooth device");
                }
                config = configObject;
            }
        };
    }
}
