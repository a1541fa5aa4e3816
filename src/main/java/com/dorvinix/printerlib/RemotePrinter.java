/*
 * Wraps a single PrintCommand converter chosen by printer type, starting as PT_DOT24 over the
 * given transport and address, and forwards connect, send, status and close calls to it. The
 * constructor must store transType and address before ensurePrinter runs, because each converter
 * is built from those two fields. open connects, asks the device for a type code and sets
 * printerType from it without rebuilding the converter. Static helpers encode bitmaps, text, HTML
 * or JSON into print bytes with no connection, and start or stop a Wi-Fi printer IP search through
 * a shared singleton.
 */
package com.dorvinix.printerlib;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.VAR.PrinterType;
import com.dorvinix.printerlib.VAR.TransType;
import com.dorvinix.printerlib.html.HtmlConverter;
import com.dorvinix.printerlib.html.JsonPrintEncoder;
import com.dorvinix.printerlib.image.BitmapConverter;
import com.dorvinix.printerlib.image.BitmapConverterDot24;
import com.dorvinix.printerlib.image.BitmapConverterDot9;
import com.dorvinix.printerlib.image.PrintCommand;
import com.dorvinix.printerlib.util.DebugLog;
import com.dorvinix.printerlib.util.PrinterState;
import com.dorvinix.printerlib.util.WifiPrinterIPUtil;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class RemotePrinter {    
    /**
     * Chunk size and flag value are handed together to PrintCommand.sendData by sendData.
     */
    private static final int CHUNK_SIZE = 512;
    private static final int FLAG_NONE = 0;    
    private PrintCommand printer = null;
    private PrinterType printerType = PrinterType.PT_DOT24;
    private TransType transType = TransType.TRANS_WIFI;
    /**
     * Always replaced by the constructor argument; createDefaultPrinter hard-codes the same host
     * and port for the static encoders.
     */
    private String address = "192.168.43.250:9100";

    public RemotePrinter(TransType transType, String address) {
        this.transType = transType;
        this.address = address;
        // printer is still null here, so the instanceof test fails and a PT_DOT24 converter is
        // built from the fields just assigned.
        ensurePrinter(this.printerType);
    }
    
    /*** 
     * 图片编组打印数据,类型不支持时返回null
     */
    public static byte[] ConvertImage(PrinterType prtType, Bitmap bmp){
    	// A throwaway converter with default Wi-Fi settings is built only for its bitmapToBytes
    	// encoding; no connection is opened, and an unsupported type yields null.
    	PrintCommand tempPrinterData = createDefaultPrinter(prtType);
    	if (tempPrinterData!=null) return tempPrinterData.bitmapToBytes(bmp);
    	return null;
    }
    
    /*** 
     * 文本编组打印数据,类型不支持时返回null
     */
    public static byte[] ConvertImage(PrinterType prtType, String text){
    	// Same pattern as the bitmap overload, but encodes text through stringToBytes.
    	PrintCommand tempPrinterData = createDefaultPrinter(prtType);
    	if (tempPrinterData!=null) return tempPrinterData.stringToBytes(text);
    	return null;
    }

    /*** 
     * JSON编组打印数据
     */
    public static byte[] JSON2PrintData(String json) throws JSONException, IOException{
    	// JSON parse and IO errors from the shared encoder are passed up to the caller.
    	return JsonPrintEncoder.getInstance().encodeJson(json);
    }
    
    /*** 
     * 按类型创建打印机实例
     */
    private PrintCommand createPrinter(PrinterType type) {
        // Builds a converter from the instance's current transType and address; unsupported types
        // give null.
        switch (type) {
            case PT_DOT24:
                return new BitmapConverterDot24(transType, address);
			case PT_DOT9:
				return new BitmapConverterDot9(transType, address);
			case PT_THERMAL:
                return new BitmapConverter(transType, address);  
            default:
                return null;
        }        
    }

    /*** 
     * 释放执行对象  
     */
    private void releasePrinter() {
        // Only drops the reference; closeConnection is not called, so an open link is not shut
        // down here.
        printer = null;
    }
    
    /*** 
     * 停止检测设备的IP地址  
     */
    public static void cancelGetWifiPrinterIP() {
        WifiPrinterIPUtil.getInstance().cancel(); 
    }
    
    /*** 
     * 设置打印机的类型  
     */
    private boolean ensurePrinter(PrinterType type) {
        // printerType is overwritten before the switch, so it changes even when the type is
        // unsupported and false is returned.
        printerType = type;
        switch (type) {
            case PT_DOT24:
                // An existing converter of the matching class is kept, so repeat calls with the
                // same type do not rebuild it.
                if (!(printer instanceof BitmapConverterDot24)) {
                    releasePrinter();
                    printer = new BitmapConverterDot24(transType, address);
                }
                return true;
			case PT_DOT9:
				// For PT_DOT9 the result is true only when a new converter is created; if one
				// already exists the method returns false, unlike the other two types.
				if (!(printer instanceof BitmapConverterDot9)) {
					releasePrinter();
					printer = new BitmapConverterDot9(transType, address);
					return true;
				}
				return false;
			case PT_THERMAL:
                if (!(printer instanceof BitmapConverter)) {
                    releasePrinter();
                    printer = new BitmapConverter(transType, address);
                }
                return true;            
            default:
                return false;
        }        
    }
    
    /*** 
     * 获取无线打印机的IP地址  
     */
    public static void getWifiPrinterIP(int timeout, WifiPrinterIPUtil.RefleshHandler refleshHandler) {
        // Starts the search on the shared WifiPrinterIPUtil instance; cancelGetWifiPrinterIP stops
        // that same instance.
        WifiPrinterIPUtil.getInstance().start(timeout, refleshHandler);
    }
    
    /*** 
     * HTML编组打印数据
     */
    public static byte[] html2PrintData(String html) throws XmlPullParserException, IOException{
    	return HtmlConverter.getInstance().convertHtml(html);
    }
    
    /*** 
     * 创建使用默认连接参数的打印机实例
     */
    private static PrintCommand createDefaultPrinter(PrinterType type) {
        switch (type) {
            case PT_DOT24:
                return new BitmapConverterDot24(TransType.TRANS_WIFI, "192.168.43.250:9100");
			case PT_DOT9:
				return new BitmapConverterDot9(TransType.TRANS_WIFI, "192.168.43.250:9100");
			case PT_THERMAL:
                return new BitmapConverter(TransType.TRANS_WIFI, "192.168.43.250:9100");    
            default:
                return null;
        }        
    }    
    
    /*** 
     * 获取打印机的型号
     */   
    public String getPrinterModel() {
        return printer.getResponseText();
    }
    
    /*** 
     * 清除打印机的缓存
     */
    public boolean cleanPrinterCache() {
        // Like the other forwarding methods, returns false instead of calling through when no
        // converter exists.
        boolean result = false;
        if (printer != null) {
            result = printer.clearCache();
        }
        return result;
    }
    
    /*** 
     * 关闭打印机    
     */
    public boolean close() {
        boolean result = false;
        if (printer != null) {
            result = printer.closeConnection();
        }
        return result;
    }
    
    /*** 
     * 继续传输打印数据
     */
    public boolean continueSendData() {
        boolean result = false;
        if (printer != null) {
            result = printer.startPrinting();
        }
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        releasePrinter();
        super.finalize();
    }
    
    /*** 
     * 完成传输打印数据
     */
    public boolean finishSendData() {
        boolean result = false;
        if (printer != null) {
            result = printer.waitUntilPrinted();
        }
        return result;
    }
    
    /*** 
     * 获取最后的错误码
     */
    public int getLastErrorCode(){
        // Reads the static last code in TErrCode, which UsbPrinter and every other instance in the
        // process share.
        return TErrCode.jmGetLastErrorCode();
    }
    
    /*** 
     * 获取打印机的状态
     */
    public PrinterStatusInfo getPrinterStatus() {
        PrinterStatusInfo result = null;
        if (printer != null) {
            // Only the first byte of the reply is parsed into a status object; no converter or a
            // null reply gives null.
            byte []trdata = printer.queryPrinterStatus();
            if(trdata != null) result = PacketCodec.parseStatus(trdata[0]);
        }
        return result;
    } 
    
    /*** 
     * 获取打印机的类型
     */
    public PrinterType getPrinterType() {
        return printerType;
    }
    
    /*** 
     * 获取连接状态
     */
    public boolean isConnected() {
        boolean result = false;
        if (printer != null) {
            result = printer.checkTransportReady();
        }
        return result;
    }
    
    /*** 
     * 打开打印机并获取打印机的类型
     */
    public boolean open(boolean checkOffline) {
        boolean result = printer.openConnection(checkOffline);
        if (result) {
        	int devinfo=0;
            // checkOffline picks queryDeviceState; otherwise queryDeviceInfo supplies the type
            // code.
            if (checkOffline) devinfo = printer.queryDeviceState();
            else devinfo = printer.queryDeviceInfo();
            // Accepted codes are 0, 1, 2, 4 and 5; for example 3, 6 or -1 are rejected and open
            // returns false.
            if ((devinfo < 0) || (devinfo > 2 && devinfo != 4 && devinfo != 5)) {
                result = false;
                // On a rejected code, the connection is closed before reporting failure.
                printer.closeConnection();                 
            	DebugLog.log("----Remote--open", "获取类型失败");
                TErrCode.setMessage("获取打印机类型失败");
            } else {
				// Codes 4 and 5 both map to the fourth enum constant; the rest index directly, so
				// code 1 selects values()[1].
				if (devinfo == 4 || devinfo == 5)
					printerType = PrinterType.values()[3];
				else
					printerType = PrinterType.values()[devinfo];
                // Sets the shared opened flag only on success; nothing here clears it.
                PrinterState.opened = true; 
            	DebugLog.log("-----Remote--open", "获取类型成功");
            }
        }
        return result;
    }
    
    /*** 
     * 接收数据
     */
    public int recvData(byte[] recvData) {
        return printer.receiveBytes(recvData);
    }    
    
    /*** 
     * 发送数据
     */
    public int sendData(byte[] data) {
        int result = -1;
        if (printer != null && data != null) {
             // Returns -1 without sending when data or the converter is null.
             result = printer.sendData(data, CHUNK_SIZE, FLAG_NONE);
        }
        return result;
    }
    
    /*** 
     * 准备发送数据
     */
    public boolean startSendData() {
        boolean result = false;
        if (printer != null) {
            result = printer.preSendData();
        }
        return result;
    }

}
