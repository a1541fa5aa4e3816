/*
 * Single-choice filter list in which the row whose id matches a stored id is drawn as selected.
 * The chosen id lives in the adapter rather than as a flag on each entity, so callers set
 * mSelectId and refresh rows to move the highlight.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CommonSingleSelectAdapter(data: MutableList<CommonFilterSelectEntity>?) : BaseQuickAdapter<CommonFilterSelectEntity, BaseViewHolder>(R.layout.item_common_single_select, data) {
    /**
     * Null matches no row unless an item's id is also null. Rows are compared by id, so entities
     * that share an id are all highlighted.
     */
    var mSelectId: String? = null

    override fun convert(helper: BaseViewHolder, item: CommonFilterSelectEntity) {
        val vRootView = helper.getView<RoundRelativeLayout>(R.id.view_content)
        val tvCategoryName = helper.getView<TextView>(R.id.tv_bottom_title)
        val imgSelect = helper.getView<ImageView>(R.id.img_select)

        tvCategoryName.text = item.name

        // A selected row gets a transparent first color and red second color on its root, red text
        // and a visible check image.
        if (mSelectId == item.id) {
            imgSelect.setImageResource(R.mipmap.detail_select03)
            vRootView.setRvBackgroundColor(Color.TRANSPARENT, ContextCompat.getColor(context, R.color.color_F40C0C))
            tvCategoryName.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
            imgSelect.visibility = View.VISIBLE
        } else {
            // This branch resets every property the selected branch changes, which matters because
            // holders are reused. The check image keeps its resource but is hidden.
            vRootView.setRvBackgroundColor(Color.parseColor("#F3F4F6"), Color.TRANSPARENT)
            tvCategoryName.setTextColor(ContextCompat.getColor(context, R.color.color_line_title))
            imgSelect.visibility = View.GONE
        }
    }

}
