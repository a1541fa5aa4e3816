/*
 * Lists employees as plain name rows for selecting a maintainer, with no selection styling and no
 * paging module.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Employee

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 选择维护人适配器
 */
class BatchSettingMaintainerSelectAdapter(dataList: MutableList<Employee>?) :
    BaseQuickAdapter<Employee, BaseViewHolder>(R.layout.item_batch_setting_maintainer_select, dataList) {
    override fun convert(helper: BaseViewHolder, item: Employee) {
        helper.getView<TextView>(R.id.tv_name).text = item.name
    }
}
