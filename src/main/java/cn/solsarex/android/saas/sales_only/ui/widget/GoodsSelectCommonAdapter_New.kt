/*
 * Binds each Stock row of a goods-picking list: the name, an owner or batch line, a stock string
 * built from the item's unit type, a type tag, a state tag and a selected marker. The owner-sell
 * flag is read once from preferences when the adapter is built, while shop settings are read on
 * each bind. Callers pass the current picks through setSelectList, and convert checks every row
 * against that list. Each bind sets every visual property again because row views are reused.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Description: 商品选择列表适配器
 */
class GoodsSelectCommonAdapter_New(data: MutableList<Stock>?) : BaseQuickAdapter<Stock, BaseViewHolder>(R.layout.item_good_select_fifo, data) {

    /**
     * True when the stored sp_owner_sell_id is non-empty and not "0"; while true, owner labels are
     * left blank. It is fixed at construction, so a later change to that preference only affects a
     * newly built adapter.
     */
    private val isOwnerSell: Boolean
    /**
     * Picks that rows are matched against; null counts as nothing selected.
     */
    private var selectProduct: List<GoodsItem>? = null

    init {
        selectProduct = ArrayList()
        isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id")) && "0" != SpUtils.getString("sp_owner_sell_id")
    }

    /**
     * Keeps the given list by reference and redraws every row, since any row's selected state may
     * change. Later edits the caller makes to the same list show only after another refresh.
     */
    fun setSelectList(selectProduct: List<GoodsItem>?) {
        this.selectProduct = selectProduct
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Stock) {
        val vgRoot = helper.getView<ViewGroup>(R.id.vg_root)
        val tvName = helper.getView<TextView>(R.id.name)
        val tvGoodsFixed = helper.getView<RoundTextView>(R.id.tv_goods_fixed)
        val tvOwner = helper.getView<TextView>(R.id.tv_owner)
        val tvSubInfo = helper.getView<TextView>(R.id.tv_sub_info)
        val tvStock = helper.getView<TextView>(R.id.tv_stock)
        val ivSelectTag = helper.getView<ImageView>(R.id.iv_select_tag)
        val tvStockTag = helper.getView<TextView>(R.id.tv_stock_tag)

        tvName.text = item.name.trim()
        // For agent goods, FIFO rows put the owner on the sub-info line and hide the owner view
        // (INVISIBLE keeps its space). Other agent rows show the owner view and use the sub-info
        // line for the container number.
        if (item.isAgent) {
            if (item.isAgentFifo) {//货主先卖
                tvOwner.visibility = View.INVISIBLE
                tvSubInfo.text = if (isOwnerSell) null else String.format("货主: %s", item.owner_name)
            } else {//货主后卖
                tvOwner.visibility = View.VISIBLE
                tvOwner.text = if (isOwnerSell) null else String.format("货主: %s", item.owner_name)
                tvSubInfo.text = item.container_no
            }
        } else {//自营商品
            tvOwner.visibility = View.INVISIBLE
            // Self-operated FIFO rows get no sub-info only when is_batch_sell() is "0" and the
            // batch number is empty. Any other case shows the fixed self-batch label; for example,
            // "1" with an empty batch number still shows it.
            if (item.isSelfFifo) {
                tvSubInfo.text = if (item.is_batch_sell() == "0" && TextUtils.isEmpty(item.batch_number)) null else "自营批"
            } else {
                tvSubInfo.text = item.batch_number
            }
        }

        //设置库存信息
        var sbStock: String
        // The unit type from ifFixed is tested in this order: fixed multi-unit, bulk, fixed, and
        // anything else as multi-unit. In the last case a package value of 3, unit 件 and weight 15
        // are joined as formatted 3, 件, a slash, formatted 15, then the weight unit from settings.
        if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
            //定量多单位为 件+小件 的组合形式
            sbStock = GoodUtil.getMultiUnitStockAttr(item.packageValue, item.first_number, item.second_number, item.unit_list).toString()
            // An empty multi-unit string becomes "0件", so the stock cell is never blank.
            if (TextUtils.isEmpty(sbStock)) {
                //库存为空时显示0件
                sbStock = "0件"
            }
        } else if (TransformUtil.isBulk(item.ifFixed)) {//散装为 小件+重量 的组合形式
            sbStock = NumberUtils.toStringDecimal(item.weightWithUnit) + SystemSettingsUtils.getWeightUnit()
        } else if (TransformUtil.isFixed(item.ifFixed)) {//定量 : 包装件数
            sbStock = NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name
        } else {//多单位 ： 包装件数 + （小件+重量）
            sbStock = NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name + "/" + NumberUtils.toStringDecimal(item.weightWithUnit) + SystemSettingsUtils.getWeightUnit()
        }

