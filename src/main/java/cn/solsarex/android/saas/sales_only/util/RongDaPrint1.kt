package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean
import com.rt.printerlibrary.bean.WiFiConfigBean
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.factory.connect.BluetoothFactory
import com.rt.printerlibrary.factory.connect.WiFiFactory
import com.rt.printerlibrary.printer.UniversalPrinter

// Printer helper: singleton access, the printer field, and the routines that open a
// connection to a printer over Bluetooth or Wi-Fi on a background thread.
class RongDaPrint1 private constructor() {

    private var rtPrinter: UniversalPrinter? = null

    companion object {

        /**
         * Field name keys for printed items.
         */
        const val Filed_Name_custom = "custom"
        const val Filed_Name_income_type = "income_type"
        const val Filed_Name_material_name = "material_name"
        const val Filed_Name_print_time = "print_time"
        const val Filed_Name_product_name = "product_name"
        const val Filed_Name_product_price = "product_price"
        const val Filed_Name_product_quantity = "product_quantity"
        const val Filed_Name_shop = "shop"
        const val Filed_Name_staff = "staff"
        const val Filed_Name_subtotal = "subtotal"
        const val Filed_Name_title = "title"
        const val Filed_Name_type = "type"

        private var mInstance: RongDaPrint1? = null

        val instance: RongDaPrint1
            get() {
                // This check is not synchronized, so two threads calling at once can each create
                // an instance.
                if (null == mInstance) {
                    mInstance = RongDaPrint1()
                }
                return mInstance!!
            }


    }

    /**
     * 连接
     */
    fun connect(context: Context, device: BluetoothDevice?, type: Int) {
        // The printer is taken from the application once and kept; later calls reuse it even if
        // the application value changes.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        TimeRecordUtils.record("RT连接start：", System.currentTimeMillis())
        //经典蓝牙
        connectBluetooth(BluetoothEdrConfigBean(device))

    }

    /**
     * 连接wifi
     */
    fun connect(context: Context, ip: String?, strPort: String) {
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        TimeRecordUtils.record("RT连接start：", System.currentTimeMillis())
        // Throws NumberFormatException when the port text is not a plain integer, so the
        // connection is never attempted.
        val port = strPort.toInt()
        connectWifi(WiFiConfigBean(ip, port))

    }

    /**
     * 连接
     */
    fun connect(context: Context, device: BluetoothDevice?) {
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        TimeRecordUtils.record("RT连接start：", System.currentTimeMillis())
        // A null device means no printer is configured; the settings screen opens instead of
        // trying to connect.
        if (null!= device) {
            //经典蓝牙
            connectBluetooth(BluetoothEdrConfigBean(device))
        } else {
            //没有设置有效的打印机就跳转到设置
            context.startActivity(Intent(context as Activity, SettingsPrinterActivity::class.java))
        }
    }


    /**
     * 连接蓝牙2.0打印机
     *
     * @param bluetoothEdrConfigBean
     */
    private fun connectBluetooth(bluetoothEdrConfigBean: BluetoothEdrConfigBean) {
        val printerInterface: PrinterInterface = BluetoothFactory().create()
        printerInterface.setConfigObject(bluetoothEdrConfigBean)
        // The interface must be attached before connecting; if no printer was obtained, the safe
        // calls skip both steps silently.
        rtPrinter?.printerInterface = printerInterface
        // Connecting blocks, so it runs off the calling thread; the method returns before the
        // connection is made.
        object : Thread() {
            override fun run() {
                try {
                    rtPrinter?.connect(bluetoothEdrConfigBean)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }.start()
    }

    /**
     * 连接WiFi打印机
     */
    private fun connectWifi(wiFiConfigBean: WiFiConfigBean) {
        val printerInterface: PrinterInterface = WiFiFactory().create()
        printerInterface.setConfigObject(wiFiConfigBean)
        // Attaching replaces whatever interface a previous connect set, so the last call decides
        // the transport.
        rtPrinter?.printerInterface = printerInterface
        object : Thread() {
            override fun run() {
                try {
                    rtPrinter?.connect(wiFiConfigBean)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }.start()
    }

}
