/*
 * Toggles the dialog's amount breakdown, with dialog.isFold holding the state and flipped after
 * every click. When isFold is true, the click expands the breakdown: the arrow points up and the
 * product total shows. The box and other-fee rows show only when their feature is on and they
 * carry a value. Otherwise, all three rows are hidden and the arrow points down. isBoxHasValue is
 * a shared Ref, so its current element is read at click time.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import kotlin.jvm.internal.Ref

internal class FoldToggleListener(
    private val tvDetail: TextView,
    private val rlProductTotalAmount: RelativeLayout,
    private val rlBox: RelativeLayout,
    private val isBoxHasValue: Ref.BooleanRef,
    private val rlOtherFee: RelativeLayout,
    private val dialog: SalesBrevityCashierDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (dialog.isFold) {
            tvDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up6, 0)

            rlProductTotalAmount.visibility = View.VISIBLE
            rlBox.visibility = if (dialog.isOpenPlasticBox() && isBoxHasValue.element) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The other-fee row needs a non-zero sum over all otherList amounts. For example,
            // amounts of 5 and -5 sum to 0, so the row stays hidden.
            rlOtherFee.visibility = if (dialog.isOpenExtraCharge() && dialog.otherList.map {
                    NumberUtils.toDouble(
                        it.amount
                    )
                }.sum() != 0.0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            tvDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down6, 0)

            rlProductTotalAmount.visibility = View.GONE
            rlBox.visibility = View.GONE
            rlOtherFee.visibility = View.GONE
        }
        // The flip happens after the views are updated, so the next click does the opposite.
        dialog.isFold = !dialog.isFold
    }
}
