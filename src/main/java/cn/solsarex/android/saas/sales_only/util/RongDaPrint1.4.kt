package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.text.TextUtils
import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils
import com.rt.printerlibrary.cmd.EscCmd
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

class RongDaPrint1 {
    private var rtPrinter: UniversalPrinter? = null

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
                        && TransformUtil.isCalibration(item.getIfFixed())
                        && "0" != item.compute_price_unit_id
                var packageStr = NumberUtils.toStringDecimal(item.packageValue)
                // Net weight is the gross weight minus the tare, both in the display unit. For
                // example, 12.5 gross and 0.5 tare print as 12.
                var weightStr = NumberUtils.toStringDecimal(NumberUtils.toDouble(item.getWeightWithUnit())
                        - NumberUtils.toDouble(item.getTareWithUnit()))
                var tareStr = NumberUtils.toStringDecimal(item.getTareWithUnit())
                var nWeightStr = NumberUtils.toStringDecimal(item.getWeightWithUnit())
                var commissionStr = NumberUtils.toStringDecimal(item.total_commission)
                val subAmountStr = NumberUtils.toStringDecimal(item.amount)
                var weight_unit = SystemSettingsUtils.getWeightUnit()
                val priceStr: String
                val priceUnit: String
                val packageUnit: String?
                if (item.isFixed || TransformUtil.isFixedMultiUnit(item.getIfFixed())) {
                    packageUnit = if (TransformUtil.isFixedMultiUnit(item.getIfFixed())) item.unit_name else item.package_unit_name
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
                } else if (TransformUtil.isBulk(item.getIfFixed())) {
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
                if (TransformUtil.isFixedMultiUnit(item.getIfFixed()) && "1" != item.unit_level) {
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

            val str18 = java.lang.String.format("订货电话: %s", detail.getTel())
            cmd.append(cmd.getTextCmd(textSetting, str18))
            cmd.append(cmd.getLFCRCmd()) // 换行

            val str19 = java.lang.String.format("联系人: %s", detail.getCharge_user_name())
            cmd.append(cmd.getTextCmd(textSetting, str19))
            cmd.append(cmd.getLFCRCmd()) // 换行

            val str20 = java.lang.String.format("地址: %s", detail.getAddress())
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
}
