package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 打印机类型选择列表适配器
 */
class PrinterModelTypeSelectAdapter(data: MutableList<CommonFilterSelectEntity>?) : BaseQuickAdapter<CommonFilterSelectEntity, BaseViewHolder>(R.layout.item_printer_model_type_select, data) {
    /**
     * The row whose id equals selectId shows the select mark. When selectId is null, no row is
     * marked unless an item's id is also null.
     */
    // Callers also set it in the call form; @JvmName keeps the setter apart from that function.
    @set:JvmName("setSelectIdValue") var selectId: String? = null
    fun setSelectId(id: String?) { selectId = id }

    override fun convert(helper: BaseViewHolder, item: CommonFilterSelectEntity) {
        val modelTypeFlag: ImageView = helper.getView(R.id.iv_model_type_flag)
        val tvName: TextView = helper.getView(R.id.tv_name)
        val tvDesc: TextView = helper.getView(R.id.tv_desc)
        val tvSelectStatus: ImageView = helper.getView(R.id.iv_select_status)
        tvName.text = item.name

        val desc = item.value
        // INVISIBLE rather than GONE keeps the row height the same whether or not a description
        // exists.
        if (desc.isNullOrEmpty()) {
            tvDesc.visibility = View.INVISIBLE
        } else {
            tvDesc.visibility = View.VISIBLE
            tvDesc.text = item.value
        }

        // 显示云打印图标/蓝牙打印图标
        if (item.id == "D" || item.id == "E") {
            modelTypeFlag.setImageResource(R.mipmap.ic_printer_cloud_flag)
        } else {
            modelTypeFlag.setImageResource(R.mipmap.ic_printer_bluetooth_flag)
        }

        // 是否选择
        when (selectId) {
            item.id -> {
                tvSelectStatus.visibility = View.VISIBLE
            }

            else -> {
                tvSelectStatus.visibility = View.GONE
            }
        }
    }
}
