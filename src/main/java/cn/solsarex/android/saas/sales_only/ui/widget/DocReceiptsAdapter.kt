/*
 * Extends the CustomerDocAdapter row with a visible checkbox bound to item.isChecked. User taps
 * are reported through onCheckedListener so a screen can react when the selection changes.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.LinearLayout

import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc

import com.chad.library.adapter.base.module.LoadMoreModule

class DocReceiptsAdapter(data: MutableList<CustomerDoc>?) : CustomerDocAdapter(data), LoadMoreModule {
    /**
     * super.convert runs first, so the checkbox and margin settings below override whatever the
     * base binding set.
     */
    override fun convert(holder: Holder, item: CustomerDoc) {
        super.convert(holder, item)
        holder.checkBox.visibility = View.VISIBLE
        holder.checkBox.isChecked = item.isChecked

        // The listener is replaced on each bind, so it writes to the item now shown. Setting
        // isChecked in code does not fire a click listener, so only user taps update the model and
        // notify.
        holder.checkBox.setOnClickListener {
            item.isChecked = holder.checkBox.isChecked
            onCheckedListener?.onChecked()
        }

        // The 16 dp padding enlarges the checkbox. The cast below requires vgContent's parent to
        // be a LinearLayout, and it clears the start margin.
        val padding = UiUtils.dp2px(16F)
        holder.checkBox.setPadding(padding, padding, padding, padding)
        (holder.vgContent.layoutParams as LinearLayout.LayoutParams).marginStart = 0
    }

    /**
     * Optional; when null, taps still update item.isChecked but no one is told.
     */
    var onCheckedListener: OnCheckedListener? = null
    interface OnCheckedListener{
        fun onChecked()
    }
}
