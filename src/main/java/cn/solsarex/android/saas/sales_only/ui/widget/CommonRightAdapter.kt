/*
 * Renders stock in a grid row with a checkbox and a check image that reflect whether the stock is
 * in a map of selected items shared with the caller. The map is read through keys built by
 * getRightKey, so whoever fills the map must build keys the same way. setCheckStates swaps in
 * another map, and rows show it only once they are rebound.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

class CommonRightAdapter(data: MutableList<Stock>?, private var checkStates: LinkedHashMap<String, Stock>) : BaseQuickAdapter<Stock, BaseViewHolder>(R.layout.item_grid_common_right, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: Stock) {
        val tvGoodsFix = helper.getView<RoundTextView>(R.id.tv_goods_fixed)
        val iv_agent = helper.getView<ImageView>(R.id.iv_agent)
        val tv_name = helper.getView<TextView>(R.id.tv_bottom_title)
        val ivSelect = helper.getView<CheckBox>(R.id.cb_select)
        val imgSelect = helper.getView<ImageView>(R.id.img_select)

        GoodUtil.setGoodFix(context, item.ifFixed, tvGoodsFix)
        iv_agent.visibility = if (item.isAgent) View.VISIBLE else View.GONE

        // Agent stock is labelled by container number and owner name, other stock by batch number
        // with an empty owner part; e.g. agent stock with container C1 and owner O gives "name  C1
        // O".
        val batch_number = if (item.isAgent) item.container_no else item.batch_number
        val owner_name = if (item.isAgent) item.owner_name else ""
        tv_name.text = String.format("%s  %s  %s", item.name.trim(), batch_number, owner_name)


        // The box is checked exactly when the map holds this item's key; the stored Stock value is
        // never read.
        ivSelect.isChecked = checkStates[getRightKey(item)] != null

        if (ivSelect.isChecked) {
            imgSelect.visibility = View.VISIBLE
        } else {
            imgSelect.visibility = View.GONE
        }
    }

    /**
     * Only replaces the reference and does not notify the adapter, so callers must refresh rows
     * themselves.
     */
    fun setCheckStates(checkStates: LinkedHashMap<String, Stock>) {
        this.checkStates = checkStates
    }

    /**
     * Agent stock keys join container_no and product_id, other stock joins batch_number and
     * product_id with no separator, e.g. batch B7 and product 12 give "B712".
     */
    private fun getRightKey(stock: Stock): String {
        return if (stock.isAgent) stock.container_no + stock.product_id else stock.batch_number + stock.product_id
    }

}
