package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import android.text.TextUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn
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

  fun printSellReturnOrder(context: Activity, detail: SalesOrderReturn) {
    // The printer is taken from the application only while this field is still null, so the first
    // non-null value is kept for later calls on this instance.
    if (rtPrinter == null) {
      rtPrinter = SaasSalesApp.rtPrinter
    }
    val printUtils = PrintUtils()
    val esc = EscFactory().create()
    esc.append(esc.headerCmd)
    // The GBK charset must be set before any text command is built, or the Chinese labels would
    // not encode; the encoding exception this can raise is caught at the end of the method.
    esc.setChartsetName("GBK")
    //--------------设置打印模式-----------------
    val setting = CommonSetting()
    // An align value of 0 sets the base print mode to left-aligned, before any text settings are
    // applied.
    setting.align = 0
    esc.append(esc.getCommonSettingCmd(setting))
    //设置打印居左
    val textSetting = TextSetting()
    textSetting.bold = SettingEnum.Enable
    textSetting.escFontType = ESCFontTypeEnum.FONT_B_9x24
    try {
      //公司名称 标题 居中间
      textSetting.align = 1
      textSetting.bold = SettingEnum.Enable
      textSetting.doubleHeight = SettingEnum.Enable
      textSetting.doubleWidth = SettingEnum.Enable
      esc.append(esc.getTextCmd(textSetting, SpUtils.getString("sp_company_name") + "退货单"))
      // 换行
      esc.append(esc.lfcrCmd)

      // Double height and width stay on for the customer line and are turned off again before the
      // order details.
      textSetting.align = 0
      textSetting.bold = SettingEnum.NoSetting
      textSetting.doubleHeight = SettingEnum.Enable
      textSetting.doubleWidth = SettingEnum.Enable

      esc.append(esc.lfcrCmd)
      esc.append(
          esc.getTextCmd(textSetting, String.format("客户：%s", detail.custom_name))
      )
      textSetting.align = 0
      textSetting.bold = SettingEnum.NoSetting
      textSetting.doubleHeight = SettingEnum.Disable
      textSetting.doubleWidth = SettingEnum.Disable
      esc.append(esc.lfcrCmd)
      esc.append(
          esc.getTextCmd(
              textSetting,
              printUtils.append(
                  String.format("订单号：%s", detail.order_no),
                  String.format("门店：%s", detail.shop_name)
              )
          )
      )
      esc.append(
          esc.getTextCmd(
              textSetting,
              printUtils.append(
                  String.format("销售员：%s", detail.sell_user_name),
                  String.format("流水号：%s", detail.trace_no)
              )
          )
      )
      esc.append(
          esc.getTextCmd(
              textSetting,
              String.format("日期：%s", detail.create_time)
          )
      )
      // Alignment 1 centres the separator line, and 0 sets it back to the left for the table.
      esc.append(esc.lfcrCmd)
      textSetting.align = 1
      esc.append(
          esc.getTextCmd(
              textSetting,
              "------------------------------------------------"
          )
      )
      esc.append(esc.lfcrCmd)
      textSetting.align = 0
      // Template "2" switches both the header and every product row to the count, weight, returned
      // amount and refund layout. The two branches must keep four columns in the same order.
      val isWz = "2" == SystemSettingsUtils.getSellTemplateId()
      if (isWz) {
        esc.append(esc.getTextCmd(textSetting, printUtils.append1("数量", "重量", "退货量", "退款金额")))
      } else {
        esc.append(esc.getTextCmd(textSetting, printUtils.append1("商品", "退货数量", "退货重量", "退款金额")))
      }
      //商品列表
      var totalAmount = "0"
      var weight = 0.0
      for (i in detail.products.indices) {
        val products = detail.products[i]
        // The running total is kept as a formatted string and parsed back on each pass, so it
        // starts at "0". Amounts of 12.5 and 3 give a total of 15.5.
        totalAmount = NumberUtils.toStringDecimal(
            NumberUtils.add(
                detail.products[i].amount,
                NumberUtils.toDouble(totalAmount)
            )
        )
        var packagesNum = NumberUtils.toStringDecimal(detail.products[i].packageValue)
        var packageWeight = NumberUtils.toStringDecimal(detail.products[i].weightWithUnit)
        val amount = NumberUtils.toStringDecimal(detail.products[i].amount)
        val packageUnit: String
        val unitName: String
        // Each product kind decides which columns show a dash and whether its weight goes into the
        // total. A fixed multi-unit product shows its unit and no weight. A bulk product shows no
        // package count but adds its weight. Other non-fixed products show the package unit and
        // add their weight. A fixed product adds weight only when the fixed-weight setting is on.
        if (TransformUtil.isFixedMultiUnit(detail.products[i].ifFixed)) {
          packageUnit = detail.products[i].unit_name
          packageWeight = "-"
          unitName = ""
        } else {
          if (!detail.products[i].isFixed) {
            if (TransformUtil.isBulk(detail.products[i].ifFixed)) {
              packagesNum = "-"
              weight += NumberUtils.toDouble(detail.products[i].weightWithUnit)
              packageUnit = ""
              unitName = SystemSettingsUtils.getWeightUnit()
            } else {
              packageUnit = detail.products[i].package_unit_name
              weight += NumberUtils.toDouble(detail.products[i].weightWithUnit)
              unitName = SystemSettingsUtils.getWeightUnit()
            }
          } else {
            packageUnit = detail.products[i].package_unit_name
            if (SystemSettingsUtils.isOpenFixedWeight()) {
              unitName = SystemSettingsUtils.getWeightUnit()
              weight += NumberUtils.toDouble(detail.products[i].weightWithUnit)
            } else {
              packageWeight = "-"
              unitName = ""
            }
          }
        }
        //如果产品有下级规格，则拼接到产品下级，eg：萝卜白-三级
        val productName: String
        // A product level name, when present, is joined to the product name with a hyphen.
        if (!TextUtils.isEmpty(detail.products[i].product_level_name)) {
          productName =
              String.format("%s-%s", detail.products[i].name, detail.products[i].product_level_name)
        } else {
          productName = detail.products[i].name
        }
        //如为空，则当作普通打印
        var boardNumber = ""
        // The board number is added only when the board setting is on and the product has one. It
        // is padded with two spaces.
        if (SystemSettingsUtils.isOpenBoard() && !TextUtils.isEmpty(detail.products[i].board_number)) {
          boardNumber = "  ${detail.products[i].board_number}"
        }
        esc.append(
            esc.getTextCmd(
                textSetting,
                String.format(
                    "(%s) %s  %s",
                    i + 1,
                    productName,
                    boardNumber
                )
            )
        )
        esc.append(esc.lfcrCmd)
        if (isWz) {
          // The returned quantity is printed only when a pricing unit is set (id not "0") and the
          // product counts as calibration. Otherwise the column shows "0".
          val weightNum = if (products.compute_price_unit_id != "0" && TransformUtil.isCalibration(products.ifFixed)) {
            NumberUtils.toStringDecimal(products.sales_number) + products.compute_price_unit_name
          } else {
            "0"
          }
          esc.append(esc.getTextCmd(textSetting, printUtils.append1(packagesNum + packageUnit, packageWeight + unitName, weightNum, amount + "元")))
        } else {
          esc.append(esc.getTextCmd(textSetting, printUtils.append1("", packagesNum + packageUnit, packageWeight + unitName, amount + "元")))
        }
        // No line feed is added after the last product, so the separator that follows sits
        // directly under it.
        if (i != detail.products.size - 1) {
          esc.append(esc.lfcrCmd)
        }
      }
      textSetting.align = 1
      esc.append(
          esc.getTextCmd(
              textSetting,
              "------------------------------------------------"
          )
      )
      esc.append(esc.lfcrCmd)
      textSetting.align = 0
      // The weight total appears in the summary only when at least one product added weight.
      // Otherwise only the package count is shown.
      if (weight > 0) {
        esc.append(
            esc.getTextCmd(
                textSetting,
                printUtils.append(
                    "商品合计" + "   "
                        + String.format("%s种  ", detail.products.size)
                        + String.format("%s件/%s" + SystemSettingsUtils.getWeightUnit(), NumberUtils.toStringDecimal(detail.total_package), NumberUtils.toStringDecimal(weight)),
                    NumberUtils.toStringDecimal(totalAmount) + "元"
                )
            )
        )
      } else {
        esc.append(
            esc.getTextCmd(
                textSetting,
                printUtils.append(
                    "商品合计" + "   "
                        + String.format("%s种  ", detail.products.size)
                        + NumberUtils.toStringDecimal(detail.total_package) + "件",
                    NumberUtils.toStringDecimal(totalAmount) + "元"
                )
            )
        )
      }
      textSetting.align = 1
      esc.append(
          esc.getTextCmd(
              textSetting,
              "------------------------------------------------"
          )
      )
      //胶箱
      if (detail.materials != null) {
        // The deposit box table is printed only when the list is present and has entries. Its
        // totals add up the returned count and the returned subtotal of each box.
        if (!detail.materials!!.isEmpty()) {
          textSetting.align = 0
          esc.append(esc.getTextCmd(textSetting, printUtils.append1("胶箱名称", "胶箱数量", "押金", "胶箱押金")))
          var boxTotal = "0"
          var boxPrice = "0"
          for (box in detail.materials!!) {
            boxTotal = NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toDouble(box.return_count), NumberUtils.toDouble(boxTotal)))
            boxPrice = NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toDouble(box.return_subtotal), NumberUtils.toDouble(boxPrice)))
            esc.append(esc.getTextCmd(textSetting, printUtils.append1(
                box.name,
                String.format("%s个", NumberUtils.toStringDecimal(box.return_count)),
                String.format("%s元/个", NumberUtils.toStringDecimal(box.return_deposit)),
                String.format("%s元", NumberUtils.toStringDecimal(box.return_subtotal)))))
          }
          textSetting.align = 1
          esc.append(esc.getTextCmd(textSetting, "------------------------------------------------"))
          esc.append(esc.getTextCmd(textSetting, printUtils.append1(
              "合计",
              String.format("%s个", NumberUtils.toStringDecimal(boxTotal)),
              "",
              String.format("%s元", NumberUtils.toStringDecimal(boxPrice)))))
          textSetting.align = 1
          esc.append(esc.getTextCmd(textSetting, "------------------------------------------------"))
        }
      }
      var debt = ""
      // An account id of "0" is shown as full credit. A non-zero owed amount adds a partial-credit
      // note after the account name.
      if ("0" == detail.account_id) {
        debt = "赊账"
      } else if (NumberUtils.toDouble(detail.owed_amount) != 0.0) {
        debt = detail.account_name + String.format("，部分赊账(%s)", NumberUtils.toStringDecimal(detail.owed_amount))
      } else {
        debt = detail.account_name

      }
      esc.append(esc.lfcrCmd)
      textSetting.doubleHeight = SettingEnum.Enable
      textSetting.doubleWidth = SettingEnum.Enable
      // The refund totals are right-aligned and printed at double size. The size is reset below.
      textSetting.align = 2
      esc.append(
          esc.getTextCmd(
              textSetting,
              String.format("本单应退: %s元", NumberUtils.toStringDecimal(detail.total_amount))
          )
      )
      esc.append(esc.lfcrCmd)
      esc.append(
          esc.getTextCmd(
              textSetting,
              String.format("本单实退: %s元", NumberUtils.toStringDecimal(detail.paid_amount))
          )
      )
      esc.append(esc.lfcrCmd)
      // The amount owed is worked out here as total minus paid, not read from owed_amount. A total
      // of 100 with 60 paid prints 40.
      esc.append(
          esc.getTextCmd(
              textSetting,
              String.format("本单欠款: %s元", NumberUtils.toStringDecimal(NumberUtils.sub(detail.total_amount, detail.paid_amount)))
          )
      )
      esc.append(esc.lfcrCmd)
      textSetting.doubleHeight = SettingEnum.Disable
      textSetting.doubleWidth = SettingEnum.Disable
      textSetting.align = 1
      esc.append(
          esc.getTextCmd(
              textSetting,
              "------------------------------------------------"
          )
      )
      esc.append(esc.lfcrCmd)
      textSetting.align = 0
      esc.append(
          esc.getTextCmd(
              textSetting,
              String.format("结算账户: %s", debt)
          )
      )
      esc.append(esc.lfcrCmd)
      esc.append(
          esc.getTextCmd(
              textSetting,
              String.format("备注: %s", detail.note)
          )
      )
      esc.append(esc.lfcrCmd)
      textSetting.align = 0
      esc.append(
          esc.getTextCmd(
              textSetting,
              "------------------------------------------------"
          )
      )
      esc.append(esc.lfcrCmd)
      esc.append(
          esc.getTextCmd(
              textSetting,
              String.format("技术支持: %s", "示例软件")
                  + String.format("  服务热线: %s", "400-000-0000")
          )
      )
      // Several line feeds move the paper past the last text before the full cut command.
      esc.append(esc.lfcrCmd)
      esc.append(esc.lfcrCmd)
      esc.append(esc.lfcrCmd)
      esc.append(esc.lfcrCmd)
      esc.append(esc.lfcrCmd)
      esc.append(esc.allCutCmd)//切纸

      // Both Connected and Connecting send the whole buffered job. NoConnect shows a toast and
      // opens the printer settings screen. Any other state, including a null printer, prints
      // nothing and says nothing.
      when (rtPrinter?.connectState) {
        ConnectStateEnum.Connected -> rtPrinter?.writeMsgAsync(esc.appendCmds)
        ConnectStateEnum.Connecting -> rtPrinter?.writeMsgAsync(esc.appendCmds)
        ConnectStateEnum.NoConnect -> {
          ToastUtils.show("蓝牙已断开，请重新连接...")
          SettingsPrinterActivity.startActivity(context, Constant.REQUEST_SETTING_PRINTER)//未连接打印需要提示并且跳转
        }
        else -> {
        }
      }
    } catch (e: UnsupportedEncodingException) {
      e.printStackTrace()
    }
  }
}
