/*
 * Sends print data to a printer over a Transport, which the constructor (Wi-Fi or Bluetooth) or
 * setTransport supplies, as raw writes or, after switchBidirectional succeeds, as
 * sequence-numbered packets that each wait for an acknowledgement. sendPackets frames and writes
 * packets, receivePackets rebuilds replies from the byte stream, and PacketCodec parses them; a
 * failure leaves pendingPackets and pendingStartIndex for a later resend. Control requests swap
 * sequenceNo for a random number and restore it from savedSequenceNo. Progress flags let
 * preSendData, sendData, startPrinting and waitUntilPrinted resume a job step by step, and errors
 * go to TErrCode's static code and message.
 */
package com.dorvinix.printerlib.image;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.PacketCodec;
import com.dorvinix.printerlib.PrinterStatusInfo;
import com.dorvinix.printerlib.ReceivePackageInfo;
import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.transport.BluetoothTransport;
import com.dorvinix.printerlib.transport.Transport;
import com.dorvinix.printerlib.transport.UsbTransport;
import com.dorvinix.printerlib.transport.WifiTransport;
import com.dorvinix.printerlib.util.ByteArrayUtils;
import com.dorvinix.printerlib.util.DebugLog;
import com.dorvinix.printerlib.util.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;

public class PrintCommand {
    public int bufferSize = 3072;
    public byte[] dataCache = null;
    /**
     * Stays null when the constructor gets any type other than Wi-Fi or Bluetooth, until
     * setTransport is called; sendBytes, sendShortData, sendPackets and queryDeviceState check for
     * null before writing.
     */
    private Transport transport = null;
    /**
     * This printer's packet number: each framed packet carries it, and replies with another
     * sequence number are dropped while receiving.
     */
    private int sequenceNo = 0;
    /**
     * One counter shared by three retry loops: sendPackets allows 10 resends of a packet, while
     * clearCache and queryPrinterStatus allow 3. sendPackets sets it to 0 on entry, after each
     * acknowledged packet and on exit, and queryPrinterStatus sets it to 0 when a status reply
     * arrives.
     */
    private int retryCount = 0;
    /**
     * Stored by setCallback and dropped by clearCallback; nothing in this class calls onEvent.
     */
    private PrintCommand.Callback callback = null;

    public interface Callback {
        void onEvent();
    }

    /**
     * The list and start index left by a failed send are what startPrinting later resumes from.
     */
    private List pendingPackets = null;
    /**
     * Index into pendingPackets of the first packet that was not acknowledged, or the one after it
     * when the acknowledgement reported a printer error.
     */
    private int pendingStartIndex = 0;
    /**
     * Milliseconds sendPackets sleeps after each acknowledged packet; sendData sets it, and 0
     * means no pause.
     */
    private int sendDelayMs = 0;
    /**
     * Package-visible so the ReceiveTimeout tasks can clear it from their Timer thread;
     * receivePackets sets it to true on entry and tests it only after each readBlocking call
     * returns.
     */
    boolean keepReceiving = true;
    /**
     * Holds the result of resetSequence; preSendData clears it and startPrinting repeats the reset
     * while it is false.
     */
    private boolean transportReady = false;
    /**
     * Set by a successful clearCache; startPrinting skips the cache clear while it is true.
     */
    private boolean cacheCleared = false;
    /**
     * Holds the result of sendInitCommand, the last setup step.
     */
    private boolean resetDone = false;
    /**
     * Holds the result of the last sendSyncCommand; waitUntilPrinted clears it, and startPrinting
     * only sends the sync again while it is false.
     */
    private boolean startCommandSent = false;
    /**
     * True once a status check found no cover, paper, cutter or printing condition, or once
     * polling saw printing finish.
     */
    private boolean prepared = false;
    /**
     * Marks setup as complete; startPrinting then moves on from setup to resending pending data.
     */
    private boolean initialized = false;
    /**
     * True only when every byte given to sendData, or every pending packet resent by
     * startPrinting, was acknowledged.
     */
    private boolean allSent = false;
    /**
     * Set when a status poll reports that the printer stopped printing; startPrinting returns true
     * at once while it is set.
     */
    private boolean printingDone = false;
    /**
     * Set when sendPackets stopped because a reply carried a printer error flag; after a failed
     * sync it decides which sequence number is saved for the next attempt.
     */
    private boolean sendAborted = false;
    /**
     * True only after switchBidirectional succeeds; sendData then uses framed packets, and the
     * methods that need framing refuse to run while it is false.
     */
    private boolean antiLossEnabled = false;
    /**
     * Data sequence number kept while a control request uses a random one; advanceSequence also
     * writes it, so it follows the last data packet.
     */
    private int savedSequenceNo = 0;
    /**
     * While true, receivePackets neither collects nor counts replies of type 32; sendData sets it
     * for a data send and sendPackets clears it on exit.
     */
    private boolean ignoreCacheResponse = false;
    /**
     * Text read from bytes 9 onward of the last device info or device state reply, decoded with
     * the platform default charset; null until one of those calls succeeds.
     */
    private String responseText;

    /**
     * Only Wi-Fi and Bluetooth create a transport here; every other type leaves it null for
     * setTransport.
     */
    public PrintCommand(VAR.TransType type, String address) {
        switch (type) {
            case TRANS_WIFI:
                // A Wi-Fi address must read "host:port"; a missing or non-numeric port makes
                // parts[1] throw, so the constructor fails.
                String[] parts = StringUtils2.split(address, ":");
                transport = new WifiTransport(parts[0], Integer.parseInt(parts[1]));
                break;
            case TRANS_BT:
                transport = new BluetoothTransport(address);
                break;
            default:
                break;
        }
    }

    /**
     * Sends packets from startIndex in order, waiting for one reply after each, and returns the
     * sum of payload lengths that got a clean acknowledgement, or -1 without a transport. Short
     * writes, no reply, 10 failed resends and printer errors each stop the loop and record where
     * to resume. Example: payloads of 1000, 1000 and 500 bytes with no reply to the second return
     * 1000 and leave pendingStartIndex at 1.
     */
    private synchronized int sendPackets(List packets, int startIndex) {
        int totalSent = 0;
        retryCount = 0;
        // A negative number can come from the step-back done after a failed sync (0 - 1 = -1); it
        // is turned into 1 before any packet is framed.
        if (this.sequenceNo < 0) {
            this.sequenceNo = 1;
        }
        if (transport == null) {
            return -1;
        } else {
            for (int i = startIndex; i < packets.size(); ++i) {
                // Cleared for each packet, so it reflects only the packet that ended the loop.
                sendAborted = false;
                byte[] packet = PacketCodec.buildPacket((byte[]) packets.get(i), this.sequenceNo);
                // PacketCodec adds 9 bytes of framing, so a complete write of a 100-byte payload
                // returns 109; anything else counts as a send error.
                int expectedLen = ((byte[]) packets.get(i)).length + 9;
                packet = PacketCodec.buildPacket((byte[]) packets.get(i), this.sequenceNo);
                int sent = transport.write(packet);
                if (sent != expectedLen) {
                    setPendingPackets(packets, i);
                    DebugLog.debug("TjmCmdBase-sendData", "-------------- 发送不出去,包序号：" + this.sequenceNo + "包位置：" + i);
                    TErrCode.setMessage("发送错误");
                    TErrCode.setLastErrorCode(TErrCode.ER_SEND_ERROR_I);
                    break;
                }

                DebugLog.info("TjmCmdBase-sendData", "---------- 发送数据包成功:" + sent);
                // Every caller of receivePackets passes false, so it returns at most one reply.
                List receivedPackets = this.receivePackets(false, 1);
                if (receivedPackets != null && !receivedPackets.isEmpty()) {
                    ReceivePackageInfo info = (ReceivePackageInfo) receivedPackets.get(0);
                    // A false result means codes 18 to 21, which also set TErrCode, or any code
                    // other than 17 and 22, which sets nothing.
                    if (!this.checkResultCode(info)) {
                        // The counter rises once per rejected reply, so one packet is written at
                        // most 11 times (the first send plus 10 resends) before the loop stops at
                        // that packet.
                        if (retryCount >= 10) {
                            DebugLog.debug("TjmCmdBase-sendData", "-------------- 3次失败,包序号：" + this.sequenceNo + "包位置：" + i);
                            this.setPendingPackets(packets, i);
                            break;
                        }

                        // For code 20 the printer's status flags are also checked; if none is set,
                        // the loop waits 500 ms before resending so the printer can work through
                        // its buffer.
                        if (info.result == 20) {
                            boolean hasError = this.handleError(info);
                            if (hasError) {
                                sendAborted = true;
                                setPendingPackets(packets, i);
                                break;
                            }

                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                        }

                        ++retryCount;
                        // Together with the loop's ++i this resends the same packet; the sequence
                        // number was not advanced, so the resend carries the same number.
                        --i;
                        DebugLog.debug("TjmCmdBase-sendData", "-------------- 再次发送传输错误的数据包：" + retryCount + "次");
                    } else {
                        // The packet was accepted but the printer reported an error, so the resume
                        // point skips it (i + 1) and the number advances, yet its bytes are not
                        // added to totalSent, so the caller sees fewer bytes than it passed in.
                        if (this.handleError(info)) {
                            sendAborted = true;
                            this.setPendingPackets(packets, i + 1);
                            this.advanceSequence();
                            break;
                        }

                        retryCount = 0;
                        // Removes the 9 framing bytes again, counting only payload.
                        totalSent += sent - 9;
                        this.advanceSequence();
                        DebugLog.debug("TjmCmdBase-sendData", "-------------- 成功发送,包序号：" + this.sequenceNo + "包位置：" + i);
                        if (this.sendDelayMs != 0) {
                            try {
                                Thread.sleep((long) this.sendDelayMs);
                            } catch (InterruptedException interruptedException1) {
                                interruptedException1.printStackTrace();
                            }
                        }
                    }
                } else {
                    // With no reply the packet's fate is unknown, so the resume point stays on it
                    // and a resend uses the same sequence number.
                    this.setPendingPackets(packets, i);
                    DebugLog.debug("TjmCmdBase-sendData", "-------------- 没有接收到应答,包序号：" + this.sequenceNo + "包位置：" + i);
                    // ER_UNKOWN is replaced with a generic no-response code; any more specific code
                    // already set, such as a timeout task's code, is kept.
                    if (TErrCode.jmGetLastErrorCode() == TErrCode.ER_UNKOWN) {
                        TErrCode.setLastErrorCode(TErrCode.ER_RECV_NULL);
                    }

                    TErrCode.setMessage("打印机无响应");
                    break;
                }
            }

            if (retryCount != 0) {
                retryCount = 0;
            }

            // Cleared on every exit so later control requests can receive their type 32 replies.
            this.ignoreCacheResponse = false;
            return totalSent;
        }
    }

