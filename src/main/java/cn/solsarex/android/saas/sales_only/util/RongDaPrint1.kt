package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.CustomCheckPrintSettingEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerLogPrintEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsDetail
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.StockLossDetail
import cn.solsarex.android.saas.sales_only.ext.toTransform
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean
import com.rt.printerlibrary.bean.WiFiConfigBean
import com.rt.printerlibrary.cmd.EscCmd
import com.rt.printerlibrary.cmd.EscFactory
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.enumerate.BarcodeStringPosition
import com.rt.printerlibrary.enumerate.BarcodeType
import com.rt.printerlibrary.enumerate.BmpPrintMode
import com.rt.printerlibrary.enumerate.ConnectStateEnum
import com.rt.printerlibrary.enumerate.ESCFontTypeEnum
import com.rt.printerlibrary.enumerate.EscBarcodePrintOritention
import com.rt.printerlibrary.enumerate.QrcodeEccLevel
import com.rt.printerlibrary.enumerate.SettingEnum
import com.rt.printerlibrary.exception.SdkException
import com.rt.printerlibrary.factory.connect.BluetoothFactory
import com.rt.printerlibrary.factory.connect.WiFiFactory
import com.rt.printerlibrary.printer.UniversalPrinter
import com.rt.printerlibrary.setting.BarcodeSetting
import com.rt.printerlibrary.setting.BitmapSetting
import com.rt.printerlibrary.setting.CommonSetting
import com.rt.printerlibrary.setting.TextSetting
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Date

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

        fun getInstance(): RongDaPrint1 {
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
        val printerInterface: PrinterInterface<Any?> = BluetoothFactory().create()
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
        val printerInterface: PrinterInterface<Any?> = WiFiFactory().create()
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

    /**
     * Builds one sales slip as ESC/POS commands and sends it to the shared printer.
     */
    @Throws(UnsupportedEncodingException::class)
    fun printMergeSell(context: Activity, detail: SalesOrder, printSetBean: SaleOrderPrintSettingAllEntity.PrintSetBean, saleOrderPrintSettings: SaleOrderPrintSettingEntity?, num: Int) {
        if (null == rtPrinter) {
            rtPrinter = SaasSalesApp.getRtPrinter()
        }
        try {
            var customerLabel: String? = null
            var serialLabel: String? = null
            var batchLabel: String? = null
            var ownerLabel: String? = null
            var sourceCodeLabel: String? = null
            var areaLabel: String? = null
            var quantityLabel: String? = null
            var netWeightLabel: String? = null
            var tareLabel: String? = null
            var grossWeightLabel: String? = null
            var priceLabel: String? = null
            var depositLabel: String? = null
            var subtotalLabel: String? = null
            var serviceFeeLabel: String? = null
            var eraseLabel: String? = null
            var totalLabel: String? = null
            var receivedLabel: String? = null
            var owedLabel: String? = null
            var totalOwedLabel: String? = null
            var payStyleLabel: String? = null
            var shopLabel: String? = null
            var phoneLabel: String? = null
            var printTimeLabel: String? = null
            var addressLabel: String? = null
            var prepayLabel: String? = null
            var paymentTimeLabel: String? = null
            var keeperLabel: String? = null

            var showShop = true
            var showPhone = true
            var showIndex = true
            var showBatch = true
            var showOwner = true
            var showLevel = true
            var showSourceCode = true
            var showArea = true
            var showQuantity = true
            var showNetWeight = true
            var showTare = true
            var showGrossWeight = true
            var showPrice = true
            var showDeposit = true
            var showSubtotal = true
            var showServiceFee = true
            var showErase = true
            var showTotalOwed = true
            var showPayStyle = true
            var showPrepay = false
            var showAddress = true
            var showKeeper = false
            var showSerial = true
            var showCustomer = true
            var showPrintTime = true
            var showPaymentTime = true
            var areaFont: String? = "0"
            var eraseFont: String? = "0"
            if (saleOrderPrintSettings?.detail != null) {
                // Setting rows are matched by set_field_name. If two rows share a name, the later
                // one wins. Rows with unknown names are ignored.
                for (bean in saleOrderPrintSettings.detail!!) {
                    if (bean.set_field_name == "客户") {
                        showCustomer = "1" == bean.show_state
                        customerLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "流水号") {
                        showSerial = "1" == bean.show_state
                        serialLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "条形码") {
                        "1" == bean.show_state
                        if (TextUtils.isEmpty(bean.diy_field_name)) {
                            bean.set_field_name
                        } else {
                            bean.diy_field_name
                        }
                    }
                    if (bean.set_field_name == "订单号") {
                        "1" == bean.show_state
                        if (TextUtils.isEmpty(bean.diy_field_name)) {
                            bean.set_field_name
                        } else {
                            bean.diy_field_name
                        }
                    }
                    if (bean.set_field_name == "车牌") {
                        "1" == bean.show_state
                        if (TextUtils.isEmpty(bean.diy_field_name)) {
                            bean.set_field_name
                        } else {
                            bean.diy_field_name
                        }
                    }
                    if (bean.set_field_name == "门店") {
                        showShop = "1" == bean.show_state
                        shopLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "仓库") {
                        "1" == bean.show_state
                        if (TextUtils.isEmpty(bean.diy_field_name)) {
                            bean.set_field_name
                        } else {
                            bean.diy_field_name
                        }
                    }
                    if (bean.set_field_name == "号码") {
                        showPhone = "1" == bean.show_state
                        phoneLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "销售员") {
                        "1" == bean.show_state
                        if (TextUtils.isEmpty(bean.diy_field_name)) {
                            bean.set_field_name
                        } else {
                            bean.diy_field_name
                        }
                    }
                    if (bean.set_field_name == "日期") {
                        "1" == bean.show_state
                        if (TextUtils.isEmpty(bean.diy_field_name)) {
                            bean.set_field_name
                        } else {
                            bean.diy_field_name
                        }
                    }
                    if (bean.set_field_name == "送货员") {
                        "1" == bean.show_state
                        if (TextUtils.isEmpty(bean.diy_field_name)) {
                            bean.set_field_name
                        } else {
                            bean.diy_field_name
                        }
                    }
                    if (bean.set_field_name == "收银时间") {
                        showPaymentTime = "1" == bean.show_state
                        paymentTimeLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "备注") {
                        "1" == bean.show_state
                        if (TextUtils.isEmpty(bean.diy_field_name)) {
                            bean.set_field_name
                        } else {
                            bean.diy_field_name
                        }
                        bean.print_font
                    }
                    if (bean.set_field_name == "商品序号") {
                        showIndex = "1" == bean.show_state
                        if (TextUtils.isEmpty(bean.diy_field_name)) {
                            bean.set_field_name
                        } else {
                            bean.diy_field_name
                        }
                    }
                    if (bean.set_field_name == "批次号") {
                        showBatch = "1" == bean.show_state
                        batchLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "货主") {
                        showOwner = "1" == bean.show_state
                        ownerLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "等级") {
                        showLevel = "1" == bean.show_state
                        if (TextUtils.isEmpty(bean.diy_field_name)) {
                            bean.set_field_name
                        } else {
                            bean.diy_field_name
                        }
                    }
                    if (bean.set_field_name == "溯源码") {
                        showSourceCode = "1" == bean.show_state
                        sourceCodeLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if ("产地" == bean.set_field_name) {
                        showArea = "1" == bean.show_state
                        areaLabel = if (bean.diy_field_name.isNullOrEmpty()) bean.set_field_name else bean.diy_field_name
                        // Only the origin and rounding fields read print_font. A value of "1"
                        // means enlarged text.
                        areaFont = bean.print_font
                    }
                    if (bean.set_field_name == "数量") {
                        showQuantity = "1" == bean.show_state
                        quantityLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "净重") {
                        showNetWeight = "1" == bean.show_state
                        netWeightLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "去皮") {
                        showTare = "1" == bean.show_state
                        tareLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "重量") {
                        showGrossWeight = "1" == bean.show_state
                        grossWeightLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "单价") {
                        showPrice = "1" == bean.show_state
                        priceLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "佣金") {
                        showDeposit = "1" == bean.show_state
                        depositLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "小计") {
                        showSubtotal = "1" == bean.show_state
                        subtotalLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "商品合计") {
                        "1" == bean.show_state
                        if (TextUtils.isEmpty(bean.diy_field_name)) {
                            bean.set_field_name
                        } else {
                            bean.diy_field_name
                        }
                    }
                    if (bean.set_field_name == "手续费") {
                        showServiceFee = "1" == bean.show_state
                        serviceFeeLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name.equals("抹零")) {
                        showErase = bean.show_state.equals("1")
                        eraseLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                        eraseFont = bean.print_font
                    }
                    if (bean.set_field_name == "本单总金额") {
                        "1" == bean.show_state
                        // Total, received and owed always print, and only their labels can be
                        // changed. With no custom label they fall back to short default text, not
                        // to set_field_name.
                        totalLabel = if (TextUtils.isEmpty(bean.diy_field_name)) "总金额" else bean.diy_field_name
                    }
                    if (bean.set_field_name == "本单实收") {
                        "1" == bean.show_state
                        receivedLabel = if (TextUtils.isEmpty(bean.diy_field_name)) "实收" else bean.diy_field_name
                    }
                    if (bean.set_field_name == "本单欠款") {
                        "1" == bean.show_state
                        owedLabel = if (TextUtils.isEmpty(bean.diy_field_name)) "欠款" else bean.diy_field_name
                    }
                    if (bean.set_field_name == "总欠款") {
                        showTotalOwed = "1" == bean.show_state
                        totalOwedLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "付款方式") {
                        showPayStyle = "1" == bean.show_state
                        payStyleLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "打印时间") {
                        showPrintTime = "1" == bean.show_state
                        printTimeLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "客户地址") {
                        showAddress = "1" == bean.show_state
                        addressLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "预收款核销") {
                        showPrepay = "1" == bean.show_state
                        prepayLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                    if (bean.set_field_name == "维护人") {
                        showKeeper = "1" == bean.show_state
                        keeperLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    }
                }
            }

            val printUtils = PrintUtils()
            val escCmd = EscFactory().create()
            escCmd.append(escCmd.headerCmd)
            // GBK is set before any text command, so the Chinese labels and values are encoded for
            // the printer.
            escCmd.chartsetName = "GBK"
            escCmd.append(escCmd.getCommonSettingCmd(CommonSetting()))

            val textSetting = TextSetting()
            textSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24
            // The optional template name prints first, at double size, with two line feeds after
            // it.
            if (saleOrderPrintSettings != null && !TextUtils.isEmpty(saleOrderPrintSettings.name)) {
                textSetting.align = 0
                textSetting.bold = SettingEnum.NoSetting
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("【%s】", saleOrderPrintSettings.name)))
                escCmd.append(escCmd.lfcrCmd)
                escCmd.append(escCmd.lfcrCmd)
            }

            textSetting.align = 1
            textSetting.bold = SettingEnum.Enable
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            // If no header text is configured, the stored company name followed by 销售单 is used as
            // the title.
            if (!TextUtils.isEmpty(printSetBean.print_head_set)) {
                escCmd.append(escCmd.getTextCmd(textSetting, printSetBean.print_head_set))
            } else {
                escCmd.append(escCmd.getTextCmd(textSetting, SpUtils.getString("sp_company_name") + "销售单"))
            }
            escCmd.append(escCmd.lfcrCmd)

            textSetting.align = 0
            textSetting.bold = SettingEnum.NoSetting
            if (showCustomer) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", customerLabel, detail.custom_name)))
                escCmd.append(escCmd.lfcrCmd)
            }
            if (showSerial) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", serialLabel, detail.trace_no)))
                escCmd.append(escCmd.lfcrCmd)
            }
            // Only the customer and serial lines are printed large. Everything from the payment
            // time onward uses normal size.
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            if (showPaymentTime) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", paymentTimeLabel, detail.payment_time)))
                escCmd.append(escCmd.lfcrCmd)
            }
            if (showPrintTime) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", printTimeLabel, DateUtils.getTodaySecond())))
                escCmd.append(escCmd.lfcrCmd)
            }
            if (showAddress) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", addressLabel, detail.custom_address)))
                escCmd.append(escCmd.lfcrCmd)
            }

            escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
            textSetting.align = 0
            // Items are copied into a local list, and the index is used for the optional numbering
            // that starts at 1.
            val goodsItemList = ArrayList<GoodsItem>()
            // num selects one group of goods. If print_products is null, empty, or has no entry at
            // index num, the goods section prints with no items, but the header, totals and footer
            // still print.
            if (detail.print_products?.isNotEmpty() == true && detail.print_products!!.size > num) {
                goodsItemList.addAll(detail.print_products!![num])
            }
            for (i in 0 until goodsItemList.size) {
                val goodsItem = goodsItemList[i]

                // The item name, its optional index and its level print at double size. The size
                // is reset right after, before the detail rows.
                var nameAndLevel = (if (showIndex) "${i+1}." else "") + goodsItem.name
                if (!TextUtils.isEmpty(goodsItem.product_level_name) && showLevel) {
                    nameAndLevel += "-" + goodsItem.product_level_name
                }
                textSetting.align = 0
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                escCmd.append(escCmd.getTextCmd(textSetting, nameAndLevel))
                escCmd.append(escCmd.lfcrCmd)
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable

                // Net weight is gross minus tare, both taken in the configured weight unit.
                // Example: weightWithUnit 10.5 and tareWithUnit 0.5 give "10" plus the unit, in
                // whatever format toStringDecimal produces. The branches below may replace this
                // value with "-".
                var netWeightInfo = NumberUtils.toStringDecimal(NumberUtils.toDouble(goodsItem.weightWithUnit) - NumberUtils.toDouble(goodsItem.tareWithUnit)) + SystemSettingsUtils.getWeightUnit()
                var tareInfo = NumberUtils.toStringDecimal(goodsItem.tareWithUnit) + SystemSettingsUtils.getWeightUnit()
                var grossWeightInfo = NumberUtils.toStringDecimal(goodsItem.weightWithUnit) + SystemSettingsUtils.getWeightUnit()
                var quantityInfo: String
                var priceInfo = NumberUtils.toStringDecimal(goodsItem.before_price)
                var commissionInfo = NumberUtils.toStringDecimal(goodsItem.total_commission)
                // The product type in ifFixed decides which values make sense. Multi-unit fixed
                // goods show a count in unit_name and no weights. Bulk goods show no count and a
                // price per weight unit. Fixed goods show a count in package_unit_name and no
                // tare, and show weights only when fixed weight is enabled. Every other type shows
                // both count and weights.
                if (TransformUtil.isFixedMultiUnit(goodsItem.ifFixed)) {
                    quantityInfo = NumberUtils.toStringDecimal(goodsItem.packageValue) + goodsItem.unit_name
                    netWeightInfo = "-"
                    grossWeightInfo = "-"
                    tareInfo = "-"
                } else if (TransformUtil.isBulk(goodsItem.ifFixed)) {
                    quantityInfo = "-"
                    priceInfo = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, goodsItem.before_price))
                } else if (TransformUtil.isFixed(goodsItem.ifFixed)) {
                    quantityInfo = NumberUtils.toStringDecimal(goodsItem.packageValue) + goodsItem.package_unit_name
                    tareInfo = "-"
                    if (!SystemSettingsUtils.isOpenFixedWeight()) {
                        grossWeightInfo = "-"
                        netWeightInfo = "-"
                    }
                } else {
                    quantityInfo = NumberUtils.toStringDecimal(goodsItem.packageValue) + goodsItem.package_unit_name
                    priceInfo = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, goodsItem.before_price))
                }

                // For multi-unit fixed goods whose unit_level is anything other than "1", the
                // commission prints as 0 instead of total_commission.
                if (TransformUtil.isFixedMultiUnit(goodsItem.ifFixed) && "1" != goodsItem.unit_level) {
                    commissionInfo = "0"
                }

                val infoList = ArrayList<String>()
                if (showQuantity) {
                    infoList.add(String.format("%s：%s", quantityLabel.toString(), quantityInfo))
                }
                if (showGrossWeight) {
                    infoList.add(String.format("%s：%s", grossWeightLabel.toString(), grossWeightInfo))
                }
                if (showTare) {
                    infoList.add(String.format("%s：%s", tareLabel.toString(), tareInfo))
                }
                if (showNetWeight) {
                    infoList.add(String.format("%s：%s", netWeightLabel.toString(), netWeightInfo))
                }
                if (showPrice) {
                    var priceUnit = ""
                    // The price unit must match how priceInfo was worked out above. Bulk and
                    // calibration goods are priced per weight unit, multi-unit goods per
                    // unit_name, and all others per package_unit_name.
                    if (TransformUtil.isBulk(goodsItem.ifFixed) || TransformUtil.isCalibration(goodsItem.ifFixed)) {
                        priceUnit = "元/" + SystemSettingsUtils.getWeightUnit()
                    } else {
                        priceUnit = if (TransformUtil.isFixedMultiUnit(goodsItem.ifFixed)) {
                            "元/" + goodsItem.unit_name
                        } else {
                            "元/" + goodsItem.package_unit_name
                        }
                    }

                    infoList.add(String.format("%s：%s%s", priceLabel.toString(), priceInfo, priceUnit))
                }
                if (showDeposit) {
                    infoList.add(String.format("%s：%s元", depositLabel.toString(), commissionInfo))
                }

                // Up to three detail fields per printed line
                var index = 0
                // Packs the selected detail fields three to a row, each row made by appendAverage.
                // Empty slots are filled with two spaces so the columns stay aligned. Example:
                // with five fields there are two rows, quantity/gross/tare and then net/price plus
                // a blank slot.
                while (index < infoList.size) {
                    val left = infoList[index++]
                    val center = if (index < infoList.size) infoList[index++] else "  "
                    val right = if (index < infoList.size) infoList[index++] else "  "
                    textSetting.align = 0
                    escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendAverage(left, center, right)))
                }

                if (showSubtotal) {
                    textSetting.align = 2
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", subtotalLabel.toString(), NumberUtils.toStringDecimal(goodsItem.amount))))
                    escCmd.append(escCmd.lfcrCmd)
                }

                // For agent goods the batch field shows container_no in place of batch_number,
                // under the same batch label.
                val batchIfo = (if (goodsItem.isAgent) goodsItem.container_no else goodsItem.batch_number)
                // The board number depends on the batch switch and on the board system setting. It
                // prints with no label of its own.
                val boardInfo: String? = if (showBatch && SystemSettingsUtils.isOpenBoard()) goodsItem.board_number else null

                val ownerInfo: String? = goodsItem.owner_name
                val sourceCodeInfo: String? = goodsItem.source_code
                // Owner, batch, board and source code share one line, and each part is separated
                // by a trailing space. The line is skipped when every part is empty or hidden.
                val info = StringBuilder()
                if (!TextUtils.isEmpty(ownerInfo) && showOwner) {
                    info.append(ownerLabel).append("：").append(ownerInfo).append(" ")
                }
                if (!TextUtils.isEmpty(batchIfo) && showBatch) {
                    info.append(batchLabel).append("：").append(batchIfo).append(" ")
                }
                if (!TextUtils.isEmpty(boardInfo) && showBatch) {
                    info.append(boardInfo).append(" ")
                }
                if (!TextUtils.isEmpty(sourceCodeInfo) && showSourceCode) {
                    info.append(sourceCodeLabel).append("：").append(sourceCodeInfo)
                }

                if (info.isNotEmpty()) {
                    textSetting.align = 0
                    escCmd.append(escCmd.getTextCmd(textSetting, info.toString()))
                    escCmd.append(escCmd.lfcrCmd)
                }
                if (showArea && !TextUtils.isEmpty(goodsItem.area_name)) {
                    // When print_font is "1", the origin line prints bold and at double size.
                    // Afterwards these settings go back to NoSetting, so the next item's name
                    // settings are not affected.
                    if ("1" == areaFont) {
                        textSetting.bold = SettingEnum.Enable
                        textSetting.doubleHeight = SettingEnum.Enable
                        textSetting.doubleWidth = SettingEnum.Enable
                    }
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", areaLabel.toString(), goodsItem.area_name)))
                    escCmd.append(escCmd.lfcrCmd)
                    if ("1" == areaFont) {
                        textSetting.bold = SettingEnum.NoSetting
                        textSetting.doubleHeight = SettingEnum.NoSetting
                        textSetting.doubleWidth = SettingEnum.NoSetting
                    }
                }
            }

            // Deposit and return section. It prints only when the order has materials.
            if (null != detail.metarials && detail.metarials.isNotEmpty()) {
                textSetting.align = 0
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine(" 押退筐明细 ")))

                val basketReturnList = ArrayList<PlasticBox>()
                val basketList = ArrayList<PlasticBox>()
                for (metarial: PlasticBox in detail.metarials) {
                    val temp = PlasticBox()
                    temp.metarial_id = metarial.metarial_id
                    temp.name = metarial.name
                    temp.deposit = metarial.deposit
                    // A negative count marks returned baskets and any other count marks deposited
                    // baskets. Both are copied into fresh PlasticBox objects, so detail.metarials
                    // is left unchanged.
                    if (NumberUtils.toDouble(metarial.count) < 0) {
                        temp.return_count = metarial.count
                        basketReturnList.add(temp)
                    } else {
                        temp.basket_count = metarial.count
                        basketList.add(temp)
                    }
                }
                // Merge returned baskets into the deposit row of the same material
                for (metarial: PlasticBox in basketReturnList) {
                    if (basketList.isEmpty()) {
                        basketList.add(metarial)
                        continue
                    }
                    var isExist = false
                    var location: Int = -1
                    for (i in 0 until basketList.size) {
                        if (metarial.metarial_id == basketList[i].metarial_id) {
                            isExist = true
                            location = i
                            break
                        }
                    }
                    if (isExist) {
                        basketList[location].return_count = metarial.return_count
                    } else {
                        basketList.add(metarial)
                    }
                }
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.append("名称", "押筐", "退筐", "单价", "小计")))
                for (metarial: PlasticBox in basketList) {
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            printUtils.append(metarial.name,
                                    NumberUtils.toStringDecimal(metarial.basket_count),
                                    NumberUtils.toStringDecimal(metarial.return_count),
                                    NumberUtils.toStringDecimal(metarial.deposit),
                                    NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.add(NumberUtils.toString(metarial.basket_count), NumberUtils.toString(metarial.return_count)), NumberUtils.toString(metarial.deposit))))))
                }
            }

            // Section for advanced charges, one row per extra charge.
            if (null != detail.otherAmount && detail.otherAmount.isNotEmpty()) {
                textSetting.align = 0
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine(" 垫付费用 ")))
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.append("垫付类别", "小计")))
                for (extraCharge: ExtraCharge in detail.otherAmount) {
                    escCmd.append(escCmd.getTextCmd(textSetting, printUtils.append(extraCharge.payment_type_name, NumberUtils.toStringDecimal(extraCharge.amount))))
                }
            }

            textSetting.align = 1
            escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))

            // The totals block prints at double size by default.
            textSetting.align = 0
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            var amountInfo: String
            // The rounding line uses its own font setting. Double size is restored afterwards so
            // the following total lines stay large.
            if (showErase) {
                if ("1" == eraseFont) {
                    textSetting.doubleHeight = SettingEnum.Enable
                    textSetting.doubleWidth = SettingEnum.Enable
                } else {
                    textSetting.doubleHeight = SettingEnum.Disable
                    textSetting.doubleWidth = SettingEnum.Disable
                }
                amountInfo = NumberUtils.toStringDecimal(detail.floor_amount)
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", eraseLabel.toString(), amountInfo)))
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                escCmd.append(escCmd.lfcrCmd)
            }
            amountInfo = NumberUtils.toStringDecimal(detail.total_amount)
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", totalLabel.toString(), amountInfo)))
            escCmd.append(escCmd.lfcrCmd)

            if (showServiceFee) {
                amountInfo = NumberUtils.toStringDecimal(detail.total_service_amount)
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", serviceFeeLabel.toString(), amountInfo)))
                escCmd.append(escCmd.lfcrCmd)
            }
            // The prepayment line prints only when it is switched on and the amount used is
            // greater than zero.
            if (showPrepay && NumberUtils.toDouble(detail.total_prepare_used_amount) > 0) {
                amountInfo = NumberUtils.toStringDecimal(detail.total_prepare_used_amount)
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", prepayLabel.toString(), amountInfo)))
                escCmd.append(escCmd.lfcrCmd)
            }

            // Received is total_received_amount minus total_prepare_used_amount, so the prepayment
            // shown on its own line is not counted twice. Example: 100 received with 30 of
            // prepayment used prints 70.
            amountInfo = NumberUtils.toStringDecimal(NumberUtils.sub(NumberUtils.toString(detail.total_received_amount), NumberUtils.toString(detail.total_prepare_used_amount)))
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", receivedLabel.toString(), amountInfo)))
            escCmd.append(escCmd.lfcrCmd)

            amountInfo = NumberUtils.toStringDecimal(detail.owed_amount)
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", owedLabel.toString(), amountInfo)))
            escCmd.append(escCmd.lfcrCmd)

            if (showPayStyle) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", payStyleLabel, detail.pay_style)))
                escCmd.append(escCmd.lfcrCmd)
            }

            // A custom_id of "0" hides the running total owed, even when the total-owed field is
            // switched on.
            val defaultCustomer = "0" != detail.custom_id
            if (showTotalOwed && defaultCustomer) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s: %s", totalOwedLabel, NumberUtils.toStringDecimal(detail.total_owed))))
                escCmd.append(escCmd.lfcrCmd)
            }

            textSetting.align = 1
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))

            textSetting.align = 0
            // When both shop and phone are shown, they share one two-column line made by append,
            // and that line adds no extra line feed. When only one is shown, it gets a line of its
            // own.
            if (showShop || showPhone) {
                if (showShop && !showPhone) {
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", shopLabel, detail.shop_name)))
                    escCmd.append(escCmd.lfcrCmd)
                } else if (!showShop && showPhone) {
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", phoneLabel, detail.custom_phone)))
                    escCmd.append(escCmd.lfcrCmd)
                } else {
                    escCmd.append(escCmd.getTextCmd(textSetting, printUtils.append(shopLabel + ": " + detail.shop_name, phoneLabel + ": " + detail.custom_phone)))
                }
            }
            if (showKeeper) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", keeperLabel, detail.custom_save_user)))
                escCmd.append(escCmd.lfcrCmd)
            }
            textSetting.align = 0
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("订货电话: %s", detail.tel)))
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("联系人: %s", detail.charge_user_name)))
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("地址: %s", detail.address)))
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)


            // The QR code is centred. If building it throws SdkException, the code is skipped and
            // the rest of the slip still prints. The note under it prints only when a QR code is
            // configured.
            if (!TextUtils.isEmpty(printSetBean.qr_code_wx)) {
                val commonSetting = CommonSetting()
                commonSetting.align = 1
                val barcodeSetting = BarcodeSetting()
                escCmd.append(escCmd.getCommonSettingCmd(commonSetting))
                barcodeSetting.barcodeStringPosition = BarcodeStringPosition.NONE
                barcodeSetting.qrcodeEccLevel = QrcodeEccLevel.L
                try {
                    escCmd.append(escCmd.getBarcodeCmd(BarcodeType.QR_CODE, barcodeSetting, printSetBean.qr_code_wx))
                    escCmd.append(escCmd.lfcrCmd)
                } catch (e: SdkException) {
                    e.printStackTrace()
                }
                if (!TextUtils.isEmpty(printSetBean.qr_code_note)) {
                    textSetting.align = 1
                    escCmd.append(escCmd.getTextCmd(textSetting, StringBuilder().append("(").append(printSetBean.qr_code_note).append(")").toString()))
                    escCmd.append(escCmd.lfcrCmd)
                }
            }

            // The footer prints at double size only when foot_print_font is "1". Normal size is
            // restored after it.
            if (!TextUtils.isEmpty(printSetBean.print_foot_set)) {
                if ("1" == printSetBean.foot_print_font) {
                    textSetting.doubleHeight = SettingEnum.Enable
                    textSetting.doubleWidth = SettingEnum.Enable
                } else {
                    textSetting.doubleHeight = SettingEnum.Disable
                    textSetting.doubleWidth = SettingEnum.Disable
                }
                escCmd.append(escCmd.getTextCmd(textSetting, printSetBean.print_foot_set))
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                escCmd.append(escCmd.lfcrCmd)
            }

            // Blank lines feed the paper past the cutter before the full cut, so the last lines
            // are not cut off.
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("技术支持: %s", "示例科技") + String.format("  服务热线: %s", "400-123-4567")))
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)

            escCmd.append(escCmd.allCutCmd)


            // The command buffer is sent while the printer is connected and also while it is still
            // connecting. When it is not connected, the user is told and the printer settings
            // screen opens. A null printer or state sends nothing.
            when (rtPrinter?.connectState) {
                ConnectStateEnum.NoConnect -> {
                    ToastUtils.show("蓝牙已断开，请重新连接...")
                    SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)
                }
                ConnectStateEnum.Connecting -> {
                    rtPrinter?.writeMsgAsync(escCmd.appendCmds)
                }
                ConnectStateEnum.Connected -> {
                    rtPrinter?.writeMsgAsync(escCmd.appendCmds)
                }
                else -> {}
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    // Receipt printing for sales orders: reads the field settings, then builds
    // the header lines, product rows, totals, payment lines, QR codes and footer
    // and sends them to the printer.
    /**
     * Builds one complete receipt as a single ESC command buffer and sends it only at the end, and
     * only if the printer reports a connection state. The order of the appends below is the order
     * on paper.
     */
    fun printSell(context: Activity, detail: SalesOrder,
                  printSetBean: SaleOrderPrintSettingAllEntity.PrintSetBean,
                  saleOrderPrintSettings: SaleOrderPrintSettingEntity
    ) {
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.getRtPrinter()
        }
        val mPrint = PrintUtils()
        val escCmd = EscFactory().create()
        escCmd.append(escCmd.headerCmd)
        // The receipt text holds Chinese labels, so the command set encodes text as GBK. An
        // encoding failure ends the whole method in the outer catch, and nothing is sent.
        escCmd.chartsetName = "GBK"
        val commonSetting = CommonSetting()
        commonSetting.align = 0
        escCmd.append(escCmd.getCommonSettingCmd(commonSetting))

        val textSetting = TextSetting()
        textSetting.bold = SettingEnum.Enable
        textSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24

        // When "1", each product's name and its values share one line under a single title row.
        // Otherwise the name gets its own line and the values follow below it.
        val isSameRow = "1" == printSetBean.is_same_row

        // Each label stays null unless a matching setting entry exists. A custom name takes
        // precedence over the setting's own field name.
        var customerLabel: String? = null
        var traceNoLabel: String? = null
        var orderNoLabel: String? = null
        var carNumberLabel: String? = null
        var dateLabel: String? = null
        var paymentTimeLabel: String? = null
        var printTimeLabel: String? = null
        var shopLabel: String? = null
        var warehouseLabel: String? = null
        var phoneLabel: String? = null
        var sellerLabel: String? = null
        var deliveryUserLabel: String? = null
        var addressLabel: String? = null
        var saveUserLabel: String? = null
        var serviceFeeLabel: String? = null
        var floorLabel: String? = null
        var totalAmountLabel: String? = null
        var owedLabel: String? = null
        var totalOwedLabel: String? = null
        var payStyleLabel: String? = null
        var orderCodeLabel: String? = null
        var prepareUsedLabel: String? = null
        var noteLabel: String? = null
        var sourceCodeLabel: String? = null
        var areaLabel: String? = null
        var quantityLabel: String? = null
        var netWeightLabel: String? = null
        var tareLabel: String? = null
        var weightLabel: String? = null
        var priceLabel: String? = null
        var commissionLabel: String? = null
        var subtotalLabel: String? = null
        var goodsTotalLabel: String? = null

        // "1" means the field is printed in double size
        var carNumberFont: String? = "0"
        var floorFont: String? = "0"
        var noteFont: String? = "0"
        var areaFont: String? = "0"

        // These defaults apply to every field that has no setting entry. The maintainer field and
        // prepaid write-off are hidden unless a setting turns them on.
        var showCustomer = true
        var showTraceNo = true
        var showOrderNo = true
        var showCarNumber = true
        var showDate = true
        var showPaymentTime = true
        var showPrintTime = true
        var showShop = true
        var showWarehouse = true
        var showPhone = true
        var showSeller = true
        var showDeliveryUser = true
        var showSubtotal = true
        var showGoodsIndex = true
        var showQuantity = true
        var showAddress = true
        var showNetWeight = true
        var showTare = true
        var showWeight = true
        var showSaveUser = false
        var showPrice = true
        var showCommission = true
        var showGoodsTotal = true
        var showServiceFee = true
        var showFloor = true
        var showTotalAmount = true
        var showOwed = true
        var showTotalOwed = true
        var showPayStyle = true
        var showOrderCode = true
        var showPrepareUsed = false
        var showNote = true
        var showBatch = true
        var showOwner = true
        var showLevel = true
        var showSourceCode = true
        var showArea = true

        // Entries are matched by their fixed Chinese field name. An entry with any other name is
        // ignored, and a later entry with the same name overrides an earlier one.
        if (saleOrderPrintSettings.detail != null) {
            for (bean in saleOrderPrintSettings.detail) {
                if (bean.set_field_name == "客户") {
                    showCustomer = bean.show_state == "1"
                    customerLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "流水号") {
                    showTraceNo = bean.show_state == "1"
                    traceNoLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "订单号") {
                    showOrderNo = bean.show_state == "1"
                    orderNoLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "车牌") {
                    showCarNumber = bean.show_state == "1"
                    carNumberLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    carNumberFont = bean.print_font
                }
                if (bean.set_field_name == "门店") {
                    showShop = bean.show_state == "1"
                    shopLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "仓库") {
                    showWarehouse = bean.show_state == "1"
                    warehouseLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "号码") {
                    showPhone = bean.show_state == "1"
                    phoneLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "销售员") {
                    showSeller = bean.show_state == "1"
                    sellerLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "日期") {
                    showDate = bean.show_state == "1"
                    dateLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "送货员") {
                    showDeliveryUser = bean.show_state == "1"
                    deliveryUserLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "收银时间") {
                    showPaymentTime = bean.show_state == "1"
                    paymentTimeLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "备注") {
                    showNote = bean.show_state == "1"
                    noteLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    noteFont = bean.print_font
                }
                // Goods index, batch, owner and level only switch output on or off. They have no
                // printable label.
                if (bean.set_field_name == "商品序号") {
                    showGoodsIndex = bean.show_state == "1"
                }
                if (bean.set_field_name == "批次号") {
                    showBatch = bean.show_state == "1"
                }
                if (bean.set_field_name == "货主") {
                    showOwner = bean.show_state == "1"
                }
                if (bean.set_field_name == "等级") {
                    showLevel = bean.show_state == "1"
                }
                if (bean.set_field_name == "溯源码") {
                    showSourceCode = bean.show_state == "1"
                    sourceCodeLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if ("产地" == bean.set_field_name) {
                    showArea = "1" == bean.show_state
                    areaLabel = if (bean.diy_field_name.isNullOrEmpty()) bean.set_field_name else bean.diy_field_name
                    areaFont = bean.print_font
                }
                if (bean.set_field_name == "数量") {
                    showQuantity = bean.show_state == "1"
                    quantityLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "净重") {
                    showNetWeight = bean.show_state == "1"
                    netWeightLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "去皮") {
                    showTare = bean.show_state == "1"
                    tareLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "重量") {
                    showWeight = bean.show_state == "1"
                    weightLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "单价") {
                    showPrice = bean.show_state == "1"
                    priceLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "佣金") {
                    showCommission = bean.show_state == "1"
                    commissionLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "小计") {
                    showSubtotal = bean.show_state == "1"
                    subtotalLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "商品合计") {
                    showGoodsTotal = bean.show_state == "1"
                    goodsTotalLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "手续费") {
                    showServiceFee = bean.show_state == "1"
                    serviceFeeLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name.equals("抹零")) {
                    showFloor = bean.show_state.equals("1")
                    floorLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                    floorFont = bean.print_font
                }
                if (bean.set_field_name == "本单总金额") {
                    showTotalAmount = bean.show_state == "1"
                    totalAmountLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "本单欠款") {
                    showOwed = bean.show_state == "1"
                    owedLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "总欠款") {
                    showTotalOwed = bean.show_state == "1"
                    totalOwedLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "付款方式") {
                    showPayStyle = bean.show_state == "1"
                    payStyleLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "打印时间") {
                    showPrintTime = bean.show_state == "1"
                    printTimeLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "客户地址") {
                    showAddress = bean.show_state == "1"
                    addressLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "订单码") {
                    showOrderCode = bean.show_state == "1"
                    orderCodeLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "预收款核销") {
                    showPrepareUsed = bean.show_state == "1"
                    prepareUsedLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
                if (bean.set_field_name == "维护人") {
                    showSaveUser = bean.show_state == "1"
                    saveUserLabel = if (TextUtils.isEmpty(bean.diy_field_name)) bean.set_field_name else bean.diy_field_name
                }
            }
        }

        try {
            // The template name is printed first, in brackets and double size, with a blank line
            // after it.
            if (!saleOrderPrintSettings.name.isNullOrEmpty()) {
                textSetting.align = 0
                textSetting.bold = SettingEnum.NoSetting
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("【%s】", saleOrderPrintSettings.name)))
                escCmd.append(escCmd.getLFCRCmd())
                escCmd.append(escCmd.getLFCRCmd())
            }
            textSetting.align = 1
            textSetting.bold = SettingEnum.Enable
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            // Without a configured header, the stored company name followed by "销售单" is used.
            if (!printSetBean.print_head_set.isNullOrEmpty()) {
                escCmd.append(escCmd.getTextCmd(textSetting, printSetBean.print_head_set))
            } else {
                escCmd.append(escCmd.getTextCmd(textSetting, SpUtils.getString("sp_company_name") + "销售单"))
            }
            escCmd.append(escCmd.getLFCRCmd())
            textSetting.align = 0
            textSetting.bold = SettingEnum.NoSetting
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            if (showCustomer) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", customerLabel, detail.custom_name)))
                escCmd.append(escCmd.getLFCRCmd())
            }
            if (showTraceNo) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", traceNoLabel, detail.trace_no)))
                escCmd.append(escCmd.getLFCRCmd())
            }
            // Normal size is set here, before the paired header fields are printed.
            textSetting.align = 0
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable

            // Header fields, printed two per line
            val headInfos = ArrayList<String>()
            if (showOrderNo) {
                headInfos.add(String.format("%s：%s", orderNoLabel, detail.order_no))
            }
            if (showCarNumber) {
                // A double-size car number is printed immediately and leaves the pairs. It
                // therefore appears above all the paired fields, and normal size is restored
                // afterwards.
                if ("1" == carNumberFont) {
                    textSetting.bold = SettingEnum.Enable
                    textSetting.doubleHeight = SettingEnum.Enable
                    textSetting.doubleWidth = SettingEnum.Enable
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", carNumberLabel, detail.car_number)))
                    escCmd.append(escCmd.getLFCRCmd())
                    textSetting.bold = SettingEnum.Disable
                    textSetting.doubleHeight = SettingEnum.Disable
                    textSetting.doubleWidth = SettingEnum.Disable
                } else {
                    headInfos.add(String.format("%s：%s", carNumberLabel, detail.car_number))
                }
            }
            if (showShop) {
                headInfos.add(String.format("%s：%s", shopLabel, detail.shop_name))
            }
            if (showPhone) {
                headInfos.add(String.format("%s：%s", phoneLabel, detail.custom_phone))
            }
            if (showSeller) {
                headInfos.add(String.format("%s：%s", sellerLabel, detail.sell_user_name))
            }
            if (showDate) {
                headInfos.add(String.format("%s：%s", dateLabel, detail.tdate))
            }
            if (showDeliveryUser) {
                headInfos.add(String.format("%s：%s", deliveryUserLabel, detail.delivery_user_name))
            }
            if (showPaymentTime) {
                headInfos.add(String.format("%s：%s", paymentTimeLabel, detail.payment_time))
            }
            if (showWarehouse) {
                headInfos.add(String.format("%s：%s", warehouseLabel, detail.warehouse_name))
            }
            if (showPrintTime) {
                // The print time is the device's current time at the moment the receipt is built,
                // not a time taken from the order.
                headInfos.add(String.format("%s：%s", printTimeLabel, DateUtils.getTodaySecond()))
            }
            // The pair blocks below cover exactly the ten possible entries. Each block runs only
            // if the list reaches its index.
            if (headInfos.isNotEmpty()) {
                if (headInfos.size == 1) {
                    escCmd.append(escCmd.getTextCmd(textSetting, headInfos[0]))
                    escCmd.append(escCmd.getLFCRCmd())
                } else {
                    escCmd.append(escCmd.getTextCmd(textSetting, mPrint.append(headInfos[0], headInfos[1])))
                }
                if (headInfos.size > 2) {
                    if (headInfos.size == 3) {
                        escCmd.append(escCmd.getTextCmd(textSetting, headInfos[2]))
                        escCmd.append(escCmd.getLFCRCmd())
                    } else {
                        escCmd.append(escCmd.getTextCmd(textSetting, mPrint.append(headInfos[2], headInfos[3])))
                    }
                }
                if (headInfos.size > 4) {
                    if (headInfos.size == 5) {
                        escCmd.append(escCmd.getTextCmd(textSetting, headInfos[4]))
                        escCmd.append(escCmd.getLFCRCmd())
                    } else {
                        escCmd.append(escCmd.getTextCmd(textSetting, mPrint.append(headInfos[4], headInfos[5])))
                    }
                }
                if (headInfos.size > 6) {
                    if (headInfos.size == 7) {
                        escCmd.append(escCmd.getTextCmd(textSetting, headInfos[6]))
                        escCmd.append(escCmd.getLFCRCmd())
                    } else {
                        escCmd.append(escCmd.getTextCmd(textSetting, mPrint.append(headInfos[6], headInfos[7])))
                    }
                }
                if (headInfos.size > 8) {
                    if (headInfos.size == 9) {
                        escCmd.append(escCmd.getTextCmd(textSetting, headInfos[8]))
                        escCmd.append(escCmd.getLFCRCmd())
                    } else {
                        escCmd.append(escCmd.getTextCmd(textSetting, mPrint.append(headInfos[8], headInfos[9])))
                    }
                }
            }
            if (showAddress) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", addressLabel, detail.custom_address)))
                escCmd.append(escCmd.getLFCRCmd())
            }
            if (showSaveUser) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", saveUserLabel, detail.custom_save_user)))
                escCmd.append(escCmd.getLFCRCmd())
            }
            textSetting.align = 1
            // The dotted separator is centred, and left alignment is restored for the title row.
            escCmd.append(escCmd.getTextCmd(textSetting, mPrint.appendDottedLine()))
            textSetting.align = 0

            // Column titles of the product rows
            val goodsTitles = ArrayList<String?>()
            if (showQuantity) {
                goodsTitles.add(quantityLabel)
            }
            if (showNetWeight) {
                goodsTitles.add(netWeightLabel)
            }
            if (showTare) {
                goodsTitles.add(tareLabel)
            }
            if (showWeight) {
                goodsTitles.add(weightLabel)
            }
            if (showPrice) {
                goodsTitles.add(priceLabel)
            }
            if (showCommission) {
                goodsTitles.add(commissionLabel)
            }
            if (showSubtotal) {
                goodsTitles.add(subtotalLabel)
            }
            // The two spaces line the titles and detail lines up behind the "1." style index
            // prefix on each product name.
            val indent = if (showGoodsIndex) "  " else ""
            if (isSameRow) {
                // The name column is inserted at index 0, so at most four value columns follow it.
                // A sixth title and any after it are not printed in this mode.
                goodsTitles.add(0, indent + "货品名")
                if (goodsTitles.size == 1) {
                    escCmd.append(escCmd.getTextCmd(textSetting, goodsTitles[0]))
                    escCmd.append(escCmd.getLFCRCmd())
                } else if (goodsTitles.size == 2) {
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            mPrint.saleOrderAppendAverage(goodsTitles[0], goodsTitles[1])))
                } else if (goodsTitles.size == 3) {
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            mPrint.saleOrderAppendAverage(goodsTitles[0], goodsTitles[1], goodsTitles[2])))
                } else if (goodsTitles.size == 4) {
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            mPrint.saleOrderAppendAverage(goodsTitles[0], goodsTitles[1], goodsTitles[2], goodsTitles[3])))
                } else {
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            mPrint.saleOrderAppendAverage(goodsTitles[0], goodsTitles[1], goodsTitles[2], goodsTitles[3], goodsTitles[4])))
                }
            } else if (goodsTitles.isNotEmpty()) {
                if (goodsTitles.size == 1) {
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s%s", indent, goodsTitles[0])))
                    escCmd.append(escCmd.getLFCRCmd())
                } else if (goodsTitles.size == 2) {
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            mPrint.appendAverage(String.format("%s%s", indent, goodsTitles[0]), goodsTitles[1])))
                } else if (goodsTitles.size == 3) {
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            mPrint.appendAverage(String.format("%s%s", indent, goodsTitles[0]), goodsTitles[1], goodsTitles[2])))
                } else {
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            mPrint.append(String.format("%s%s", indent, goodsTitles[0]), goodsTitles[1], goodsTitles[2], goodsTitles[3])))
                }
            }

            // Sums the net weight of weighed items for the goods total line. A fixed item counts
            // only when the fixed-weight setting is on.
            var totalWeight = 0.0
            val size = detail.products.size
            for (i in 0 until size) {
                val item = detail.products[i]
                val goodsValues = ArrayList<String?>()
                var quantity = NumberUtils.toStringDecimal(item.packageValue)
                // Net weight is gross minus tare, for example 10.5 − 0.5 gives 10. Fixed items may
                // overwrite it with "-" below.
                var netWeight = NumberUtils.toStringDecimal(NumberUtils.toDouble(item.weightWithUnit)
                        - NumberUtils.toDouble(item.tareWithUnit))
                var tare = NumberUtils.toStringDecimal(item.tareWithUnit)
                var weight = NumberUtils.toStringDecimal(item.weightWithUnit)
                var commission = NumberUtils.toStringDecimal(item.total_commission)
                val amount = NumberUtils.toStringDecimal(item.amount)
                val price: String
                // Weighed items show tare, and their price is converted with UnitUtils. A bulk
                // item also shows "-" for quantity.
                if (!item.isFixed && !TransformUtil.isFixedMultiUnit(item.ifFixed)) {
                    if (TransformUtil.isBulk(item.ifFixed)) {
                        quantity = "-"
                        totalWeight += NumberUtils.toDouble(item.netWeightWithUnit)
                        price = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, item.before_price))
                    } else {
                        totalWeight += NumberUtils.toDouble(item.netWeightWithUnit)
                        price = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, item.before_price))
                    }
                } else {
                    tare = "-"
                    price = NumberUtils.toStringDecimal(item.before_price)
                    if (item.isFixed && SystemSettingsUtils.isOpenFixedWeight()) {
                        totalWeight += NumberUtils.toDouble(item.netWeightWithUnit)
                    } else {
                        weight = "-"
                        netWeight = "-"
                    }
                }
                // A fixed multi-unit line whose unit level is not "1" prints a commission of "0".
                if (TransformUtil.isFixedMultiUnit(item.ifFixed) && "1" != item.unit_level) {
                    commission = "0"
                }
                // Values are added in the same order as the column titles, so each value sits
                // under its title.
                if (showQuantity) {
                    goodsValues.add(quantity)
                }
                if (showNetWeight) {
                    goodsValues.add(netWeight)
                }
                if (showTare) {
                    goodsValues.add(tare)
                }
                if (showWeight) {
                    goodsValues.add(weight)
                }
                // Once four values fill a line, the following values carry their label
                var withLabel = goodsValues.isNotEmpty() && goodsValues.size >= 4
                if (showPrice) {
                    if (withLabel) {
                        goodsValues.add(priceLabel + "：" + price)
                    } else {
                        goodsValues.add(price)
                    }
                }
                // Checked again after each optional value, because price or commission can be the
                // fourth entry that fills the line.
                if (goodsValues.isNotEmpty() && goodsValues.size >= 4) {
                    withLabel = true
                }
                if (showCommission) {
                    if (withLabel) {
                        goodsValues.add(commissionLabel + "：" + commission)
                    } else {
                        goodsValues.add(commission)
                    }
                }
                if (goodsValues.isNotEmpty() && goodsValues.size >= 4) {
                    withLabel = true
                }
                if (showSubtotal) {
                    if (withLabel) {
                        goodsValues.add(subtotalLabel + "：" + amount)
                    } else {
                        goodsValues.add(amount)
                    }
                }
                // The index is 1-based, so the third product gets "3.".
                val indexText = if (showGoodsIndex) String.format("%s.", i + 1) else ""
                var goodsName: String?
                if ("1" == SpUtils.getString("sp_print_short_name")) {
                    goodsName = if (!item.short_name.isNullOrEmpty()) item.short_name else item.define_name
                } else {
                    goodsName = item.define_name
                }
                // The level is appended as "name-level" only when the item has a level and level
                // printing is on.
                if (!item.product_level_name.isNullOrEmpty() && showLevel) {
                    goodsName = String.format("%s-%s", goodsName, item.product_level_name)
                }
                textSetting.align = 0
                textSetting.bold = SettingEnum.NoSetting
                textSetting.doubleHeight = SettingEnum.NoSetting
                textSetting.doubleWidth = SettingEnum.NoSetting
                if (isSameRow) {
                    // The row branch is chosen by the title count, not the value count, so the
                    // titles and this row always use the same column layout. As in the title row,
                    // at most four values follow the name.
                    goodsValues.add(0, indexText + goodsName)
                    if (goodsTitles.size == 1) {
                        escCmd.append(escCmd.getTextCmd(textSetting, indexText + goodsName))
                        escCmd.append(escCmd.getLFCRCmd())
                    } else if (goodsTitles.size == 2) {
                        escCmd.append(escCmd.getTextCmd(textSetting,
                                mPrint.saleOrderAppendAverage(goodsValues[0], goodsValues[1])))
                    } else if (goodsTitles.size == 3) {
                        escCmd.append(escCmd.getTextCmd(textSetting,
                                mPrint.saleOrderAppendAverage(goodsValues[0], goodsValues[1], goodsValues[2])))
                    } else if (goodsTitles.size == 4) {
                        escCmd.append(escCmd.getTextCmd(textSetting,
                                mPrint.saleOrderAppendAverage(goodsValues[0], goodsValues[1], goodsValues[2], goodsValues[3])))
                    } else {
                        escCmd.append(escCmd.getTextCmd(textSetting,
                                mPrint.saleOrderAppendAverage(goodsValues[0], goodsValues[1], goodsValues[2], goodsValues[3], goodsValues[4])))
                    }
                } else {
                    escCmd.append(escCmd.getTextCmd(textSetting, indexText + goodsName))
                    escCmd.append(escCmd.getLFCRCmd())
                }
                // Agent items show their container number in place of the batch number.
                var batchNo = if (item.isAgent) item.container_no else item.batch_number
                val boardText: String
                // Hiding the batch also hides the board number. The board number only prints when
                // the board setting is on and the item has one.
                if (!showBatch) {
                    boardText = ""
                    batchNo = ""
                } else if (SystemSettingsUtils.isOpenBoard()) {
                    if (!item.board_number.isNullOrEmpty()) {
                        boardText = "  " + item.board_number
                    } else {
                        boardText = ""
                    }
                } else {
                    boardText = ""
                }
                var ownerName = item.owner_name
                if (!showOwner) {
                    ownerName = ""
                }
                textSetting.align = 0
                textSetting.bold = SettingEnum.NoSetting
                textSetting.doubleHeight = SettingEnum.NoSetting
                textSetting.doubleWidth = SettingEnum.NoSetting
                // This line prints when either the batch or the owner is present. A blank part is
                // still surrounded by its spacing.
                if (!TextUtils.isEmpty(batchNo) || !ownerName.isNullOrEmpty()) {
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            String.format("%s%s%s%s", indent, batchNo, boardText, "  " + ownerName)))
                    escCmd.append(escCmd.getLFCRCmd())
                }
                if (showSourceCode && !TextUtils.isEmpty(item.source_code)) {
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            String.format("%s：%s%s", sourceCodeLabel, indent, item.source_code)))
                    escCmd.append(escCmd.getLFCRCmd())
                }
                if (showArea) {
                    if (!item.area_name.isNullOrEmpty()) {
                        // A double-size origin resets to NoSetting right after its line, so later
                        // lines of this product print at normal size.
                        if ("1" == areaFont) {
                            textSetting.bold = SettingEnum.Enable
                            textSetting.doubleHeight = SettingEnum.Enable
                            textSetting.doubleWidth = SettingEnum.Enable
                        }
                        escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", areaLabel, item.area_name)))
                        escCmd.append(escCmd.getLFCRCmd())
                        if ("1" == areaFont) {
                            textSetting.bold = SettingEnum.NoSetting
                            textSetting.doubleHeight = SettingEnum.NoSetting
                            textSetting.doubleWidth = SettingEnum.NoSetting
                        }
                    }
                }
                // Here the first four values share one line. A fifth value alone is right-aligned
                // on a second line, and a sixth and seventh share that second line, left-aligned.
                if (!isSameRow && goodsValues.isNotEmpty()) {
                    if (goodsValues.size == 1) {
                        escCmd.append(escCmd.getTextCmd(textSetting, indent + goodsValues[0]))
                        escCmd.append(escCmd.getLFCRCmd())
                    } else if (goodsValues.size == 2) {
                        escCmd.append(escCmd.getTextCmd(textSetting,
                                mPrint.appendAverage(indent + goodsValues[0], goodsValues[1])))
                    } else if (goodsValues.size == 3) {
                        escCmd.append(escCmd.getTextCmd(textSetting,
                                mPrint.appendAverage(indent + goodsValues[0], goodsValues[1], goodsValues[2])))
                    } else if (goodsValues.size == 4) {
                        escCmd.append(escCmd.getTextCmd(textSetting,
                                mPrint.append(indent + goodsValues[0], goodsValues[1], goodsValues[2], goodsValues[3])))
                    } else {
                        escCmd.append(escCmd.getTextCmd(textSetting,
                                mPrint.append(indent + goodsValues[0], goodsValues[1], goodsValues[2], goodsValues[3])))
                        if (goodsValues.size == 5) {
                            textSetting.align = 2
                            textSetting.bold = SettingEnum.NoSetting
                            textSetting.doubleHeight = SettingEnum.NoSetting
                            textSetting.doubleWidth = SettingEnum.NoSetting
                            escCmd.append(escCmd.getTextCmd(textSetting, goodsValues[4]))
                            escCmd.append(escCmd.getLFCRCmd())
                        } else if (goodsValues.size == 6) {
                            textSetting.align = 0
                            textSetting.bold = SettingEnum.NoSetting
                            textSetting.doubleHeight = SettingEnum.NoSetting
                            textSetting.doubleWidth = SettingEnum.NoSetting
                            escCmd.append(escCmd.getTextCmd(textSetting,
                                    mPrint.appendAverage(indent + goodsValues[4], goodsValues[5])))
                        } else if (goodsValues.size == 7) {
                            textSetting.align = 0
                            textSetting.bold = SettingEnum.NoSetting
                            textSetting.doubleHeight = SettingEnum.NoSetting
                            textSetting.doubleWidth = SettingEnum.NoSetting
                            escCmd.append(escCmd.getTextCmd(textSetting,
                                    mPrint.appendAverage(indent + goodsValues[4], goodsValues[5], goodsValues[6])))
                        }
                    }
                }
                // The separator follows only the last product, so an order with no products prints
                // none here.
                if (i == detail.products.size - 1) {
                    textSetting.align = 1
                    escCmd.append(escCmd.getTextCmd(textSetting, mPrint.appendDottedLine()))
                }
            }
            textSetting.align = 0
            textSetting.bold = SettingEnum.NoSetting
            textSetting.doubleHeight = SettingEnum.NoSetting
            textSetting.doubleWidth = SettingEnum.NoSetting
            // The discount line appears only for a non-zero discount. It gets its own separator
            // only when the goods total line, which brings one, is hidden.
            if (NumberUtils.toDouble(detail.discount_value) != 0.0) {
                escCmd.append(escCmd.getTextCmd(textSetting,
                        mPrint.append("优惠金额", NumberUtils.toStringDecimal(detail.discount_value))))
                if (!showGoodsTotal) {
                    textSetting.align = 1
                    escCmd.append(escCmd.getTextCmd(textSetting, mPrint.appendDottedLine()))
                }
            }
            if (showGoodsTotal) {
                // The goods total reads as "<label>   N种   <count>件/<weight><unit>", and the
                // selling amount sits on the right. The weight is the net weight summed in the
                // product loop.
                val kindText = String.format("%s种   ", detail.products.size)
                escCmd.append(escCmd.getTextCmd(textSetting, mPrint.append(
                        goodsTotalLabel + "   " + kindText + GoodUtil.getTotalCount(detail.products) + "件/"
                                + NumberUtils.toStringDecimal(totalWeight) + SystemSettingsUtils.getWeightUnit(),
                        NumberUtils.toStringDecimal(detail.selling_amount))))
                textSetting.align = 1
                escCmd.append(escCmd.getTextCmd(textSetting, mPrint.appendDottedLine()))
            }
            // Crate rows show name, count, deposit and subtotal. The count total is summed here as
            // integers, while the deposit total is taken from the order.
            if (detail.metarials.size > 0) {
                escCmd.append(escCmd.getTextCmd(textSetting, mPrint.append("胶筐", "数量", "单价", "小计")))
                var boxCount = 0
                for (box in detail.metarials) {
                    boxCount += NumberUtils.toInt(box.count)
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            mPrint.append(box.name, box.count,
                                    NumberUtils.toStringDecimal(box.deposit),
                                    NumberUtils.toStringDecimal(box.deposit_subtotal))))
                }
                textSetting.align = 1
                escCmd.append(escCmd.getTextCmd(textSetting, mPrint.appendDottedLine()))
                textSetting.align = 0
                escCmd.append(escCmd.getTextCmd(textSetting,
                        mPrint.append("合计", NumberUtils.toString(boxCount), "",
                                NumberUtils.toStringDecimal(detail.deposit_amount))))
                textSetting.align = 1
                escCmd.append(escCmd.getTextCmd(textSetting, mPrint.appendDottedLine()))
            }
            // Advance-charge rows list each charge. The total is taken from the order's own field,
            // not summed from the rows.
            if (detail.otherAmount.size > 0) {
                escCmd.append(escCmd.getTextCmd(textSetting, mPrint.append("垫付类别", "小计")))
                for (charge in detail.otherAmount) {
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            mPrint.append(charge.payment_type_name, NumberUtils.toStringDecimal(charge.amount))))
                }
                textSetting.align = 1
                escCmd.append(escCmd.getTextCmd(textSetting, mPrint.appendDottedLine()))
                escCmd.append(escCmd.getTextCmd(textSetting,
                        mPrint.append("合计", NumberUtils.toStringDecimal(detail.other_amount))))
            }
            // From the rounding line through the total debt, the money lines are right-aligned and
            // each ends in "元".
            if (showFloor) {
                textSetting.bold = SettingEnum.Enable
                textSetting.align = 2
                if (floorFont == "1") {
                    textSetting.doubleHeight = SettingEnum.Enable
                    textSetting.doubleWidth = SettingEnum.Enable
                } else {
                    textSetting.doubleHeight = SettingEnum.Disable
                    textSetting.doubleWidth = SettingEnum.Disable
                }
                escCmd.append(escCmd.getTextCmd(textSetting,
                        String.format("%s: %s 元", floorLabel, NumberUtils.toStringDecimal(detail.floor_amount))))
                escCmd.append(escCmd.getLFCRCmd())
            }
            if (showTotalAmount) {
                textSetting.bold = SettingEnum.Enable
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                textSetting.align = 2
                escCmd.append(escCmd.getTextCmd(textSetting,
                        String.format("%s: %s 元", totalAmountLabel, NumberUtils.toStringDecimal(detail.total_amount))))
                escCmd.append(escCmd.getLFCRCmd())
            }
            if (showServiceFee) {
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                textSetting.align = 2
                escCmd.append(escCmd.getTextCmd(textSetting,
                        String.format("%s: %s 元", serviceFeeLabel, NumberUtils.toStringDecimal(detail.total_service_amount))))
                escCmd.append(escCmd.getLFCRCmd())
            }
            if (showOwed) {
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                textSetting.align = 2
                escCmd.append(escCmd.getTextCmd(textSetting,
                        String.format("%s: %s 元", owedLabel, NumberUtils.toStringDecimal(detail.owed_amount))))
                escCmd.append(escCmd.getLFCRCmd())
            }
            // The total debt is only printed for a known customer
            val printTotalOwed = showTotalOwed and ("0" != detail.custom_id)
            if (printTotalOwed) {
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                textSetting.align = 2
                escCmd.append(escCmd.getTextCmd(textSetting,
                        String.format("%s: %s 元", totalOwedLabel, NumberUtils.toStringDecimal(detail.total_owed))))
                escCmd.append(escCmd.getLFCRCmd())
            }
            // One separator closes the money block, printed only when at least one of its lines
            // was printed.
            if (showTotalAmount or showServiceFee or showOwed or printTotalOwed) {
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                textSetting.align = 0
                textSetting.align = 1
                escCmd.append(escCmd.getTextCmd(textSetting, mPrint.appendDottedLine()))
            }
            if (showPayStyle) {
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                textSetting.align = 0
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s: %s", payStyleLabel, detail.pay_style)))
                escCmd.append(escCmd.getLFCRCmd())
            }
            // The prepaid write-off line needs both the setting and an amount above zero.
            if (showPrepareUsed && NumberUtils.toDouble(detail.total_prepare_used_amount) > 0) {
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                textSetting.align = 0
                val prepareUsedAmount = NumberUtils.toStringDecimal(detail.total_prepare_used_amount)
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s元", prepareUsedLabel, prepareUsedAmount)))
                escCmd.append(escCmd.getLFCRCmd())
            }
            if (showNote) {
                if (noteFont == "1") {
                    textSetting.bold = SettingEnum.Disable
                    textSetting.doubleHeight = SettingEnum.Enable
                    textSetting.doubleWidth = SettingEnum.Enable
                    textSetting.align = 0
                } else {
                    textSetting.bold = SettingEnum.Disable
                    textSetting.doubleHeight = SettingEnum.Disable
                    textSetting.doubleWidth = SettingEnum.Disable
                    textSetting.align = 0
                }
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s: %s", noteLabel, detail.note)))
                escCmd.append(escCmd.getLFCRCmd())
            }
            // This repeats the conditions of the three lines above, so the separator appears only
            // when at least one of them printed.
            if (showPayStyle || showPrepareUsed && NumberUtils.toDouble(detail.total_prepare_used_amount) > 0 || showNote) {
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                textSetting.align = 1
                escCmd.append(escCmd.getTextCmd(textSetting, mPrint.appendDottedLine()))
            }
            // Reset to normal size so the QR caption and footer text do not inherit double size
            // from the lines above.
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            // The optional QR code from the print settings is printed centred. A barcode error
            // only logs and skips the code, and the rest of the receipt still prints.
            if (!printSetBean.qr_code_wx.isNullOrEmpty()) {
                escCmd.append(escCmd.getLFCRCmd())
                val qrCommonSetting = CommonSetting()
                qrCommonSetting.align = 1
                val barcodeSetting = BarcodeSetting()
                escCmd.append(escCmd.getCommonSettingCmd(qrCommonSetting))
                barcodeSetting.barcodeStringPosition = BarcodeStringPosition.NONE
                barcodeSetting.heightInDot = 72
                barcodeSetting.barcodeWidth = 3
                barcodeSetting.qrcodeDotSize = 5
                barcodeSetting.qrcodeEccLevel = QrcodeEccLevel.L
                try {
                    escCmd.append(escCmd.getBarcodeCmd(BarcodeType.QR_CODE, barcodeSetting, printSetBean.qr_code_wx))
                    escCmd.append(escCmd.getLFCRCmd())
                } catch (e: SdkException) {
                    e.printStackTrace()
                }
                if (!printSetBean.qr_code_note.isNullOrEmpty()) {
                    textSetting.align = 1
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s", printSetBean.qr_code_note)))
                    escCmd.append(escCmd.getLFCRCmd())
                    escCmd.append(escCmd.getLFCRCmd())
                }
            }
            // The order number is encoded as a second, larger QR code. Its caption uses the
            // order-code label only when a setting entry supplied one.
            if (!TextUtils.isEmpty(detail.order_no) && showOrderCode) {
                escCmd.append(escCmd.getLFCRCmd())
                val qrCommonSetting = CommonSetting()
                qrCommonSetting.align = 1
                val barcodeSetting = BarcodeSetting()
                escCmd.append(escCmd.getCommonSettingCmd(qrCommonSetting))
                barcodeSetting.barcodeStringPosition = BarcodeStringPosition.NONE
                barcodeSetting.qrcodeDotSize = 7
                barcodeSetting.qrcodeEccLevel = QrcodeEccLevel.L
                try {
                    escCmd.append(escCmd.getBarcodeCmd(BarcodeType.QR_CODE, barcodeSetting, detail.order_no))
                    escCmd.append(escCmd.getLFCRCmd())
                } catch (e: SdkException) {
                    e.printStackTrace()
                }
                if (!TextUtils.isEmpty(orderCodeLabel)) {
                    textSetting.align = 1
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s", orderCodeLabel)))
                    escCmd.append(escCmd.getLFCRCmd())
                    escCmd.append(escCmd.getLFCRCmd())
                }
            }
            escCmd.append(escCmd.getLFCRCmd())
            // Prints an extra separator when none of the payment, note or money lines printed but
            // crate or advance-charge rows did.
            if (!showPayStyle && (!showPrepareUsed || !(NumberUtils.toDouble(detail.total_prepare_used_amount) > 0))
                    && !showNote && !showTotalAmount && !showServiceFee && !showOwed && !printTotalOwed
                    && (detail.otherAmount.size > 0 || detail.metarials.size > 0)) {
                textSetting.align = 1
                escCmd.append(escCmd.getTextCmd(textSetting, mPrint.appendDottedLine()))
            }
            textSetting.align = 0
            // The contact and address lines always print, whatever the field settings say.
            val telText = String.format("订货电话: %s", detail.tel)
            val contactText = String.format("  联系人: %s", detail.charge_user_name)
            escCmd.append(escCmd.getTextCmd(textSetting, telText + contactText))
            escCmd.append(escCmd.getLFCRCmd())
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("地址: %s", detail.address)))
            escCmd.append(escCmd.getLFCRCmd())
            escCmd.append(escCmd.getLFCRCmd())
            // Footer size follows its own font flag, and afterwards it is reset to normal for the
            // support line.
            if (!TextUtils.isEmpty(printSetBean.print_foot_set)) {
                if (printSetBean.foot_print_font == "1") {
                    textSetting.doubleHeight = SettingEnum.Enable
                    textSetting.doubleWidth = SettingEnum.Enable
                } else {
                    textSetting.doubleHeight = SettingEnum.Disable
                    textSetting.doubleWidth = SettingEnum.Disable
                }
                escCmd.append(escCmd.getTextCmd(textSetting, printSetBean.print_foot_set))
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                escCmd.append(escCmd.getLFCRCmd())
            }
            escCmd.append(escCmd.getLFCRCmd())
            val supportText = String.format("技术支持: %s", "示例科技")
            val hotlineText = String.format("  服务热线: %s", "400-000-0000")
            escCmd.append(escCmd.getTextCmd(textSetting, supportText + hotlineText))
            escCmd.append(escCmd.getLFCRCmd())
            // The blank lines feed the printed text past the cutter before the full cut.
            escCmd.append(escCmd.getLFCRCmd())
            escCmd.append(escCmd.getLFCRCmd())
            escCmd.append(escCmd.getLFCRCmd())
            escCmd.append(escCmd.getLFCRCmd())
            escCmd.append(escCmd.allCutCmd)

            // With no printer object or no state, the method returns quietly and nothing is sent.
            val connectState = rtPrinter?.connectState ?: return
            when (connectState) {
                // When the printer is disconnected, the user is sent to printer settings, and this
                // receipt is not sent or kept.
                ConnectStateEnum.NoConnect -> {
                    ToastUtils.show("蓝牙已断开，请重新连接...")
                    SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)
                    return
                }
                // While the printer is still connecting, the receipt is written as well, the same
                // as when it is connected.
                ConnectStateEnum.Connecting -> {
                    rtPrinter?.writeMsgAsync(escCmd.appendCmds)
                    return
                }
                ConnectStateEnum.Connected -> {
                    rtPrinter?.writeMsgAsync(escCmd.appendCmds)
                    return
                }
                else -> return
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    // 按用户的打印字段设置排版销售单，并发送到小票打印机
    fun printSellTemplateSecond(context: Activity, detail: SalesOrder, printSetBean: SaleOrderPrintSettingAllEntity.PrintSetBean, saleOrderPrintSettings: SaleOrderPrintSettingEntity) {
        // The printer handle is taken from the application once and reused on later calls. If it
        // is still null, nothing is sent at the end.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }

        // 客户地址控制的默认名称
        val strCustomerAddress = "客户地址"
        val strLandDesc = "产地"

        // 内部操作类
        val utils = PrintUtils()
        var barcodeSetting: BarcodeSetting?
        var commonSetting: CommonSetting?
        // 初始化操作类
        val cmd: EscCmd = EscFactory().create()
        // Text is encoded as GBK so the Chinese labels print. An encoding failure anywhere lands
        // in the outer catch, and then nothing is sent to the printer.
        cmd.append(cmd.getHeaderCmd())
        cmd.setChartsetName("GBK")
        commonSetting = CommonSetting()
        commonSetting.setAlign(0)
        cmd.append(cmd.getCommonSettingCmd(commonSetting))
        val textSetting = TextSetting()
        textSetting.setBold(SettingEnum.Enable)
        textSetting.setEscFontType(ESCFontTypeEnum.FONT_B_9x24)
        // 各个复选框的状态
        var customer_id = true
        var trace_no = true
        var tdate = true
        var delivery_user_name = true
        var payment_time = true
        var print_time = true
        var product_no = true
        var note = true
        var order_no = true
        var car_number = true
        var shop_name = true
        var warehouse_name = true
        var tel = true
        var sell_user_name = true
        var idx = true
        var batch_number = true
        var owner = true
        var level = true
        var source_code = true
        var origin = true
        var quantity = true
        // 净重
        var weight = true
        var tare = true
        // 重量
        var un_caps = true
        var price = true
        var commission = true
        var sub_amount = true
        var total_number = true
        var hand_amount = true
        var additional_amount = true
        var total_amount = true
        var actual_amount = true
        var account_receivable = true
        var total_account_receivable = true
        var payment_mode = true
        var custom_address = true
        var print_desc = true
        // Unlike every other field, prepaid write-off and maintainer are hidden unless the
        // template turns them on.
        var prepay = false
        var custom_save_user = false
        // 各个字段的字体大小
        var note_font: String? = "0"
        var car_number_font: String? = "0"
        var quantity_font = "0"
        var weight_font = "0"
        var tare_font = "0"
        var un_caps_font = "0"
        var price_font = "0"
        var commission_font = "0"
        var sub_amount_font: String? = "0"
        var additional_amount_font: String? = "0"
        var origin_name_font: String? = "0"
        // 各个控件的名称
        var customer_id_name: String? = null
        var trace_no_name: String? = null
        var quantity_name: String? = null
        var weight_name: String? = null
        var tare_name: String? = null
        var price_name: String? = null
        var commission_name: String? = null
        var delivery_user_name_name: String? = null
        var tdate_name: String? = null
        var payment_time_name: String? = null
        var print_time_name: String? = null
        var note_name: String? = null
        var order_no_name: String? = null
        var car_number_name: String? = null
        var shop_name_name: String? = null
        var sell_user_name_name: String? = null
        var tel_name: String? = null
        var warehouse_name_name: String? = null
        var batch_number_name: String? = null
        var owner_name: String? = null
        var source_code_name: String? = null
        var origin_name: String? = null
        var net_weight_name: String? = null
        var sub_amount_name: String? = null
        var total_number_name: String? = null
        var hand_amount_name: String? = null
        var additional_amount_name: String? = null
        var total_amount_name: String? = null
        var actual_amount_name: String? = null
        var prepay_name: String? = null
        var account_receivable_name: String? = null
        var total_account_receivable_name: String? = null
        var payment_mode_name: String? = null
        var print_desc_name: String? = null
        var custom_address_name: String? = null
        var custom_save_user_name: String? = null


        // 判断模板下是否有该指令，决定打印哪些控件
        if (saleOrderPrintSettings.detail != null) {
            // Each template entry is matched by its built-in Chinese field name. show_state "1"
            // shows the field and any other value hides it. A non-empty diy_field_name replaces
            // the label, and print_font "1" selects the double-size font. Fields with no entry
            // keep the defaults above.
            for (item in saleOrderPrintSettings.detail) {
                if (item.set_field_name == "客户") {
                    customer_id = if (item.show_state == "1") true else false
                    customer_id_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "流水号") {
                    trace_no = if (item.show_state == "1") true else false
                    trace_no_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "条形码") {
                    product_no = if (item.show_state == "1") true else false
                }
                if (item.set_field_name == "订单号") {
                    order_no = if (item.show_state == "1") true else false
                    order_no_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "车牌") {
                    car_number = if (item.show_state == "1") true else false
                    car_number_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                    car_number_font = item.print_font
                }
                if (item.set_field_name == "门店") {
                    shop_name = if (item.show_state == "1") true else false
                    shop_name_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "仓库") {
                    warehouse_name = if (item.show_state == "1") true else false
                    warehouse_name_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "号码") {
                    tel = if (item.show_state == "1") true else false
                    tel_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "销售员") {
                    sell_user_name = if (item.show_state == "1") true else false
                    sell_user_name_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "日期") {
                    tdate = if (item.show_state == "1") true else false
                    tdate_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "送货员") {
                    delivery_user_name = if (item.show_state == "1") true else false
                    delivery_user_name_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "收银时间") {
                    payment_time = if (item.show_state == "1") true else false
                    payment_time_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "备注") {
                    note = if (item.show_state == "1") true else false
                    note_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                    note_font = item.print_font
                }
                if (item.set_field_name == "商品序号") {
                    idx = if (item.show_state == "1") true else false
                }
                if (item.set_field_name == "批次号") {
                    batch_number = if (item.show_state == "1") true else false
                    batch_number_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "货主") {
                    owner = if (item.show_state == "1") true else false
                    owner_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }

                if (item.set_field_name == "等级") {
                    level = if (item.show_state == "1") true else false
                }
                if (item.set_field_name == "溯源码") {
                    source_code = if (item.show_state == "1") true else false
                    source_code_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }

                if (strLandDesc == item.set_field_name) {
                    origin = if ("1" != item.show_state) false else true
                    origin_name = if (item.diy_field_name.isNullOrEmpty()) {
                            item.set_field_name
                        } else {
                            item.diy_field_name
                        }
                    origin_name_font = item.print_font
                }

                if (item.set_field_name == "数量") {
                    quantity = if (item.show_state == "1") true else false
                    quantity_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                    quantity_font = item.print_font
                }
                if (item.set_field_name == "净重") {
                    weight = if (item.show_state == "1") true else false
                    net_weight_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                    weight_font = item.print_font
                }
                if (item.set_field_name == "去皮") {
                    tare = if (item.show_state == "1") true else false
                    tare_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                    tare_font = item.print_font
                }
                if (item.set_field_name == "重量") {
                    un_caps = if (item.show_state == "1") true else false
                    weight_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                    un_caps_font = item.print_font
                }
                if (item.set_field_name == "单价") {
                    price = if (item.show_state == "1") true else false
                    price_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                    price_font = item.print_font
                }
                if (item.set_field_name == "佣金") {
                    commission = if (item.show_state == "1") true else false
                    commission_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                    commission_font = item.print_font
                }
                if (item.set_field_name == "小计") {
                    sub_amount = if (item.show_state == "1") true else false
                    sub_amount_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                    sub_amount_font = item.print_font
                }
                if (item.set_field_name == "商品合计") {
                    total_number = if (item.show_state == "1") true else false
                    // With no custom label, the totals line is labelled "合计" instead of its field
                    // name "商品合计".
                    total_number_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        "合计"
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "手续费") {
                    hand_amount = if (item.show_state == "1") true else false
                    hand_amount_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name.equals("抹零")) {
                    additional_amount = item.show_state.equals("1")
                    additional_amount_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                    additional_amount_font = item.print_font
                }
                if (item.set_field_name == "本单总金额") {
                    total_amount = if (item.show_state == "1") true else false
                    total_amount_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "本单实收") {
                    actual_amount = if (item.show_state == "1") true else false
                    actual_amount_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "本单欠款") {
                    account_receivable = if (item.show_state == "1") true else false
                    account_receivable_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "总欠款") {
                    total_account_receivable = if (item.show_state == "1") true else false
                    total_account_receivable_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "付款方式") {
                    payment_mode = if (item.show_state == "1") true else false
                    payment_mode_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "打印时间") {
                    print_time = if (item.show_state == "1") true else false
                    print_time_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == strCustomerAddress) {
                    custom_address = if (item.show_state == "1") true else false
                    custom_address_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "订单码") {
                    print_desc = if (item.show_state == "1") true else false
                    print_desc_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "预收款核销") {
                    prepay = if (item.show_state == "1") true else false
                    prepay_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
                if (item.set_field_name == "维护人") {
                    custom_save_user = if (item.show_state == "1") true else false
                    custom_save_user_name = if (TextUtils.isEmpty(item.diy_field_name)) {
                        item.set_field_name
                    } else {
                        item.diy_field_name
                    }
                }
            }
        }

        try {
            // 打印订单名称
            if (saleOrderPrintSettings.name != null && !saleOrderPrintSettings.name.isNullOrEmpty()) {
                textSetting.setAlign(0)
                textSetting.setBold(SettingEnum.NoSetting)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                val printType = java.lang.String.format("【%s】", saleOrderPrintSettings.name)
                cmd.append(cmd.getTextCmd(textSetting, printType))
                cmd.append(cmd.getLFCRCmd()) // 换行
                cmd.append(cmd.getLFCRCmd()) // 换行
            }
            textSetting.setAlign(1)
            textSetting.setBold(SettingEnum.Enable)
            textSetting.setDoubleHeight(SettingEnum.Enable)
            textSetting.setDoubleWidth(SettingEnum.Enable)
            // 打印 销售小票
            if (!printSetBean.print_head_set.isNullOrEmpty()) {
                cmd.append(cmd.getTextCmd(textSetting, printSetBean.print_head_set))
            } else {
                val saleHeaderName = SpUtils.getString("sp_company_name") + "销售单"
                cmd.append(cmd.getTextCmd(textSetting, saleHeaderName))
            }
            cmd.append(cmd.getLFCRCmd()) // 换行
            textSetting.setAlign(0) // 字体靠左
            textSetting.setBold(SettingEnum.NoSetting)
            textSetting.setDoubleHeight(SettingEnum.Enable) // 2倍高度
            textSetting.setDoubleWidth(SettingEnum.Enable) // 2倍宽度
            // 打印 客户
            if (customer_id) {
                val customer_desc = java.lang.String.format("%s：%s", customer_id_name, detail.custom_name)
                cmd.append(cmd.getTextCmd(textSetting, customer_desc)) // 打印文本
                cmd.append(cmd.getLFCRCmd()) // 换行
            }
            // 打印 流水号
            if (trace_no) {
                val trace_no_desc = java.lang.String.format("%s：%s",  trace_no_name, detail.trace_no)
                cmd.append(cmd.getTextCmd(textSetting, trace_no_desc)) // 打印文本
                cmd.append(cmd.getLFCRCmd()) // 换行
            }
            // 打印 日期 送货员 收银时间 打印时间
            val headLines = ArrayList<String>()
            if (tdate) {
                val date_desc = java.lang.String.format("%s：%s", tdate_name, detail.tdate)
                headLines.add(date_desc)
            }
            if (delivery_user_name) {
                val delivery_desc = java.lang.String.format("%s：%s", delivery_user_name_name, detail.delivery_user_name)
                headLines.add(delivery_desc)
            }
            if (payment_time) {
                val payment_time_desc = java.lang.String.format("%s：%s", payment_time_name, detail.payment_time)
                headLines.add(payment_time_desc)
            }
            if (print_time) {
                val print_time_desc = java.lang.String.format("%s：%s", print_time_name, DateUtils.getTodaySecond())
                headLines.add(print_time_desc)
            }
            if (!headLines.isEmpty()) {
                textSetting.setAlign(0) // 对齐方式
                textSetting.setBold(SettingEnum.Disable)
                textSetting.setDoubleHeight(SettingEnum.Disable) // 单倍高度
                textSetting.setDoubleWidth(SettingEnum.Disable) // 单倍宽度
                // One entry gets its own explicit line break. Pairs are joined by utils.append and
                // are not followed by an explicit line break here.
                if (headLines.size == 1) {
                    cmd.append(cmd.getTextCmd(textSetting, headLines[0]))
                    cmd.append(cmd.getLFCRCmd()) // 换行
                } else {
                    cmd.append(cmd.getTextCmd(textSetting, utils.append(headLines[0], headLines[1])))
                }
                if (headLines.size > 2) {
                    if (headLines.size == 3) {
                        cmd.append(cmd.getTextCmd(textSetting, headLines[2]))
                        cmd.append(cmd.getLFCRCmd()) // 换行
                    } else {
                        cmd.append(cmd.getTextCmd(textSetting, utils.append(headLines[2], headLines[3])))
                    }
                }
            }
            if (note) {
                if (note_font == "1") {
                    textSetting.setAlign(0)
                    textSetting.setBold(SettingEnum.Disable)
                    textSetting.setDoubleHeight(SettingEnum.Enable)
                    textSetting.setDoubleWidth(SettingEnum.Enable)
                } else {
                    textSetting.setAlign(0)
                    textSetting.setBold(SettingEnum.Disable)
                    textSetting.setDoubleHeight(SettingEnum.Disable)
                    textSetting.setDoubleWidth(SettingEnum.Disable)
                }
                val note_desc = java.lang.String.format("%s: %s", note_name, detail.note)
                cmd.append(cmd.getTextCmd(textSetting, note_desc))
                cmd.append(cmd.getLFCRCmd()) // 换行
            }
            // The barcode encodes the trace number in CODE128 with no caption. It is skipped when
            // the trace number is empty. A barcode error is only logged, and the rest of the
            // receipt still prints.
            if (product_no) {
                if (!detail.trace_no.isNullOrEmpty()) {
                    commonSetting = CommonSetting()
                    commonSetting.setAlign(1)
                    barcodeSetting = BarcodeSetting()
                    cmd.append(cmd.getCommonSettingCmd(commonSetting))
                    barcodeSetting.setBarcodeStringPosition(BarcodeStringPosition.NONE)
                    barcodeSetting.setHeightInDot(90)
                    barcodeSetting.setBarcodeWidth(6)
                    try {
                        cmd.append(cmd.getBarcodeCmd(BarcodeType.CODE128, barcodeSetting, detail.trace_no))
                    } catch (e: SdkException) {
                        e.printStackTrace()
                    }
                }
            }
            textSetting.setAlign(1) // 对齐方式
            textSetting.setBold(SettingEnum.Disable)
            textSetting.setDoubleHeight(SettingEnum.Disable) // 单倍高度
            textSetting.setDoubleWidth(SettingEnum.Disable) // 单倍宽度
            cmd.append(cmd.getTextCmd(textSetting, utils.appendDottedLine())) // 打印分割线
            // 逐条打印商品
            for (position in detail.products.indices) {
                val item: GoodsItem = detail.products[position]
                val bigLines = ArrayList<String>()
                val smallLines = ArrayList<String>()
                // 溯源码
                var source_code_desc: String? = ""
                val idx_desc = if (idx) java.lang.String.format("%s.", position + 1) else ""
                // When the short-name setting is "1" and the item has a short name, that short
                // name is printed. Otherwise define_name is used. If the level field is shown, the
                // level is appended with "-".
                var product_desc: String? =
                        if ("1" == SpUtils.getString("sp_print_short_name") && !item.short_name.isNullOrEmpty()) {
                            item.short_name
                        } else {
                            item.define_name
                        }
                if (!item.product_level_name.isNullOrEmpty() && level) {
                    product_desc = java.lang.String.format("%s-%s", product_desc,
                            item.product_level_name)
                }
                textSetting.setAlign(0)
                textSetting.setBold(SettingEnum.Enable)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                cmd.append(cmd.getTextCmd(textSetting, idx_desc + product_desc))
                cmd.append(cmd.getLFCRCmd()) // 换行
                // 按计价单位计价的商品
                val isComputeUnit = "2" == SystemSettingsUtils.getSellTemplateId()
                        && TransformUtil.isCalibration(item.ifFixed)
                        && "0" != item.compute_price_unit_id
                var packageStr = NumberUtils.toStringDecimal(item.packageValue)
                // Net weight is the gross weight minus the tare, both in the display unit. For
                // example, 12.5 gross and 0.5 tare print as 12.
                var weightStr = NumberUtils.toStringDecimal(NumberUtils.toDouble(item.weightWithUnit)
                        - NumberUtils.toDouble(item.tareWithUnit))
                var tareStr = NumberUtils.toStringDecimal(item.tareWithUnit)
                var nWeightStr = NumberUtils.toStringDecimal(item.weightWithUnit)
                var commissionStr = NumberUtils.toStringDecimal(item.total_commission)
                val subAmountStr = NumberUtils.toStringDecimal(item.amount)
                var weight_unit = SystemSettingsUtils.getWeightUnit()
                val priceStr: String
                val priceUnit: String
                val packageUnit: String?
                if (item.isFixed || TransformUtil.isFixedMultiUnit(item.ifFixed)) {
                    packageUnit = if (TransformUtil.isFixedMultiUnit(item.ifFixed)) item.unit_name else item.package_unit_name
                    priceUnit = "元/" + packageUnit
                    priceStr = NumberUtils.toStringDecimal(item.before_price)
                    if (item.isFixed && SystemSettingsUtils.isOpenFixedWeight()) {
                        tareStr = "-"
                    } else {
                        weight_unit = ""
                        weightStr = "-"
                        tareStr = "-"
                        nWeightStr = "-"
                    }
                } else if (TransformUtil.isBulk(item.ifFixed)) {
                    priceUnit = java.lang.String.format("元/%s", weight_unit)
                    priceStr = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, item.before_price))
                    packageUnit = ""
                    packageStr = "-"
                } else {
                    packageUnit = item.package_unit_name
                    if (!isComputeUnit) {
                        priceUnit = java.lang.String.format("元/%s", weight_unit)
                        priceStr = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, item.before_price))
                    } else {
                        priceUnit = java.lang.String.format("元/%s", item.compute_price_unit_name)
                        priceStr = NumberUtils.toStringDecimal(item.sales_price)
                    }
                }
                // For fixed-multi-unit items, commission is shown as 0 on every line whose
                // unit_level is not "1". This keeps commission from showing on the sub-unit lines.
                if (TransformUtil.isFixedMultiUnit(item.ifFixed) && "1" != item.unit_level) {
                    commissionStr = "0"
                }
                // Each enabled column goes into the big list (one per line, double size) or the
                // small list (packed into rows), depending on its font setting.
                if (quantity) {
                    if (quantity_font == "1") {
                        bigLines.add(quantity_name + "：" + packageStr + packageUnit)
                    } else {
                        smallLines.add(quantity_name + "：" + packageStr + packageUnit)
                    }
                }
                if (un_caps) {
                    if (un_caps_font == "1") {
                        bigLines.add(weight_name + "：" + nWeightStr + weight_unit)
                    } else {
                        smallLines.add(weight_name + "：" + nWeightStr + weight_unit)
                    }
                }
                if (tare) {
                    if (tare_font == "1") {
                        bigLines.add(tare_name + "：" + tareStr + weight_unit)
                    } else {
                        smallLines.add(tare_name + "：" + tareStr + weight_unit)
                    }
                }
                if (weight) {
                    if (weight_font == "1") {
                        bigLines.add(net_weight_name + "：" + weightStr + weight_unit)
                    } else {
                        smallLines.add(net_weight_name + "：" + weightStr + weight_unit)
                    }
                }
                if (price) {
                    if (price_font == "1") {
                        bigLines.add(price_name + "：" + priceStr + priceUnit)
                    } else {
                        smallLines.add(price_name + "：" + priceStr + priceUnit)
                    }
                }
                if (commission) {
                    if (commission_font == "1") {
                        bigLines.add(commission_name + "：" + commissionStr + "元")
                    } else {
                        smallLines.add(commission_name + "：" + commissionStr + "元")
                    }
                }

                // For compute-unit items, the volume in the compute unit is always added as a
                // small cell, whatever the template settings are.
                if (isComputeUnit) {
                    //添加计价单位的销量
                    smallLines.add(java.lang.String.format("销量：%s%s",
                            NumberUtils.toStringDecimal(item.sales_number), item.compute_price_unit_name))
                }
                var _ownerDesc: String? = ""
                var batchDesc: String? = ""
                // The owner, batch and trace-code parts each end with two spaces, so they can be
                // concatenated onto one line. An empty part adds nothing.
                run {
                    if (owner == true && !item.owner_name.isNullOrEmpty()) {
                        _ownerDesc = owner_name + "：" + item.owner_name + "  "
                    } else {
                        _ownerDesc = ""
                    }
                }
                if (batch_number == true) {
                    // Agent items show their container number in place of the batch number. When
                    // boards are switched on, the board number is appended. If the batch value is
                    // empty, the part is dropped together with its board number.
                    batchDesc = if (item.isAgent) item.container_no else item.batch_number
                    // 开启了看板时附加看板号
                    val boardDesc = if (SystemSettingsUtils.isOpenBoard()) {
                        (if (!item.board_number.isNullOrEmpty()) " " + item.board_number else "")
                    } else ""
                    if (!TextUtils.isEmpty(batchDesc)) {
                        batchDesc = batch_number_name + "：" + batchDesc + boardDesc + "  "
                    }
                }
                //打印溯源码 如果不为空的话 就拼串
                if (source_code == true) {
                    source_code_desc =
                            if (!item.source_code.isNullOrEmpty())
                                source_code_name + "：" + item.source_code + "  "
                            else
                                ""
                }
                if (!bigLines.isEmpty()) {
                    textSetting.setAlign(0)
                    textSetting.setBold(SettingEnum.Disable)
                    textSetting.setDoubleHeight(SettingEnum.Enable)
                    textSetting.setDoubleWidth(SettingEnum.Enable)
                    for (str in bigLines) {
                        cmd.append(cmd.getTextCmd(textSetting, str))
                        cmd.append(cmd.getLFCRCmd()) // 换行
                    }
                }
                if (!smallLines.isEmpty()) {
                    textSetting.setAlign(0)
                    textSetting.setBold(SettingEnum.Disable)
                    textSetting.setDoubleHeight(SettingEnum.Disable)
                    textSetting.setDoubleWidth(SettingEnum.Disable)
                    // 每行最多三项
                    val str2 = ArrayList<String>()
                    val str3 = ArrayList<String>()
                    val str4 = ArrayList<String>()
                    // The small cells are split into rows of at most three: indexes 0–2 go to
                    // str2, 3–5 to str3, and 6 and up to str4. Each row is then spread evenly
                    // across the paper width. For example, 7 cells print as 3 + 3 + 1.
                    for (j in smallLines.indices) {
                        if (j < 3) {
                            str2.add(smallLines[j])
                        } else if (3 > j || 5 < j) {
                            str4.add(smallLines[j])
                        } else {
                            str3.add(smallLines[j])
                        }
                    }
                    if (!str2.isEmpty()) {
                        cmd.append(cmd.getTextCmd(textSetting, utils.appendAverage(str2)))
                    }
                    if (!str3.isEmpty()) {
                        cmd.append(cmd.getTextCmd(textSetting, utils.appendAverage(str3)))
                    }
                    if (!str4.isEmpty()) {
                        cmd.append(cmd.getTextCmd(textSetting, utils.appendAverage(str4)))
                    }
                }
                if (!_ownerDesc.isNullOrEmpty() || !batchDesc.isNullOrEmpty() || !source_code_desc.isNullOrEmpty()) {
                    textSetting.setAlign(0)
                    textSetting.setBold(SettingEnum.Disable)
                    textSetting.setDoubleHeight(SettingEnum.Disable)
                    textSetting.setDoubleWidth(SettingEnum.Disable)
                    // 货主 批次号 溯源码
                    val ownerBatchDesc = java.lang.String.format("%s%s%s", _ownerDesc, batchDesc, source_code_desc)
                    cmd.append(cmd.getTextCmd(textSetting, ownerBatchDesc))
                    cmd.append(cmd.getLFCRCmd()) // 换行
                }
                // The origin line prints only for items that have an area name. The double-size
                // style is reset to NoSetting afterwards, so it does not carry over to the
                // subtotal line.
                if (origin) {
                    if (!item.area_name.isNullOrEmpty()){
                        if (origin_name_font == "1"){
                            textSetting.setBold(SettingEnum.Enable)
                            textSetting.setDoubleHeight(SettingEnum.Enable)
                            textSetting.setDoubleWidth(SettingEnum.Enable)
                        }

                        cmd.append(cmd.getTextCmd(textSetting, java.lang.String.format("%s：%s",  origin_name , item.area_name)))
                        cmd.append(cmd.getLFCRCmd())

                        if (origin_name_font == "1") {
                           // 恢复设置
                            textSetting.setBold(SettingEnum.NoSetting)
                            textSetting.setDoubleHeight(SettingEnum.NoSetting)
                            textSetting.setDoubleWidth(SettingEnum.NoSetting)
                        }
                    }


                }
                // 小计
                if (sub_amount) {
                    // The subtotal is right-aligned, and its size follows the template font.
                    if (sub_amount_font == "1") {
                        textSetting.setAlign(2)
                        textSetting.setBold(SettingEnum.Disable)
                        textSetting.setDoubleHeight(SettingEnum.Enable)
                        textSetting.setDoubleWidth(SettingEnum.Enable)
                    } else {
                        textSetting.setAlign(2)
                        textSetting.setBold(SettingEnum.Disable)
                        textSetting.setDoubleHeight(SettingEnum.Disable)
                        textSetting.setDoubleWidth(SettingEnum.Disable)
                    }
                    cmd.append(cmd.getTextCmd(textSetting, sub_amount_name + "：" + subAmountStr))
                    cmd.append(cmd.getLFCRCmd()) // 换行
                }

                // 只有不是最后选项时才添加换行符
                if (position != detail.products.size - 1) {
                    cmd.append(cmd.getLFCRCmd()) // 换行
                } else if (!total_number && detail.metarials.isEmpty() && detail.otherAmount.isEmpty()) {
                    textSetting.setAlign(1) // 对齐方式
                    textSetting.setBold(SettingEnum.Disable)
                    textSetting.setDoubleHeight(SettingEnum.Disable) // 单倍高度
                    textSetting.setDoubleWidth(SettingEnum.Disable) // 单倍宽度
                    cmd.append(cmd.getTextCmd(textSetting, utils.appendDottedLine())) // 打印分割线
                }
            }
            // 打印商品合计
            if (total_number) {
                textSetting.setAlign(1) // 对齐方式
                textSetting.setBold(SettingEnum.Disable)
                textSetting.setDoubleHeight(SettingEnum.Disable) // 单倍高度
                textSetting.setDoubleWidth(SettingEnum.Disable) // 单倍宽度
                cmd.append(cmd.getTextCmd(textSetting, utils.appendDottedLine())) // 打印分割线
                textSetting.setAlign(0)
                textSetting.setBold(SettingEnum.Enable)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                // The goods total reads like "3件/12.5" followed by the weight unit, then the
                // amount. A part whose value is zero is left out, and the "/" is added only when
                // both parts are present.
                val totalNetWeightDesc = StringBuilder()
                if (NumberUtils.toDouble(detail.total_package) != 0.0) {
                    totalNetWeightDesc.append(NumberUtils.toStringDecimal(detail.total_package))
                    totalNetWeightDesc.append("件")
                }
                if (NumberUtils.toDouble(detail.total_net_weight) != 0.0) {
                    if (!TextUtils.isEmpty(totalNetWeightDesc)) {
                        totalNetWeightDesc.append("/")
                    }
                    totalNetWeightDesc.append(
                            NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(detail.total_net_weight))
                    ).append(SystemSettingsUtils.getWeightUnit())
                }
                val before_selling_amount = detail.before_selling_amount

                val total_number_desc = java.lang.String.format("%s：%s  %s",
                        total_number_name,
                        totalNetWeightDesc.toString(),
                        java.lang.String.format("%s元",NumberUtils.toStringDecimal(before_selling_amount)))
                cmd.append(cmd.getTextCmd(textSetting, total_number_desc)) // 打印文本
                cmd.append(cmd.getLFCRCmd()) // 换行

                // 没有押筐和垫付费用时打印分割线
                if (detail.metarials.isEmpty() && detail.otherAmount.isEmpty()) {
                    textSetting.setAlign(1) // 对齐方式
                    textSetting.setBold(SettingEnum.Disable)
                    textSetting.setDoubleHeight(SettingEnum.Disable) // 单倍高度
                    textSetting.setDoubleWidth(SettingEnum.Disable) // 单倍宽度
                    cmd.append(cmd.getTextCmd(textSetting, utils.appendDottedLine())) // 打印分割线
                }
            }


            if (detail.metarials.size > 0) {
                textSetting.setAlign(0) // 对齐方式
                textSetting.setBold(SettingEnum.Disable)
                textSetting.setDoubleHeight(SettingEnum.Disable) // 单倍高度
                textSetting.setDoubleWidth(SettingEnum.Disable) // 单倍宽度
                cmd.append(cmd.getTextCmd(textSetting, utils.appendDottedLine(" 押退筐明细 "))) // 打印分割线
                val duplicateOrderMaterials1: MutableList<PlasticBox> = ArrayList()
                val duplicateOrderMaterials2: MutableList<PlasticBox> = ArrayList()
                for (i in detail.metarials.indices) {
                    val orderMaterial = PlasticBox()
                    orderMaterial.metarial_id = detail.metarials[i].metarial_id
                    orderMaterial.name = detail.metarials[i].name
                    orderMaterial.deposit = detail.metarials[i].deposit
                    // The sign of count decides the column. Negative counts are returns and go to
                    // return_count. Zero or positive counts are deposits and go to basket_count.
                    if (NumberUtils.toDouble(detail.metarials[i].count) < 0) {
                        orderMaterial.return_count = detail.metarials[i].count
                        duplicateOrderMaterials1.add(orderMaterial)
                    } else {
                        orderMaterial.basket_count = detail.metarials[i].count
                        duplicateOrderMaterials2.add(orderMaterial)
                    }
                }
                // 处理分组
                var j: Int
                // Return rows (negative count) are folded into the deposit rows that have the same
                // metarial_id, so each material prints on one line with both its deposit count and
                // its return count. A return with no matching deposit row is appended as its own
                // line. The return count is assigned, not added. When a material has several
                // return rows, the last one matched is the one that prints.
                for (i in duplicateOrderMaterials1.indices) {
                    if (duplicateOrderMaterials2.isEmpty()) { // 直接添加
                        duplicateOrderMaterials2.add(duplicateOrderMaterials1[i])
                    } else {
                        var index = -1
                        var flag = false
                        j = 0
                        val k = duplicateOrderMaterials2.size
                        while (j < k) {
                            if ((duplicateOrderMaterials1[i].metarial_id
                                            == duplicateOrderMaterials2[j].metarial_id)) {
                                index = j
                                flag = true
                                break
                            }
                            j++
                        }
                        if (flag) { // 存在 合并退筐数量
                            duplicateOrderMaterials2[index].return_count = duplicateOrderMaterials1[i].return_count
                        } else { // 不存在 直接添加
                            duplicateOrderMaterials2.add(duplicateOrderMaterials1[i])
                        }
                    }
                }
                cmd.append(cmd.getTextCmd(textSetting, utils.append("名称", "押筐", "退筐", "单价", "小计")))
                // 打印各条材质信息
                for (box in duplicateOrderMaterials2) {
                    cmd.append(cmd.getTextCmd(textSetting, utils.append(
                            box.name,
                            NumberUtils.toStringDecimal(box.basket_count),
                            NumberUtils.toStringDecimal(box.return_count),
                            NumberUtils.toStringDecimal(box.deposit),
                            NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.add(NumberUtils.toString(box.basket_count),
                                    NumberUtils.toString(box.return_count)), NumberUtils.toString(box.deposit))))))

                }

                // The crate section closes with a divider only when no advance-fee section follows
                // it.
                if (detail.otherAmount.isEmpty()) {
                    textSetting.setAlign(1) // 对齐方式
                    cmd.append(cmd.getTextCmd(textSetting, utils.appendDottedLine())) // 打印分割线
                }
            }
            if (detail.otherAmount.size > 0) {
                textSetting.setAlign(0) // 对齐方式
                textSetting.setBold(SettingEnum.Disable)
                textSetting.setDoubleHeight(SettingEnum.Disable) // 单倍高度
                textSetting.setDoubleWidth(SettingEnum.Disable) // 单倍宽度
                cmd.append(cmd.getTextCmd(textSetting, utils.appendDottedLine(" 垫付费用 "))) // 打印分割线
                // 打印各条附加费用信息
                cmd.append(cmd.getTextCmd(textSetting, utils.append("垫付类别", "小计")))
                for (charge in detail.otherAmount) {
                    cmd.append(cmd.getTextCmd(textSetting, utils.append(charge.payment_type_name, NumberUtils.toStringDecimal(charge.amount))))
                }
                textSetting.setAlign(1) // 对齐方式
                cmd.append(cmd.getTextCmd(textSetting, utils.appendDottedLine())) // 打印分割线
            }
            // 打印 抹零
            if (additional_amount) {
                textSetting.setAlign(0)
                textSetting.setBold(SettingEnum.Enable)
                if (additional_amount_font == "1") {
                    textSetting.setDoubleHeight(SettingEnum.Enable)
                    textSetting.setDoubleWidth(SettingEnum.Enable)
                } else {
                    textSetting.setDoubleHeight(SettingEnum.Disable)
                    textSetting.setDoubleWidth(SettingEnum.Disable)
                }
                val additional_amount_desc = java.lang.String.format("%s: %s", additional_amount_name,
                        NumberUtils.toStringDecimal(detail.floor_amount))
                cmd.append(cmd.getTextCmd(textSetting, additional_amount_desc))
                cmd.append(cmd.getLFCRCmd()) // 换行
            }

            // 本单总金额
            if (total_amount) {
                textSetting.setAlign(0)
                textSetting.setBold(SettingEnum.Enable)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                val total_amount_desc = java.lang.String.format("%s: %s", total_amount_name,
                        NumberUtils.toStringDecimal(detail.total_amount))
                cmd.append(cmd.getTextCmd(textSetting, total_amount_desc))
                cmd.append(cmd.getLFCRCmd()) // 换行
            }

            // 手续费
            if (hand_amount) {
                textSetting.setAlign(0)
                textSetting.setBold(SettingEnum.Enable)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                val hand_amount_desc = java.lang.String.format("%s: %s", hand_amount_name,
                        NumberUtils.toStringDecimal(detail.total_service_amount))
                cmd.append(cmd.getTextCmd(textSetting, hand_amount_desc))
                cmd.append(cmd.getLFCRCmd()) // 换行
            }
            // The prepaid write-off prints only when it is enabled in the template and the amount
            // used is above zero. The same pair of conditions appears again in the divider test
            // further down.
            if (prepay && NumberUtils.toDouble(detail.total_prepare_used_amount) > 0) { // 只有预收款大于0再打印
                textSetting.setAlign(0)
                textSetting.setBold(SettingEnum.Enable)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                val prepayHe: String = NumberUtils.toStringDecimal(detail.total_prepare_used_amount)
                val prepayWriteOff = java.lang.String.format("%s：%s", prepay_name, prepayHe)
                cmd.append(cmd.getTextCmd(textSetting, prepayWriteOff))
                cmd.append(cmd.getLFCRCmd()) // 换行
            }

            // 本单实收
            if (actual_amount) {
                textSetting.setAlign(0)
                textSetting.setBold(SettingEnum.Enable)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                val actual_amount_desc = java.lang.String.format("%s: %s", actual_amount_name, NumberUtils.toStringDecimal(detail.received_amount))
                cmd.append(cmd.getTextCmd(textSetting, actual_amount_desc))
                cmd.append(cmd.getLFCRCmd()) // 换行
            }

            textSetting.setAlign(0) // 对齐方式
            textSetting.setBold(SettingEnum.Enable)
            textSetting.setDoubleHeight(SettingEnum.Enable) // 2倍高度
            textSetting.setDoubleWidth(SettingEnum.Enable) // 2倍宽度
            // 本单欠款
            val isCustomer = "0" != detail.custom_id // 散客Id为0  过滤不打印
            if (account_receivable) {
                val account_receivable_desc = java.lang.String.format("%s：%s", account_receivable_name,
                        NumberUtils.toStringDecimal(detail.owed_amount))
                cmd.append(cmd.getTextCmd(textSetting, account_receivable_desc))
                cmd.append(cmd.getLFCRCmd()) // 换行
            }
            if (total_account_receivable && isCustomer) { // 排除散客
                val total_account_receivable_desc = java.lang.String.format("%s：%s",
                        total_account_receivable_name,
                        NumberUtils.toStringDecimal(detail.total_owed))
                cmd.append(cmd.getTextCmd(textSetting, total_account_receivable_desc))
                cmd.append(cmd.getLFCRCmd()) // 换行
            }
            // This divider closes the money block. It prints only if at least one line above it
            // actually printed, so the condition repeats the same flags, including the prepay
            // amount > 0 and non-walk-in checks.
            if (total_amount || hand_amount || prepay && NumberUtils.toDouble(detail.total_prepare_used_amount) > 0
                            || actual_amount || account_receivable || total_account_receivable && isCustomer) {
                textSetting.setDoubleHeight(SettingEnum.Disable) // 单倍高度
                textSetting.setDoubleWidth(SettingEnum.Disable) // 单倍宽度
                textSetting.setAlign(0)
                // Only the last alignment takes effect, so the divider is centred.
                textSetting.setAlign(1)
                cmd.append(cmd.getTextCmd(textSetting, utils.appendDottedLine()))
            }
            if (payment_mode) {
                textSetting.setAlign(1)
                textSetting.setBold(SettingEnum.Enable)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                val payment_mode_desc = java.lang.String.format("%s: %s", payment_mode_name,
                        detail.pay_style)
                cmd.append(cmd.getTextCmd(textSetting, payment_mode_desc))
                cmd.append(cmd.getLFCRCmd()) // 换行
                textSetting.setAlign(1)
                textSetting.setDoubleHeight(SettingEnum.Disable)
                textSetting.setDoubleWidth(SettingEnum.Disable)
                textSetting.setAlign(0)
                cmd.append(cmd.getTextCmd(textSetting, utils.appendDottedLine()))
            }
            textSetting.setAlign(0)
            textSetting.setBold(SettingEnum.Disable)
            textSetting.setDoubleHeight(SettingEnum.Disable)
            textSetting.setDoubleWidth(SettingEnum.Disable)
            val footLines = ArrayList<String>()
            if (order_no) {
                val order_no_desc = java.lang.String.format("%s：%s", order_no_name, detail.order_no)
                footLines.add(order_no_desc)
            }
            // With the double-size font, the car number prints immediately on its own line, ahead
            // of the paired footer rows. With the normal font, it joins the footer pairs. After
            // the double-size line, the style is reset to single size.
            if (car_number) {
                if ("1" == car_number_font) {
                    textSetting.setBold(SettingEnum.Enable)
                    textSetting.setDoubleHeight(SettingEnum.Enable)
                    textSetting.setDoubleWidth(SettingEnum.Enable)
                    val car_number_desc = java.lang.String.format("%s：%s", car_number_name, detail.car_number)
                    cmd.append(cmd.getTextCmd(textSetting, car_number_desc))
                    cmd.append(cmd.getLFCRCmd()) // 换行
                    textSetting.setBold(SettingEnum.Disable)
                    textSetting.setDoubleHeight(SettingEnum.Disable)
                    textSetting.setDoubleWidth(SettingEnum.Disable)
                } else {
                    val car_number_desc = java.lang.String.format("%s：%s", car_number_name, detail.car_number)
                    footLines.add(car_number_desc)
                }
            }
            // 打印 门店
            if (shop_name) {
                val shop_name_desc = java.lang.String.format("%s：%s", shop_name_name, detail.shop_name)
                footLines.add(shop_name_desc)
            }
            // 销售员
            if (sell_user_name) {
                val seller_desc =
                        java.lang.String.format("%s：%s", sell_user_name_name, detail.sell_user_name)
                footLines.add(seller_desc)
            }
            // 号码
            if (tel) {
                val phone_desc = java.lang.String.format("%s：%s", tel_name, detail.custom_phone)
                footLines.add(phone_desc)
            }
            // 打印 仓库
            if (warehouse_name) {
                val warehouse_desc = java.lang.String.format("%s：%s", warehouse_name_name,
                        detail.warehouse_name)
                footLines.add(warehouse_desc)
            }
            // Footer entries are packed two per row in the same way, up to six entries. A lone
            // entry at index 0, 2 or 4 prints on its own line.
            if (!footLines.isEmpty()) {
                if (footLines.size == 1) {
                    cmd.append(cmd.getTextCmd(textSetting, footLines[0]))
                    cmd.append(cmd.getLFCRCmd()) // 换行
                } else {
                    cmd.append(cmd.getTextCmd(textSetting, utils.append(footLines[0], footLines[1])))
                }
                if (footLines.size > 2) {
                    if (footLines.size == 3) {
                        cmd.append(cmd.getTextCmd(textSetting, footLines[2]))
                        cmd.append(cmd.getLFCRCmd()) // 换行
                    } else {
                        cmd.append(cmd.getTextCmd(textSetting, utils.append(footLines[2], footLines[3])))
                    }
                }
                if (footLines.size > 4) {
                    if (footLines.size == 5) {
                        cmd.append(cmd.getTextCmd(textSetting, footLines[4]))
                        cmd.append(cmd.getLFCRCmd()) // 换行
                    } else {
                        cmd.append(cmd.getTextCmd(textSetting, utils.append(footLines[4], footLines[5])))
                    }
                }
            }
            if (custom_address) {
                val custom_address_desc =
                        java.lang.String.format("%s：%s", custom_address_name, detail.custom_address)
                cmd.append(cmd.getTextCmd(textSetting, custom_address_desc))
                cmd.append(cmd.getLFCRCmd()) // 换行
            }
            if (custom_save_user) {
                val custom_save_user_desc = java.lang.String.format("%s：%s", custom_save_user_name,
                        detail.custom_save_user)
                cmd.append(cmd.getTextCmd(textSetting, custom_save_user_desc))
                cmd.append(cmd.getLFCRCmd()) // 换行
            }
            cmd.append(cmd.getLFCRCmd()) // 换行

            val str18 = java.lang.String.format("订货电话: %s", detail.tel)
            cmd.append(cmd.getTextCmd(textSetting, str18))
            cmd.append(cmd.getLFCRCmd()) // 换行

            val str19 = java.lang.String.format("联系人: %s", detail.charge_user_name)
            cmd.append(cmd.getTextCmd(textSetting, str19))
            cmd.append(cmd.getLFCRCmd()) // 换行

            val str20 = java.lang.String.format("地址: %s", detail.address)
            cmd.append(cmd.getTextCmd(textSetting, str20))
            cmd.append(cmd.getLFCRCmd()) // 换行

            // 打印二维码小票底部
            if (!printSetBean.qr_code_wx.isNullOrEmpty()) {
                cmd.append(cmd.getLFCRCmd()) // 换行
                commonSetting = CommonSetting()
                commonSetting.setAlign(1)
                barcodeSetting = BarcodeSetting()
                cmd.append(cmd.getCommonSettingCmd(commonSetting))
                barcodeSetting.setBarcodeStringPosition(BarcodeStringPosition.NONE)
                barcodeSetting.setHeightInDot(72) // 高度
                barcodeSetting.setBarcodeWidth(3) // 宽度
                barcodeSetting.setQrcodeDotSize(5) // 二维码点的直径大小
                barcodeSetting.setQrcodeEccLevel(QrcodeEccLevel.L)
                try {
                    cmd.append(cmd.getBarcodeCmd(BarcodeType.QR_CODE, barcodeSetting, printSetBean.qr_code_wx))
                    cmd.append(cmd.getLFCRCmd()) // 换行
                } catch (e: SdkException) {
                    e.printStackTrace()
                }
                if (!printSetBean.qr_code_note.isNullOrEmpty()) {
                    textSetting.setAlign(1)
                    val qrNote = java.lang.String.format("%s", printSetBean.qr_code_note)
                    cmd.append(cmd.getTextCmd(textSetting, qrNote))
                    cmd.append(cmd.getLFCRCmd()) // 换行
                    cmd.append(cmd.getLFCRCmd()) // 换行
                }

            }


            // 打印订单号二维码
            if (!TextUtils.isEmpty(detail.order_no) && print_desc) {
                cmd.append(cmd.getLFCRCmd()) // 换行
                commonSetting = CommonSetting()
                commonSetting.setAlign(1)
                barcodeSetting = BarcodeSetting()
                cmd.append(cmd.getCommonSettingCmd(commonSetting))
                barcodeSetting.setBarcodeStringPosition(BarcodeStringPosition.NONE)
                barcodeSetting.setQrcodeDotSize(7) // 二维码点的直径大小
                barcodeSetting.setQrcodeEccLevel(QrcodeEccLevel.L)
                try {
                    cmd.append(cmd.getBarcodeCmd(BarcodeType.QR_CODE, barcodeSetting, detail.order_no))
                    cmd.append(cmd.getLFCRCmd()) // 换行
                } catch (e: SdkException) {
                    e.printStackTrace()
                }
                if (!TextUtils.isEmpty(print_desc_name)) {
                    textSetting.setAlign(1) // 对齐方式
                    val order_no_bottom_desc = java.lang.String.format("%s", print_desc_name)
                    cmd.append(cmd.getTextCmd(textSetting, order_no_bottom_desc))
                    cmd.append(cmd.getLFCRCmd()) // 换行
                    cmd.append(cmd.getLFCRCmd()) // 换行
                }
            }
            cmd.append(cmd.getLFCRCmd()) // 换行

            // 打印小票底部
            textSetting.setAlign(0)
            // Foot text uses double size when foot_print_font is "1". The size is then reset to
            // single for the lines that follow.
            if (!TextUtils.isEmpty(printSetBean.getPrint_foot_set())) {
                if (printSetBean.getFoot_print_font() == "1") {
                    textSetting.setDoubleHeight(SettingEnum.Enable)
                    textSetting.setDoubleWidth(SettingEnum.Enable)
                } else {
                    textSetting.setDoubleHeight(SettingEnum.Disable)
                    textSetting.setDoubleWidth(SettingEnum.Disable)
                }
                cmd.append(cmd.getTextCmd(textSetting, printSetBean.getPrint_foot_set()))
                textSetting.setDoubleHeight(SettingEnum.Disable)
                textSetting.setDoubleWidth(SettingEnum.Disable)
                cmd.append(cmd.getLFCRCmd()) // 换行
            }
            // 打印技术支持
            cmd.append(cmd.getLFCRCmd()) // 换行
            val techSupportDesc = java.lang.String.format("技术支持: %s", "示例科技")
            val serviceHotlineDesc = java.lang.String.format("  服务热线: %s", "400-000-0000")
            cmd.append(cmd.getTextCmd(textSetting, techSupportDesc + serviceHotlineDesc))
            // The blank lines feed the printed text past the cutter before the full cut.
            cmd.append(cmd.getLFCRCmd()) // 换行
            cmd.append(cmd.getLFCRCmd()) // 换行
            cmd.append(cmd.getLFCRCmd()) // 换行
            cmd.append(cmd.getLFCRCmd()) // 换行
            cmd.append(cmd.getLFCRCmd()) // 换行
            // 切纸
            cmd.append(cmd.allCutCmd) // 切纸指令
            // A printer that is still connecting is sent the job as well, the same as a connected
            // one. When the printer is disconnected, the user is sent to printer settings, and the
            // built job is dropped rather than queued. Any other state does nothing.
            when (rtPrinter?.getConnectState()) {
                ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(cmd.getAppendCmds())
                ConnectStateEnum.Connected -> rtPrinter?.writeMsgAsync(cmd.getAppendCmds())
                ConnectStateEnum.NoConnect -> {
                    ToastUtils.show("蓝牙已断开，请重新连接...")
                    SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)
                }
                else -> {
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one sales-ticket print job as ESC commands and sends it to the shared printer.
     */
    fun printSellTemplateThird(context: Activity, detail: SalesOrder, printSetBean: SaleOrderPrintSettingAllEntity.PrintSetBean, saleOrderPrintSettings: SaleOrderPrintSettingEntity) {
        // The printer is fetched only when the cached reference is empty. After that, connection
        // state is checked just before sending, not here.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.getRtPrinter()
        }
        val splitUtils = PrintUtils()
        val cmd = EscFactory().create()
        cmd.append(cmd.headerCmd)
        // Set before any text command is built so Chinese labels are encoded as GBK. An
        // unsupported charset surfaces as the UnsupportedEncodingException caught at the end.
        cmd.setChartsetName("GBK")
        val defaultSetting = CommonSetting()
        // Align 0 is left and 1 is centre throughout this method.
        defaultSetting.setAlign(0)
        cmd.append(cmd.getCommonSettingCmd(defaultSetting))
        val setting = TextSetting()
        setting.setBold(SettingEnum.Enable)
        // Font B is set once on the shared TextSetting. Later blocks only toggle bold, double size
        // and alignment, so the font persists for the whole ticket.
        setting.setEscFontType(ESCFontTypeEnum.FONT_B_9x24)

        // 打印字体大小 0-普通，1大
        var noteFontSize: String? = "0"
        var carNumberFontSize: String? = "0"
        var cutAmountFontSize: String? = "0"
        var areaNameFontSize: String? = "0"

        // 显示开关
        var bl_table_trace_code = true
        var isGoodsSubtotal = true
        var isCustomName = true
        var isTraceNo = true//流水号
        var isNote = true
        var isTotalAmount = true
        var isOrderNo = true//订单号
        var isCarNumber = true
        var isShopName = true
        var isWhName = true
        var isCustomPhone = true
        var isSellUser = true
        var isDeliveryUserName = true
        var isSellDate = true
        var isPaymentTime = true
        var isProductSort = true
        var isBatchNo = true
        var isOwnerName = true
        var isProductLevelName = true
        var isTotalNum = true
        var isNetWeight = true
        var isPeeling = true
        var isWeight = true
        var isBeforePrice = true
        var isCommission = true
        var isSubtotal = true
        var isTotalService = true
        var isCutAmount = true
        var isReceivedAmount = true
        var isOwedAmount = true
        var isTotalOwed = true
        var isPaymentWay = true
        var isPrintTime = true
        var isCustomAddress = true
        var isBarCode2 = true
        var isPreReceived = false
        var isCustomSaveUser = false
        var isSourceCode = true
        var isAreaName = true

        // 显示名称
        var tvGoodsSubtotal: String? = null
        var tvCustomName: String? = null
        var tvTraceNo: String? = null//流水号
        var tvNote: String? = null
        var tvTotalAmount: String? = null
        var tvOrderNo: String? = null//订单号
        var tvCarNumber: String? = null
        var tvShopName: String? = null
        var tvWhName: String? = null
        var tvCustomPhone: String? = null
        var tvSellUserName: String? = null
        var tvDeliveryUserName: String? = null
        var tvSellDate: String? = null
        var tvPaymentTime: String? = null
        var tvPeel: String? = null
        var tvWeight: String? = null
        var tvBeforePrice: String? = null
        var tvCommission: String? = null
        var tvSubtotal: String? = null
        var tvServiceAmount: String? = null
        var tvCutAmount: String? = null
        var tvReceivedAmount: String? = null
        var tvOwedAmount: String? = null
        var tvTotalOwed: String? = null
        var tvPaymentWayName: String? = null
        var tvPrintTime: String? = null
        var tvCustomAddress: String? = null
        var tvOrderCode: String? = null
        var tvPreReceived: String? = null
        var tvCustomSaveUser: String? = null
        var tvAreaName: String? = null
        var tvOwnerName: String? = null
        var tvBatchNo: String? = null
        var tvSourceCode: String? = null

        // Entries are matched by their built-in Chinese field name, and an unmatched name is
        // ignored. If the same name appears twice, the later entry wins. A null detail list keeps
        // all defaults.
        if (saleOrderPrintSettings.detail != null) {
            for (detailBean in saleOrderPrintSettings.detail) {
                if (detailBean.set_field_name == "客户") {
                    isCustomName = detailBean.show_state == "1"
                    // Example: set_field_name "客户" with an empty diy_field_name prints the label
                    // "客户".
                    tvCustomName = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "流水号") {
                    isTraceNo = detailBean.show_state == "1"
                    tvTraceNo = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "条形码") {
                    // This switch only controls the trace-number barcode near the top. It has no
                    // label of its own.
                    bl_table_trace_code = detailBean.show_state == "1"
                }
                if (detailBean.set_field_name == "订单号") {
                    isOrderNo = detailBean.show_state == "1"
                    tvOrderNo = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "车牌") {
                    isCarNumber = detailBean.show_state == "1"
                    tvCarNumber = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                    carNumberFontSize = detailBean.print_font  //车牌号打印字体大小0-普通，1大
                }
                if (detailBean.set_field_name == "门店") {
                    isShopName = detailBean.show_state == "1"
                    tvShopName = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "仓库") {
                    isWhName = detailBean.show_state == "1"
                    tvWhName = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "号码") {
                    isCustomPhone = detailBean.show_state == "1"
                    tvCustomPhone = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "销售员") {
                    isSellUser = detailBean.show_state == "1"
                    tvSellUserName = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "日期") {
                    isSellDate = detailBean.show_state == "1"
                    tvSellDate = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "送货员") {
                    isDeliveryUserName = detailBean.show_state == "1"
                    tvDeliveryUserName = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "收银时间") {
                    isPaymentTime = detailBean.show_state == "1"
                    tvPaymentTime = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "备注") {
                    isNote = detailBean.show_state == "1"
                    tvNote = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                    noteFontSize = detailBean.print_font//备注打印字体大小 0-普通，1大
                }
                if (detailBean.set_field_name == "商品序号") {
                    // Numbering and product level have only a show switch and no custom label.
                    isProductSort = detailBean.show_state == "1"
                }
                if (detailBean.set_field_name == "批次号") {
                    isBatchNo = detailBean.show_state == "1"
                    tvBatchNo = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "货主") {
                    isOwnerName = detailBean.show_state == "1"
                    tvOwnerName = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "等级") {
                    isProductLevelName = detailBean.show_state == "1"
                }
                if (detailBean.set_field_name == "溯源码") {
                    isSourceCode = detailBean.show_state == "1"
                    tvSourceCode = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                // The order of comparison differs here, but the outcome is the same as the other
                // branches.
                if ("产地" == detailBean.set_field_name) {
                    isAreaName = "1" == detailBean.show_state

                    tvAreaName = if (detailBean.diy_field_name.isNullOrEmpty()) {
                        detailBean.set_field_name
                    } else {
                        detailBean.diy_field_name
                    }
                    areaNameFontSize = detailBean.print_font    //产地打印字体大小  0-普通，1大
                }
                if (detailBean.set_field_name == "数量") {
                    isTotalNum = detailBean.show_state == "1"
                }
                if (detailBean.set_field_name == "净重") {
                    isNetWeight = detailBean.show_state == "1"
                }
                if (detailBean.set_field_name == "去皮") {
                    isPeeling = detailBean.show_state == "1"
                    tvPeel = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "重量") {
                    isWeight = detailBean.show_state == "1"
                    tvWeight = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "单价") {
                    isBeforePrice = detailBean.show_state == "1"
                    tvBeforePrice = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "佣金") {
                    isCommission = detailBean.show_state == "1"
                    tvCommission = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "小计") {
                    isSubtotal = detailBean.show_state == "1"
                    tvSubtotal = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "商品合计") {
                    isGoodsSubtotal = detailBean.show_state == "1"
                    tvGoodsSubtotal = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "手续费") {
                    isTotalService = detailBean.show_state == "1"
                    tvServiceAmount = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "抹零") {
                    isCutAmount = detailBean.show_state == "1"
                    tvCutAmount = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                    cutAmountFontSize = detailBean.print_font//抹零打印字体大小  0-普通，1大
                }
                if (detailBean.set_field_name == "本单总金额") {
                    isTotalAmount = detailBean.show_state == "1"
                    tvTotalAmount = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "本单实收") {
                    isReceivedAmount = detailBean.show_state == "1"
                    tvReceivedAmount = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "本单欠款") {
                    isOwedAmount = detailBean.show_state == "1"
                    tvOwedAmount = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "总欠款") {
                    isTotalOwed = detailBean.show_state == "1"
                    tvTotalOwed = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "付款方式") {
                    isPaymentWay = detailBean.show_state == "1"
                    tvPaymentWayName = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "打印时间") {
                    isPrintTime = detailBean.show_state == "1"
                    tvPrintTime = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "客户地址") {
                    isCustomAddress = detailBean.show_state == "1"
                    tvCustomAddress = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "订单码") {
                    isBarCode2 = detailBean.show_state == "1"
                    tvOrderCode = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "预收款核销") {
                    isPreReceived = detailBean.show_state == "1"
                    tvPreReceived = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
                if (detailBean.set_field_name == "维护人") {
                    isCustomSaveUser = detailBean.show_state == "1"
                    tvCustomSaveUser = if (TextUtils.isEmpty(detailBean.diy_field_name)) detailBean.set_field_name else detailBean.diy_field_name
                }
            }
        }
        // Only encoding failures are caught here. Barcode and QR failures are caught locally, so
        // the rest of the ticket still prints without that code.
        try {
            // The template name prints in double size above the title, only when it is non-empty,
            // and is followed by one blank line.
            if (!saleOrderPrintSettings.name.isNullOrEmpty()) {
                //已设置名称才显示
                setting.setAlign(0)
                setting.setBold(SettingEnum.NoSetting)
                setting.setDoubleHeight(SettingEnum.Enable)
                setting.setDoubleWidth(SettingEnum.Enable)
                cmd.append(cmd.getTextCmd(setting, String.format("【%s】", saleOrderPrintSettings.name)))
                cmd.append(cmd.lfcrCmd)
                cmd.append(cmd.lfcrCmd)
            }

            setting.setAlign(1)
            setting.setBold(SettingEnum.Enable)
            setting.setDoubleHeight(SettingEnum.Enable)
            setting.setDoubleWidth(SettingEnum.Enable)

            //标题 判断标题是否为空，为空展示默认text打印
            if (printSetBean.print_head_set.isNullOrEmpty()) {
                cmd.append(cmd.getTextCmd(setting, SpUtils.getString("sp_company_name") + "销售单"))
            } else {
                cmd.append(cmd.getTextCmd(setting, printSetBean.print_head_set))
            }

            cmd.append(cmd.lfcrCmd)
            //流水号条形码
            if (bl_table_trace_code && !TextUtils.isEmpty(detail.trace_no)) {
                val commonSetting = CommonSetting()
                commonSetting.setAlign(1)
                setting.setBold(SettingEnum.Disable)
                setting.setDoubleHeight(SettingEnum.Disable)
                setting.setDoubleWidth(SettingEnum.Disable)
                val barcodeSetting = BarcodeSetting()
                cmd.append(cmd.getCommonSettingCmd(commonSetting))
                // The barcode is 90 dots high and printed without human-readable text. The trace
                // number can print as its own text line just below.
                barcodeSetting.setEscBarcodePrintOritention(EscBarcodePrintOritention.Rotate0)
                barcodeSetting.setBarcodeStringPosition(BarcodeStringPosition.NONE)
                barcodeSetting.setHeightInDot(90)
                barcodeSetting.setBarcodeWidth(6)
                try {
                    cmd.append(cmd.getBarcodeCmd(BarcodeType.CODE128, barcodeSetting, detail.trace_no))

                } catch (e: SdkException) {
                    e.printStackTrace()
                }

            }

            // The customer, trace number, goods total and order total lines print left-aligned in
            // double size and not bold.
            setting.setAlign(0)
            setting.setBold(SettingEnum.NoSetting)
            setting.setDoubleHeight(SettingEnum.Enable)
            setting.setDoubleWidth(SettingEnum.Enable)
            if (isCustomName) {
                cmd.append(cmd.getTextCmd(setting, String.format("%s：%s", tvCustomName, detail.custom_name)))
                cmd.append(cmd.lfcrCmd)
            }
            if (isTraceNo) {
                cmd.append(cmd.getTextCmd(setting, String.format("%s：%s", tvTraceNo, detail.trace_no)))
                cmd.append(cmd.lfcrCmd)
            }

            // Example: total_package 3 and a net weight that converts to 12.5 give "商品合计：3件12.5"
            // followed by the system weight unit.
            if (isGoodsSubtotal) {
                cmd.append(cmd.getTextCmd(
                        setting,
                        String.format("%s：%s件%s%s", tvGoodsSubtotal, //商品合计
                                NumberUtils.toStringDecimal(detail.total_package),
                                NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(detail.total_net_weight)),
                                SystemSettingsUtils.weightUnit
                        )
                ))
                cmd.append(cmd.lfcrCmd)
            }
            if (isTotalAmount) {
                // This line uses an ASCII colon while most other lines use the full-width one.
                cmd.append(cmd.getTextCmd(setting, String.format("%s: %s元", tvTotalAmount, NumberUtils.toStringDecimal(detail.total_amount))))
                cmd.append(cmd.lfcrCmd)
            }
            setting.setAlign(0)
            setting.setBold(SettingEnum.Disable)
            setting.setDoubleHeight(SettingEnum.Disable)
            setting.setDoubleWidth(SettingEnum.Disable)
            // The note's size depends on its own print_font. It falls back to normal single size
            // when the value is not "1".
            if (isNote) {
                if ("1" == noteFontSize) {
                    setting.setAlign(0)
                    setting.setBold(SettingEnum.Disable)
                    setting.setDoubleHeight(SettingEnum.Enable)
                    setting.setDoubleWidth(SettingEnum.Enable)
                } else {
                    setting.setAlign(0)
                    setting.setBold(SettingEnum.Disable)
                    setting.setDoubleHeight(SettingEnum.Disable)
                    setting.setDoubleWidth(SettingEnum.Disable)
                }
                cmd.append(cmd.getTextCmd(setting, String.format("%s: %s", tvNote, detail.note)))
                cmd.append(cmd.lfcrCmd)
            }
            setting.setAlign(1)
            setting.setBold(SettingEnum.Disable)
            setting.setDoubleHeight(SettingEnum.Disable)
            setting.setDoubleWidth(SettingEnum.Disable)
            // This dotted line separates the header from the product rows and is always printed.
            cmd.append(cmd.getTextCmd(setting, splitUtils.appendDottedLine()))

            setting.setAlign(0)
            setting.setBold(SettingEnum.Disable)
            setting.setDoubleHeight(SettingEnum.Disable)
            setting.setDoubleWidth(SettingEnum.Disable)

            //商品信息---------------
            for (i in 0 until detail.products.size) {
                val temp = detail.products[i]
                var tmpSortBuilder = ""

                if (isProductSort) {
                    //商品序号
                    tmpSortBuilder = String.format("%s.", (i + 1))

                }
                var name: String? = ""

                //打印简称打印商品名称
                if ("1" == SpUtils.getString("sp_print_short_name")) {
                    name = if (temp.short_name.isNullOrEmpty()) {
                        //没设置简称打印
                        temp.define_name
                    } else {
                        //设置简称打印
                        temp.short_name

                    }
                } else {
                    //打印商品名称
                    name = temp.define_name
                }
                //显示商品等级
                if (temp.product_level_name.isNullOrEmpty().not() && isProductLevelName) {
                    // Example: name "苹果" with level "一级" prints "苹果-一级".
                    name = String.format("%s-%s", name, temp.product_level_name)
                }

                setting.setAlign(0)
                setting.setBold(SettingEnum.Disable)
                setting.setDoubleHeight(SettingEnum.Enable)
                setting.setDoubleWidth(SettingEnum.Enable)
                cmd.append(cmd.getTextCmd(setting, tmpSortBuilder + name))
                cmd.append(cmd.lfcrCmd)

                var proUnit = NumberUtils.toStringDecimal(temp.packageValue)//包装数
                // Net weight is gross minus tare after unit conversion, e.g. 10.5 − 0.5 gives
                // "10".
                var netWeight = NumberUtils.toStringDecimal(NumberUtils.toDouble(temp.weightWithUnit) - NumberUtils.toDouble(temp.tareWithUnit))//净重
                var netTareWeight = NumberUtils.toStringDecimal(temp.tareWithUnit)//皮重
                var weight = NumberUtils.toStringDecimal(temp.weightWithUnit)//重量
                var commission = NumberUtils.toStringDecimal(temp.total_commission)//佣金
                val amount = NumberUtils.toStringDecimal(temp.amount)//商品小计

                var tmpBottomLeftUnit: String? = ""   // 单价的单位
                var tmpRight: String // 数量、净重部分
                var beforePrice: String
                //
                if (!TransformUtil.isFixedMultiUnit(temp.ifFixed)) {// 非多单位
                    if (TransformUtil.isBulk(temp.ifFixed)) {
                        // 零散
                        beforePrice = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, temp.before_price))
                        tmpBottomLeftUnit = SystemSettingsUtils.weightUnit

                        // Loose goods print only by weight, so the package count is blanked.
                        proUnit = ""    //零散时不显示包装数
                    } else if (TransformUtil.isFixed(temp.ifFixed)) {
                        // 定装
                        beforePrice = NumberUtils.toStringDecimal(temp.before_price)
                        tmpBottomLeftUnit = temp.package_unit_name

                        // Fixed-pack goods show weight only when fixed weight is enabled in system
                        // settings, and their tare is never shown.
                        if (!SystemSettingsUtils.isOpenFixedWeight()) {
                            netWeight = ""
                            netTareWeight = ""
                            weight = ""
                        } else {
                            netTareWeight = ""
                        }

                    } else {

                        // 散装 标准重量
                        beforePrice = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, temp.before_price))
                        tmpBottomLeftUnit = temp.unit_name
                    }
                } else {
                    // 多单位
                    beforePrice = NumberUtils.toStringDecimal(temp.before_price)
                    tmpBottomLeftUnit = temp.unit_name

                    // Multi-unit goods print by unit count only, so all weight fields are blanked.
                    netWeight = ""
                    netTareWeight = ""
                    weight = ""
                }
                //多单位的小单位佣金为0
                if (TransformUtil.isFixedMultiUnit(temp.ifFixed) && "1" != temp.unit_level) {
                    commission = "0"
                }

                // Examples with both switches on: fixed-pack "3箱/30" plus unit when fixed weight
                // is enabled, otherwise "3箱". Loose goods give just "12.5" plus unit, and
                // standard-weight goods give "3箱/30" plus unit.
                if (isTotalNum && isNetWeight) {

                    if (TransformUtil.isFixedMultiUnit(temp.ifFixed)) {
                        tmpRight = proUnit + tmpBottomLeftUnit
                    } else if (TransformUtil.isFixed(temp.ifFixed)) {
                        tmpRight = proUnit + temp.package_unit_name
                        if (SystemSettingsUtils.isOpenFixedWeight()) {
                            tmpRight += "/" + netWeight + SystemSettingsUtils.weightUnit
                        }
                    } else if (TransformUtil.isBulk(temp.ifFixed)) {
                        tmpRight = netWeight + SystemSettingsUtils.weightUnit
                    } else {
                        tmpRight = proUnit + temp.package_unit_name + "/" + netWeight + SystemSettingsUtils.weightUnit
                    }
                } else if (isTotalNum && !TransformUtil.isBulk(temp.ifFixed)) {
                    // 只显示数量, 零散不打印
                    if (TransformUtil.isFixedMultiUnit(temp.ifFixed)) {
                        tmpRight = String.format("%s%s", proUnit, tmpBottomLeftUnit)
                    } else {
                        tmpRight = String.format("%s%s", proUnit, temp.package_unit_name)
                    }
                } else if (isNetWeight) {
                    // 只显示净重
                    if (TransformUtil.isCalibration(temp.ifFixed) || TransformUtil.isBulk(temp.ifFixed)) {
                        tmpRight = String.format("%s%s", netWeight, SystemSettingsUtils.weightUnit)
                    } else if (TransformUtil.isFixed(temp.ifFixed) && SystemSettingsUtils.isOpenFixedWeight()) {
                        tmpRight = String.format("%s%s", netWeight, SystemSettingsUtils.weightUnit)
                    } else {
                        tmpRight = ""
                    }
                } else {
                    tmpRight = ""
                }
                // An empty result prints no line, so no blank row appears.
                if (tmpRight.isNullOrEmpty().not()) {
                    cmd.append(cmd.getTextCmd(setting, tmpRight))
                    cmd.append(cmd.lfcrCmd)
                }
                //单价小计
                setting.setAlign(0)
                setting.setBold(SettingEnum.Disable)
                setting.setDoubleHeight(SettingEnum.Disable)
                setting.setDoubleWidth(SettingEnum.Disable)
                // Example: "单价：5元/箱" and "小计：150元". With both enabled, the two are placed side by
                // side on one row.
                val beforePriceStr = String.format("%s：%s元/%s", tvBeforePrice, beforePrice, tmpBottomLeftUnit)
                val subtotalStr = String.format("%s：%s元", tvSubtotal, amount)
                if (isBeforePrice && isSubtotal) {
                    cmd.append(cmd.getTextCmd(setting, splitUtils.append(beforePriceStr, subtotalStr)))
                } else if (isBeforePrice) {
                    cmd.append(cmd.getTextCmd(setting, beforePriceStr))
                    cmd.append(cmd.lfcrCmd)
                } else if (isSubtotal) {
                    cmd.append(cmd.getTextCmd(setting, subtotalStr))
                    cmd.append(cmd.lfcrCmd)
                }

                //重量，去皮，佣金
                val moreInfo1 = String.format("%s：%s%s", tvWeight, weight, SystemSettingsUtils.weightUnit)//重量
                val moreinfo2 = String.format("%s：%s%s", tvPeel, netTareWeight, SystemSettingsUtils.weightUnit)//去皮
                val moreinfo3 = String.format("%s：%s元", tvCommission, commission)//佣金
                // Weight and tare are meaningful only for loose or calibrated goods. Every other
                // type falls back to the commission line alone, even when the weight and tare
                // switches are on.
                if (isWeight && isPeeling && isCommission) {
                    if (!TransformUtil.isBulk(temp.ifFixed) && !TransformUtil.isCalibration(temp.ifFixed)) {
                        cmd.append(cmd.getTextCmd(setting, moreinfo3))
                        cmd.append(cmd.lfcrCmd)
                    } else {
                        // All three values are spread evenly across one row.
                        cmd.append(cmd.getTextCmd(setting, splitUtils.appendAverage(moreInfo1, moreinfo2, moreinfo3)))
                    }
                } else if (isWeight && isPeeling &&
                        (TransformUtil.isBulk(temp.ifFixed) || TransformUtil.isCalibration(temp.ifFixed))) {
                    cmd.append(cmd.getTextCmd(setting, splitUtils.append(moreInfo1, moreinfo2)))
                } else if (isWeight && isCommission) {
                    if (!TransformUtil.isBulk(temp.ifFixed) && !TransformUtil.isCalibration(temp.ifFixed)) {
                        cmd.append(cmd.getTextCmd(setting, moreinfo3))
                        cmd.append(cmd.lfcrCmd)
                    } else {
                        cmd.append(cmd.getTextCmd(setting, splitUtils.append(moreInfo1, moreinfo3)))    //重量、佣金
                    }
                } else if (isPeeling && isCommission) {
                    if (!TransformUtil.isBulk(temp.ifFixed) && !TransformUtil.isCalibration(temp.ifFixed)) {
                        cmd.append(cmd.getTextCmd(setting, moreinfo3))
                        cmd.append(cmd.lfcrCmd)
                    } else {
                        cmd.append(cmd.getTextCmd(setting, splitUtils.append(moreinfo2, moreinfo3)))//去皮，佣金
                    }
                } else if (isWeight && (TransformUtil.isBulk(temp.ifFixed) || TransformUtil.isCalibration(temp.ifFixed))) {
                    cmd.append(cmd.getTextCmd(setting, moreInfo1))//重量
                    cmd.append(cmd.lfcrCmd)
                } else if (isPeeling && (TransformUtil.isBulk(temp.ifFixed) || TransformUtil.isCalibration(temp.ifFixed))) {
                    cmd.append(cmd.getTextCmd(setting, moreinfo2))//去皮
                    cmd.append(cmd.lfcrCmd)
                } else if (isCommission) {
                    cmd.append(cmd.getTextCmd(setting, moreinfo3))//佣金
                    cmd.append(cmd.lfcrCmd)
                }


                //批次号列
                var poScope: String? = ""
                if (isBatchNo) {
                    //批次号
                    if (temp.isAgent) {
                        poScope = temp.container_no
                    } else {
                        poScope = temp.batch_number
                    }
                    //板号
                    var boardNumber = ""
                    // The board number is appended only when the board feature is enabled and the
                    // product has one. It is dropped when the batch value itself is empty, because
                    // the label is only built for a non-empty batch.
                    if (SystemSettingsUtils.isOpenBoard()) {
                        if (!temp.board_number.isNullOrEmpty()) {
                            boardNumber = " " + temp.board_number
                        }
                    }
                    if (!TextUtils.isEmpty(poScope)) {
                        poScope = tvBatchNo + "：" + poScope + boardNumber + "  "
                    }
                }

                //货主列
                var goodsOwner = ""
                if (isOwnerName) {
                    // 货主列
                    if (!temp.owner_name.isNullOrEmpty()) {
                        goodsOwner = tvOwnerName + "：" + temp.owner_name + "  "
                    }
                }

                // 溯源码
                var sourceCode: String? = ""
                if (isSourceCode) {
                    if (!temp.source_code.isNullOrEmpty()) {
                        sourceCode = tvSourceCode + "：" + temp.source_code + "  "
                    }
                }
                // 货主、批次号、溯源码一行
                if (!goodsOwner.isNullOrEmpty() || !poScope.isNullOrEmpty()
                        || !sourceCode.isNullOrEmpty()) {
                    setting.setAlign(0)
                    setting.setBold(SettingEnum.Disable)
                    setting.setDoubleHeight(SettingEnum.Disable)
                    setting.setDoubleWidth(SettingEnum.Disable)
                    val traceCodeRight = String.format("%s%s%s", goodsOwner, poScope, sourceCode)
                    cmd.append(cmd.getTextCmd(setting, traceCodeRight))
                    cmd.append(cmd.lfcrCmd)
                }

                // 如果产地不为空
                if (isAreaName && temp.area_name.isNullOrEmpty().not()) {
                    // The large origin font is switched on just for this line, then reset to
                    // NoSetting so the following rows are not enlarged.
                    if ("1" == areaNameFontSize) {//产地打印字体大小  0-普通，1大
                        setting.setBold(SettingEnum.Enable)
                        setting.setDoubleHeight(SettingEnum.Enable)
                        setting.setDoubleWidth(SettingEnum.Enable)
                    }
                    cmd.append(cmd.getTextCmd(setting, String.format("%s：%s", tvAreaName, temp.area_name)))
                    cmd.append(cmd.lfcrCmd)
                    if ("1" == areaNameFontSize) {
                        setting.setBold(SettingEnum.NoSetting)
                        setting.setDoubleHeight(SettingEnum.NoSetting)
                        setting.setDoubleWidth(SettingEnum.NoSetting)
                    }
                }
                // 最后一个商品且没有押退筐和垫付费用时打分隔线
                if (i == detail.products.size - 1 && detail.metarials.isEmpty() && detail.otherAmount.isEmpty()) {
                    setting.setAlign(1)
                    setting.setBold(SettingEnum.Disable)
                    setting.setDoubleHeight(SettingEnum.Disable)
                    setting.setDoubleWidth(SettingEnum.Disable)
                    cmd.append(cmd.getTextCmd(setting, splitUtils.appendDottedLine()))
                }
            }

            if (detail.metarials.size > 0) {
                setting.setAlign(0)
                setting.setBold(SettingEnum.Disable)
                setting.setDoubleHeight(SettingEnum.Disable)
                setting.setDoubleWidth(SettingEnum.Disable)
                cmd.append(cmd.getTextCmd(setting, splitUtils.appendDottedLine(" 押退筐明细 ")))
                val returnList: MutableList<PlasticBox> = mutableListOf()
                val basketList: MutableList<PlasticBox> = mutableListOf()

                for (box in detail.metarials) {
                    val plasticBox = PlasticBox()
                    plasticBox.metarial_id = box.metarial_id
                    plasticBox.name = box.name
                    plasticBox.deposit = box.deposit
                    // A negative count means crates returned, and a non-negative count means
                    // crates deposited.
                    if (NumberUtils.toDouble(box.count) < 0) {
                        //退筐量
                        plasticBox.return_count = box.count
                        returnList.add(plasticBox)
                    } else {
                        //押筐量
                        plasticBox.basket_count = box.count
                        basketList.add(plasticBox)

                    }
                }
                //相同的筐合并退筐量，不同的筐直接加入
                for (p in returnList) {
                    if (basketList.isEmpty()) {
                        basketList.add(p)
                        continue
                    }
                    val size = basketList.size
                    var isExist = false
                    var existIndex = -1
                    for (i in 0 until size) {
                        if (p.metarial_id == basketList[i].metarial_id) {
                            isExist = true
                            existIndex = i
                            break
                        }
                    }
                    if (isExist) {//存在
                        // This copies the return count onto the matching row; it does not add to
                        // it. With several returns for the same crate, the last one wins.
                        basketList[existIndex].return_count = p.return_count
                    } else {//不存在
                        basketList.add(p)
                    }
                }
                //同步退筐量
                for (p in returnList) {
                    for (r in basketList) {
                        if (p.metarial_id == r.metarial_id) {
                            r.return_count = p.return_count
                            break
                        }
                    }

                }
                cmd.append(cmd.getTextCmd(setting, splitUtils.append("名称", "押筐", "退筐", "单价", "小计")))
                for (r in basketList) {
                    // The subtotal is (deposited + returned) × deposit. Returns are negative, so 5
                    // deposited, −2 returned at 10 each gives 3 × 10 = 30.
                    val mul = NumberUtils.mul(NumberUtils.add(NumberUtils.toString(r.basket_count), NumberUtils.toString(r.return_count)), NumberUtils.toString(r.deposit))
                    cmd.append(cmd.getTextCmd(setting, splitUtils.append(r.name, NumberUtils.toStringDecimal(r.basket_count), NumberUtils.toStringDecimal(r.return_count),
                            NumberUtils.toStringDecimal(r.deposit), NumberUtils.toStringDecimal(mul))))
                }
                // With advance fees following, the closing dotted line is left to that section.
                if (detail.otherAmount.isEmpty()) {
                    //没有垫付费用
                    setting.setAlign(1)
                    cmd.append(cmd.getTextCmd(setting, splitUtils.appendDottedLine()))
                }
            }
            if (detail.otherAmount.size > 0) {    //垫付费用
                setting.setAlign(0)
                setting.setBold(SettingEnum.Disable)
                setting.setDoubleHeight(SettingEnum.Disable)
                setting.setDoubleWidth(SettingEnum.Disable)
                cmd.append(cmd.getTextCmd(setting, splitUtils.appendDottedLine(" 垫付费用 ")))
                // Fees print as a two-column table of fee type and amount, closed by a centred
                // dotted line.
                cmd.append(cmd.getTextCmd(setting, splitUtils.append("垫付类别", "小计")))
                for (charge in detail.otherAmount) {
                    cmd.append(cmd.getTextCmd(setting, splitUtils.append(charge.payment_type_name, NumberUtils.toStringDecimal(charge.amount))))
                }
                setting.setAlign(1)
                cmd.append(cmd.getTextCmd(setting, splitUtils.appendDottedLine()))
            }

            // The service fee, cut amount, pre-received, received and owed lines all print in
            // double size. Only received, owed and total owed are bold.
            if (isTotalService) {   //手续费
                setting.setAlign(0)
                setting.setBold(SettingEnum.Disable)
                setting.setDoubleHeight(SettingEnum.Enable)
                setting.setDoubleWidth(SettingEnum.Enable)
                cmd.append(cmd.getTextCmd(setting, String.format("%s: %s", tvServiceAmount, NumberUtils.toStringDecimal(detail.total_service_amount))))
                cmd.append(cmd.lfcrCmd)
            }

            if (isCutAmount) {    //抹零
                setting.setAlign(0)
                setting.setBold(SettingEnum.Disable)
                if ("1" == cutAmountFontSize) {
                    setting.setDoubleHeight(SettingEnum.Enable)
                    setting.setDoubleWidth(SettingEnum.Enable)
                } else {
                    setting.setDoubleHeight(SettingEnum.Disable)
                    setting.setDoubleWidth(SettingEnum.Disable)
                }
                cmd.append(cmd.getTextCmd(setting, String.format("%s：%s", tvCutAmount, NumberUtils.toStringDecimal(detail.floor_amount))))
                cmd.append(cmd.lfcrCmd)
            }

            // The pre-received line needs its switch on and a positive used amount, so a zero
            // write-off prints nothing.
            if (isPreReceived && NumberUtils.toDouble(detail.total_prepare_used_amount) > 0) {   //预收款核销
                setting.setAlign(0)
                setting.setBold(SettingEnum.Disable)
                setting.setDoubleHeight(SettingEnum.Enable)
                setting.setDoubleWidth(SettingEnum.Enable)
                val tvTotalPrepareUsedAmount = NumberUtils.toStringDecimal(detail.total_prepare_used_amount)
                cmd.append(cmd.getTextCmd(setting, String.format("%s：%s", tvPreReceived, tvTotalPrepareUsedAmount)))
                cmd.append(cmd.lfcrCmd)
            }
            if (isReceivedAmount) { // 本单实收
                setting.setAlign(0)
                setting.setBold(SettingEnum.Enable)
                setting.setDoubleHeight(SettingEnum.Enable)
                setting.setDoubleWidth(SettingEnum.Enable)
                cmd.append(cmd.getTextCmd(setting, String.format("%s: %s", tvReceivedAmount, NumberUtils.toStringDecimal(detail.received_amount))))
                cmd.append(cmd.lfcrCmd)
            }
            setting.setAlign(0)
            setting.setBold(SettingEnum.Enable)
            setting.setDoubleHeight(SettingEnum.Enable)
            setting.setDoubleWidth(SettingEnum.Enable)

            // custom_id "0" has no customer account, so total owed is hidden even when the switch
            // is on.
            val isShowTotalOwed = "0" != detail.custom_id //custom_id 为 0 时不展示总欠款

            if (isOwedAmount) { //本单欠款
                cmd.append(cmd.getTextCmd(setting, String.format("%s：%s", tvOwedAmount, NumberUtils.toStringDecimal(detail.owed_amount))))
                cmd.append(cmd.lfcrCmd)
            }
            if (isTotalOwed && isShowTotalOwed) {   //总欠款
                cmd.append(cmd.getTextCmd(setting, String.format("%s：%s", tvTotalOwed, NumberUtils.toStringDecimal(detail.total_owed))))
                cmd.append(cmd.lfcrCmd)
            }

            // The conditions repeat those of the lines just above, so the divider appears only if
            // at least one of them printed. The cut-amount line alone does not trigger it.
            if (isTotalService || isPreReceived && NumberUtils.toDouble(detail.total_prepare_used_amount) > 0 ||
                    isReceivedAmount || isOwedAmount || isTotalOwed && isShowTotalOwed) {
                setting.setDoubleHeight(SettingEnum.Disable)
                setting.setDoubleWidth(SettingEnum.Disable)
                setting.setAlign(0)
                setting.setAlign(1)
                cmd.append(cmd.getTextCmd(setting, splitUtils.appendDottedLine()))
            }


            if (isPaymentWay) {    //付款方式
                setting.setAlign(1)
                setting.setBold(SettingEnum.Enable)
                setting.setDoubleHeight(SettingEnum.Enable)
                setting.setDoubleWidth(SettingEnum.Enable)
                // Payment method prints centred, bold and in double size, followed by its own
                // dotted divider.
                cmd.append(cmd.getTextCmd(setting, String.format("%s: %s", tvPaymentWayName, detail.pay_style)))
                cmd.append(cmd.lfcrCmd)
                setting.setAlign(1)
                setting.setDoubleHeight(SettingEnum.Disable)
                setting.setDoubleWidth(SettingEnum.Disable)
                setting.setAlign(0)
                cmd.append(cmd.getTextCmd(setting, splitUtils.appendDottedLine()))
            }

            setting.setAlign(0)
            setting.setBold(SettingEnum.Disable)
            setting.setDoubleHeight(SettingEnum.Disable)
            setting.setDoubleWidth(SettingEnum.Disable)

            // 订单号 门店 日期 送货员 收银时间 车牌 打印时间 销售员 号码 仓库，两项一行
            val left8InfoList = ArrayList<String>()
            if (isOrderNo) {
                //订单号
                val printStr = String.format("%s：%s", tvOrderNo, detail.order_no)
                left8InfoList.add(printStr)
            }
            if (isShopName) {
                //门店
                val printStr = String.format("%s：%s", tvShopName, detail.shop_name)
                left8InfoList.add(printStr)
            }
            if (isSellDate) {
                //日期
                val printStr = String.format("%s：%s", tvSellDate, detail.tdate)
                left8InfoList.add(printStr)
            }
            if (isDeliveryUserName) {
                //送货员
                val printStr = String.format("%s：%s", tvDeliveryUserName, detail.delivery_user_name)
                left8InfoList.add(printStr)
            }
            if (isPaymentTime) {
                //收银时间
                val printStr = String.format("%s：%s", tvPaymentTime, detail.payment_time)
                left8InfoList.add(printStr)
            }
            if (isCarNumber) {
                //车牌号
                if ("1" == carNumberFontSize) {
                    setting.setBold(SettingEnum.Enable)
                    setting.setDoubleHeight(SettingEnum.Enable)
                    setting.setDoubleWidth(SettingEnum.Enable)
                    cmd.append(cmd.getTextCmd(setting, String.format("%s：%s", tvCarNumber, detail.car_number)))
                    cmd.append(cmd.lfcrCmd)
                    setting.setBold(SettingEnum.Disable)
                    setting.setDoubleHeight(SettingEnum.Disable)
                    setting.setDoubleWidth(SettingEnum.Disable)
                } else {
                    val printStr = String.format("%s：%s", tvCarNumber, detail.car_number)
                    left8InfoList.add(printStr)
                }
            }
            if (isPrintTime) {
                //打印时间
                val printStr = String.format("%s：%s", tvPrintTime, DateUtils.getTodaySecond())
                left8InfoList.add(printStr)
            }
            if (isSellUser) {
                //销售员
                val printStr = String.format("%s：%s", tvSellUserName, detail.sell_user_name)
                left8InfoList.add(printStr)
            }
            if (isCustomPhone) {
                //号码
                val printStr = String.format("%s：%s", tvCustomPhone, detail.custom_phone)
                left8InfoList.add(printStr)
            }
            if (isWhName) {
                //仓库
                val printStr = String.format("%s：%s", tvWhName, detail.warehouse_name)
                left8InfoList.add(printStr)
            }
            if (!left8InfoList.isEmpty()) {
                // Each pair goes through splitUtils.append without an extra line feed, while a
                // lone item gets an explicit one. The same pattern repeats for every pair below.
                if (left8InfoList.size == 1) {
                    cmd.append(cmd.getTextCmd(setting, left8InfoList[0]))
                    cmd.append(cmd.lfcrCmd)
                } else {
                    cmd.append(cmd.getTextCmd(setting, splitUtils.append(left8InfoList[0], left8InfoList[1])))
                }

                if (left8InfoList.size > 2) {
                    if (left8InfoList.size == 3) {
                        cmd.append(cmd.getTextCmd(setting, left8InfoList[2]))
                        cmd.append(cmd.lfcrCmd)
                    } else {
                        cmd.append(cmd.getTextCmd(setting, splitUtils.append(left8InfoList[2], left8InfoList[3])))
                    }

                }
                if (left8InfoList.size > 4) {
                    if (left8InfoList.size == 5) {
                        cmd.append(cmd.getTextCmd(setting, left8InfoList[4]))
                        cmd.append(cmd.lfcrCmd)
                    } else {
                        cmd.append(cmd.getTextCmd(setting, splitUtils.append(left8InfoList[4], left8InfoList[5])))
                    }

                }
                if (left8InfoList.size > 6) {
                    if (left8InfoList.size == 7) {
                        cmd.append(cmd.getTextCmd(setting, left8InfoList[6]))
                        cmd.append(cmd.lfcrCmd)
                    } else {
                        cmd.append(cmd.getTextCmd(setting, splitUtils.append(left8InfoList[6], left8InfoList[7])))
                    }

                }
                if (left8InfoList.size > 8) {
                    if (left8InfoList.size == 9) {
                        cmd.append(cmd.getTextCmd(setting, left8InfoList[8]))
                        cmd.append(cmd.lfcrCmd)
                    } else {
                        cmd.append(cmd.getTextCmd(setting, splitUtils.append(left8InfoList[8], left8InfoList[9])))
                    }

                }
            }

            if (isCustomAddress) {
                //客户地址
                cmd.append(cmd.getTextCmd(setting, String.format("%s：%s", tvCustomAddress, detail.custom_address)))
                cmd.append(cmd.lfcrCmd)
            }
            if (isCustomSaveUser) {
                //维护人
                cmd.append(cmd.getTextCmd(setting, String.format("%s：%s", tvCustomSaveUser, detail.custom_save_user)))
                cmd.append(cmd.lfcrCmd)
            }


            // The divider appears when any of the info, address or maintainer lines printed.
            if (!left8InfoList.isEmpty() or isCustomAddress or isCustomSaveUser) {
                setting.setAlign(1)
                cmd.append(cmd.getTextCmd(setting, splitUtils.appendDottedLine()))
            }



            setting.setAlign(0)
            // Store phone, contact and address always print, whatever the field switches say.
            cmd.append(cmd.getTextCmd(setting, splitUtils.append(String.format("订货电话: %s", detail.tel), String.format("联系人: %s", detail.charge_user_name))))
            cmd.append(cmd.getTextCmd(setting, String.format("地址: %s", detail.address)))

            cmd.append(cmd.lfcrCmd)

            //打印微信二维码
            if (!printSetBean.qr_code_wx.isNullOrEmpty()) {
                cmd.append(cmd.lfcrCmd)
                val qrcodeSetting = CommonSetting()
                qrcodeSetting.setAlign(1)
                val barcodeSetting = BarcodeSetting()
                cmd.append(cmd.getCommonSettingCmd(qrcodeSetting))
                barcodeSetting.setBarcodeStringPosition(BarcodeStringPosition.NONE)
                barcodeSetting.setHeightInDot(72)
                barcodeSetting.setBarcodeWidth(3)
                barcodeSetting.setQrcodeDotSize(5)
                barcodeSetting.setQrcodeEccLevel(QrcodeEccLevel.L)
                try {
                    cmd.append(cmd.getBarcodeCmd(BarcodeType.QR_CODE, barcodeSetting, printSetBean.qr_code_wx))
                    cmd.append(cmd.lfcrCmd)
                } catch (e: SdkException) {
                    e.printStackTrace()
                }

                if (!printSetBean.qr_code_note.isNullOrEmpty()) {
                    setting.setAlign(1)
                    cmd.append(cmd.getTextCmd(setting, String.format("%s", printSetBean.qr_code_note)))
                    cmd.append(cmd.lfcrCmd)
                    cmd.append(cmd.lfcrCmd)
                }
            }
            //打印订单码二维码
            if (!TextUtils.isEmpty(detail.order_no) && isBarCode2) {
                cmd.append(cmd.lfcrCmd)
                val qrcodeSetting = CommonSetting()
                qrcodeSetting.setAlign(1)
                val barcodeSetting = BarcodeSetting()
                cmd.append(cmd.getCommonSettingCmd(qrcodeSetting))
                barcodeSetting.setBarcodeStringPosition(BarcodeStringPosition.NONE)
                barcodeSetting.setQrcodeDotSize(7)
                barcodeSetting.setQrcodeEccLevel(QrcodeEccLevel.L)
                try {
                    cmd.append(cmd.getBarcodeCmd(BarcodeType.QR_CODE, barcodeSetting, detail.order_no))
                    cmd.append(cmd.lfcrCmd)
                } catch (e: SdkException) {
                    e.printStackTrace()
                }
                if (!TextUtils.isEmpty(tvOrderCode)) {
                    setting.setAlign(1)
                    cmd.append(cmd.getTextCmd(setting, String.format("%s", tvOrderCode)))
                    cmd.append(cmd.lfcrCmd)
                    cmd.append(cmd.lfcrCmd)
                }
            }


            cmd.append(cmd.lfcrCmd)
            setting.setAlign(0)
            if (!TextUtils.isEmpty(printSetBean.print_foot_set)) {
                // Footer size follows foot_print_font, where "1" means large. The size is reset
                // afterwards so the support line prints at normal size.
                if ("1" == printSetBean.foot_print_font) {
                    setting.setDoubleHeight(SettingEnum.Enable)
                    setting.setDoubleWidth(SettingEnum.Enable)
                } else {
                    setting.setDoubleHeight(SettingEnum.Disable)
                    setting.setDoubleWidth(SettingEnum.Disable)
                }
                cmd.append(cmd.getTextCmd(setting, printSetBean.print_foot_set))
                setting.setDoubleHeight(SettingEnum.Disable)
                setting.setDoubleWidth(SettingEnum.Disable)
                cmd.append(cmd.lfcrCmd)
            }
            cmd.append(cmd.lfcrCmd)
            // 技术支持:XXX 服务热线:XXX 5条空行
            cmd.append(cmd.getTextCmd(setting, String.format("技术支持: %s", "示例科技") + String.format("  服务热线: %s", "400-000-0000")))
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.allCutCmd)

            // Data is queued asynchronously when the printer is connected or still connecting.
            // When it is disconnected, the printer settings screen is opened instead. Any other
            // state, including an unset printer, sends nothing.
            when (rtPrinter?.connectState) {
                ConnectStateEnum.Connected -> rtPrinter?.writeMsgAsync(cmd.appendCmds)
                ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(cmd.appendCmds)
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

    fun printSellTemplateFourth(context: Activity, detail: SalesOrder,
                                printSetBean: SaleOrderPrintSettingAllEntity.PrintSetBean,
                                saleOrderPrintSettings: SaleOrderPrintSettingEntity) {
        // The printer instance is taken from the application object the first time this method
        // runs, then kept in this singleton for later calls.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        val printUtils: PrintUtils
        printUtils = PrintUtils()

        val escCmd = EscFactory().create()
        escCmd.append(escCmd.headerCmd)

        // Text commands are built with GBK so that Chinese labels encode correctly. The outer
        // catch handles UnsupportedEncodingException thrown during that encoding.
        escCmd.chartsetName = "GBK" //设置编码
        //设置打印居左
        val commonSetting = CommonSetting()
        commonSetting.align = 0
        escCmd.append(escCmd.getCommonSettingCmd(commonSetting))

        val textSetting = TextSetting()
        textSetting.bold = SettingEnum.Enable
        textSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24

        var showCustomer = true
        var showTraceno = true
        var showBarcode = true
        var showOrderNo = true
        var showCar = true
        var showShop = true
        var showWarehouse = true
        var showPhone = true
        var showSeller = true
        var showDeliver = true
        var showNote = true
        var showDate = true
        var showPayTime = true
        var showBatch = true
        var showOwner = true
        var showSourceCode = true
        var showOrigin = true
        var showLevel = true
        var showQuantity = true
        var showTotalNetWeight = true
        var showTotalAmount = true
        var showProductNo = true
        var showCommission = true
        var showWeight = true
        var showSkin = true
        var showPriceUnitProduct = true
        var showCost = true
        var showTotalWeight = true
        var showOwedAmount = true
        var showPayStyle = true
        var showServiceAmount = true
        var showPrepareUsedAmount = false
        var showReceivedAmount = true
        var showTotalOwed = true
        var showPrintTime = true
        var showAddress = true
        var showQrCodeNo = true

        var customer: String? = null
        var traceno: String? = null
        var barcode: String? = null
        var orderNo: String? = null
        var car: String? = null
        var shop: String? = null
        var warehouse: String? = null
        var phone: String? = null
        var seller: String? = null
        var deliver: String? = null
        var note: String? = null
        var date: String? = null
        var payTime: String? = null
        var batch: String? = null
        var goodsOwner: String? = null
        var sourceCode: String? = null
        var origin: String? = null
        var level: String? = null
        var quantityName: String? = null
        var netWeight: String? = null
        var totalAmount: String? = null
        var productNo: String? = null
        var commission: String? = null
        var weight: String? = null
        var skin: String? = null
        var priceUnitProduct: String? = null
        var cost: String? = null
        var totalWeight: String? = null
        var owedAmount: String? = null
        var payStyle: String? = null
        var serviceAmount: String? = null
        var prepareUsedAmount: String? = null
        var receivedAmount: String? = null
        var totalOwed: String? = null
        var printTime: String? = null
        var address: String? = null
        var qrCodeNo: String? = null

        var noteFontFlag = "0"
        var carFontFlag = "0"
        var otherFontFlag = "0"

        // Every label defaults to a visible state but a null name until a matching setting entry
        // arrives. A field without an entry prints as "null：value" unless its show flag is turned
        // off. The only default that differs is showPrepareUsedAmount, which starts false. If the
        // same set_field_name appears twice, the later entry wins.
        if (saleOrderPrintSettings.detail != null) {
            for (info in saleOrderPrintSettings.detail) {
                if ("客户" == info.set_field_name) {
                    // A custom diy_field_name replaces the built-in label when it is non-empty.
                    // Otherwise the built-in set_field_name itself is printed as the label.
                    customer = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showCustomer = "1" == info.show_state
                }
                if ("流水号" == info.set_field_name) {
                    traceno = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showTraceno = "1" == info.show_state
                }
                if ("条形码" == info.set_field_name) {
                    barcode = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showBarcode = "1" == info.show_state
                }
                if ("订单号" == info.set_field_name) {
                    orderNo = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showOrderNo = "1" == info.show_state
                }
                if ("车牌" == info.set_field_name) {
                    car = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showCar = "1" == info.show_state
                    // print_font "1" selects the enlarged font for this field. The flag is
                    // assigned as received, so it may be null, and any value other than "1" means
                    // normal size.
                    carFontFlag = info.print_font
                }
                if ("门店" == info.set_field_name) {
                    shop = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showShop = "1" == info.show_state
                }
                if ("仓库" == info.set_field_name) {
                    warehouse = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showWarehouse = "1" == info.show_state
                }
                if ("号码" == info.set_field_name) {
                    phone = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showPhone = "1" == info.show_state
                }
                if ("销售员" == info.set_field_name) {
                    seller = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showSeller = "1" == info.show_state
                }
                if ("日期" == info.set_field_name) {
                    date = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showDate = "1" == info.show_state
                }
                if ("送货员" == info.set_field_name) {
                    deliver = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showDeliver = "1" == info.show_state
                }
                if ("收银时间" == info.set_field_name) {
                    payTime = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showPayTime = "1" == info.show_state
                }
                if ("备注" == info.set_field_name) {
                    note = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showNote = "1" == info.show_state
                    noteFontFlag = info.print_font
                }
                if ("商品序号" == info.set_field_name) {
                    productNo = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showProductNo = "1" == info.show_state
                }
                if ("批次号" == info.set_field_name) {
                    batch = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showBatch = "1" == info.show_state
                }
                if ("货主" == info.set_field_name) {
                    goodsOwner = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showOwner = "1" == info.show_state
                }
                if ("等级" == info.set_field_name) {
                    level = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showLevel = "1" == info.show_state
                }
                if ("溯源码" == info.set_field_name) {
                    sourceCode = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showSourceCode = "1" == info.show_state
                }
                if ("产地" == info.set_field_name) {
                    origin = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showOrigin = "1" == info.show_state
                    // The font flag for the origin line comes from the 产地 entry. It is stored
                    // under the generic name otherFontFlag.
                    otherFontFlag = info.print_font
                }
                if ("数量" == info.set_field_name) {
                    quantityName = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showQuantity = "1" == info.show_state
                }
                if ("净重" == info.set_field_name) {
                    netWeight = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showTotalNetWeight = "1" == info.show_state
                }
                if ("去皮" == info.set_field_name) {
                    skin = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showSkin = "1" == info.show_state
                }
                if ("重量" == info.set_field_name) {
                    weight = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showWeight = "1" == info.show_state
                }
                if ("单价" == info.set_field_name) {
                    priceUnitProduct = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showPriceUnitProduct = "1" == info.show_state
                }
                if ("佣金" == info.set_field_name) {
                    commission = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showCommission = "1" == info.show_state
                }
                if ("小计" == info.set_field_name) {
                    cost = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showCost = "1" == info.show_state
                }
                if ("商品合计" == info.set_field_name) {
                    totalWeight = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showTotalWeight = "1" == info.show_state
                }
                if ("手续费" == info.set_field_name) {
                    serviceAmount = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showServiceAmount = "1" == info.show_state
                }
                if ("本单总金额" == info.set_field_name) {
                    totalAmount = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showTotalAmount = "1" == info.show_state
                }
                if ("本单实收" == info.set_field_name) {
                    receivedAmount = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showReceivedAmount = "1" == info.show_state
                }
                if ("本单欠款" == info.set_field_name) {
                    owedAmount = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showOwedAmount = "1" == info.show_state
                }
                if ("总欠款" == info.set_field_name) {
                    totalOwed = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showTotalOwed = "1" == info.show_state
                }
                if ("付款方式" == info.set_field_name) {
                    payStyle = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showPayStyle = "1" == info.show_state
                }
                if ("打印时间" == info.set_field_name) {
                    printTime = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showPrintTime = "1" == info.show_state
                }
                if ("客户地址" == info.set_field_name) {
                    address = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showAddress = "1" == info.show_state
                }
                if ("订单码" == info.set_field_name) {
                    qrCodeNo = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showQrCodeNo = "1" == info.show_state
                }
                if ("预收款核销" == info.set_field_name) {
                    prepareUsedAmount = if (TextUtils.isEmpty(info.diy_field_name)) info.set_field_name else info.diy_field_name
                    showPrepareUsedAmount = "1" == info.show_state
                }
            }
        }
        try {
            /******************************************标题  */
            if (!TextUtils.isEmpty(saleOrderPrintSettings.name)) {
                // The template name is printed left-aligned in double size, wrapped in 【】, before
                // the centred header.
                textSetting.align = 0
                textSetting.bold = SettingEnum.NoSetting
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                val content = String.format("【%s】", saleOrderPrintSettings.name)
                escCmd.append(escCmd.getTextCmd(textSetting, content))
                escCmd.append(escCmd.lfcrCmd)
                escCmd.append(escCmd.lfcrCmd)
            }
            textSetting.align = 1
            textSetting.bold = SettingEnum.Enable
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            //判断是否有自定义打印抬头
            if (!TextUtils.isEmpty(printSetBean.print_head_set)) {
                escCmd.append(escCmd.getTextCmd(textSetting, printSetBean.print_head_set))
            } else {
                // With no custom header, the title is the stored company name followed by 销售单.
                escCmd.append(escCmd.getTextCmd(textSetting, SpUtils.getString("sp_company_name") + "销售单"))
            }
            escCmd.append(escCmd.lfcrCmd)
            // The barcode encodes trace_no as CODE128 with no human-readable text. If the SDK
            // rejects it, the exception is caught here so the rest of the receipt still prints.
            if (showBarcode && !TextUtils.isEmpty(detail.trace_no)) {
                val barcodeSetting: BarcodeSetting = BarcodeSetting()
                commonSetting.align = 1
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                escCmd.append(escCmd.getCommonSettingCmd(commonSetting))
                barcodeSetting.escBarcodePrintOritention = EscBarcodePrintOritention.Rotate0
                barcodeSetting.barcodeStringPosition = BarcodeStringPosition.NONE
                barcodeSetting.setHeightInDot(90)
                barcodeSetting.setBarcodeWidth(6)
                try {
                    escCmd.append(escCmd.getBarcodeCmd(BarcodeType.CODE128, barcodeSetting,
                            detail.trace_no))
                } catch (e: SdkException) {
                    e.printStackTrace()
                }
            }
            /******************************************正体  */
            textSetting.align = 0
            textSetting.bold = SettingEnum.NoSetting
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            if (showCustomer) {
                val cus = String.format("%s：%s", customer, detail.custom_name)
                escCmd.append(escCmd.getTextCmd(textSetting, cus))
                escCmd.append(escCmd.lfcrCmd)
            }
            if (showTraceno) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", traceno, detail.trace_no)))
                escCmd.append(escCmd.lfcrCmd)
            }
            /******************************************大体  */
            if (showTotalWeight) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s件%s%s", totalWeight, NumberUtils.toStringDecimal(detail.total_package), NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(detail.total_net_weight)), SystemSettingsUtils.getWeightUnit())))
                escCmd.append(escCmd.lfcrCmd)
            }
            if (showTotalAmount) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s: %s元", totalAmount, NumberUtils.toStringDecimal(detail.total_amount))))
                escCmd.append(escCmd.lfcrCmd)
            }
            textSetting.align = 0
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            if (showNote) {
                if ("1" == noteFontFlag) {
                    textSetting.align = 0
                    textSetting.bold = SettingEnum.Disable
                    textSetting.doubleHeight = SettingEnum.Enable
                    textSetting.doubleWidth = SettingEnum.Enable
                } else {
                    textSetting.align = 0
                    textSetting.bold = SettingEnum.Disable
                    textSetting.doubleHeight = SettingEnum.Disable
                    textSetting.doubleWidth = SettingEnum.Disable
                }
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s: %s", note, detail.note)))
                escCmd.append(escCmd.lfcrCmd)
            }
            textSetting.align = 1
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))

            //打印商品
            textSetting.align = 0
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable

            for (i in detail.products.indices) {
                val obj = detail.products[i]
                val index: String
                val productName: String?
                val quantity: String?
                if (showProductNo) {
                    index = String.format("%s.", i + 1)
                } else {
                    index = ""
                }
                // The short name is used only when the setting is "1" and short_name is non-empty.
                // In every other case define_name is used.
                productName = if ("1" == SpUtils.getString("sp_print_short_name")) {
                    if (!TextUtils.isEmpty(obj.short_name)) {
                        obj.short_name
                    } else {
                        obj.define_name
                    }
                } else {
                    obj.define_name
                }
                // The level name is appended after a dash only when it is present and the level
                // field is shown.
                if (!TextUtils.isEmpty(obj.product_level_name) && showLevel) {
                    quantity = String.format("%s-%s", productName, obj.product_level_name)
                } else {
                    quantity = productName
                }
                textSetting.align = 0
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                escCmd.append(escCmd.getTextCmd(textSetting, index + quantity))
                escCmd.append(escCmd.lfcrCmd)
                var packageValue = NumberUtils.toStringDecimal(obj.packageValue)
                // The net weight is the gross weightWithUnit minus tareWithUnit, both parsed as
                // doubles. Example: 12.5 − 0.5 gives 12. The branches below blank out whichever
                // values do not apply to the product's ifFixed kind.
                var weightValue = NumberUtils.toStringDecimal(NumberUtils.toDouble(obj.weightWithUnit) - NumberUtils.toDouble(obj.tareWithUnit))
                var tareValue = NumberUtils.toStringDecimal(obj.tareWithUnit)
                var weightWithUnit = NumberUtils.toStringDecimal(obj.weightWithUnit)
                var commissionValue = NumberUtils.toStringDecimal(obj.total_commission)
                val amountValue = NumberUtils.toStringDecimal(obj.amount)
                val price: String
                val unit: String?
                // The check order matters: fixed-multi-unit is tested before the plain fixed
                // check. Bulk and fixed prices go through the same paths as the final else branch
                // only where the code shows it. Fixed-multi-unit and fixed products keep the raw
                // before_price per package unit. Bulk and the remaining kinds convert the price to
                // the configured weight unit.
                if (TransformUtil.isFixedMultiUnit(obj.ifFixed)) {//定重多单位
                    price = NumberUtils.toStringDecimal(obj.before_price)
                    unit = obj.unit_name
                    weightValue = ""
                    tareValue = ""
                    weightWithUnit = ""
                } else if (TransformUtil.isBulk(obj.ifFixed)) {
                    price = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, obj.before_price))
                    unit = SystemSettingsUtils.getWeightUnit()
                    packageValue = ""
                } else if (TransformUtil.isFixed(obj.ifFixed)) {
                    price = NumberUtils.toStringDecimal(obj.before_price)
                    unit = obj.package_unit_name
                    // When fixed-weight tracking is off, a fixed product shows no weight at all.
                    // When it is on, only the tare is dropped.
                    if (!SystemSettingsUtils.isOpenFixedWeight()) {
                        weightValue = ""
                        tareValue = ""
                        weightWithUnit = ""
                    } else {
                        tareValue = ""
                    }
                } else {
                    price = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, obj.before_price))
                    unit = obj.unit_name
                }

                // On a fixed-multi-unit line, commission prints as 0 unless the unit_level is "1".
                if (TransformUtil.isFixedMultiUnit(obj.ifFixed)
                        && "1" != obj.unit_level) {
                    commissionValue = "0"
                }
                var quantityValue: String
                // The quantity text depends on which of quantity and net weight are shown and on
                // the product kind. Bulk items have no package count, so they fall out of the
                // quantity-only branch. If nothing applies, the text is empty and only the
                // subtotal prints.
                if (showQuantity && showTotalNetWeight) {
                    if (TransformUtil.isFixedMultiUnit(obj.ifFixed)) {//定重多单位
                        quantityValue = "$packageValue$unit"
                    } else if (TransformUtil.isFixed(obj.ifFixed)) {//定重
                        quantityValue = packageValue + obj.package_unit_name
                        if (SystemSettingsUtils.isOpenFixedWeight()) {
                            quantityValue = quantityValue + "/$weightValue${SystemSettingsUtils.getWeightUnit()}"
                        }
                    } else if (TransformUtil.isBulk(obj.ifFixed)) {//散称
                        quantityValue = "$weightValue${SystemSettingsUtils.getWeightUnit()}"
                    } else {
                        quantityValue = "$packageValue${obj.package_unit_name}/$weightValue${SystemSettingsUtils.getWeightUnit()}"
                    }
                } else if (showQuantity && !TransformUtil.isBulk(obj.ifFixed)) {
                    if (TransformUtil.isFixedMultiUnit(obj.ifFixed)) {//定重多单位
                        quantityValue = String.format("%s%s", packageValue, unit)
                    } else {
                        quantityValue = String.format("%s%s", packageValue, obj.package_unit_name)
                    }
                } else if (showTotalNetWeight) {
                    if ((TransformUtil.isCalibration(obj.ifFixed) || TransformUtil.isBulk(obj.ifFixed))) {
                        quantityValue = String.format("%s%s", weightValue, SystemSettingsUtils.getWeightUnit())
                    } else if ((TransformUtil.isFixed(obj.ifFixed)) && SystemSettingsUtils.isOpenFixedWeight()) {//定重求净重
                        quantityValue = String.format("%s%s", weightValue, SystemSettingsUtils.getWeightUnit())
                    } else {
                        quantityValue = ""
                    }
                } else {
                    quantityValue = ""
                }
                if (!TextUtils.isEmpty(quantityValue)) {
                    if (showCost) {
                        // appendAverageLager lays out the quantity and amount on one line. No
                        // lfcrCmd follows here, unlike the single-text branch.
                        escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendAverageLager(quantityValue, String.format("%s元", amountValue))))
                    } else {
                        escCmd.append(escCmd.getTextCmd(textSetting, quantityValue))
                        escCmd.append(escCmd.lfcrCmd)
                    }

                } else {
                    // 数量为空时只打印小计
                    if (showCost) {
                        escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s元", amountValue)))
                        escCmd.append(escCmd.lfcrCmd)
                    }
                }
                textSetting.align = 0
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable

                if (showPriceUnitProduct && showCommission) {
                    escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendAverage(String.format("%s：%s元/%s", priceUnitProduct, price, unit), String.format("%s：%s元", commission, commissionValue))))
                } else if (showPriceUnitProduct) {
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s元/%s", priceUnitProduct, price, unit)))
                    escCmd.append(escCmd.lfcrCmd)
                } else if (showCommission) {
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s元", commission, commissionValue)))
                    escCmd.append(escCmd.lfcrCmd)
                }
                // Gross weight and tare lines print only for bulk or calibration products. Other
                // kinds skip them even when both flags are on.
                if (showWeight && showSkin) {
                    if (TransformUtil.isBulk(obj.ifFixed) || TransformUtil.isCalibration(obj.ifFixed)) {
                        escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendAverage(String.format("%s：%s%s", weight, weightWithUnit, SystemSettingsUtils.getWeightUnit()), String.format("%s：%s%s", skin, tareValue, SystemSettingsUtils.getWeightUnit()))))
                    }
                } else if (showWeight && (TransformUtil.isBulk(obj.ifFixed) || TransformUtil.isCalibration(obj.ifFixed))) {
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s%s", weight, weightWithUnit, SystemSettingsUtils.getWeightUnit())))
                    escCmd.append(escCmd.lfcrCmd)
                } else if (showSkin && (TransformUtil.isBulk(obj.ifFixed) || TransformUtil.isCalibration(obj.ifFixed))) {
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s%s", skin, tareValue, SystemSettingsUtils.getWeightUnit())))
                    escCmd.append(escCmd.lfcrCmd)
                }
                var owner = ""
                if (showOwner) {
                    if (!TextUtils.isEmpty(obj.owner_name)) {
                        owner = goodsOwner + "：" + obj.owner_name + "  "
                    }
                }
                var container = ""
                if (showBatch) {
                    // For agent goods the container number stands in for the batch number. The
                    // board number is attached only when board mode is on and the value is
                    // non-empty.
                    if (obj.isAgent) {
                        container = obj.container_no
                    } else {
                        container = obj.batch_number
                    }

                    var board = ""
                    if (SystemSettingsUtils.isOpenBoard()) {
                        if (!TextUtils.isEmpty(obj.board_number)) {
                            board = " " + obj.board_number
                        }
                    }

                    if (!TextUtils.isEmpty(container)) {
                        container = batch + "：" + container + board + "  "
                    }
                }
                var orign = ""
                if (showSourceCode) {
                    if (!TextUtils.isEmpty(obj.source_code)) {
                        orign = sourceCode + "：" + obj.source_code + "  "
                    }
                }
                // Owner, batch and trace code share a single line. Each part carries its own
                // two-space trailing gap, and the line is skipped when all three are empty.
                if (!TextUtils.isEmpty(owner) || !TextUtils.isEmpty(container) || !TextUtils.isEmpty(orign)) {
                    textSetting.align = 0
                    textSetting.bold = SettingEnum.Disable
                    textSetting.doubleHeight = SettingEnum.Disable
                    textSetting.doubleWidth = SettingEnum.Disable
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s%s%s", owner, container, orign)))
                    escCmd.append(escCmd.lfcrCmd)
                }
                if (showOrigin) {
                    if (!TextUtils.isEmpty(obj.area_name)) {
                        // The enlarged origin text is reset to NoSetting afterwards rather than
                        // Disable, so later lines inherit the printer's defaults for these
                        // attributes.
                        if ("1" == otherFontFlag) {
                            textSetting.bold = SettingEnum.Enable
                            textSetting.doubleHeight = SettingEnum.Enable
                            textSetting.doubleWidth = SettingEnum.Enable
                        }
                        escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", origin, obj.area_name)))
                        escCmd.append(escCmd.lfcrCmd)
                        if ("1" == otherFontFlag) {
                            textSetting.bold = SettingEnum.NoSetting
                            textSetting.doubleHeight = SettingEnum.NoSetting
                            textSetting.doubleWidth = SettingEnum.NoSetting
                        }
                    }
                }
                // The closing dotted line goes after the last product only when no box or fee
                // section follows. Otherwise those sections draw it.
                if (i == detail.products.size - 1 && detail.metarials.isEmpty() && detail.otherAmount.isEmpty()) {
                    textSetting.align = 1
                    textSetting.bold = SettingEnum.Disable
                    textSetting.doubleHeight = SettingEnum.Disable
                    textSetting.doubleWidth = SettingEnum.Disable
                    escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
                }
            }
            /******************************************押退筐明细 */
            if (detail.metarials.size > 0) {
                textSetting.align = 0
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine(" 押退筐明细 ")))

                val returnList = ArrayList<PlasticBox>()
                val kilogramList = ArrayList<PlasticBox>()
                for (plasticBoxReturnEntity in detail.metarials) {
                    val plasticBox = PlasticBox()
                    plasticBox.metarial_id = plasticBoxReturnEntity.metarial_id
                    plasticBox.name = plasticBoxReturnEntity.name
                    plasticBox.deposit = plasticBoxReturnEntity.deposit
                    // A negative count marks boxes coming back and goes into return_count. Zero or
                    // positive counts are deposits and go into basket_count. Each source entry
                    // lands in exactly one of the two lists.
                    if (NumberUtils.toDouble(plasticBoxReturnEntity.count) < 0) {
                        plasticBox.return_count = plasticBoxReturnEntity.count
                        returnList.add(plasticBox)
                        continue
                    }
                    plasticBox.basket_count = plasticBoxReturnEntity.count
                    kilogramList.add(plasticBox)
                }
                // Each returned row merges into the deposit row with the same metarial_id, so one
                // line shows both counts. A return with no matching deposit row is added on its
                // own with a blank deposit count. If kilogramList is still empty, the return row
                // is appended directly without searching.
                for (plasticBox in returnList) {
                    if (kilogramList.isEmpty()) {
                        kilogramList.add(plasticBox)
                        continue
                    }
                    var kilogram: PlasticBox? = null
                    for (judgeKilogram in kilogramList) {
                        if (plasticBox.metarial_id == judgeKilogram.metarial_id) {
                            kilogram = judgeKilogram
                            break
                        }
                    }
                    if (kilogram != null) {
                        kilogram.return_count = plasticBox.return_count
                        continue
                    }
                    kilogramList.add(plasticBox)
                }
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.append("名称", "押筐", "退筐", "单价", "小计")))
                // The subtotal is (basket_count + return_count) × deposit. Since return_count is
                // negative, returns reduce it. Example: 5 deposited, -2 returned, deposit 10 gives
                // (5 + -2) × 10 = 30.
                for (plasticBox in kilogramList) {
                    escCmd.append(escCmd.getTextCmd(textSetting, printUtils.append(plasticBox.name,
                            NumberUtils.toStringDecimal(plasticBox.basket_count),
                            NumberUtils.toStringDecimal(plasticBox.return_count),
                            NumberUtils.toStringDecimal(plasticBox.deposit),
                            NumberUtils.toStringDecimal(NumberUtils.mul(
                                    NumberUtils.add(NumberUtils.toString(plasticBox.basket_count),
                                            NumberUtils.toString(plasticBox.return_count)),
                                    NumberUtils.toString(plasticBox.deposit))))))
                }
                // The dotted line after the box section is drawn only when the fee section will
                // not follow, so there is a single separator either way.
                if (detail.otherAmount.isEmpty()) {
                    textSetting.align = 1
                    escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
                }
            }
            /******************************************增加其他费用  */
            if (detail.otherAmount.size > 0) {
                textSetting.align = 0
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine(" 垫付费用 ")))
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.append("垫付类别", "小计")))
                for (extraCharge in detail.otherAmount) {
                    escCmd.append(escCmd.getTextCmd(textSetting, printUtils.append(extraCharge.payment_type_name, NumberUtils.toStringDecimal(extraCharge.amount))))
                }
                textSetting.align = 1
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
            }
            if (showServiceAmount) {
                textSetting.align = 0
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                val text = String.format("%s: %s", serviceAmount, NumberUtils.toStringDecimal(detail.total_service_amount))
                escCmd.append(escCmd.getTextCmd(textSetting, text))
                escCmd.append(escCmd.lfcrCmd)
            }
            if (showPrepareUsedAmount) {
                // Prepaid usage prints only when the flag is on and the amount is above zero. The
                // separator condition below repeats this same test so the two stay in step.
                if (NumberUtils.toDouble(detail.total_prepare_used_amount) > 0) {
                    textSetting.align = 0
                    textSetting.bold = SettingEnum.Disable
                    textSetting.doubleHeight = SettingEnum.Enable
                    textSetting.doubleWidth = SettingEnum.Enable
                    val amount = NumberUtils.toStringDecimal(detail.total_prepare_used_amount)
                    val text = String.format("%s：%s", prepareUsedAmount, amount)
                    escCmd.append(escCmd.getTextCmd(textSetting, text))
                    escCmd.append(escCmd.lfcrCmd)
                }
            }
            if (showReceivedAmount) {
                textSetting.align = 0
                textSetting.bold = SettingEnum.Enable
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                val text = String.format("%s: %s", receivedAmount, NumberUtils.toStringDecimal(detail.received_amount))
                escCmd.append(escCmd.getTextCmd(textSetting, text))
                escCmd.append(escCmd.lfcrCmd)
            }
            textSetting.align = 0
            textSetting.bold = SettingEnum.Enable
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            // A custom_id of "0" is treated as having no customer, so the running total-owed line
            // is suppressed for it.
            val isCustom = "0" != detail.custom_id
            if (showOwedAmount) {
                val owed = String.format("%s：%s", owedAmount, NumberUtils.toStringDecimal(detail.owed_amount))
                escCmd.append(escCmd.getTextCmd(textSetting, owed))
                escCmd.append(escCmd.lfcrCmd)
            }
            if (showTotalOwed && isCustom) {
                val owedText = String.format("%s：%s", totalOwed, NumberUtils.toStringDecimal(detail.total_owed))
                escCmd.append(escCmd.getTextCmd(textSetting, owedText))
                escCmd.append(escCmd.lfcrCmd)
            }
            // The dotted line is drawn only if at least one amount line above was printed. This
            // condition must mirror those flags if any of them change.
            if (showServiceAmount || (showPrepareUsedAmount && NumberUtils.toDouble(detail.total_prepare_used_amount) > 0) || showReceivedAmount || showOwedAmount || showTotalOwed && isCustom) {
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                textSetting.align = 0
                textSetting.align = 1
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
            }
            if (showPayStyle) {
                textSetting.align = 1
                textSetting.bold = SettingEnum.Enable
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s: %s", payStyle, detail.pay_style)))
                escCmd.append(escCmd.lfcrCmd)
                textSetting.align = 1
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                textSetting.align = 0
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
            }
            textSetting.align = 0
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            val rows = ArrayList<String>()
            if (showOrderNo) {
                rows.add(String.format("%s：%s", orderNo, detail.order_no))
            }
            if (showShop) {
                rows.add(String.format("%s：%s", shop, detail.shop_name))
            }
            if (showDate) {
                rows.add(String.format("%s：%s", date, detail.tdate))
            }
            if (showDeliver) {
                rows.add(String.format("%s：%s", deliver, detail.delivery_user_name))
            }
            if (showPayTime) {
                rows.add(String.format("%s：%s", payTime, detail.payment_time))
            }
            // With the large-font flag, the plate number prints immediately on its own line
            // instead of joining the paired rows. It can therefore appear above rows that were
            // added to the list before it.
            if (showCar) {
                if ("1" == carFontFlag) {
                    textSetting.bold = SettingEnum.Enable
                    textSetting.doubleHeight = SettingEnum.Enable
                    textSetting.doubleWidth = SettingEnum.Enable
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", car, detail.car_number)))
                    escCmd.append(escCmd.lfcrCmd)
                    textSetting.bold = SettingEnum.Disable
                    textSetting.doubleHeight = SettingEnum.Disable
                    textSetting.doubleWidth = SettingEnum.Disable
                } else {
                    rows.add(String.format("%s：%s", car, detail.car_number))
                }
            }
            if (showPrintTime) {
                rows.add(String.format("%s：%s", printTime, DateUtils.getTodaySecond()))
            }
            if (showSeller) {
                rows.add(String.format("%s：%s", seller, detail.sell_user_name))
            }
            if (showPhone) {
                rows.add(String.format("%s：%s", phone, detail.custom_phone))
            }
            if (showWarehouse) {
                rows.add(String.format("%s：%s", warehouse, detail.warehouse_name))
            }
            // Rows print two per line in pairs (0-1, 2-3, …, 8-9). An odd last row gets its own
            // line. The pair lines append no lfcrCmd, which assumes printUtils.append ends its
            // text with a line break. At most ten rows are handled; any row past index 9 is not
            // printed.
            if (rows.isNotEmpty()) {
                if (rows.size == 1) {
                    escCmd.append(escCmd.getTextCmd(textSetting, rows[0]))
                    escCmd.append(escCmd.lfcrCmd)
                } else {
                    val text = printUtils.append(rows[0], rows[1])
                    escCmd.append(escCmd.getTextCmd(textSetting, text))
                }
                if (rows.size > 2) {
                    if (rows.size == 3) {
                        escCmd.append(escCmd.getTextCmd(textSetting, rows[2]))
                        escCmd.append(escCmd.lfcrCmd)
                    } else {
                        val text = printUtils.append(rows[2], rows[3])
                        escCmd.append(escCmd.getTextCmd(textSetting, text))
                    }
                }
                if (rows.size > 4) {
                    if (rows.size == 5) {
                        escCmd.append(escCmd.getTextCmd(textSetting, rows[4]))
                        escCmd.append(escCmd.lfcrCmd)
                    } else {
                        val text = printUtils.append(rows[4], rows[5])
                        escCmd.append(escCmd.getTextCmd(textSetting, text))
                    }
                }
                if (rows.size > 6) {
                    if (rows.size == 7) {
                        escCmd.append(escCmd.getTextCmd(textSetting, rows[6]))
                        escCmd.append(escCmd.lfcrCmd)
                    } else {
                        val text = printUtils.append(rows[6], rows[7])
                        escCmd.append(escCmd.getTextCmd(textSetting, text))
                    }
                }
                if (rows.size > 8) {
                    if (rows.size == 9) {
                        escCmd.append(escCmd.getTextCmd(textSetting, rows[8]))
                        escCmd.append(escCmd.lfcrCmd)
                    } else {
                        val text = printUtils.append(rows[8], rows[9])
                        escCmd.append(escCmd.getTextCmd(textSetting, text))
                    }
                }
            }
            if (showAddress) {
                escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", address, detail.custom_address)))
                escCmd.append(escCmd.lfcrCmd)
            }
            if (!rows.isEmpty() || showAddress) {
                textSetting.align = 1
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
            }
            textSetting.align = 0
            escCmd.append(escCmd.getTextCmd(textSetting, printUtils.append(String.format("订货电话: %s", detail.tel), String.format("联系人: %s", detail.charge_user_name))))
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("地址: %s", detail.address)))
            escCmd.append(escCmd.lfcrCmd)
            /********************二维码 */
            if (!TextUtils.isEmpty(printSetBean.qr_code_wx)) {
                escCmd.append(escCmd.lfcrCmd)
                commonSetting.align = 1
                val barcodeSetting = BarcodeSetting()
                escCmd.append(escCmd.getCommonSettingCmd(commonSetting))
                barcodeSetting.barcodeStringPosition = BarcodeStringPosition.NONE
                barcodeSetting.setHeightInDot(72)
                barcodeSetting.setBarcodeWidth(3)
                barcodeSetting.qrcodeDotSize = 5
                barcodeSetting.qrcodeEccLevel = QrcodeEccLevel.L
                try {
                    escCmd.append(escCmd.getBarcodeCmd(BarcodeType.QR_CODE, barcodeSetting,
                            printSetBean.qr_code_wx)) //生成二维码图片
                    escCmd.append(escCmd.lfcrCmd)
                } catch (e: SdkException) {
                    e.printStackTrace()
                }

                if (!TextUtils.isEmpty(printSetBean.qr_code_note)) {
                    textSetting.align = 1
                    val text = String.format("%s", printSetBean.qr_code_note)
                    escCmd.append(escCmd.getTextCmd(textSetting, text))
                    escCmd.append(escCmd.lfcrCmd)
                    escCmd.append(escCmd.lfcrCmd)
                }
            }

            // The order-number QR code needs both a non-empty order_no and its show flag. The
            // label under it is the configured field name, not the number itself.
            if (!TextUtils.isEmpty(detail.order_no) && showQrCodeNo) {
                escCmd.append(escCmd.lfcrCmd)
                commonSetting.align = 1
                val barcodeSetting = BarcodeSetting()
                escCmd.append(escCmd.getCommonSettingCmd(commonSetting))
                barcodeSetting.barcodeStringPosition = BarcodeStringPosition.NONE
                barcodeSetting.qrcodeDotSize = 7
                barcodeSetting.qrcodeEccLevel = QrcodeEccLevel.L
                try {
                    escCmd.append(escCmd.getBarcodeCmd(BarcodeType.QR_CODE, barcodeSetting,
                            detail.order_no)) //生成二维码图片
                    escCmd.append(escCmd.lfcrCmd)
                } catch (e: SdkException) {
                    e.printStackTrace()
                }

                if (!TextUtils.isEmpty(qrCodeNo)) {
                    textSetting.align = 1
                    val text = String.format("%s", qrCodeNo)
                    escCmd.append(escCmd.getTextCmd(textSetting, text))
                    escCmd.append(escCmd.lfcrCmd)
                    escCmd.append(escCmd.lfcrCmd)
                }
            }
            /**************************页脚 */
            escCmd.append(escCmd.lfcrCmd)
            textSetting.align = 0
            if (!TextUtils.isEmpty(printSetBean.print_foot_set)) {
                if ("1" == printSetBean.foot_print_font) {
                    textSetting.doubleHeight = SettingEnum.Enable
                    textSetting.doubleWidth = SettingEnum.Enable
                } else {
                    textSetting.doubleHeight = SettingEnum.Disable
                    textSetting.doubleWidth = SettingEnum.Disable
                }
                escCmd.append(escCmd.getTextCmd(textSetting, printSetBean.print_foot_set))
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                escCmd.append(escCmd.lfcrCmd)
            }
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("技术支持: %s", "示例科技") + String.format("  服务热线: %s", "400-000-0000")))
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)
            // Blank lines feed the paper past the cutter before the full cut command.
            escCmd.append(escCmd.allCutCmd)
            // If no printer instance is available, the built command is dropped silently and
            // nothing is sent.
            val connectState = rtPrinter?.connectState ?: return
            when (connectState) {
                // A disconnected printer sends the user to printer settings instead of printing.
                // Both the Connecting and Connected states queue the data asynchronously, and any
                // other state does nothing.
                ConnectStateEnum.NoConnect -> {
                    ToastUtils.show("蓝牙已断开，请重新连接...")
                    SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)
                }

                ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(escCmd.appendCmds)
                ConnectStateEnum.Connected -> {
                    rtPrinter?.writeMsgAsync(escCmd.appendCmds)
                }
                else -> {
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    /***
     * 销售模版第六种打印
     */
    fun printSellTemplateSixth(context: Activity, detail: SalesOrder, printSetBean: SaleOrderPrintSettingAllEntity.PrintSetBean) {
        // The printer is taken from the application only once and then reused by later calls on
        // this instance.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        val printUtils = PrintUtils()
        var cmd: EscCmd? = EscFactory().create()
        cmd!!.append(cmd.getHeaderCmd())//初始化打印机
        // The charset must be set before any getTextCmd call so that Chinese text is encoded as
        // GBK. An unsupported encoding ends up in the catch below and nothing is printed.
        cmd.setChartsetName("GBK")//设置GBK编码
        var setting = CommonSetting()//通用设置
        //设置默认对齐(居左)
        setting.setAlign(0)
        cmd.append(cmd.getCommonSettingCmd(setting))//这里是否有必要单独执行一次配置命令？
        var textSetting = TextSetting()
        textSetting.setBold(SettingEnum.Enable) // 粗体可打开
        textSetting.setEscFontType(ESCFontTypeEnum.FONT_B_9x24)
        try {

            // head

            // 居中  打印标题
            textSetting.setAlign(1)
            textSetting.setBold(SettingEnum.Enable)
            textSetting.setDoubleHeight(SettingEnum.Enable)
            textSetting.setDoubleWidth(SettingEnum.Enable)
            // A null or empty custom header falls back to the stored company name followed by
            // "销售单".
            if (printSetBean.print_head_set.isNullOrEmpty()) {
                cmd.append(cmd.getTextCmd(textSetting, SpUtils.getString("sp_company_name") + "销售单"))
            } else {
                cmd.append(cmd.getTextCmd(textSetting, printSetBean.print_head_set))
            }
            cmd.append(cmd.getLFCRCmd()) //打印并换行

            // 客户信息

            //设置默认对齐(居左)
            textSetting.setAlign(0)
            // 粗体可打开
            textSetting.setBold(SettingEnum.NoSetting) // 粗体可打开
            textSetting.setDoubleHeight(SettingEnum.Enable)
            textSetting.setDoubleWidth(SettingEnum.Enable)
            var customLine = String.format("客户：%s", detail.custom_name)//客户名字
            cmd.append(cmd.getTextCmd(textSetting, customLine))//打印客户
            cmd.append(cmd.getLFCRCmd()) //打印并换行

            // 订单号 日期

            //设置默认对齐(居左)
            textSetting.setAlign(0) // 居左
            textSetting.setBold(SettingEnum.Disable) // 粗体可打开
            textSetting.setDoubleHeight(SettingEnum.Disable)
            textSetting.setDoubleWidth(SettingEnum.Disable)
            // These two rows have no explicit line feed, so the combined text from
            // printUtils.append is expected to fill the printed width itself.
            cmd.append(cmd.getTextCmd(textSetting, printUtils.append(String.format("订单号：%s", detail.order_no), String.format("流水号：%s", detail.trace_no))))
            cmd.append(cmd.getTextCmd(textSetting, printUtils.append(String.format("日期：%s", detail.tdate), String.format("车牌：%s", detail.car_number))))
            // 虚线

            // 居中
            textSetting.setAlign(1)
            cmd.append(cmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
            //设置默认对齐(居左)
            textSetting.setAlign(0)

            // 商品清单
            var productsLen = detail.products.size
            // With no products, the loop is skipped and only the header, total and footer are
            // printed.
            for (i in 0 until productsLen) {
                var item = detail.products[i]
                var goodsLine: StringBuilder? = StringBuilder()
                if (!TextUtils.isEmpty(item.owner_name)) {
                    goodsLine?.append("货主：")?.append(item.owner_name)?.append("  ")
                }
                //设置为1时优先打印简称，简称为空则打印品名
                if ("1" == SpUtils.getString("sp_print_short_name")
                        && !TextUtils.isEmpty(item.short_name)) {
                    goodsLine?.append(item.short_name)?.append("  ")
                } else {
                    goodsLine?.append(item.define_name)?.append("  ")
                }
                if (!TextUtils.isEmpty(item.product_level_name)) {//品名后面带等级。
                    goodsLine?.append(item.product_level_name)
                }

                //设置默认对齐(居左)
                textSetting.setAlign(0)
                // 粗体可打开
                textSetting.setBold(SettingEnum.NoSetting)
                textSetting.setDoubleHeight(SettingEnum.Disable)
                textSetting.setDoubleWidth(SettingEnum.Disable)

                cmd.append(cmd.getTextCmd(textSetting, goodsLine.toString()));//品名
                cmd.append(cmd.getLFCRCmd()) //打印并换行
                //批次号

                val batchNo = if (item?.isAgent == true) item.container_no else item.batch_number
                if (!TextUtils.isEmpty(batchNo)) {
                    //设置默认对齐(居左)
                    textSetting.setAlign(0)
                    // 粗体可打开
                    textSetting.setBold(SettingEnum.NoSetting)
                    textSetting.setDoubleHeight(SettingEnum.Enable)
                    textSetting.setDoubleWidth(SettingEnum.Enable)
                    val batch = String.format("批次号：%s", batchNo)
                    cmd.append(cmd.getTextCmd(textSetting, batch))
                    cmd.append(cmd.getLFCRCmd()) //打印并换行
                }

                //设置默认对齐(居左)
                textSetting.setAlign(0)
                // 粗体可打开
                textSetting.setBold(SettingEnum.NoSetting)
                textSetting.setDoubleHeight(SettingEnum.Disable)
                textSetting.setDoubleWidth(SettingEnum.Disable)
                // 居中
                textSetting.setAlign(1)

                //第一个虚线
                cmd.append(cmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
                //设置默认对齐(居左)
                textSetting.setAlign(0)
                var tare  //总皮重
                        : String?
                var netWeight  //净重
                        : String?
                var quantity  //数量
                        : String?
                var unit  //单位
                        : String?
                var unitPrice  //单价
                        : String?
                var avgPrice  //每件均价
                        : String?
                val commission  //佣金
                        : String?
                val subtotal  //小计
                        : String?

                quantity = NumberUtils.toStringDecimal(item.packageValue)
                //净重 = 总重 - 皮重
                netWeight = NumberUtils.toStringDecimal(NumberUtils.toDouble(item.weightWithUnit)
                        - NumberUtils.toDouble(item.tareWithUnit))
                tare = NumberUtils.toStringDecimal(item.tareWithUnit)
                var gross = NumberUtils.toStringDecimal(item.weightWithUnit)//总重 = 净重+皮重

                commission = NumberUtils.toStringDecimal(item.total_commission) //佣金
                //小计 = 金额 - 折扣
                subtotal = NumberUtils.toStringDecimal(NumberUtils.sub(NumberUtils.toString(item.amount),
                        NumberUtils.toString(item.discount_amount))) //小计
                // Fixed multi-unit goods never show weights, so tare, gross and net weight are all
                // replaced with "-" after the price values are computed.
                if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
                    //定量多单位
                    unit = item.unit_name//单位
                    unitPrice = item.price//销售单价

                    var divide = 0.0
                    for (unitEntity in item.unit_list) {
                        var entity = unitEntity
                        if (item.unit_id == entity.unit_id) {
                            // When several entries share the same unit_id, the last match wins.
                            divide = NumberUtils.div(quantity,
                                    NumberUtils.toDouble(entity.relation_master))
                        }
                    }
                    // If no unit in unit_list matches unit_id, divide stays 0 and the average
                    // price prints as "0" instead of dividing by zero. For example, quantity 10
                    // with relation_master 5 gives divide 2, and a subtotal of 100 then prints an
                    // average of 50.
                    if (divide == 0.0) {
                        avgPrice = "0"
                    } else {
                        avgPrice = NumberUtils.toStringDecimal(NumberUtils.div(subtotal, divide)) //均价=金额/数量
                    }
                    tare = "-"
                    gross = "-"
                    netWeight = "-"
                } else if (item.isFixed == false) { //浮动，称重商品

                    // Bulk goods show no quantity or average price, so the "-" placeholders flow
                    // into the large-font value row below.
                    if (TransformUtil.isBulk(item.ifFixed)) { //散装
                        unit = "件"
                        unitPrice = UnitUtils.getPriceWithUnit(false, item.price)   //销售单价
                        quantity = "-"
                        avgPrice = "-"   //不显示均价
                    } else {
                        unit = item.package_unit_name    //单位
                        unitPrice = UnitUtils.getPriceWithUnit(false, item.price)   //销售单价
                        // A zero quantity prints an average of "0" rather than dividing by zero.
                        // For example, a subtotal of 120 over 4 packages prints 30.
                        avgPrice = if (NumberUtils.toDouble(quantity) == 0.0) "0" else NumberUtils.toStringDecimal(NumberUtils.div(subtotal, quantity)) //均价=金额/数量
                    }
                } else { //标装
                    unit = if (TransformUtil.isBulk(item.ifFixed)) "件" else item.package_unit_name//单位
                    unitPrice = item.price //销售单价
                    avgPrice = if (NumberUtils.toDouble(quantity) == 0.0) "0" else NumberUtils.toStringDecimal(NumberUtils.div(subtotal, quantity)) //均价=金额/数量
                    //标装商品不显示皮重，按设置决定是否显示净重和总重
                    if (SystemSettingsUtils.isOpenFixedWeight()) {
                        tare = "-"
                    } else {
                        tare = "-"
                        gross = "-"
                        netWeight = "-"
                    }
                }

                // 数量 净重 单价 / 总重 去皮 佣金 / 每件均价 小计
                val weightUnit = SystemSettingsUtils.getWeightUnit()
                // Each product uses three label/value pairs: a small label row followed by a
                // double-size value row. Alignment, bold and size are reset before every row
                // because the single textSetting object is shared and mutated.
                cmd.append(cmd.getTextCmd(textSetting, printUtils.appendAverage(String.format("数量(%s)", unit), String.format("净重(%s)", weightUnit), "单价(元)")))

                //设置默认对齐(居左)
                textSetting.setAlign(0)
                // 粗体可打开
                textSetting.setBold(SettingEnum.NoSetting)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                // unitPrice is passed through toStringDecimal again here, so the value returned
                // from getPrice or getPriceWithUnit must be numeric text.
                cmd.append(cmd.getTextCmd(textSetting, printUtils.appendAverageLager(quantity, netWeight, NumberUtils.toStringDecimal(unitPrice))))

                //设置默认对齐(居左)
                textSetting.setAlign(0)
                // 粗体可打开
                textSetting.setBold(SettingEnum.NoSetting)
                textSetting.setDoubleHeight(SettingEnum.NoSetting)
                textSetting.setDoubleWidth(SettingEnum.NoSetting)
                cmd.append(cmd.getTextCmd(textSetting, printUtils.appendAverage(String.format("总重(%s)", weightUnit), String.format("去皮(%s)", weightUnit), "佣金(元)")))

                //设置默认对齐(居左)
                textSetting.setAlign(0)
                // 粗体可打开
                textSetting.setBold(SettingEnum.NoSetting)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                cmd.append(cmd.getTextCmd(textSetting, printUtils.appendAverageLager(gross, tare, commission)))

                //设置默认对齐(居左)
                textSetting.setAlign(0)
                // 粗体可打开
                textSetting.setBold(SettingEnum.NoSetting)
                textSetting.setDoubleHeight(SettingEnum.NoSetting)
                textSetting.setDoubleWidth(SettingEnum.NoSetting)
                cmd.append(cmd.getTextCmd(textSetting, printUtils.appendAverage("每件均价", "小计(元)")))

                //设置默认对齐(居左)
                textSetting.setAlign(0)
                // 粗体可打开
                textSetting.setBold(SettingEnum.NoSetting)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                cmd.append(cmd.getTextCmd(textSetting, printUtils.appendAverageLager(avgPrice, subtotal)))

                //设置默认对齐(居左)
                textSetting.setAlign(0)
                // 粗体可打开
                textSetting.setBold(SettingEnum.NoSetting)
                textSetting.setDoubleHeight(SettingEnum.NoSetting)
                textSetting.setDoubleWidth(SettingEnum.NoSetting)

                //虚线
                cmd.append(cmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
            }


            //设置默认对齐(靠右)
            textSetting.setAlign(2)
            // 粗体可打开
            textSetting.setBold(SettingEnum.NoSetting)
            textSetting.setDoubleHeight(SettingEnum.Enable)
            textSetting.setDoubleWidth(SettingEnum.Enable)
            val totalAmountStr = String.format("本单总金额：%s元", NumberUtils.toStringDecimal(detail.total_amount))
            cmd.append(cmd.getTextCmd(textSetting, totalAmountStr))
            cmd.append(cmd.getLFCRCmd()) //打印并换行

            //居中    虚线
            textSetting.setAlign(1)
            textSetting.setBold(SettingEnum.Disable)
            textSetting.setDoubleHeight(SettingEnum.Disable)
            textSetting.setDoubleWidth(SettingEnum.Disable)
            cmd.append(cmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
            //设置默认对齐(居左)
            textSetting.setAlign(0)
            textSetting.setBold(SettingEnum.Disable)
            textSetting.setDoubleHeight(SettingEnum.Disable)
            textSetting.setDoubleWidth(SettingEnum.Disable)
            var noteStr = String.format("备注: %s", detail.note)
            cmd.append(cmd.getTextCmd(textSetting, noteStr))
            cmd.append(cmd.getLFCRCmd()) //打印并换行


            // 联系电话
            var tel = String.format("联系电话: %s", detail.tel)
            cmd.append(cmd.getTextCmd(textSetting, tel))
            cmd.append(cmd.getLFCRCmd()) //打印并换行


            // 地址
            var address = String.format("地址: %s", detail.address)
            cmd.append(cmd.getTextCmd(textSetting, address))
            cmd.append(cmd.getLFCRCmd()) //打印并换行
            // The extra line feeds add blank space before the footer, and the feeds below leave
            // enough paper after the last line to reach the cutter.
            cmd.append(cmd.getLFCRCmd()) //打印并换行


            // 技术支持：
            var techSupport = String.format("技术支持: %s", "示例科技")
            var techPrompt = String.format("  服务热线: %s", "400-000-0000")
            cmd.append(cmd.getTextCmd(textSetting, techSupport + techPrompt))
            cmd.append(cmd.getLFCRCmd()) //打印并换行
            cmd.append(cmd.getLFCRCmd()) //打印并换行
            cmd.append(cmd.getLFCRCmd()) //打印并换行
            cmd.append(cmd.getLFCRCmd()) //打印并换行
            cmd.append(cmd.getLFCRCmd()) //打印并换行
            // The cut is appended last, after the trailing feeds, so the paper is cut below the
            // printed text.
            cmd.append(cmd.getAllCutCmd()) //打印切刀指令


            // The whole receipt is built before the connection is checked, so nothing is sent when
            // no printer object exists. With no printer the method returns silently; when
            // disconnected it opens printer settings and the built bytes are discarded.
            val state = rtPrinter?.getConnectState() ?: return
            when (state) {
                ConnectStateEnum.NoConnect -> {
                    ToastUtils.show("蓝牙已断开，请重新连接...")
                    SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)
                }
                // Bytes are queued even while the connection is still being made, the same as when
                // it is fully connected. Any other state drops the job without a message.
                ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(cmd.getAppendCmds())
                ConnectStateEnum.Connected -> rtPrinter?.writeMsgAsync(cmd.getAppendCmds())
                else -> {
                }
            }
        } catch (e: UnsupportedEncodingException) {
            // Encoding failures are only logged, so the user sees no message and nothing is
            // printed.
            e.printStackTrace()
        }
    }

    /**
     * 销售单模板7
     *
     * @param context
     * @param detail
     * @param printSetBean
     * @param saleOrderPrintSettings
     */
    fun printSellTemplateSeven(
        context: Activity, detail: SalesOrder, printSetBean: SaleOrderPrintSettingAllEntity.PrintSetBean,
        saleOrderPrintSettings: SaleOrderPrintSettingEntity
    ) {
        // The shared printer is taken from the application only on first use, and this instance
        // keeps that reference afterwards. A printer replaced later on SaasSalesApp will not be
        // picked up by this object.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }

        val pUtils = PrintUtils()
        val escFactory = EscFactory()
        val cmd: EscCmd = escFactory.create()
        cmd.append(cmd.headerCmd)
        // The charset is set before any text commands are built, so every line is encoded as GBK.
        // Chinese labels depend on it. An unsupported charset raises UnsupportedEncodingException,
        // which is caught at the end.
        cmd.setChartsetName("GBK")
        val commonSetting = CommonSetting()
        commonSetting.align = 0
        cmd.append(cmd.getCommonSettingCmd(commonSetting))
        // One TextSetting is reused for every line and changed in place. Each block below sets
        // align, bold and both size flags again, because a block that skips this carries over the
        // previous block's style.
        val textSetting = TextSetting()
        textSetting.bold = SettingEnum.Enable
        textSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24

        try {
            // The template name prints only when present, left-aligned and double size, wrapped in
            // 【】, followed by one blank line.
            if (!saleOrderPrintSettings.name.isNullOrEmpty()) {
                textSetting.align = 0
                textSetting.bold = SettingEnum.NoSetting
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                val format = String.format(
                    "【%s】",
                    saleOrderPrintSettings.name
                )
                val textCmd = cmd.getTextCmd(textSetting, format)
                cmd.append(textCmd)
                cmd.append(cmd.lfcrCmd)
                cmd.append(cmd.lfcrCmd)
            }
            textSetting.align = 1
            textSetting.bold = SettingEnum.Enable
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            // When no header is configured, the title falls back to the stored company name
            // followed by "销售单".
            if (!printSetBean.print_head_set.isNullOrEmpty()) {
                val textCmd_title = cmd.getTextCmd(textSetting, printSetBean.print_head_set)
                cmd.append(textCmd_title)
            } else {
                val textCmd_title = cmd.getTextCmd(
                    textSetting, SpUtils.getString("sp_company_name") +
                            "销售单"
                )
                cmd.append(textCmd_title)
            }
            cmd.append(cmd.lfcrCmd)
            textSetting.align = 0
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            val textCmd_marketName = cmd.getTextCmd(
                textSetting,
                pUtils.append(
                    detail.market_name,
                    "编号：" + detail.order_no
                )
            )
            cmd.append(textCmd_marketName)
            textSetting.align = 0
            textSetting.bold = SettingEnum.NoSetting
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            val textCmd_custom_name = cmd.getTextCmd(
                textSetting,
                "购买者名称：" + detail.custom_name
            )
            cmd.append(textCmd_custom_name)
            cmd.append(cmd.lfcrCmd)
            textSetting.align = 0
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            val textCmd_phone = cmd.getTextCmd(
                textSetting,
                "购买者电话：" + detail.custom_phone
            )
            cmd.append(textCmd_phone)
            cmd.append(cmd.lfcrCmd)
            val textCmd_address = cmd.getTextCmd(
                textSetting,
                "购买者地址：" + detail.custom_address
            )
            cmd.append(textCmd_address)
            cmd.append(cmd.lfcrCmd)
            val textCmd_time = cmd.getTextCmd(
                textSetting,
                "销售日期：" + detail.tdate
            )
            cmd.append(textCmd_time)
            cmd.append(cmd.lfcrCmd)
            var printString = cmd.getTextCmd(textSetting, pUtils.appendDottedLine())
            cmd.append(printString)

            var totalFee = 0.0
            // Numbering starts at 1. withIndex gives a zero-based index, so it is shifted here.
            for ((num, saleItem) in detail.products.withIndex()) {
                textSetting.align = 0
                textSetting.bold = SettingEnum.NoSetting
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable

                val id = (num + 1).toString() + "."
                var name: String?
                if ("1" == SpUtils.getString("sp_print_short_name")) {
                    name = if (saleItem.short_name.isNullOrEmpty()) {
                        saleItem.define_name
                    } else {
                        saleItem.short_name
                    }
                } else {
                    name = saleItem.define_name
                }
                if (!saleItem.product_level_name.isNullOrEmpty()) {
                    name = String.format(
                        "%s-%s",
                        name, saleItem.product_level_name
                    )
                }
                var formatString = String.format(
                    "%s%s",
                    id,
                    name
                )
                var textCmd = cmd.getTextCmd(textSetting, formatString)
                cmd.append(textCmd)
                cmd.append(cmd.lfcrCmd)

                textSetting.align = 0
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                textCmd = cmd.getTextCmd(
                    textSetting,
                    "产地（生产者）：" + saleItem.area_name
                )
                cmd.append(textCmd)
                cmd.append(cmd.lfcrCmd)

                val quantityWithUnit =
                    NumberUtils.toStringDecimal(saleItem.packageValue)
                val netWeightWithUnit = NumberUtils.toStringDecimal(
                    (NumberUtils.toDouble(saleItem.weightWithUnit) -
                            NumberUtils.toDouble(saleItem.tareWithUnit))
                )
                val taretWithUnit =
                    NumberUtils.toStringDecimal(saleItem.tareWithUnit)
                val weightWithUnit =
                    NumberUtils.toStringDecimal(saleItem.weightWithUnit)
                var fee = NumberUtils.toStringDecimal(saleItem.total_commission)
                val amount = NumberUtils.toStringDecimal(
                    saleItem.amount_have_tax_without_discount
                )


                var quanttityPrice = ""
                var unitName: String? = ""
                var quantityString = ""
                // Branch order matters: the fixed multi-unit check runs before isFixed and isBulk.
                // Any ifFixed value that none of the three checks matches falls to the mixed
                // layout, which shows package count and net weight together.
                if (TransformUtil.isFixedMultiUnit(saleItem.ifFixed)) {
                    quanttityPrice = NumberUtils.toStringDecimal(saleItem.before_price)
                    unitName = saleItem.unit_name
                    quantityString = quantityWithUnit + saleItem.unit_name
                } else if (TransformUtil.isBulk(saleItem.ifFixed)) {
                    quanttityPrice = NumberUtils.toStringDecimal(
                        UnitUtils.getPriceWithUnit(false, saleItem.before_price)
                    )
                    unitName = SystemSettingsUtils.getWeightUnit()
                    quantityString = netWeightWithUnit + SystemSettingsUtils.getWeightUnit()
                } else if (TransformUtil.isFixed(saleItem.ifFixed)) {
                    quanttityPrice = NumberUtils.toStringDecimal(saleItem.before_price)
                    unitName = saleItem.package_unit_name
                    quantityString = quantityWithUnit + saleItem.package_unit_name
                } else {
                    quanttityPrice = NumberUtils.toStringDecimal(
                        UnitUtils.getPriceWithUnit(false, saleItem.before_price)
                    )
                    unitName = saleItem.unit_name
                    quantityString = quantityWithUnit + saleItem.package_unit_name +
                            "/" + netWeightWithUnit + SystemSettingsUtils.getWeightUnit()
                }
                // A fixed multi-unit line prints a fee only when unit_level is "1"; other unit
                // levels show and add a fee of 0. This is done after fee is formatted, so the zero
                // also goes into totalFee and the printed per-line fee.
                if (TransformUtil.isFixedMultiUnit(saleItem.ifFixed)) {
                    if ("1" != saleItem.unit_level) {
                        fee = "0"
                    }
                }
                // totalFee is summed from the printed, already formatted fee strings, not from
                // total_commission. The fee total therefore matches the printed per-line values,
                // rounding included. With no products it stays 0.0 and prints as the formatted
                // zero.
                totalFee += NumberUtils.toDouble(fee)

                // Quantity and unit price share one line: appendAverage spreads the two strings
                // across the paper width.
                formatString = pUtils.appendAverage(
                    "数量：" + quantityString,
                    "单价：${quanttityPrice}元/$unitName"
                )

                textCmd = cmd.getTextCmd(textSetting, formatString)
                cmd.append(textCmd)

                textSetting.align = 2
                textSetting.bold = SettingEnum.NoSetting
                textSetting.doubleHeight = SettingEnum.Enable
                textSetting.doubleWidth = SettingEnum.Enable
                textCmd = cmd.getTextCmd(textSetting, "小计：$amount" + "元")
                cmd.append(textCmd)
                cmd.append(cmd.lfcrCmd)

                textSetting.align = 2
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                textCmd = cmd.getTextCmd(textSetting, "手续费：$fee" + "元")
                cmd.append(textCmd)
                cmd.append(cmd.lfcrCmd)

                textSetting.align = 1
                textSetting.bold = SettingEnum.Disable
                textSetting.doubleHeight = SettingEnum.Disable
                textSetting.doubleWidth = SettingEnum.Disable
                textCmd = cmd.getTextCmd(textSetting, pUtils.appendDottedLine())
                cmd.append(textCmd)
            }


            textSetting.align = 0
            textSetting.bold = SettingEnum.NoSetting
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            val mBuilderCompute = StringBuilder()
            // Each part of the total is printed only when its value is non-zero. If both are zero,
            // the line prints "合计：" with nothing after it. The "/" separator is added only when a
            // package count is already there.
            if (NumberUtils.toDouble(detail.total_package) != 0.0) {
                mBuilderCompute.append(NumberUtils.toStringDecimal(detail.total_package))
                mBuilderCompute.append("件")
            }
            if (NumberUtils.toDouble(detail.total_net_weight) != 0.0) {
                if (!TextUtils.isEmpty(mBuilderCompute)) {
                    mBuilderCompute.append("/")
                }
                // The total net weight is passed through getWeightWithUnit before printing, but
                // each line's net weight above is printed as given. Keep both in mind when
                // changing the weight unit handling.
                mBuilderCompute.append(
                    NumberUtils.toStringDecimal(
                        UnitUtils.getWeightWithUnit(detail.total_net_weight)
                    )
                )
                mBuilderCompute.append(SystemSettingsUtils.getWeightUnit())
            }


            var textCmd = cmd.getTextCmd(textSetting, "合计：$mBuilderCompute")
            cmd.append(textCmd)
            cmd.append(cmd.lfcrCmd)

            textSetting.align = 2
            textSetting.bold = SettingEnum.NoSetting
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            var formatString = String.format(
                "%s元",
                NumberUtils.toStringDecimal(detail.total_amount)
            )

            textCmd = cmd.getTextCmd(textSetting, formatString)
            cmd.append(textCmd)
            cmd.append(cmd.lfcrCmd)

            textSetting.align = 2
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            textCmd = cmd.getTextCmd(
                textSetting,
                "手续费合计：" + NumberUtils.toStringDecimal(totalFee) +
                        "元"
            )
            cmd.append(textCmd)
            cmd.append(cmd.lfcrCmd)

            textSetting.align = 1
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            printString = cmd.getTextCmd(textSetting, pUtils.appendDottedLine())
            cmd.append(printString)

            textSetting.align = 0
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            textCmd = cmd.getTextCmd(
                textSetting,
                "销售者名称：" + detail.sell_user_name
            )
            cmd.append(textCmd)
            cmd.append(cmd.lfcrCmd)

            textCmd = cmd.getTextCmd(
                textSetting,
                "货主名称：" + detail.owner_user_name
            )
            cmd.append(textCmd)
            cmd.append(cmd.lfcrCmd)

            textCmd = cmd.getTextCmd(textSetting, "联系电话：" + detail.tel)
            cmd.append(textCmd)
            cmd.append(cmd.lfcrCmd)

            textCmd = cmd.getTextCmd(
                textSetting,
                "地址（档口编号）：" + detail.address
            )
            cmd.append(textCmd)
            cmd.append(cmd.lfcrCmd)

            textSetting.align = 1
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            printString = cmd.getTextCmd(textSetting, pUtils.appendDottedLine())
            cmd.append(printString)

            textSetting.align = 0
            textSetting.bold = SettingEnum.NoSetting
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            // The blank line feeds after this leave space on the paper for a handwritten signature
            // or a stamp.
            textCmd = cmd.getTextCmd(textSetting, "签名或盖章：")
            cmd.append(textCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)

            textSetting.align = 1
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            printString = cmd.getTextCmd(textSetting, pUtils.appendDottedLine())
            cmd.append(printString)

            textSetting.align = 0
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            if (!printSetBean.print_foot_set.isNullOrEmpty()) {
                textCmd = cmd.getTextCmd(textSetting, printSetBean.print_foot_set)
                cmd.append(textCmd)
                cmd.append(cmd.lfcrCmd)
                cmd.append(cmd.lfcrCmd)
            }
            val part1 = String.format("技术支持: %s", "示例科技")
            val part2 = String.format("  服务热线: %s", "400-000-0000")
            textCmd = cmd.getTextCmd(textSetting, part1 + part2)
            cmd.append(textCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            // Extra feeds before the cut move the last printed line past the cutter.
            cmd.append(cmd.lfcrCmd)

            cmd.append(cmd.getAllCutCmd())
            // Only NoConnect opens the printer settings screen; Connecting and Connected both send
            // the whole buffer. A null printer or any other state drops the ticket with no
            // message, so the work done above is lost.
            when (rtPrinter?.getConnectState()) {
                ConnectStateEnum.NoConnect -> {
                    ToastUtils.show("蓝牙已断开，请重新连接...")
                    SettingsPrinterActivity.startActivity(
                        context,
                        Constant.REQUEST_SETTING_PRINTER
                    )
                }
                ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(
                    cmd.appendCmds
                )
                ConnectStateEnum.Connected -> rtPrinter?.writeMsgAsync(
                    cmd.appendCmds
                )
                else -> {
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    // Prints base64-encoded images, then sends the commands or asks to reconnect
    // depending on the printer's connection state.
    fun printImage(context: Activity, base64Data: Array<String>) {
        // Cached after the first call, so a printer replaced on SaasSalesApp later is not picked
        // up here.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        val cmd = EscFactory().create()
        cmd.append(cmd.headerCmd)
        val settings = CommonSetting()
        settings.align = 0
        cmd.append(cmd.getCommonSettingCmd(settings))
        val bs = BitmapSetting()
        bs.bmpPrintMode = BmpPrintMode.MODE_SINGLE_COLOR
        val width: Int
        width = if (SpUtils.getString("sp_printer_type") == "B") {
            // Limit is in dots at 8 dots per millimetre: type "B" gets 76 * 8 = 608, any other
            // type 98 * 8 = 784.
            76 * 8
        } else {
            98 * 8
        }
        bs.bimtapLimitWidth = width
        for ((i, s) in base64Data.withIndex()) {
            // Skips a data-URI prefix up to the first comma; with no comma indexOf gives -1, so
            // index is 0 and the whole string is decoded.
            val index = s.indexOf(",", 1) + 1
            val bitmap = Base64Transform.base64ToBitmap(2, s.substring(index))
            try {
                cmd.append(cmd.getBitmapCmd(bs, bitmap))
            } catch (e: SdkException) {
                e.printStackTrace()
            }
            cmd.append(cmd.lfcrCmd)
            // Only after the last image, two extra feeds move the paper out before the full cut;
            // an empty array sends no cut.
            if (i == base64Data.size - 1) {
                cmd.append(cmd.lfcrCmd)
                cmd.append(cmd.lfcrCmd)
                cmd.append(cmd.allCutCmd)
            }
        }
        // A null printer or any other state discards the built commands without notice.
        when (rtPrinter?.connectState) {
            ConnectStateEnum.Connected -> rtPrinter?.writeMsgAsync(cmd.appendCmds)
            ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(cmd.appendCmds)
            ConnectStateEnum.NoConnect -> {
                ToastUtils.show("蓝牙已断开，请重新连接...")
                SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)
            }
            else -> {}
        }

    }

    fun printSellReturnOrder(context: Activity, detail: SalesOrderReturn) {
        // The printer is taken from the application only while this field is still null, so the first
        // non-null value is kept for later calls on this instance.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        val printUtils = PrintUtils()
        val esc = EscFactory().create()
        esc.append(esc.headerCmd)
        // The GBK charset must be set before any text command is built, or the Chinese labels would
        // not encode; the encoding exception this can raise is caught at the end of the method.
        esc.setChartsetName("GBK")
        //--------------设置打印模式-----------------
        val setting = CommonSetting()
        // An align value of 0 sets the base print mode to left-aligned, before any text settings are
        // applied.
        setting.align = 0
        esc.append(esc.getCommonSettingCmd(setting))
        //设置打印居左
        val textSetting = TextSetting()
        textSetting.bold = SettingEnum.Enable
        textSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24
        try {
            //公司名称 标题 居中间
            textSetting.align = 1
            textSetting.bold = SettingEnum.Enable
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            esc.append(esc.getTextCmd(textSetting, SpUtils.getString("sp_company_name") + "退货单"))
            // 换行
            esc.append(esc.lfcrCmd)

            // Double height and width stay on for the customer line and are turned off again before the
            // order details.
            textSetting.align = 0
            textSetting.bold = SettingEnum.NoSetting
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable

            esc.append(esc.lfcrCmd)
            esc.append(
                    esc.getTextCmd(textSetting, String.format("客户：%s", detail.custom_name))
            )
            textSetting.align = 0
            textSetting.bold = SettingEnum.NoSetting
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            esc.append(esc.lfcrCmd)
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            printUtils.append(
                                    String.format("订单号：%s", detail.order_no),
                                    String.format("门店：%s", detail.shop_name)
                            )
                    )
            )
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            printUtils.append(
                                    String.format("销售员：%s", detail.sell_user_name),
                                    String.format("流水号：%s", detail.trace_no)
                            )
                    )
            )
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            String.format("日期：%s", detail.create_time)
                    )
            )
            // Alignment 1 centres the separator line, and 0 sets it back to the left for the table.
            esc.append(esc.lfcrCmd)
            textSetting.align = 1
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            "------------------------------------------------"
                    )
            )
            esc.append(esc.lfcrCmd)
            textSetting.align = 0
            // Template "2" switches both the header and every product row to the count, weight, returned
            // amount and refund layout. The two branches must keep four columns in the same order.
            val isWz = "2" == SystemSettingsUtils.getSellTemplateId()
            if (isWz) {
                esc.append(esc.getTextCmd(textSetting, printUtils.append1("数量", "重量", "退货量", "退款金额")))
            } else {
                esc.append(esc.getTextCmd(textSetting, printUtils.append1("商品", "退货数量", "退货重量", "退款金额")))
            }
            //商品列表
            var totalAmount = "0"
            var weight = 0.0
            for (i in detail.products.indices) {
                val products = detail.products[i]
                // The running total is kept as a formatted string and parsed back on each pass, so it
                // starts at "0". Amounts of 12.5 and 3 give a total of 15.5.
                totalAmount = NumberUtils.toStringDecimal(
                        NumberUtils.add(
                                detail.products[i].amount,
                                NumberUtils.toDouble(totalAmount)
                        )
                )
                var packagesNum = NumberUtils.toStringDecimal(detail.products[i].packageValue)
                var packageWeight = NumberUtils.toStringDecimal(detail.products[i].getWeightWithUnit())
                val amount = NumberUtils.toStringDecimal(detail.products[i].amount)
                val packageUnit: String?
                val unitName: String
                // Each product kind decides which columns show a dash and whether its weight goes into the
                // total. A fixed multi-unit product shows its unit and no weight. A bulk product shows no
                // package count but adds its weight. Other non-fixed products show the package unit and
                // add their weight. A fixed product adds weight only when the fixed-weight setting is on.
                if (TransformUtil.isFixedMultiUnit(detail.products[i].ifFixed)) {
                    packageUnit = detail.products[i].unit_name
                    packageWeight = "-"
                    unitName = ""
                } else {
                    if (!detail.products[i].isFixed()) {
                        if (TransformUtil.isBulk(detail.products[i].ifFixed)) {
                            packagesNum = "-"
                            weight += NumberUtils.toDouble(detail.products[i].getWeightWithUnit())
                            packageUnit = ""
                            unitName = SystemSettingsUtils.getWeightUnit()
                        } else {
                            packageUnit = detail.products[i].package_unit_name
                            weight += NumberUtils.toDouble(detail.products[i].getWeightWithUnit())
                            unitName = SystemSettingsUtils.getWeightUnit()
                        }
                    } else {
                        packageUnit = detail.products[i].package_unit_name
                        if (SystemSettingsUtils.isOpenFixedWeight()) {
                            unitName = SystemSettingsUtils.getWeightUnit()
                            weight += NumberUtils.toDouble(detail.products[i].getWeightWithUnit())
                        } else {
                            packageWeight = "-"
                            unitName = ""
                        }
                    }
                }
                //如果产品有下级规格，则拼接到产品下级，eg：萝卜白-三级
                val productName: String
                // A product level name, when present, is joined to the product name with a hyphen.
                if (!TextUtils.isEmpty(detail.products[i].product_level_name)) {
                    productName =
                            String.format("%s-%s", detail.products[i].name, detail.products[i].product_level_name)
                } else {
                    productName = detail.products[i].name
                }
                //如为空，则当作普通打印
                var boardNumber = ""
                // The board number is added only when the board setting is on and the product has one. It
                // is padded with two spaces.
                if (SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(detail.products[i].board_number)) {
                    boardNumber = "  ${detail.products[i].board_number}"
                }
                esc.append(
                        esc.getTextCmd(
                                textSetting,
                                String.format(
                                        "(%s) %s  %s",
                                        i + 1,
                                        productName,
                                        boardNumber
                                )
                        )
                )
                esc.append(esc.lfcrCmd)
                if (isWz) {
                    // The returned quantity is printed only when a pricing unit is set (id not "0") and the
                    // product counts as calibration. Otherwise the column shows "0".
                    val weightNum = if (products.compute_price_unit_id != "0" && TransformUtil.isCalibration(products.ifFixed)) {
                        NumberUtils.toStringDecimal(products.sales_number) + products.compute_price_unit_name
                    } else {
                        "0"
                    }
                    esc.append(esc.getTextCmd(textSetting, printUtils.append1(packagesNum + packageUnit, packageWeight + unitName, weightNum, amount + "元")))
                } else {
                    esc.append(esc.getTextCmd(textSetting, printUtils.append1("", packagesNum + packageUnit, packageWeight + unitName, amount + "元")))
                }
                // No line feed is added after the last product, so the separator that follows sits
                // directly under it.
                if (i != detail.products.size - 1) {
                    esc.append(esc.lfcrCmd)
                }
            }
            textSetting.align = 1
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            "------------------------------------------------"
                    )
            )
            esc.append(esc.lfcrCmd)
            textSetting.align = 0
            // The weight total appears in the summary only when at least one product added weight.
            // Otherwise only the package count is shown.
            if (weight > 0) {
                esc.append(
                        esc.getTextCmd(
                                textSetting,
                                printUtils.append(
                                        "商品合计" + "   "
                                                + String.format("%s种  ", detail.products.size)
                                                + String.format("%s件/%s" + SystemSettingsUtils.getWeightUnit(), NumberUtils.toStringDecimal(detail.total_package), NumberUtils.toStringDecimal(weight)),
                                        NumberUtils.toStringDecimal(totalAmount) + "元"
                                )
                        )
                )
            } else {
                esc.append(
                        esc.getTextCmd(
                                textSetting,
                                printUtils.append(
                                        "商品合计" + "   "
                                                + String.format("%s种  ", detail.products.size)
                                                + NumberUtils.toStringDecimal(detail.total_package) + "件",
                                        NumberUtils.toStringDecimal(totalAmount) + "元"
                                )
                        )
                )
            }
            textSetting.align = 1
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            "------------------------------------------------"
                    )
            )
            //胶箱
            if (detail.materials != null) {
                // The deposit box table is printed only when the list is present and has entries. Its
                // totals add up the returned count and the returned subtotal of each box.
                if (!detail.materials!!.isEmpty()) {
                    textSetting.align = 0
                    esc.append(esc.getTextCmd(textSetting, printUtils.append1("胶箱名称", "胶箱数量", "押金", "胶箱押金")))
                    var boxTotal = "0"
                    var boxPrice = "0"
                    for (box in detail.materials!!) {
                        boxTotal = NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toDouble(box.return_count), NumberUtils.toDouble(boxTotal)))
                        boxPrice = NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toDouble(box.return_subtotal), NumberUtils.toDouble(boxPrice)))
                        esc.append(esc.getTextCmd(textSetting, printUtils.append1(
                                box.name,
                                String.format("%s个", NumberUtils.toStringDecimal(box.return_count)),
                                String.format("%s元/个", NumberUtils.toStringDecimal(box.return_deposit)),
                                String.format("%s元", NumberUtils.toStringDecimal(box.return_subtotal)))))
                    }
                    textSetting.align = 1
                    esc.append(esc.getTextCmd(textSetting, "------------------------------------------------"))
                    esc.append(esc.getTextCmd(textSetting, printUtils.append1(
                            "合计",
                            String.format("%s个", NumberUtils.toStringDecimal(boxTotal)),
                            "",
                            String.format("%s元", NumberUtils.toStringDecimal(boxPrice)))))
                    textSetting.align = 1
                    esc.append(esc.getTextCmd(textSetting, "------------------------------------------------"))
                }
            }
            var debt: String? = ""
            // An account id of "0" is shown as full credit. A non-zero owed amount adds a partial-credit
            // note after the account name.
            if ("0" == detail.account_id) {
                debt = "赊账"
            } else if (NumberUtils.toDouble(detail.owed_amount) != 0.0) {
                debt = detail.account_name + String.format("，部分赊账(%s)", NumberUtils.toStringDecimal(detail.owed_amount))
            } else {
                debt = detail.account_name

            }
            esc.append(esc.lfcrCmd)
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            // The refund totals are right-aligned and printed at double size. The size is reset below.
            textSetting.align = 2
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            String.format("本单应退: %s元", NumberUtils.toStringDecimal(detail.total_amount))
                    )
            )
            esc.append(esc.lfcrCmd)
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            String.format("本单实退: %s元", NumberUtils.toStringDecimal(detail.paid_amount))
                    )
            )
            esc.append(esc.lfcrCmd)
            // The amount owed is worked out here as total minus paid, not read from owed_amount. A total
            // of 100 with 60 paid prints 40.
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            String.format("本单欠款: %s元", NumberUtils.toStringDecimal(NumberUtils.sub(detail.total_amount, detail.paid_amount)))
                    )
            )
            esc.append(esc.lfcrCmd)
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            textSetting.align = 1
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            "------------------------------------------------"
                    )
            )
            esc.append(esc.lfcrCmd)
            textSetting.align = 0
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            String.format("结算账户: %s", debt)
                    )
            )
            esc.append(esc.lfcrCmd)
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            String.format("备注: %s", detail.note)
                    )
            )
            esc.append(esc.lfcrCmd)
            textSetting.align = 0
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            "------------------------------------------------"
                    )
            )
            esc.append(esc.lfcrCmd)
            esc.append(
                    esc.getTextCmd(
                            textSetting,
                            String.format("技术支持: %s", "示例软件")
                                    + String.format("  服务热线: %s", "400-000-0000")
                    )
            )
            // Several line feeds move the paper past the last text before the full cut command.
            esc.append(esc.lfcrCmd)
            esc.append(esc.lfcrCmd)
            esc.append(esc.lfcrCmd)
            esc.append(esc.lfcrCmd)
            esc.append(esc.lfcrCmd)
            esc.append(esc.allCutCmd)//切纸

            // Both Connected and Connecting send the whole buffered job. NoConnect shows a toast and
            // opens the printer settings screen. Any other state, including a null printer, prints
            // nothing and says nothing.
            when (rtPrinter?.connectState) {
                ConnectStateEnum.Connected -> rtPrinter?.writeMsgAsync(esc.appendCmds)
                ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(esc.appendCmds)
                ConnectStateEnum.NoConnect -> {
                    ToastUtils.show("蓝牙已断开，请重新连接...")
                    SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)//未连接打印需要提示并且跳转
                }
                else -> {
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * 打印收款
     */
    fun printReceipt(context: Activity, detail: CustomerReceiptsDetail) {
        // The printer is taken from SaasSalesApp only once, on first use; later calls keep that
        // instance even if the app-level printer is replaced.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        val util = PrintUtils()
        //最终打印要发送给打印机的byte[]
        val mEscCmd = EscFactory().create()
        //获取指令对象，ESC标准指令集
        val mEscCmd1 = mEscCmd
        //初始化指令对象
        mEscCmd1.append(mEscCmd1.headerCmd)
        //设置编码
        mEscCmd1.setChartsetName("GBK")
        val commonSetting = CommonSetting()
        commonSetting.setAlign(0)
        mEscCmd1.append(mEscCmd1.getCommonSettingCmd(commonSetting))
        // One TextSetting is reused and mutated for every line, so each block must reset align,
        // bold and size itself; a field left unset carries over from the previous line.
        val mTextSetting = TextSetting()
        mTextSetting.bold = SettingEnum.Enable
        mTextSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24
        val mCmd1: EscCmd = mEscCmd1
        try {
            //标题
            mTextSetting.align = 1
            mTextSetting.bold = SettingEnum.Enable
            mTextSetting.doubleHeight = SettingEnum.Enable
            mTextSetting.doubleWidth = SettingEnum.Enable
            mEscCmd1.append(mEscCmd1.getTextCmd(mTextSetting, SpUtils.getString("sp_company_name") + "收款单"))
            mCmd1.append(mCmd1.lfcrCmd)
            mTextSetting.align = 0
            mTextSetting.bold = SettingEnum.NoSetting
            // The customer line is still printed at double height and width, but not bold.
            mTextSetting.doubleHeight = SettingEnum.Enable
            mTextSetting.doubleWidth = SettingEnum.Enable
            mCmd1.append(mCmd1.lfcrCmd)
            var orderInfo = String.format("客户：%s", detail.custom_name)
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
            mTextSetting.align = 0
            mTextSetting.bold = SettingEnum.NoSetting
            // From here body lines are normal size. Align 0 is left, 1 is centre, 2 is right.
            mTextSetting.doubleHeight = SettingEnum.Disable
            mTextSetting.doubleWidth = SettingEnum.Disable
            mCmd1.append(mCmd1.lfcrCmd)
            orderInfo = util.append(String.format("订单号：%s", detail.order_no), String.format("门店：%s", detail.shop_name))
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
            orderInfo = util.append(String.format("日期：%s", detail.create_time), String.format("收款人：%s", detail.receipt_user_name))
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
            mTextSetting.align = 1
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, "------------------------------------------------"))
            mCmd1.append(mCmd1.lfcrCmd)
            mTextSetting.align = 0
            // The fee column appears only when the stored shop settings have is_show_sell_fee
            // exactly "1"; missing settings or any other value hide it. The header and every row
            // use the same flag, so the column counts match.
            val shopSet = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
            val isShowServiceFee = shopSet?.is_show_sell_fee == "1"
            if (isShowServiceFee) {
                orderInfo = util.append("账户", "收款金额", "手续费")
            } else {
                orderInfo = util.append("账户", "收款金额")
            }
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
            for (i in 0 until detail.receipt_detail.size) {
                val accountName = detail.receipt_detail[i].account_name
                // Despite its name, cardId holds the receipt amount for this account, not a card
                // number.
                val cardId = detail.receipt_detail[i].amount
                if (isShowServiceFee) {
                    mCmd1.append(mCmd1.getTextCmd(mTextSetting, util.append(accountName, NumberUtils.toStringDecimal(cardId), NumberUtils.toStringDecimal(detail.receipt_detail[i].service_amount))))
                } else {
                    mCmd1.append(mCmd1.getTextCmd(mTextSetting, util.append(accountName, NumberUtils.toStringDecimal(cardId))))
                }
            }
            mTextSetting.align = 1
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, "------------------------------------------------"))
            mTextSetting.align = 0
            orderInfo = util.append(String.format("优惠金额：%s", NumberUtils.toStringDecimal(detail.discount_amount)),
                    String.format("预收核销：%s元", NumberUtils.toStringDecimal(detail.prepare_receipt_amount)))
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
            mTextSetting.align = 2
            mTextSetting.doubleHeight = SettingEnum.Enable
            mTextSetting.doubleWidth = SettingEnum.Enable
            // The total is formatted with NumberUtils.toString to 2 places rather than
            // toStringDecimal, and is right-aligned at double size.
            val shopInfo = String.format("合计收款金额：%s元", NumberUtils.toString(detail.total_amount, 2))
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, shopInfo))
            mCmd1.append(mCmd1.lfcrCmd)
            mTextSetting.align = 1
            mTextSetting.doubleHeight = SettingEnum.Disable
            mTextSetting.doubleWidth = SettingEnum.Disable
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, "------------------------------------------------"))
            // The write-off section, including its header and closing rule, is printed only when
            // print_order is non-null; an empty list still prints the header and rule with no
            // rows.
            val printList = detail.print_order
            if (printList != null) {
                mTextSetting.align = 0
                mCmd1.append(mCmd1.getTextCmd(mTextSetting, util.append("核销订单", "核销金额")))
                mCmd1.append(mCmd1.lfcrCmd)
                for (item in printList) {
                    orderInfo = util.append(String.format("%s：%s", item.deal_type_name, item.tdate), NumberUtils.toStringDecimal(item.amount))
                    mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
                    // The product line is added only for a non-empty product, and it takes an
                    // extra line feed of its own.
                    if (!item.product.isNullOrEmpty()) {
                        orderInfo = String.format("商品：%s", item.product)
                        mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
                        mCmd1.append(mCmd1.lfcrCmd)
                    }
                    mCmd1.append(mCmd1.lfcrCmd)
                }
                mTextSetting.align = 1
                mCmd1.append(mCmd1.getTextCmd(mTextSetting, "------------------------------------------------"))
            }
            mTextSetting.align = 0
            // The note is printed as-is, so a null note is printed as the text "null".
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, String.format("备注: %s", detail.note)))
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.lfcrCmd)
            val factory = "示例科技"
            val telphone = "400-000-0000"
            mCmd1.append(mCmd1.getTextCmd(mTextSetting,
                    String.format("技术支持: %s", factory) + String.format("  服务热线: %s", telphone)))
            // Five line feeds advance the paper past the cutter so the footer is not cut off by
            // the full cut.
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.allCutCmd)
            // Only Connecting and Connected send the bytes; NoConnect sends the user to printer
            // settings instead. A null printer, or any other state, matches no branch and silently
            // prints nothing, so the whole built receipt is dropped.
            when (rtPrinter?.connectState) {
                ConnectStateEnum.Connecting -> {
                    rtPrinter?.writeMsgAsync(mCmd1.appendCmds)
                }
                ConnectStateEnum.Connected -> {
                    rtPrinter?.writeMsgAsync(mCmd1.appendCmds)
                }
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

    // Lays out a customer receipt and sends it to the connected printer.
    fun printReceiptsDetail(context: Activity, detail: CustomerReceiptsDetail) {
        // The printer is taken from SaasSalesApp once and cached; a later reconnect that replaces
        // SaasSalesApp.rtPrinter is not seen by this instance.
        if (null == rtPrinter) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        val printUtils = PrintUtils()
        val escCmd = EscFactory().create()
        escCmd.append(escCmd.headerCmd)
        // The charset is set before any text command so the Chinese labels are encoded as GBK;
        // appending text first would encode it differently.
        escCmd.setChartsetName("GBK")

        val commonSetting = CommonSetting()
        escCmd.append(escCmd.getCommonSettingCmd(commonSetting))

        val textSetting = TextSetting()
        textSetting.setEscFontType(ESCFontTypeEnum.FONT_B_9x24)
        textSetting.setAlign(1)

        textSetting.setBold(SettingEnum.Enable)
        textSetting.setDoubleHeight(SettingEnum.Enable)
        textSetting.setDoubleWidth(SettingEnum.Enable)
        escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s收款单", SpUtils.getString(
                "sp_company_name"))))
        escCmd.append(escCmd.lfcrCmd)
        escCmd.append(escCmd.lfcrCmd)
        // Alignment and sizes are set again before each block because TextSetting keeps its last
        // values between calls.
        textSetting.setAlign(0)
        textSetting.setBold(SettingEnum.Disable)
        textSetting.setDoubleHeight(SettingEnum.Enable)
        textSetting.setDoubleWidth(SettingEnum.Enable)
        escCmd.append(escCmd.getTextCmd(textSetting, "客户：${detail.custom_name}"))

        escCmd.append(escCmd.lfcrCmd)
        textSetting.setAlign(0)
        textSetting.setBold(SettingEnum.Disable)
        textSetting.setDoubleHeight(SettingEnum.Disable)
        textSetting.setDoubleWidth(SettingEnum.Disable)
        escCmd.append(
                escCmd.getTextCmd(textSetting,
                        printUtils.appendAverage("订单号：${detail.order_no}",
                                "门店：${detail.shop_name}")))
        escCmd.append(
                escCmd.getTextCmd(textSetting,
                        printUtils.appendAverage("日期：${detail.create_time}", "收款人：${detail.receipt_user_name}")))
        escCmd.append(escCmd.getTextCmd(textSetting, "备注：${detail.note.toTransform()}"))
        escCmd.append(escCmd.lfcrCmd)
        escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()));


        // The fee column appears only when is_show_sell_fee is exactly the string "1"; null or any
        // other value prints the two-column layout.
        if ("1" == detail.is_show_sell_fee) {
            escCmd.append(escCmd.getTextCmd(textSetting, printUtils.append("账户", "收款金额", "手续费")))
            // A null receipt_detail prints the header row with no account lines beneath it.
            detail.receipt_detail?.forEach { accountItem ->
                escCmd.append(escCmd.getTextCmd(textSetting,
                        printUtils.append(accountItem.account_name,
                                NumberUtils.toStringDecimal(accountItem.amount) + "元",
                                NumberUtils.toStringDecimal(accountItem.service_amount) + "元")))
            }
        } else {
            escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendAverage("账户", "收款金额")))
            detail.receipt_detail?.forEach { accountItem ->
                escCmd.append(escCmd.getTextCmd(textSetting,
                        printUtils.appendAverage(accountItem.account_name,
                                NumberUtils.toStringDecimal(accountItem.amount) + "元")))
            }
        }

        escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()));

        escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendAverage("优惠金额：${NumberUtils.toStringDecimal(
                detail.discount_amount)}元", "预收核销：${NumberUtils.toStringDecimal(detail.prepare_receipt_amount)}元")))
        escCmd.append(escCmd.lfcrCmd)
        textSetting.setAlign(2)
        textSetting.setBold(SettingEnum.Disable)
        textSetting.setDoubleHeight(SettingEnum.Enable)
        textSetting.setDoubleWidth(SettingEnum.Enable)
        escCmd.append(escCmd.getTextCmd(textSetting,
                "合计收款金额：${NumberUtils.toStringDecimal(detail.total_amount)}元"))
        escCmd.append(escCmd.lfcrCmd)
        textSetting.setAlign(0)
        textSetting.setBold(SettingEnum.Disable)
        textSetting.setDoubleHeight(SettingEnum.Disable)
        textSetting.setDoubleWidth(SettingEnum.Disable)
        escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))


        // This section is skipped entirely when the list is null or empty, so no heading, total or
        // dotted line is printed for it.
        detail.prepare_receipt_list?.let { prepareReceiptList ->
            if (prepareReceiptList.isNotEmpty()) {
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendAverage("预收款核销明细", "核销金额")))
                prepareReceiptList.forEach { order ->
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            printUtils.append(String.format("%s  %s", order.tdate, order.order_no),
                                    NumberUtils.toStringDecimal(order.amount_used) + "元")))
                }

                // Each emphasized total switches to right-aligned double size and is followed by a
                // reset to left-aligned normal size, because textSetting is shared by every later
                // line.
                textSetting.setAlign(2)
                textSetting.setBold(SettingEnum.Disable)
                textSetting.setDoubleHeight(SettingEnum.Enable)
                textSetting.setDoubleWidth(SettingEnum.Enable)
                // The total is summed from the listed rows, not read from the receipt. For
                // example, rows of 30.5 and 19.5 print a total of 50.00 as formatted by
                // toStringDecimal.
                escCmd.append(escCmd.getTextCmd(textSetting,
                        "合计核销金额：${NumberUtils.toStringDecimal(prepareReceiptList.sumByDouble { NumberUtils.toDouble(it.amount_used) })}元"))
                escCmd.append(escCmd.lfcrCmd)
                textSetting.setAlign(0)
                textSetting.setBold(SettingEnum.Disable)
                textSetting.setDoubleHeight(SettingEnum.Disable)
                textSetting.setDoubleWidth(SettingEnum.Disable)
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendDottedLine()))
            }
        }

        detail.order_list?.let { orderList ->
            if (orderList.isNotEmpty()) {
                escCmd.append(escCmd.getTextCmd(textSetting, printUtils.appendAverage("欠款核销明细", "核销金额")))
                orderList.forEach { order ->
                    val strTitle = StringBuilder()
                    // The title joins the deal type and date with a single space only when both
                    // are present; if both are empty, the row shows just the amount.
                    if (!order.deal_type_name.isNullOrEmpty()) {
                        strTitle.append(order.deal_type_name)
                    }
                    if (!order.tdate.isNullOrEmpty()) {
                        strTitle.apply {
                            if (isNotEmpty()) {
                                append(" ")
                            }
                            append(order.tdate)
                        }
                    }
                    escCmd.append(escCmd.getTextCmd(textSetting,
                            printUtils.append(strTitle.toString(), NumberUtils.toStringDecimal(order.amount) + "元")))
                    // The product line gets its own line feed, which the amount row above does
                    // not.
                    if (!order.product_name.isNullOrEmpty()) {
                        escCmd.append(escCmd.getTextCmd(textSetting, "商品：${order.product_name}"))
                        escCmd.append(escCmd.lfcrCmd)
                    }
                }
            }
        }

        // Several blank feeds are sent before the cut so the last printed line clears the cutter.
        escCmd.append(escCmd.lfcrCmd)
        escCmd.append(
                escCmd.getTextCmd(textSetting, String.format("技术支持: %s", "示例科技")
                        + String.format("  服务热线: %s", "400-000-0000")));
        escCmd.append(escCmd.lfcrCmd)
        escCmd.append(escCmd.lfcrCmd)
        escCmd.append(escCmd.lfcrCmd)
        escCmd.append(escCmd.lfcrCmd)
        escCmd.append(escCmd.lfcrCmd)
        escCmd.append(escCmd.allCutCmd)

        // Only Connected and Connecting send the job; NoConnect sends the user to printer settings
        // instead. A null printer or any other state falls through silently, so the built commands
        // are discarded.
        when (rtPrinter?.getConnectState()) {
            ConnectStateEnum.Connected -> {
                rtPrinter?.writeMsgAsync(escCmd.getAppendCmds())
            }

            ConnectStateEnum.Connecting -> {
                rtPrinter?.writeMsgAsync(escCmd.getAppendCmds())
            }

            ConnectStateEnum.NoConnect -> {
                ToastUtils.show("蓝牙已断开，请重新连接...")
                SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)
            }
            else -> {}
        }
    }

    /**
     *报损单
     */
    fun printStockLoss(context: Activity, detail: StockLossDetail){
        // The printer is read from the app once and cached; later calls reuse it even if
        // SaasSalesApp.rtPrinter has changed since.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        var builder: PrintUtils = PrintUtils()
        //根据不同的打印机获取不同的Cmd
        val escCmd = EscFactory().create()
        val cmd = escCmd
        //初始化
        cmd.append(cmd.headerCmd)
        // The charset must be set before any getTextCmd call, because the Chinese text is encoded
        // with it; an unsupported name surfaces as the UnsupportedEncodingException caught below.
        cmd.chartsetName = "GBK"
        val settingcmd = CommonSetting()
        settingcmd.align = 0 //设置左对齐
        cmd.append(cmd.getCommonSettingCmd(settingcmd))
        val textSetting = TextSetting()
        textSetting.bold = SettingEnum.Enable
        textSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24
        try {

            //标题
            //设置打印居中
            textSetting.align = 1
            //设置加粗大体
            textSetting.bold = SettingEnum.Enable
            textSetting.doubleHeight = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            cmd.append(
                cmd.getTextCmd(
                    textSetting,
                    SpUtils.getString("sp_company_name") + "报损单"
                )
            )
            cmd.append(cmd.lfcrCmd)
            // Every text style change persists on the shared textSetting, so each section resets
            // align, bold and size before appending.
            textSetting.align = 0
            textSetting.bold = SettingEnum.NoSetting
            textSetting.doubleHeight = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            // The builder lays out the given strings as columns on one row; the header and each
            // item row pass three values so they line up.
            cmd.append(
                cmd.getTextCmd(
                    textSetting,
                    builder.append(
                        String.format("订单号：%s", detail.order_no),
                        String.format("操作人：%s", detail.create_user_name)
                    )
                )
            )
            cmd.append(
                cmd.getTextCmd(
                    textSetting,
                    builder.append(
                        String.format("日期：%s", detail.create_time),
                        String.format("门店：%s", detail.shop_name)
                    )
                )
            )
            // The separator is 48 characters wide, so it is centred and followed by a line feed to
            // start the next row cleanly.
            textSetting.align = 1
            cmd.append(
                cmd.getTextCmd(
                    textSetting, "------------------------------------------------"
                )
            )
            cmd.append(cmd.lfcrCmd)
            //表头
            textSetting.align = 0
            cmd.append(
                cmd.getTextCmd(
                    textSetting, builder.append("报损数量", "报损重量", "金额")
                )
            )

            //遍历报损商品
            for (i in 0 until detail.products.size) {
                // The cast throws ClassCastException if a product is not a GoodsItem; only
                // UnsupportedEncodingException is caught here.
                val itemInfo = detail.products[i] as GoodsItem
                var product = itemInfo.name
                // Agent goods are labelled by owner and container, other goods by batch number; a
                // null part prints as "null".
                var agent = if (itemInfo.isAgent) itemInfo.owner_name + " " + itemInfo.container_no else itemInfo.batch_number
                // The board number is appended only when boards are enabled and the item actually
                // has one.
                if (SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(itemInfo.board_number)) {
                    agent = agent + "  板号:" + itemInfo.board_number
                }
                cmd.append(
                    cmd.getTextCmd(
                        textSetting,
                        "$product  $agent"
                    )
                )
                cmd.append(cmd.lfcrCmd)
                val ifFixed = itemInfo.ifFixed
                var left: String
                var right: String
                // ifFixed picks which columns show: "1" shows packages with weight only when fixed
                // weight is enabled, "2" shows weight only, "3" shows packages in unit_name, and
                // any other value shows both.
                when (ifFixed) {
                    "1" -> {
                        left = NumberUtils.toStringDecimal(itemInfo.packageValue) + itemInfo.package_unit_name
                        right = "-"
                        if (SystemSettingsUtils.isOpenFixedWeight()) {
                            right = NumberUtils.toStringDecimal(itemInfo.netWeightWithUnit) + SystemSettingsUtils.getWeightUnit()
                        }
                    }
                    "2" -> {
                        left = "-"
                        right = NumberUtils.toStringDecimal(itemInfo.netWeightWithUnit) + SystemSettingsUtils.getWeightUnit()
                    }
                    "3" -> {
                        left = NumberUtils.toStringDecimal(itemInfo.packageValue) + itemInfo.unit_name
                        right = "-"
                    }
                    else -> {
                        left = NumberUtils.toStringDecimal(itemInfo.packageValue) + itemInfo.package_unit_name
                        right = NumberUtils.toStringDecimal(itemInfo.netWeightWithUnit) + SystemSettingsUtils.getWeightUnit()
                    }
                }
                cmd.append(
                    cmd.getTextCmd(
                        textSetting,
                        builder.append(
                            left, right, NumberUtils.toStringDecimal(itemInfo.cost_amount)
                        )
                    )
                )
            }
            textSetting.align = 1
            cmd.append(
                cmd.getTextCmd(
                    textSetting, "------------------------------------------------"
                )
            )
            cmd.append(cmd.lfcrCmd)
            textSetting.align = 0
            var nString1 = ""
            // The total weight is omitted when it parses to zero, so the summary reads e.g. "合计
            // 2种  5件" instead of ending in "0" plus the weight unit.
            if (NumberUtils.toDouble(detail.total_weight) != 0.0) {
                nString1 = NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(detail.total_weight)) + SystemSettingsUtils.getWeightUnit()
            }
            cmd.append(
                cmd.getTextCmd(
                    textSetting,
                    builder.append(
                        "合计" + "  ${detail.products.size}" + "种" + "  " + String.format("%s件%s", NumberUtils.toStringDecimal(detail.total_package), nString1),
                        NumberUtils.toStringDecimal(detail.total_amount)
                    )
                )
            )
            textSetting.align = 1
            cmd.append(
                cmd.getTextCmd(textSetting, "------------------------------------------------")
            )
            cmd.append(cmd.lfcrCmd)
            // The grand total prints right-aligned in double width and height; the style is reset
            // right after so the footer prints at normal size.
            textSetting.align = 2
            textSetting.bold = SettingEnum.Enable
            textSetting.doubleWidth = SettingEnum.Enable
            textSetting.doubleHeight = SettingEnum.Enable
            // This uses the raw total_amount, while the summary row uses its toStringDecimal form,
            // so the two can be formatted differently.
            cmd.append(
                cmd.getTextCmd(textSetting, String.format("本单总金额：%s", detail.total_amount))
            )
            textSetting.align = 1
            textSetting.bold = SettingEnum.Disable
            textSetting.doubleWidth = SettingEnum.Disable
            textSetting.doubleHeight = SettingEnum.Disable
            cmd.append(cmd.lfcrCmd)
            cmd.append(
                cmd.getTextCmd(
                    textSetting, "------------------------------------------------"
                )
            )
            cmd.append(cmd.lfcrCmd)
            textSetting.align = 0
            cmd.append(cmd.getTextCmd(textSetting, String.format("备注: %s", detail.note)))
            cmd.append(cmd.lfcrCmd)
            //底部信息
            textSetting.align = 1
            cmd.append(
                cmd.getTextCmd(textSetting, "------------------------------------------------")
            )
            cmd.append(cmd.lfcrCmd)
            textSetting.align = 0
            cmd.append(
                cmd.getTextCmd(
                    textSetting,
                    String.format("订货电话: %s", detail.tel)+ String.format("  联系人: %s", detail.charge_user_name)
                )
            )
            cmd.append(cmd.lfcrCmd)
            cmd.append(
                cmd.getTextCmd(
                    textSetting,
                    String.format("地址: %s", detail.address)
                )
            )
            cmd.append(cmd.lfcrCmd)
            cmd.append(
                cmd.getTextCmd(
                    textSetting,
                    String.format("技术支持: %s", "示例公司") + String.format("  服务热线: %s", "400-000-0000")
                )
            )
            cmd.append(cmd.lfcrCmd) /* 打印并走纸一行 */
            //写入空行数
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.lfcrCmd)
            cmd.append(cmd.allCutCmd)
            // A null printer or any other connect state matches no branch, so the built receipt is
            // dropped silently; only NoConnect sends the user to printer settings.
            when (rtPrinter?.connectState) {
                ConnectStateEnum.NoConnect -> {
                    ToastUtils.show("蓝牙已断开，请重新连接...")
                    // The settings screen is opened for a result with REQUEST_SETTING_PRINTER, and
                    // nothing is printed on this call.
                    SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER!!)
                }
                // Writing while still connecting relies on the printer library queueing or
                // handling the asynchronous write.
                ConnectStateEnum.Connecting -> {
                    rtPrinter?.writeMsgAsync(cmd.appendCmds)
                }
                ConnectStateEnum.Connected -> {
                    rtPrinter?.writeMsgAsync(cmd.appendCmds)
                }
                else -> {}
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * 打印 赠送单
     */
    fun printGiveOrder(context: Activity, detail: SalesOrder) {
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }

        // One PrintUtils is reused for every row; its append lays out two or three column strings
        // on one line.
        val result = PrintUtils()

        // 获取ESC命令生成类
        val escCmd = EscFactory().create()
        // 把初始化打印机指令添加到队列
        escCmd.append(escCmd.headerCmd)
        // The charset must be set before any getTextCmd call so the Chinese text is encoded as
        // GBK; an unsupported charset makes getTextCmd throw UnsupportedEncodingException, caught
        // at the end.
        escCmd.chartsetName = "GBK"

        // 设置排版方式
        val commonSetting = CommonSetting()
        commonSetting.setAlign(0)
        escCmd.append(escCmd.getCommonSettingCmd(commonSetting))

        val textSetting = TextSetting()
        // 设置加粗指令
        textSetting.setBold(SettingEnum.Enable)
        // 设置字体大小
        textSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24
        try {
            /**-------------------------------- 打印数据 --------------------------------*/
            // 打印标题
            textSetting.setAlign(1)
            textSetting.setBold(SettingEnum.Enable)
            textSetting.setDoubleHeight(SettingEnum.Enable)
            textSetting.setDoubleWidth(SettingEnum.Enable)
            escCmd.append(escCmd.getTextCmd(textSetting, SpUtils.getString("sp_company_name") + "赠送单"))
            escCmd.append(escCmd.lfcrCmd)

            textSetting.setAlign(0)
            escCmd.append(escCmd.getTextCmd(textSetting, "客户：" + detail.custom_name))
            escCmd.append(escCmd.lfcrCmd)

            // Plain-size text starts here; the title and customer lines above keep double width,
            // double height and bold.
            textSetting.setBold(SettingEnum.NoSetting)
            textSetting.setDoubleHeight(SettingEnum.Disable)
            textSetting.setDoubleWidth(SettingEnum.Disable)
            // These rows get no explicit lfcrCmd, which relies on the column line built by
            // result.append already ending the line.
            escCmd.append(escCmd.getTextCmd(textSetting, result.append(String.format("订单号：%s", detail.order_no), String.format("操作人：%s", detail.create_user_name))))
            escCmd.append(escCmd.getTextCmd(textSetting, result.append(String.format("日期：%s", detail.create_time), String.format("门店：%s", SpUtils.getString("sp_shop_name")))))

            textSetting.setAlign(1)
            escCmd.append(escCmd.getTextCmd(textSetting, "------------------------------------------------"))
            escCmd.append(escCmd.lfcrCmd)

            textSetting.setAlign(0)
            escCmd.append(escCmd.getTextCmd(textSetting, result.append("赠送数量", "赠送重量", "金额")))

            var totalWeight = 0.0
            for (i in 0 until detail.products.size) {
                val item = detail.products[i]
                var subTitle = item.name
                // 批次号
                var title = if (item.isAgent) item.container_no + " " + item.owner_name else item.batch_number
                if (SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(item.board_number)) {
                    title += "  板号:${item.board_number}"
                }
                escCmd.append(escCmd.getTextCmd(textSetting, subTitle + "  " + title))
                escCmd.append(escCmd.lfcrCmd)

                // 1：按件 2：按重量 3：多单位
                when (item.ifFixed) {
                    "1" -> {
                        title = NumberUtils.toStringDecimal(item.packageValue) + "" + item.package_unit_name
                        totalWeight += NumberUtils.toDouble(item.packageValue)
                        // For per-piece lines the weight column is filled only when fixed weight
                        // is enabled in system settings, otherwise it shows "-".
                        subTitle = if (SystemSettingsUtils.isOpenFixedWeight()) NumberUtils.toStringDecimal(item.netWeightWithUnit) + "" + SystemSettingsUtils.getWeightUnit() else "-"
                    }
                    "2" -> {
                        title = "-"
                        subTitle = NumberUtils.toStringDecimal(item.netWeightWithUnit) + "" + SystemSettingsUtils.getWeightUnit()
                    }
                    "3" -> {
                        title = NumberUtils.toStringDecimal(item.packageValue) + item.unit_name

                        var mUnitValue = 0.0
                        for (j in 0 until item.unit_list.size) {
                            if (item.unit_list[j].unit_id.equals(item.unit_id)) {
                                mUnitValue = NumberUtils.div(item.packageValue, item.unit_list[j].relation_master)
                                break
                            }
                        }
                        // For multi-unit lines the piece total adds packageValue divided by the
                        // matching unit's relation_master, e.g. 12 of a unit with relation_master
                        // 6 adds 2. If no unit_id matches, the line adds 0 pieces.
                        totalWeight += mUnitValue
                        subTitle = "-"
                    }
                    else -> {
                        title = NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name
                        totalWeight += NumberUtils.toDouble(item.packageValue)
                        subTitle = NumberUtils.toStringDecimal(item.netWeightWithUnit) + "" + SystemSettingsUtils.getWeightUnit()
                    }
                }
                escCmd.append(escCmd.getTextCmd(textSetting, result.append(title, subTitle, NumberUtils.toStringDecimal(item.cost_amount))))
            }

            textSetting.setAlign(1)
            escCmd.append(escCmd.getTextCmd(textSetting, "------------------------------------------------"))
            escCmd.append(escCmd.lfcrCmd)

            textSetting.setAlign(0)
            var totalWeightString = ""
            // The summary omits the weight part when total_weight is zero, so it reads e.g. "5件"
            // instead of "5件0公斤"-style output.
            if (NumberUtils.toDouble(detail.total_weight) != 0.0) {
                totalWeightString = NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(detail.total_weight)) + "" + SystemSettingsUtils.getWeightUnit()
            }
            // The "件" figure is totalWeight, which despite its name sums package counts from the
            // loop, not weight; the weight comes from detail.total_weight.
            escCmd.append(escCmd.getTextCmd(textSetting, result.append("合计    " + detail.products.size + "种  " + String.format("%s件%s", NumberUtils.toStringDecimal(totalWeight), totalWeightString), NumberUtils.toStringDecimal(detail.total_product_cost))))

            textSetting.setAlign(1)
            escCmd.append(escCmd.getTextCmd(textSetting, "------------------------------------------------"))
            escCmd.append(escCmd.lfcrCmd)

            textSetting.setAlign(2)
            textSetting.setDoubleWidth(SettingEnum.Enable)
            textSetting.setDoubleHeight(SettingEnum.Enable)
            textSetting.setBold(SettingEnum.Enable)
            // The order total is printed raw here, while the summary line above formats it with
            // toStringDecimal.
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("本单总金额：%s", detail.total_product_cost)))

            textSetting.setAlign(1)
            textSetting.setDoubleWidth(SettingEnum.Disable)
            textSetting.setDoubleHeight(SettingEnum.Disable)
            // Text settings are reset after the enlarged total so the footer prints at normal
            // size.
            textSetting.setBold(SettingEnum.Disable)

            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.getTextCmd(textSetting, "------------------------------------------------"))
            escCmd.append(escCmd.lfcrCmd)

            // 备注
            textSetting.setAlign(0)
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("备注: %s", detail.note)))

            escCmd.append(escCmd.lfcrCmd)
            textSetting.setAlign(1)
            escCmd.append(escCmd.getTextCmd(textSetting, "------------------------------------------------"))
            escCmd.append(escCmd.lfcrCmd)

            textSetting.setAlign(0)
            val name = if (TextUtils.isEmpty(detail.charge_user_name)) "" else String.format("联系人：%s", detail.charge_user_name)
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("订货电话: %s", detail.tel) + name))
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("地址: %s", detail.address)))

            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.getTextCmd(textSetting, String.format("技术支持: %s", "示例公司") + String.format("  服务热线: %s", "400-000-0000")))


            // Several blank lines feed the paper past the cutter so the last text is not cut off.
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)
            escCmd.append(escCmd.lfcrCmd)

            /*&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& 切刀指令 &&&&&&&&&&&&&&&&&&&&&&&&&&*/
            escCmd.append(escCmd.allCutCmd)   //进行切纸操作

            // If the printer is null or in any state other than Connected, Connecting or
            // NoConnect, nothing is sent and no message is shown, so the whole built receipt is
            // dropped silently.
            val connectState = if (rtPrinter == null) null else rtPrinter!!.connectState
            if (connectState != null) {
                when (connectState) {
                    // Data is also queued while the state is Connecting, so a print started during
                    // reconnection is still sent rather than sending the user to printer settings.
                    ConnectStateEnum.Connected -> rtPrinter?.writeMsgAsync(escCmd.appendCmds)
                    ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(escCmd.appendCmds)
                    ConnectStateEnum.NoConnect -> {
                        ToastUtils.show("蓝牙已断开，请重新连接...")
                        // When disconnected the user is sent to printer settings, and this receipt
                        // is not sent or kept for a retry.
                        SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)
                    }
                    else -> {
                    }
                }
            }
        } catch (e: UnsupportedEncodingException) {
            // An encoding failure only logs the error; nothing is sent to the printer and the user
            // gets no message.
            e.printStackTrace()
        }
    }

    // Prints a customer's account statement on the Bluetooth receipt printer.
    // Align values: 0 left, 1 center, 2 right.
    /**
     * Builds a complete ESC command stream for the statement in memory, then sends it only if the
     * printer reports Connected or Connecting. Each settingMap entry's show_state "1" means print
     * the field, and print_font "1" means double width and height. textSetting is one mutable
     * object reused for every line, so each block sets align, bold and size before it appends
     * text.
     */
    fun printCustomerLog(context: Activity, logList: ArrayList<CustomerLogPrintEntity>, customerName: String?, settingMap: HashMap<String, CustomCheckPrintSettingEntity.Item>) {
        // The printer is fetched from SaasSalesApp only once. After that the cached reference is
        // reused even if the app-level printer changes.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        // PrintUtils lays out strings into columns. It is called with one, two or three columns
        // for left, middle and right parts.
        val utils = PrintUtils()
        val cmdFactory = EscFactory()
        val cmd = cmdFactory.create()
        cmd.append(cmd.headerCmd) // 初始化Header
        // GBK encoding must be set before any text command, so that the Chinese labels are encoded
        // correctly. An unsupported charset surfaces as the UnsupportedEncodingException caught at
        // the end.
        cmd.setChartsetName("GBK") // 设置打印编码
        val settingCommon = CommonSetting()
        settingCommon.align = 0 // 设置对齐居左
        cmd.append(cmd.getCommonSettingCmd(settingCommon))
        val textSetting = TextSetting()
        textSetting.isBold = SettingEnum.Enable
        textSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24
        try {
            // 标题
            textSetting.align = 1
            textSetting.isBold = SettingEnum.Enable
            textSetting.isDoubleHeight = SettingEnum.Enable
            textSetting.isDoubleWidth = SettingEnum.Enable
            // The "title", "custom", "shop", "staff" and "print_time" entries must be present in
            // settingMap with a non-null diy_field_name. The !! operators throw a
            // NullPointerException otherwise, and only UnsupportedEncodingException is caught
            // below.
            val title = settingMap["title"]?.diy_field_name!!
            // An empty custom title falls back to the company name stored in SpUtils, followed by
            // "客户对账单".
            if (title.isEmpty()) {
                val logTitle = SpUtils.getString("sp_company_name") + "客户对账单"
                cmd.append(cmd.getTextCmd(textSetting, String.format("%s", logTitle)))
            } else {
                cmd.append(cmd.getTextCmd(textSetting, String.format("%s", title)))
            }
            cmd.append(cmd.lFCRCmd) // 换行
            textSetting.align = 0
            // print_font：0-小字，1-大字
            val customSetting = settingMap["custom"]
            // Each field label uses diy_field_name when it is non-empty, and falls back to a fixed
            // Chinese label otherwise. The same rule applies to the shop, staff and print-time
            // labels.
            val customTitle = if (customSetting?.diy_field_name!!.isEmpty()) {
                "客户"
            } else {
                customSetting.diy_field_name
            }
            if (customSetting.show_state == "1") {
                if (customSetting.print_font == "1") {
                    textSetting.isDoubleHeight = SettingEnum.Enable
                    textSetting.isDoubleWidth = SettingEnum.Enable
                } else {
                    textSetting.isDoubleHeight = SettingEnum.Disable
                    textSetting.isDoubleWidth = SettingEnum.Disable
                }
                // customerName is formatted with %s, so a null name prints as the text "null".
                val custom = String.format("%s：%s", customTitle, customerName)
                cmd.append(cmd.getTextCmd(textSetting, custom))
                cmd.append(cmd.lFCRCmd) // 换行
            }
            // 门店、打印人
            val shopSetting = settingMap["shop"]
            val printStaffSetting = settingMap["staff"]
            val shopTitle = if (shopSetting?.diy_field_name!!.isEmpty()) {
                "门店"
            } else {
                shopSetting?.diy_field_name
            }
            val staffTitle = if (printStaffSetting?.diy_field_name!!.isEmpty()) {
                "打印人"
            } else {
                printStaffSetting?.diy_field_name
            }
            // Bold is set to NoSetting here rather than Disable, so the printer's current bold
            // state carries over to the shop and staff lines.
            textSetting.isBold = SettingEnum.NoSetting
            // The shop and staff lines depend on both show_state flags. When both are shown and
            // both use small font, they share one row through utils.append. When either uses large
            // font, each gets its own row, because a double-width line cannot share a row.
            if (shopSetting?.show_state == "1" && printStaffSetting?.show_state == "1") {
                if (shopSetting.print_font == "1") {
                    textSetting.isDoubleHeight = SettingEnum.Enable
                    textSetting.isDoubleWidth = SettingEnum.Enable
                    textSetting.align = 0
                    val shop = String.format("%s：%s", shopTitle, SpUtils.getString("sp_shop_name"))
                    cmd.append(cmd.getTextCmd(textSetting, shop))
                    cmd.append(cmd.lFCRCmd) // 换行
                    if (printStaffSetting.print_font == "1") {
                        textSetting.isDoubleHeight = SettingEnum.Enable
                        textSetting.isDoubleWidth = SettingEnum.Enable
                    } else {
                        textSetting.isDoubleHeight = SettingEnum.Disable
                        textSetting.isDoubleWidth = SettingEnum.Disable
                    }
                    textSetting.align = 0
                    val staff = String.format("%s：%s", staffTitle, SpUtils.getString("sp_user_name"))
                    cmd.append(cmd.getTextCmd(textSetting, staff))
                    cmd.append(cmd.lFCRCmd) // 换行
                } else if (printStaffSetting.print_font == "1") {
                    textSetting.isDoubleHeight = SettingEnum.Disable
                    textSetting.isDoubleWidth = SettingEnum.Disable
                    textSetting.align = 0
                    val shop = String.format("%s：%s", shopTitle, SpUtils.getString("sp_shop_name"))
                    cmd.append(cmd.getTextCmd(textSetting, shop))
                    cmd.append(cmd.lFCRCmd) // 换行
                    textSetting.align = 0
                    textSetting.isDoubleHeight = SettingEnum.Enable
                    textSetting.isDoubleWidth = SettingEnum.Enable
                    val staff = String.format("%s：%s", staffTitle, SpUtils.getString("sp_user_name"))
                    cmd.append(cmd.getTextCmd(textSetting, staff))
                    cmd.append(cmd.lFCRCmd) // 换行
                } else {
                    textSetting.align = 0
                    textSetting.isDoubleHeight = SettingEnum.Disable
                    textSetting.isDoubleWidth = SettingEnum.Disable
                    val shop = String.format("%s：%s", shopTitle, SpUtils.getString("sp_shop_name"))
                    val staff = String.format("%s：%s", staffTitle, SpUtils.getString("sp_user_name"))
                    // This shared row ends without its own lFCRCmd, unlike the split rows above.
                    // Any line break comes only from what utils.append returns.
                    val shopStaff = utils.append(shop, staff)
                    cmd.append(cmd.getTextCmd(textSetting, shopStaff))
                }
            } else if (shopSetting?.show_state == "1" || printStaffSetting?.show_state == "1") {
                if (shopSetting?.show_state == "1") {
                    textSetting.align = 0
                    if (shopSetting.print_font == "1") {
                        textSetting.isDoubleHeight = SettingEnum.Enable
                        textSetting.isDoubleWidth = SettingEnum.Enable
                    } else {
                        textSetting.isDoubleHeight = SettingEnum.Disable
                        textSetting.isDoubleWidth = SettingEnum.Disable
                    }
                    val shop = String.format("%s：%s", shopTitle, SpUtils.getString("sp_shop_name"))
                    cmd.append(cmd.getTextCmd(textSetting, shop))
                    cmd.append(cmd.lFCRCmd) // 换行
                } else {
                    textSetting.align = 0
                    if (printStaffSetting?.print_font == "1") {
                        textSetting.isDoubleHeight = SettingEnum.Enable
                        textSetting.isDoubleWidth = SettingEnum.Enable
                    } else {
                        textSetting.isDoubleHeight = SettingEnum.Disable
                        textSetting.isDoubleWidth = SettingEnum.Disable
                    }
                    val staff = String.format("%s：%s", staffTitle, SpUtils.getString("sp_user_name"))
                    cmd.append(cmd.getTextCmd(textSetting, staff))
                    cmd.append(cmd.lFCRCmd) // 换行
                }
            }
            // 打印时间
            textSetting.align = 0
            val printTimeSetting = settingMap["print_time"]
            val printTimeTitle = if ((printTimeSetting?.diy_field_name!!).isEmpty()) {
                "打印日期"
            } else {
                printTimeSetting.diy_field_name
            }
            // The print time is the device's local clock when this method runs, formatted as
            // yyyy-MM-dd HH:mm:ss.
            val date = System.currentTimeMillis()
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val dateDate = Date(date)
            if (printTimeSetting.show_state == "1") {
                if (printTimeSetting.print_font == "1") {
                    textSetting.isDoubleHeight = SettingEnum.Enable
                    textSetting.isDoubleWidth = SettingEnum.Enable
                } else {
                    textSetting.isDoubleHeight = SettingEnum.Disable
                    textSetting.isDoubleWidth = SettingEnum.Disable
                }
                val printTime = String.format("%s：%s", printTimeTitle, format.format(dateDate))
                // The print-time text is passed through utils.append with an empty right column,
                // and no lFCRCmd follows. The row ends only through what utils.append returns.
                val printTimeLine = utils.append(printTime, "")
                cmd.append(cmd.getTextCmd(textSetting, printTimeLine))
            }

            // 分割线
            textSetting.isBold = SettingEnum.Disable
            textSetting.isDoubleWidth = SettingEnum.Disable
            textSetting.isDoubleHeight = SettingEnum.Disable
            // The separator is 48 characters wide, to fill one line of small font.
            cmd.append(cmd.getTextCmd(textSetting, "------------------------------------------------"))
            cmd.append(cmd.lFCRCmd) // 换行
            var totalString = 0.0
            var count = 0
            // This first pass over all customers counts every document and sums owed_amount before
            // any detail is printed, so the totals appear above the per-customer listing. The
            // opening-balance document (id "0") is counted too. With no documents the header reads
            // "共0笔欠款" and the total reads 0.
            for (customer in logList) {
                val docs = customer.customerDocList
                if (docs != null) {
                    for (doc in docs) {
                        count++
                        totalString += NumberUtils.toDouble(doc.owed_amount)
                    }
                }
            }
            // count is the number of documents across all customers, not the number of products.
            val countDocStr = String.format(("共%s笔欠款"), count)
            cmd.append(cmd.getTextCmd(textSetting, countDocStr))
            cmd.append(cmd.lFCRCmd) // 换行
            // The grand total is right-aligned, bold and double-sized. The separator that follows
            // is still right-aligned, but it fills the full width anyway.
            textSetting.align = 2
            textSetting.isBold = SettingEnum.Enable
            textSetting.isDoubleWidth = SettingEnum.Enable
            textSetting.isDoubleHeight = SettingEnum.Enable
            val totalDocStr = String.format(("合计欠款金额：%s元"), NumberUtils.toStringDecimal(totalString))
            cmd.append(cmd.getTextCmd(textSetting, totalDocStr))
            cmd.append(cmd.lFCRCmd) //换行
            textSetting.align = 2
            textSetting.isBold = SettingEnum.Disable
            textSetting.isDoubleWidth = SettingEnum.Disable
            textSetting.isDoubleHeight = SettingEnum.Disable
            cmd.append(cmd.getTextCmd(textSetting, "------------------------------------------------"))
            cmd.append(cmd.lFCRCmd) // 换行

            for (customerLogPrintEntity in logList) {
                // The per-customer heading is printed only when custom_id is non-empty. Documents
                // from an entry without an id are listed under the previous heading, or under none
                // at all.
                if (!customerLogPrintEntity.custom_id.isNullOrEmpty()) {
                    textSetting.align = 0
                    textSetting.isBold = SettingEnum.Enable
                    textSetting.isDoubleWidth = SettingEnum.Enable
                    textSetting.isDoubleHeight = SettingEnum.Enable
                    // The heading reuses customTitle, so it follows the same label choice as the
                    // header line. It is printed regardless of the "custom" show_state flag.
                    val customerStr = String.format("%s：%s", customTitle, customerLogPrintEntity.custom_name)
                    cmd.append(cmd.getTextCmd(textSetting, customerStr))
                    cmd.append(cmd.lFCRCmd) // 换行
                }
                val customerDocs = customerLogPrintEntity.customerDocList
                if (customerDocs != null) {
                    for (doc in customerDocs) {
                        // These setting lookups are repeated for every document. Their result does
                        // not change inside the loops.
                        val typeSetting = settingMap["type"]
                        val productNameSetting = settingMap["product_name"]
                        val productQuantitySetting = settingMap["product_quantity"]
                        val productPriceSetting = settingMap["product_price"]
                        val subtotalSetting = settingMap["subtotal"]
                        val productionNameSetting = settingMap["material_name"]
                        val incomeTypeSetting = settingMap["income_type"]

                        textSetting.align = 0
                        textSetting.isBold = SettingEnum.Enable
                        // 期初欠款
                        var date1: String
                        var date2: String
                        textSetting.isDoubleHeight = SettingEnum.Disable
                        textSetting.isDoubleWidth = SettingEnum.Disable
                        // A document whose id is "0" is the opening balance. It prints one bold
                        // line pairing "期初" with its owed amount, and skips the type, income-type
                        // and product sections.
                        if ("0" == doc.id) {
                            date1 = "期初"
                            date2 = String.format("欠款：%s", NumberUtils.toStringDecimal(doc.owed_amount)) + "元"
                            cmd.append(cmd.getTextCmd(textSetting, utils.append(date1, date2)))
                        } else {
                            // 单据类型
                            date1 = String.format("%s  %s", doc.tdate, if (typeSetting?.show_state == "1") doc.deal_type_name else "")
                            date2 = String.format("欠款：%s", NumberUtils.toStringDecimal(doc.owed_amount)) + "元"
                            cmd.append(cmd.getTextCmd(textSetting, utils.append(date1, date2)))
                            // Income-type breakdown lines are printed only for other-receivable
                            // documents that have child entries and have the "income_type" setting
                            // shown. Large font uses appendAverageLager so the columns still fit
                            // at double width.
                            if (OrderJumpUtils.DOC_TYPE_OTHER_RECEIVABLE == doc.deal_type_id && incomeTypeSetting?.show_state == "1") {
                                if (!doc.child.isNullOrEmpty()) {
                                    if (incomeTypeSetting?.print_font == "1") {
                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                        for (child in doc.child!!) {
                                            val incomeType = child.payment_type_name
                                            val price = NumberUtils.toStringDecimal(child.amount) + "元"
                                            cmd.append(cmd.getTextCmd(textSetting, utils.appendAverageLager(incomeType, price)))
                                        }
                                    } else {
                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                        for (child in doc.child!!) {
                                            val incomeType = child.payment_type_name
                                            val price = NumberUtils.toStringDecimal(child.amount) + "元"
                                            cmd.append(cmd.getTextCmd(textSetting, utils.append(incomeType, price)))
                                        }
                                    }
                                }
                            }
                            // 商品信息
                            val products = doc.products
                            if (products != null) {
                                for (product in products) {
                                    // Deposit-return products take their own layout and then
                                    // continue to the next product, so the fixed, bulk and mixed
                                    // formatting below never applies to them. Their name is
                                    // printed only when material_name is shown, and the quantity,
                                    // unit-price and amount line is always printed.
                                    if (OrderJumpUtils.DEAL_TYPE_DEPOSIT_RETURN == doc.deal_type_id) {
                                        date1 = String.format("%s%s", product.packageValue, product.package_unit_name)
                                        date2 = String.format("%s元/%s", NumberUtils.toStringDecimal(product.price),
                                                product.package_unit_name)
                                        val price = String.format("%s元", NumberUtils.toStringDecimal(product.amount))
                                        textSetting.isBold = SettingEnum.Disable
                                        textSetting.align = 0
                                        if (productionNameSetting?.show_state == "1") {
                                            if (productionNameSetting?.print_font == "1") {
                                                textSetting.isDoubleHeight = SettingEnum.Enable
                                                textSetting.isDoubleWidth = SettingEnum.Enable
                                                cmd.append(cmd.getTextCmd(textSetting, utils.append(product.name))) // 押金商品名称
                                                textSetting.isDoubleHeight = SettingEnum.Disable
                                                textSetting.isDoubleWidth = SettingEnum.Disable
                                                cmd.append(cmd.getTextCmd(textSetting, utils.append(date1, date2, price)))
                                            } else {
                                                textSetting.isDoubleHeight = SettingEnum.Disable
                                                textSetting.isDoubleWidth = SettingEnum.Disable
                                                cmd.append(cmd.getTextCmd(textSetting, utils.append(product.name))) // 押金商品名称
                                                cmd.append(cmd.getTextCmd(textSetting, utils.append(date1, date2, price)))
                                            }
                                        } else {
                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                            cmd.append(cmd.getTextCmd(textSetting, utils.append(date1, date2, price)))
                                        }
                                        continue
                                    }
                                    when {
                                        TransformUtil.isFixedMultiUnit(product.is_fixed) || TransformUtil.isFixed(product.is_fixed) -> {
                                            // 定装多单位 || 定装单单位
                                            date2 = NumberUtils.toStringDecimal(product.packageValue) + product.package_unit_name
                                            // The weight is appended only for single-unit fixed
                                            // products when fixed weight is switched on.
                                            // Multi-unit fixed products keep the package count
                                            // alone.
                                            if (SystemSettingsUtils.isOpenFixedWeight() && TransformUtil.isFixed(product.is_fixed)) {
                                                // 开启定装计量
                                                date2 = (date2 + "/" + NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(product.weight)) + SystemSettingsUtils.weightUnit)
                                            }
                                            date1 = String.format("%s元/%s", NumberUtils.toStringDecimal(product.price), product.package_unit_name)
                                        }
                                        TransformUtil.isBulk(product.is_fixed) -> {
                                            // 散装物品 *27 KG  * 4  元 / KG
                                            date2 = NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(product.weight)) + product.out_unit_name
                                            date1 = String.format("%s元/%s", NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(product.price)),
                                                    product.out_unit_name)
                                        }
                                        else -> {
                                            // 散装多单位物品 *1桶/ 27KG  * 4 F / KG
                                            date2 = NumberUtils.toStringDecimal(product.packageValue) + product.package_unit_name + "/" + NumberUtils.toStringDecimal(
                                                    UnitUtils.getWeightWithUnit(product.weight)) + product.out_unit_name
                                            date1 = String.format("%s元/%s", NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(product.price)),
                                                    product.out_unit_name)
                                        }
                                    }
                                    // The nesting below covers each combination of the name,
                                    // quantity, price and subtotal settings being shown or not,
                                    // and large or small. Small-font fields share one row through
                                    // utils.append. A large-font field is printed on its own line
                                    // with its own alignment: quantity left, price centered,
                                    // subtotal right.
                                    var price: String
                                    textSetting.align = 0
                                    textSetting.isBold = SettingEnum.Enable
                                    if (productNameSetting?.show_state == "1") {
                                        if (productNameSetting?.print_font == "1") {
                                            textSetting.isDoubleHeight = SettingEnum.Enable
                                            textSetting.isDoubleWidth = SettingEnum.Enable
                                        } else {
                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                        }
                                        cmd.append(cmd.getTextCmd(textSetting, utils.append(product.name)))
                                    }
                                    // The product name is bold, and the quantity, price and
                                    // subtotal rows that follow are not.
                                    textSetting.isBold = SettingEnum.Disable
                                    if (productQuantitySetting?.show_state == "1") {
                                        textSetting.align = 0
                                        if (productQuantitySetting?.print_font == "1") {
                                            textSetting.isDoubleHeight = SettingEnum.Enable
                                            textSetting.isDoubleWidth = SettingEnum.Enable
                                            cmd.append(cmd.getTextCmd(textSetting, date2))
                                            cmd.append(cmd.lFCRCmd) // 换行
                                            if (productPriceSetting?.show_state == "1") {
                                                if (productPriceSetting?.print_font == "1") {
                                                    textSetting.align = 1
                                                    textSetting.isDoubleHeight = SettingEnum.Enable
                                                    textSetting.isDoubleWidth = SettingEnum.Enable
                                                    cmd.append(cmd.getTextCmd(textSetting, date1))
                                                    cmd.append(cmd.lFCRCmd) // 换行
                                                    if (subtotalSetting?.show_state == "1") {
                                                        if (subtotalSetting?.print_font == "1") {
                                                            textSetting.isDoubleHeight = SettingEnum.Enable
                                                            textSetting.isDoubleWidth = SettingEnum.Enable
                                                        } else {
                                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                                        }
                                                        textSetting.align = 2
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    }
                                                } else {
                                                    if (subtotalSetting?.show_state == "1") {
                                                        if (subtotalSetting?.print_font == "1") {
                                                            textSetting.align = 1
                                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                                            cmd.append(cmd.getTextCmd(textSetting, date1))
                                                            cmd.append(cmd.lFCRCmd) // 换行
                                                            textSetting.align = 2
                                                            textSetting.isDoubleHeight = SettingEnum.Enable
                                                            textSetting.isDoubleWidth = SettingEnum.Enable
                                                            price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                            cmd.append(cmd.getTextCmd(textSetting, price))
                                                            cmd.append(cmd.lFCRCmd) // 换行
                                                        } else {
                                                            textSetting.align = 0
                                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                                            price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                            // With quantity in large font and price small, the
                                                            // price and subtotal share a row, and an empty first
                                                            // column keeps them in the middle and right
                                                            // positions.
                                                            cmd.append(cmd.getTextCmd(textSetting, utils.append("", date1, price)))
                                                        }
                                                    } else {
                                                        textSetting.align = 1
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        cmd.append(cmd.getTextCmd(textSetting, date1))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    }
                                                }
                                            } else {
                                                if (subtotalSetting?.show_state == "1") {
                                                    textSetting.align = 2
                                                    if (subtotalSetting?.print_font == "1") {
                                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                                    } else {
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                    }
                                                    price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                    cmd.append(cmd.getTextCmd(textSetting, price))
                                                    cmd.append(cmd.lFCRCmd) // 换行
                                                }
                                            }
                                        } else {
                                            if (productPriceSetting?.show_state == "1") {
                                                if (productPriceSetting?.print_font == "1") {
                                                    textSetting.align = 0
                                                    textSetting.isDoubleHeight = SettingEnum.Disable
                                                    textSetting.isDoubleWidth = SettingEnum.Disable
                                                    cmd.append(cmd.getTextCmd(textSetting, date2))
                                                    cmd.append(cmd.lFCRCmd) // 换行
                                                    textSetting.align = 1
                                                    textSetting.isDoubleHeight = SettingEnum.Enable
                                                    textSetting.isDoubleWidth = SettingEnum.Enable
                                                    cmd.append(cmd.getTextCmd(textSetting, date1))
                                                    cmd.append(cmd.lFCRCmd) //换行
                                                    if (subtotalSetting?.show_state == "1") {
                                                        textSetting.align = 2
                                                        if (subtotalSetting?.print_font == "1") {
                                                            textSetting.isDoubleHeight = SettingEnum.Enable
                                                            textSetting.isDoubleWidth = SettingEnum.Enable
                                                        } else {
                                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                                        }
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    }
                                                } else if (subtotalSetting?.show_state == "1") {
                                                    if (subtotalSetting?.print_font == "1") {
                                                        textSetting.align = 0
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        // Quantity and price share the small row here, and
                                                        // the large-font subtotal follows on its own
                                                        // right-aligned line.
                                                        cmd.append(cmd.getTextCmd(textSetting, utils.append(date2, date1, "")))
                                                        textSetting.align = 2
                                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    } else {
                                                        textSetting.align = 0
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, utils.append(date2, date1, price)))
                                                    }
                                                } else {
                                                    textSetting.align = 0
                                                    textSetting.isDoubleHeight = SettingEnum.Disable
                                                    textSetting.isDoubleWidth = SettingEnum.Disable
                                                    cmd.append(cmd.getTextCmd(textSetting, utils.append(date2, date1, "")))
                                                }
                                            } else {
                                                if (subtotalSetting?.show_state == "1") {
                                                    textSetting.align = 0
                                                    if (subtotalSetting?.print_font == "1") {
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        cmd.append(cmd.getTextCmd(textSetting, utils.append(date2)))
                                                        textSetting.align = 2
                                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    } else {
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, utils.append(date2, "", price)))
                                                    }
                                                } else {
                                                    textSetting.align = 0
                                                    textSetting.isDoubleHeight = SettingEnum.Disable
                                                    textSetting.isDoubleWidth = SettingEnum.Disable
                                                    cmd.append(cmd.getTextCmd(textSetting, utils.append(date2)))
                                                }
                                            }
                                        }
                                    } else {
                                        if (productPriceSetting?.show_state == "1") {
                                            if (productPriceSetting?.print_font == "1") {
                                                textSetting.align = 1
                                                textSetting.isDoubleHeight = SettingEnum.Enable
                                                textSetting.isDoubleWidth = SettingEnum.Enable
                                                cmd.append(cmd.getTextCmd(textSetting, date1))
                                                cmd.append(cmd.lFCRCmd) // 换行
                                                if (subtotalSetting?.show_state == "1") {
                                                    textSetting.align = 2
                                                    if (subtotalSetting?.print_font == "1") {
                                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    } else {
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    }
                                                }
                                            } else {
                                                if (subtotalSetting?.show_state == "1") {
                                                    if (subtotalSetting?.print_font == "1") {
                                                        textSetting.align = 1
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        cmd.append(cmd.getTextCmd(textSetting, date1))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                        textSetting.align = 2
                                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    } else {
                                                        textSetting.align = 0
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        // Quantity is hidden, so the empty first column
                                                        // keeps the price and subtotal in their usual middle
                                                        // and right positions.
                                                        cmd.append(cmd.getTextCmd(textSetting, utils.append("", date1, price)))
                                                    }
                                                } else {
                                                    textSetting.align = 1
                                                    textSetting.isDoubleHeight = SettingEnum.Disable
                                                    textSetting.isDoubleWidth = SettingEnum.Disable
                                                    cmd.append(cmd.getTextCmd(textSetting, date1))
                                                    cmd.append(cmd.lFCRCmd) // 换行
                                                }
                                            }
                                        } else {
                                            if (subtotalSetting?.show_state == "1") {
                                                textSetting.align = 2
                                                if (subtotalSetting?.print_font == "1") {
                                                    textSetting.isDoubleHeight = SettingEnum.Enable
                                                    textSetting.isDoubleWidth = SettingEnum.Enable
                                                    price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                    cmd.append(cmd.getTextCmd(textSetting, utils.append(price)))
                                                } else {
                                                    textSetting.isDoubleHeight = SettingEnum.Disable
                                                    textSetting.isDoubleWidth = SettingEnum.Disable
                                                    price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                    cmd.append(cmd.getTextCmd(textSetting, utils.append(price)))
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // This blank line separates documents. It is also printed after a
                            // document with no products.
                            cmd.append(cmd.lFCRCmd) // 换行
                        }
                    }
                }
                // A dashed separator closes each customer entry, including entries without
                // documents.
                textSetting.align = 0
                textSetting.isBold = SettingEnum.Disable
                textSetting.isDoubleWidth = SettingEnum.Disable
                textSetting.isDoubleHeight = SettingEnum.Disable
                cmd.append(cmd.getTextCmd(textSetting, "------------------------------------------------"))
                cmd.append(cmd.lFCRCmd) // 换行
            }
            val connectState: ConnectStateEnum?
            textSetting.align = 1
            textSetting.isBold = SettingEnum.Disable
            textSetting.isDoubleHeight = SettingEnum.Disable
            textSetting.isDoubleWidth = SettingEnum.Disable
            val support = String.format("技术支持: %s", "示例科技")
            val tel = String.format("  服务热线: %s", "400-000-0000")
            cmd.append(cmd.getTextCmd(textSetting, support + tel))
            // Several blank lines feed the last text past the cutter before allCutCmd cuts the
            // paper.
            textSetting.align = 0
            cmd.append(cmd.lFCRCmd) // 换行
            cmd.append(cmd.lFCRCmd) // 换行
            cmd.append(cmd.lFCRCmd)
            cmd.append(cmd.lFCRCmd) // 换行
            cmd.append(cmd.lFCRCmd) // 换行
            cmd.append(cmd.allCutCmd) // 全切纸
            // The commands are sent only on Connected or Connecting. On NoConnect the user is sent
            // to the printer settings screen, and the built commands are dropped. Any other state,
            // or a null state, does nothing.
            if (rtPrinter != null) {
                connectState = rtPrinter!!.connectState
                if (connectState != null) {
                    when (connectState) {
                        // writeMsgAsync returns before printing finishes, so this method does not
                        // report whether the print succeeded.
                        ConnectStateEnum.Connected -> rtPrinter?.writeMsgAsync(cmd.appendCmds)
                        ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(cmd.appendCmds)
                        ConnectStateEnum.NoConnect -> {
                            ToastUtils.show("蓝牙已断开，请重新连接...")
                            SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)
                        }
                        else -> {}
                    }
                }
            }

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

}
