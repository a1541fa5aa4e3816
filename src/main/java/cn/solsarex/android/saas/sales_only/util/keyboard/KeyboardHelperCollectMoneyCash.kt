/*
 * A bottom-anchored dialog collects an amount for one account, plus an optional service-fee
 * amount, both typed on a custom on-screen keyboard instead of the system input method. show()
 * builds the view, then touch("1") points the single KeyboardHelper_Base at the amount field;
 * touch() later moves that one helper between the two fields and recolors their borders. When fees
 * are enabled, each edit of the amount recomputes the fee, except while isAmountChangeListener is
 * cleared for a prefill. onFinish passes both values, run through toStringDecimal, to
 * OnClickListener.onConfirm and closes the dialog.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.TouchLinearLayout
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.GoodUtil

class KeyboardHelperCollectMoneyCash(
    var mContext: BaseActivity,
    var account: Account,
    var onClickListener: OnClickListener
) : AlertDialog(mContext, R.style.BottomDialog) {


    private lateinit var llAmount: TouchLinearLayout
    private lateinit var etAmount: EditText
    private lateinit var llSaleFeeAmount: TouchLinearLayout
    private lateinit var etSaleFeeAmount: EditText
    private lateinit var helperBase: KeyboardHelper_Base

    /**
     * Gates the amount watcher. It is cleared only around the price prefill, so a fee already
     * filled from account.service_amount is not replaced by a computed one.
     */
    private var isAmountChangeListener = true

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    //显示弹窗
    override fun show() {
        // The dialog is shown before its content is built. Window gravity, size and background are
        // applied only after initDialog has called setContentView.
        super.show()
        initDialog()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The flag is cleared so the edit fields can take focus. The system keyboard is then
        // hidden because the custom keyboard replaces it.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        KeyboardHelper_Base.hideSoftKeyboard(mContext)
        touch("1")
    }

    private fun initDialog() {
        initView()
        initKeyboard()
    }

    /**
     * Both settings are read once, when the dialog object is constructed, so later changes to the
     * stored shop settings do not affect an open dialog.
     */
    private val isOpenSaleFee = "1" == SpUtils.get("sp_shop_settings", ShopSetEntity::class.java).is_show_sell_fee() //手续费开启
    private val isCanModifyFee = "1" == SpUtils.get("sp_shop_settings", ShopSetEntity::class.java).is_fee_can_change() //可修改手续费开启

    private fun initView() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_keyboard_collect_money_cash, null)

        val ivAccountFlag = view.findViewById<ImageView>(R.id.iv_account_flag)
        val tvAccountName = view.findViewById<TextView>(R.id.tv_account_name)
        val tvSaleFee = view.findViewById<TextView>(R.id.tv_sale_fee)

        llAmount = view.findViewById(R.id.ll_amount)
        etAmount = view.findViewById(R.id.et_amount)
        llSaleFeeAmount = view.findViewById(R.id.ll_sale_fee_amount)
        etSaleFeeAmount = view.findViewById(R.id.et_sale_fee_amount)

        val keyBoardView = view.findViewById<KeyBoardView_Base>(R.id.keyboard_view)
        helperBase = KeyboardHelper_Base(mContext, keyBoardView)
        helperBase.setXml(R.xml.keyboard_floor_amount)

        // A single filter array, set to two digits, is shared by both fields, so they follow the
        // same input rule.
        val filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        etAmount.filters = filters
        etSaleFeeAmount.filters = filters

        // Returning false lets the touch continue to the field inside, so it still receives the
        // event after the keyboard is switched to it.
        llAmount.setOnTouchListener { _, _ ->
            touch("1")
            false
        }

        // Returning true consumes the touch, so the fee field cannot be selected unless fees are
        // both enabled and editable.
        llSaleFeeAmount.setOnTouchListener { _, _ ->
            if (isOpenSaleFee && isCanModifyFee) {
                touch("2")
                false
            } else {
                true
            }// 不可编辑，拦截事件
        }

        etAmount.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                if (!isAmountChangeListener) return
                if (isOpenSaleFee) {
                    //计算手续费金额
                    val saleFee = GoodUtil.getSaleAccountFee(s.toString(), account.fee)
                    // A computed fee below zero is shown as 0, so the fee field never displays a
                    // negative value.
                    if (NumberUtils.toDouble(saleFee) >= 0){
                        etSaleFeeAmount.setText(NumberUtils.toStringDecimal(saleFee))
                    } else {
                        etSaleFeeAmount.setText("0")
                    }
                }
            }
        })

        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            dismiss()
        }

        // 根据账户类型显示图标
        val imageResource = when (account.accountTypeId) {
            "1" -> {
                //现金
                R.mipmap.ic_account_type_cash2
            }
            "2" -> {
                //银行卡
                R.mipmap.ic_account_type_bank_card2
            }
            "4" -> {
                //微信
                R.mipmap.ic_account_type_wx_pay2
            }
            "5" -> {
                //支付宝
                R.mipmap.ic_account_type_ali2
            }
            "7" -> {
                //微信
                R.mipmap.ic_account_type_wx_pay2
            }
            "8" -> {
                //支付宝
                R.mipmap.ic_account_type_ali2
            }
            else -> {
                R.mipmap.ic_account_type_other2
            }
        }
        ivAccountFlag.setImageResource(imageResource)
        tvAccountName.text = account.name
        if (isOpenSaleFee) {
            // The rate label is hidden when the account's fee rate is zero, although its text is
            // still set.
            tvSaleFee.visibility = if (NumberUtils.toDouble(account.fee) != 0.0) View.VISIBLE else View.GONE
            tvSaleFee.text = "手续费率：" + NumberUtils.toStringDecimal(account.fee) + "%"

            //手续费框
            llSaleFeeAmount.visibility = View.VISIBLE
            // The fee field is prefilled only when service_amount is non-zero; otherwise it starts
            // empty until the amount watcher fills it.
            if (NumberUtils.toDouble(account.service_amount) !=0.0){
                etSaleFeeAmount.setText(NumberUtils.toStringDecimal(account.service_amount))
            }
        } else {
            llSaleFeeAmount.visibility = View.GONE
        }

        // The price prefill runs with the watcher off, so the fee set just above survives. A zero
        // price leaves the amount field empty.
        if (NumberUtils.toDouble(account.price) != 0.0) {
            isAmountChangeListener = false
            etAmount.setText(NumberUtils.toStringDecimal(account.price))
            isAmountChangeListener = true
        }
        setContentView(view)

    }

    private fun initKeyboard() {
        helperBase.setOnClickListener(object : KeyboardHelper_Base.OnClickListener {
            override fun onAdd() {

            }

            override fun onMul() {

            }

            // Compares helperBase.tag against the same "1"/"2" values that touch uses. With an
            // editable fee, Next alternates between the two fields; otherwise it keeps
            // re-selecting the amount field.
            override fun onNext() {
                when (helperBase.tag) {
                    "1" -> { //当前聚焦金额框
                        if (isOpenSaleFee && isCanModifyFee) {//可编辑，且开启手续费，跳转手续费输入框
                            touch("2")
                        } else {
                            touch("1")
                        }
                    }
                    "2" -> { //当前聚焦手续费框
                        touch("1")
                    }
                }
            }

            // A minus key on the fee field is refused with a toast. On the amount field it
            // replaces the whole text with "-" to start a negative entry.
            override fun onSub() {
                if (helperBase.tag == "2") {
                    ToastUtils.show("不支持负数")
                    return
                }

                etAmount.setText("-")
                helperBase.setIs_reset_text(false)
            }

            override fun onFinish() {
                // Both texts are passed through toStringDecimal before reaching the caller,
                // including an empty fee field when fees are disabled.
                onClickListener.onConfirm(NumberUtils.toStringDecimal(etAmount.text), NumberUtils.toStringDecimal(etSaleFeeAmount.text))
                dismiss()
            }
        })


    }

    /**
     * Both borders are first reset to neutral: the fee box gets the grey-filled style when it is
     * not editable. Then only the chosen box is highlighted and the keyboard is attached to its
     * field. A tag other than "1" or "2" leaves both boxes neutral and the keyboard's target
     * unchanged.
     */
    private fun touch(tag: String) {
        llAmount.setBackgroundResource(R.drawable.shape_rec_str_2_e5e7eb_r8)
        if (isOpenSaleFee && isCanModifyFee) {
            llSaleFeeAmount.setBackgroundResource(R.drawable.shape_rec_str_2_e5e7eb_r8)
        } else {
            llSaleFeeAmount.setBackgroundResource(R.drawable.shape_rec_str_2_e5e7eb_f3f4f6_r8)
        }


        when (tag) {
            "1" -> {    //金额
                llAmount.setBackgroundResource(R.drawable.shape_str_f40c0c_r8)
                helperBase.attachTo(etAmount)
            }
            "2" -> {    //手续费
                llSaleFeeAmount.setBackgroundResource(R.drawable.shape_str_f40c0c_r8)
                helperBase.attachTo(etSaleFeeAmount)
            }
        }
    }

    /**
     * Receives the confirmed amount and service amount as decimal strings, once per press of the
     * finish key.
     */
    interface OnClickListener {
        fun onConfirm(amount: String, serviceAmount: String)
    }

}