    /**
     * Reads the transport until keepReceiving is cleared and cuts the bytes into frames: a 5-byte
     * header (0x1A, 0x18, sequence byte, 2-byte length) then length bytes. Frames for this
     * sequence number, or with sequence byte 0xFF, go to PacketCodec.parseResponse; the first
     * accepted reply ends the loop because all callers pass false. The loop also ends on a parse
     * failure, on read results -1, -2 or -3, or when a timeout task fires. Bytes left over from
     * one read are kept in currentBuffer and joined to the next one.
     */
    private List receivePackets(boolean stopAtFirst, int stopCount) {
        List result = new ArrayList<>();
        byte[] buffer = new byte[1024];
        byte[] readBuffer = new byte[1024];
        this.keepReceiving = true;
        Timer timer1 = new Timer();
        Timer timer2 = new Timer();
        // Allows 7 s for the first bytes; ReceiveTimeout1 ends the wait, and the first non-empty
        // read cancels it.
        timer1.schedule(new ReceiveTimeout1(this), 7000L);
        byte[] currentBuffer = buffer;
        boolean seekingHeader = true;
        int bufferedLength = 0;
        int responseCount = 0;
        receiveLoop:
        while (this.keepReceiving) {
            // Values of 0 and negatives other than -1 to -3 just loop again, so without data the
            // wait ends only through a timeout task.
            int bytesRead = this.transport.readBlocking(readBuffer, true);
            if (bytesRead > 0) {
                DebugLog.debug("receivePackageInfo", "收到数据:" + bytesRead + "字节");
                if (timer1 != null) {
                    timer1.cancel();
                    timer1.purge();
                    timer1 = null;
                }

                // timer2 guards bytes held over from an earlier read; new data for that partial
                // frame cancels it.
                if (!seekingHeader && timer2 != null) {
                    timer2.cancel();
                    timer2.purge();
                    timer2 = null;
                }

                // timer1 was nulled just above, so activeTimer starts empty; any timer this read
                // schedules is created here and handed back to timer1 at the end.
                Timer activeTimer = timer1;
                int headerStart;
                if (seekingHeader) {
                    // Clear everything before the 0x1A 0x18 packet header
                    int pos = 0;
                    // A 0x1A not followed by 0x18 is zeroed along with the byte after it and the
                    // scan goes on; only a 0x1A 0x18 pair stops the scan with headerStart set to
                    // its position.
                    while (true) {
                        if (pos < bytesRead) {
                            if (readBuffer[pos] != 26) {
                                readBuffer[pos] = 0;
                                pos++;
                                continue;
                            }
                            int next = pos + 1;
                            if (next < bytesRead && readBuffer[next] == 24) {
                                headerStart = pos;
                            } else {
                                if (next < bytesRead) {
                                    readBuffer[pos] = 0;
                                    readBuffer[next] = 0;
                                    pos = next + 1;
                                    continue;
                                }
                                headerStart = 0;
                            }
                        } else {
                            headerStart = 0;
                        }

                        TimerTask task;
                        long delay;
                        // pos + 1 == bytesRead means the read ended on a lone 0x1A: the read is
                        // dropped and ReceiveTimeout2 allows 1 s more. pos == bytesRead means no
                        // header was found: the read is dropped and ReceiveTimeout3 allows 5 s.
                        if (pos + 1 == bytesRead) {
                            timer1 = activeTimer == null ? new Timer() : activeTimer;
                            task = new ReceiveTimeout2(this);
                            delay = 1000L;
                        } else {
                            if (pos != bytesRead) {
                                break;
                            }
                            timer1 = activeTimer == null ? new Timer() : activeTimer;
                            task = new ReceiveTimeout3(this);
                            delay = 5000L;
                        }
                        timer1.schedule(task, delay);
                        continue receiveLoop;
                    }
                } else {
                    headerStart = 0;
                }

                // Moves the bytes from headerStart to the front and zeroes the tail. Example: a
                // header at offset 3 in a 20-byte read leaves 17 bytes at the front and bytes 17
                // to 19 zeroed.
                if (headerStart > 0) {
                    readBuffer = ByteArrayUtils.arraycopy(readBuffer, headerStart, readBuffer, 0, bytesRead - headerStart);
                    for (int k = 0; k < headerStart; k++) {
                        readBuffer[bytesRead - 1 - k] = 0;
                    }
                }

                int newLength = bytesRead - headerStart;
                // Appends the new bytes after the bufferedLength bytes already held, so 3 held
                // bytes plus a 10-byte read give totalLength 13.
                byte[] mergedBuffer = ByteArrayUtils.arraycopy(readBuffer, 0, currentBuffer, bufferedLength, newLength);
                int totalLength = bufferedLength + newLength;
                while (true) {
                    // Five or fewer bytes cannot hold a header plus any content, so they are kept,
                    // seekingHeader is cleared so the next read is appended unscanned, and
                    // ReceiveTimeout9 allows 1 s.
                    if (totalLength <= 5) {
                        if (timer2 == null) {
                            timer2 = new Timer();
                        }
                        timer2.schedule(new ReceiveTimeout9(this), 1000L);
                        currentBuffer = mergedBuffer;
                        seekingHeader = false;
                        break;
                    }

                    // Drops one leading byte at a time until the buffer starts with 0x1A.
                    if (mergedBuffer[0] != 26) {
                        DebugLog.debug("TjmCmdBase-receive", "----------包头第一个字节出错");
                        mergedBuffer = ByteArrayUtils.getByteArray(mergedBuffer, 1, totalLength - 1);
                        totalLength--;
                        continue;
                    }

                    // A wrong second byte keeps the buffer as it is and ends parsing for this
                    // read, with ReceiveTimeout8 allowing 2 s.
                    if (mergedBuffer[1] != 24) {
                        DebugLog.debug("TjmCmdBase-receive", "----------包头第二个字节出错");
                        Timer headerTimer = activeTimer == null ? new Timer() : activeTimer;
                        headerTimer.schedule(new ReceiveTimeout8(this), 2000L);
                        activeTimer = headerTimer;
                        currentBuffer = mergedBuffer;
                        break;
                    }

                    // Little-endian length that counts everything after the 5-byte header,
                    // checksum included, so a whole frame is payloadLength + 5 bytes. Example:
                    // bytes 3 and 4 of 8 and 0 describe a 13-byte frame.
                    int payloadLength = mergedBuffer[3] + mergedBuffer[4] * 256;
                    // 0xFF is accepted as well as the current number because the sequence reset
                    // request is sent with 0xFF.
                    if ((mergedBuffer[2] & 0xff) != sequenceNo && mergedBuffer[2] != -1) {
                        // Packet for another sequence number: drop it
                        payloadLength += 5;
                        // A foreign frame is zeroed only when all of it is buffered; a shorter
                        // tail makes totalLength 0 below, discarding it.
                        if (totalLength >= payloadLength) {
                            for (int k = 0; k < payloadLength; k++) {
                                mergedBuffer[k] = 0;
                            }
                        }
                        // When getByteArray returns null, a fresh buffer is used and the length
                        // arithmetic below decides what is kept.
                        byte[] remaining = ByteArrayUtils.getByteArray(mergedBuffer, payloadLength, totalLength - 1);
                        if (remaining == null) {
                            remaining = new byte[1024];
                        }
                        mergedBuffer = remaining;
                        int remainingLength = totalLength - payloadLength;
                        if (remainingLength < 0) {
                            totalLength = 0;
                        } else {
                            totalLength = remainingLength;
                        }
                        // More than 5 bytes left may hold another frame, so parsing goes on at
                        // once.
                        if (totalLength > 5) {
                            continue;
                        }
                        // One to five bytes left are kept for the next read, with ReceiveTimeout7
                        // allowing 4 s.
                        if (totalLength != 0) {
                            if (timer2 == null) {
                                timer2 = new Timer();
                            }
                            timer2.schedule(new ReceiveTimeout7(this), 4000L);
                            currentBuffer = mergedBuffer;
                            seekingHeader = false;
                            break;
                        }
                        // Nothing left: ReceiveTimeout6 allows 4 s and the next read is scanned
                        // for a header again.
                        Timer emptyTimer = activeTimer == null ? new Timer() : activeTimer;
                        emptyTimer.schedule(new ReceiveTimeout6(this), 4000L);
                        activeTimer = emptyTimer;
                    } else {
                        // Compares the declared length with the bytes after the header to decide
                        // between several frames, exactly one frame, or a partial frame.
                        int mergedPayloadLength = totalLength - 5;
                        if (payloadLength != mergedPayloadLength) {
                            // More than one frame is buffered: the first is parsed and the rest is
                            // kept for the next pass of the inner loop. Example: 20 bytes holding
                            // a 13-byte frame leave 7 bytes.
                            if (payloadLength < mergedPayloadLength) {
                                ReceivePackageInfo info = PacketCodec.parseResponse(ByteArrayUtils.getByteArray(mergedBuffer, 0, payloadLength + 4), sequenceNo);
                                // An unreadable frame ends the receive at once with whatever was
                                // collected.
                                if (info == null) {
                                    this.keepReceiving = false;
                                    currentBuffer = mergedBuffer;
                                    break;
                                }
                                // With ignoreCacheResponse set, a type 32 reply is skipped
                                // entirely: it is not collected, not counted, and parsing moves on
                                // to the next frame.
                                if (!this.ignoreCacheResponse || info.packageType != 32) {
                                    if (!PacketCodec.containsPacket(result, info)) {
                                        result.add(info);
                                    }
                                    ++responseCount;
                                    // Because callers pass false, the first accepted reply ends
                                    // receiving and any bytes behind it are not parsed.
                                    if (!stopAtFirst || responseCount >= stopCount) {
                                        this.keepReceiving = false;
                                        currentBuffer = mergedBuffer;
                                        break;
                                    }
                                }
                                payloadLength += 5;
                                mergedBuffer = ByteArrayUtils.getByteArray(mergedBuffer, payloadLength, totalLength - 1);
                                if (mergedBuffer == null) {
                                    mergedBuffer = new byte[1024];
                                    totalLength = 0;
                                    continue;
                                }
                                totalLength -= payloadLength;
                                continue;
                            }
                            // Fewer bytes than the frame needs: they are kept, the next read is
                            // appended without a header scan, and ReceiveTimeout5 allows 1 s.
                            if (timer2 == null) {
                                timer2 = new Timer();
                            }
                            timer2.schedule(new ReceiveTimeout5(this), 1000L);
                            currentBuffer = mergedBuffer;
                            seekingHeader = false;
                            break;
                        }

                        // Exactly one whole frame is buffered.
                        ReceivePackageInfo info = PacketCodec.parseResponse(ByteArrayUtils.getByteArray(mergedBuffer, 0, payloadLength + 4), sequenceNo);
                        if (info != null) {
                            if (!this.ignoreCacheResponse || info.packageType != 32) {
                                if (!PacketCodec.containsPacket(result, info)) {
                                    result.add(info);
                                }
                                ++responseCount;
                                if (!stopAtFirst || responseCount >= stopCount) {
                                    this.keepReceiving = false;
                                    currentBuffer = mergedBuffer;
                                    seekingHeader = true;
                                    break;
                                }
                            }
                            payloadLength += 5;
                            // Nothing follows the frame, which happens only when the reply was
                            // skipped, so ReceiveTimeout4 allows 4 s for the next read.
                            mergedBuffer = ByteArrayUtils.getByteArray(mergedBuffer, payloadLength, totalLength - 1);
                            if (mergedBuffer == null) {
                                byte[] emptyBuffer = new byte[1024];
                                Timer emptyTimer = activeTimer == null ? new Timer() : activeTimer;
                                emptyTimer.schedule(new ReceiveTimeout4(this), 4000L);
                                currentBuffer = emptyBuffer;
                                activeTimer = emptyTimer;
                                seekingHeader = true;
                                totalLength = 0;
                                break;
                            }
                            totalLength -= payloadLength;
                            seekingHeader = true;
                            continue;
                        }
                        // An unreadable frame ends the receive.
                        this.keepReceiving = false;
                    }
                    currentBuffer = mergedBuffer;
                    seekingHeader = true;
                    break;
                }
                // Carries the count of kept bytes into the next read so the new data is appended
                // after them.
                bufferedLength = totalLength;
                timer1 = activeTimer;
            } else if (bytesRead == -1 || bytesRead == -2 || bytesRead == -3) {
                TErrCode.setLastErrorCode(TErrCode.ER_RECV_SOCKET_ERROR);
                break;
            }
        }

        return result;
    }

