package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.text.TextUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity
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
                    unitPrice = item.getPrice()//销售单价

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
                        unitPrice = UnitUtils.getPriceWithUnit(false, item.getPrice())   //销售单价
                        quantity = "-"
                        avgPrice = "-"   //不显示均价
                    } else {
                        unit = item.package_unit_name    //单位
                        unitPrice = UnitUtils.getPriceWithUnit(false, item.getPrice())   //销售单价
                        // A zero quantity prints an average of "0" rather than dividing by zero.
                        // For example, a subtotal of 120 over 4 packages prints 30.
                        avgPrice = if (NumberUtils.toDouble(quantity) == 0.0) "0" else NumberUtils.toStringDecimal(NumberUtils.div(subtotal, quantity)) //均价=金额/数量
                    }
                } else { //标装
                    unit = if (TransformUtil.isBulk(item.ifFixed)) "件" else item.package_unit_name//单位
                    unitPrice = item.getPrice() //销售单价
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
            var noteStr = String.format("备注: %s", detail.getNote())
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

}
