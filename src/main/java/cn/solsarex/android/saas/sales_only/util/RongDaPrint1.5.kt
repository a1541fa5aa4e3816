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

/**
 * Builds one sales-ticket print job as ESC commands and sends it to the shared printer. The only
 * public entry point is printSellTemplateThird.
 */
class RongDaPrint1 private constructor() {

    companion object {
        /**
         * The getter creates the instance on first read, so every read through instance gets the
         * same object and never sees null.
         */
        private var mInstance: RongDaPrint1? = null
            get() {
                if (field == null) {
                    field = RongDaPrint1()
                }
                return field
            }

        /**
         * Backed by mInstance's lazy getter, so the nullable type never actually yields null here.
         */
        val instance: RongDaPrint1?
            get() = mInstance
    }

    /**
     * Filled from SaasSalesApp on the first print and then reused for later calls on this
     * instance.
     */
    private var rtPrinter: UniversalPrinter? = null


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

                var proUnit = NumberUtils.toStringDecimal(temp.getPackageValue())//包装数
                // Net weight is gross minus tare after unit conversion, e.g. 10.5 − 0.5 gives
                // "10".
                var netWeight = NumberUtils.toStringDecimal(NumberUtils.toDouble(temp.getWeightWithUnit()) - NumberUtils.toDouble(temp.getTareWithUnit()))//净重
                var netTareWeight = NumberUtils.toStringDecimal(temp.getTareWithUnit())//皮重
                var weight = NumberUtils.toStringDecimal(temp.getWeightWithUnit())//重量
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
                        tmpBottomLeftUnit = temp.getPackage_unit_name()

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
                        tmpRight = proUnit + temp.getPackage_unit_name()
                        if (SystemSettingsUtils.isOpenFixedWeight()) {
                            tmpRight += "/" + netWeight + SystemSettingsUtils.weightUnit
                        }
                    } else if (TransformUtil.isBulk(temp.ifFixed)) {
                        tmpRight = netWeight + SystemSettingsUtils.weightUnit
                    } else {
                        tmpRight = proUnit + temp.getPackage_unit_name() + "/" + netWeight + SystemSettingsUtils.weightUnit
                    }
                } else if (isTotalNum && !TransformUtil.isBulk(temp.ifFixed)) {
                    // 只显示数量, 零散不打印
                    if (TransformUtil.isFixedMultiUnit(temp.ifFixed)) {
                        tmpRight = String.format("%s%s", proUnit, tmpBottomLeftUnit)
                    } else {
                        tmpRight = String.format("%s%s", proUnit, temp.getPackage_unit_name())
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
                        if (!temp.getBoard_number().isNullOrEmpty()) {
                            boardNumber = " " + temp.getBoard_number()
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
                    if (!temp.getOwner_name().isNullOrEmpty()) {
                        goodsOwner = tvOwnerName + "：" + temp.getOwner_name() + "  "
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


            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

}
