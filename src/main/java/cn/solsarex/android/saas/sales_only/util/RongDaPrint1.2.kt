package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.text.TextUtils

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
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
import com.rt.printerlibrary.enumerate.QrcodeEccLevel
import com.rt.printerlibrary.enumerate.SettingEnum
import com.rt.printerlibrary.exception.SdkException
import com.rt.printerlibrary.printer.UniversalPrinter
import com.rt.printerlibrary.setting.BarcodeSetting
import com.rt.printerlibrary.setting.CommonSetting
import com.rt.printerlibrary.setting.TextSetting

import java.io.UnsupportedEncodingException

/**
 * Builds one sales slip as ESC/POS commands and sends it to the shared printer. The printer
 * reference is taken from the app the first time it is needed and kept for later calls on this
 * instance.
 */
class RongDaPrint1 {
    private var rtPrinter: UniversalPrinter? = null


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
                    escCmd.append(escCmd.getTextCmd(textSetting, String.format("%s：%s", subtotalLabel.toString(), NumberUtils.toStringDecimal(goodsItem.getAmount()))))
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
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }



}
