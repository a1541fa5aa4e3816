/*
 * Shows a description dialog that can't be cancelled and whose list content is chosen by an
 * integer type passed in its arguments. newInstance stores the type in a Bundle. onCreateView
 * styles the window and calls initView, which binds the views, picks an adapter for the type and
 * wires the close icon. setAdapter can replace the list adapter, but only after the view exists.
 * onResume then sets the window padding and full width.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.widget.CommonDescriptionAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.DescriptionDataUtils

class CommonDescriptionDialog: DialogFragment() {

    private var type: Int? = null
    /**
     * Stays null until initView runs, so a setAdapter call made before onCreateView changes
     * nothing.
     */
    private var rcyDesc: RecyclerView? = null

    companion object {
        /**
         * The type travels in the arguments Bundle under the key "type", which initView reads
         * back.
         */
        fun newInstance(type: Int) = CommonDescriptionDialog().apply {
            val bundle = Bundle()
            bundle.putInt("type", type)
            this.arguments = bundle
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A window feature has to be requested before content is set, so it is done here, before
        // inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        val rootView = inflater.inflate(R.layout.layout_common_description_dialog, container)
        initView(rootView)
        return rootView
    }

    private fun initView(rootView: View) {
        // Back presses and touches outside no longer dismiss the dialog, which leaves the close
        // icon as the only way out.
        isCancelable = false

        val ivClose = rootView.findViewById<ImageView>(R.id.iv_close)
        // Local list view, also kept in the rcyDesc field for setAdapter
        val rcyDesc = rootView.findViewById<RecyclerView>(R.id.rcy_desc)
        this.rcyDesc = rcyDesc
        val nsvTypeMulti = rootView.findViewById<NestedScrollView>(R.id.nsv_type_multi)

        rcyDesc.layoutManager = LinearLayoutManager(context)
        // getInt gives 0 when the arguments lack the key, so such a dialog takes the type 0
        // branch. It gives null only when there are no arguments at all.
        type = arguments?.getInt("type")


        type?.let {
            // Only type 0 gets an adapter here. Any other value leaves the list empty until
            // setAdapter is called.
            when (it) {
                0 -> {
                    rcyDesc.adapter = CommonDescriptionAdapter(DescriptionDataUtils.getCustomLogDescList())
                }
            }
        }


        ivClose.setOnClickListener {
            dismiss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // Allowing state loss lets show run after the host has saved its state, but the added
        // dialog may then not be restored.
        ft.commitAllowingStateLoss()
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        rcyDesc?.layoutManager = LinearLayoutManager(context)
        rcyDesc?.adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        // This runs on resume, when the dialog window exists. The horizontal padding is 24dp
        // converted to pixels, the vertical padding is a raw 5 pixels, and the width then
        // stretches to the parent.
        dialog?.window?.decorView?.setPadding(
            DensityUtil.dip2px(context, 24f),
            5,
            DensityUtil.dip2px(context, 24f),
            5
        )
        //设置宽度
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
