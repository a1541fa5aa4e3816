/*
 * Binds each Stock row of a goods-selection list, built on BaseQuickAdapter with load-more
 * support. Two mode flags are read once when the adapter is built, while the shop settings are
 * read again on every bind. convert fills in the name and a batch line whose content depends on
 * agent, FIFO and owner-sell mode. It also sets an optional board number, a stock text chosen by
 * packaging kind, a sold-out or no-stock tag that greys the row, and a highlight when the item
 * matches the current selection. setSelectList swaps the selection and redraws every row.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.sales

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesBrevityGoodSelectAdapter(data: MutableList<Stock>?) : BaseQuickAdapter<Stock, BaseViewHolder>(R.layout.item_sales_brevity_good_select, data), LoadMoreModule {
   /**
    * Matched against each row with GoodUtil.isSameGood; a null list means no row is highlighted.
    */
   private var selectProduct: List<GoodsItem>? = ArrayList()//已选中
   /**
    * Only read inside convert, so a new value shows on a row the next time that row is bound.
    */
   var showBoard = false //是否显示板号

   private var isOwnerSell = false // 是只卖货模式
   private var isOpenBoard = false


   init {
      // Both flags are fixed for the life of this adapter. isOwnerSell is true only for a stored
      // id that is neither empty nor "0": "0" gives false, "15" gives true.
      isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id"))
              && "0" != SpUtils.getString("sp_owner_sell_id")
      isOpenBoard = SystemSettingsUtils.isOpenBoard()
   }

   /**
    * 设置选中的集合
    */
   fun setSelectList(selectProduct: List<GoodsItem>?) {
      this.selectProduct = selectProduct
      // A full refresh is used because any row may gain or lose its highlight.
      notifyDataSetChanged()
   }


   override fun convert(helper: BaseViewHolder, item: Stock) {

      val rootLayout = helper.getView<RoundLinearLayout>(R.id.vg_root) //根布局
      val tvName = helper.getView<TextView>(cn.solsarex.android.saas.sales_only.R.id.tv_name) //商品名
      val tvBatchInfo = helper.getView<TextView>(R.id.tv_batch_info) //商品批次
      val tvBoardNum = helper.getView<TextView>(R.id.tv_board_num) //商品板号
      val tvStock = helper.getView<TextView>(R.id.tv_stock) //商品库存

      val tvStockTag = helper.getView<RoundTextView>(R.id.tv_stock_tag) //已售罄/无库存

      tvName.text = item.name.trim()

      /*
       * 批次信息
       */

      tvBatchInfo.visibility = if (isOwnerSell && item.isAgent && item.isAgentFifo) View.GONE else View.VISIBLE
      // Agent stock with FIFO shows the owner name, and the line is hidden in owner-sell mode.
      // Other agent stock shows the container number alone in owner-sell mode, or else the
      // container number followed by the owner name in a darker colour through Html.fromHtml.
      // Self-run stock shows a fixed label for FIFO, otherwise its batch number.
      if (item.isAgent) {
         if (item.isAgentFifo) tvBatchInfo.text = item.owner_name //先进先出，只显示业主
         else if (isOwnerSell) tvBatchInfo.text = item.container_no //只卖货模式，只显示一个批次号
         else tvBatchInfo.text = Html.fromHtml(item.container_no + "  <font color='#374151'>" + item.owner_name + "</font>") //批次号 - 业主名
      } else {
         if (item.isSelfFifo) tvBatchInfo.text = "自营批"
         else tvBatchInfo.text = item.batch_number
      }

      /*
       * 板号
       */
      if (isOpenBoard && "1" == item.is_board && showBoard && !TextUtils.isEmpty(item.board_number)) {
         // Shown only when all four hold: boards are enabled, is_board is "1", showBoard is set
         // and board_number is not empty; otherwise the view is hidden, so a recycled row loses an
         // earlier board number.
         tvBoardNum.text = "板号:" + item.board_number
         tvBoardNum.visibility = View.VISIBLE
      } else
         tvBoardNum.visibility = View.GONE

      /*
       * 库存
       */
      tvStock.text = when {
         // The ifFixed checks run in this order and the first match wins. Fixed multi-unit text
         // comes from GoodUtil and falls back to "0件" when empty; the last branch joins count,
         // package unit, weight and weight unit with no separator.
         TransformUtil.isFixedMultiUnit(item.ifFixed) -> {
            val temp = GoodUtil.getMultiUnitStockAttr(item.packageValue, item.first_number, item.second_number, item.unit_list).toString()
            if (TextUtils.isEmpty(temp)) "0件" else temp
         }
         TransformUtil.isBulk(item.ifFixed) -> NumberUtils.toStringDecimal(item.weightWithUnit) + SystemSettingsUtils.getWeightUnit() //散装 直接显示重量
         TransformUtil.isFixed(item.ifFixed) -> NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name
         else -> NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name + NumberUtils.toStringDecimal(item.weightWithUnit) + SystemSettingsUtils.getWeightUnit() //先显示件数再显示重量
      }

      /*
       * 根据item类型设置相应的tag
       */
      if ("1" == item.is_finish) {
         //已售罄
         tvStockTag.visibility = View.VISIBLE
         // A sold-out flag of "1" takes precedence, and the no-stock check below is not run at
         // all.
         tvStockTag.text = "已售罄"

         tvName.setTextColor(ContextCompat.getColor(context, R.color.color_9CA3AF))
         tvBatchInfo.setTextColor(ContextCompat.getColor(context, R.color.color_9CA3AF))
         tvBoardNum.setTextColor(ContextCompat.getColor(context, R.color.color_9CA3AF))

         tvStock.visibility = View.GONE
      } else {
         // Reread from SpUtils on each bind; when no_batch_cancel_stock is "1", an item with no
         // stock is drawn as a normal row.
         val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
         if (GoodUtil.checkProductNoStock(item) && "1" != shopSetEntity.no_batch_cancel_stock) { //无库存 且 未开启no_batch_cancel_stock设置
            //无库存
            tvStockTag.visibility = View.VISIBLE
            tvStockTag.text = "无库存"

            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_9CA3AF))
            tvBatchInfo.setTextColor(ContextCompat.getColor(context, R.color.color_9CA3AF))
            tvBoardNum.setTextColor(ContextCompat.getColor(context, R.color.color_9CA3AF))

            tvStock.visibility = View.GONE
         } else {
            // Recycled view holders may carry a visible tag, grey text and a hidden stock view
            // from an earlier greyed row, so this branch resets the tag, the name and board
            // colours and the stock view.
            tvStockTag.visibility = View.GONE
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_line_title))


            tvBoardNum.setTextColor(ContextCompat.getColor(context, R.color.color_374151))

            tvStock.visibility = View.VISIBLE
         }
      }

      /*
       * 是否已被选中
       */
      var selected = false
      // A linear scan over the selection for every bound row; return@run leaves the scan at the
      // first match.
      selectProduct?.run {
         this.forEach {
            if (GoodUtil.isSameGood(it, item)) {
               selected = true
               return@run
            }
         }
      }

      if (selected) {
         // Both colours are set on every bind, so a recycled row never keeps a previous highlight.
         rootLayout.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_FFF5F5), ContextCompat.getColor(context, R.color.color_F40C0C))
      } else {
         rootLayout.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_white), ContextCompat.getColor(context, R.color.transparent))
      }
   }
}
