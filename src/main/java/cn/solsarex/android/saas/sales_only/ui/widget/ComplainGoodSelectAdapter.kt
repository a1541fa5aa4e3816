/*
 * Displays stock in a picker for complaint goods, with name, code, batch, fixed tag, image and a
 * selected mark. A stock row counts as selected when the list given to setGoodList holds a
 * complaint good with the same product_id and batch_number. The adapter keeps that list by
 * reference and starts with an empty one.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.ImageView
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ComplainGood
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.util.ArrayList

class ComplainGoodSelectAdapter(data: MutableList<Stock>) : BaseQuickAdapter<Stock, BaseViewHolder>(R.layout.item_complain_select_good, data), LoadMoreModule {
    private var mSelectGoodList = arrayListOf<ComplainGood>()

    override fun convert(helper: BaseViewHolder, item: Stock) {
        val tvGoodsFixed = helper.getView<RoundTextView>(R.id.tv_goods_fixed)

        helper.setText(R.id.tv_goods_name, item.name)
                .setText(R.id.tv_code, "编码：${item.sku}")
                .setText(R.id.tv_batch_no, "批次：${item.batch_number}")

        GoodUtil.setGoodFix(context, item.ifFixed, tvGoodsFixed)

        // The same default image serves as both the placeholder while loading and the fallback on
        // error.
        ImageLoader.getInstance().load(item.img_url)
                .placeholderId(R.mipmap.ic_stock_image_default)
                .errorId(R.mipmap.ic_stock_image_default)
                .into(helper.getView<ImageView>(R.id.iv_pic))

        // Scans the whole selected list for each bound row, so cost grows with its size. The loop
        // does not stop at a match, which leaves the result unchanged.
        var isSelect = false
        for (good in mSelectGoodList) {
            if (good.product_id == item.product_id && good.batch_number == item.batch_number) {
                isSelect = true
            }
        }

        helper.setVisible(R.id.img_select, isSelect)
    }

    /**
     * Stores the caller's list itself, so later changes to it appear on the next rebind; nothing
     * here triggers a redraw.
     */
    fun setGoodList(goodList: ArrayList<ComplainGood>) {
        this.mSelectGoodList = goodList
    }
}
