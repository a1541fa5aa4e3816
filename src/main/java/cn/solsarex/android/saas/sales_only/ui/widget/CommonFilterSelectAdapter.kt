/*
 * Binds a single-choice filter list. The row whose id equals selectId gets a visible check icon,
 * bold text and the F40C0C color, and every other row reverts to normal style and the 1F2A37
 * color. isShowValue turns the value column on or off for all rows at once. Both fields are read
 * only during binding, so callers must refresh the list after changing them.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CommonFilterSelectAdapter (data: MutableList<CommonFilterSelectEntity>?): BaseQuickAdapter<CommonFilterSelectEntity, BaseViewHolder>(R.layout.item_common_filter_select,data) {

    // Callers also set it in the call form; @JvmName keeps the setter apart from that function.
    @set:JvmName("setSelectIdValue") var selectId: String? = null
    /**
     * This sets the same field in call form and does not notify, so a refresh must follow.
     */
    fun setSelectId(id: String?) { selectId = id }
    var isShowValue = false

    override fun convert(helper: BaseViewHolder, item: CommonFilterSelectEntity) {

        val tvName = helper.getView<TextView>(R.id.tv_name)
        val ivSelect = helper.getView<ImageView>(R.id.iv_select)
        val tvValue = helper.getView<TextView>(R.id.tv_value)

        tvName.text = item.name
        // Rows are recycled, so both branches set icon visibility, typeface and color; without the
        // else branch a reused row would keep the selected styling.
        if (selectId == item.id){
            ivSelect.visibility = View.VISIBLE
            tvName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
        }else{
            ivSelect.visibility = View.GONE
            tvName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_1F2A37))
        }
        // While hidden, tvValue keeps its old text, because the text is rewritten only when the
        // column is shown.
        if (isShowValue){
            tvValue.visibility = View.VISIBLE
            tvValue.text = item.value
        }else{
            tvValue.visibility = View.GONE
        }


    }

}