        GoodUtil.setGoodFix(context, item.ifFixed, tvGoodsFixed)
        tvStock.text = sbStock

        // Linear scan with GoodUtil.isSameGood that stops at the first match.
        var isSelected = false
        if (selectProduct != null) {
            for (unselectItem in selectProduct!!) {
                if (GoodUtil.isSameGood(unselectItem, item)) {
                    isSelected = true
                    break
                }
            }
        }

        // Sold-out is checked first, so a sold-out row shows only that tag even when it also has
        // no stock.
        if ("1" == item.is_finish()) {
            //已售罄
            tvStockTag.visibility = View.VISIBLE
            tvStockTag.text = "已售罄"
            tvName.setTextColor(context.resources.getColor(R.color.color_aa))
            tvOwner.setTextColor(context.resources.getColor(R.color.color_aa))
            tvSubInfo.setTextColor(context.resources.getColor(R.color.color_aa))
            tvStock.setTextColor(context.resources.getColor(R.color.color_aa))
            vgRoot.setBackgroundResource(R.drawable.shape_rec_f0f0f0_str_1_cdcdcd_r0)

        } else {
            // The no-batch tag needs both no stock per GoodUtil.checkProductNoStock and
            // no_batch_cancel_stock not equal to "1". With that setting on, an empty-stock row is
            // styled as normal.
            val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
            //没有库存 and 不开启“无批次默认不扣库存”功能,则显示必须添加批次信息
            if (GoodUtil.checkProductNoStock(item) && "1" != shopSetEntity.no_batch_cancel_stock) {
                //可用数量<=0显示没有批次
                tvStockTag.visibility = View.VISIBLE
                tvStockTag.text = "没有批次"
                tvName.setTextColor(context.resources.getColor(R.color.color_aa))
                tvOwner.setTextColor(context.resources.getColor(R.color.color_aa))
                tvSubInfo.setTextColor(context.resources.getColor(R.color.color_aa))
                tvStock.setTextColor(context.resources.getColor(R.color.color_aa))
                vgRoot.setBackgroundResource(R.drawable.shape_rec_f0f0f0_str_1_cdcdcd_r0)

            } else {
                //能显示商品，需要修改背景颜色，有特殊情况还需要修改名字上色
                tvStockTag.visibility = View.GONE
                tvName.setTextColor(context.resources.getColor(R.color.color_text_dark))
                tvOwner.setTextColor(context.resources.getColor(R.color.color_88))
                tvStock.setTextColor(context.resources.getColor(R.color.color_30))
                vgRoot.setBackgroundResource(R.drawable.shape_rec_str_0_5_cd_r0)
                // This colour depends on isAgentFifo alone, so it is tested for self-operated rows
                // too.
                if (item.isAgentFifo) {
                    tvSubInfo.setTextColor(context.resources.getColor(R.color.color_30))
                } else {
                    tvSubInfo.setTextColor(context.resources.getColor(R.color.color_67))
                }
            }
        }

        // This runs after the state styling, so the background set here is the one the row keeps
        // in every case.
        if (isSelected) {
            //选中状态样式
            vgRoot.setBackgroundResource(R.drawable.shape_rec_ffffff_str_4_f40c0c_r0)
            ivSelectTag.visibility = View.VISIBLE
        } else {
            //非选中状态样式
            vgRoot.setBackgroundResource(R.drawable.shape_rec_str_0_5_cd_r0)
            ivSelectTag.visibility = View.GONE
        }
    }
}
