/*
 * Renders each GoodsItem of a whole-board sale as a row with a name, a quantity text and a price,
 * each formatted by the item's ifFixed kind as tested through TransformUtil. checkProductNoStock
 * decides per kind whether the item has no stock. When it has none and the no_batch_cancel_stock
 * setting is not "1", the row is greyed, its controls are disabled and its click listener is
 * removed. Rows with stock forward taps on the content view to the adapter's item-click listener.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BoardWholeSellAdapter(data: MutableList<GoodsItem>?) : BaseQuickAdapter<GoodsItem, BoardWholeSellAdapter.Holder>(R.layout.item_board_whole_sell, data) {
    private val isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight()
    override fun convert(helper: Holder, item: GoodsItem) {
        // The row position is stored on the price view at every bind, so the tag always matches
        // the row the recycled holder currently shows.
        helper.tvGoodsPrice.tag = helper.layoutPosition
        //商品名
        val proName = if (TextUtils.isEmpty(item.product_level_name)) {
            item.name
        } else {
            String.format("%s-%s", item.name, item.product_level_name)
        }
        helper.tvName.text = proName

        SpanUtil.setTextColorSpanAfter(helper.tvName, item.name, context.resources.getColor(R.color.color_F40C0C), "-")

        // isCompute is true only when the sell template id is "2", the item passes isCalibration
        // and compute_price_unit_id is not "0". It only matters in the last branch of the price
        // choice.
        val isCompute = if ("2" == SystemSettingsUtils.getSellTemplateId()) {
            (TransformUtil.isCalibration(item.ifFixed) && "0" != item.compute_price_unit_id)
        } else {
            false
        }
        //商品数量
        val goodsNumber = if (TransformUtil.isFixedMultiUnit(item.ifFixed)) { //固定多单位
            NumberUtils.toStringDecimal(item.packageValue) + item.unit_name
        } else if (TransformUtil.isBulk(item.ifFixed)) { //散装
            NumberUtils.toStringDecimal(item.netWeightWithUnit) + SystemSettingsUtils.getWeightUnit()
        } else if (TransformUtil.isFixed(item.ifFixed)) { //固定单位
            if (SystemSettingsUtils.isOpenFixedWeight()) {
                NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name + "\n" +
                        NumberUtils.toStringDecimal(item.netWeightWithUnit) + SystemSettingsUtils.getWeightUnit()
            } else {
                NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name
            }

        } else { //标准品,开启标准品换算
            NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name + "\n" +
                    NumberUtils.toStringDecimal(item.netWeightWithUnit) + SystemSettingsUtils.getWeightUnit()
        }
        // 商品单价
        val goodsPrice = if (TransformUtil.isFixedMultiUnit(item.ifFixed)) { //固定多单位
            item.price//销售单位价格
        } else if (TransformUtil.isBulk(item.ifFixed)) { //散装
            UnitUtils.getPriceWithUnit(false, item.price)
        } else if (TransformUtil.isFixed(item.ifFixed)) { //固定单位
            item.price
        } else { //标准品,开启标准品换算
            if (isCompute) {
                NumberUtils.toStringDecimal(item.sales_price)
            } else {
                UnitUtils.getPriceWithUnit(false, item.price)
            }
        }

        //是否库存不足 并允许批发时自动排除无库存商品设置，如果是固定单位库存为0不能被选择，如果是多单位里面的库存都为0也不能被选择，如果是计重商品,也是不能被选择
        if (checkProductNoStock(item) && SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.no_batch_cancel_stock != "1") {
            helper.tvNoStock.visibility = View.VISIBLE//是否显示"无库存"文字
            helper.tvGoodsPrice.visibility = View.INVISIBLE
            //规格设置为不能点击
            helper.tvGoodsNumber.setTextColor(ContextCompat.getColor(context, R.color.color_9CA3AF))//数量颜色
            helper.tvName.isEnabled = false
            helper.rlGoodsPrice.isEnabled = false
            helper.tvCopy.isEnabled = false
            helper.tvDelete.isEnabled = false
            helper.rlGoodsPrice.isEnabled = false
            // Holders are recycled, so a click listener set while this holder showed an in-stock
            // item must be cleared here, or tapping a no-stock row would still fire.
            helper.getView<View>(R.id.content).setOnClickListener(null)

        } else {
            // This branch restores every state the no-stock branch changes, because a recycled
            // holder may still carry the disabled look.
            helper.tvNoStock.visibility = View.GONE
            helper.tvGoodsPrice.visibility = View.VISIBLE
            //规格设置为可以点击
            helper.tvGoodsNumber.setTextColor(ContextCompat.getColor(context, R.color.color_line_title))//数量颜色
            helper.tvName.isEnabled = true
            helper.rlGoodsPrice.isEnabled = true
            helper.tvCopy.isEnabled = true
            helper.tvDelete.isEnabled = true
            helper.rlGoodsPrice.isEnabled = true
            // The row click listener is set only when the item has stock; out-of-stock rows have it
            // cleared.
            helper.getView<View>(R.id.content).setOnClickListener {
                // helper.layoutPosition is read when the tap happens, not at bind time, so the
                // reported position stays current after rows move.
                getOnItemClickListener()?.onItemClick(this,it,helper.layoutPosition)
            }
        }

        helper.tvGoodsNumber.text = goodsNumber//商品数量
        if (NumberUtils.toDouble(goodsPrice) != 0.0) helper.tvGoodsPrice.text = NumberUtils.toStringDecimal(goodsPrice) else helper.tvGoodsPrice.text = null

    }

    /**
     * 检查商品是否无库存
     * @return true 无库存
     */
    fun checkProductNoStock(stock: GoodsItem):Boolean{
        if (TransformUtil.isFixedMultiUnit(stock.ifFixed)){
            // 整箱、中箱、小箱的库存都为0时才算无库存
            if (NumberUtils.toDouble(stock.maxPackageValue) <= 0 && NumberUtils.toDouble(stock.first_number) <= 0 && NumberUtils.toDouble(stock.second_number) <= 0){
                return true
            }
        }
        if (TransformUtil.isFixed(stock.ifFixed)){
            if (NumberUtils.toInt(stock.maxPackageValue) <= 0){
                return true
            }
        }
        if (TransformUtil.isBulk(stock.ifFixed)){
            if (NumberUtils.toDouble(stock.maxWeight) <= 0){
                return true
            }
        }
        if (TransformUtil.isCalibration(stock.ifFixed)){
            if (NumberUtils.toDouble(stock.maxWeight) <= 0){
                return true
            }
        }
        return false
    }

    private var listener: OnFocusChangeListener? = null

    fun setOnFocusChangeListener(listener: OnFocusChangeListener) {
        this.listener = listener
    }


    interface OnFocusChangeListener {
        fun onFocusChange(position: Int)
    }

    /**
     * Each view is looked up once per holder. The unchecked casts fail when the holder is built if
     * the layout lacks an id or holds a view of another type.
     */
    class Holder(view: View) : BaseViewHolder(view) {
        val tvName = view.findViewById<View>(R.id.tv_name) as TextView
        val tvNoStock = view.findViewById<View>(R.id.tv_no_stock) as TextView
        val tvGoodsNumber = view.findViewById<View>(R.id.tv_goods_number) as TextView
        val rlGoodsPrice = view.findViewById<View>(R.id.rl_goods_price) as RoundRelativeLayout
        val tvGoodsPrice = view.findViewById<View>(R.id.tv_goods_price) as TextView
        val tvCopy = view.findViewById<View>(R.id.tv_copy) as TextView
        val tvDelete = view.findViewById<View>(R.id.tv_delete) as TextView
    }
}
