/*
 * Renders each unpaid-order row as a horizontal strip of text cells whose columns are chosen at
 * bind time from the header settings in customSetList. For every row, convert clears the content
 * container, then walks customSetList in order. It adds one fixed-width TextView for each visible,
 * known field, so the column order on screen follows the list order. All rows share the list, so a
 * caller that changes it must have the rows rebound before the new columns appear.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomSet
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsDetail
import cn.solsarex.android.saas.sales_only.ext.toTransform
import cn.solsarex.android.saas.sales_only.util.DensityUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.ArrayList

/**
 * 开单未收款明细
 */
class CustomerReceiptsDetailAdapter(data: MutableList<CustomerReceiptsDetail.Order>?) : BaseQuickAdapter<CustomerReceiptsDetail.Order, BaseViewHolder>(R.layout.item_custom_receipt_detail, data),
        LoadMoreModule {

    /**
     * Read on every bind, not copied. An entry adds no cell if its field is not one of the four
     * handled names, or if its is_show is anything other than the string "1".
     */
    var customSetList = ArrayList<CustomSet>() //自定义表头

    override fun convert(helper: BaseViewHolder, item: CustomerReceiptsDetail.Order) {
        //inflate内容
        val vgContent = helper.getView<LinearLayout>(R.id.vgContent)

        //动态设置了偶数项颜色。
        if (helper.layoutPosition %2 == 0){
            // Rows at even layout positions get white and odd ones get the gray color below. Both
            // branches set a color, so a recycled holder never keeps the previous row's stripe.
            helper.itemView.setBackgroundColor(Color.WHITE)
        }else{
            helper.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.color_F3F4F6))
        }
        // Sizes are given in dp and converted to pixels on each bind. The widths are 102 dp for
        // date, 86 for type name, 120 for product and 92 for amount, with 8 dp side padding.
        val mDefaultPaddingLeft = DensityUtil.dip2px(context, 8F)
        val mDefaultPaddingRight = DensityUtil.dip2px(context, 8F)
        val mDefaultWidthTDate = DensityUtil.dip2px(context, 102F)
        val mDefaultWidthTypeName = DensityUtil.dip2px(context, 86F)
        val mDefaultWidthAmount = DensityUtil.dip2px(context, 92F)
        val mDefaultWidthProduct = DensityUtil.dip2px(context, 120F)

        // Holders are recycled, so without this clear each rebind would append another full set of
        // cells after the old ones.
        vgContent.removeAllViews()
        for (customSet in customSetList){
            // Example: with customSetList [tdate "1", product_name "0", owed_amount "1"], the row
            // gets two cells, a centered 102 dp date and then a right-aligned 92 dp amount; the
            // product column is skipped.
            if (customSet.is_show == "1"){
                if (customSet.field == "tdate"){
                    val mTextView = TextView(context)
                    mTextView.text = item.tdate.toTransform()
                    mTextView.setTextColor(ContextCompat.getColor(context,R.color.color_line_title))
                    mTextView.textSize = 14F
                    mTextView.gravity = Gravity.CENTER
                    var mParam = LinearLayout.LayoutParams(mDefaultWidthTDate, ViewGroup.LayoutParams.MATCH_PARENT)
                    vgContent.addView(mTextView,mParam)
                }else if (customSet.field == "deal_type_name"){
                    val mTextView = TextView(context)
                    mTextView.text = item.deal_type_name
                    mTextView.setTextColor(ContextCompat.getColor(context,R.color.color_line_title))
                    mTextView.textSize = 14F
                    mTextView.gravity = Gravity.CENTER_VERTICAL
                    mTextView.setPadding(mDefaultPaddingLeft,0,0,0)
                    var mParam = LinearLayout.LayoutParams(mDefaultWidthTypeName, ViewGroup.LayoutParams.MATCH_PARENT)
                    vgContent.addView(mTextView,mParam)
                }else if (customSet.field == "product_name"){
                    val mTextView = TextView(context)
                    mTextView.text = item.product_name.toTransform()
                    mTextView.setTextColor(ContextCompat.getColor(context,R.color.color_line_title))
                    mTextView.textSize = 14F
                    // Product names wrap to at most two lines and are cut with a trailing
                    // ellipsis, which keeps the row height bounded inside the 120 dp column.
                    mTextView.maxLines = 2
                    mTextView.ellipsize = TextUtils.TruncateAt.END
                    mTextView.gravity = Gravity.LEFT or  Gravity.CENTER_VERTICAL
                    mTextView.setPadding(mDefaultPaddingLeft,0, mDefaultPaddingRight,0)
                    var mParam = LinearLayout.LayoutParams(mDefaultWidthProduct, ViewGroup.LayoutParams.MATCH_PARENT)
                    vgContent.addView(mTextView,mParam)
                }else if (customSet.field == "owed_amount"){
                    val mTextView = TextView(context)
                    mTextView.text = NumberUtils.toStringDecimal(item.owed_amount)
                    mTextView.setTextColor(ContextCompat.getColor(context,R.color.color_line_title))
                    mTextView.textSize = 14F
                    // Right alignment with padding on both sides lines the amounts up along the
                    // column's right edge.
                    mTextView.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    mTextView.setPadding(mDefaultPaddingLeft,0, mDefaultPaddingRight,0)
                    var mParam = LinearLayout.LayoutParams(mDefaultWidthAmount, ViewGroup.LayoutParams.MATCH_PARENT)
                    vgContent.addView(mTextView,mParam)
                }
            }
        }
    }
}
