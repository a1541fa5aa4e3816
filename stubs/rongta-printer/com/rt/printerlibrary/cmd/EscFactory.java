package com.rt.printerlibrary.cmd;

/** Stand-in for the Rongta printer SDK's factory of ESC/POS command builders. */
public class EscFactory {
    public EscCmd create() {
        return new EscCmd();
    }
}
