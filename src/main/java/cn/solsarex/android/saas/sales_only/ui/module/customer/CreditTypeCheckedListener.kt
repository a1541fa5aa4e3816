/*
 * Turns a compound button's checked state into visibility: either the owed-total row and its
 * divider, or the list, never both at once.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

internal class CreditTypeCheckedListener(private val llOwedTotal: LinearLayout, private val viewLineTwo: View, private val recyclerView: RecyclerView) :
        CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // GONE rather than INVISIBLE, so the hidden views also give up their layout space.
        if (isChecked) {
            llOwedTotal.visibility = View.GONE
            viewLineTwo.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            llOwedTotal.visibility = View.VISIBLE
            viewLineTwo.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

}
