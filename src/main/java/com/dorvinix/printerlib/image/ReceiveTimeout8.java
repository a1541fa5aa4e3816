/*
 * Timer task scheduled for 2 s when the second header byte is not 0x18; when it fires it records a
 * timeout code and clears keepReceiving.
 */
package com.dorvinix.printerlib.image;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.util.DebugLog;

import java.util.TimerTask;

class ReceiveTimeout8 extends TimerTask {
    final PrintCommand printCommand;

    ReceiveTimeout8(PrintCommand printCommand) {
        this.printCommand = printCommand;
    }

    @Override
    public void run() {
        DebugLog.debug("receivePackageInfo", "---------------2s循环结束(2)");
        TErrCode.setLastErrorCode(TErrCode.ER_RECV_TWO_SECONDS_II);
        printCommand.keepReceiving = false;
    }
}
