/*
 * Reuses the shop-good row for picking goods: the edit view and the sort icon are hidden, and the
 * select icon is shown with an image taken from each item's select flag. Name, price, first image
 * and sales and stock text are bound as in GoodAdapter, but this adapter sets no status marker or
 * bottom margin and has no load-more support.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.duomai

import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodItem

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodSelectAdapter(data: MutableList<GoodItem>) :
    BaseQuickAdapter<GoodItem, BaseViewHolder>(R.layout.item_shop_good, data) {
    override fun convert(helper: BaseViewHolder, item: GoodItem) {
        // setGone with true hides a view and with false shows it, so only the select icon stays
        // visible here.
        helper.setGone(R.id.view_edit, true)
        helper.setGone(R.id.img_select, false)
        helper.setGone(R.id.img_sort, true)
        val imgSelect = helper.getView<ImageView>(R.id.img_select)
        // Like GoodCategoryAdapter, the icon reflects select only when the row is rebound.
        if (item.select) {
            imgSelect.setImageResource(R.mipmap.ic_button_select_02)
        } else {
            imgSelect.setImageResource(R.mipmap.ic_button_select_01)
        }
        helper.getView<TextView>(R.id.name).setText(item.dm_product_name)
        helper.getView<TextView>(R.id.tv_price).setText("¥" + item.price)
        val img = helper.getView<ImageView>(R.id.img_good)
        var img_url_address: String? = ""
        // With no image list the address stays empty, and the default stock image appears when the
        // load fails.
        if (item.img_url != null && item.img_url!!.size > 0) {
            img_url_address = item.img_url!![0].img_url_address!!
        }
        Glide.with(context).load(img_url_address).error(R.mipmap.ic_stock_image_default).into(img)
        val saleCountView = helper.getView<TextView>(R.id.tv_sale_count)
        val stockView = helper.getView<TextView>(R.id.tv_stock)
        // Same unit rule as GoodAdapter: is_fixed "0", "1" or "3" counts pieces, and every other
        // value counts weight.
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
