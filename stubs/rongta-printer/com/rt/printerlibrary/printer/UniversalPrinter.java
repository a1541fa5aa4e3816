package com.rt.printerlibrary.printer;

import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.enumerate.ConnectStateEnum;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.observer.PrinterObserverManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Rongta printer SDK's printer: connect opens the attached link and tells the
 * observers (1 connected, 0 failed); writeMsgAsync "sends" a job by adding its bytes to WRITTEN,
 * where tests read what the printer received. Nothing is sent while not connected.
 */
public class UniversalPrinter {
    /** Every job the printer received, in order. */
    public static final List<byte[]> WRITTEN = Collections.synchronizedList(new ArrayList<>());

    private PrinterInterface printerInterface;
    private volatile ConnectStateEnum connectState = ConnectStateEnum.NoConnect;

    public PrinterInterface getPrinterInterface() {
        return printerInterface;
    }

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    public ConnectStateEnum getConnectState() {
        return connectState;
    }

    @SuppressWarnings("unchecked")
    public void connect(Object configObject) throws SdkException {
        PrinterInterface link = printerInterface;
        if (link == null) {
            connectState = ConnectStateEnum.NoConnect;
            throw new SdkException("no printer interface set");
        }
        connectState = ConnectStateEnum.Connecting;
        try {
            link.open(configObject);
        } catch (SdkException | ClassCastException e) {
            connectState = ConnectStateEnum.NoConnect;
            PrinterObserverManager.getInstance().notifyConnectState(link, 0);
            throw e instanceof SdkException ? (SdkException) e : new SdkException(e.getMessage());
        }
        connectState = ConnectStateEnum.Connected;
        PrinterObserverManager.getInstance().notifyConnectState(link, 1);
    }

    /**
     * Only resets the state and notifies; no connection is closed, as the SDK's would be.
     */
    public void disConnect() {
        if (connectState != ConnectStateEnum.NoConnect) {
            connectState = ConnectStateEnum.NoConnect;
            PrinterObserverManager.getInstance().notifyConnectState(printerInterface, 0);
        }
    }

    /**
     * Copied into WRITTEN on the caller's thread; no link is written to, whereas the SDK sends the
     * bytes to the printer.
     */
    public void writeMsgAsync(byte[] msg) {
        if (msg != null && connectState != ConnectStateEnum.NoConnect) {
            WRITTEN.add(msg.clone());
        }
    }
}
