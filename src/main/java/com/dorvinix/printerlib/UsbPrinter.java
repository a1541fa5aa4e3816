/*
 * Drives a USB printer through one PrintCommand created with the USB transport type and no
 * address, plus a UsbTransport set up with the context, a fixed vendor ID and interface 0. The
 * transport is attached to the command object only inside open, which then connects and queries
 * the device to choose the printer type. The send methods map one to one onto PrintCommand calls:
 * startSendData to preSendData, sendData to sendData, continueSendData to startPrinting and
 * finishSendData to waitUntilPrinted. Errors are reported through the static state in TErrCode.
 */
package com.dorvinix.printerlib;

import android.content.Context;

import com.dorvinix.printerlib.VAR.PrinterType;
import com.dorvinix.printerlib.VAR.TransType;
import com.dorvinix.printerlib.image.PrintCommand;
import com.dorvinix.printerlib.html.HtmlConverter;
import com.dorvinix.printerlib.html.JsonPrintEncoder;
import com.dorvinix.printerlib.transport.UsbTransport;
import com.dorvinix.printerlib.util.DebugLog;
import com.dorvinix.printerlib.util.PrinterState;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/** USB打印机类 */
public class UsbPrinter {

    private static final int CHUNK_SIZE = 512;
    private static final int FLAG_NONE = 0;

    /**
     * Stays PT_THERMAL until open accepts a device code; getPrinterType returns whichever is
     * current.
     */
    private PrinterType printerType = PrinterType.PT_THERMAL;
    private PrintCommand printer;
    private UsbTransport usbConfig;
	private Context context;
	@SuppressWarnings("unused")
	private boolean autoReconnect = false;
	
    /*** 
     * 构造方法 
     */
    public UsbPrinter(Context context) {
    	this.context = context;
        // Built without an address; the USB link comes from usbConfig once open attaches it.
        printer = new PrintCommand(TransType.TRANS_USB, null);
        usbConfig = new UsbTransport();
        usbConfig.setContext(context);
        usbConfig.setVendorId(0x1BA0);           
        usbConfig.setInterfaceNumber(0);
    }
    
    /*** 
     * JSON编组打印数据
     */
    public static byte[] JSON2PrintData(String json) throws JSONException, IOException{
    	return JsonPrintEncoder.getInstance().encodeJson(json);
    }
    
    /*** 
     * HTML编组打印数据
     */
    public static byte[] html2PrintData(String html) throws XmlPullParserException, IOException{
    	return HtmlConverter.getInstance().convertHtml(html);
    }
    
    /***
     * 清空打印机的缓存
     */
    public boolean cleanPrinterCache() {
        boolean result = false;
        if (printer != null) result = printer.clearCache();
        return result;
    }
    
    /*** 
     * 关闭USB打印机
     */
    public boolean close() {
        boolean result = false;
        if (printer != null)
            result = printer.closeConnection();
        return result;
    }
    
    /*** 
     * 继续传输打印数据
     */
    public boolean continueSendData() {
        boolean result = false;
        if (printer != null)
            result = printer.startPrinting();
        return result;
    }
    
    /*** 
     * 完成传输打印数据
     */
    public boolean finishSendData() {
        boolean result = false;
        if (printer != null)
            result = printer.waitUntilPrinted();
        return result;
    }
    
    /*** 
     * 获取最后的错误码
     */
    public int getLastErrorCode(){
        return TErrCode.jmGetLastErrorCode();
    }   
    
    /*** 
     * 获取USB打印机的类型
     */
    public PrinterType getPrinterType() {
        return printerType;
    }
    
    /*** 
     * 获取USB打印机的状态
     */
    public byte[] getUsbPrinterStatus(int timeout) {
        // Returns the raw reply read within timeout, or null if the command object gives none.
        byte[] result = null;
        if (printer != null)
            result = printer.readResponse(timeout);
        return result;
    }
    
    /*** 
     * 获取USB打印机的连接状态
     */
    public boolean isConnected() {
        
        return printer.checkTransportReady();
    } 
    
    /*** 
     * 打开USB打印机并获取打印机的类型
     */
    public boolean open(int permissionWaitCount,boolean checkOffline) {

        // The wait count is applied before the transport is attached and opened, so each open call
        // can use a new value.
        usbConfig.setPermissionWaitCount(permissionWaitCount);     
        printer.setTransport(usbConfig);
        boolean result = printer.openConnection(checkOffline);

        if (result) {
			int devinfo=0;
            if (checkOffline) devinfo = printer.queryDeviceState();
            else devinfo = printer.queryDeviceInfo();
            // Unlike RemotePrinter, code 5 is rejected here; accepted codes are 0, 1, 2 and 4, and
            // anything else closes the connection and sets the error message.
            if ((devinfo < 0) || (devinfo > 2 && devinfo != 4)) {
                result = false;
                printer.closeConnection();
            DebugLog.log("----Remote--open", "获取类型失败");
            TErrCode.setMessage("获取打印机类型失败");
            } else {
            // Code 4 maps to values()[3]; codes 0 to 2 index the enum directly, so code 2 gives
            // values()[2].
            if (devinfo == 4)
					printerType = PrinterType.values()[devinfo - 1];
				else
					printerType = PrinterType.values()[devinfo];
                // The shared opened flag is set only on a successful open and is not cleared by
                // close.
                PrinterState.opened = true;
            DebugLog.log("-----Remote--open", "获取类型成功");
            }
        }
        return result;
    }
   
    /***
     *  接收USB打印的数据
     */
    public int recvData(byte[] recvData) {
        return printer.receiveBytes(recvData);
    }
    
    /**
     * 发送数据
     */
    public int sendData(byte[] data) {
        int result = -1;
        if (printer != null && data != null) {
             // Passes chunk size 512 and flag 0 along; -1 is returned when data is null.
             result = printer.sendData(data, CHUNK_SIZE, FLAG_NONE);
        }
        return result;
    }

    /*** 
     * 准备发送数据
     */
    public boolean startSendData() {
        boolean result = false;
        if (printer != null)   result = printer.preSendData();
        return result;
    }    
}
