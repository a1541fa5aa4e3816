/*
 * Timer task scheduled for 1 s while five or fewer bytes are buffered; when it fires it records a
 * timeout code and clears keepReceiving, which receivePackets notices after its next read returns.
 */
package com.dorvinix.printerlib.image;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.util.DebugLog;

import java.util.TimerTask;

class ReceiveTimeout9 extends TimerTask {
    final PrintCommand printCommand;

    ReceiveTimeout9(PrintCommand printCommand) {
        this.printCommand = printCommand;
    }

    @Override
    public void run() {
        DebugLog.debug("receivePackageInfo", "---------------1s循环结束(2)");
        TErrCode.setLastErrorCode(TErrCode.ER_RECV_ONE_SECOND_II);
        printCommand.keepReceiving = false;
    }
}
