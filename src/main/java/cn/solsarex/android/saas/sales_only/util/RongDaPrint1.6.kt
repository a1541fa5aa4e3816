package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.text.TextUtils
import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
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
import com.rt.printerlibrary.enumerate.EscBarcodePrintOritention
import com.rt.printerlibrary.enumerate.QrcodeEccLevel
import com.rt.printerlibrary.enumerate.SettingEnum
import com.rt.printerlibrary.exception.SdkException
import com.rt.printerlibrary.printer.UniversalPrinter
import com.rt.printerlibrary.setting.BarcodeSetting
import com.rt.printerlibrary.setting.CommonSetting
import com.rt.printerlibrary.setting.TextSetting
import java.io.UnsupportedEncodingException

//针对蓝牙打印机进行操作
class RongDaPrint1 private constructor() {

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
                val productName: String
                val quantity: String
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
                val unit: String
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

    private var rtPrinter: UniversalPrinter? = null

    companion object {
        private var mInstance: RongDaPrint1? = null

        /**
         * This lazy singleton is not synchronized, so it is meant to be accessed from a single
         * thread.
         */
        val instance: RongDaPrint1
            get() {
                if (mInstance == null) {
                    mInstance = RongDaPrint1()
                }
                return mInstance!!
            }
    }

}