    /**
     * Checks the reply's status flags in a fixed order and reports only the first one set, so a
     * reply with the cover open and no paper records the cover error; returns true if any flag
     * stopped the job.
     */
    private boolean handleError(ReceivePackageInfo info) {
        if (!info.isConnect) {
            TErrCode.setLastErrorCode(TErrCode.ER_CONNECT);
            TErrCode.setMessage("打印机未联机");
            return true;
        } else if (info.isMoneyBoxOpen) {
            TErrCode.setLastErrorCode(TErrCode.ER_MONEY_BOX_OPEN);
            TErrCode.setMessage("钱箱打开");
            return true;
        } else if (info.isCoverOpen) {
            TErrCode.setLastErrorCode(TErrCode.ER_COVER_OPEN);
            TErrCode.setMessage("上盖打开");
            return true;
        } else if (info.isPaperDeplenish) {
            TErrCode.setLastErrorCode(TErrCode.ER_PAPER_DEPLENISH);
            TErrCode.setMessage("纸尽");
            return true;
        } else if (info.isKnifeError) {
            TErrCode.setLastErrorCode(TErrCode.ER_KNIFE);
            TErrCode.setMessage("切刀故障");
            return true;
        } else if (info.isOtherError) {
            TErrCode.setLastErrorCode(TErrCode.ER_OTHER);
            TErrCode.setMessage("打印机过热");
            return true;
        } else {
            return false;
        }
    }

    private byte[] wrapPacket(byte[] content, int len) {
        int totalLen = len + 8;
        byte[] packet = new byte[totalLen];
        packet[0] = 27;
        packet[1] = 16;
        packet[2] = -77;
        packet[3] = 0;
        packet[4] = (byte) ((content.length + 6) >> 8);
        packet[5] = (byte) (content.length + 6 & 255);
        System.arraycopy(content, 0, packet, 6, len);

        int crcIndex = totalLen - 2;
        long crcValue = (long) (this.crc16(packet, crcIndex, 32773) & 0xffff);
        packet[crcIndex] = (byte) ((int) (crcValue & 255L));
        packet[totalLen - 1] = (byte) ((int) (crcValue >> 8 & 255L));
        return packet;
    }

    /**
     * Same 8-byte command as buildInitCommand except for the fifth byte; it travels as an ordinary
     * data packet, so it takes the next data sequence number.
     */
    private byte[] buildSyncCommand() {
        byte sync = 5;
        byte resetCmd = 7;
        return new byte[]{'\u001b', '\u001d', '\u001e', sync, resetCmd, '\u001b', '\u001d', '\u001f'};
    }

