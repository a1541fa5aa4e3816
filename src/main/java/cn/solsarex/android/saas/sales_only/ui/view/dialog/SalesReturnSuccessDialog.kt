/*
 * Shows the result of a sales return, either as a saved draft or as a completed return.
 * newInstance packs the draft flag, amount, customer name and product name into the fragment
 * arguments, and initView reads them back by the same keys to choose the header, icon and title
 * and to fill the text fields. Each action button reports a numeric code through the optional
 * ClickListener and then dismisses. The dialog cannot be cancelled by back press or outside tap.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import com.blankj.utilcode.util.SizeUtils

/**
 *<pre>
 *    desc   : 销售退货成功弹框
 *</pre>
 */

class SalesReturnSuccessDialog: DialogFragment() {
    /**
     * Optional; when it is null, the action buttons only dismiss the dialog.
     */
    private var onClickListener: ClickListener? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(0x0000))
            // Only the width is forced to MATCH_PARENT, so the 32dp side padding is the only gap
            // left at the screen edges.
            window.decorView.setPadding(SizeUtils.dp2px(32f),0,SizeUtils.dp2px(32f),0)
            val layoutParams = window.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
        }
        val view = inflater.inflate(R.layout.layout_sales_return_success_dialog, container)
        initView(view)
        return view
    }

    private fun initView(view:View){
        isCancelable = false
        val rlBg = view.findViewById<RelativeLayout>(R.id.rl_title)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val ivSuccess = view.findViewById<ImageView>(R.id.iv_success)
        val tvTitle = view.findViewById<TextView>(R.id.tv_message)
        val tvReturnAmount = view.findViewById<TextView>(R.id.tv_return_amount)
        val tvCustomerName = view.findViewById<TextView>(R.id.tv_customer_name)
        val tvProductName = view.findViewById<TextView>(R.id.tv_product_name)
        val tvOutbound = view.findViewById<RoundTextView>(R.id.tv_outbound)
        val lLOutbound = view.findViewById<LinearLayout>(R.id.ll_draft)
        val tvContinueSale = view.findViewById<TextView>(R.id.tv_continue_sale)
        val tvNotifyCustomer = view.findViewById<TextView>(R.id.tv_notify_customer)
        // Null when no arguments were set, and the check below treats that the same as false.
        val isDraft = arguments?.getBoolean("isDraft",false)
        // A draft gets the draft gradient, the draft icon and the draft title, and the ll_draft
        // block is hidden. A completed return gets its own gradient and icon and shows that block,
        // so the outbound button can only be reached after a real return.
        if (isDraft == true) {
            rlBg.setBackgroundResource(R.drawable.shape_fdedce_to_ffffff_gradient_bg)
            ivSuccess.setImageResource(R.mipmap.ic_draft_status3)
            tvTitle.text = "已存为草稿"
            lLOutbound.visibility = View.GONE
        } else {
            rlBg.setBackgroundResource(R.drawable.shape_fdcece_to_ffffff_gradient_bg)
            ivSuccess.setImageResource(R.mipmap.icon_pay_success2)
            tvTitle.text = "已退货"
            lLOutbound.visibility = View.VISIBLE
        }
        // Missing keys give null, which leaves these fields empty.
        tvReturnAmount.text = arguments?.getString("returnAmount")
        tvCustomerName.text = arguments?.getString("customName")
        tvProductName.text = arguments?.getString("productName")
        ivClose.setOnClickListener {
            dismiss()
        }
        tvOutbound.setOnClickListener {
            // Codes are 0 for outbound, 1 for continue sale and 2 for notify customer. The
            // listener runs before dismiss in each case.
            onClickListener?.onClick(0)
            dismiss()
        }
        tvContinueSale.setOnClickListener {
            onClickListener?.onClick(1)
            dismiss()
        }
        tvNotifyCustomer.setOnClickListener {
            onClickListener?.onClick(2)
            dismiss()
        }
    }

    /**
     * Call this before the dialog is shown so that button taps reach the caller.
     */
    fun setClickListener(onClickListener: ClickListener) {
        this.onClickListener = onClickListener
    }

    interface ClickListener {
        /**
         * 点击事件
         * @param type 点击位置 0代表 出库
         */
        fun onClick(type: Int)
    }

    companion object {
        /**
         * The keys written here must match the ones read in initView. For example,
         * newInstance(true, "12.50", null, null) shows the draft look with the amount 12.50 and
         * both names empty.
         */
        fun newInstance(isDraft: Boolean
                        ,returnAmount: String?
                        ,customName: String?
                        ,productName: String?): SalesReturnSuccessDialog {
            val args = Bundle()
            args.putBoolean("isDraft",isDraft)
            args.putString("returnAmount",returnAmount)
            args.putString("customName",customName)
            args.putString("productName",productName)
            val fragment = SalesReturnSuccessDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
