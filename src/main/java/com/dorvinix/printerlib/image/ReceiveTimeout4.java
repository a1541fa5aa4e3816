/*
 * Timer task scheduled for 4 s after a frame is consumed with nothing left over; when it fires it
 * records a timeout code and clears keepReceiving.
 */
package com.dorvinix.printerlib.image;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.util.DebugLog;

import java.util.TimerTask;

class ReceiveTimeout4 extends TimerTask {
    final PrintCommand printCommand;

    ReceiveTimeout4(PrintCommand printCommand) {
        this.printCommand = printCommand;
    }

    @Override
    public void run() {
        DebugLog.debug("receivePackageInfo", "---------------2s循环结束(3)");
        TErrCode.setLastErrorCode(TErrCode.ER_RECV_FIVE_SECONDS_III);
        printCommand.keepReceiving = false;
    }
}
