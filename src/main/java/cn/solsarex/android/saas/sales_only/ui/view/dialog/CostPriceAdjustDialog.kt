/*
 * Lets the user enter adjusted cost prices for a list of goods and returns the edited items.
 * newInstance puts the list into the arguments. onCreateView sizes the window and inflates the
 * layout, and initView builds a CostPriceAdjustAdapter over that list, sets the list height and
 * wires the buttons. The confirm button passes the adapter's data to the registered RightListener
 * only after every item passes two checks, while cancel dismisses without calling any listener.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.ui.widget.CostPriceAdjustAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.GoodUtil

class CostPriceAdjustDialog : DialogFragment() {

    private var rightListener: RightListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Transparent background plus 28dp side padding and full width keep the card inset
            // from the screen edges.
            it.decorView.setPadding(UiUtils.dp2px(28F), 0, UiUtils.dp2px(28F), 0)
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
        val view = inflater.inflate(R.layout.layout_cost_price_adjust, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        // A missing "list" argument gives null, which the adapter receives as is and the height
        // check counts as zero items.
        val list = arguments?.getSerializable("list") as ArrayList<GoodsItem>?
        isCancelable = false
        val recyclerView = view.findViewById<RecyclerView>(R.id.rcy_product)
        val cancel = view.findViewById<TextView>(R.id.tv_left)
        val sure = view.findViewById<TextView>(R.id.tv_right)
        //调整列表高度
        val layoutParamMaxHeight = recyclerView.layoutParams as LinearLayout.LayoutParams

        val adapter = CostPriceAdjustAdapter(list)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // For example, 5 items get a fixed 360dp list that scrolls, while 3 or fewer items wrap
        // their content.
        if ((list?.size ?: 0) > 3) {
            layoutParamMaxHeight.height = DensityUtil.dip2px(context, 360f)
        } else {
            layoutParamMaxHeight.height = -2 // wrap_content
        }

        recyclerView.adapter = adapter

        sure.setOnClickListener {
            // First pass: any item with a null or empty adjusted price stops the confirm with a
            // toast and keeps the dialog open.
            for (item in adapter.data) {
                if (item.cost_price_adjust.isNullOrEmpty()) {
                    ToastUtils.show("请完善数据")
                    return@setOnClickListener
                }
            }
            // 过滤数字过大
            for (item in adapter.data) {
                // Runs only once every field is filled; if GoodUtil.isAdjustCostPrice returns true
                // for any item, the too-large toast is shown and nothing is sent.
                if (GoodUtil.isAdjustCostPrice(item.cost_price_adjust)) {
                    ToastUtils.show("数据过大，请重新输入")
                    return@setOnClickListener
                }
            }
            // The listener receives the adapter's items as edited, before the dialog is dismissed.
            rightListener?.onClick(adapter.data)
            dismiss()
        }
        cancel.setOnClickListener {
            dismiss()
        }

    }

    fun setRightListener(rightListener: RightListener) {
        this.rightListener = rightListener
    }

    interface RightListener {
        fun onClick(data: List<GoodsItem>)
    }

    companion object {
        fun newInstance(list: ArrayList<GoodsItem>): CostPriceAdjustDialog {
            val fm = CostPriceAdjustDialog()
            val args = Bundle()
            args.putSerializable("list", list)
            fm.arguments = args
            return fm
        }
    }
}
