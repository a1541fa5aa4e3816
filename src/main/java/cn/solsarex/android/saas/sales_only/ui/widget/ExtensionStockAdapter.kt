/*
 * Binds each Stock_New row of a load-more list: the item code, the fixed-type badge, the name and
 * the image, then a quantity line and a weight line. Which of those two lines is visible, and what
 * the quantity says, depends on the TransformUtil check that item.if_fixed passes. The weight text
 * is built on every bind from item.weight plus the unit from SystemSettingsUtils, even when its
 * line is hidden.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Stock_New
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExtensionStockAdapter(data: MutableList<Stock_New>?) :
        BaseQuickAdapter<Stock_New, BaseViewHolder>(R.layout.item_extension_stock, data),
        LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: Stock_New) {
        val tv_goods_fixed = helper.getView<RoundTextView>(R.id.tv_goods_fixed)
        val tv_goods_name = helper.getView<TextView>(R.id.tv_goods_name)
        val tv_number = helper.getView<TextView>(R.id.tv_number)
        val tv_weight = helper.getView<TextView>(R.id.tv_weight)
        // The dashed divider is shown only for rows whose isCheck is true.
        helper.setText(R.id.tv_sku, "商品编号：" + item.sku)
                .setGone(R.id.view_dash, !item.isCheck)
        GoodUtil.setGoodFix(context, item.if_fixed, tv_goods_fixed)
        tv_goods_name.text = item.name
        ImageLoader.getInstance().load(item.img_url).placeholderId(R.mipmap.ic_stock_image_default).errorId(R.mipmap.ic_stock_image_default)
                .into(helper.getView(R.id.iv_img))
        //显示数量和重量逻辑
        var number: String
        var weight: String
        // The checks run in order, so the first one that holds decides. A type matching none of
        // them shows both lines.
        if (TransformUtil.isFixedMultiUnit(item.if_fixed)) {
            tv_number.visibility = View.VISIBLE
            tv_weight.visibility = View.GONE
            // A null stock_package_show gives an empty quantity, so the text reads just "数量：".
            number = item.stock_package_show ?: ""
        } else if (TransformUtil.isBulk(item.if_fixed)) {
            tv_number.visibility = View.GONE
            tv_weight.visibility = View.VISIBLE
            // Only the weight line is visible in this branch, so this "0" lands on a hidden view.
            number = "0"
        } else if (TransformUtil.isFixed(item.if_fixed)) {
            tv_number.visibility = View.VISIBLE
            tv_weight.visibility = View.GONE
            // The package count goes through NumberUtils.toString with 0 as its second argument,
            // and the unit name is appended with no separator.
            number = NumberUtils.toString(item.package_, 0) + item.package_unit_name
        } else {
            tv_number.visibility = View.VISIBLE
            tv_weight.visibility = View.VISIBLE
            number = NumberUtils.toString(item.package_, 0) + item.package_unit_name
        }
        tv_number.text = String.format("数量：%s", number)
        // The weight is passed as Any? so that %s renders it whatever its type, followed directly
        // by the configured weight unit.
        weight = String.format("重量：%s%s", item.weight as Any?, SystemSettingsUtils.getWeightUnit())
        tv_weight.text = weight
    }
}
