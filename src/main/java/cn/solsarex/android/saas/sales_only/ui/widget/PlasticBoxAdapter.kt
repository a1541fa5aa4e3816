/*
 * Binds plastic-box rows for a list that can page in more items: each row shows the box name and
 * its deposit, formatted through a string resource. A row is also checked against a map keyed by
 * metarial_id; when the map has that key, the row shows the mapped entry's count and a separator
 * line. The map is passed in at construction and can be swapped later with setCheckStates.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PlasticBoxAdapter(list: MutableList<PlasticBox>, checkStates: HashMap<String, PlasticBox>) : BaseQuickAdapter<PlasticBox, BaseViewHolder>(R.layout.item_rv_plastic_box, list), LoadMoreModule {
    private var checkStates: HashMap<String, PlasticBox>

    init {
        this.checkStates = checkStates
    }

    override fun convert(helper: BaseViewHolder, item: PlasticBox) {
        helper.setText(R.id.name, item.name)
        val string: String = SaasSalesApp.mContext!!.getString(R.string.str_plastic_box_deposit)
        val format: String = java.lang.String.format(string, item.deposit)
        helper.setText(R.id.deposit, format)
        // A present key shows the count from the map's entry, not from the row item, so the map's
        // copy of the box is what drives the display.
        if (checkStates.containsKey(item.metarial_id)) {
            helper.setText(R.id.count, java.lang.StringBuilder().append(checkStates.get(item.metarial_id)?.count.toString()).append("").toString())
            helper.getView<View>(R.id.line).visibility = View.VISIBLE
        } else {
            helper.setText(R.id.count, "")
            helper.getView<View>(R.id.line).visibility = View.GONE
        }
    }

    /**
     * Only swaps the reference; rows already bound keep their old text until the caller refreshes
     * the adapter.
     */
    fun setCheckStates(checkStates: HashMap<String, PlasticBox>) {
        this.checkStates = checkStates
    }
}
