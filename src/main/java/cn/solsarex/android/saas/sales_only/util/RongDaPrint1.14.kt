package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.text.TextUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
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

    /**
     * The printer is taken from SaasSalesApp on first use and then kept, so a printer object
     * replaced later in SaasSalesApp is not seen by this instance.
     */
    private var rtPrinter: UniversalPrinter? = null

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
                var title = if (item.isAgent()) item.container_no + " " + item.owner_name else item.batch_number
                if (SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(item.board_number)) {
                    title += "  板号:${item.board_number}"
                }
                escCmd.append(escCmd.getTextCmd(textSetting, subTitle + "  " + title))
                escCmd.append(escCmd.lfcrCmd)

                // 1：按件 2：按重量 3：多单位
                when (item.getIfFixed()) {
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
                            if (item.unit_list[j].unit_id.equals(item.getUnit_id())) {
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

}
