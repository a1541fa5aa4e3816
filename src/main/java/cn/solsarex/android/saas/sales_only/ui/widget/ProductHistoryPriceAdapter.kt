/*
 * Binds rows of past sale prices for a product. Each row shows the date, the customer, a package
 * count, a weight, the price with its unit and the seller. The is_fixed flag of each item decides
 * which of the package and weight views are shown and what unit name follows the package count. A
 * system setting, read once when the adapter is built, also decides whether fixed items show their
 * weight.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.History
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.UnitUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 销售单历史价格列表适配器
 */
class ProductHistoryPriceAdapter(items: MutableList<History>) : BaseQuickAdapter<History, BaseViewHolder>(R.layout.item_product_history_price, items), LoadMoreModule {
    /**
     * Read only in init, so a change to the setting takes effect only for adapters built
     * afterwards.
     */
    private val isOpenFixedWeight: Boolean

    init {
        this.isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight()
    }

    override fun convert(helper: BaseViewHolder, item: History) {
        helper.setText(R.id.tv_tdate, item.tdate)
        helper.setText(R.id.tv_customer_name, item.custom_name)

        val tvPackage = helper.getView<TextView>(R.id.tv_package)
        val tvWeight = helper.getView<TextView>(R.id.tv_weight)
        // The null case and the else branch both show both views; when package_name is empty, the
        // unit falls back to "件".
        val packName: String = if (item.is_fixed == null) {
            tvPackage.visibility = View.VISIBLE
            tvWeight.visibility = View.VISIBLE
            if (TextUtils.isEmpty(item.package_name)) "件" else item.package_name.toString()
        } else when (item.is_fixed) {
            "1" -> {
                tvPackage.visibility = View.VISIBLE
                tvWeight.visibility = if (isOpenFixedWeight) View.VISIBLE else View.GONE
                if (TextUtils.isEmpty(item.package_name)) "件" else item.package_name.toString()
            }

            "2" -> {
                tvPackage.visibility = View.GONE
                tvWeight.visibility = View.VISIBLE
                "件"
            }

            "3" -> {
                tvPackage.visibility = View.VISIBLE
                tvWeight.visibility = View.GONE
                if (TextUtils.isEmpty(item.package_name)) "件" else item.package_name.toString()
            }

            else -> {
                tvPackage.visibility = View.VISIBLE
                tvWeight.visibility = View.VISIBLE
                if (TextUtils.isEmpty(item.package_name)) "件" else item.package_name.toString()
            }
        }

        // For example, package "2" with an empty package_name gives "2件".
        tvPackage.text = String.format("%s%s", item.`package`, packName)
        tvWeight.text = String.format("%s%s", item.weight, item.weight_name)

        // The price and the weight are both joined to their unit names as plain text, with no
        // number formatting.
        val price = String.format("%s%s", item.price, item.price_unit_name)
        helper.setText(R.id.tv_product_price, price)
        helper.setText(R.id.tv_seller, item.sell_user_name)
    }

    fun getNetWeightWithUnit(weight: String, tare: String): String {
        return UnitUtils.getWeightWithUnit((NumberUtils.toDouble(weight) - NumberUtils.toDouble(tare)).toString())
    }
}
