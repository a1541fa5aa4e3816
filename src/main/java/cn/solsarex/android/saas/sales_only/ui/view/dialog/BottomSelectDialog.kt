/*
 * Shows a titled list of CommonFilterSelectEntity rows, pinned to the bottom of the screen at full
 * width. The view is inflated anew on every show, after super.show, and the window is then given
 * its gravity, size and transparent background. Row taps go only to the Listener; the adapter
 * click handler never calls dismiss.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Bottom sheet listing entries by name (and value, when isShowValue) under a title. Tapping an
 * entry reports its position to the Listener, which closes the sheet itself; the bottom row
 * (noneText) closes it without a choice.
 */
class BottomSelectDialog(
    context: Context,
    private val title: String?,
    private val list: List<CommonFilterSelectEntity>,
    private val noneText: String?,
    private val isShowValue: Boolean
) : AlertDialog(context, R.style.BottomDialog) {

    interface Listener {
        fun onSelect(position: Int)
    }

    private var listener: Listener? = null

    init {
        // Runs in init, before any content is set, because the title feature has to be requested
        // before that.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    private fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_bottom_select, null)
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_none).apply {
            text = noneText
            setOnClickListener { dismiss() }
        }
        // The adapter works on its own copy of list, in the same order, so the position passed to
        // onSelect is also the index into list.
        val adapter = ItemAdapter(isShowValue, list.toMutableList())
        adapter.setOnItemClickListener { _, _, position -> listener?.onSelect(position) }
        view.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        setContentView(view)
    }

    override fun show() {
        super.show()
        // Each show inflates a fresh view, so a repeated show keeps no scroll position from an
        // earlier one.
        initView()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private class ItemAdapter(private val isShowValue: Boolean, data: MutableList<CommonFilterSelectEntity>) :
        BaseQuickAdapter<CommonFilterSelectEntity, BaseViewHolder>(R.layout.item_bottom_select, data) {
        override fun convert(holder: BaseViewHolder, item: CommonFilterSelectEntity) {
            holder.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_value, item.value)
                .setGone(R.id.tv_value, !isShowValue || item.value.isNullOrEmpty())
        }
    }
}
