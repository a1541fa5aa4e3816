/*
 * Shows a bottom-anchored, non-cancelable dialog in which a custom number keyboard edits a
 * discount amount, while a label shows the single price minus that discount as the payable amount.
 * createDialog must run first, because it builds the lateinit views and the dialog. setGoodAttr
 * then supplies the price and the starting discount, and show opens the dialog. The price is kept
 * in singlePrice and read by the text watcher on each edit. Finishing on the keyboard hands the
 * typed text to onClickListener and closes the dialog.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

class KeyBoardHelperDiscountLog {

    /**
     * The price the discount is subtracted from; it stays null until setGoodAttr sets it.
     */
    private var singlePrice: String? = null
    private var mContext: Activity? = null
    private lateinit var dialog: DialogPlus
    private lateinit var etDiscountPrice: EditText
    private lateinit var tvPayableAmount: TextView
    private lateinit var keyboardHelperBase: KeyboardHelper_Base
    private lateinit var keyBoardView: KeyBoardView_Base
    /**
     * Read only when finish is pressed, so it may be assigned directly or through
     * setOnClickListener_2, before or after createDialog.
     */
    var onClickListener: OnClickListener? = null

    fun createDialog(context: Activity): KeyBoardHelperDiscountLog {
        this.mContext = context
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_keyboard_discount_log, null)
        etDiscountPrice = view.findViewById(R.id.et_discount_price)
        tvPayableAmount = view.findViewById(R.id.tv_payable_amount)
        keyBoardView = view.findViewById(R.id.keyboard_view)
        keyboardHelperBase = KeyboardHelper_Base(context, keyBoardView)
        keyboardHelperBase.setXml(R.xml.keyboard_floor_amount)
        // Binds the custom keyboard to the discount field, so its keys edit this text and fire the
        // callbacks set below.
        keyboardHelperBase.attachTo(etDiscountPrice)
        etDiscountPrice.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // A lone minus sign is not a number yet, so the payable amount is left as it is
                if (s.toString() != "-") {
                    // Recalculates from the text on every edit: with singlePrice "10" and text
                    // "2.5", sub gives 7.5 and the label shows toStringDecimal of 7.5.
                    tvPayableAmount.text = NumberUtils.toStringDecimal(NumberUtils.sub(NumberUtils.toString(singlePrice), NumberUtils.toString(s)))
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        val filters = arrayOfNulls<InputFilter>(1)
        // Limits input to two decimal places; assigning the array replaces any filters the field
        // had.
        val filter = FloorValueFilter().setDigits(2)
        filters[0] = filter
        etDiscountPrice.filters = filters
        dialog = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .setInAnimation(R.anim.actionsheet_dialog_in)
                .setOutAnimation(R.anim.actionsheet_dialog_out)
                .setCancelable(false)
                .setBackgroundColorResId(R.color.color_transparent)
                .setOnClickListener { dialog, view ->
                    if (view.id == R.id.et_discount_price) {
                        // Tapping the discount field inside the dialog closes it.
                        dialog.dismiss()
                    }
                }
                .create()
        keyboardHelperBase.setOnClickListener(object : KeyboardHelper_Base.OnClickListener{
            override fun onNext() {
            }

            override fun onFinish() {
                // Passes the raw text rather than the payable amount, so a lone "-" reaches the
                // listener unchanged.
                onClickListener?.onConfirm(etDiscountPrice.text.toString())
                dialog.dismiss()
            }

            override fun onSub() {
                // The minus key replaces the whole text with "-", which the watcher skips until
                // digits follow.
                etDiscountPrice.setText("-")
                keyboardHelperBase?.setIs_reset_text(false)
            }

            override fun onMul() {
            }

            override fun onAdd() {
            }
        })
        return this
    }

    fun setGoodAttr(singlePrice: String?, discountAmount: String?): KeyBoardHelperDiscountLog {
        this.singlePrice = singlePrice
        tvPayableAmount.text = NumberUtils.toStringDecimal(NumberUtils.sub(NumberUtils.toDouble(this.singlePrice),
                NumberUtils.toDouble(discountAmount)))
        // Setting the text after singlePrice is stored also runs the watcher against the new
        // price.
        etDiscountPrice.setText(discountAmount)
        return this
    }

    fun setOnClickListener_2(onClickListener: OnClickListener): KeyBoardHelperDiscountLog {
        this.onClickListener = onClickListener
        return this
    }

    fun show() {
        KeyboardHelper_Base.hideSoftKeyboard(mContext)
        // Throws an uninitialized property error if createDialog was never called, since dialog is
        // lateinit.
        dialog.show()
    }

    interface OnClickListener {
        fun onConfirm(discountAmount: String)
    }
}
