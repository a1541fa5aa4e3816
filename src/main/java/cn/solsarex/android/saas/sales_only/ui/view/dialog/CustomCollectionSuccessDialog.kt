/*
 * Shows a confirmation dialog after a collection succeeds, with the amount, the account name and
 * the customer name. newInstance puts those three strings into the arguments. onCreateView styles
 * the window and inflates the layout. initView then reads the arguments back into the text views
 * and wires the buttons. The print, settlement-center and return buttons each pass a type code of
 * 0, 1 or 2 to the registered ClickListener before dismissing, while the close icon only
 * dismisses.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import com.blankj.utilcode.util.SizeUtils

class CustomCollectionSuccessDialog : DialogFragment() {

    companion object {

        /**
         * The bundle keys written here must match the ones initView reads. Null arguments are
         * stored as they are, so the matching text view gets a null text.
         */
        fun newInstance(amountReceived: String?, accountName: String?, customName: String?): CustomCollectionSuccessDialog {
            val customCollectionDialog = CustomCollectionSuccessDialog()
            val bundle = Bundle()
            bundle.putString("amountReceived", amountReceived)
            bundle.putString("accountName", accountName)
            bundle.putString("customName", customName)
            customCollectionDialog.arguments = bundle
            return customCollectionDialog
        }

    }

    /**
     * Stays null until setClickListener is called. The action buttons still dismiss the dialog
     * when it is null, but no type code is reported.
     */
    private var onClickListener: ClickListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The no-title feature is requested here, before the inflated view is returned and set as
        // the dialog's content.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window
        window?.apply {
            // The transparent background lets the layout's own shape show. With MATCH_PARENT
            // width, the 32dp side padding on the decor view leaves a margin at each screen edge.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val decorView = decorView
            decorView.setPadding(SizeUtils.dp2px(32.0f), 0, SizeUtils.dp2px(32.0f), 0)
            val layoutParams = attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = layoutParams
        }
        val rootView = inflater.inflate(R.layout.layout_custom_collection_success_dialog, container)
        initView(rootView)
        return rootView
    }

    private fun initView(rootView: View) {
        // With isCancelable off, a back press or an outside touch cannot close the dialog, so only
        // its own buttons can.
        isCancelable = false
        val iv_close = rootView.findViewById<ImageView>(R.id.iv_close)
        val tv_receipt_amount = rootView.findViewById<TextView>(R.id.tv_receipt_amount)
        val tv_sub_account_name = rootView.findViewById<TextView>(R.id.tv_sub_account_name)
        val tv_custom_name = rootView.findViewById<TextView>(R.id.tv_custom_name)
        val tv_print = rootView.findViewById<RoundTextView>(R.id.tv_print)
        val tv_settlement_center = rootView.findViewById<TextView>(R.id.tv_settlement_center)
        val tv_return = rootView.findViewById<TextView>(R.id.tv_return)
        // NumberUtils formats the amount argument, and the result is shown with 元 appended.
        tv_receipt_amount.text = "${NumberUtils.toStringDecimal(arguments?.getString("amountReceived"))}元"
        tv_sub_account_name.text = arguments?.getString("accountName")
        tv_custom_name.text = arguments?.getString("customName")
        // Closing here reports nothing to the listener, so the caller cannot tell this exit apart
        // from no action.
        iv_close.setOnClickListener {
            dismiss()
        }
        // The listener runs before dismiss, so it is notified while the dialog is still attached.
        tv_print.setOnClickListener {
            onClickListener?.onClick(0)
            dismiss()
        }
        tv_settlement_center.setOnClickListener {
            onClickListener?.onClick(1)
            dismiss()
        }
        tv_return.setOnClickListener {
            onClickListener?.onClick(2)
            dismiss()
        }

    }


    fun setClickListener(onClickListener: ClickListener) {
        this.onClickListener = onClickListener
    }

    interface ClickListener {
        /**
         * 监听点击
         *
         * type = 0  点击打印取货单
         * type = 1  结算中心
         * type = 2  返回
         */
        fun onClick(type: Int)
    }
}
