/*
 * Binds Stock rows for a FIFO goods picker using the same owner, batch, stock, sold-out, no-batch
 * and selection rules as the common picker, plus an optional board-number line. LoadMoreModule
 * lets the list page in more rows. showBoard is a per-adapter switch from the caller, while the
 * owner-sell and board settings are read once at construction. Every view property is recomputed
 * on each bind because rows are reused.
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
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * showBoard defaults to false, so board numbers stay hidden unless the caller asks for them.
 */
class GoodsSelectFifoAdapter(data: MutableList<Stock>?, private val showBoard: Boolean = false) : BaseQuickAdapter<Stock, BaseViewHolder>(R.layout.item_good_select_fifo, data), LoadMoreModule {

    private val isOwnerSell: Boolean
    /**
     * The board feature switch is captured from system settings once; toggling it later only takes
     * effect in a new adapter.
     */
    private val isOpenBoard: Boolean
    private var selectProduct: List<GoodsItem>? = null

    init {
        isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id")) && "0" != SpUtils.getString("sp_owner_sell_id")
        selectProduct = ArrayList()
        isOpenBoard = SystemSettingsUtils.isOpenBoard()
    }

    /**
     * Replaces the picks by reference and rebinds all rows so their selected markers update.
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
        val tvBoardNum = helper.getView<TextView>(R.id.tv_board_num)

        tvName.text = item.name.trim()
        if (item.isAgent) {
            if (item.isAgentFifo) {//货主先卖
                tvOwner.visibility = View.INVISIBLE
                // When the owner-sell preference is set, the owner text is cleared instead of
                // filled.
                tvSubInfo.text = if (isOwnerSell) null else String.format("货主: %s", item.owner_name)
            } else {//货主后卖
                tvOwner.visibility = View.VISIBLE
                tvOwner.text = if (isOwnerSell) null else String.format("货主: %s", item.owner_name)
                tvSubInfo.text = item.container_no
            }
        } else {//自营商品
            tvOwner.visibility = View.INVISIBLE
            if (item.isSelfFifo) {
                tvSubInfo.text = if (item.is_batch_sell() == "0" && TextUtils.isEmpty(item.batch_number)) null else "自营批"
            } else {
                tvSubInfo.text = item.batch_number
            }
        }

        //设置库存信息
        var sbStock: String
        // Branches: fixed multi-unit shows packages plus sub-units, bulk shows weight only, and
        // fixed shows packages only. Anything else shows packages and weight separated by a slash.
        if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
            //定量多单位为 件+小件 的组合形式
            sbStock = GoodUtil.getMultiUnitStockAttr(item.packageValue, item.first_number, item.second_number, item.unit_list).toString()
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

        // A null selection list leaves every row unselected.
        var isSelected = false
        if (selectProduct != null) {
            for (unselectItem in selectProduct!!) {
                if (GoodUtil.isSameGood(unselectItem, item)) {
                    isSelected = true
                    break
                }
            }
        }

        // The sold-out state takes precedence over the no-batch tag.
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
            // The no-batch tag is skipped when no_batch_cancel_stock is "1", even if
            // checkProductNoStock reports no stock.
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
                if (item.isAgentFifo) {
                    tvSubInfo.setTextColor(context.resources.getColor(R.color.color_30))
                } else {
                    tvSubInfo.setTextColor(context.resources.getColor(R.color.color_67))
                }
            }
        }
        // The board text is written on every bind, and visibility decides whether it shows. It is
        // visible only when the board feature is on, is_board() is "1", showBoard is true and
        // board_number is non-empty. For example, an empty board number hides it even with every
        // switch on.
        tvBoardNum.text = ("板号:" + item.board_number);
        if (isOpenBoard && "1" == item.is_board() && showBoard && !TextUtils.isEmpty(item.board_number)) {
            tvBoardNum.visibility = View.VISIBLE;
        } else {
            tvBoardNum.visibility = View.GONE;
        }


        // This is the last background write, so it is the one kept on the row.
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
