/*
 * Builds an ESC receipt for a mall order and sends it to a printer handle that is shared across
 * the app. The connect overloads take the handle from SaasSalesApp if it is not set yet and wrap
 * the Bluetooth device or IP and port in a config bean. connectBluetooth or connectWifi then
 * installs the matching interface and connects on a background thread. printMallOrderDetail uses
 * that same handle to build one command buffer, then writes it only when the printer reports
 * Connected or Connecting. Because connect returns before the connection ends, a print issued
 * straight after may see Connecting or NoConnect.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderData
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean
import com.rt.printerlibrary.bean.WiFiConfigBean
import com.rt.printerlibrary.cmd.EscFactory
import com.rt.printerlibrary.enumerate.ConnectStateEnum
import com.rt.printerlibrary.enumerate.ESCFontTypeEnum
import com.rt.printerlibrary.enumerate.SettingEnum
import com.rt.printerlibrary.factory.connect.BluetoothFactory
import com.rt.printerlibrary.factory.connect.PIFactory
import com.rt.printerlibrary.factory.connect.WiFiFactory
import com.rt.printerlibrary.printer.UniversalPrinter
import com.rt.printerlibrary.setting.CommonSetting
import com.rt.printerlibrary.setting.TextSetting

import java.io.UnsupportedEncodingException

/**
 * Holds one shared printer handle; all entry points go through getInstance(), so connection state set
 * by connect is what printMallOrderDetail later writes to.
 */
class RongDaPrint2 private constructor() {
    /**
     * Filled from SaasSalesApp by whichever of connect or printMallOrderDetail runs first, then
     * reused, so the interface installed by connect is the one that printing writes through.
     */
    private var rtPrinter: UniversalPrinter? = null

    companion object {
        /**
         * Lives in the companion, so the single rtPrinter it holds outlasts any Activity that
         * calls into it.
         */
        private var mInstance: RongDaPrint2? = null
        /**
         * Lazy creation without locking: two threads calling getInstance() at the same moment on first
         * use could each build an object, so first access is expected from one thread.
         */
        fun getInstance(): RongDaPrint2 {
            if (mInstance == null) {
                mInstance = RongDaPrint2()
            }
            // The assertion cannot fail on one thread, because the branch above has just assigned
            // the field.
            return mInstance!!
        }
    }

    /**
     * Unlike the two-argument Bluetooth overload, this one passes a null device straight into the
     * config bean and does not redirect to printer settings.
     */
    fun connect(context: Context, device: BluetoothDevice?, address: Int) {
        if (rtPrinter == null) rtPrinter = SaasSalesApp.getRtPrinter()

        // The timing mark only records when the attempt starts; the connection itself completes
        // later on another thread.
        TimeRecordUtils.record("RT连接start：", System.currentTimeMillis())
        val bluetoothEdrConfigBean = BluetoothEdrConfigBean(device)
        connectBluetooth(bluetoothEdrConfigBean)
    }

    fun connect(context: Context, ip: String?, strPort: String) {
        if (rtPrinter == null) rtPrinter = SaasSalesApp.getRtPrinter()

        TimeRecordUtils.record("RT连接start：", System.currentTimeMillis())
        // A port such as "9100" becomes 9100; non-numeric text throws NumberFormatException out of
        // connect before any connection attempt begins.
        val intPort = Integer.parseInt(strPort)
        val wifiConfigBean = WiFiConfigBean(ip, intPort)
        connectWifi(wifiConfigBean)
    }

    /**
     * A null device means no printer is chosen, so the user is sent to printer settings and no
     * connection is attempted.
     */
    fun connect(context: Context, device: BluetoothDevice?) {
        if (rtPrinter == null) rtPrinter = SaasSalesApp.getRtPrinter()

        TimeRecordUtils.record("RT连接start：", System.currentTimeMillis())
        if (device != null) {
            val bluetoothEdrConfigBean = BluetoothEdrConfigBean(device)
            connectBluetooth(bluetoothEdrConfigBean)
        } else {
            // The cast requires an Activity context; any other Context type throws here.
            context.startActivity(Intent(context as Activity, SettingsPrinterActivity::class.java))
        }
    }

