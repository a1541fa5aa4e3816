package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.PrinterInterface;

/** Stand-in for the Rongta printer SDK's factory of printer links. */
public abstract class PIFactory {
    public abstract PrinterInterface create();
}
