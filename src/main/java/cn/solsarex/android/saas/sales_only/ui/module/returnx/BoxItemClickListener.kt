/*
 * Opens a numeric input dialog for the tapped box, prefilled with its current count. Confirming
 * stores the typed text as the box's count. It then redraws the box list and has the activity
 * recompute its totals and the amount owed.
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx

import android.text.InputType
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * Tapping a returned box asks for its count; the new count updates the row and the totals.
 */
internal class BoxItemClickListener(private val activity: SalesReturnOrderActivity) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes the activity's boxList directly, so the adapter must list boxes in
        // that same order.
        val box = activity.boxList[position]
        MaterialDialog.Builder(activity)
            .inputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            .input(null, box.count, false) { _, input ->
                box.count = input.toString()
                activity.boxAdapter.notifyDataSetChanged()
                activity.setTotalInfo()
                activity.countOweAmount()
            }
            .positiveText("确定")
            .negativeText("取消")
            .show()
    }
}
