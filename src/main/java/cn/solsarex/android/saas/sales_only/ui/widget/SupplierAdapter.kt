/*
 * Shows a supplier's name and phone in each row, and adds the library's LoadMoreModule so the list
 * can page in more suppliers.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Supplier

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 供应商列表
 */
class SupplierAdapter(data: MutableList<Supplier>?) : BaseQuickAdapter<Supplier, BaseViewHolder>(R.layout.item_list_supplier, data), LoadMoreModule {

    /**
     * Both fields are rewritten on every bind, so a recycled row shows only this supplier's
     * values.
     */
    override fun convert(helper: BaseViewHolder, item: Supplier) {

        val tvName = helper.getView<TextView>(R.id.tv_name)
        val tvPhone = helper.getView<TextView>(R.id.tv_phone)

        tvName.text = item.name
        tvPhone.text = item.phone
    }

}
