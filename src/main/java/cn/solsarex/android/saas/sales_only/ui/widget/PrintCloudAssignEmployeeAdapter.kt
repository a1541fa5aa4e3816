/*
 * Binds employee rows for assigning a cloud printer, in a list that can page in more items. Each
 * row shows the name, and the phone passed through SpanUtil.getStarMobile. The checked flag
 * decides both the select mark and the row colors, but each uses its own test.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import androidx.core.content.ContextCompat
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PrintCloudAssignEmployeeEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 分配云打印员工列表适配器
 */
class PrintCloudAssignEmployeeAdapter(data: MutableList<PrintCloudAssignEmployeeEntity>?) : BaseQuickAdapter<PrintCloudAssignEmployeeEntity, BaseViewHolder>(R.layout.item_print_cloud_assign_employee, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: PrintCloudAssignEmployeeEntity) {
        // The mark is hidden only when checked equals "0", so any other value, null included,
        // leaves it visible.
        helper.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_phone, SpanUtil.getStarMobile(item.phone))
            .setGone(R.id.iv_select_status, item.checked == "0")

        val rlRoot: RoundRelativeLayout = helper.getView(R.id.rl_root)
        // Only "1" gets the highlight colors; every other value, including "0" and null, gets
        // white for both colors.
        when(item.checked) {
            "1" -> {
                rlRoot.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_ffeeee),ContextCompat.getColor(context, R.color.color_F40C0C))
            }
            else -> {
                rlRoot.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_white),ContextCompat.getColor(context, R.color.color_white))
            }
        }
    }
}
