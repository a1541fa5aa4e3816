/*
 * Lists vehicle specifications, each showing a name, a load line and a volume line, and highlights
 * the one row whose id equals selectId. The selection can be set either as a property or through
 * setSelectId. Neither way refreshes the list, so the caller must rebind the rows for the new
 * highlight to appear.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 全部车型规格
 */
class AllCarSpecificationAdapter(itemList: MutableList<CityCarNewEntity>?) :
        BaseQuickAdapter<CityCarNewEntity, BaseViewHolder>(R.layout.item_all_car_specification, itemList) {

    /**
     * Id of the chosen vehicle; the row whose id equals it is highlighted. Null highlights nothing
     * unless an item id is also null.
     */
    // Callers also set it in the call form; @JvmName keeps the setter apart from that function.
    @set:JvmName("setSelectIdValue") var selectId: String? = null
    /**
     * This only stores the id; rows change only when they are bound again.
     */
    fun setSelectId(id: String?) { selectId = id }

    override fun convert(helper: BaseViewHolder, item: CityCarNewEntity) {
        helper.setText(R.id.tv_name, item.name)
        val rlRoot = helper.getView<RoundRelativeLayout>(R.id.rl_root)
        val tvWeightText = helper.getView<TextView>(R.id.tv_weight_text)
        val tvVolumeText = helper.getView<TextView>(R.id.tv_volume_text)
        val ivChoose = helper.getView<ImageView>(R.id.iv_choose)

        tvWeightText.text = "载重" + item.vehicle_weight_text
        // The span call works on the text just assigned, so it must follow the concatenation.
        SpanUtil.setTextColorSpanAfter(tvWeightText, ContextCompat.getColor(context, R.color.color_line_title), "载重")
        tvVolumeText.text = "容积" + item.vehicle_volume_text
        SpanUtil.setTextColorSpanAfter(tvVolumeText, ContextCompat.getColor(context, R.color.color_line_title), "容积")

        // The selected row gets a tinted background, a red stroke and a check icon. Other rows use
        // white for both background and stroke, which hides the border, and their icon is gone.
        if (item.id == selectId) {
            rlRoot.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_ffeeee))
            rlRoot.setRvStrokeColor(ContextCompat.getColor(context, R.color.color_F40C0C))
            ivChoose.visibility = View.VISIBLE
        } else {
            rlRoot.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            rlRoot.setRvStrokeColor(ContextCompat.getColor(context, R.color.color_white))
            ivChoose.visibility = View.GONE
        }
    }

}
