/*
 * Shows a bottom-anchored, non-cancelable dialog with a custom number keyboard for entering a
 * goods discount that must stay below the goods total. createDialog builds the views and picks an
 * input filter from precisionType. It then installs a watcher that rejects values at or above
 * goodTotalAmount, fills in the starting discount and builds the dialog. show hides the system
 * soft keyboard and opens the dialog. Finishing on the keyboard passes the field's text to
 * onClickListener and dismisses the dialog.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.TouchEditTextView
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.IntegerValueFilter

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

class KeyBoardHelperDiscountPrice {

    private var keyboardHelperBase: KeyboardHelper_Base? = null
    private var dialog: DialogPlus? = null
    private var mActivity: Activity? = null
    private var keyBoardView: KeyBoardView_Base? = null
    private var etDiscountPrice: TouchEditTextView? = null
    /**
     * Assigned directly by callers and read only when a key or click happens, so it can be set
     * after createDialog.
     */
    var onClickListener: OnClickListener? = null

    fun createDialog(mActivity: Activity, precisionType: Int, goodTotalAmount: Double, discountPrice: String?): KeyBoardHelperDiscountPrice {
        this.mActivity = mActivity
        val view = LayoutInflater.from(mActivity).inflate(R.layout.layout_keyboard_discount_price, null)
        view?.apply {
            etDiscountPrice = view.findViewById(R.id.et_discount_price)
            keyBoardView = view.findViewById(R.id.keyboard_view)
            keyboardHelperBase = KeyboardHelper_Base(view.context, keyBoardView)
            keyboardHelperBase?.setXml(R.xml.keyboardnumber)
            keyboardHelperBase?.attachTo(etDiscountPrice)
        }

        // precisionType 0 allows two decimals, 1 allows one, and any other value allows only whole
        // numbers.
        val filters: Array<InputFilter> = when (precisionType) {
            0 -> arrayOf(FloorValueFilter().setDigits(2))
            1 -> arrayOf(FloorValueFilter().setDigits(1))
            else -> arrayOf(IntegerValueFilter())
        }
        etDiscountPrice?.apply {
            this.filters = filters
            // Last value below the goods total, restored when the input reaches the total
            var beforeText: String? = null
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Rejects values at or above the total: with total 100 and text "99", typing
                    // "9" gives "999", so a toast appears and "99" is put back.
                    if (!TextUtils.isEmpty(s) && NumberUtils.toDouble(s) >= goodTotalAmount) {
                        ToastUtils.showShort("商品优惠金额只能小于商品合计金额")
                        if (!TextUtils.isEmpty(beforeText)) {
                            // This setText runs the watcher again; the restored value was below
                            // the total, so it passes and no further reset happens.
                            setText(beforeText)
                            // Puts the cursor one character before the end of the restored text.
                            setSelection(beforeText!!.length - 1)
                        } else {
                            // With no earlier accepted value, the field is cleared.
                            setText(null)
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    // Records the text before each edit only while it is below the total, so a
                    // rejected value never becomes the one restored; in the example above, "999"
                    // is not stored and "99" remains.
                    if (NumberUtils.toDouble(s) < goodTotalAmount) {
                        beforeText = s.toString()
                    }
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

            })
            // The starting discount is set after the watcher is attached, so it is checked against
            // the total as well.
            setText(GoodUtil.getDiscountValue(precisionType, discountPrice))
        }
        dialog = DialogPlus.newDialog(mActivity)
                .setContentHolder(ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .setInAnimation(R.anim.actionsheet_dialog_in)
                .setOutAnimation(R.anim.actionsheet_dialog_out)
                .setCancelable(false)
                .setBackgroundColorResId(mActivity.resources.getColor(R.color.color_transparent))
                .setOnClickListener { dialog, view ->
                    if (onClickListener != null) {
                        // The confirm view only closes the dialog, and only when a listener is
                        // set; it does not call onConfirm.
                        if (view.id == R.id.tv_confirm) {
                            dialog.dismiss()
                        }
                    }
                }
                .create()


        keyboardHelperBase?.setOnClickListener(object : KeyboardHelper_Base.OnClickListener {
            override fun onNext() {
            }

            override fun onFinish() {
                if (onClickListener != null) {
                    // Reports the text as it stands, which the watcher has already kept below the
                    // total or empty.
                    onClickListener?.onConfirm(etDiscountPrice?.text.toString())
                }
                dialog?.dismiss()
            }

            override fun onSub() {
            }

            override fun onMul() {
            }

            override fun onAdd() {
            }

        }
        )
        return this
    }

    fun show() {
        KeyboardHelper_Base.hideSoftKeyboard(mActivity)
        dialog?.show()
    }

    interface OnClickListener {
        fun onConfirm(discountPrice: String)
    }

}