    /**
     * Asks the printer to restart numbering: packet type 23 with sequence byte 0xFF and length 4,
     * then a CRC32 of the first 5 bytes stored little-endian in bytes 5 to 8. Only a type 25 reply
     * with code 17 and no printer error counts as success, and then sequenceNo becomes 0.
     */
    private boolean resetSequence() {
        boolean resetSuccess = false;
        byte resetPkgType = 23;
        byte resetVerify = 4;

        byte[] resetPacket = new byte[]{'\u001a', resetPkgType, -1, resetVerify, 0, 0, 0, 0, 0};
        CRC32 crc32 = new CRC32();
        try {
            crc32.update(resetPacket, 0, resetPacket.length - 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long crcValue = crc32.getValue();
        resetPacket[5] = (byte) ((int) (crcValue & 255L));
        resetPacket[6] = (byte) ((int) (crcValue >> 8 & 255L));
        resetPacket[7] = (byte) ((int) (crcValue >> 16 & 255L));
        resetPacket[8] = (byte) ((int) (crcValue >> 24 & 255L));
        int sent = transport.write(resetPacket);
        DebugLog.info("TJmCmdBase-openTrans", "发送重置包序号指令长度：" + sent);

        if (sent == resetPacket.length) {
            // receivePackets accepts this reply even though sequenceNo has not changed, because
            // the reply carries 0xFF.
            List packets = receivePackets(false, 1);
            if (packets != null && !packets.isEmpty()) {
                for (ReceivePackageInfo info : (List<ReceivePackageInfo>) packets) {
                    if (info.packageType == 25) {
                        if (handleError(info)) {
                            return false;
                        }
                        if (info.result == 17) {
                            DebugLog.info("TJmCmdBase-reset", "接收到应答重置序号成功");
                            // advanceSequence wraps from 253 to 1, so 0 is used only by the first
                            // data packet after a reset.
                            sequenceNo = 0;
                            resetSuccess = true;
                        }
                    } else {
                        DebugLog.debug("resetPackage", "包类型不对");
                    }
                }
            } else {
                TErrCode.setMessage("打印机无响应");
            }
        } else {
            TErrCode.setMessage("发送错误");
        }

        // Any failure other than a reported printer error, including no reply or a wrong packet
        // type, ends with ER_SEND_RESET_PACKAGE_ERROR.
        if (!resetSuccess) {
            TErrCode.setLastErrorCode(TErrCode.ER_SEND_RESET_PACKAGE_ERROR);
        }

        DebugLog.info("TJmCmdBase-openTrans", "重置操作完成结果：" + resetSuccess);
        return resetSuccess;
    }

    /**
     * Succeeds only when sendPackets reports all 8 bytes, which needs a code 17 or 22 reply
     * without printer error flags.
     */
    private synchronized boolean sendInitCommand() {
        List packets = new ArrayList();
        packets.add(this.buildInitCommand());
        if (this.sendPackets(packets, 0) == this.buildInitCommand().length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same success rule as sendInitCommand; on failure pendingPackets is left pointing at this
     * one-packet list.
     */
    private synchronized boolean sendSyncCommand() {
        List packets = new ArrayList();
        packets.add(this.buildSyncCommand());
        if (this.sendPackets(packets, 0) == this.buildSyncCommand().length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps data numbers in 1 to 253: 0 becomes 1 and 253 wraps to 1. It also copies the number to
     * savedSequenceNo so control requests restore the latest value.
     */
    private void advanceSequence() {
        if (this.sequenceNo < 253) {
            ++this.sequenceNo;
        } else {
            this.sequenceNo = 1;
        }
        this.savedSequenceNo = this.sequenceNo;

    }

    private byte[] buildInitCommand() {
        byte initSub = 5;
        byte initSub2 = 6;
        return new byte[]{'\u001b', '\u001d', '\u001e', initSub, initSub2, '\u001b', '\u001d', '\u001f'};
    }

    /**
     * Stores the caller's list itself, so a later change to that list also changes what
     * startPrinting resends.
     */
    private synchronized void setPendingPackets(List packets, int position) {
        this.pendingPackets = packets;
        this.pendingStartIndex = position;
    }

    /**
     * Codes 17 and 22 mean accepted; 18 to 21 set a message and error codes 16465 to 16468 and
     * return false; any other code returns false without touching TErrCode. Example: code 23
     * returns false with the previous error left in place.
     */
    private boolean checkResultCode(ReceivePackageInfo info) {
        int errorCode;
        if (info.result == 18) {
            TErrCode.setMessage("数据包错误");
            errorCode = 16465;
        } else if (info.result == 19) {
            TErrCode.setMessage("数据校验错误");
            errorCode = 16466;
        } else if (info.result == 20) {
            TErrCode.setMessage("打印机接收缓冲区满");
            errorCode = 16467;
        } else if (info.result == 21) {
            TErrCode.setMessage("打印机接收数据超时");
            errorCode = 16468;
        } else {
            return info.result == 22 || info.result == 17;
        }

        TErrCode.setLastErrorCode(errorCode);
        return false;
    }

    /**
     * Sets ER_SOCKET_OPEN both when open fails and when there is no transport.
     */
    private boolean openTransport() {
        boolean opened = false;
        if (this.transport != null) {
            opened = this.transport.open();
            DebugLog.info("TJmCmdBase-openSocket", "打开socket连接：" + opened);
        }

        if (!opened) {
            TErrCode.setLastErrorCode(TErrCode.ER_SOCKET_OPEN);
            TErrCode.setMessage("打印机连接失败");
        }

        return opened;
    }

    /**
     * Raw write without framing or acknowledgement; returns 0 without a transport.
     */
    public synchronized int sendBytes(byte[] data) {
        return this.transport != null ? this.transport.write(data) : 0;
    }

    /**
     * Without anti-loss mode the data is written raw in one call and capped at 10240 bytes (-1
     * above that). With it, the data is split into packetSize chunks (0 means one packet) and sent
     * through sendPackets. Example: 5000 bytes all acknowledged return 5000 and set allSent; a
     * failure part way returns less, leaves allSent false, and startPrinting can resend from
     * pendingStartIndex.
     */
    public synchronized int sendData(byte[] data, int packetSize, int delayMs) {
        int totalSent = 0;
        if (!this.antiLossEnabled) {
            if (data.length > 10240) {
                TErrCode.setMessage("数据太大，在10K以内");
                TErrCode.setLastErrorCode(TErrCode.ER_DATA_TOO_LARGE);
                return -1;
            }

            totalSent = this.sendBytes(data);
        } else {
            this.sendDelayMs = delayMs;
            List packets;
            if (packetSize == 0) {
                packets = new ArrayList();
                packets.add(data);
            } else {
                packets = ByteArrayUtils.fen(data, packetSize);
            }

            this.allSent = false;
            // Set just before sending so stray type 32 replies cannot be taken as
            // acknowledgements; sendPackets clears it again.
            this.ignoreCacheResponse = true;
            totalSent = this.sendPackets(packets, 0);
            if (totalSent == data.length) {
                this.allSent = true;
            }
        }

        return totalSent;
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public void setCallback(PrintCommand.Callback cb) {
        this.callback = cb;
    }

    /**
     * Closes the connection and returns whatever transport.close() returns.
     */
    public boolean closeConnection() {
        boolean connected = false;
        if (this.transport != null) {
            connected = this.transport.close();
        }

        return connected;
    }

    /**
     * With the flag set, anti-loss mode follows the result of switchBidirectional; without it, the
     * mode is turned off and data goes out raw. If opening fails, the switch is not tried and the
     * mode keeps its earlier value.
     */
    public boolean openConnection(boolean needSwitchBidirectional) {
        boolean success = openTransport();
        if (needSwitchBidirectional) {
            if (success) {
                success = switchBidirectional();
                if (!success) {
                    TErrCode.setLastErrorCode(TErrCode.ER_SWITCH_PROTOCOL);
                }

                DebugLog.info("TJmCmdBase-openTrans", "切换结果：" + success);
            }
        } else {
            this.antiLossEnabled = false;
        }

        DebugLog.info("TJmCmdBase-openTrans", "打开连接结果（socket和切换操作都完成）：" + success);
        return success;
    }

    /**
     * Returns data only for a USB transport; every other transport gives null.
     */
    public byte[] readResponse(int timeout) {
        byte[] data = null;
        if (this.transport instanceof UsbTransport) {
            data = ((UsbTransport) this.transport).queryStatus(timeout);
        }

        return data;
    }

    /**
     * Always returns null in this class.
     */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        return null;
    }

    /**
     * Always returns null in this class.
     */
    public byte[] stringToBytes(String text) {
        return null;
    }

    /**
     * Requests a printer cache clear: type 20, a random sequence number, length 14, a fixed
     * 10-byte body and a CRC32 of the first 15 bytes in the last 4. Only a type 32 reply counts as
     * success. Code 22 sends a new request; codes 18 to 21 resend while retryCount is under 3;
     * code 17 fails only when a printer flag is set.
     */
    public boolean clearCache() {
        if (!this.antiLossEnabled) {
            TErrCode.setMessage("未开启防丢单功能，无法使用");
            TErrCode.setLastErrorCode(TErrCode.ER_UNSUPPORT);
            return false;
        }

        boolean success = false;
        this.cacheCleared = false;
        Random myRandom = new Random();
        this.savedSequenceNo = this.sequenceNo;
        // Changing the sequence number means data packets sent meanwhile on this instance would
        // carry the wrong number.
        this.sequenceNo = myRandom.nextInt(254);
        byte[] packet = new byte[19];
        packet[0] = 26;
        packet[1] = 20;
        packet[2] = (byte) this.sequenceNo;
        packet[3] = (byte) 14;
        packet[4] = (byte) 0;
        // Fixed request body copied into bytes 5 to 14.
        byte[] fixedData = new byte[]{16, 20, 8, 1, 3, 20, 1, 6, 2, 8};
        for (int i = 0; i < fixedData.length; i++) {
            packet[i + 5] = fixedData[i];
        }

        CRC32 crc32 = new CRC32();
        try {
            crc32.update(packet, 0, packet.length - 4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long crcValue = crc32.getValue();
        packet[15] = (byte) ((int) (crcValue & 255L));
        packet[16] = (byte) ((int) (crcValue >> 8 & 255L));
        packet[17] = (byte) ((int) (crcValue >> 16 & 255L));
        packet[18] = (byte) ((int) (crcValue >> 24 & 255L));
        // Expects the whole 19-byte packet written in one call; a short write ends with only the
        // send error message and ER_CLEAN_CACHE_ERROR.
        if (this.transport.write(packet) == packet.length) {
            List responses = this.receivePackets(false, 1);
            if (responses != null && !responses.isEmpty()) {
                for (ReceivePackageInfo info : (List<ReceivePackageInfo>) responses) {
                    if (info.packageType == 32) {
                        DebugLog.debug("缓存", "清除缓存成功");
                        this.cacheCleared = true;
                        success = true;
                        continue;
                    }

                    if (info.packageType != 25) {
                        continue;
                    }

                    // Code 22 starts a fresh request with a new random number and does not add to
                    // retryCount.
                    if (info.result == 22) {
                        return this.clearCache();
                    }

                    String errorMessage;
                    if (info.result == 18) {
                        if (this.retryCount < 3) {
                            ++this.retryCount;
                            DebugLog.debug("TjmCmdBase-sendData", "----------再次发送传输错误的数据包：" + this.retryCount + "次");
                            return this.clearCache();
                        }

                        DebugLog.debug("TjmCmdBase-sendData", "-------------- 3次失败,包序号：" + this.sequenceNo);
                        errorMessage = "数据包错误";
                    } else if (info.result == 19) {
                        if (this.retryCount < 3) {
                            ++this.retryCount;
                            DebugLog.debug("TjmCmdBase-sendData", "----------再次发送传输错误的数据包：" + this.retryCount + "次");
                            return this.clearCache();
                        }

                        DebugLog.debug("TjmCmdBase-sendData", "-------------- 3次失败,包序号：" + this.sequenceNo);
                        errorMessage = "数据校验错误";
                    } else if (info.result == 20) {
                        if (this.retryCount < 3) {
                            ++this.retryCount;
                            DebugLog.debug("TjmCmdBase-sendData", "----------再次发送传输错误的数据包：" + this.retryCount + "次");
                            return this.clearCache();
                        }

                        DebugLog.debug("TjmCmdBase-sendData", "-------------- 3次失败,包序号：" + this.sequenceNo);
                        errorMessage = "接收缓冲区满";
                    } else {
                        if (info.result != 21) {
                            // A code 17 reply without a printer flag is not a success: the clear
                            // is confirmed only by a type 32 reply.
                            if (info.result == 17 && this.handleError(info)) {
                                return false;
                            }
                            continue;
                        }

                        if (this.retryCount < 3) {
                            ++this.retryCount;
                            DebugLog.debug("TjmCmdBase-sendData", "----------再次发送传输错误的数据包：" + this.retryCount + "次");
                            return this.clearCache();
                        }

                        DebugLog.debug("TjmCmdBase-sendData", "-------------- 3次失败,包序号：" + this.sequenceNo);
                        errorMessage = "数据接收超时";
                    }

                    TErrCode.setMessage(errorMessage);
                    break;
                }
            } else {
                TErrCode.setMessage("打印机无响应");
            }
        } else {
            TErrCode.setMessage("发送错误");
        }

        if (!success) {
            TErrCode.setLastErrorCode(TErrCode.ER_CLEAN_CACHE_ERROR);
        }

        // Puts back the number saved when this call began, so the data sequence is unchanged by
        // the request.
        this.sequenceNo = this.savedSequenceNo;
        return success;
    }

    /**
     * Tries up to 11 reads with 500 ms pauses between empty ones, about 5.5 s in all; it returns
     * the first positive count, or else the last read's result (0 or negative), which is also 0
     * without a transport.
     */
    public int receiveBytes(byte[] buffer) {
        int rcvLen = 0;
        if (this.transport != null) {
            int i = 0;

            while (i <= 10) {
                rcvLen = this.transport.readBlocking(buffer, true);
                if (rcvLen > 0) {
                    return rcvLen;
                }

                try {
                    Thread.sleep(500L);
                    ++i;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return rcvLen;
    }

    /**
     * Carries out the first unfinished part of the anti-loss print flow and returns its result:
     * setup (status check, cache clear, sequence reset, init command), then a resend of pending
     * packets, then the sync command and a poll until printing ends. A call that finishes setup
     * sends no data, and each setup step is skipped while its flag is set, so repeated calls pick
     * up at the step that failed.
     */
    public synchronized boolean startPrinting() {
        if (!this.antiLossEnabled) {
            TErrCode.setMessage("未开启防丢单功能，无法使用");
            TErrCode.setLastErrorCode(TErrCode.ER_UNSUPPORT);
            return false;
        } else {
            // Wi-Fi is always closed and reopened, with a 500 ms pause between; Bluetooth is
            // reopened only when checkTransportReady reports no permission.
            if (this.transport instanceof WifiTransport) {
                this.transport.close();

                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!this.openTransport()) {
                    TErrCode.setMessage("打印机连接失败");
                    return false;
                }
            } else if (this.transport instanceof BluetoothTransport) {
                if (!this.checkTransportReady() && !this.openTransport()) {
                    TErrCode.setMessage("打印机连接失败");
                    return false;
                }
            }

            if (!this.initialized) {
                if (!this.prepared) {
                    // A previous status check left the unfinished-task error, so the cache is
                    // cleared and a sync sent, with a 1 s pause, before the status is checked
                    // again.
                    if (TErrCode.jmGetLastErrorCode() == TErrCode.ER_UNFINISH_PRINT_TASK_ERROR) {
                        if (!this.cacheCleared) {
                            this.cacheCleared = this.clearCache();
                            if (!this.cacheCleared) {
                                return false;
                            }
                        }

                        this.startCommandSent = this.sendSyncCommand();
                        if (!this.startCommandSent) {
                            return false;
                        }

                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    byte[] statusResponse = this.queryPrinterStatus();
                    if (statusResponse == null) {
                        TErrCode.setLastErrorCode(TErrCode.ER_REGET_PRINTER_STATUS_ERROR);
                        this.prepared = false;
                        return false;
                    }

                    // Only the first byte of the status reply is decoded.
                    PrinterStatusInfo info = PacketCodec.parseStatus(statusResponse[0]);
                    if (info.isCoverOpen) {
                        TErrCode.setMessage("上盖打开");
                        TErrCode.setLastErrorCode(TErrCode.ER_COVER_OPEN);
                        this.prepared = false;
                        return false;
                    }

                    if (info.isPaperDeplenish) {
                        TErrCode.setMessage("纸尽");
                        TErrCode.setLastErrorCode(TErrCode.ER_PAPER_DEPLENISH);
                        this.prepared = false;
                        return false;
                    }

                    if (info.isKnifeError) {
                        TErrCode.setMessage("切刀故障");
                        TErrCode.setLastErrorCode(TErrCode.ER_KNIFE);
                        return false;
                    }

                    if (info.isPrinting) {
                        TErrCode.setMessage("有未完成的打印任务");
                        TErrCode.setLastErrorCode(TErrCode.ER_UNFINISH_PRINT_TASK_ERROR);
                        this.prepared = false;
                        return false;
                    }

                    this.prepared = true;
                }

                // Steps run in a fixed order: cache clear, sequence reset, then init; the init
                // command is the first data packet after the reset, so it goes out with number 0.
                if (!this.cacheCleared) {
                    this.cacheCleared = this.clearCache();
                    if (!this.cacheCleared) {
                        TErrCode.setLastErrorCode(TErrCode.ER_RESEND_CLEAN_CACHE_ERROR);
                        return false;
                    }
                }

                if (!this.transportReady) {
                    this.transportReady = this.resetSequence();
                    if (!this.transportReady) {
                        TErrCode.setLastErrorCode(TErrCode.ER_RESEND_RESET_PACKAGE_ERROR);
                        return false;
                    }
                }

                if (!this.resetDone) {
                    this.resetDone = this.sendInitCommand();
                    if (!this.resetDone) {
                        return false;
                    }
                }

                this.initialized = true;
                return this.initialized;
            } else if (!this.allSent) {
                // Resends from the saved index, then compares the result with the payload bytes
                // still pending. Example: payloads of 1000, 1000 and 500 bytes with index 1 need
                // exactly 1500.
                if (pendingPackets != null) {
                    int total = this.sendPackets(pendingPackets, this.pendingStartIndex);
                    int packetTotalLen = 0;

                    for (int i = this.pendingStartIndex; i < pendingPackets.size(); ++i) {
                        packetTotalLen += ((byte[]) pendingPackets.get(i)).length;
                    }

                    if (total == packetTotalLen) {
                        this.allSent = true;
                        return true;
                    }

                    this.allSent = false;
                    return false;
                }

                // Without a pending list, for example when sendData was never called in anti-loss
                // mode, this part cannot succeed.
                this.allSent = false;
                return false;
            } else if (!this.printingDone) {
                if (!this.startCommandSent) {
                    // Sync must use the data sequence number saved by the last sent packet, not a
                    // control query's random one.
                    this.sequenceNo = this.savedSequenceNo;
                    this.startCommandSent = this.sendSyncCommand();
                    if (!this.startCommandSent) {
                        // After an aborted send the saved number steps back one, undoing the
                        // advance sendPackets makes when an acknowledged packet reports a printer
                        // error; a result of -1 from 0 is turned into 1 by sendPackets.
                        if (this.sendAborted) {
                            this.savedSequenceNo = this.sequenceNo - 1;
                        } else {
                            this.savedSequenceNo = this.sequenceNo;
                        }

                        return false;
                    }
                }

                // Polls the status once a second up to 61 times. A stop in printing sets prepared
                // and printingDone and returns true unless an error happened during printing; a
                // flagged problem while printing returns false.
                if (!this.prepared) {
                    int attempt = 0;

                    while (attempt <= 60) {
                        attempt++;
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        byte[] statusData = this.queryPrinterStatus();
                        if (statusData == null) {
                            this.prepared = false;
                            this.printingDone = false;
                            return false;
                        }

                        PrinterStatusInfo status = PacketCodec.parseStatus(statusData[0]);
                        if (status.isPrinting) {
                            if (status.isPaperDeplenish) {
                                TErrCode.setMessage("纸尽");
                                TErrCode.setLastErrorCode(TErrCode.ER_PAPER_DEPLENISH);
                                return false;
                            }

                            if (status.isCoverOpen) {
                                TErrCode.setMessage("上盖打开");
                                TErrCode.setLastErrorCode(TErrCode.ER_COVER_OPEN);
                                return false;
                            }

                            if (status.isKnifeError) {
                                TErrCode.setMessage("切刀故障");
                                TErrCode.setLastErrorCode(TErrCode.ER_KNIFE);
                                return false;
                            }

                            if (status.isOverHeat) {
                                TErrCode.setMessage("打印机过热");
                                TErrCode.setLastErrorCode(TErrCode.ER_OTHER);
                                return false;
                            }
                        } else {
                            this.prepared = true;
                            this.printingDone = true;
                            if (status.isHadPrinterError) {
                                TErrCode.setMessage("打印途中出现错误");
                                TErrCode.setLastErrorCode(TErrCode.ER_PRINTING_ERROR);
                                return false;
                            }

                            return true;
                        }
                    }

                    // Still printing after every poll also returns true, but printingDone stays
                    // false, so the next call polls again.
                    DebugLog.debug("finishSendData", "正在打印");
                    return true;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Asks for the printer status: type 19, a random sequence number, body {16, 4, 16}, length 7
     * in bytes 3 and 4, and a CRC32 of the first 8 bytes in bytes 8 to 11. The content of a type
     * 32 reply is returned, and its first byte is what callers decode. Returns null and sets
     * ER_GET_PRINTER_STATUS_ERROR when no status arrives.
     */
    public byte[] queryPrinterStatus() {
        byte[] statusCode = null;
        if (!this.antiLossEnabled) {
            TErrCode.setMessage("未开启防丢单功能，无法使用");
            TErrCode.setLastErrorCode(TErrCode.ER_UNSUPPORT);
            return null;
        }

        Random myRandom = new Random();
        this.savedSequenceNo = this.sequenceNo;
        this.sequenceNo = myRandom.nextInt(254);
        byte[] statusCmd = new byte[]{16, 4, 16};
        byte[] packet = new byte[12];
        packet[0] = 26;
        packet[1] = 19;
        packet[2] = (byte) this.sequenceNo;
        packet[3] = (byte) ((statusCmd.length + 4) & 255);
        packet[4] = (byte) ((statusCmd.length + 4) >> 8 & 255);
        for (int i = 0; i < statusCmd.length; i++) {
            packet[i + 5] = statusCmd[i];
        }

        CRC32 crc32 = new CRC32();
        try {
            crc32.update(packet, 0, packet.length - 4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long crcValue = crc32.getValue();
        packet[8] = (byte) ((int) (crcValue & 0xFFL));
        packet[9] = (byte) ((int) (crcValue >> 8 & 0xFFL));
        packet[10] = (byte) ((int) (crcValue >> 16 & 0xFFL));
        packet[11] = (byte) ((int) (crcValue >> 24 & 0xFFL));
        if (this.transport.write(packet) == packet.length) {
            statusCode = null;
            int attempt = 0;
            // The loop body runs exactly once, since attempt becomes 1 and then 2.
            while (++attempt <= 1) {
                List statusResponses = this.receivePackets(false, 1);
                String errorMessage;
                responseCheck:
                {
                    if (statusResponses != null && !statusResponses.isEmpty()) {
                        for (ReceivePackageInfo info : (List<ReceivePackageInfo>) statusResponses) {
                            if (info.packageType == 32) {
                                statusCode = info.contentData;
                                this.retryCount = 0;
                                continue;
                            }

                            if (info.packageType == 25) {
                                // Code 22 sends a new request without adding to retryCount; codes
                                // 18 to 21 resend while retryCount is under 3, each resend
                                // choosing a new random number.
                                if (info.result == 22) {
                                    return this.queryPrinterStatus();
                                }

                                if (info.result == 18) {
                                    if (this.retryCount >= 3) {
                                        errorMessage = "数据包错误";
                                        break responseCheck;
                                    }
                                } else if (info.result == 19) {
                                    if (this.retryCount >= 3) {
                                        errorMessage = "数据校验错误";
                                        break responseCheck;
                                    }
                                } else if (info.result == 20) {
                                    if (this.retryCount >= 3) {
                                        errorMessage = "接收缓冲区满";
                                        break responseCheck;
                                    }
                                } else {
                                    if (info.result != 21) {
                                        continue;
                                    }
                                    if (this.retryCount >= 3) {
                                        errorMessage = "数据接收超时";
                                        break responseCheck;
                                    }
                                }

                                ++this.retryCount;
                                return this.queryPrinterStatus();
                            }
                        }
                        // Reached after a reply was handled without an error message; the loop
                        // then ends.
                        continue;
                    }

                    errorMessage = "打印机无响应";
                }
                TErrCode.setMessage(errorMessage);
            }
        } else {
            TErrCode.setMessage("发送错误");
        }

        if (statusCode == null) {
            TErrCode.setLastErrorCode(TErrCode.ER_GET_PRINTER_STATUS_ERROR);
        }

        // Restores the number saved at entry so data sequence numbering carries on unchanged.
        this.sequenceNo = this.savedSequenceNo;
        return statusCode;
    }

    /**
     * Reports the transport's permission check; false without a transport.
     */
    public boolean checkTransportReady() {
        return this.transport != null ? this.transport.hasPermission() : false;
    }

    @Override
    protected void finalize() throws Throwable {
        this.transport = null;
        this.dataCache = null;
        super.finalize();
    }

    /**
     * Sends a raw challenge of 4 random bytes and checks that bytes 2 to 5 of the reply equal the
     * CRC32 of those 4 bytes, little-endian. Byte 0 is returned as the device type, byte 1 must be
     * at least 4, and bytes from 9 on become responseText. Example: a 15-byte reply that passes
     * the check gives 6 text bytes. Returns -1 on failure.
     */
    public int queryDeviceInfo() {
        byte[] deviceInfo = new byte[128];
        Random myRandom = new Random();
        byte[] CommandByte = new byte[4];

        for (int i = 0; i <= 3; ++i) {
            // Mixes a random number with the clock to make each challenge byte; only its CRC32
            // matters to the check.
            CommandByte[i] = (byte) ((int) (Math.abs(myRandom.nextInt(255)) * System.currentTimeMillis() % 256L));
        }

        byte[] command = new byte[]{27, 29, 30, 4, 15, 4, CommandByte[0], CommandByte[1], CommandByte[2], CommandByte[3], 27, 29, 31};
        CRC32 crc32 = new CRC32();

        try {
            crc32.update(CommandByte);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long crcValue = crc32.getValue();
        // Raw write with an 800 ms pause before reading, so the printer has time to answer.
        int sendLen = this.sendBytes(command);

        try {
            Thread.sleep(800L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (sendLen > 1) {
            int rcvLen = this.receiveBytes(deviceInfo);
            if (rcvLen >= 2) {
                byte deviceType = deviceInfo[0];
                // A second byte below 4 is reported as a send error rather than a receive error.
                if (deviceInfo[1] >= 4) {
                    if (rcvLen >= 6) {
                        long crcCode = (deviceInfo[2] & 0xffL) + ((deviceInfo[3] & 0xffL) << 8) + ((deviceInfo[4] & 0xffL) << 16) + ((deviceInfo[5] & 0xffL) << 24);
                        if (crcCode == crcValue) {
                            if (rcvLen > 9) {
                                int length = rcvLen - 9;
                                byte[] extName = new byte[length];
                                for (int i = 0; i < length; i++) {
                                    extName[i] = deviceInfo[i + 9];
                                }
                                responseText = new String(extName);
                            }
                            // The device type byte is widened with its sign, so values of 128 and
                            // up come back negative.
                            return deviceType;
                        }

                        TErrCode.setLastErrorCode(TErrCode.ER_RECV_DATA_ERROR);
                    } else {
                        TErrCode.setLastErrorCode(TErrCode.ER_RECV_DATA_ERROR);
                    }
                } else {
                    TErrCode.setLastErrorCode(TErrCode.ER_SEND_DATA_ERROR);
                }
            } else {
                TErrCode.setLastErrorCode(TErrCode.ER_RECV_NULL);
            }
        } else {
            TErrCode.setLastErrorCode(TErrCode.ER_RECV_NULL);
        }

        return -1;
    }

    /**
     * Framed form of the device-info challenge: type 22, a random sequence number, length 8, and 4
     * random bytes. Two CRC32 values are taken: one over the 9-byte header and challenge, placed
     * in bytes 9 to 12, and one over the challenge alone, which the reply must echo in bytes 2 to
     * 5 of its content. Returns content byte 0, or -1 with an error code.
     */
    public int queryDeviceState() {
        Random myRandom = new Random();
        byte[] CommandByte = new byte[4];

        for (int i = 0; i <= 3; ++i) {
            CommandByte[i] = (byte) ((int) (Math.abs(myRandom.nextInt(255)) * System.currentTimeMillis() % 256L));
        }

        this.savedSequenceNo = this.sequenceNo;
        this.sequenceNo = myRandom.nextInt(254);
        byte[] packet = new byte[13];
        packet[0] = 26;
        packet[1] = 22;
        packet[2] = (byte) this.sequenceNo;
        packet[3] = 8;
        packet[4] = 0;
        packet[5] = CommandByte[0];
        packet[6] = CommandByte[1];
        packet[7] = CommandByte[2];
        packet[8] = CommandByte[3];
        CRC32 crc32 = new CRC32();

        try {
            // The frame checksum covers the header and the challenge, the first 9 bytes.
            crc32.update(packet, 0, 9);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long crcSend = crc32.getValue();
        CRC32 dataCrc32 = new CRC32();

        try {
            // Only this checksum of the 4 challenge bytes is compared with the reply.
            dataCrc32.update(packet, 5, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long crcData = dataCrc32.getValue();
        packet[9] = (byte) ((int) (crcSend & 255L));
        packet[10] = (byte) ((int) (crcSend >> 8 & 255L));
        packet[11] = (byte) ((int) (crcSend >> 16 & 255L));
        packet[12] = (byte) ((int) (crcSend >> 24 & 255L));
        if (this.transport == null) {
            return -1;
        }

        if (this.transport.write(packet) == packet.length) {
            ReceivePackageInfo cachePkgInfo = null;
            int retryTime = 0;
            boolean cachePackageExist = false;
            while (++retryTime <= 1) {
                // Only type 32 replies count; code 22 sends a new request, code 17 keeps the
                // reply, and any other code marks it missing.
                for (ReceivePackageInfo info : (List<ReceivePackageInfo>) this.receivePackets(false, 1)) {
                    if (info.packageType == 32) {
                        if (info.result == 22) {
                            return this.queryDeviceState();
                        }

                        if (info.result == 17) {
                            cachePkgInfo = info;
                            cachePackageExist = true;
                            continue;
                        }

                        cachePackageExist = false;
                    }
                }

                if (cachePackageExist) {
                    break;
                }
            }

            // The data number is restored first, then moved on by one when a type 32, code 17
            // reply arrived.
            this.sequenceNo = this.savedSequenceNo;
            if (cachePackageExist) {
                this.advanceSequence();
            }

            int errorCode;
            if (cachePkgInfo != null) {
                if (cachePkgInfo.result != 17) {
                    TErrCode.setLastErrorCode(TErrCode.ER_SEND_DATA_ERROR);
                    return -1;
                }

                byte[] cacheContent = cachePkgInfo.contentData;
                if (cacheContent == null) {
                    TErrCode.setLastErrorCode(TErrCode.ER_SEND_DATA_ERROR);
                    return -1;
                }

                int length = cacheContent.length;
                // Needs at least 6 content bytes, a second byte of at least 4, and the echoed
                // checksum, read little-endian, equal to crcData.
                if (length >= 6 && cacheContent[1] >= 4 && (cacheContent[2] & 0xffL) + ((cacheContent[3] & 0xffL) << 8)
                        + ((cacheContent[4] & 0xffL) << 16) + ((cacheContent[5] & 0xffL) << 24) == crcData) {
                    if (length > 9) {
                        int textLength = length - 9;
                        byte[] text = new byte[textLength];
                        for (int i = 0; i < textLength; ++i) {
                            text[i] = cacheContent[i + 9];
                        }
                        responseText = new String(text);
                    }

                    return cacheContent[0];
                }

                // A reply arrived but failed the check; 1281 below means no type 32, code 17 reply
                // arrived.
                errorCode = 1282;
            } else {
                errorCode = 1281;
            }

            TErrCode.setLastErrorCode(errorCode);
            return -1;
        }

        TErrCode.setLastErrorCode(TErrCode.ER_SEND_DATA_ERROR);
        return -1;
    }

    /**
     * Asks the printer to switch to acknowledged mode: type 21, a random sequence number, length
     * 5, body byte 1, and a CRC32 of the first 6 bytes in the last 4. A type 25 reply with code 17
     * succeeds and code 22 sends a new request; the result becomes antiLossEnabled.
     */
    public boolean switchBidirectional() {
        boolean bidirectional = false;
        Random myRandom = new Random();
        this.savedSequenceNo = this.sequenceNo;
        this.sequenceNo = myRandom.nextInt(254);
        byte[] packet = new byte[10];
        packet[0] = 26;
        packet[1] = 21;
        packet[2] = (byte) this.sequenceNo;
        packet[3] = 5;
        packet[4] = 0;
        packet[5] = 1;
        CRC32 crc32 = new CRC32();

        try {
            crc32.update(packet, 0, packet.length - 4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long crcValue = crc32.getValue();
        packet[6] = (byte) ((int) (crcValue & 0xFFL));
        packet[7] = (byte) ((int) (crcValue >> 8 & 0xFFL));
        packet[8] = (byte) ((int) (crcValue >> 16 & 0xFFL));
        packet[9] = (byte) ((int) (crcValue >> 24 & 0xFFL));
        int sent = this.transport.write(packet);
        if (sent == packet.length) {
            List packageList = this.receivePackets(false, 1);
            if (packageList != null && !packageList.isEmpty()) {
                for (ReceivePackageInfo info : (List<ReceivePackageInfo>) packageList) {
                    if (info.packageType == 25 && (info.result == 17 || info.result == 22)) {
                        if (info.result == 22) {
                            bidirectional = this.switchBidirectional();
                            continue;
                        }

                        DebugLog.info("TJmCmdBase-openTrans", "切换双向成功");
                        bidirectional = true;
                    }
                }
            } else {
                // No reply or a short write also closes the transport, so openConnection returns
                // false with the link closed.
                TErrCode.setMessage("打印机无响应");
                this.transport.close();
            }
        } else {
            TErrCode.setMessage("发送错误");
            this.transport.close();
        }

        this.sequenceNo = this.savedSequenceNo;
        // Anti-loss mode follows this call's result, so a failed switch turns it off.
        this.antiLossEnabled = bidirectional;
        return bidirectional;
    }

    /**
     * Wraps up to 10 bytes in a raw command: 27 29 30 4 24 0, the length, the data, then 27 29 31;
     * more than 10 bytes returns 0 and sends nothing. Example: 3 data bytes make a 13-byte
     * command.
     */
    public int sendShortData(byte[] data) {
        int length = data.length;
        if (length > 10) {
            return 0;
        } else {
            byte mainCmd = 4;
            byte subCmd = 24;
            byte reserved = 0;
            byte[] sendData = new byte[length + 10];
            sendData[0] = 27;
            sendData[1] = 29;
            sendData[2] = 30;
            sendData[3] = mainCmd;
            sendData[4] = subCmd;
            sendData[5] = reserved;
            // Masking keeps the length to 4 bits, enough for the allowed 0 to 10.
            sendData[6] = (byte) (length & 0xf);
            System.arraycopy(data, 0, sendData, 7, length);
            sendData[length + 7] = 27;
            sendData[length + 8] = 29;
            sendData[length + 9] = 31;
            return this.transport != null ? this.transport.write(sendData) : 0;
        }
    }

    /**
     * Bitwise CRC over the first len bytes: each data bit, highest first, is shifted into c, and
     * the polynomial is XORed in whenever flag was set before the shift. c is not masked, so
     * callers keep only its low 16 bits, as wrapPacket does.
     */
    int crc16(byte[] data, int len, int polynomial) {
        int c = 0;

        int i1;
        for (i1 = 0; i1 < len; ++i1) {
            for (int exp = 0; exp < 8; ++exp) {
                boolean flag = (c & '耀') == '耀';
                c <<= 1;
                if ((data[i1] << exp & 128) == 128) {
                    c |= 1;
                }

                if (flag) {
                    c ^= polynomial;
                }
            }
        }

        // Sixteen more shifts with no data bits push the last input through the register.
        for (i1 = 0; i1 < 16; ++i1) {
            boolean flag = (c & '耀') == '耀';
            c <<= 1;
            if (flag) {
                c ^= polynomial;
            }
        }

        return c;
    }

    /**
     * Sends the sync command, reconnecting first when checkTransportReady reports no permission,
     * then polls the status once a second up to 61 times. It returns true when printing stops
     * without an error, and also when printing is still going after the last poll; a cover, paper,
     * cutter or heat problem during printing returns false.
     */
    public synchronized boolean waitUntilPrinted() {
        if (!this.antiLossEnabled) {
            TErrCode.setMessage("未开启防丢单功能，无法使用");
            TErrCode.setLastErrorCode(TErrCode.ER_UNSUPPORT);
            return false;
        } else {
            // Clears the end-of-job flags so a later startPrinting repeats the sync and the poll
            // if this call fails.
            this.printingDone = false;
            this.startCommandSent = false;
            this.prepared = false;
            if (!this.checkTransportReady() && !this.openTransport()) {
                TErrCode.setMessage("打印机连接失败");
                return false;
            } else {
                this.startCommandSent = this.sendSyncCommand();
                if (!this.startCommandSent) {
                    // Picks the number for the next sync attempt the same way startPrinting does
                    // after a failed sync.
                    if (this.sendAborted) {
                        this.savedSequenceNo = this.sequenceNo - 1;
                    } else {
                        this.savedSequenceNo = this.sequenceNo;
                    }

                    return false;
                } else {
                    int attempt = 0;

                    while (attempt <= 60) {
                        attempt++;
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        byte[] statusData = this.queryPrinterStatus();
                        if (statusData == null) {
                            this.prepared = false;
                            this.printingDone = false;
                            return false;
                        }

                        PrinterStatusInfo status = PacketCodec.parseStatus(statusData[0]);
                        if (status.isPrinting) {
                            if (status.isPaperDeplenish) {
                                TErrCode.setMessage("纸尽");
                                TErrCode.setLastErrorCode(TErrCode.ER_PAPER_DEPLENISH);
                                return false;
                            }

                            if (status.isCoverOpen) {
                                TErrCode.setMessage("上盖打开");
                                TErrCode.setLastErrorCode(TErrCode.ER_COVER_OPEN);
                                return false;
                            }

                            if (status.isKnifeError) {
                                TErrCode.setMessage("切刀故障");
                                TErrCode.setLastErrorCode(TErrCode.ER_KNIFE);
                                return false;
                            }

                            if (status.isOverHeat) {
                                TErrCode.setMessage("打印机过热");
                                TErrCode.setLastErrorCode(TErrCode.ER_OTHER);
                                return false;
                            }
                        } else {
                            this.prepared = true;
                            this.printingDone = true;
                            if (status.isHadPrinterError) {
                                TErrCode.setMessage("打印途中出现错误");
                                TErrCode.setLastErrorCode(TErrCode.ER_PRINTING_ERROR);
                                return false;
                            }

                            return true;
                        }
                    }

                    DebugLog.debug("finishSendData", "正在打印");
                    return true;
                }
            }
        }
    }

    /**
     * Starts a job in anti-loss mode: it clears all setup flags, checks the status, then clears
     * the cache, resets the sequence and sends the init command, stopping at the first failure.
     * The flags record how far it got, so startPrinting can carry on from the failed step.
     */
    public synchronized boolean preSendData() {
        if (!this.antiLossEnabled) {
            TErrCode.setMessage("未开启防丢单功能，无法使用");
            TErrCode.setLastErrorCode(TErrCode.ER_UNSUPPORT);
            return false;
        } else {
            this.initialized = false;
            this.prepared = false;
            this.transportReady = false;
            this.cacheCleared = false;
            this.resetDone = false;
            // A failed status query returns false with its own error code left in TErrCode.
            byte[] statusData = this.queryPrinterStatus();
            if (statusData == null) {
                return false;
            } else {
                PrinterStatusInfo info = PacketCodec.parseStatus(statusData[0]);
                if (info.isCoverOpen) {
                    TErrCode.setMessage("上盖打开");
                    TErrCode.setLastErrorCode(TErrCode.ER_COVER_OPEN);
                    return false;
                } else if (info.isPaperDeplenish) {
                    TErrCode.setMessage("纸尽");
                    TErrCode.setLastErrorCode(TErrCode.ER_PAPER_DEPLENISH);
                    return false;
                } else if (info.isKnifeError) {
                    TErrCode.setMessage("切刀故障");
                    TErrCode.setLastErrorCode(TErrCode.ER_KNIFE);
                    return false;
                } else if (info.isPrinting) {
                    TErrCode.setMessage("有未完成的打印任务");
                    TErrCode.setLastErrorCode(TErrCode.ER_UNFINISH_PRINT_TASK_ERROR);
                    return false;
                } else {
                    this.prepared = true;
                    this.cacheCleared = this.clearCache();
                    if (!this.cacheCleared) {
                        DebugLog.debug("preSendData", "清除不成功");
                        return false;
                    } else {
                        this.transportReady = this.resetSequence();
                        if (!this.transportReady) {
                            DebugLog.debug("preSendData", "重置不成功");
                            return false;
                        } else {
                            // The init command is the first data packet after the reset, so it
                            // carries number 0 and the data that follows starts at 1.
                            this.resetDone = this.sendInitCommand();
                            if (!this.resetDone) {
                                DebugLog.debug("preSendData", "发送开始指令不成功");
                            }

                            this.initialized = this.resetDone;
                            return this.initialized;
                        }
                    }
                }
            }
        }
    }

    public boolean isExpired() {
        boolean expired = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        String dateTimeText = dateFormat.format(new Date());
        String endTime = "2013";
        if (dateTimeText.compareTo(endTime) <= 0) {
            expired = true;
        }

        return expired;
    }

    public void clearCallback() {
        if (this.callback != null) {
            this.callback = null;
        }

    }

    /**
     * Returns the text from the last successful device info or device state reply; it keeps that
     * value until another such reply replaces it.
     */
    public String getResponseText() {
        return this.responseText;
    }
}
