/*
 * Binds each filter entity into a grid cell and shows only its name; id and value are not used
 * here.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CommonGridAdapter(data: MutableList<CommonFilterSelectEntity>?) :
    BaseQuickAdapter<CommonFilterSelectEntity, BaseViewHolder>(R.layout.item_common_grid, data) {

    override fun convert(helper: BaseViewHolder, item: CommonFilterSelectEntity) {
        helper.setText(R.id.tv_name,item.name)
    }

}
