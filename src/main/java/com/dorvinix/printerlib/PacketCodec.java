/*
 * Frames outgoing printer packets and checks incoming ones, using the layout described below: a
 * 5-byte header (0x1A, type, sequence, little-endian length), an optional payload and a
 * little-endian CRC32 over everything before it. buildPacket and buildPacketWithType produce the
 * same frame, the first with the type fixed at 0x17. parseResponse checks the CRC and the sequence
 * byte, then decodes a result code and status bits into a ReceivePackageInfo. parseStatus decodes
 * a separate one-byte status into a PrinterStatusInfo.
 */
package com.dorvinix.printerlib;

import com.dorvinix.printerlib.util.DebugLog;

import java.util.List;
import java.util.zip.CRC32;

/**
 * 打印机协议数据包的编解码器
 */
public class PacketCodec {
	/**
	 * Each flag shifts bit n down to bit 0 and masks it with 0x01, so sign extension of a negative
	 * byte has no effect; for example 0x81 (-127) sets only paper-out and printing.
	 */
	public static PrinterStatusInfo parseStatus(byte b) {
		PrinterStatusInfo status = new PrinterStatusInfo();
		status.isPaperDeplenish = (b & 0x01) == 0x01;		// bit0, 缺纸
		status.isOverHeat = ((b >> 1) & 0x01) == 0x01;		// bit1, 过热
		status.isCoverOpen = ((b >> 2) & 0x01) == 0x01;		// bit2, 上盖开启
		status.isKnifeError = ((b >> 3) & 0x01) == 0x01;	// bit3, 切刀故障
		status.isRecBufferError = ((b >> 4) & 0x01) == 0x01;// bit4, rec buffer error
		status.isFinshTaskFlag = ((b >> 5) & 0x01) == 0x01;	// bit5, finish task flag
		status.isHadPrinterError = ((b >> 6) & 0x01) == 0x01; // bit6, had printer error occurred
		status.isPrinting = ((b >> 7) & 0x01) == 0x01; 		// bit7, is printing
		return status;
	}

	/**
	 * A null list or a null packet gives false instead of throwing; otherwise the result depends
	 * on how ReceivePackageInfo defines equals.
	 */
	public static boolean containsPacket(List<ReceivePackageInfo> packets, ReceivePackageInfo packet) {
		if ((packets == null) || (packet == null)) {
			return false;
		}
		return packets.contains(packet);
	}
	
	/*
	 *  1. 包头，1 byte，标志本协议的包（总是0x1a）
	 *  2. 包类型（PackageType），1 byte
	 *  3. 包序号，1 byte
	 *  4. 后续内容（包含校验码）长度，2 bytes，采用小端模式（即低位在前，高位在后）
	 *  5. payload，可为空
	 *  6. 校验码（CRC32），4 bytes，采用小端模式
	 */
	
