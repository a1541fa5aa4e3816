/*
 * Lists pricing units to choose from, hides the divider under the last row, and colours the unit
 * whose id matches selectUnitId.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.SalesPriceUnitManagementEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesValuationUnitSelectAdapter(list:MutableList<SalesPriceUnitManagementEntity>?) :BaseQuickAdapter<SalesPriceUnitManagementEntity,BaseViewHolder>(R.layout.item_product_multi_unit_select,list) {

    /**
     * Id of the chosen unit. Setting it triggers no redraw, so the owner must refresh the adapter
     * for the colours to change.
     */
    var selectUnitId:String?=null
    override fun convert(holder: BaseViewHolder, item: SalesPriceUnitManagementEntity) {

        // Only the last row hides its divider; in a three-item list, that is position 2.
        val bGone=holder.layoutPosition==(data.size-1)
        holder.setGone(R.id.line,bGone)
        val textView=holder.getView<TextView>(R.id.tv_unit)
        textView.text=item.unit_name
        // A null or empty selectUnitId highlights nothing, even for an item whose unit_id is also
        // empty.
        val hasSelectUnit=!selectUnitId.isNullOrEmpty()
        if(hasSelectUnit and (selectUnitId==item.unit_id)){
            textView.setTextColor(context.resources.getColor(R.color.color_F40C0C))
        }else{
            textView.setTextColor(context.resources.getColor(R.color.color_2f))
        }
    }
}
