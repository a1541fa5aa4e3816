/*
 * Binds cloud printer rows for a list that can page in more items. Each row shows the printer
 * name, a model line built from the model type, and a status badge. The status is shown as online
 * or offline, each with its own color.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import androidx.core.content.ContextCompat
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PrintCloudSettingEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 云打印机列表适配器
 */
class PrintCloudSettingAdapter(data: MutableList<PrintCloudSettingEntity>?) : BaseQuickAdapter<PrintCloudSettingEntity, BaseViewHolder>(R.layout.item_print_cloud_setting, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: PrintCloudSettingEntity) {
        // Model type "6" or "7" appends a fixed suffix to model_type_name; any other type uses the
        // name alone.
        var typeName: String? = null
        if (item.model_type == "6") {
            typeName = item.model_type_name + "(80mm热敏)"
        } else if (item.model_type == "7") {
            typeName = item.model_type_name + "(针式)"
        } else {
            typeName = item.model_type_name
        }

        // The model view is hidden when typeName is null or empty; the text is still set, so a
        // later non-empty value shows again once the view is visible.
        helper.setText(R.id.tv_name, item.name)
            .setGone(R.id.tv_model, typeName.isNullOrEmpty())
            .setText(R.id.tv_model, typeName)

        val rvStatus: RoundTextView = helper.getView(R.id.rv_status)
        // Both "1" and "2" count as online; every other value, null included, shows offline in
        // grey.
        if (item.status == "1" || item.status == "2") {
            rvStatus.text = "在线"
            rvStatus.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_0CC276))
        } else {
            rvStatus.text = "离线"
            rvStatus.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_9CA3AF))
        }
    }
}
