/*
 * Binds stock rows for the loss list on the same row layout as GoodsRightGiveAdapter and supports
 * load-more paging through LoadMoreModule. Each row shows a marker when GoodUtil.isSameGood
 * matches the stock against any item in the current order list. setCheckStates swaps in a new list
 * and redraws all rows, which is how callers refresh the markers after the order changes.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsRightLossAdapter(data: MutableList<Stock>?,
                            private var salesOrderItemList: MutableList<GoodsItem>) : BaseQuickAdapter<Stock, BaseViewHolder>(R.layout.item_list_goods_right_loss, data), LoadMoreModule {


    /**
     * The reference is stored, not copied, so later edits to the passed list appear on the next
     * bind. The full refresh is needed because any row's marker may flip.
     */
    fun setCheckStates(salesOrderItemList: MutableList<GoodsItem>) {
        this.salesOrderItemList = salesOrderItemList
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Stock) {
        val ivPic = helper.getView<ImageView>(R.id.iv_pic)
        val tvGoodFix = helper.getView<RoundTextView>(R.id.tv_goods_fixed)
        val ivAgent = helper.getView<ImageView>(R.id.iv_agent)
        val tvName = helper.getView<TextView>(R.id.tv_goods_name)
        val tvCode = helper.getView<TextView>(R.id.tv_code)
        val tvBatch = helper.getView<TextView>(R.id.tv_number)
        val tvQuantity = helper.getView<TextView>(R.id.tv_quantity)
        val tvWeight = helper.getView<TextView>(R.id.tv_weight)
        val ivSelOrUn = helper.getView<ImageView>(R.id.iv_unselected)

        ImageLoader.getInstance().load(item.img_url).into(ivPic)
        GoodUtil.setGoodFix(context, item.ifFixed, tvGoodFix)
        ivAgent.visibility = if (item.isAgent) View.VISIBLE else View.GONE
        // The name is forced non-null, so a Stock with a null name throws during binding.
        tvName.text = item.name!!.trim()
        val tmpCode = String.format("速记码：%s", item.sku)
        tvCode.text = tmpCode
        if (item.isAgent) {
            val batchNo = String.format("代卖批次：%s", item.container_no)
            tvBatch.text = batchNo
        } else {
            val batchNo = String.format("自营批次：%s", item.batch_number)
            tvBatch.text = batchNo
        }
        var quantityStr: String? = "0"
        // Four cases, checked in order: fixed multi-unit shows stock_package_show only, bulk shows
        // weight only, fixed shows packageValue with package_unit_name only, and any other value
        // shows both. For example, packageValue 3 with unit name "box" gives the quantity label
        // followed by 3box, if toStringDecimal renders 3 as "3".
        if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
            tvQuantity.visibility = View.VISIBLE
            tvWeight.visibility = View.GONE
            quantityStr = item.stock_package_show
        } else if (TransformUtil.isBulk(item.ifFixed)) {
            tvQuantity.visibility = View.GONE
            tvWeight.visibility = View.VISIBLE
        } else if (TransformUtil.isFixed(item.ifFixed)) {
            tvQuantity.visibility = View.VISIBLE
            tvWeight.visibility = View.GONE
            quantityStr = NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name
        } else {
            tvQuantity.visibility = View.VISIBLE
            tvWeight.visibility = View.VISIBLE
            quantityStr = NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name
        }
        // Weight text is always formatted, even when hidden, so recycled rows never carry another
        // stock's weight.
        val weightUnit = SystemSettingsUtils.getWeightUnit()
        val weightFormatText = "重量：%s" + weightUnit
        val weightText = String.format(weightFormatText, item.weightWithUnit)
        tvWeight.text = weightText
        val quantityText = String.format("数量：%s", quantityStr)
        tvQuantity.text = quantityText
        var result = false
        // Stops at the first matching order item. A null or empty list is not possible here, and
        // an empty one simply hides every marker.
        for (existItem in salesOrderItemList) {
            if (GoodUtil.isSameGood(existItem, item)) {
                result = true
                break
            }
        }
        if (result) {
            ivSelOrUn.visibility = View.VISIBLE
        } else {
            ivSelOrUn.visibility = View.GONE
        }
    }
}
