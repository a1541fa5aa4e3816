/*
 * Opens a date picker for one ShopInitAmount row, starting from the date text currently shown. The
 * picked date comes back through a ShopInitAmountDateSetListener, which holds this listener to
 * reach the row's tvDate and item.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import androidx.fragment.app.FragmentActivity
import android.view.View
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.entity.ShopInitAmount
import cn.solsarex.android.saas.sales_only.util.DatePickerDialogUtils

internal class ShopInitAmountDateClickListener(internal val adapter: ShopInitAmountAdapter, internal val tvDate: TextView, internal val item: ShopInitAmount) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The cast throws if the adapter context is not a FragmentActivity.
        val fragmentManager = (adapter.context as FragmentActivity).supportFragmentManager
        DatePickerDialogUtils.show(fragmentManager, ShopInitAmountDateSetListener(this), tvDate.text.toString())
    }

}
