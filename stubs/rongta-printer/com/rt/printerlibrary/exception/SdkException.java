package com.rt.printerlibrary.exception;

/** Stand-in for the Rongta printer SDK's exception for a command it cannot build. */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
