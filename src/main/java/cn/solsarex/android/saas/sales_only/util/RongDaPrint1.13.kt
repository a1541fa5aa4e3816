package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.text.TextUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.StockLossDetail
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils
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
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

}
