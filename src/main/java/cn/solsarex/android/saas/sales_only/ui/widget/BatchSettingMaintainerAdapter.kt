/*
 * Lists employees by name for choosing maintainers, and colors each name by that employee's
 * is_check flag. The library's LoadMoreModule is mixed in for paging.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Employee

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 设为维护人适配器
 */
class BatchSettingMaintainerAdapter(dataList: MutableList<Employee>?) :
        BaseQuickAdapter<Employee, BaseViewHolder>(R.layout.item_batch_setting_maintainer, dataList), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: Employee) {

        val tvName = helper.getView<TextView>(R.id.tv_name)
        tvName.text = item.name
        // The color follows is_check alone, so toggling that flag shows only after the row is
        // rebound.
        if (item.is_check) {
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
        } else {
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_2f))
        }
    }
}
