package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsDetail
import cn.solsarex.android.saas.sales_only.ext.toTransform
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils
import com.rt.printerlibrary.cmd.EscFactory
import com.rt.printerlibrary.enumerate.ConnectStateEnum
import com.rt.printerlibrary.enumerate.ESCFontTypeEnum
import com.rt.printerlibrary.enumerate.SettingEnum
import com.rt.printerlibrary.printer.UniversalPrinter
import com.rt.printerlibrary.setting.CommonSetting
import com.rt.printerlibrary.setting.TextSetting

class RongDaPrint1 {
    private var rtPrinter: UniversalPrinter? = null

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
        }
    }
}
