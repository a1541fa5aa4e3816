package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.CustomCheckPrintSettingEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerLogPrintEntity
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
import java.text.SimpleDateFormat
import java.util.Date

// Prints a customer's account statement on the Bluetooth receipt printer.
// Align values: 0 left, 1 center, 2 right.
class RongDaPrint1 private constructor() {
    /**
     * rtPrinter is filled from SaasSalesApp on the first print and kept for the life of the
     * singleton.
     */
    private var rtPrinter: UniversalPrinter? = null

    /**
     * This is a lazily created singleton with no locking. It is intended to be reached from a
     * single thread.
     */
    companion object {
        private var mInstance: RongDaPrint1? = null
        val instance: RongDaPrint1
            get() {
                if (null == mInstance) {
                    mInstance = RongDaPrint1()
                }
                return mInstance!!
            }
    }

    /**
     * Builds a complete ESC command stream for the statement in memory, then sends it only if the
     * printer reports Connected or Connecting. Each settingMap entry's show_state "1" means print
     * the field, and print_font "1" means double width and height. textSetting is one mutable
     * object reused for every line, so each block sets align, bold and size before it appends
     * text.
     */
    fun printCustomerLog(context: Activity, logList: ArrayList<CustomerLogPrintEntity>, customerName: String?, settingMap: HashMap<String, CustomCheckPrintSettingEntity.Item>) {
        // The printer is fetched from SaasSalesApp only once. After that the cached reference is
        // reused even if the app-level printer changes.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        // PrintUtils lays out strings into columns. It is called with one, two or three columns
        // for left, middle and right parts.
        val utils = PrintUtils()
        val cmdFactory = EscFactory()
        val cmd = cmdFactory.create()
        cmd.append(cmd.headerCmd) // 初始化Header
        // GBK encoding must be set before any text command, so that the Chinese labels are encoded
        // correctly. An unsupported charset surfaces as the UnsupportedEncodingException caught at
        // the end.
        cmd.setChartsetName("GBK") // 设置打印编码
        val settingCommon = CommonSetting()
        settingCommon.align = 0 // 设置对齐居左
        cmd.append(cmd.getCommonSettingCmd(settingCommon))
        val textSetting = TextSetting()
        textSetting.isBold = SettingEnum.Enable
        textSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24
        try {
            // 标题
            textSetting.align = 1
            textSetting.isBold = SettingEnum.Enable
            textSetting.isDoubleHeight = SettingEnum.Enable
            textSetting.isDoubleWidth = SettingEnum.Enable
            // The "title", "custom", "shop", "staff" and "print_time" entries must be present in
            // settingMap with a non-null diy_field_name. The !! operators throw a
            // NullPointerException otherwise, and only UnsupportedEncodingException is caught
            // below.
            val title = settingMap["title"]?.diy_field_name!!
            // An empty custom title falls back to the company name stored in SpUtils, followed by
            // "客户对账单".
            if (title.isEmpty()) {
                val logTitle = SpUtils.getString("sp_company_name") + "客户对账单"
                cmd.append(cmd.getTextCmd(textSetting, String.format("%s", logTitle)))
            } else {
                cmd.append(cmd.getTextCmd(textSetting, String.format("%s", title)))
            }
            cmd.append(cmd.lFCRCmd) // 换行
            textSetting.align = 0
            // print_font：0-小字，1-大字
            val customSetting = settingMap["custom"]
            // Each field label uses diy_field_name when it is non-empty, and falls back to a fixed
            // Chinese label otherwise. The same rule applies to the shop, staff and print-time
            // labels.
            val customTitle = if (customSetting?.diy_field_name!!.isEmpty()) {
                "客户"
            } else {
                customSetting.diy_field_name
            }
            if (customSetting.show_state == "1") {
                if (customSetting.print_font == "1") {
                    textSetting.isDoubleHeight = SettingEnum.Enable
                    textSetting.isDoubleWidth = SettingEnum.Enable
                } else {
                    textSetting.isDoubleHeight = SettingEnum.Disable
                    textSetting.isDoubleWidth = SettingEnum.Disable
                }
                // customerName is formatted with %s, so a null name prints as the text "null".
                val custom = String.format("%s：%s", customTitle, customerName)
                cmd.append(cmd.getTextCmd(textSetting, custom))
                cmd.append(cmd.lFCRCmd) // 换行
            }
            // 门店、打印人
            val shopSetting = settingMap["shop"]
            val printStaffSetting = settingMap["staff"]
            val shopTitle = if (shopSetting?.diy_field_name!!.isEmpty()) {
                "门店"
            } else {
                shopSetting?.diy_field_name
            }
            val staffTitle = if (printStaffSetting?.diy_field_name!!.isEmpty()) {
                "打印人"
            } else {
                printStaffSetting?.diy_field_name
            }
            // Bold is set to NoSetting here rather than Disable, so the printer's current bold
            // state carries over to the shop and staff lines.
            textSetting.isBold = SettingEnum.NoSetting
            // The shop and staff lines depend on both show_state flags. When both are shown and
            // both use small font, they share one row through utils.append. When either uses large
            // font, each gets its own row, because a double-width line cannot share a row.
            if (shopSetting?.show_state == "1" && printStaffSetting?.show_state == "1") {
                if (shopSetting.print_font == "1") {
                    textSetting.isDoubleHeight = SettingEnum.Enable
                    textSetting.isDoubleWidth = SettingEnum.Enable
                    textSetting.align = 0
                    val shop = String.format("%s：%s", shopTitle, SpUtils.getString("sp_shop_name"))
                    cmd.append(cmd.getTextCmd(textSetting, shop))
                    cmd.append(cmd.lFCRCmd) // 换行
                    if (printStaffSetting.print_font == "1") {
                        textSetting.isDoubleHeight = SettingEnum.Enable
                        textSetting.isDoubleWidth = SettingEnum.Enable
                    } else {
                        textSetting.isDoubleHeight = SettingEnum.Disable
                        textSetting.isDoubleWidth = SettingEnum.Disable
                    }
                    textSetting.align = 0
                    val staff = String.format("%s：%s", staffTitle, SpUtils.getString("sp_user_name"))
                    cmd.append(cmd.getTextCmd(textSetting, staff))
                    cmd.append(cmd.lFCRCmd) // 换行
                } else if (printStaffSetting.print_font == "1") {
                    textSetting.isDoubleHeight = SettingEnum.Disable
                    textSetting.isDoubleWidth = SettingEnum.Disable
                    textSetting.align = 0
                    val shop = String.format("%s：%s", shopTitle, SpUtils.getString("sp_shop_name"))
                    cmd.append(cmd.getTextCmd(textSetting, shop))
                    cmd.append(cmd.lFCRCmd) // 换行
                    textSetting.align = 0
                    textSetting.isDoubleHeight = SettingEnum.Enable
                    textSetting.isDoubleWidth = SettingEnum.Enable
                    val staff = String.format("%s：%s", staffTitle, SpUtils.getString("sp_user_name"))
                    cmd.append(cmd.getTextCmd(textSetting, staff))
                    cmd.append(cmd.lFCRCmd) // 换行
                } else {
                    textSetting.align = 0
                    textSetting.isDoubleHeight = SettingEnum.Disable
                    textSetting.isDoubleWidth = SettingEnum.Disable
                    val shop = String.format("%s：%s", shopTitle, SpUtils.getString("sp_shop_name"))
                    val staff = String.format("%s：%s", staffTitle, SpUtils.getString("sp_user_name"))
                    // This shared row ends without its own lFCRCmd, unlike the split rows above.
                    // Any line break comes only from what utils.append returns.
                    val shopStaff = utils.append(shop, staff)
                    cmd.append(cmd.getTextCmd(textSetting, shopStaff))
                }
            } else if (shopSetting?.show_state == "1" || printStaffSetting?.show_state == "1") {
                if (shopSetting?.show_state == "1") {
                    textSetting.align = 0
                    if (shopSetting.print_font == "1") {
                        textSetting.isDoubleHeight = SettingEnum.Enable
                        textSetting.isDoubleWidth = SettingEnum.Enable
                    } else {
                        textSetting.isDoubleHeight = SettingEnum.Disable
                        textSetting.isDoubleWidth = SettingEnum.Disable
                    }
                    val shop = String.format("%s：%s", shopTitle, SpUtils.getString("sp_shop_name"))
                    cmd.append(cmd.getTextCmd(textSetting, shop))
                    cmd.append(cmd.lFCRCmd) // 换行
                } else {
                    textSetting.align = 0
                    if (printStaffSetting?.print_font == "1") {
                        textSetting.isDoubleHeight = SettingEnum.Enable
                        textSetting.isDoubleWidth = SettingEnum.Enable
                    } else {
                        textSetting.isDoubleHeight = SettingEnum.Disable
                        textSetting.isDoubleWidth = SettingEnum.Disable
                    }
                    val staff = String.format("%s：%s", staffTitle, SpUtils.getString("sp_user_name"))
                    cmd.append(cmd.getTextCmd(textSetting, staff))
                    cmd.append(cmd.lFCRCmd) // 换行
                }
            }
            // 打印时间
            textSetting.align = 0
            val printTimeSetting = settingMap["print_time"]
            val printTimeTitle = if ((printTimeSetting?.diy_field_name!!).isEmpty()) {
                "打印日期"
            } else {
                printTimeSetting.diy_field_name
            }
            // The print time is the device's local clock when this method runs, formatted as
            // yyyy-MM-dd HH:mm:ss.
            val date = System.currentTimeMillis()
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val dateDate = Date(date)
            if (printTimeSetting.show_state == "1") {
                if (printTimeSetting.print_font == "1") {
                    textSetting.isDoubleHeight = SettingEnum.Enable
                    textSetting.isDoubleWidth = SettingEnum.Enable
                } else {
                    textSetting.isDoubleHeight = SettingEnum.Disable
                    textSetting.isDoubleWidth = SettingEnum.Disable
                }
                val printTime = String.format("%s：%s", printTimeTitle, format.format(dateDate))
                // The print-time text is passed through utils.append with an empty right column,
                // and no lFCRCmd follows. The row ends only through what utils.append returns.
                val printTimeLine = utils.append(printTime, "")
                cmd.append(cmd.getTextCmd(textSetting, printTimeLine))
            }

            // 分割线
            textSetting.isBold = SettingEnum.Disable
            textSetting.isDoubleWidth = SettingEnum.Disable
            textSetting.isDoubleHeight = SettingEnum.Disable
            // The separator is 48 characters wide, to fill one line of small font.
            cmd.append(cmd.getTextCmd(textSetting, "------------------------------------------------"))
            cmd.append(cmd.lFCRCmd) // 换行
            var totalString = 0.0
            var count = 0
            // This first pass over all customers counts every document and sums owed_amount before
            // any detail is printed, so the totals appear above the per-customer listing. The
            // opening-balance document (id "0") is counted too. With no documents the header reads
            // "共0笔欠款" and the total reads 0.
            for (customer in logList) {
                val docs = customer.customerDocList
                if (docs != null) {
                    for (doc in docs) {
                        count++
                        totalString += NumberUtils.toDouble(doc.owed_amount)
                    }
                }
            }
            // count is the number of documents across all customers, not the number of products.
            val countDocStr = String.format(("共%s笔欠款"), count)
            cmd.append(cmd.getTextCmd(textSetting, countDocStr))
            cmd.append(cmd.lFCRCmd) // 换行
            // The grand total is right-aligned, bold and double-sized. The separator that follows
            // is still right-aligned, but it fills the full width anyway.
            textSetting.align = 2
            textSetting.isBold = SettingEnum.Enable
            textSetting.isDoubleWidth = SettingEnum.Enable
            textSetting.isDoubleHeight = SettingEnum.Enable
            val totalDocStr = String.format(("合计欠款金额：%s元"), NumberUtils.toStringDecimal(totalString))
            cmd.append(cmd.getTextCmd(textSetting, totalDocStr))
            cmd.append(cmd.lFCRCmd) //换行
            textSetting.align = 2
            textSetting.isBold = SettingEnum.Disable
            textSetting.isDoubleWidth = SettingEnum.Disable
            textSetting.isDoubleHeight = SettingEnum.Disable
            cmd.append(cmd.getTextCmd(textSetting, "------------------------------------------------"))
            cmd.append(cmd.lFCRCmd) // 换行

            for (customerLogPrintEntity in logList) {
                // The per-customer heading is printed only when custom_id is non-empty. Documents
                // from an entry without an id are listed under the previous heading, or under none
                // at all.
                if (!customerLogPrintEntity.custom_id.isNullOrEmpty()) {
                    textSetting.align = 0
                    textSetting.isBold = SettingEnum.Enable
                    textSetting.isDoubleWidth = SettingEnum.Enable
                    textSetting.isDoubleHeight = SettingEnum.Enable
                    // The heading reuses customTitle, so it follows the same label choice as the
                    // header line. It is printed regardless of the "custom" show_state flag.
                    val customerStr = String.format("%s：%s", customTitle, customerLogPrintEntity.custom_name)
                    cmd.append(cmd.getTextCmd(textSetting, customerStr))
                    cmd.append(cmd.lFCRCmd) // 换行
                }
                val customerDocs = customerLogPrintEntity.customerDocList
                if (customerDocs != null) {
                    for (doc in customerDocs) {
                        // These setting lookups are repeated for every document. Their result does
                        // not change inside the loops.
                        val typeSetting = settingMap["type"]
                        val productNameSetting = settingMap["product_name"]
                        val productQuantitySetting = settingMap["product_quantity"]
                        val productPriceSetting = settingMap["product_price"]
                        val subtotalSetting = settingMap["subtotal"]
                        val productionNameSetting = settingMap["material_name"]
                        val incomeTypeSetting = settingMap["income_type"]

                        textSetting.align = 0
                        textSetting.isBold = SettingEnum.Enable
                        // 期初欠款
                        var date1: String
                        var date2: String
                        textSetting.isDoubleHeight = SettingEnum.Disable
                        textSetting.isDoubleWidth = SettingEnum.Disable
                        // A document whose id is "0" is the opening balance. It prints one bold
                        // line pairing "期初" with its owed amount, and skips the type, income-type
                        // and product sections.
                        if ("0" == doc.id) {
                            date1 = "期初"
                            date2 = String.format("欠款：%s", NumberUtils.toStringDecimal(doc.owed_amount)) + "元"
                            cmd.append(cmd.getTextCmd(textSetting, utils.append(date1, date2)))
                        } else {
                            // 单据类型
                            date1 = String.format("%s  %s", doc.tdate, if (typeSetting?.show_state == "1") doc.deal_type_name else "")
                            date2 = String.format("欠款：%s", NumberUtils.toStringDecimal(doc.owed_amount)) + "元"
                            cmd.append(cmd.getTextCmd(textSetting, utils.append(date1, date2)))
                            // Income-type breakdown lines are printed only for other-receivable
                            // documents that have child entries and have the "income_type" setting
                            // shown. Large font uses appendAverageLager so the columns still fit
                            // at double width.
                            if (OrderJumpUtils.DOC_TYPE_OTHER_RECEIVABLE == doc.deal_type_id && incomeTypeSetting?.show_state == "1") {
                                if (!doc.child.isNullOrEmpty()) {
                                    if (incomeTypeSetting?.print_font == "1") {
                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                        for (child in doc.child!!) {
                                            val incomeType = child.payment_type_name
                                            val price = NumberUtils.toStringDecimal(child.amount) + "元"
                                            cmd.append(cmd.getTextCmd(textSetting, utils.appendAverageLager(incomeType, price)))
                                        }
                                    } else {
                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                        for (child in doc.child!!) {
                                            val incomeType = child.payment_type_name
                                            val price = NumberUtils.toStringDecimal(child.amount) + "元"
                                            cmd.append(cmd.getTextCmd(textSetting, utils.append(incomeType, price)))
                                        }
                                    }
                                }
                            }
                            // 商品信息
                            val products = doc.products
                            if (products != null) {
                                for (product in products) {
                                    // Deposit-return products take their own layout and then
                                    // continue to the next product, so the fixed, bulk and mixed
                                    // formatting below never applies to them. Their name is
                                    // printed only when material_name is shown, and the quantity,
                                    // unit-price and amount line is always printed.
                                    if (OrderJumpUtils.DEAL_TYPE_DEPOSIT_RETURN == doc.deal_type_id) {
                                        date1 = String.format("%s%s", product.packageValue, product.package_unit_name)
                                        date2 = String.format("%s元/%s", NumberUtils.toStringDecimal(product.price),
                                                product.package_unit_name)
                                        val price = String.format("%s元", NumberUtils.toStringDecimal(product.amount))
                                        textSetting.isBold = SettingEnum.Disable
                                        textSetting.align = 0
                                        if (productionNameSetting?.show_state == "1") {
                                            if (productionNameSetting?.print_font == "1") {
                                                textSetting.isDoubleHeight = SettingEnum.Enable
                                                textSetting.isDoubleWidth = SettingEnum.Enable
                                                cmd.append(cmd.getTextCmd(textSetting, utils.append(product.name))) // 押金商品名称
                                                textSetting.isDoubleHeight = SettingEnum.Disable
                                                textSetting.isDoubleWidth = SettingEnum.Disable
                                                cmd.append(cmd.getTextCmd(textSetting, utils.append(date1, date2, price)))
                                            } else {
                                                textSetting.isDoubleHeight = SettingEnum.Disable
                                                textSetting.isDoubleWidth = SettingEnum.Disable
                                                cmd.append(cmd.getTextCmd(textSetting, utils.append(product.name))) // 押金商品名称
                                                cmd.append(cmd.getTextCmd(textSetting, utils.append(date1, date2, price)))
                                            }
                                        } else {
                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                            cmd.append(cmd.getTextCmd(textSetting, utils.append(date1, date2, price)))
                                        }
                                        continue
                                    }
                                    when {
                                        TransformUtil.isFixedMultiUnit(product.is_fixed) || TransformUtil.isFixed(product.is_fixed) -> {
                                            // 定装多单位 || 定装单单位
                                            date2 = NumberUtils.toStringDecimal(product.packageValue) + product.package_unit_name
                                            // The weight is appended only for single-unit fixed
                                            // products when fixed weight is switched on.
                                            // Multi-unit fixed products keep the package count
                                            // alone.
                                            if (SystemSettingsUtils.isOpenFixedWeight() && TransformUtil.isFixed(product.is_fixed)) {
                                                // 开启定装计量
                                                date2 = (date2 + "/" + NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(product.weight)) + SystemSettingsUtils.weightUnit)
                                            }
                                            date1 = String.format("%s元/%s", NumberUtils.toStringDecimal(product.price), product.package_unit_name)
                                        }
                                        TransformUtil.isBulk(product.is_fixed) -> {
                                            // 散装物品 *27 KG  * 4  元 / KG
                                            date2 = NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(product.weight)) + product.out_unit_name
                                            date1 = String.format("%s元/%s", NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(product.price)),
                                                    product.out_unit_name)
                                        }
                                        else -> {
                                            // 散装多单位物品 *1桶/ 27KG  * 4 F / KG
                                            date2 = NumberUtils.toStringDecimal(product.packageValue) + product.package_unit_name + "/" + NumberUtils.toStringDecimal(
                                                    UnitUtils.getWeightWithUnit(product.weight)) + product.out_unit_name
                                            date1 = String.format("%s元/%s", NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(product.price)),
                                                    product.out_unit_name)
                                        }
                                    }
                                    // The nesting below covers each combination of the name,
                                    // quantity, price and subtotal settings being shown or not,
                                    // and large or small. Small-font fields share one row through
                                    // utils.append. A large-font field is printed on its own line
                                    // with its own alignment: quantity left, price centered,
                                    // subtotal right.
                                    var price: String
                                    textSetting.align = 0
                                    textSetting.isBold = SettingEnum.Enable
                                    if (productNameSetting?.show_state == "1") {
                                        if (productNameSetting?.print_font == "1") {
                                            textSetting.isDoubleHeight = SettingEnum.Enable
                                            textSetting.isDoubleWidth = SettingEnum.Enable
                                        } else {
                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                        }
                                        cmd.append(cmd.getTextCmd(textSetting, utils.append(product.name)))
                                    }
                                    // The product name is bold, and the quantity, price and
                                    // subtotal rows that follow are not.
                                    textSetting.isBold = SettingEnum.Disable
                                    if (productQuantitySetting?.show_state == "1") {
                                        textSetting.align = 0
                                        if (productQuantitySetting?.print_font == "1") {
                                            textSetting.isDoubleHeight = SettingEnum.Enable
                                            textSetting.isDoubleWidth = SettingEnum.Enable
                                            cmd.append(cmd.getTextCmd(textSetting, date2))
                                            cmd.append(cmd.lFCRCmd) // 换行
                                            if (productPriceSetting?.show_state == "1") {
                                                if (productPriceSetting?.print_font == "1") {
                                                    textSetting.align = 1
                                                    textSetting.isDoubleHeight = SettingEnum.Enable
                                                    textSetting.isDoubleWidth = SettingEnum.Enable
                                                    cmd.append(cmd.getTextCmd(textSetting, date1))
                                                    cmd.append(cmd.lFCRCmd) // 换行
                                                    if (subtotalSetting?.show_state == "1") {
                                                        if (subtotalSetting?.print_font == "1") {
                                                            textSetting.isDoubleHeight = SettingEnum.Enable
                                                            textSetting.isDoubleWidth = SettingEnum.Enable
                                                        } else {
                                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                                        }
                                                        textSetting.align = 2
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    }
                                                } else {
                                                    if (subtotalSetting?.show_state == "1") {
                                                        if (subtotalSetting?.print_font == "1") {
                                                            textSetting.align = 1
                                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                                            cmd.append(cmd.getTextCmd(textSetting, date1))
                                                            cmd.append(cmd.lFCRCmd) // 换行
                                                            textSetting.align = 2
                                                            textSetting.isDoubleHeight = SettingEnum.Enable
                                                            textSetting.isDoubleWidth = SettingEnum.Enable
                                                            price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                            cmd.append(cmd.getTextCmd(textSetting, price))
                                                            cmd.append(cmd.lFCRCmd) // 换行
                                                        } else {
                                                            textSetting.align = 0
                                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                                            price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                            // With quantity in large font and price small, the
                                                            // price and subtotal share a row, and an empty first
                                                            // column keeps them in the middle and right
                                                            // positions.
                                                            cmd.append(cmd.getTextCmd(textSetting, utils.append("", date1, price)))
                                                        }
                                                    } else {
                                                        textSetting.align = 1
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        cmd.append(cmd.getTextCmd(textSetting, date1))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    }
                                                }
                                            } else {
                                                if (subtotalSetting?.show_state == "1") {
                                                    textSetting.align = 2
                                                    if (subtotalSetting?.print_font == "1") {
                                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                                    } else {
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                    }
                                                    price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                    cmd.append(cmd.getTextCmd(textSetting, price))
                                                    cmd.append(cmd.lFCRCmd) // 换行
                                                }
                                            }
                                        } else {
                                            if (productPriceSetting?.show_state == "1") {
                                                if (productPriceSetting?.print_font == "1") {
                                                    textSetting.align = 0
                                                    textSetting.isDoubleHeight = SettingEnum.Disable
                                                    textSetting.isDoubleWidth = SettingEnum.Disable
                                                    cmd.append(cmd.getTextCmd(textSetting, date2))
                                                    cmd.append(cmd.lFCRCmd) // 换行
                                                    textSetting.align = 1
                                                    textSetting.isDoubleHeight = SettingEnum.Enable
                                                    textSetting.isDoubleWidth = SettingEnum.Enable
                                                    cmd.append(cmd.getTextCmd(textSetting, date1))
                                                    cmd.append(cmd.lFCRCmd) //换行
                                                    if (subtotalSetting?.show_state == "1") {
                                                        textSetting.align = 2
                                                        if (subtotalSetting?.print_font == "1") {
                                                            textSetting.isDoubleHeight = SettingEnum.Enable
                                                            textSetting.isDoubleWidth = SettingEnum.Enable
                                                        } else {
                                                            textSetting.isDoubleHeight = SettingEnum.Disable
                                                            textSetting.isDoubleWidth = SettingEnum.Disable
                                                        }
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    }
                                                } else if (subtotalSetting?.show_state == "1") {
                                                    if (subtotalSetting?.print_font == "1") {
                                                        textSetting.align = 0
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        // Quantity and price share the small row here, and
                                                        // the large-font subtotal follows on its own
                                                        // right-aligned line.
                                                        cmd.append(cmd.getTextCmd(textSetting, utils.append(date2, date1, "")))
                                                        textSetting.align = 2
                                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    } else {
                                                        textSetting.align = 0
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, utils.append(date2, date1, price)))
                                                    }
                                                } else {
                                                    textSetting.align = 0
                                                    textSetting.isDoubleHeight = SettingEnum.Disable
                                                    textSetting.isDoubleWidth = SettingEnum.Disable
                                                    cmd.append(cmd.getTextCmd(textSetting, utils.append(date2, date1, "")))
                                                }
                                            } else {
                                                if (subtotalSetting?.show_state == "1") {
                                                    textSetting.align = 0
                                                    if (subtotalSetting?.print_font == "1") {
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        cmd.append(cmd.getTextCmd(textSetting, utils.append(date2)))
                                                        textSetting.align = 2
                                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    } else {
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, utils.append(date2, "", price)))
                                                    }
                                                } else {
                                                    textSetting.align = 0
                                                    textSetting.isDoubleHeight = SettingEnum.Disable
                                                    textSetting.isDoubleWidth = SettingEnum.Disable
                                                    cmd.append(cmd.getTextCmd(textSetting, utils.append(date2)))
                                                }
                                            }
                                        }
                                    } else {
                                        if (productPriceSetting?.show_state == "1") {
                                            if (productPriceSetting?.print_font == "1") {
                                                textSetting.align = 1
                                                textSetting.isDoubleHeight = SettingEnum.Enable
                                                textSetting.isDoubleWidth = SettingEnum.Enable
                                                cmd.append(cmd.getTextCmd(textSetting, date1))
                                                cmd.append(cmd.lFCRCmd) // 换行
                                                if (subtotalSetting?.show_state == "1") {
                                                    textSetting.align = 2
                                                    if (subtotalSetting?.print_font == "1") {
                                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    } else {
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    }
                                                }
                                            } else {
                                                if (subtotalSetting?.show_state == "1") {
                                                    if (subtotalSetting?.print_font == "1") {
                                                        textSetting.align = 1
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        cmd.append(cmd.getTextCmd(textSetting, date1))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                        textSetting.align = 2
                                                        textSetting.isDoubleHeight = SettingEnum.Enable
                                                        textSetting.isDoubleWidth = SettingEnum.Enable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        cmd.append(cmd.getTextCmd(textSetting, price))
                                                        cmd.append(cmd.lFCRCmd) // 换行
                                                    } else {
                                                        textSetting.align = 0
                                                        textSetting.isDoubleHeight = SettingEnum.Disable
                                                        textSetting.isDoubleWidth = SettingEnum.Disable
                                                        price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                        // Quantity is hidden, so the empty first column
                                                        // keeps the price and subtotal in their usual middle
                                                        // and right positions.
                                                        cmd.append(cmd.getTextCmd(textSetting, utils.append("", date1, price)))
                                                    }
                                                } else {
                                                    textSetting.align = 1
                                                    textSetting.isDoubleHeight = SettingEnum.Disable
                                                    textSetting.isDoubleWidth = SettingEnum.Disable
                                                    cmd.append(cmd.getTextCmd(textSetting, date1))
                                                    cmd.append(cmd.lFCRCmd) // 换行
                                                }
                                            }
                                        } else {
                                            if (subtotalSetting?.show_state == "1") {
                                                textSetting.align = 2
                                                if (subtotalSetting?.print_font == "1") {
                                                    textSetting.isDoubleHeight = SettingEnum.Enable
                                                    textSetting.isDoubleWidth = SettingEnum.Enable
                                                    price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                    cmd.append(cmd.getTextCmd(textSetting, utils.append(price)))
                                                } else {
                                                    textSetting.isDoubleHeight = SettingEnum.Disable
                                                    textSetting.isDoubleWidth = SettingEnum.Disable
                                                    price = NumberUtils.toStringDecimal(product.product_amount) + "元"
                                                    cmd.append(cmd.getTextCmd(textSetting, utils.append(price)))
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // This blank line separates documents. It is also printed after a
                            // document with no products.
                            cmd.append(cmd.lFCRCmd) // 换行
                        }
                    }
                }
                // A dashed separator closes each customer entry, including entries without
                // documents.
                textSetting.align = 0
                textSetting.isBold = SettingEnum.Disable
                textSetting.isDoubleWidth = SettingEnum.Disable
                textSetting.isDoubleHeight = SettingEnum.Disable
                cmd.append(cmd.getTextCmd(textSetting, "------------------------------------------------"))
                cmd.append(cmd.lFCRCmd) // 换行
            }
            val connectState: ConnectStateEnum?
            textSetting.align = 1
            textSetting.isBold = SettingEnum.Disable
            textSetting.isDoubleHeight = SettingEnum.Disable
            textSetting.isDoubleWidth = SettingEnum.Disable
            val support = String.format("技术支持: %s", "示例科技")
            val tel = String.format("  服务热线: %s", "400-000-0000")
            cmd.append(cmd.getTextCmd(textSetting, support + tel))
            // Several blank lines feed the last text past the cutter before allCutCmd cuts the
            // paper.
            textSetting.align = 0
            cmd.append(cmd.lFCRCmd) // 换行
            cmd.append(cmd.lFCRCmd) // 换行
            cmd.append(cmd.lFCRCmd)
            cmd.append(cmd.lFCRCmd) // 换行
            cmd.append(cmd.lFCRCmd) // 换行
            cmd.append(cmd.allCutCmd) // 全切纸
            // The commands are sent only on Connected or Connecting. On NoConnect the user is sent
            // to the printer settings screen, and the built commands are dropped. Any other state,
            // or a null state, does nothing.
            if (rtPrinter != null) {
                connectState = rtPrinter!!.connectState
                if (connectState != null) {
                    when (connectState) {
                        // writeMsgAsync returns before printing finishes, so this method does not
                        // report whether the print succeeded.
                        ConnectStateEnum.Connected -> rtPrinter?.writeMsgAsync(cmd.appendCmds)
                        ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(cmd.appendCmds)
                        ConnectStateEnum.NoConnect -> {
                            ToastUtils.show("蓝牙已断开，请重新连接...")
                            SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)
                        }
                        else -> {}
                    }
                }
            }

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }
}
