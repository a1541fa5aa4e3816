/*
 * Timer task scheduled for 5 s after a read holds no 0x1A 0x18 header; when it fires it records a
 * timeout code and clears keepReceiving.
 */
package com.dorvinix.printerlib.image;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.util.DebugLog;

import java.util.TimerTask;

class ReceiveTimeout3 extends TimerTask {
    final PrintCommand printCommand;

    ReceiveTimeout3(PrintCommand printCommand) {
        this.printCommand = printCommand;
    }

    @Override
    public void run() {
        DebugLog.debug("receivePackageInfo", "---------------5s循环结束(2)");
        TErrCode.setLastErrorCode(TErrCode.ER_RECV_FIVE_SECONDS_II);
        printCommand.keepReceiving = false;
    }
}
