/*
 * Binds each employee as a single text row in item_list_text showing only the name, with load-more
 * support.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Employee

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class EmployeeAdapter(data: MutableList<Employee>?) : BaseQuickAdapter<Employee, BaseViewHolder>(R.layout.item_list_text, data),
        LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: Employee) {
        // The text is overwritten on every bind, so a recycled row never shows the previous
        // employee.
        helper.getView<TextView>(R.id.name).text = item.name
    }
}
