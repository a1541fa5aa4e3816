/*
 * Shows a bottom-sheet dialog for entering other fees: one OtherFeeItem row per PaymentType,
 * filled from a custom keyboard instead of the system keyboard. createDialog must run first, since
 * it builds the rows, the keyboard helper and the dialog that show and the callbacks use. Tapping
 * a row or pressing next selects it, highlights it and attaches its amount field to the keyboard.
 * Every text change re-sums all rows into sum and the total label. Finish builds an ExtraCharge
 * list from the rows with positive amounts, hands it to the listener and closes the dialog.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge
import cn.solsarex.android.saas.sales_only.entity.PaymentType
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.ui.view.item.OtherFeeItem
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.GoodUtil

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

/**
 *  杂费键盘帮助类
 */
class KeyboardHelper_OtherFee {
    private lateinit var keyboardHelperBase: KeyboardHelper_Base
    /**
     * Index of the highlighted row in llOtherFee; -1 until the first selection, so there is no
     * previous row to clear.
     */
    private var position = -1
    private val list = ArrayList<PaymentType>()

    private lateinit var mContext: AppCompatActivity
    private lateinit var dialog: DialogPlus
    private lateinit var svOtherFee: ScrollView
    private lateinit var llOtherFee: LinearLayout
    private lateinit var tvAmount: TextView

    /**
     * Running total of all rows, kept current by count and passed to onConfirm.
     */
    internal var sum = 0.0
    private var onClickListener: OnClickListener? = null


    /**
     * position indexes both llOtherFee children and list, because createDialog adds exactly one
     * row per payment type in list order.
     */
    private fun getAmount(position: Int): Double{
        val item = llOtherFee.getChildAt(position)
        return NumberUtils.toDouble(item.findViewById<ViewGroup>(R.id.vg_root).findViewById<EditText>(R.id.et_amount))
    }


    private fun clear_item(position: Int){
        val item = llOtherFee.getChildAt(position)
        item.findViewById<ViewGroup>(R.id.vg_root).setBackgroundResource(R.drawable.shape_str_e5e7eb_r8)
    }


    /**
     * Only one row is attached to the keyboard at a time; the previous row's background is reset
     * first.
     */
    private fun select_item(position: Int, is_move: Boolean = false) {
        if (this.position != -1){
            clear_item(this.position)
        }
        this.position = position
        val item = llOtherFee.getChildAt(position)
        val view_root = item.findViewById<ViewGroup>(R.id.vg_root)
        val tv_payment_type_name = view_root.findViewById<TextView>(R.id.tv_payment_type_name)

        val etAmount = view_root.findViewById<EditText>(R.id.et_amount)
        // Caps input at two decimal places, the precision used for money.
        etAmount.filters = arrayOf(FloorValueFilter().setDigits(2))
        keyboardHelperBase.attachTo(etAmount)

        view_root.setBackgroundResource(R.drawable.shape_str_f40c0c_r8)
        tv_payment_type_name.setTextColor(mContext.resources.getColor(R.color.color_text_dark))

        if (is_move){
            if (position==1){
                svOtherFee.smoothScrollTo(0,0)
            }else{
                // Scrolls so the row sits about one and a half rows below the top, with each row
                // taken as 54dp; for position 3 this gives 1.5 × 54dp = 81dp.
                svOtherFee.smoothScrollTo(0, ((position-1.5)* UiUtils.dp2px(54F)).toInt())
            }

        }
    }

    /**
     * 执行下一个选中
     * */
    private fun select_next_item() {
        // Wraps from the last row back to the first; from -1 it moves to row 0.
        if (position == list.size -1 ){
            select_item(0,true)
        }else{
            select_item(position +1,true)
        }
    }

    /**
     * Recomputes from every row rather than adjusting by the changed row, so the total cannot
     * drift.
     */
    private fun count(){
        this.sum = 0.0
        for (i in 0 until list.size){
            this.sum += getAmount(i)
        }
        tvAmount.text = NumberUtils.toStringDecimal(this.sum).formatMoneyText(isBold = false)
    }

