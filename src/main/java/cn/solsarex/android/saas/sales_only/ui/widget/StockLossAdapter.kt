/*
 * Binds StockLoss records into the loss-report list layout, with load-more paging mixed in.
 * convert writes labelled order, product, warehouse, quantity, business date and creator text,
 * then toggles the auto-loss tag. It finally hands the state code to showStateText, which sets the
 * label and its colour.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.StockLoss
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class StockLossAdapter(data: MutableList<StockLoss>?) :
    BaseQuickAdapter<StockLoss, BaseViewHolder>(R.layout.item_list_stock_loss, data),
    LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: StockLoss) {
        val tvState = helper.getView<TextView>(R.id.tv_state)
        val tvSotrckNo = helper.getView<TextView>(R.id.tv_stock_no)
        val tvName = helper.getView<TextView>(R.id.tv_products)
        val tvAuto = helper.getView<TextView>(R.id.tv_auto_loss)
        val tvShop = helper.getView<TextView>(R.id.tv_shop)
        val tvStock = helper.getView<TextView>(R.id.tv_stock)
        val tvDate = helper.getView<TextView>(R.id.tv_date)
        tvSotrckNo.text = String.format("单号: %s", item.order_no)
        tvName.text = String.format("商品: %s", item.product_name)
        tvShop.text = String.format("仓库: %s", item.warehouse_name)
        // The quantity is the package count followed by "件". UnitUtils' weight string comes next,
        // with the system weight unit appended directly after it.
        val stockText = String.format(
            "报损数量: %s件%s%s",
            NumberUtils.toStringDecimal(item.total_package),
            UnitUtils.getWeightWithUnit(item.total_weight),
            SystemSettingsUtils.getWeightUnit()
        )
        tvStock.text = stockText
        val createTime = String.format(
            "业务日期: %s   制单人: %s",
            item.tdate,
            item.create_user_name
        )
        tvDate.text = createTime
        // Only an exact "1" shows the auto-loss tag; null or any other value hides it.
        if ("1" == item.is_auto_loss) tvAuto.visibility =
            View.VISIBLE else tvAuto.visibility = View.GONE
        showStateText(tvState, item.state)
    }

    /**
     * Maps the state code to a label and colour. "0" and "3" get their own colours. "7" keeps the
     * default color_9CA3AF. Any other code, including null, also keeps the default colour and is
     * labelled "未知状态".
     */
    private fun showStateText(tv: TextView, state: String?) {
        val stateStr: String
        var stateColor = R.color.color_9CA3AF
        when (state) {
            "0" -> {
                stateStr = "已报损"
                stateColor = R.color.color_0CC276
            }
            "3" -> {
                stateStr = "草稿"
                stateColor = R.color.color_FFAF1A
            }
            "7" -> {
                stateStr = "已撤销"
            }
            else -> {
                stateStr = "未知状态"
            }
        }
        tv.text = stateStr
        // The colour resource is resolved against the adapter's context at bind time.
        tv.setTextColor(ContextCompat.getColor(context, stateColor))
    }
}
