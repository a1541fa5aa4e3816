/*
 * Reads its texts and switches from the arguments set by newInstance, and fills a name field and a
 * font choice from them. On confirm it validates the name and passes it, with a font code, to the
 * RightListener before closing. The window gets a transparent background and full width inside 28
 * dp side margins.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter

/**
 * Renames a field (a print field or a label such as the sales commission): the field starts with
 * the current custom name. isShowFieldName shows the field's own name above it, isShowFont offers
 * the font size ("0" normal, "1" large), and isAllowEmpty lets an empty name stand for the field's
 * own name; otherwise a name is required. Confirm hands the name and font to the listener.
 */
class PrintFieldNameEditDialog : DialogFragment() {

    private var rightListener: RightListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // With MATCH_PARENT width, this padding is what keeps 28 dp clear on each side.
            it.decorView.setPadding(UiUtils.dp2px(28F), 0, UiUtils.dp2px(28F), 0)
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
        val view = inflater.inflate(R.layout.dialog_print_field_name_edit, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        // Throws when the fragment was made without arguments, so instances must come from
        // newInstance.
        val args = requireArguments()
        val fieldName = args.getString("fieldName")
        val isAllowEmpty = args.getBoolean("isAllowEmpty")

        view.findViewById<TextView>(R.id.tv_title).text = args.getString("title")
        view.findViewById<TextView>(R.id.tv_field_name).apply {
            visibility = if (args.getBoolean("isShowFieldName")) View.VISIBLE else View.GONE
            // A null fieldName shows the label with nothing after it.
            text = "默认名称：${fieldName ?: ""}"
        }
        val etName = view.findViewById<EditText>(R.id.et_name)
        etName.filters = arrayOf(EmojiInputFilter())
        etName.hint = args.getString("hint")
        etName.setText(args.getString("diyFieldName"))
        // Puts the cursor after the prefilled name.
        etName.setSelection(etName.length())

        val rgFont = view.findViewById<RadioGroup>(R.id.rg_font)
        rgFont.visibility = if (args.getBoolean("isShowFont")) View.VISIBLE else View.GONE
        // Only "1" selects large; null or any other value selects normal.
        rgFont.check(if (args.getString("font") == "1") R.id.rb_font_large else R.id.rb_font_normal)

        view.findViewById<TextView>(R.id.tv_left).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_right).setOnClickListener {
            var name = etName.text.toString().trim()
            if (name.isEmpty()) {
                if (!isAllowEmpty) {
                    // The hint doubles as the toast text, and the fixed message is used only when
                    // there is no hint.
                    ToastUtils.show(etName.hint?.toString() ?: "请输入名称")
                    return@setOnClickListener
                }
                // With empty input allowed, a fieldName of "Total" is returned as "Total", and a
                // null fieldName as an empty string.
                name = fieldName ?: ""
            }
            // The font is read even when its group is hidden, so the initial choice goes back as
            // "1" or "0"; a null font returns "0".
            val font = if (view.findViewById<RadioButton>(R.id.rb_font_large).isChecked) "1" else "0"
            rightListener?.onClick(name, font)
            dismiss()
        }
    }

    /**
     * The listener is not kept in the arguments, so it must be set on the instance that is shown.
     */
    fun setRightListener(rightListener: RightListener) {
        this.rightListener = rightListener
    }

    interface RightListener {
        fun onClick(diyFieldName: String, font: String?)
    }

    companion object {
        fun newInstance(
            fieldName: String?, diyFieldName: String?, isShowFont: Boolean, font: String?, title: String?,
            isShowFieldName: Boolean, isAllowEmpty: Boolean, hint: String?
        ): PrintFieldNameEditDialog {
            val dialog = PrintFieldNameEditDialog()
            dialog.arguments = Bundle().apply {
                // These keys must match the ones read in initView.
                putString("fieldName", fieldName)
                putString("diyFieldName", diyFieldName)
                putBoolean("isShowFont", isShowFont)
                putString("font", font)
                putString("title", title)
                putBoolean("isShowFieldName", isShowFieldName)
                putBoolean("isAllowEmpty", isAllowEmpty)
                putString("hint", hint)
            }
            return dialog
        }
    }
}
