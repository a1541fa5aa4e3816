/*
 * Splits the city list into headers and city rows; the section adapter calls convertHeader for
 * items flagged as headers and convert for the rest, each with its own layout.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CitySelectMultiEntity

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CitySelectAdapter(data: MutableList<CitySelectMultiEntity>) : BaseSectionQuickAdapter<CitySelectMultiEntity, BaseViewHolder>(
    R.layout.item_city_header, R.layout.item_city_select, data) {
    override fun convertHeader(helper: BaseViewHolder, item: CitySelectMultiEntity) {
        // Header rows use only the header text.
        helper.getView<TextView>(R.id.tv_header).text = item.header
    }

    override fun convert(helper: BaseViewHolder, item: CitySelectMultiEntity) {
        val citySelectEntity = item.citySelectEntity
        // When citySelectEntity is null, the safe call passes null as the name text.
        helper.setText(R.id.tv_name, citySelectEntity?.name)
    }
}
