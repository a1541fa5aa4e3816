/*
 * Binds one product line of a customer document per row. It builds the quantity and price texts
 * according to the measuring mode TransformUtil reports from is_fixed: fixed multi-unit, bulk,
 * fixed, or pieces plus weight. Batch number and owner name are merged into one optional
 * extra-info line. Rows whose is_show is not true stay in the list but are collapsed to zero size.
 * LoadMoreModule enables the library's load-more support.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerDocProductEntity
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomerAmountsDetailProductAdapter(list: MutableList<CustomerDocProductEntity>) :
    BaseQuickAdapter<CustomerDocProductEntity, BaseViewHolder>(R.layout.item_customer_amounts_detail_product, list), LoadMoreModule {

    /**
     * The setting is read once when the adapter is created, so a later change only affects
     * adapters built afterwards.
     */
    private var isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight()

    override fun convert(helper: BaseViewHolder, item: CustomerDocProductEntity) {

        // 设置值
        helper.setText(R.id.tv_sort, (helper.layoutPosition + 1).toString() + ". ")
            .setText(R.id.tv_good_name, item.product_name)
            .setText(R.id.tv_total, NumberUtils.toStringDecimal(item.product_amount))

        val tvNumber = helper.getView<TextView>(R.id.tv_number)
        val tvPrice = helper.getView<TextView>(R.id.tv_price)
        val tvOtherInfo = helper.getView<TextView>(R.id.tv_other_info)

        // 复用的条目先清空上一次的内容
        tvOtherInfo.text = ""

        //商品额外信息 批号
        if (TransformUtil.isAgent(item.agent_sell_id)) {
            //批号和货主就用 |  分割组合成一个字符串显示
            if (!item.batch_number.isNullOrEmpty()) {
                // Agent-sold items show the batch number as it is, while non-agent items get a
                // leading space.
                tvOtherInfo.text = item.batch_number
            }

            // The owner name is appended after the batch number when one is present; with no
            // batch number the owner name is shown alone.
            if (!item.owner_name.isNullOrEmpty()) {
                if (tvOtherInfo.text.toString().isNotEmpty()) {
                    tvOtherInfo.text = tvOtherInfo.text.toString() + "  |  " + item.owner_name
                } else {
                    tvOtherInfo.text = item.owner_name
                }
            }
        } else {
            if (!item.batch_number.isNullOrEmpty()) {
                tvOtherInfo.text = " " + item.batch_number
            }
        }

        // Visibility follows the final text, so a row with no batch number, and for agent items no
        // owner name either, drops the line.
        if (tvOtherInfo.text.toString().isEmpty()) {
            tvOtherInfo.visibility = View.GONE
        } else {
            tvOtherInfo.visibility = View.VISIBLE
        }

        // 数量
        var numberStr = ""
        // 单价
        var priceStr = ""

        // 固定多单位商品
        if (TransformUtil.isFixedMultiUnit(item.is_fixed)) {
            // 数量
            numberStr = NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name

            // 单价
            priceStr = NumberUtils.toStringDecimal(item.price)
        }
        // 计重商品
        else if (TransformUtil.isBulk(item.is_fixed)) {
            // 数量
            numberStr = NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.weight)) + item.out_unit_name
            // 单价
            priceStr = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(item.price))

        }
        // 固定商品
        else if (TransformUtil.isFixed(item.is_fixed)) {
            // 数量
            numberStr = NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name

            if (isOpenFixedWeight) {
                // The weight and the unit from the settings are appended straight after the
                // package count with no separator.
                numberStr = numberStr + NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.weight)) + SystemSettingsUtils.getWeightUnit()
            }

            // 单价
            priceStr = NumberUtils.toStringDecimal(item.price)

        }
        // 其他：件数加重量
        else {
            // 数量
            numberStr = NumberUtils.toStringDecimal(item.packageValue) +
                    item.package_unit_name +
                    NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.weight)) +
                    item.out_unit_name
            // 单价
            priceStr = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(item.price))
        }

        // 设置值
        tvNumber.text = numberStr
        tvPrice.text = priceStr


        // The row is hidden both with GONE and with zero width and height, so it takes no space.
        // The visible branch restores all three values because a recycled holder may have been
        // collapsed before.
        val params = helper.itemView.layoutParams as RecyclerView.LayoutParams
        if (item.is_show == true) {
            helper.itemView.visibility = View.VISIBLE
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            helper.itemView.visibility = View.GONE
            params.height = 0
            params.width = 0
        }
    }
}
