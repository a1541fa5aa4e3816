/*
 * A dialog fragment that shows a caller-supplied adapter as a vertical list with 1dp color_dd
 * dividers, plus a cancel text that dismisses the dialog. The caller assigns adapter, and
 * optionally onClickListener, before the view is created. initView reads the adapter only once.
 * Every dismissal is forwarded to onClickListener.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.marshalchen.ultimaterecyclerview.ui.divideritemdecoration.HorizontalDividerItemDecoration

class CommonBottomSelectDialog<T> : DialogFragment() {

    private var rv_data: RecyclerView? = null
    private var tv_cancel: TextView? = null

    /**
     * Must be set before onCreateView runs, because a later assignment never reaches the
     * RecyclerView. Item clicks are handled through the adapter itself.
     */
    var adapter: BaseQuickAdapter<T, BaseViewHolder>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let {
            val windowParams = it.attributes
            // A transparent background and a MATCH_PARENT window, inset 15dp on each side, let the
            // inflated layout decide what is visible.
            it.decorView.setPadding(UiUtils.dp2px(15f), 0, UiUtils.dp2px(15f), 0)
            it.setBackgroundDrawable(ColorDrawable(0))
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = windowParams
        }

        return inflater.inflate(R.layout.dialog_common_bottom_select, container).also {
            initView(it)
        }
    }

    private fun initView(returnView: View) {

        tv_cancel = returnView.findViewById(R.id.tv_cancel)
        rv_data = returnView.findViewById(R.id.rv_information)

        rv_data?.layoutManager = LinearLayoutManager(context)
        rv_data?.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(context)
                .color(ContextCompat.getColor(context!!, R.color.color_dd))
                .size(UiUtils.dp2px(1f))
                .build()
        )
        rv_data?.setHasFixedSize(true)
        // If adapter is still null here, the list stays empty.
        rv_data?.adapter = adapter

        tv_cancel?.setOnClickListener {
            dismiss()
        }
    }

    interface OnClickListener {
        fun onDismiss()
    }

    var onClickListener: OnClickListener? = null

    /**
     * Runs however the dialog is dismissed, including through the cancel text. It then notifies
     * onClickListener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClickListener?.onDismiss()
    }

    /**
     * A ready-made adapter for plain string lists. It writes each string into tv_content of
     * item_select and is meant for a dialog with T = String.
     */
    class ItemAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tv_content, item)
        }
    }

}
