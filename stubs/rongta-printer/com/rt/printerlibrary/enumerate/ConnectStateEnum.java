package com.rt.printerlibrary.enumerate;

/** Stand-in for the Rongta printer SDK's connection state of a printer. */
public enum ConnectStateEnum {
    Connected, Connecting, NoConnect
}
