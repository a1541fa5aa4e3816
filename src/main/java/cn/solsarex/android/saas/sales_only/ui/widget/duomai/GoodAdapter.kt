/*
 * Binds shop goods to item_shop_good rows in plain listing mode, showing the edit view and hiding
 * the select and sort icons. Each row gets its name, price and first image, a marker for status
 * "1", and sales and stock figures whose unit follows is_fixed. GoodSelectAdapter and
 * HotSaleGoodAdapter reuse the same layout and mainly differ in which of the three controls they
 * show.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.duomai

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodItem
import cn.solsarex.android.saas.sales_only.util.DensityUtil

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodAdapter(data: MutableList<GoodItem>) : BaseQuickAdapter<GoodItem, BaseViewHolder>(R.layout.item_shop_good, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: GoodItem) {
        val view = helper.getView<View>(R.id.container)
        // The cast requires container to be the row's root view attached to the RecyclerView;
        // params from any other parent would throw ClassCastException.
        val params = view.layoutParams as RecyclerView.LayoutParams
        params.bottomMargin = DensityUtil.dip2px(context, 10f)
        helper.setGone(R.id.view_edit, false)
        helper.setGone(R.id.img_select, true)
        helper.setGone(R.id.img_sort, true)
        helper.getView<TextView>(R.id.name).setText(item.dm_product_name)
        helper.getView<TextView>(R.id.tv_price).setText("¥" + item.price)
        val imgGood = helper.getView<ImageView>(R.id.img_good)
        var img_url_address: String? = ""
        // Only the first image's address is used. With a null or empty list the address stays
        // empty, and the default stock image is the fallback when a load fails.
        if (item.img_url != null && item.img_url!!.size > 0) {
            img_url_address = item.img_url!![0].img_url_address!!
        }
        Glide.with(context).load(img_url_address).error(R.mipmap.ic_stock_image_default).into(imgGood)
        val tvUnder = helper.getView<TextView>(R.id.tv_under)
        // The marker is visible only when status is exactly "1"; any other value, null included,
        // removes it.
        if (item.status != "1") {
            tvUnder.visibility = View.GONE
        } else {
            tvUnder.visibility = View.VISIBLE
        }
        val saleCountView = helper.getView<TextView>(R.id.tv_sale_count)
        val stockView = helper.getView<TextView>(R.id.tv_stock)
        // is_fixed "0", "1" or "3" shows package counts in pieces (件). Any other value, null
        // included, shows sold_weight and weight in jin (斤).
        if (item.is_fixed == "0") {
            saleCountView.text = "总销量: " + item.sold_package + "件"
            stockView.text = "库存: " + item.stockPackge + "件"
        } else if (item.is_fixed == "1" || item.is_fixed == "3") {
            saleCountView.text = "总销量: " + item.sold_package + "件"
            stockView.text = "库存: " + item.stockPackge + "件"
        } else {
            saleCountView.text = "总销量: " + item.sold_weight + "斤"
            stockView.text = "库存: " + item.weight + "斤"
        }
    }
}
