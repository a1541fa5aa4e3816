/*
 * Builds a bottom-sheet dialog where the user enters a payment amount for each of several
 * accounts, using an in-dialog numeric keyboard. createDialog copies the accounts into `list` and
 * adds one MultipleAccountItem per account to llAccountMore. Items that do not fit on screen stay
 * hidden until "load more" is tapped. The shared `position` field marks the highlighted item:
 * selectItem and clearItem move the highlight and attach the keyboard to that item's amount field.
 * Typing writes straight into `list`, which the finish key hands to the listener. createDialog
 * must run before show, because show uses the dialog and keyboard helper that createDialog builds.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ModifyFeeDialog
import cn.solsarex.android.saas.sales_only.ui.view.item.MultipleAccountItem
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils
import cn.solsarex.android.saas.sales_only.util.CloneObjectUtils
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.GoodUtil

class KeyBoardMultipleAccountForCustomerLogPay constructor() {

    private lateinit var mContext: AppCompatActivity
    private lateinit var keyboardHelperBase: KeyboardHelper_Base

    private lateinit var dialog: AlertDialog
    private lateinit var llAccountMore: LinearLayout
    private lateinit var svAccountMore: ScrollView
    private lateinit var tvLoadMore: TextView
    private lateinit var tvAmount: TextView

    /**
     * Working copy of the accounts. The text watchers and the fee dialog edit it in place, and
     * onConfirm receives this same instance.
     */
    val list = ArrayList<Account>()

    /**
     * Index of the highlighted item, used both as a list index and as a child index of
     * llAccountMore. It is -1 until the first selection, so selectItem skips clearing a previous
     * item.
     */
    private var position = -1
    var onClickListener: OnClickListener? = null

    fun createDialog(context: AppCompatActivity, list_: List<Account>): KeyBoardMultipleAccountForCustomerLogPay {
        val isShow = "1" == SpUtils.get("sp_shop_settings", ShopSetEntity::class.java).is_show_sell_fee
        this.mContext = context
        val cloneList:List<Account> = CloneObjectUtils.cloneObject(list_)
        // Clearing first lets createDialog run again on the same instance without keeping old
        // entries. The input must hold at least one account, because the removal below fails on an
        // empty list.
        this.list.clear()
        this.list.addAll(cloneList)
        // The last entry of the given list is not shown as an account item
        this.list.removeAt(this.list.size - 1)

        dialog = BottomDialogUtils.showDialog(mContext, R.layout.layout_keyboard_multiple_account_customer_log_pay)
        dialog.setCancelable(false)

        val rootView = dialog.findViewById<View>(R.id.vg_root) as LinearLayout
        val tvCancel = rootView.findViewById<View>(R.id.tv_cancel) as TextView
        llAccountMore = rootView.findViewById(R.id.ll_account_more)
        svAccountMore = rootView.findViewById(R.id.sv_account_more)
        tvLoadMore = rootView.findViewById(R.id.tv_load_more)
        tvAmount = rootView.findViewById(R.id.tv_amount)
        val keyboardView = rootView.findViewById<View>(R.id.keyboard_view) as KeyBoardView_Base

        keyboardHelperBase = KeyboardHelper_Base(context, keyboardView)
        keyboardHelperBase.setXml(R.xml.keyboardnumber)
        val dm = DisplayMetrics()
        val mWindowManager = context.windowManager
        val mDefaultDisplay = mWindowManager.defaultDisplay
        mDefaultDisplay.getMetrics(dm)

        // Number of account items that fit on screen before "load more" is needed
        val showItemCount = (dm.heightPixels - UiUtils.dp2px(50f) - UiUtils.dp2px(44f) - UiUtils.dp2px(254f)) / UiUtils.dp2px(54f)

        // With a 1920 px screen at density 3, showItemCount is (1920 - 150 - 132 - 762) / 162 = 5
        // by integer division, so items at index 5 and above start hidden.
        val layoutParams = rootView.layoutParams
        // More than six accounts fix the root height at screen height minus 50 px so the scroll
        // view takes the overflow; otherwise the dialog wraps its content. This threshold of six
        // is separate from showItemCount.
        layoutParams.height = if (this.list.size > 6) {
            dm.heightPixels - 50
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        for (i in this.list.indices) {
            val accountItem = MultipleAccountItem(context)
            accountItem.setData(isShow, this.list[i])
            // Returning false leaves the touch unconsumed, so the item's own views still receive
            // it. Touch selection never scrolls.
            accountItem.setOnTouchListener { _, _ ->
                selectItem(i, false)
                false
            }
            accountItem.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Every change stores the raw text as the account's price. When fees are shown,
                // service_amount is recomputed from that price and the account's fee, which
                // replaces any value entered earlier through the modify-fee dialog.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    this@KeyBoardMultipleAccountForCustomerLogPay.list[i].price = s.toString()
                    if (isShow) {
                        val fee = GoodUtil.getSaleAccountFee(s.toString(), this@KeyBoardMultipleAccountForCustomerLogPay.list[i].fee)
                        this@KeyBoardMultipleAccountForCustomerLogPay.list[i].service_amount = NumberUtils.toStringDecimal(fee)
                        accountItem.setSaleFeeAmount(true, this@KeyBoardMultipleAccountForCustomerLogPay.list[i])
                    }
                }
            })
            accountItem.setModifyFeeOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    view?.let {
                        when (it.id) {
                            R.id.img_modify_fee -> {
                                // The fee dialog opens with the current service_amount. A
                                // confirmed value is stored and redrawn, and it stays until the
                                // next text change recomputes it.
                                val modifyFeeDialog = ModifyFeeDialog.newInstance(list[i].service_amount)
                                modifyFeeDialog.setOnClickListener(object : ModifyFeeDialog.OnClickListener {
                                    override fun onConfirm(value: String) {
                                        list[i].service_amount = value
                                        accountItem.setSaleFeeAmount(true, list[i])
                                    }
                                })
                                modifyFeeDialog.show(mContext.supportFragmentManager, "fee")
                            }
                        }
                    }
                }
            })
            // Each item is inserted before the layout's last child, so that child stays at the
            // end. The other methods find an account's view with getChildAt using its list index.
            llAccountMore.addView(accountItem, llAccountMore.childCount - 1)
            if (i >= showItemCount) {
                accountItem.visibility = View.GONE
            }
        }

        if (this.list.size <= showItemCount) {
            tvLoadMore.visibility = View.GONE
        }

        keyboardHelperBase.setOnClickListener(object : KeyboardHelper_Base.OnClickListener {
            // The edited list is passed on as is, with no check of the amounts, and the dialog
            // then closes.
            override fun onFinish() {
                onClickListener?.onConfirm(list)
                dialog.dismiss()
            }

            override fun onNext() {
                selectNextItem(showItemCount)
            }

            // The add, subtract and multiply keys have no effect in this dialog.
            override fun onAdd() {
            }

            override fun onSub() {
            }

            override fun onMul() {
            }
        })

        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        tvLoadMore.setOnClickListener {
            loadMore(this.list, showItemCount)
        }

        return this
    }

    /**
     * Returns 0.0 when the child at this index is a TextView rather than an account item;
     * otherwise it parses that item's amount field.
     */
    private fun getAmount(position: Int): Double {
        val childAt = llAccountMore.getChildAt(position)
        if (childAt is TextView) {
            return 0.0
        }
        val rootView = llAccountMore.getChildAt(position).findViewById<ViewGroup>(R.id.vg_root)
        val etAmount = rootView.findViewById<EditText>(R.id.et_amount)

        return NumberUtils.toDouble(etAmount.text)
    }

    /**
     * Wraps to the first item after the last one. It also wraps when "load more" is still showing
     * and the last visible item is selected, because hidden items cannot be chosen. Example: with
     * 8 accounts and showItemCount 5, the key moves 4 to 0 before loading more, and 4 to 5 and
     * later 7 to 0 after loading more.
     */
    private fun selectNextItem(showItemCount: Int) {
        if (position == list.size - 1) {
            selectItem(0, true)
        } else {
            if (tvLoadMore.visibility == View.VISIBLE && position == showItemCount - 1) {
                selectItem(0, true)
            } else {
                selectItem(position + 1, true)
            }
        }
    }

    /**
     * Restores the unselected background of the item at this index. A TextView child is skipped
     * because it is not an account item.
     */
    private fun clearItem(position: Int) {
        val childAt = llAccountMore.getChildAt(position)
        if (childAt is TextView) {
            return
        }
        val rootView = llAccountMore.getChildAt(position).findViewById<ViewGroup>(R.id.vg_root)
        val tvAccountName = rootView.findViewById<TextView>(R.id.tv_account_name)
        rootView.setBackgroundResource(R.drawable.shape_rec_str_2_dd_r4)
        tvAccountName.setTextColor(mContext.resources.getColor(R.color.color_30))
    }

    private fun selectItem(position: Int, is_move: Boolean) {
        if (this.position != -1) {
            clearItem(this.position)
        }
        this.position = position
        val rootView = llAccountMore.getChildAt(position).findViewById<ViewGroup>(R.id.vg_root)
        val tvAccountName = rootView.findViewById<TextView>(R.id.tv_account_name)
        val etAmount = rootView.findViewById<EditText>(R.id.et_amount)
        // The filter is set again on every selection and replaces any earlier filters on the
        // field, limiting input to two decimal digits.
        val filter = FloorValueFilter().setDigits(2)
        etAmount.filters = arrayOf<InputFilter>(filter)
        // Key presses from the in-dialog keyboard now go to this item's field.
        keyboardHelperBase.attachTo(etAmount)

        rootView.setBackgroundResource(R.drawable.shape_rec_str_f40c0c_ffeeee_r4)
        tvAccountName.setTextColor(mContext.resources.getColor(R.color.color_30))
        // Scrolling happens only when the keyboard moves the selection. Index 1 scrolls to the
        // top; otherwise the offset is 54 dp times (position - 1.5), for example 162 × 2.5 = 405
        // px for index 4 at density 3.
        if (is_move) {
            if (position == 1) {
                svAccountMore.smoothScrollTo(0, 0)
            } else {
                svAccountMore.smoothScrollTo(0, (UiUtils.dp2px(54f) * (position - 1.5)).toInt())
            }
        }
    }

    /**
     * Makes every item from showItemCount up to the end of the list visible, then hides the "load
     * more" control. The parameter hides the field of the same name.
     */
    private fun loadMore(list: List<Account>, showItemCount: Int) {
        this.tvLoadMore.visibility = View.GONE
        for ((i, _) in list.withIndex()) {
            if (i < showItemCount) {
                continue
            }
            val childAt = llAccountMore.getChildAt(i)
            childAt.visibility = View.VISIBLE
        }

    }

    /**
     * Hides the system soft keyboard before showing the dialog. With no accounts, it shows a toast
     * and calls the helper's showSoftKeyboard; otherwise it highlights the first item without
     * scrolling.
     */
    fun show() {
        KeyboardHelper_Base.hideSoftKeyboard(mContext)
        dialog.show()
        if (list.isEmpty()) {
            ToastUtils.showShort("请设置结算账户")
            keyboardHelperBase.showSoftKeyboard()
        } else {
            selectItem(0, false)
        }
    }

    /**
     * Returns this, so the call can be chained after createDialog.
     */
    fun setOnClickListener_2(onClickListener: OnClickListener): KeyBoardMultipleAccountForCustomerLogPay {
        this.onClickListener = onClickListener
        return this@KeyBoardMultipleAccountForCustomerLogPay
    }

    /**
     * Receives the edited account list when the keyboard's finish key is pressed.
     */
    interface OnClickListener {
        fun onConfirm(list: ArrayList<Account>)
    }
}
