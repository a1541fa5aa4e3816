package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PrinterInterface;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Rongta printer SDK's registry of PrinterObservers, told of every connection change. */
public class PrinterObserverManager {
    private static final PrinterObserverManager INSTANCE = new PrinterObserverManager();
    private final List<PrinterObserver> observers = new ArrayList<>();

    public static PrinterObserverManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(PrinterObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void remove(PrinterObserver observer) {
        observers.remove(observer);
    }

    public synchronized void clear() {
        observers.clear();
    }

    /**
     * Relays connection changes only; printerReadMsgCallback is never called, unlike the SDK,
     * which passes it the printer's replies.
     */
    public void notifyConnectState(PrinterInterface<?> printerInterface, int state) {
        List<PrinterObserver> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        for (PrinterObserver observer : copy) {
            observer.printerObserverCallback(printerInterface, state);
        }
    }
}
