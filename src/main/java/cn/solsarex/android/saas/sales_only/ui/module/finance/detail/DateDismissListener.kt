/*
 * Points the date arrow back down whenever the date-range popup closes, including when
 * CustomDateListener dismisses it after a choice.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.widget.ImageView
import android.widget.PopupWindow

import cn.solsarex.android.saas.sales_only.R

class DateDismissListener(private val arrowListener: DateArrowClickListener) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        arrowListener.activity.findViewById<ImageView>(R.id.img_date_arrow).setImageResource(R.mipmap.ic_arrow_down)

    }
}
