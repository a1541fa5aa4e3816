package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.text.TextUtils

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils
import com.rt.printerlibrary.cmd.EscFactory
import com.rt.printerlibrary.enumerate.BarcodeStringPosition
import com.rt.printerlibrary.enumerate.BarcodeType
import com.rt.printerlibrary.enumerate.ConnectStateEnum
import com.rt.printerlibrary.enumerate.ESCFontTypeEnum
import com.rt.printerlibrary.enumerate.QrcodeEccLevel
import com.rt.printerlibrary.enumerate.SettingEnum
import com.rt.printerlibrary.exception.SdkException
import com.rt.printerlibrary.printer.UniversalPrinter
import com.rt.printerlibrary.setting.BarcodeSetting
import com.rt.printerlibrary.setting.CommonSetting
import com.rt.printerlibrary.setting.TextSetting

import java.io.UnsupportedEncodingException

// Receipt printing for sales orders: reads the field settings, then builds
// the header lines, product rows, totals, payment lines, QR codes and footer
// and sends them to the printer.
class RongDaPrint1 {

    /**
     * Fetched from the application on the first call only and kept for later calls, so all
     * receipts printed by one instance go to the same printer object.
     */
    private var rtPrinter: UniversalPrinter? = null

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
}
