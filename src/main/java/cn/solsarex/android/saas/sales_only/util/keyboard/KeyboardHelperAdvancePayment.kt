/*
 * Shows a bottom-anchored dialog where the user types a money amount on an in-dialog keypad
 * instead of the system keyboard. show() first lets the base dialog show. It then builds the
 * content, prefills the field and wires the keypad, and finally places the window and attaches the
 * keypad helper to the amount field. mType picks the title and label texts, and it also decides
 * whether a minus sign is allowed and which checks run on confirm. A confirmed amount reaches the
 * caller through the listener set with setOnClickListener, and then the dialog closes.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard

import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter

/**
 * totalAmount is the upper bound checked for types 0, 1 and 5; advancePaymentAmount is read only
 * to prefill the field.
 */
class KeyboardHelperAdvancePayment(var mContext: BaseActivity, var mType: Int,
                                   var totalAmount: Double, var advancePaymentAmount: String?) : AlertDialog(mContext, R.style.BottomDialog) {
    interface OnClickListener {
        fun onConfirm(amount: String?)
    }

    private lateinit var helperBase: KeyboardHelper_Base
    private lateinit var etAmount: EditText

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun show() {
        super.show()
        // The content is built after super.show(), so views are inflated again on every show;
        // helperBase and etAmount, being lateinit, are usable only from here on.
        initDialog()

        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        KeyboardHelper_Base.hideSoftKeyboard(mContext)

        // attachTo must come after initDialog, because etAmount is assigned only inside initView.
        helperBase.attachTo(etAmount)
    }

    private fun initDialog() {
        initView()

        // An amount that parses to zero, such as "0.00", leaves the field empty; otherwise, for
        // example "12.5", the text is shown with the cursor placed after its last character.
        if (NumberUtils.toDouble(advancePaymentAmount) == 0.0) {
            etAmount.setText(null)
        } else {
            etAmount.setText(advancePaymentAmount)
            etAmount.setSelection(etAmount.length())
        }

        initKeyboard()
    }

    private fun initView() {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_keyboard_advance_payment, null)
        val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
        val tvLabel = contentView.findViewById<TextView>(R.id.tv_label)

        etAmount = contentView.findViewById(R.id.et_content)

        val keyBoardView = contentView.findViewById<KeyBoardView_Base>(R.id.keyboard_view)
        // Each call replaces the previous helper, so the listener from initKeyboard is set on the
        // new instance.
        helperBase = KeyboardHelper_Base(mContext, keyBoardView)
        helperBase.setXml(R.xml.keyboard_floor_amount)

        // mType selects the dialog title and the amount label
        when (mType) {
            0 -> {
                tvTitle.text = "抹零"
                tvLabel.text = "抹零"
            }
            1 -> {
                tvTitle.text = "预收款"
                tvLabel.text = "预收款"
            }
            2 -> {
                tvTitle.text = "手续费"
                tvLabel.text = "手续费"
            }
            3 -> {
                tvTitle.text = "收款金额"
                tvLabel.text = "收款金额"
            }
            4 -> {
                tvTitle.text = "优惠"
                tvLabel.text = "优惠金额"
            }
            5 -> {
                tvTitle.text = "收款金额"
                tvLabel.text = "收款金额"
            }
            6 -> {
                tvTitle.text = "退款金额"
                tvLabel.text = "退款金额"
            }
            7 -> {
                tvTitle.text = "收款金额"
                tvLabel.text = "收款金额"
            }
        }

        //设置保留几位小数
        val floorValueFilter = FloorValueFilter().setDigits(2)
        val filters = arrayOf<InputFilter>(floorValueFilter)
        etAmount.filters = filters

        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener{
            dismiss()
        }
        setContentView(contentView)
    }

    private fun initKeyboard() {
        helperBase.setOnClickListener(object : KeyboardHelper_Base.OnClickListener {
            override fun onNext() {}

            override fun onMul() {}

            override fun onSub() {
                // Only types 0, 3 and 4 accept a minus sign; the field is replaced by "-" alone,
                // which drops any digits already typed.
                if (mType == 0 || mType == 3 || mType == 4) {
                    etAmount.setText("-")
                    helperBase.setIs_reset_text(false)
                } else {
                    ToastUtils.show("不支持负数")
                }
            }

            override fun onAdd() {}

            override fun onFinish() {
                var prepayment = NumberUtils.toDouble(etAmount.text.toString())

                // For types 0 and 1, an amount above totalAmount keeps the dialog open; with
                // totalAmount 100.0 and input 120, a toast appears and nothing is confirmed.
                if ((mType == 0 || mType == 1) && prepayment > totalAmount) {
                    ToastUtils.show(if (mType == 0) "抹零金额不能大于本单金额" else "预收款金额不能大于余额")
                    return
                }

                // Type 5 also rejects zero and negative amounts; types 2, 3, 4, 6 and 7 reach
                // confirmation without any range check.
                if(mType == 5){
                    if (prepayment <= 0) {
                        ToastUtils.showShort("实收金额不能小于等于0")
                        return
                    } else if (prepayment > totalAmount) {
                        ToastUtils.showShort("扫码收款实收金额不能大于应收金额")
                        return
                    }
                }

                // The caller gets the parsed double turned back into text by toStringDecimal, not
                // the raw field text; the dialog is dismissed even when no listener is set.
                onClickListener?.onConfirm(NumberUtils.toStringDecimal(prepayment))
                dismiss()
            }
        })
    }

    /**
     * Stays null until setOnClickListener is called; in that case confirming only closes the
     * dialog.
     */
    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }
}
