package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PrinterInterface;

/** Stand-in for the Rongta printer SDK's listener of connection changes (state 1 connected, 0 not) and replies. */
public interface PrinterObserver {
    void printerObserverCallback(PrinterInterface<?> printerInterface, int state);

    void printerReadMsgCallback(PrinterInterface<?> printerInterface, byte[] msg);
}
