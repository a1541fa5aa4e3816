/*
 * Mutable holder for one decoded reply. Every field is public, so the parser writes them directly
 * and callers read them without getters; the arrays stay null until they are set.
 */
package com.dorvinix.printerlib;

/**
 * One reply frame of the printer, filled by PacketCodec.parseResponse: package type (0x19 plain
 * answer, 0x20 answer with data), result code (17 done to 22 paused), status flags, data and CRC.
 */
public class ReceivePackageInfo {
    public int packageType;
    public int result;
    public byte[] contentData;
    public byte[] CRC;
    public boolean isConnect;
    public boolean isMoneyBoxOpen;
    public boolean isCoverOpen;
    public boolean isPaperDeplenish;
    public boolean isPaperDeplenishLater;
    public boolean isKnifeError;
    public boolean isOtherError;
}
