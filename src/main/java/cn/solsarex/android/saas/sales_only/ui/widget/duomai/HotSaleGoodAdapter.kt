/*
 * Shows goods in the shop-good row with only the sort icon visible, hiding the edit view and the
 * select icon. It otherwise binds name, price, first image and sales and stock text as
 * GoodSelectAdapter does, without any selection state.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.duomai

import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodItem

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HotSaleGoodAdapter(data: MutableList<GoodItem>) :
    BaseQuickAdapter<GoodItem, BaseViewHolder>(R.layout.item_shop_good, data) {
    override fun convert(helper: BaseViewHolder, item: GoodItem) {
        helper.setGone(R.id.view_edit, true)
        helper.setGone(R.id.img_select, true)
        // Unlike CategorySortAdapter, this adapter attaches no touch listener to the sort icon, so
        // the icon by itself reports nothing.
        helper.setGone(R.id.img_sort, false)
        helper.getView<TextView>(R.id.name).setText(item.dm_product_name)
        helper.getView<TextView>(R.id.tv_price).setText("¥" + item.price)
        val img = helper.getView<ImageView>(R.id.img_good)
        var img_url_address: String? = ""
        // Only the first image is loaded. Without one, the default stock image shows when the load
        // fails.
        if (item.img_url != null && item.img_url!!.size > 0) {
            img_url_address = item.img_url!![0].img_url_address!!
        }
        Glide.with(context).load(img_url_address).error(R.mipmap.ic_stock_image_default).into(img)
        val saleCountView = helper.getView<TextView>(R.id.tv_sale_count)
        val stockView = helper.getView<TextView>(R.id.tv_stock)
        // Pieces for is_fixed "0", "1" and "3"; jin for any other value, including null.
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
