package cn.solsarex.android.saas.sales_only.util

import android.app.Activity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import com.rt.printerlibrary.cmd.EscFactory
import com.rt.printerlibrary.enumerate.BmpPrintMode
import com.rt.printerlibrary.enumerate.ConnectStateEnum
import com.rt.printerlibrary.exception.SdkException
import com.rt.printerlibrary.printer.UniversalPrinter
import com.rt.printerlibrary.setting.BitmapSetting
import com.rt.printerlibrary.setting.CommonSetting

class RongDaPrint1 {
    private var rtPrinter: UniversalPrinter? = null

    // Prints base64-encoded images, then sends the commands or asks to reconnect
    // depending on the printer's connection state.
    fun printImage(context: Activity, base64Data: Array<String>) {
        // Cached after the first call, so a printer replaced on SaasSalesApp later is not picked
        // up here.
        if (rtPrinter == null) {
            rtPrinter = SaasSalesApp.rtPrinter
        }
        val cmd = EscFactory().create()
        cmd.append(cmd.headerCmd)
        val settings = CommonSetting()
        settings.align = 0
        cmd.append(cmd.getCommonSettingCmd(settings))
        val bs = BitmapSetting()
        bs.bmpPrintMode = BmpPrintMode.MODE_SINGLE_COLOR
        val width: Int
        width = if (SpUtils.getString("sp_printer_type") == "B") {
            // Limit is in dots at 8 dots per millimetre: type "B" gets 76 * 8 = 608, any other
            // type 98 * 8 = 784.
            76 * 8
        } else {
            98 * 8
        }
        bs.bimtapLimitWidth = width
        for ((i, s) in base64Data.withIndex()) {
            // Skips a data-URI prefix up to the first comma; with no comma indexOf gives -1, so
            // index is 0 and the whole string is decoded.
            val index = s.indexOf(",", 1) + 1
            val bitmap = Base64Transform.base64ToBitmap(2, s.substring(index))
            try {
                cmd.append(cmd.getBitmapCmd(bs, bitmap))
            } catch (e: SdkException) {
                e.printStackTrace()
            }
            cmd.append(cmd.lfcrCmd)
            // Only after the last image, two extra feeds move the paper out before the full cut;
            // an empty array sends no cut.
            if (i == base64Data.size - 1) {
                cmd.append(cmd.lfcrCmd)
                cmd.append(cmd.lfcrCmd)
                cmd.append(cmd.allCutCmd)
            }
        }
        // A null printer or any other state discards the built commands without notice.
        when (rtPrinter?.connectState) {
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
