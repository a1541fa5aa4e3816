/*
 * Reads a GoodsItem from its arguments, shows its name and lets the remark be edited up to 50
 * characters with a live count. On confirm it passes the trimmed remark to the listener. The
 * window is full width inside 28 dp side margins, with a transparent background.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter

/**
 * Edits the remark of one goods line in the sales keyboards. The field starts with the item's
 * current remark; confirm hands the trimmed text (possibly empty) to the listener and closes.
 */
class ProductRemarkDialog : DialogFragment() {

    private var listener: OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.decorView.setPadding(UiUtils.dp2px(28F), 0, UiUtils.dp2px(28F), 0)
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
        val view = inflater.inflate(R.layout.dialog_product_remark, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        // A null item, which newInstance accepts, leaves both the name and the remark empty.
        val item = arguments?.getSerializable("data") as GoodsItem?
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val etRemark = view.findViewById<EditText>(R.id.et_remark)
        val tvTextNumber = view.findViewById<TextView>(R.id.tv_text_number)

        tvName.text = item?.name
        // The filters are set before setText, so a stored remark longer than 50 characters is cut
        // to 50 when shown.
        etRemark.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH), EmojiInputFilter())
        etRemark.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                // A remark of 12 characters reads "12/50".
                tvTextNumber.text = "${s?.length ?: 0}/$MAX_LENGTH"
            }
        })
        etRemark.setText(item?.remark)
        // Sets the count from the field's actual text after setText and filtering, so a null
        // remark reads "0/50".
        tvTextNumber.text = "${etRemark.length()}/$MAX_LENGTH"
        etRemark.setSelection(etRemark.length())

        view.findViewById<TextView>(R.id.tv_left).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_right).setOnClickListener {
            // An emptied remark is passed on as an empty string, not held back.
            listener?.onConfirm(etRemark.text.toString().trim())
            // The caller may already have dismissed it from onConfirm; a second dismiss does nothing.
            dismiss()
        }
    }

    fun setListener(listener: OnClickListener) {
        this.listener = listener
    }

    interface OnClickListener {
        fun onConfirm(remark: String)
    }

    companion object {
        /**
         * The limit for both the length filter and the counter.
         */
        private const val MAX_LENGTH = 50

        fun newInstance(item: GoodsItem?): ProductRemarkDialog {
            val dialog = ProductRemarkDialog()
            // The item travels as a Serializable in the arguments, under the key that initView
            // reads back.
            dialog.arguments = Bundle().apply { putSerializable("data", item) }
            return dialog
        }
    }
}
