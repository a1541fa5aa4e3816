/*
 * Binds product summary rows with an image, a type tag, the name and the sku line. In multiple
 * mode, a tick marks products whose product_id is in productIdSelectList. Both are public fields
 * the caller sets, and rows change only after the caller refreshes the list.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ProductSummary
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsSummaryRightAdapter(data: MutableList<ProductSummary>?) : BaseQuickAdapter<ProductSummary, BaseViewHolder>(R.layout.item_list_goods_right_summary, data), LoadMoreModule {

    /**
     * Ticks can show only while this is true; otherwise every row hides its tick.
     */
    var isMultiple = false
    /**
     * Product ids compared with each row's product_id; the caller edits or replaces the list, then
     * refreshes.
     */
    var productIdSelectList: ArrayList<String> = ArrayList()

    override fun convert(helper: BaseViewHolder, item: ProductSummary) {
        val ivPic = helper.getView<ImageView>(R.id.iv_pic)
        val tvGoodsFixed = helper.getView<RoundTextView>(R.id.tv_goods_fixed)
        val ivAgent = helper.getView<ImageView>(R.id.iv_agent)
        val tvGoodsName = helper.getView<TextView>(R.id.tv_goods_name)
        val tvCode = helper.getView<TextView>(R.id.tv_code)
        val ivSelected = helper.getView<ImageView>(R.id.iv_selected)


        //商品图片
        ImageLoader.getInstance().load(item.img_url).into(ivPic)
        //商品类型标签
        GoodUtil.setGoodFix(context, item.if_fixed, tvGoodsFixed)
        //不显示货主图标
        ivAgent.visibility = View.GONE

        // Trimming with it <= ' ' strips spaces and control characters from both ends.
        tvGoodsName.text = item.name.trim { it <= ' ' } //商品名
        tvCode.text = String.format("速记码：%s", item.sku) //商品编码

        if (isMultiple) {
            var isSelected = false
            // Scans every id without stopping early; any equal id marks the row selected.
            for (selectId in productIdSelectList) {
                if (selectId == item.product_id) {
                    isSelected = true
                }
            }
            if (isSelected) {
                ivSelected.visibility = View.VISIBLE
            } else {
                ivSelected.visibility = View.GONE
            }
        } else {
            ivSelected.visibility = View.GONE
        }
    }
}
