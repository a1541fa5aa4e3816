/*
 * Timer task that receivePackets schedules for 7 s when it starts waiting; if no bytes arrive
 * first, it records a first-reply timeout code and clears keepReceiving to end the loop.
 */
package com.dorvinix.printerlib.image;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.util.DebugLog;

import java.util.TimerTask;

class ReceiveTimeout1 extends TimerTask {
    final PrintCommand printCommand;

    ReceiveTimeout1(PrintCommand printCommand) {
        this.printCommand = printCommand;
    }

    @Override
    public void run() {
        DebugLog.debug("receivePackageInfo", "---------------5s循环结束(1)");
        TErrCode.setLastErrorCode(TErrCode.ER_RECV_FIVE_SECONDS_I);
        printCommand.keepReceiving = false;
    }
}
