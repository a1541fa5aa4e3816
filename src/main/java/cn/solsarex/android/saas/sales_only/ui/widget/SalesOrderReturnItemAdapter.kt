/*
 * Binds each returned goods line to a ListView row. getView inflates the row layout once, keeps
 * its child views in a ViewHolder stored as the row's tag, and on every call refills them from
 * mList[position]. The item's ifFixed value, checked through TransformUtil, and the settings read
 * from SystemSettingsUtils decide which quantity lines show and which unit they carry. isEnable
 * controls the delete icon, and a tap on that icon goes to mItemClickListener with the row
 * position.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil

class SalesOrderReturnItemAdapter(mContext: Activity, mList: List<GoodsReturnItem>) : BaseListViewAdapter<GoodsReturnItem>(mContext, mList) {
    /**
     * Holds the row's child views so that a reused row skips findViewById; the fields are filled
     * once, when the row is inflated.
     */
    class ViewHolder {
        var name: TextView? = null
        var total: TextView? = null
        var tvBoardNumber: TextView? = null
        var count: TextView? = null
        var weight: TextView? = null
        var price: TextView? = null
        var tvSalesVolume: TextView? = null
        var lossPackage: TextView? = null
        var lossWeight: TextView? = null
        var amount: TextView? = null
        var ivDelete: ImageView? = null
        var goodsFlagSell: ImageView? = null
        var tvGoodsFixed: RoundTextView? = null
    }

    /**
     * This setting is read once, when the adapter is built, so a later change to it only reaches
     * adapters created afterwards; the other settings are read again on each bind.
     */
    private val isOpenFixedWeight: Boolean = SystemSettingsUtils.isOpenFixedWeight()
    // 列表是否可编辑
    var isEnable: Boolean = false

    /**
     * Every visibility below is set in both branches of its condition, because a reused row keeps
     * whatever state the previous item left on it.
     */
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val viewHolder: ViewHolder
        val itemView: View
        if (convertView == null) {
            viewHolder = ViewHolder()
            // The row is inflated with a null parent, so the root's layout params are not resolved
            // against viewGroup.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_sales_order_return_item, null)
            viewHolder.name = itemView.findViewById(R.id.name) as TextView
            viewHolder.total = itemView.findViewById(R.id.total) as TextView
            viewHolder.tvBoardNumber = itemView.findViewById(R.id.tv_board_number) as TextView
            viewHolder.count = itemView.findViewById(R.id.count) as TextView
            viewHolder.weight = itemView.findViewById(R.id.weight) as TextView
            viewHolder.price = itemView.findViewById(R.id.price) as TextView
            viewHolder.tvSalesVolume = itemView.findViewById(R.id.tv_sales_volume) as TextView
            viewHolder.lossPackage = itemView.findViewById(R.id.lossPackage) as TextView
            viewHolder.lossWeight = itemView.findViewById(R.id.lossWeight) as TextView
            viewHolder.amount = itemView.findViewById(R.id.amount) as TextView
            viewHolder.tvGoodsFixed = itemView.findViewById(R.id.tv_goods_fixed) as RoundTextView
            viewHolder.goodsFlagSell = itemView.findViewById(R.id.goodsFlagSell) as ImageView
            viewHolder.ivDelete = itemView.findViewById(R.id.iv_delete) as ImageView
            itemView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
            itemView = convertView
        }
        val model = mList[position]

        //规格
        var spec = if (TextUtils.isEmpty(model.product_level_name)) {
            model.name
        } else {
            String.format("%s-%s", model.name, model.product_level_name)
        }
        viewHolder.name?.text = spec
        // 商品固定标识
        GoodUtil.setGoodFix(mContext, model.ifFixed, viewHolder.tvGoodsFixed)
        // The board line needs the board setting on and a non-empty board_number; otherwise it is
        // hidden, so a reused row drops the previous item's number.
        if (SystemSettingsUtils.isOpenBoard() && !model.board_number.isNullOrEmpty()) {
            viewHolder.tvBoardNumber?.visibility = View.VISIBLE
            viewHolder.tvBoardNumber?.text = "板号：${model.board_number}"
        } else {
            viewHolder.tvBoardNumber?.visibility = View.GONE
        }
        //单位
        var pkgUnitName: String? = ""
        // The ifFixed checks run in this order and the first match wins; each branch picks which
        // of count and weight is visible and which unit name follows the package count, and the
        // last branch shows both lines with package_unit_name.
        if (TransformUtil.isFixedMultiUnit(model.ifFixed)) {
            viewHolder.count?.visibility = View.VISIBLE
            viewHolder.weight?.visibility = View.GONE
            pkgUnitName = model.unit_name
        } else if (TransformUtil.isBulk(model.ifFixed)) {
            viewHolder.count?.visibility = View.GONE
            viewHolder.weight?.visibility = View.VISIBLE
            // The bulk branch uses a fixed unit literal rather than a field of the item, and the
            // count line it would label is hidden here.
            pkgUnitName = "件"
        } else if (TransformUtil.isFixed(model.ifFixed)) {
            viewHolder.count?.visibility = View.VISIBLE
            // Fixed items show the weight line only when isOpenFixedWeight was on at construction.
            viewHolder.weight?.visibility = if (isOpenFixedWeight) View.VISIBLE else View.GONE
            pkgUnitName = model.package_unit_name
        } else {
            viewHolder.count?.visibility = View.VISIBLE
            viewHolder.weight?.visibility = View.VISIBLE
            pkgUnitName = model.package_unit_name
        }

        if (model.isAgent) {
            viewHolder.goodsFlagSell?.visibility = View.VISIBLE
        } else {
            viewHolder.goodsFlagSell?.visibility = View.GONE
        }
        // Both texts are set whether or not the views are visible; the count puts the unit
        // straight after the formatted packageValue with no space, while the weight line puts a
        // space before the settings weight unit.
        viewHolder.count?.text = String.format(mContext.getString(R.string.str_return_count), "${NumberUtils.toStringDecimal(model.packageValue)}${pkgUnitName}")
        viewHolder.weight?.text = String.format("退货重量：%1\$s %2\$s", NumberUtils.toStringDecimal(model.weightWithUnit), SystemSettingsUtils.weightUnit)
        // All three checks must hold: the template id equals the string "2", the item is a
        // calibration item, and compute_price_unit_id is not the string "0"; then sales_number is
        // shown followed by compute_price_unit_name.
        if (SystemSettingsUtils.getSellTemplateId() == "2" && TransformUtil.isCalibration(model.ifFixed) && "0" != model.compute_price_unit_id) {
            // 模板2下的定标商品且非按件计价时显示退货量
            viewHolder.tvSalesVolume?.visibility = View.VISIBLE
            viewHolder.tvSalesVolume?.text = "退货量：" + NumberUtils.toStringDecimal(model.sales_number) + "${model.compute_price_unit_name}"
        } else {
            viewHolder.tvSalesVolume?.visibility = View.GONE
        }
        // The same amount fills both the return-amount line and the total line, each scaled to
        // Constant.DEFAULT_SCALE and placed in its own string resource.
        viewHolder.amount?.text = String.format(mContext.getString(R.string.str_total_return_amount), NumberUtils.toString(model.amount, Constant.DEFAULT_SCALE))
        viewHolder.total?.text = String.format(mContext.getString(R.string.str_total), NumberUtils.toString(model.amount, Constant.DEFAULT_SCALE))
        // The icon follows isEnable only at bind time, so visible rows change only after the list
        // is redrawn.
        viewHolder.ivDelete!!.visibility = if (this.isEnable) View.VISIBLE else View.GONE
        // Each bind replaces the listener, so a reused row reports the position it was last bound
        // to; taps do nothing while no listener is set.
        viewHolder.ivDelete!!.setOnClickListener {
            if (mItemClickListener != null && position != -1) {
                mItemClickListener?.onItemSubViewClick(it, position)
            }
        }

        return itemView
    }

    /**
     * getView sends delete-icon taps here through onItemSubViewClick.
     */
    var mItemClickListener: ItemClickListener? = null

    fun setItemClickListener(listener: ItemClickListener) {
        mItemClickListener = listener
    }

    /**
     * In every callback, position is the index into mList.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
        fun onItemSubViewClick(view: View, position: Int)
    }
}
