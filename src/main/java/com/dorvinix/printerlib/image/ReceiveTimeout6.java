/*
 * Timer task scheduled for 4 s after a frame with another sequence number is dropped and nothing
 * remains; when it fires it records a timeout code and clears keepReceiving.
 */
package com.dorvinix.printerlib.image;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.util.DebugLog;

import java.util.TimerTask;

class ReceiveTimeout6 extends TimerTask {
    final PrintCommand printCommand;

    ReceiveTimeout6(PrintCommand printCommand) {
        this.printCommand = printCommand;
    }

    @Override
    public void run() {
        DebugLog.debug("receivePackageInfo", "---------------2s循环结束(1)");
        TErrCode.setLastErrorCode(TErrCode.ER_RECV_TWO_SECONDS_I);
        printCommand.keepReceiving = false;
    }
}