    /**
     * The interface must be set on rtPrinter before connect runs, so the connection uses this
     * transport; calling a later connect replaces it.
     */
    private fun connectBluetooth(bluetoothEdrConfigBean: BluetoothEdrConfigBean) {
        val bluetoothFactory: PIFactory = BluetoothFactory()
        val bluetoothInterface = bluetoothFactory.create()
        bluetoothInterface.setConfigObject(bluetoothEdrConfigBean)
        rtPrinter?.setPrinterInterface(bluetoothInterface)
        // The connection runs on a new thread, so connect returns immediately and callers must
        // read rtPrinter's connectState to learn the outcome.
        object : Thread() {
            override fun run() {
                try {
                    rtPrinter?.connect(bluetoothEdrConfigBean)
                } catch (e: Exception) {
                    // Failures are only printed, so the caller gets no callback or exception.
                    e.printStackTrace()
                }
            }
        }
            .start()
    }

    /**
     * Mirrors connectBluetooth with WiFiFactory, so whichever connect call came last decides the
     * transport used for printing.
     */
    private fun connectWifi(wiFiConfigBean: WiFiConfigBean) {
        val wifiFactory: PIFactory = WiFiFactory()
        val bluetoothInterface = wifiFactory.create()
        bluetoothInterface.setConfigObject(wiFiConfigBean)
        rtPrinter?.setPrinterInterface(bluetoothInterface)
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

    /**
     * Appends every receipt section to one ESC buffer in order, then makes a single write at the
     * end, so a failure partway sends nothing.
     */
    fun printMallOrderDetail(context: Activity, detail: OrderData) {
        if (rtPrinter == null) rtPrinter = SaasSalesApp.getRtPrinter()
        val utils = PrintUtils()


        val esc = EscFactory().create()
        // 初始化打印机
        esc.append(esc.headerCmd)
        // The charset is set before any getTextCmd call, so the Chinese text in the receipt is
        // encoded as GBK; setting it later would leave earlier text in another encoding.
        esc.chartsetName = "GBK"
        //设置全局打印设置
        val con = CommonSetting()
        esc.append(esc.getCommonSettingCmd(con))
        // This single TextSetting is changed in place throughout, so each block resets align, bold
        // and both size flags; a field left unset carries over the previous block's style.
        val s = TextSetting()

        // Only UnsupportedEncodingException from building text commands is caught; since the write
        // comes last inside the try, nothing reaches the printer when it occurs.
        try {
            s.escFontType = ESCFontTypeEnum.FONT_B_9x24

            s.align = 1
            s.isBold = SettingEnum.Disable
            s.isDoubleHeight = SettingEnum.Enable
            s.isDoubleWidth = SettingEnum.Enable
            // A null company_name prints as the text "null", because String.format renders null
            // that way.
            esc.append(esc.getTextCmd(s, String.format("%s商城订单", detail.company_name)))
            esc.append(esc.lfcrCmd)
            esc.append(esc.lfcrCmd)
            s.align = 0

            var custom = StringBuilder()
            custom.append("客户：")
            custom.append(detail.custom_name)
            // The bracketed name is added only when custom_data and its name are both present and
            // non-empty; a null custom_data skips it.
            if (!TextUtils.isEmpty(detail.custom_data?.name)) {
                custom.append("（")
                custom.append(detail.custom_data?.name)
                custom.append("）")
            }
            esc.append(esc.getTextCmd(s, custom.toString()))
            esc.append(esc.lfcrCmd)

            s.align = 0
            s.isBold = SettingEnum.Disable
            s.isDoubleHeight = SettingEnum.Disable
            s.isDoubleWidth = SettingEnum.Disable
            esc.append(esc.getTextCmd(s, String.format("日期：%s", detail.order_tdate)))
            esc.append(esc.lfcrCmd)
            esc.append(esc.getTextCmd(s, utils.appendDottedLine()))

            // A null product_list skips every product row. Numbering starts at 1, so the third
            // product prints as "3.<product_name>".
            detail.product_list?.forEachIndexed { index, product ->
                s.align = 0
                s.isBold = SettingEnum.Disable
                s.isDoubleHeight = SettingEnum.Enable
                s.isDoubleWidth = SettingEnum.Enable
                esc.append(esc.getTextCmd(s, String.format("%s.%s", index + 1, product.product_name)))
                esc.append(esc.lfcrCmd)

                s.align = 0
                s.isBold = SettingEnum.Disable
                s.isDoubleHeight = SettingEnum.Disable
                s.isDoubleWidth = SettingEnum.Disable
                val packageValue: String
                val weight: String
                // Chooses which units to show by product type: calibration shows both count and
                // weight, fixed and fixed multi-unit show only the count, bulk shows only the
                // weight, and any other value leaves both blank.
                if (TransformUtil.isCalibration(product.ifFixed)) {
                    packageValue = product.packageValue + "件"
                    weight = NumberUtils.toStringDecimal(product.weight) + "斤"
                } else if (TransformUtil.isFixed(product.ifFixed)) {
                    packageValue = product.packageValue + "件"
                    weight = "-"
                } else if (TransformUtil.isBulk(product.ifFixed)) {
                    packageValue = "-"
                    weight = NumberUtils.toStringDecimal(product.weight) + "斤"
                } else if (TransformUtil.isFixedMultiUnit(product.ifFixed)) {
                    packageValue = product.packageValue + "件"
                    weight = "-"
                } else {
                    packageValue = ""
                    weight = ""
                }

                // The two labels are printed even for an unknown type, so the row then shows empty
                // values after the colons.
                esc.append(
                    esc.getTextCmd(
                        s,
                        utils.appendAverage("数量:$packageValue", "重量:$weight")
                    )
                )
                esc.append(esc.getTextCmd(s, String.format("单价:%s", product.price_text)))
                esc.append(esc.lfcrCmd)

                s.align = 2
                s.isBold = SettingEnum.Disable
                s.isDoubleHeight = SettingEnum.Enable
                s.isDoubleWidth = SettingEnum.Enable
                // The subtotal prints product.amount as it comes, while the order total below goes
                // through toStringDecimal.
                esc.append(esc.getTextCmd(s, String.format("小计:%s元", product.amount)))
                esc.append(esc.lfcrCmd)

            }
            s.align = 0
            s.isBold = SettingEnum.Disable
            s.isDoubleHeight = SettingEnum.Disable
            s.isDoubleWidth = SettingEnum.Disable
            esc.append(esc.getTextCmd(s, utils.appendDottedLine()))

            s.align = 0
            s.isBold = SettingEnum.Disable
            s.isDoubleHeight = SettingEnum.Enable
            s.isDoubleWidth = SettingEnum.Enable
            esc.append(
                esc.getTextCmd(
                    s,
                    utils.appendAverageLager("合计:", NumberUtils.toStringDecimal(detail.total_amount) + "元")
                )
            )
            // The discount line appears only for a non-zero coupon; for example "0" is skipped and
            // "5" prints a right-side discount line.
            if (NumberUtils.toDouble(detail.coupon_amount) != 0.0) {
                s.align = 2
                s.isBold = SettingEnum.Disable
                s.isDoubleHeight = SettingEnum.Disable
                s.isDoubleWidth = SettingEnum.Disable
                esc.append(esc.getTextCmd(s, String.format("（优惠:%s元）", NumberUtils.toStringDecimal(detail.coupon_amount))))
                esc.append(esc.lfcrCmd)
            }

            s.align = 0
            s.isBold = SettingEnum.Disable
            s.isDoubleHeight = SettingEnum.Disable
            s.isDoubleWidth = SettingEnum.Disable
            esc.append(esc.getTextCmd(s, utils.appendDottedLine()))

            //赠送商品
            if (detail.give_product_list != null && detail.give_product_list!!.isNotEmpty()) {
                esc.append(esc.getTextCmd(s, "赠送商品"))
                esc.append(esc.lfcrCmd)
                detail.give_product_list?.forEachIndexed { index, give ->
                    s.align = 0
                    s.isBold = SettingEnum.Disable
                    s.isDoubleHeight = SettingEnum.Enable
                    s.isDoubleWidth = SettingEnum.Enable
                    esc.append(esc.getTextCmd(s, String.format("%s.%s", index + 1, give.product_name)))
                    esc.append(esc.lfcrCmd)

                    s.align = 0
                    s.isBold = SettingEnum.Disable
                    s.isDoubleHeight = SettingEnum.Disable
                    s.isDoubleWidth = SettingEnum.Disable
                    val packageValue: String
                    val weight: String
                    if (TransformUtil.isCalibration(give.ifFixed)) {
                        packageValue = give.packageValue + "件"
                        weight = NumberUtils.toStringDecimal(give.weight) + "斤"
                    } else if (TransformUtil.isFixed(give.ifFixed)) {
                        packageValue = give.packageValue + "件"
                        weight = "-"
                    } else if (TransformUtil.isBulk(give.ifFixed)) {
                        packageValue = "-"
                        weight = NumberUtils.toStringDecimal(give.weight) + "斤"
                    } else if (TransformUtil.isFixedMultiUnit(give.ifFixed)) {
                        packageValue = give.packageValue + "件"
                        weight = "-"
                    } else {
                        packageValue = ""
                        weight = ""
                    }
                    esc.append(esc.getTextCmd(s, utils.appendAverage("数量:$packageValue", "重量:$weight")))
                }
                s.align = 0
                s.isBold = SettingEnum.Disable
                s.isDoubleHeight = SettingEnum.Disable
                s.isDoubleWidth = SettingEnum.Disable
                esc.append(esc.getTextCmd(s, utils.appendDottedLine()))
            }
            // The remark line is always printed; a null remark shows as "null".
            esc.append(esc.getTextCmd(s, String.format("备注:%s", detail.remark)))
            esc.append(esc.lfcrCmd)
            esc.append(esc.lfcrCmd)
            // For type "1", the address prints only if it is non-empty. Type "2" always prints
            // recipient, phone and address, even when they are empty. Any other type prints no
            // delivery block.
            if (detail.order_type == "1" && !TextUtils.isEmpty(detail.receipt_address)) {
                esc.append(esc.getTextCmd(s, String.format("送货地址:%s", detail.receipt_address)))
                esc.append(esc.lfcrCmd)
                esc.append(esc.lfcrCmd)
            } else if (detail.order_type == "2") {
                esc.append(
                    esc.getTextCmd(
                        s,
                        utils.appendAverage(
                            "收货人:" + detail.received_user_name,
                            "收货手机:" + detail.received_user_phone
                        )
                    )
                )
                esc.append(esc.getTextCmd(s, String.format("收货地址:%s", detail.received_address_detail)))
                esc.append(esc.lfcrCmd)
                esc.append(esc.lfcrCmd)
            }
            esc.append(
                esc.getTextCmd(
                    s,
                    String.format(
                        "%s: %s",
                        "技术支持",
                        "示例软件"
                    ) + String.format("  %s: %s", "服务热线", "400-000-0000")
                )
            )
            esc.append(esc.lfcrCmd)
            esc.append(esc.lfcrCmd)
            esc.append(esc.lfcrCmd)
            esc.append(esc.lfcrCmd)
            esc.append(esc.lfcrCmd)
            // The cut command is appended last, so it follows all text and the blank feed lines.
            esc.append(esc.allCutCmd)
            // Connecting still writes, so the buffer is handed over while the link may be in
            // progress. NoConnect shows a toast and opens settings with a request code for the
            // calling Activity. A null handle or any other state does nothing.
            when (rtPrinter?.connectState) {
                ConnectStateEnum.Connected -> rtPrinter?.writeMsgAsync(esc.appendCmds)
                ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(esc.appendCmds)
                ConnectStateEnum.NoConnect -> {
                    ToastUtils.show("蓝牙已断开，请重新连接...")
                    SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)
                }
                else -> {}
            }

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()

        }
    }

}
