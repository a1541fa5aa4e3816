/*
 * Lets the user split a receipt across several accounts in a dialog and hands the entered amounts
 * back to a caller. Each receipts overload stores the activity, listener and amounts in fields,
 * then fetches the shop's account list. On success it builds a dialog with one amount row per kept
 * account. Every text change recomputes the shown total and rebuilds chooseList, which the confirm
 * button passes to onOkClick. The fields must be set before the request runs, since both the
 * callback and the dialog read them.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.Context
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.MultiAccount
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

import com.afollestad.materialdialogs.MaterialDialog

class MultiAccountHelper {

    /**
     * Set by every receipts overload before the request starts; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: BaseActivity
    private var onClickListener: OnClickListener? = null
    /**
     * Stays empty unless an overload sets it; the dialog only displays it.
     */
    private var amountReceivable = ""
    /**
     * Stays empty unless the five-argument overload sets it; it is shown and also added into every
     * computed total.
     */
    private var amountDiscount = ""
    /**
     * When true, the amount rows also accept a minus sign.
     */
    private var isSupportMinus = false

    @Deprecated("")
    fun receipts(activity: BaseActivity, onClickListener: OnClickListener) {
        this.activity = activity
        this.onClickListener = onClickListener
        requestMultipleAccountList()
    }

    fun receipts(activity: BaseActivity, onClickListener: OnClickListener, amountReceivable: String) {
        this.activity = activity
        this.onClickListener = onClickListener
        this.amountReceivable = amountReceivable
        requestMultipleAccountList()
    }

    fun receipts(
        activity: BaseActivity,
        onClickListener: OnClickListener,
        amountReceivable: String,
        amountDiscount: String,
        isSupportMinus: Boolean
    ) {
        this.activity = activity
        this.onClickListener = onClickListener
        this.amountReceivable = amountReceivable
        this.amountDiscount = amountDiscount
        this.isSupportMinus = isSupportMinus
        requestMultipleAccountList()
    }

    //到账账户选择
    private fun requestMultipleAccountList() {

        // The shop id comes from SpUtils under "sp_shop_id", and the request is composed with the
        // activity's bindUntilDestroy.
        SalesOrderService.getAccountList(SpUtils.getString("sp_shop_id"))
            .compose(ResponseTransformer.transform())
            .compose(activity.bindUntilDestroy())
            .subscribe(object : HttpObserver<ArrayList<Account>>() {
                override fun onSucceed(t: ArrayList<Account>?) {
                    // A null list throws here; an empty list only shows a toast, and the dialog
                    // still opens.
                    if (t!!.isEmpty()) {
                        ToastUtils.show("暂无账户")
                    }
                    // The filter below drops any entry whose accountId is "-1" or whose
                    // accountTypeId is 3, 7 or 8, so this appended entry becomes a row only if it
                    // passes that check.
                    t.add(Constant.multipleAccount)
                    initMultipleAccountDialog(t)
                }

                override fun showProgressDialog(): Context {
                    return activity
                }
            })
    }

    private fun initMultipleAccountDialog(list: ArrayList<Account>) {

        val accountList = list.filter {
            it.accountId != "-1" && it.accountTypeId != "3" && it.accountTypeId != "7" && it.accountTypeId != "8"
        }

        val multipleAccountView = View.inflate(activity, R.layout.dialog_multiple_account_receipts, null)
        val tvAmountReceivable = multipleAccountView.findViewById<TextView>(R.id.tv_amount_receivable)
        val tvAmountDiscount = multipleAccountView.findViewById<TextView>(R.id.tv_amount_discount)
        val vgAccountList = multipleAccountView.findViewById<ViewGroup>(R.id.vg_account_list)
        val tvTotalAmount = multipleAccountView.findViewById<TextView>(R.id.tv_amount_total)

        tvAmountReceivable.text = NumberUtils.toString(amountReceivable, 2)
        tvAmountDiscount.text = NumberUtils.toString(amountDiscount, 2)

        for (account in accountList) {
            if (account.accountTypeId != "3") {  //多账户收款去除挂账
                val accountView =
                    LayoutInflater.from(activity).inflate(R.layout.item_list_input_account, vgAccountList, false)
                val tvName = accountView.findViewById<TextView>(R.id.tv_type_name)
                val etAmount = accountView.findViewById<EditText>(R.id.et_type_amount)

                val filter = FloorValueFilter().setDigits(2)
                etAmount.filters = arrayOf<InputFilter>(filter)
                // Minus is offered only when isSupportMinus; otherwise digits and the dot are the
                // only keys.
                if (isSupportMinus) etAmount.keyListener = DigitsKeyListener.getInstance("0123456789.-")//负数
                else etAmount.keyListener = DigitsKeyListener.getInstance("0123456789.")
                tvName.text = account.name
                etAmount.addTextChangedListener(object : SimpleTextWatcher() {
                    override fun onTextChange(s: CharSequence?) {
                        // Total is the sum of all rows plus the discount, e.g. rows 30 and 20.5
                        // with discount 5 show 55.5 at DEFAULT_SCALE; this call also rebuilds
                        // chooseList as a side effect.
                        tvTotalAmount.text = String.format("%s", num2str(calcMultipleAccountAmount(vgAccountList) + NumberUtils.toDouble(amountDiscount)))
                    }
                })
                // The tag carries the Account so calcMultipleAccountAmount can read its accountId
                // from the row.
                accountView.tag = account
                vgAccountList.addView(accountView)
            }
        }

        // Shows the starting total before any typing and leaves chooseList empty for this dialog.
        tvTotalAmount.text = String.format("%s", num2str(calcMultipleAccountAmount(vgAccountList) + NumberUtils.toDouble(amountDiscount)))

        // autoDismiss(false) keeps the dialog open when the empty check below rejects the tap;
        // chooseList reflects the last text change.
        MaterialDialog.Builder(activity)
            .title("多账户收款")
            .customView(multipleAccountView, true)
            .positiveText("确定")
            .autoDismiss(false)
            .onPositive { dialog, _ ->
                if (chooseList.isEmpty()){
                    ToastUtils.show("请至少输入一个金额")
                    return@onPositive
                }
                dialog.dismiss()
                onClickListener?.onOkClick(chooseList)
            }
            .show()
    }

    private fun num2str(balance: Number): String {
        return NumberUtils.toString(balance, Constant.DEFAULT_SCALE)
    }

    /**
     * The same list instance is handed to onOkClick, and the next calculation clears it.
     */
    private var chooseList: MutableList<MultiAccount> = mutableListOf()
    private fun calcMultipleAccountAmount(vgAccountList: ViewGroup): Double {
        var allAccountAmount = 0.0
        chooseList.clear()
        val childCount = vgAccountList.childCount
        for (i in 0 until childCount) {
            val contentView = vgAccountList.getChildAt(i)
            val etTypeAmount = contentView.findViewById<EditText>(R.id.et_type_amount)
            // Every row counts toward the sum, including blank ones.
            val amount = NumberUtils.toDouble(etTypeAmount)
            allAccountAmount += amount


            // Only rows with non-blank text enter chooseList, and price keeps the raw typed text,
            // not a rounded value.
            if (StringUtils.isNotBlank(etTypeAmount.text.toString())) {
                val account = contentView.tag as Account
                val multipleAccount = MultiAccount()
                multipleAccount.account_id = account.accountId
                multipleAccount.price = etTypeAmount.text.toString()
                chooseList.add(multipleAccount)
            }
        }
        return allAccountAmount
    }

    /**
     * Public counterpart that totals price strings with NumberUtils.add, e.g. prices "10" and
     * "2.5" give 12.5; a caller can use it on the list passed to onOkClick.
     */
    fun calcMultipleAccountAmount(list: List<MultiAccount>): Double {
        var allAccountAmount = 0.0
        list.forEach { multiAccount ->
            allAccountAmount = NumberUtils.add(allAccountAmount, NumberUtils.toDouble(multiAccount.price))
        }
        return allAccountAmount
    }

    interface OnClickListener {
        /**
         * Called only when at least one row has text, after the dialog has been dismissed.
         */
        fun onOkClick(list: MutableList<MultiAccount>)
    }
}
