package com.rt.printerlibrary.connect;

import com.rt.printerlibrary.exception.SdkException;

/**
 * Stand-in for the Rongta printer SDK's link to one printer (Bluetooth or Wi-Fi), made by a
 * PIFactory and typed by the config bean it takes. open checks that the config names a device.
 */
public interface PrinterInterface<T> {
    void setConfigObject(T configObject);

    T getConfigObject();

    void open(T configObject) throws SdkException;
}
