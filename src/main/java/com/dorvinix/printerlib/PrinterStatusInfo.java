/*
 * Plain holder of eight public flags, one for each status condition. All of them start false until
 * a parser sets them.
 */
package com.dorvinix.printerlib;

/** One status byte of the printer, unpacked by PacketCodec.parseStatus. */
public class PrinterStatusInfo {
    public boolean isPaperDeplenish;
    public boolean isOverHeat;
    public boolean isCoverOpen;
    public boolean isKnifeError;
    public boolean isRecBufferError;
    public boolean isFinshTaskFlag;
    public boolean isHadPrinterError;
    public boolean isPrinting;
}
