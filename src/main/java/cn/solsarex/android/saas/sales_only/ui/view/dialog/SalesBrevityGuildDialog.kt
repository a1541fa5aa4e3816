/*
 * Shows a full-screen guide dialog with a transparent window and 34dp side padding, offering to
 * open the sale bill mode settings or simply close. As soon as its view is built it tells the
 * server the tip has been shown and, once the server accepts, records the same flag locally
 * through SalesSettingsUtils, whichever button is later pressed.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.ui.module.settings.SettingSaleBillModeActivity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import com.blankj.utilcode.util.SizeUtils

/**
 *<pre>
 *    desc   : 销售简洁版引导弹框
 *</pre>
 */

class SalesBrevityGuildDialog: DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requested before any content exists, because window features cannot be requested once
        // the dialog's content view has been set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(0x0000))
            window.decorView.setPadding(SizeUtils.dp2px(34f),0,SizeUtils.dp2px(34f),0)
            val layoutParams = window.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        val view = inflater.inflate(R.layout.layout_sales_brevity_guild_dialog, container)
        initView(view)
        return view
    }

    private fun initView(view:View){
        // Back presses and outside taps do not close the dialog, so only the two buttons below can
        // dismiss it.
        isCancelable = false
        val tvLook = view.findViewById<TextView>(R.id.tv_look)
        val tvKnown = view.findViewById<RoundTextView>(R.id.tv_cancel)
        tvLook.setOnClickListener {
            // Starts the settings screen first and then closes the dialog.
            SettingSaleBillModeActivity.start(activity)
            dismiss()
        }
        tvKnown.setOnClickListener {
            dismiss()
        }
        // The server update starts when the view is created, not when a button is tapped.
        updateSalesSettings()
    }

    private fun updateSalesSettings() {
        val salesSettings = SalesSettingsUtils.getSystemSettings()
        // Sets the tip flag, stored as the string "1", on the settings object before sending it.
        salesSettings.set_show_tip("1")
        SystemConfigService.updateSalesSettings(salesSettings)
            .compose(ResponseTransformer.transform())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSucceed(data: Any?) {
                    // Only this success callback is overridden, so the local flag changes only
                    // after the server accepts the update.
                    SalesSettingsUtils.setSellShowTip(true)
                }
            })
    }


    companion object {
        fun newInstance(): SalesBrevityGuildDialog {
            return SalesBrevityGuildDialog()
        }
    }
}