	public static byte[] buildPacket(byte[] targetArray, int sequence) {
		/*
		 * 生成新数组
		 */
		byte[] l_b = new byte[9 + targetArray.length];
		// The length field counts the payload plus the 4 CRC bytes, but not the 5 header bytes;
		// for a 3-byte payload the frame is 12 bytes and bytes 3 and 4 hold 0x07 and 0x00.
		int i = targetArray.length + 4;

		l_b[0] = 0x1A;
		l_b[1] = 0x17;// 包类型
		l_b[2] = (byte) sequence;// 包序号，1 byte
		l_b[3] = (byte) (i & 0xff); // 包长度
		l_b[4] = (byte) ((i >> 8) & 0xff);
		System.arraycopy(targetArray, 0, l_b, 5, targetArray.length);
		
		/*
		 * 生成crc
		 */
		CRC32 crc32 = new CRC32();
		try {
			// The CRC covers the header and payload, meaning every byte except the 4 trailing
			// slots, so those slots are filled only after this; with a 3-byte payload it covers
			// bytes 0 to 7.
			crc32.update(l_b, 0, l_b.length - 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long crcValue = crc32.getValue();
		DebugLog.log("addHeadMessage", "-------------- 包序号：" + sequence);
		DebugLog.log("addHeadMessage", "-------------- crc：" + crcValue);
		/*
		 * crc32 校验
		 */
		l_b[targetArray.length + 5] = (byte) (crcValue & 0xFF);
		l_b[targetArray.length + 6] = (byte) (crcValue >> 8 & 0xFF);
		l_b[targetArray.length + 7] = (byte) (crcValue >> 16 & 0xFF);
		l_b[targetArray.length + 8] = (byte) (crcValue >> 24 & 0xFF);

		return l_b;
	}

	/**
	 * Builds the same frame as buildPacket but puts the caller's type in byte 1, keeping only its
	 * low 8 bits, as is done for the sequence.
	 */
	public static byte[] buildPacketWithType(byte[] targetArray, int sequence, int type) {
		/*
		 * 生成新数组
		 */
		byte[] l_b = new byte[9 + targetArray.length];
		int i = targetArray.length + 4;

		l_b[0] = 0x1A;
		l_b[1] = (byte) type;// 包类型
		l_b[2] = (byte) sequence;// 包序号，1 byte
		l_b[3] = (byte) (i & 0xff); // 包长度
		l_b[4] = (byte) ((i >> 8) & 0xff);
		System.arraycopy(targetArray, 0, l_b, 5, targetArray.length);

		/*
		 * 生成crc
		 */
		CRC32 crc32 = new CRC32();
		try {
			crc32.update(l_b, 0, l_b.length - 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long crcValue = crc32.getValue();
		DebugLog.log("addHeadMessage", "-------------- 包序号：" + sequence);
		DebugLog.log("addHeadMessage", "-------------- crc：" + crcValue);
		/*
		 * crc32 校验
		 */
		l_b[targetArray.length + 5] = (byte) (crcValue & 0xFF);
		l_b[targetArray.length + 6] = (byte) (crcValue >> 8 & 0xFF);
		l_b[targetArray.length + 7] = (byte) (crcValue >> 16 & 0xFF);
		l_b[targetArray.length + 8] = (byte) (crcValue >> 24 & 0xFF);

		return l_b;
	}
	
	/**
	 * Expects a full frame: the header, a result code at byte 5, status bits at byte 6, optional
	 * data, then the CRC. Returns null if the trailing CRC does not match the CRC32 of the bytes
	 * before it, or if byte 2 is neither packageId nor 0xFF, so 0xFF is accepted for any expected
	 * id.
	 */
	public static ReceivePackageInfo parseResponse(byte[] resp, int packageId) {
		// 检查校验码
		int len = resp.length;
		CRC32 crc = new CRC32();
		try {
			crc.update(resp, 0, len - 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long result = crc.getValue();
		// Rebuilds the stored CRC from the last 4 bytes, least significant first; masking with
		// 0xFFL keeps each byte unsigned before it is shifted.
		long checkNum = resp[len - 4] & 0xFFL;
		checkNum += (resp[len - 3] & 0xFFL) << 8;
		checkNum += (resp[len - 2] & 0xFFL) << 16;
		checkNum += (resp[len - 1] & 0xFFL) << 24;
		if (result != checkNum) {
			return null;
		}

		// 检查package id
		if ((resp[2] & 0xFF) != packageId && resp[2] != (byte) 0xFF) {
			return null;
		}

		// 返回结果
		ReceivePackageInfo info = new ReceivePackageInfo();
		info.packageType = 0x19;
		info.isConnect = ((resp[6] >> 0) & 0x01) == 0x01;
		info.isMoneyBoxOpen = ((resp[6] >> 1) & 0x01) == 0x01;
		info.isCoverOpen = ((resp[6] >> 2) & 0x01) == 0x01;
		info.isPaperDeplenish = ((resp[6] >> 3) & 0x01) == 0x01;
		info.isPaperDeplenishLater = ((resp[6] >> 4) & 0x01) == 0x01;
		info.isKnifeError = ((resp[6] >> 5) & 0x01) == 0x01;
		info.isOtherError = ((resp[6] >> 6) & 0x01) == 0x01;
		// Codes 0x00 to 0x05 map to results 17 to 22; any other code leaves result at its default.
		switch (resp[5]) {
		/* 操作命令（写操作零返回）
		　 　 　：0x00 = 任务完成
		　 　 　：0x01 = 任务超时
		　 　 　：0x02 = 任务错误
		　 　 　：0x03 = 任务取消
		　 　 　：0x04 = 设备繁忙
		　 　 　：0x05 = 任务暂停
		 */
			 case 0x00:
			 	info.result =  17;
			 	// Any bytes between the status byte and the CRC are returned as data and switch
			 	// the type to 0x20; a 15-byte response yields 4 bytes, copied from offsets 7 to
			 	// 10.
			 	if(len > 11){
			 		byte[] data = new byte[len - 11];
			 		for(int j = 7; j < len -4; j++){
			 			data[j - 7] = resp[j];
			 		}
			 		info.contentData = data;
			 		info.packageType = 0x20;
			 	}
			 	break;
			 case 0x01:
			 	info.result =  18;
			 	break;
			 case 0x02:
			 	info.result =  19;
			 	break;
			 case 0x03:
			 	info.result =  20;
			 	break;
			 case 0x04:
			 	info.result =  21;
			 	break;
			 case 0x05:
			 	info.result =  22;
			 	break;
		}

		info.CRC = new byte[] { resp[len - 4], resp[len - 3], resp[len - 2], resp[len - 1] };
		return info;
	}
}
