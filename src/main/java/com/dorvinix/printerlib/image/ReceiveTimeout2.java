/*
 * Timer task scheduled for 1 s after a read ends on a lone 0x1A byte; when it fires it records a
 * timeout code and clears keepReceiving.
 */
package com.dorvinix.printerlib.image;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.util.DebugLog;

import java.util.TimerTask;

class ReceiveTimeout2 extends TimerTask {
    final PrintCommand printCommand;

    ReceiveTimeout2(PrintCommand printCommand) {
        this.printCommand = printCommand;
    }

    @Override
    public void run() {
        DebugLog.debug("receivePackageInfo", "---------------1s循环结束(0)");
        TErrCode.setLastErrorCode(TErrCode.ER_RECV_ONE_SECOND_I);
        printCommand.keepReceiving = false;
    }
}
