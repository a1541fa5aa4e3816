package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.text.TextUtils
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
import com.rt.printerlibrary.cmd.EscCmd
import com.rt.printerlibrary.cmd.EscFactory
import com.rt.printerlibrary.enumerate.ConnectStateEnum
import com.rt.printerlibrary.enumerate.ESCFontTypeEnum
import com.rt.printerlibrary.enumerate.SettingEnum
import com.rt.printerlibrary.printer.UniversalPrinter
import com.rt.printerlibrary.setting.CommonSetting
import com.rt.printerlibrary.setting.TextSetting
import java.io.UnsupportedEncodingException

class RongDaPrint1 {

    private var rtPrinter: UniversalPrinter? = null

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
                    NumberUtils.toStringDecimal(saleItem.getPackageValue())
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

}
