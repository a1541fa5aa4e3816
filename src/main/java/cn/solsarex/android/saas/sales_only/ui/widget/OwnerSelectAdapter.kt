/*
 * Binds each Owner into a plain text row by writing its name into the row's single TextView.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Owner
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OwnerSelectAdapter(list: MutableList<Owner>) : BaseQuickAdapter<Owner, BaseViewHolder>(R.layout.item_list_text, list) {
    override fun convert(helper: BaseViewHolder, item: Owner) {
        helper.getView<TextView>(R.id.name).setText(item.name)
    }
}