    /**
     * 接口
     */
    interface OnClickListener {
        fun onConfirm(list: List<ExtraCharge>, amount: Double?)
    }



    /**
     * 执行创建
     */
    fun createDialog(context: AppCompatActivity, list_: List<PaymentType>, select_list: List<ExtraCharge>?): KeyboardHelper_OtherFee {
        mContext = context
        // Appends to list, so the rows match this list only on a single call.
        list.addAll(list_)

        val contentView = LayoutInflater.from(mContext).inflate(R.layout.view_keyboard_other_fee, null)
        svOtherFee = contentView.findViewById(R.id.sv_other_fee)
        llOtherFee = svOtherFee.findViewById(R.id.ll_other_fee)
        tvAmount = contentView.findViewById(R.id.tv_amount)

        for (i in 0 until list.size){
            val item = OtherFeeItem(context)
            item.setData(list[i])
            // Prefills a row from a saved ExtraCharge with the same payment type id; if several
            // match, the last one wins.
            if (select_list!=null){
                for (j in select_list.indices){
                    if (list[i].payment_type_id == select_list[j].payment_type){
                        item.setAmount(select_list[j].amount)
                    }
                }
            }
            // Returns false so the touch still reaches the row and its field gets focus and the
            // cursor.
            item.setOnTouchListener { _, _ ->
                select_item(i)
                false
            }
            item.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    count()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }
            })
            llOtherFee.addView(item)
        }

        val keyboard_view = contentView.findViewById<KeyBoardView_Base>(R.id.keyboard_view)
        // Built after the rows exist, because select_item needs keyboardHelperBase to attach
        // fields.
        keyboardHelperBase = KeyboardHelper_Base(context, keyboard_view)
        keyboardHelperBase.setOnClickListener(object : KeyboardHelper_Base.OnClickListener {
            override fun onNext() {
                select_next_item()
            }

            override fun onFinish() {
                if (onClickListener != null) {
                    // This local total is used only for the range check; the value sent to
                    // onConfirm is the field sum set by count.
                    var sum = 0.0
                    for (i in 0 until list.size) {
                        sum += getAmount(i)
                    }
                    // When GoodUtil.isBeyond returns false, a toast is shown and the dialog stays
                    // open.
                    if (!GoodUtil.isBeyond(sum)) {
                        ToastUtils.show("已超出数值范围！")
                        return
                    }
                    val chargeList = ArrayList<ExtraCharge>()
                    for (i in 0 until list.size) {
                        // Rows at zero are left out, so the list may be empty while the total is
                        // zero.
                        if (getAmount(i) > 0) {
                            val item = ExtraCharge()
                            item.init(list[i])
                            item.amount = NumberUtils.toStringDecimal(getAmount(i))
                            chargeList.add(item)
                        }
                    }
                    onClickListener!!.onConfirm(chargeList,NumberUtils.toDouble(this@KeyboardHelper_OtherFee.sum, 2))
                }
                // Runs even with no listener set, so finish always closes the dialog unless the
                // range check returns early.
                dialog.dismiss()
            }

            override fun onAdd() {}
            override fun onSub() {}
            override fun onMul() {}
        })

        // Not cancelable by outside touch; back press or a click on ll_bg dismisses it instead.
        dialog = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(contentView))
                .setGravity(Gravity.BOTTOM)
                .setInAnimation(R.anim.actionsheet_dialog_in)
                .setOutAnimation(R.anim.actionsheet_dialog_out)
                .setOnBackPressListener { dialog.dismiss() }
                .setBackgroundColorResId(context.resources.getColor(R.color.color_transparent))
                .setCancelable(false)
                .setOnClickListener { dialog, view ->
                    when (view.id) {
                        R.id.ll_bg -> dialog.dismiss()
                    }
                }
                .create()
        return this
    }


    fun show() {
        // Refreshes the total from the prefilled amounts before the dialog appears.
        count()
        KeyboardHelper_Base.hideSoftKeyboard(mContext)
        dialog.show()
        // Selects the first row without scrolling; with no payment types nothing is attached to
        // the keyboard.
        if (list.isNotEmpty()) {
            select_item(0)
        }
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

}
