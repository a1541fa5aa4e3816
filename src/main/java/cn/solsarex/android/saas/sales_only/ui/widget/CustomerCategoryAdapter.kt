/*
 * Binds customer categories, marking the one whose type_id equals selectId as selected. The
 * selected row gets a visible check image, bold text and color_F40C0C. Every other row gets a
 * hidden image, normal weight and color_1F2A37.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerCategory

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomerCategoryAdapter(list: MutableList<CustomerCategory>) :
    BaseQuickAdapter<CustomerCategory, BaseViewHolder>(R.layout.item_list_customer_category, list), LoadMoreModule {

    //已选客户分类type_id
    var selectId: String? = null

    override fun convert(helper: BaseViewHolder, item: CustomerCategory) {
        val tvCustomerCategoryName = helper.getView<TextView>(R.id.tv_item_name)
        val ivRightImage = helper.getView<ImageView>(R.id.iv_right)

        tvCustomerCategoryName.text = item.name
        // Both branches set all three properties, because recycled holders would otherwise keep
        // the selected look. When selectId is null, an item is highlighted only if its type_id is
        // also null. Changing selectId affects a row only after that row is bound again.
        if (selectId == item.type_id) {
            ivRightImage.visibility = View.VISIBLE
            tvCustomerCategoryName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tvCustomerCategoryName.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_F40C0C
                )
            )
        } else {
            ivRightImage.visibility = View.GONE
            tvCustomerCategoryName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tvCustomerCategoryName.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_1F2A37
                )
            )
        }
    }
}
