/*
 * Binds each product row with its image, fixed tag, trimmed name and SKU code, and shows a
 * checkmark when the product is in the selection list it was given. Selection is matched by
 * product_id only. addCheckProduct toggles entries in that same list, so whoever owns the list
 * sees every change.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ProductManager
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 商品列表搜索商品列表适配器
 *
 */

class SalesOrderGoodsListSearchAdapter(data: MutableList<ProductManager>?, private val selectedList: MutableList<ProductManager>) :
    BaseQuickAdapter<ProductManager, BaseViewHolder>(R.layout.item_sales_order_goods_list_search, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: ProductManager) {
        val iv_pic = helper.getView<ImageView>(R.id.iv_pic)
        val tv_goods_fixed = helper.getView<RoundTextView>(R.id.tv_goods_fixed)
        val tv_goods_name = helper.getView<TextView>(R.id.tv_goods_name)
        val tv_code = helper.getView<TextView>(R.id.tv_code)
        val iv_checked = helper.getView<ImageView>(R.id.iv_checked)

        ImageLoader.getInstance()
            .load(item.img_url)
            .into(iv_pic)
        GoodUtil.setGoodFix(context, item.is_fixed, tv_goods_fixed)
        tv_goods_name.text = item.name?.trim()?.toString()
        tv_code.text = "编码：%s".format(item.sku)

        // Checked state comes from a product_id lookup rather than object identity, so products
        // passed in from an earlier screen still match freshly loaded rows.
        iv_checked.visibility = if (findChecked(item, selectedList) == null) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun findChecked(item: ProductManager, list: List<ProductManager>?): ProductManager? {
        // A linear scan that returns the first entry with the same product_id. A null list means
        // nothing is checked.
        list?.forEach {
            if (it.product_id == item.product_id) {
                return it
            }
        }
        return null
    }

    fun addCheckProduct(productManager: ProductManager) {
        // If the product is already selected, its last matching entry is removed; otherwise it is
        // appended. For example, tapping an unselected item adds it, and a second tap removes it.
        val index = selectedList.indexOfLast { it.product_id == productManager.product_id }
        if (index != -1) {
            selectedList.removeAt(index)
        } else {
            selectedList.add(productManager)
        }
        // The whole list is redrawn because the checkmark on any row may have changed.
        this@SalesOrderGoodsListSearchAdapter.notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getCheckedList(): List<ProductManager> = selectedList
}
