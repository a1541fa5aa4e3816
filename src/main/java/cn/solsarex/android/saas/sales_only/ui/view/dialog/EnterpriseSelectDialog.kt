/*
 * Lets the user choose one enterprise from a list passed through the arguments, preselecting the
 * id stored under the preference key sp_company_id. initView builds the adapter, and item clicks
 * update the local selectId that both button lambdas capture. Confirming with a non-empty
 * selection sends that company_id to RightListener and dismisses. The dialog is not cancelable,
 * and the left button closes it without a callback.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.EnterpriseEntity
import cn.solsarex.android.saas.sales_only.ui.widget.EnterpriseSelectAdapter
import com.blankj.utilcode.util.SizeUtils

class EnterpriseSelectDialog : DialogFragment() {

    companion object {
        /**
         * If the list is null, initView attaches no adapter and the RecyclerView stays empty.
         */
        fun newInstance(companyList: ArrayList<EnterpriseEntity>?): EnterpriseSelectDialog {
            val dialog = EnterpriseSelectDialog()
            val bundle = Bundle()
            bundle.putParcelableArrayList("companyList", companyList)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var rightListener: RightListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val decorView = window.decorView
            // The 36dp side padding pairs with MATCH_PARENT width to keep margins at the screen
            // edges; the vertical 5 is in raw pixels.
            decorView.setPadding(SizeUtils.dp2px(36f), 5, SizeUtils.dp2px(36f), 5)
            val layoutParams = window.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
        }
        return inflater.inflate(R.layout.layout_enterprise_select_dialog, container).also {
            initView(it)
        }
    }

    private fun initView(rootView: View) {
        isCancelable = false
        val list = arguments?.getParcelableArrayList<EnterpriseEntity>("companyList")
        val rcy_enterprise = rootView.findViewById<RecyclerView>(R.id.rcy_enterprise)
        val tv_left = rootView.findViewById<TextView>(R.id.tv_left)
        val tv_right = rootView.findViewById<TextView>(R.id.tv_right)
        // This var is shared by the item-click and confirm lambdas, so the last tapped item is
        // what gets confirmed. It may start null or empty if no company id was saved.
        var selectId = SpUtils.getString("sp_company_id")
        list?.let {
            // More than six entries caps the list at 264dp so it scrolls; for example, 7 items
            // give 264dp and 6 items wrap their content.
            if (it.size > 6) {
                rcy_enterprise.layoutParams.height = SizeUtils.dp2px(264f)
            } else {
                rcy_enterprise.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            val adapter = EnterpriseSelectAdapter(it)
            adapter.setSelectId(selectId)
            adapter.setOnItemClickListener { baseAdapter, view, position ->
                selectId = (adapter.data[position] as EnterpriseEntity).company_id
                adapter.setSelectId(selectId)
                baseAdapter.notifyDataSetChanged()
            }
            rcy_enterprise.layoutManager = LinearLayoutManager(context)
            rcy_enterprise.adapter = adapter
        }
        tv_left.setOnClickListener { dismiss() }
        tv_right.setOnClickListener {
            // A null or empty selection blocks confirmation with a toast and leaves the dialog
            // open.
            if (selectId.isNullOrEmpty()) {
                ToastUtils.showShort("请选择企业")
                return@setOnClickListener
            }
            // The listener gets the selected company id first, and then the dialog closes.
            rightListener?.onClick(selectId)
            dismiss()
        }

    }


    fun setRightListener(rightListener: RightListener) {
        this.rightListener = rightListener

    }

    interface RightListener {
        fun onClick(companyId: String)
    }
}
