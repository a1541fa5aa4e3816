/*
 * Fetches the current shop's account list and shows a popup keyboard dialog with one amount field
 * per eligible account, plus the receivable and discount amounts. A receipts overload must run
 * first: it sets the activity, listener and amounts, then starts the request. The request's
 * success callback builds the dialog. Each keystroke recalculates the running total and rebuilds
 * chooseList from every row. The OK button passes chooseList to the listener. chooseList is shared
 * between the text watchers and the OK handler, so it always reflects the most recent edit.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Dialog
import android.content.Context
import android.text.InputFilter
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
import com.chhd.customkeyboard.CustomKeyboard
import com.chhd.customkeyboard.CustomKeyboardView
import com.chhd.customkeyboard.builder.PopupBuilder

class MultiAccountUtils {

    private var isSupportMinus = false
    private lateinit var activity: BaseActivity
    private var onClickListener: OnClickListener? = null
    private var amountReceivable = ""
    /**
     * Added to the sum of the entered amounts to form the displayed total, so an empty or zero
     * discount leaves the total equal to the inputs.
     */
    private var amountDiscount = ""

    /**
     * 处理多账户的UI临时数据，规范成接口数据
     */
    private var chooseList: MutableList<MultiAccount> = mutableListOf()

    /**
     * Leaves amountReceivable and amountDiscount at whatever they already hold, which is empty on
     * a fresh instance.
     */
    @Deprecated("")
    fun receipts(activity: BaseActivity,
                 onClickListener: OnClickListener) {
        this.activity = activity
        this.onClickListener = onClickListener
        requestMultipleAccountList()
    }

    fun receipts(activity: BaseActivity,
                 onClickListener: OnClickListener,
                 amountReceivable: String) {
        this.activity = activity
        this.onClickListener = onClickListener
        this.amountReceivable = amountReceivable
        requestMultipleAccountList()
    }

    /**
     * All three overloads differ only in which fields they set before starting the same request.
     */
    fun receipts(activity: BaseActivity,
                 onClickListener: OnClickListener,
                 amountReceivable: String,
                 amountDiscount: String) {
        this.activity = activity
        this.onClickListener = onClickListener
        this.amountReceivable = amountReceivable
        this.amountDiscount = amountDiscount
        requestMultipleAccountList()
    }

    private fun requestMultipleAccountList() {
        val httpObservable = SalesOrderService.getAccountList(SpUtils.getString("sp_shop_id"))
                .compose(ResponseTransformer.transform())
        httpObservable.compose(activity.bindUntilDestroy()).subscribe(object : HttpObserver<ArrayList<Account>>() {

            override fun onSucceed(t: ArrayList<Account>?) {
                // An empty list only shows a toast and does not return, so the dialog still opens.
                // A null list throws here.
                if (t!!.isEmpty()) ToastUtils.show("暂无账户")

                // The appended entry goes through the same filtering in initMultipleAccountDialog
                // as the fetched accounts before any row is built.
                t.add(Constant.multipleAccount)

                initMultipleAccountDialog(t)
            }

            override fun showProgressDialog(): Context = activity
        })
    }

    /**
     * Drops entries whose accountId is "-1" and accounts with type id "3", "7" or "8"; only the
     * remaining accounts get input rows.
     */
    private fun initMultipleAccountDialog(list: ArrayList<Account>) {
        val rs = mutableListOf<Account>()
        for (account in list) {
            if (account.accountId == "-1")
                continue
            else if (account.accountTypeId == "3"
                    || account.accountTypeId == "7"
                    || account.accountTypeId == "8")
                continue
            else
                rs.add(account)
        }
        val view = View.inflate(activity, R.layout.keyboard_multiple_account, null)
        val tvReceivable = view.findViewById<TextView>(R.id.tv_receivable)
        val tvDiscount = view.findViewById<TextView>(R.id.tv_discount)
        val vgAccountList = view.findViewById<ViewGroup>(R.id.vg_account_list)
        val tvTotalAmount = view.findViewById<TextView>(R.id.tv_total_amount)

        /*应收*/
        tvReceivable.text = NumberUtils.toString(amountReceivable, 2)
        /*优惠*/
        tvDiscount.text = NumberUtils.toString(amountDiscount, 2)

        /*账户类型为3的不展示*/
        for (account in rs) {
            if (account.accountTypeId == "3") continue
            val item = LayoutInflater.from(activity).inflate(R.layout.item_list_input_account, vgAccountList, false)
            val tvTypeName = item.findViewById<TextView>(R.id.tv_type_name)
            val etAmount = item.findViewById<EditText>(R.id.et_amount)
            etAmount.filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))

            tvTypeName.text = account.name
            // Every change in any row sums all rows again instead of adjusting by the delta, and
            // that pass also rebuilds chooseList.
            etAmount.addTextChangedListener(object: SimpleTextWatcher() {
                override fun onTextChange(s: CharSequence) {
                    tvTotalAmount.text = String.format("%s", num2str(calcMultipleAccountAmount(vgAccountList) + NumberUtils.toDouble(amountDiscount)))
                }
            })
            // The tag lets calcMultipleAccountAmount map each row back to its account id when
            // building chooseList.
            item.tag = account
            vgAccountList.addView(item)
        }

        // Sets the starting total before any typing. With all fields empty it equals the discount
        // alone; for example, a discount of "5" shows 5 formatted to the default scale.
        tvTotalAmount.text = String.format("%s", num2str(calcMultipleAccountAmount(vgAccountList) + NumberUtils.toDouble(amountDiscount)))

        CustomKeyboard.popup(activity)
                .setFill(true)
                .setOnOkClickListener(object : PopupBuilder.OnOkClickListener{
                    override fun onOkClick(dialog: Dialog, view: CustomKeyboardView) {
                        // chooseList only holds rows whose text is non-blank as of the last
                        // recalculation, so OK with every field empty is rejected. A field holding
                        // "0" still counts.
                        if (chooseList.isEmpty()) {
                            ToastUtils.show("请至少输入一个金额")
                            return
                        }

                        onClickListener?.onOkClick(chooseList)
                        dialog.dismiss()
                    }
                })
                .show(view)
    }

    private fun num2str(value : Number?) : String {
        return NumberUtils.toString(value, Constant.DEFAULT_SCALE)
    }

    /**
     * Clears and refills chooseList as a side effect. For example, rows "10", "" and "2.5" return
     * 12.5 and leave two entries, with prices "10" and "2.5". Each price keeps the raw text as
     * typed.
     */
    private fun calcMultipleAccountAmount(vgAccountList: ViewGroup): Double {
        chooseList.clear()
        var sum = 0.0
        val childCount = vgAccountList.childCount
        for (index in 0 until childCount) {
            val item = vgAccountList.getChildAt(index)
            val etAmount = item.findViewById<EditText>(R.id.et_amount)
            sum += NumberUtils.toDouble(etAmount)

            if (StringUtils.isNotBlank(etAmount.text.toString())) {
                val account = item.tag as Account
                val multiAccount = MultiAccount()
                multiAccount.account_id = account.accountId
                multiAccount.price = etAmount.text.toString()

                chooseList.add(multiAccount)
            }
        }

        return sum
    }

    /**
     * Sums the price strings of an already-built list using NumberUtils.add; an empty list returns
     * 0.0.
     */
    fun calcMultipleAccountAmount(list: List<MultiAccount>) : Double {
        var sum = 0.0
        list.forEach {
            sum = NumberUtils.add(sum, NumberUtils.toDouble(it.price))
        }
        return sum
    }

    /**
     * Receives the accounts that have a non-blank amount, each carrying its account id and the
     * entered text as price.
     */
    interface OnClickListener{
        fun onOkClick(list: List<MultiAccount>)
    }
}
