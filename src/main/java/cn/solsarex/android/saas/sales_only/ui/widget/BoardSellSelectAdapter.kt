/*
 * Shows each ProductBoardEntity as a row with its board number and a status badge. If the board's
 * is_empty is anything but "0" and the stored shop setting no_batch_cancel_stock is not "1", the
 * row gets the greyed styling and the badge reads "无库存" (no stock). Otherwise the "整板销售"
 * (whole-board sale) badge shows only when the item has a non-empty id.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BoardSellSelectAdapter(data : MutableList<ProductBoardEntity>?) :  BaseQuickAdapter<ProductBoardEntity, BaseViewHolder>(R.layout.item_sell_board_select,data) {

    override fun convert(helper: BaseViewHolder, item: ProductBoardEntity) {
        val tv = helper.getView<TextView>(R.id.tv_board_status)
        helper.setText(R.id.tv_board_number, item.board_number)
        // If the settings lookup yields null, the safe call turns the test into null != "1". That
        // is true, so a board whose is_empty is not "0" still gets the no-stock styling.
        if (item.is_empty != "0" && SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.no_batch_cancel_stock != "1") {//系统设置
            helper.itemView.setBackgroundResource(R.drawable.shape_rec_str_1_6d_be)
            tv.setBackgroundResource(R.drawable.shape_rec_be_r16)
            tv.text = "无库存"
        }else {
            helper.itemView.setBackgroundResource(R.drawable.shape_rec_str_1_6d)
            if (item.id.isNullOrEmpty()){
                tv.visibility = View.GONE
            }else {
                tv.visibility = View.VISIBLE
                tv.text = "整板销售"
                tv.setBackgroundResource(R.drawable.shape_rec_9b_r16)
            }
        }
    }
    var selectId: String? = null

}
