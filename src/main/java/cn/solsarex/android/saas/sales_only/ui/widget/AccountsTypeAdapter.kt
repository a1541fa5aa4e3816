/*
 * Lists payment types. The row whose payment_type_id equals selectId shows color_F40C0C text and
 * the iv_check mark, while other rows use color_30 text with the mark hidden. LoadMoreModule lets
 * the list attach the library's load-more footer.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AccountsType

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AccountsTypeAdapter(data: MutableList<AccountsType>) :
    BaseQuickAdapter<AccountsType, BaseViewHolder>(R.layout.item_list_text, data),
    LoadMoreModule {

    var selectId: String? = null

    override fun convert(holder: BaseViewHolder, item: AccountsType) {
        val tvName = holder.getView<TextView>(R.id.name)
        val ivCheck = holder.getView<ImageView>(R.id.iv_check)
        tvName.text = item.name
        // selectId here holds a payment type id, not an account id. Both branches set color and
        // visibility, so recycled rows reset.
        if (selectId == item.payment_type_id) {
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
            ivCheck.visibility = View.VISIBLE
        } else {
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_30))
            ivCheck.visibility = View.GONE
        }
    }
}
