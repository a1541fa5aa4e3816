package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsDetail
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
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
     * 打印收款
     */
    fun printReceipt(context: Activity, detail: CustomerReceiptsDetail) {
        // The printer is taken from SaasSalesApp only once, on first use; later calls keep that
        // instance even if the app-level printer is replaced.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        val util = PrintUtils()
        //最终打印要发送给打印机的byte[]
        val mEscCmd = EscFactory().create()
        //获取指令对象，ESC标准指令集
        val mEscCmd1 = mEscCmd
        //初始化指令对象
        mEscCmd1.append(mEscCmd1.headerCmd)
        //设置编码
        mEscCmd1.setChartsetName("GBK")
        val commonSetting = CommonSetting()
        commonSetting.setAlign(0)
        mEscCmd1.append(mEscCmd1.getCommonSettingCmd(commonSetting))
        // One TextSetting is reused and mutated for every line, so each block must reset align,
        // bold and size itself; a field left unset carries over from the previous line.
        val mTextSetting = TextSetting()
        mTextSetting.bold = SettingEnum.Enable
        mTextSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24
        val mCmd1: EscCmd = mEscCmd1
        try {
            //标题
            mTextSetting.align = 1
            mTextSetting.bold = SettingEnum.Enable
            mTextSetting.doubleHeight = SettingEnum.Enable
            mTextSetting.doubleWidth = SettingEnum.Enable
            mEscCmd1.append(mEscCmd1.getTextCmd(mTextSetting, SpUtils.getString("sp_company_name") + "收款单"))
            mCmd1.append(mCmd1.lfcrCmd)
            mTextSetting.align = 0
            mTextSetting.bold = SettingEnum.NoSetting
            // The customer line is still printed at double height and width, but not bold.
            mTextSetting.doubleHeight = SettingEnum.Enable
            mTextSetting.doubleWidth = SettingEnum.Enable
            mCmd1.append(mCmd1.lfcrCmd)
            var orderInfo = String.format("客户：%s", detail.custom_name)
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
            mTextSetting.align = 0
            mTextSetting.bold = SettingEnum.NoSetting
            // From here body lines are normal size. Align 0 is left, 1 is centre, 2 is right.
            mTextSetting.doubleHeight = SettingEnum.Disable
            mTextSetting.doubleWidth = SettingEnum.Disable
            mCmd1.append(mCmd1.lfcrCmd)
            orderInfo = util.append(String.format("订单号：%s", detail.order_no), String.format("门店：%s", detail.shop_name))
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
            orderInfo = util.append(String.format("日期：%s", detail.create_time), String.format("收款人：%s", detail.receipt_user_name))
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
            mTextSetting.align = 1
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, "------------------------------------------------"))
            mCmd1.append(mCmd1.lfcrCmd)
            mTextSetting.align = 0
            // The fee column appears only when the stored shop settings have is_show_sell_fee
            // exactly "1"; missing settings or any other value hide it. The header and every row
            // use the same flag, so the column counts match.
            val shopSet = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
            val isShowServiceFee = shopSet?.is_show_sell_fee == "1"
            if (isShowServiceFee) {
                orderInfo = util.append("账户", "收款金额", "手续费")
            } else {
                orderInfo = util.append("账户", "收款金额")
            }
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
            for (i in 0 until detail.receipt_detail.size) {
                val accountName = detail.receipt_detail[i].account_name
                // Despite its name, cardId holds the receipt amount for this account, not a card
                // number.
                val cardId = detail.receipt_detail[i].amount
                if (isShowServiceFee) {
                    mCmd1.append(mCmd1.getTextCmd(mTextSetting, util.append(accountName, NumberUtils.toStringDecimal(cardId), NumberUtils.toStringDecimal(detail.receipt_detail[i].service_amount))))
                } else {
                    mCmd1.append(mCmd1.getTextCmd(mTextSetting, util.append(accountName, NumberUtils.toStringDecimal(cardId))))
                }
            }
            mTextSetting.align = 1
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, "------------------------------------------------"))
            mTextSetting.align = 0
            orderInfo = util.append(String.format("优惠金额：%s", NumberUtils.toStringDecimal(detail.discount_amount)),
                    String.format("预收核销：%s元", NumberUtils.toStringDecimal(detail.prepare_receipt_amount)))
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
            mTextSetting.align = 2
            mTextSetting.doubleHeight = SettingEnum.Enable
            mTextSetting.doubleWidth = SettingEnum.Enable
            // The total is formatted with NumberUtils.toString to 2 places rather than
            // toStringDecimal, and is right-aligned at double size.
            val shopInfo = String.format("合计收款金额：%s元", NumberUtils.toString(detail.total_amount, 2))
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, shopInfo))
            mCmd1.append(mCmd1.lfcrCmd)
            mTextSetting.align = 1
            mTextSetting.doubleHeight = SettingEnum.Disable
            mTextSetting.doubleWidth = SettingEnum.Disable
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, "------------------------------------------------"))
            // The write-off section, including its header and closing rule, is printed only when
            // print_order is non-null; an empty list still prints the header and rule with no
            // rows.
            val printList = detail.print_order
            if (printList != null) {
                mTextSetting.align = 0
                mCmd1.append(mCmd1.getTextCmd(mTextSetting, util.append("核销订单", "核销金额")))
                mCmd1.append(mCmd1.lfcrCmd)
                for (item in printList) {
                    orderInfo = util.append(String.format("%s：%s", item.deal_type_name, item.tdate), NumberUtils.toStringDecimal(item.amount))
                    mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
                    // The product line is added only for a non-empty product, and it takes an
                    // extra line feed of its own.
                    if (!item.product.isNullOrEmpty()) {
                        orderInfo = String.format("商品：%s", item.product)
                        mCmd1.append(mCmd1.getTextCmd(mTextSetting, orderInfo))
                        mCmd1.append(mCmd1.lfcrCmd)
                    }
                    mCmd1.append(mCmd1.lfcrCmd)
                }
                mTextSetting.align = 1
                mCmd1.append(mCmd1.getTextCmd(mTextSetting, "------------------------------------------------"))
            }
            mTextSetting.align = 0
            // The note is printed as-is, so a null note is printed as the text "null".
            mCmd1.append(mCmd1.getTextCmd(mTextSetting, String.format("备注: %s", detail.note)))
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.lfcrCmd)
            val factory = "示例科技"
            val telphone = "400-000-0000"
            mCmd1.append(mCmd1.getTextCmd(mTextSetting,
                    String.format("技术支持: %s", factory) + String.format("  服务热线: %s", telphone)))
            // Five line feeds advance the paper past the cutter so the footer is not cut off by
            // the full cut.
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.lfcrCmd)
            mCmd1.append(mCmd1.allCutCmd)
            // Only Connecting and Connected send the bytes; NoConnect sends the user to printer
            // settings instead. A null printer, or any other state, matches no branch and silently
            // prints nothing, so the whole built receipt is dropped.
            when (rtPrinter?.connectState) {
                ConnectStateEnum.Connecting -> {
                    rtPrinter?.writeMsgAsync(mCmd1.appendCmds)
                }
                ConnectStateEnum.Connected -> {
                    rtPrinter?.writeMsgAsync(mCmd1.appendCmds)
                }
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
