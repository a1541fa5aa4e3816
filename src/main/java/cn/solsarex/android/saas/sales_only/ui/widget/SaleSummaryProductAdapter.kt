/*
 * Binds each sold-product row of a sale summary list with load-more support. convert fills in the
 * name, trace code, image, the batch/owner/board line, remaining stock and the quantity text
 * picked by the item's if_fixed type. It turns quantity, average price and amount red when the
 * package or weight is negative. For type "3" items, a tip icon opens a popup through
 * showAvgPriceTip. Below Android N that popup is anchored to the view given to setAnchorView, with
 * a vertical offset taken from the row's top through the public layoutManager, so the owner must
 * set both before a tip is tapped.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProduct
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SaleSummaryProductAdapter(data: MutableList<SaleSummaryProduct>?) :
    BaseQuickAdapter<SaleSummaryProduct, BaseViewHolder>(R.layout.item_list_sale_summary_product, data),
    LoadMoreModule {
    /**
     * Read once when the adapter is built, so a later change to the setting only shows in a new
     * adapter.
     */
    private val isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight()
    /**
     * Written only by getScollYDistance as a side effect; getOffsetHeight reads it right after
     * that call.
     */
    private var itemHeight = 0
    /**
     * Assigned by the owner. The offset helpers dereference it with !!, so they throw if it was
     * never set.
     */
    var layoutManager: LinearLayoutManager? = null

    /**
     * Anchor for the tip popup below Android N, set through setAnchorView.
     */
    private var mAnchorView: View? = null

    override fun convert(helper: BaseViewHolder, item: SaleSummaryProduct) {
        val ivPic = helper.getView<ImageView>(R.id.iv_pic)
        val llBatch = helper.getView<LinearLayout>(R.id.ll_batch)
        val tvBatch = helper.getView<TextView>(R.id.tv_batch)
        val tvOwner = helper.getView<TextView>(R.id.tv_owner)
        val tvStock = helper.getView<TextView>(R.id.tv_stock)
        val tvBoard = helper.getView<TextView>(R.id.tv_board)
        val tvProductCountTitle = helper.getView<TextView>(R.id.tv_product_count_title)
        val tvProductCount = helper.getView<TextView>(R.id.tv_product_count)
        val tvAvgPrice = helper.getView<TextView>(R.id.tv_avg_price)
        val tvAmount = helper.getView<TextView>(R.id.tv_amount)
        val imgTip = helper.getView<ImageView>(R.id.img_tip)

        // The position is read from layoutPosition at click time rather than at bind time, so it
        // stays right after rows shift.
        if ("3" == item.prodyct_type_id) {
            imgTip.visibility = View.VISIBLE
            imgTip.setOnClickListener {
                showAvgPriceTip(imgTip, helper.layoutPosition)
            }
        } else imgTip.visibility = View.GONE

        // The trace code is hidden when it is empty or when the row is merged or agent-merged.
        helper.setText(R.id.tv_name, item.getDefine_name())
            .setGone(
                R.id.tv_source_code,
                TextUtils.isEmpty(item.getSource_code()) || "1" == item.getIs_merge() || "1" == item.getIs_agent_merge()
            )
            .setText(R.id.tv_source_code, String.format("溯源码：%s", item.getSource_code()))
        // Both branches set an image, so a recycled view never keeps the previous row's picture.
        if (TextUtils.isEmpty(item.getImg_url())) {
            ivPic.setImageResource(R.mipmap.ic_stock_image_default)
        } else ImageLoader.getInstance().load(item.getImg_url()).into(ivPic)

        // 有批次号、货主或可显示的板号时显示批次行
        val hasBatch = !item.getBatch_number().isNullOrEmpty() ||
                !item.getOwner_name().isNullOrEmpty() ||
                !(("1" == item.getIs_merge() || "1" == item.getIs_agent_merge()) or !SystemSettingsUtils.isOpenBoard() or item.getBoard_number().isNullOrEmpty())
        // The board clause uses the same test as the board text below. For example, a merged row
        // that has a board number but no batch or owner hides the whole line.
        llBatch.visibility = if (hasBatch) View.VISIBLE else View.GONE

        tvBatch.visibility = if (item.getBatch_number().isNullOrEmpty()) View.GONE else View.VISIBLE
        tvBatch.text = item.getBatch_number()

        // 货主
        if ("0" != item.getAgent_sell_id()) {
            // Shown for any agent_sell_id other than "0", including null.
            tvOwner.visibility = View.VISIBLE
            tvOwner.text = String.format("货主: %s", item.getOwner_name())
        } else tvOwner.visibility = View.GONE
        //板号
        if (("1" != item.getIs_merge() && "1" != item.getIs_agent_merge()) and !item.getBoard_number().isNullOrEmpty() and SystemSettingsUtils.isOpenBoard()) {
            tvBoard.visibility = View.VISIBLE
            tvBoard.text = String.format("板号: %s", item.getBoard_number())
        } else tvBoard.visibility = View.GONE

        val stock: String
        val stockCount: String
        val saleCount: String
        // Stock joins package count, package unit, weight and weight unit with no separators. For
        // example, 2, "箱", 30 and "kg" give "2箱30kg" if toStringDecimal renders 2 as "2".
        when (item.getIf_fixed()) {
            "1" -> {//原包
                // With fixed weight off, whole-package rows show only package counts.
                if (isOpenFixedWeight) {
                    stock =
                        NumberUtils.toStringDecimal(item.getLeft_package())+item.getPackage_unit_name()+item.getLeft_weight()+item.getWeight_unit_str()
                    saleCount = String.format("销售数量(%s/%s)", item.getPackage_unit_name(), item.getWeight_unit_str())
                    stockCount = String.format("%s/%s", NumberUtils.toStringDecimal(item.getPackage_()), item.getWeight())
                } else {
                    stock = NumberUtils.toStringDecimal(item.getLeft_package())+ item.getPackage_unit_name()
                    saleCount = "销售数量(" + item.getPackage_unit_name() + ")"
                    stockCount = NumberUtils.toStringDecimal(item.getPackage_())
                }
            }
            "2" -> {//散称
                // Bulk rows count by weight alone.
                stock = (item.getLeft_weight() + item.getWeight_unit_str())
                saleCount = String.format("销售数量(%s)", item.getWeight_unit_str())
                stockCount = String.format("%s", item.getWeight())
            }
            "3" -> {//件
                // Piece rows take the stock text as already formatted on the item, and the title
                // uses a fixed unit.
                stock = item.getStock_package_show()
                stockCount = NumberUtils.toStringDecimal(item.getPackage_())
                saleCount = "销售数量(件)"
            }
            else -> {//默认
                // Any other or null type is treated like a fixed-weight package row.
                stock = NumberUtils.toStringDecimal(item.getLeft_package())+item.getPackage_unit_name() +item.getLeft_weight()+item.getWeight_unit_str()
                saleCount = String.format("销售数量(%s/%s)", item.getPackage_unit_name(), item.getWeight_unit_str())
                stockCount = String.format("%s/%s", NumberUtils.toStringDecimal(item.getPackage_()), item.getWeight())
            }
        }
        tvStock.text = String.format("剩余库存: %s", stock)
        tvProductCountTitle.text = saleCount
        tvProductCount.text = stockCount
        tvAvgPrice.text = item.getAvg_price()
        tvAmount.text = item.getAmount()

        //如果有负数数量
        if (NumberUtils.toDouble(item.getPackage_()) < 0 || NumberUtils.toDouble(item.getWeight()) < 0) {
            // Both branches set every color, because recycled views would otherwise keep red from
            // an earlier row.
            tvProductCount.setTextColor(ContextCompat.getColor(context, R.color.color_ef6767))
            tvAvgPrice.setTextColor(ContextCompat.getColor(context, R.color.color_ef6767))
            tvAmount.setTextColor(ContextCompat.getColor(context, R.color.color_ef6767))
        } else {
            tvProductCount.setTextColor(ContextCompat.getColor(context, R.color.color_text_dark))
            tvAvgPrice.setTextColor(ContextCompat.getColor(context, R.color.color_text_dark))
            tvAmount.setTextColor(ContextCompat.getColor(context, R.color.color_text_dark))
        }

    }

    private fun showAvgPriceTip(achorView: View, position: Int) {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_good_sumary_price_tip, null)
        // A fixed 180dp width; the height follows the content.
        val popupWindow = PopupWindow(
            contentView, DensityUtil.dip2px(context, 180.0f),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val viewTri = contentView.findViewById<View>(R.id.view_tri)
        val tvTip = contentView.findViewById<TextView>(R.id.tv_tip)

        // The cast requires the triangle's parent to be a LinearLayout. The 38dp left margin
        // places the pointer under the icon.
        val params = viewTri.layoutParams as LinearLayout.LayoutParams
        params.gravity = Gravity.LEFT
        params.leftMargin = DensityUtil.dip2px(context, 38.0f)
        viewTri.layoutParams = params

        // Outside touches plus focus let a tap anywhere else dismiss the popup.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Negative offsets move the popup 20dp left and 65dp up from the icon's bottom-left
            // corner, so it sits above the icon.
            popupWindow.showAsDropDown(
                achorView,
                -DensityUtil.dip2px(context, 20.0f),
                -DensityUtil.dip2px(context, 65.0f),
                Gravity.LEFT
            )
        } else {
            // The vertical offset is the tapped row's top plus 90dp, measured from below
            // mAnchorView.
            popupWindow.showAsDropDown(
                mAnchorView,
                0,
                getOffsetHeight2(position),
                Gravity.RIGHT
            )
        }
    }

    /**
     * Must be called before a tip is tapped on devices below Android N.
     */
    fun setAnchorView(view: View) {
        mAnchorView = view
    }

    private fun getOffsetHeight(position: Int): Int {
        // This must run first, because it refreshes itemHeight, which the next line reads.
        val scollYDistance = getScollYDistance()
        // Example: itemHeight 200px, 85dp as 170px, position 3 and scroll 250 give 200−170+600−250
        // = 380.
        return itemHeight - DensityUtil.dip2px(context, 85.0f) + position * itemHeight - scollYDistance
    }

    private fun getScollYDistance(): Int {
        val manager = layoutManager
        //获取可见的第一个view
        val firstVisibleItemPosition = manager!!.findFirstVisibleItemPosition()
        val firstVisibleItemView = manager.findViewByPosition(firstVisibleItemPosition)
        itemHeight = firstVisibleItemView!!.height
        val itemTop = firstVisibleItemView.top
        // Assumes every row has the first visible row's height. Example: first visible position 4,
        // height 200 and top −50 give 800+50 = 850px scrolled.
        return itemHeight * firstVisibleItemPosition - itemTop
    }

    private fun getOffsetHeight2(position: Int): Int {
        // findViewByPosition returns null for rows that are not laid out, and !! then throws. A
        // just-tapped row is normally on screen.
        val view = layoutManager!!.findViewByPosition(position)
        return view!!.top + DensityUtil.dip2px(context, 90.0f)
    }

}
