/*
 * Bottom-sheet dialog that collects the settlement details for a sales return (customer, return
 * date, refund amount and refund account) and passes them to the caller's listener. The total is
 * the sum of the product item amounts plus the plastic box total. The owed amount is that total
 * minus the refund, with the refund counted as "0" when the "credit" entry is picked. Views, the
 * account request and every label are built in initView, which runs on each show(). The two submit
 * buttons run the same checks but send a different state string, and the plain submit may first
 * ask for confirmation when auto-loss is enabled.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.module.order.CustomerListActivity
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.AccountSelectGridTwoAdapter
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.dateSelect.DateRangeSelectDialog4
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelperAdvancePayment

import com.blankj.utilcode.util.SizeUtils

class SalesReturnCashierDialog(
        var activity: BaseActivity,
        var productList: ArrayList<GoodsReturnItem>,
        var boxList: ArrayList<PlasticBox>,
        var customId: String?,
        var customName: String?,
        var onViewClickListener: OnViewClickListener
) : AlertDialog(activity, R.style.BottomDialog) {

    /**
     * Receives the result: state is "3" from the direct submit and "0" from the normal or
     * confirmed submit. With the "credit" account, both returnAmount and accountId arrive as "0".
     */
    interface OnViewClickListener {
        fun onClick(state: String?, customId: String?,
                    returnDate: String?,
                    returnAmount: String?,
                    accountId: String?
        )
    }

    /**
     * These views are assigned only in initView, so code that can run earlier reaches them through
     * safe calls.
     */
    private var rcyAccount: RecyclerView? = null
    private var tvCustomName: TextView? = null

    private var tvReturnAmount: TextView? = null
    private var tvOweAmountLabel: TextView? = null
    private var tvOweAmount: TextView? = null

    /**
     * Refund amount as a decimal string, set by the all button or the keypad. setReturnAmountAttr
     * shows it as empty whenever it parses to 0.0.
     */
    private var returnAmount: String? = null
    /**
     * Selected account id, where "credit" is the synthetic entry that getAccountList puts first.
     */
    private var accountId: String? = null
    /**
     * Starts from the "sp_tdate" preference and is overwritten by the date picker.
     */
    private var returnDate: String? = SpUtils.getString("sp_tdate")

    /**
     * The Android framework requires window features to be requested before content is set, and
     * setContentView runs later in initView.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Adds up item.amount over productList, so an empty list gives 0.0. Amounts "10.5" and "4"
     * give 14.5.
     */
    private fun getProductTotalAmount(): Double {
        var amount = 0.0
        for (item in productList) {
            amount += NumberUtils.toDouble(item.amount)
        }
        return amount
    }

    /**
     * Product sum plus box total: 14.5 + 6.0 = 20.5. The submit buttons use the same figure for
     * "all" and the owed amount.
     */
    private fun getTotalAmount(): Double {
        return getProductTotalAmount() + GoodUtil.getBoxTotalAmount(boxList)
    }

    /**
     * Built on first use and then kept, so the account list and the selected id carry over when
     * show() is called again.
     */
    private val accountSelectAdapter by lazy {
        AccountSelectGridTwoAdapter(null, 1)
    }

    private fun initView() {
        setCancelable(true)
        val rootView = layoutInflater.inflate(R.layout.layout_sales_return_cashier_dialog, null)
        val ivClose = rootView.findViewById<ImageView>(R.id.iv_close)
        val rlCustomer = rootView.findViewById<RelativeLayout>(R.id.rl_customer)
        tvCustomName = rootView.findViewById(R.id.tv_customer_name)
        val tvReturnDate = rootView.findViewById<TextView>(R.id.tv_return_date)

        val rlDetail = rootView.findViewById<RelativeLayout>(R.id.rl_detail)
        val tvTotalAmount = rootView.findViewById<TextView>(R.id.tv_total_amount)
        val ivDetailFlag = rootView.findViewById<ImageView>(R.id.iv_detail_flag)

        val llProductAmount = rootView.findViewById<LinearLayout>(R.id.ll_product_amount)
        val tvProductAmount = rootView.findViewById<TextView>(R.id.tv_product_amount)
        val llBoxInfo = rootView.findViewById<LinearLayout>(R.id.ll_box_info)
        val tvBoxInfo = rootView.findViewById<TextView>(R.id.tv_box_info)

        val llReturnAmount = rootView.findViewById<RoundLinearLayout>(R.id.ll_return_amount)
        tvReturnAmount = rootView.findViewById(R.id.tv_return_amount)
        val tvAll = rootView.findViewById<RoundTextView>(R.id.tv_all)

        rcyAccount = rootView.findViewById(R.id.rcy_account)

        tvOweAmountLabel = rootView.findViewById(R.id.tv_owe_amount_label)
        tvOweAmount = rootView.findViewById(R.id.tv_owe_amount)

        val tvSubmitDirect = rootView.findViewById<RoundTextView>(R.id.tv_submit_direct)
        val tvSubmit = rootView.findViewById<RoundTextView>(R.id.tv_submit)

        ivClose.setOnClickListener { dismiss() }

        tvCustomName?.text = customName
        // Only starts the customer list; the dialog reads no result from it.
        rlCustomer.setOnClickListener {
            CustomerListActivity.start(activity)
        }
        tvReturnDate.text = "退货日期：${returnDate}"
        tvReturnDate.setOnClickListener {
            // The picker opens on the current date, and confirming updates both the stored date
            // and the label.
            DateRangeSelectDialog4(activity, returnDate, object : DateRangeSelectDialog4.Listener {
                override fun onConfirm(date: String) {
                    returnDate = date
                    tvReturnDate.text = "退货日期：${returnDate}"
                }

            }).show()
        }
        // Both detail rows follow the product row's visibility, so they always open and close
        // together, and the arrow flips to match.
        rlDetail.setOnClickListener {
            if (llProductAmount.visibility == View.GONE) {
                ivDetailFlag.setImageResource(R.mipmap.ic_arrow_up6)
                llProductAmount.visibility = View.VISIBLE
                llBoxInfo.visibility = View.VISIBLE
            } else {
                ivDetailFlag.setImageResource(R.mipmap.ic_arrow_down6)
                llProductAmount.visibility = View.GONE
                llBoxInfo.visibility = View.GONE
            }
        }
        tvTotalAmount.text = NumberUtils.toStringDecimal(getTotalAmount()).formatMoneyText()
        tvProductAmount.text = "${NumberUtils.toStringDecimal(getProductTotalAmount()).formatMoneyText()}元"
        // Box row shows the amount plus the box count, e.g. "6.00元(3个)", without formatMoneyText.
        tvBoxInfo.text = "${NumberUtils.toStringDecimal(GoodUtil.getBoxTotalAmount(boxList))}元(${GoodUtil.getBoxTotalCount(boxList)}个)"

        // Initial render, before any amount is entered.
        setReturnAmountAttr()
        llReturnAmount.setOnClickListener {
            showAmountInputDialog()
        }

        // Fills the refund with the full total, so the owed amount becomes 0 unless "credit" is
        // selected.
        tvAll.setOnClickListener {
            returnAmount = NumberUtils.toStringDecimal(getTotalAmount())
            setReturnAmountAttr()
            countOwedAmount()
        }

        rcyAccount?.layoutManager = GridLayoutManager(activity, 2)
        rcyAccount?.addItemDecoration(SpacesItemDecoration(2, SizeUtils.dp2px(8f), false))
        rcyAccount?.adapter = accountSelectAdapter

        // The owed amount is recalculated because switching to or from "credit" changes what gets
        // subtracted from the total.
        accountSelectAdapter.setOnItemClickListener { adapter, view, position ->
            val account = adapter.getItem(position) as Account
            accountId = account.accountId
            accountSelectAdapter.setSelectId(accountId)
            accountSelectAdapter.notifyDataSetChanged()
            countOwedAmount()
        }
        // Checks run in order: date, products, account, then the credit rule. The first failure
        // shows a toast and nothing is sent.
        tvSubmitDirect.setOnClickListener {
            if (returnDate.isNullOrEmpty()) {
                ToastUtils.showShort("请选择退货日期")
                return@setOnClickListener
            }
            if (productList.isEmpty()) {
                ToastUtils.showShort("请选择退货商品")
                return@setOnClickListener
            }
            if (accountId.isNullOrEmpty()) {
                ToastUtils.showShort("请选择退款账户")
                return@setOnClickListener
            }
            // The customer with id "0" may not take the "credit" account.
            if (customId == "0" && accountId == "credit") {
                ToastUtils.showShort("顾客不能欠款")
                return@setOnClickListener
            }
            // With "credit", the amount and account are sent as "0" no matter what was typed.
            onViewClickListener.onClick("3", customId,
                    returnDate,
                    if (accountId == "credit") "0" else returnAmount, if (accountId == "credit") "0" else accountId)
        }
        tvSubmit.setOnClickListener {
            if (returnDate.isNullOrEmpty()) {
                ToastUtils.showShort("请选择退货日期")
                return@setOnClickListener
            }
            if (productList.isEmpty()) {
                ToastUtils.showShort("请选择退货商品")
                return@setOnClickListener
            }
            if (accountId.isNullOrEmpty()) {
                ToastUtils.showShort("请选择退款账户")
                return@setOnClickListener
            }
            if (customId == "0" && accountId == "credit") {
                ToastUtils.showShort("顾客不能欠款")
                return@setOnClickListener
            }

            //退货自动报损
            if (SystemSettingsUtils.isSellReturnAutoLoss()) {
                showAutoLossDialog()
                return@setOnClickListener
            }

            onViewClickListener.onClick("0", customId,
                    returnDate,
                    if (accountId == "credit") "0" else returnAmount, if (accountId == "credit") "0" else accountId)
        }

        // Filled before accounts load, when no account is selected yet.
        countOwedAmount()
        getAccountList()

        // Fixed 600dp content height, full parent width.
        setContentView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(600f)))
    }

    /**
     * The request is bound to the activity's lifecycle and shows its progress dialog on the
     * activity.
     */
    private fun getAccountList() {
        SalesOrderService.getAccountList(null)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<Account>>() {

                    override fun showProgressDialog(): Context? {
                        return activity
                    }

                    // Null data leaves the list unchanged. Otherwise the list is replaced: server
                    // accounts [A, B] become [credit, A, B].
                    override fun onSucceed(data: ArrayList<Account>?) {
                        if (data != null) {
                            accountSelectAdapter.data.clear()

                            val account = Account("credit", "赊账")
                            account.accountTypeId = "credit"

                            accountSelectAdapter.data.addAll(data)
                            accountSelectAdapter.data.add(0, account)
                            accountSelectAdapter.notifyDataSetChanged()
                        }
                    }

                })
    }

    /**
     * Total minus refund, with "0" used for "credit". A total of 20.5 and a refund of "15" give
     * 5.5 before formatting.
     */
    private fun countOwedAmount() {
        val value = NumberUtils.sub(getTotalAmount(), NumberUtils.toString(if (accountId == "credit") "0" else returnAmount))
        tvOweAmount?.text = "${NumberUtils.toStringDecimal(value).formatMoneyText()}元"
    }

    /**
     * Changes the customer id used by the submit buttons and the name label; the customName
     * property keeps its old value.
     */
    fun updateCustomInfo(customId: String?, customName: String?) {
        this.customId = customId
        tvCustomName?.text = customName
    }

    /**
     * A zero or empty refund is first replaced by the total, so the keypad opens prefilled.
     * Confirming stores the typed value and refreshes both labels.
     */
    private fun showAmountInputDialog() {
        if (NumberUtils.toDouble(returnAmount) == 0.0) {
            returnAmount = NumberUtils.toStringDecimal(getTotalAmount())
            setReturnAmountAttr()
            countOwedAmount()
        }
        val helper = KeyboardHelperAdvancePayment(activity, 6, 0.0, returnAmount)
        helper.setOnClickListener(object : KeyboardHelperAdvancePayment.OnClickListener {
            override fun onConfirm(money: String?) {
                returnAmount = money
                setReturnAmountAttr()
                countOwedAmount()
            }
        })
        helper.show()
    }

    /**
     * A zero amount clears the label at 16sp. Otherwise it shows the formatted amount at 18sp,
     * with the "元" suffix shrunk to 14sp.
     */
    private fun setReturnAmountAttr() {
        if (NumberUtils.toDouble(returnAmount) == 0.0) {
            tvReturnAmount?.textSize = 16f
            tvReturnAmount?.text = null
        } else {
            tvReturnAmount?.textSize = 18f
            val str = "${NumberUtils.toStringDecimal(returnAmount).formatMoneyText()}元"
            tvReturnAmount?.text = str
            SpanUtil.setTextSizeSpanContainTag(activity, tvReturnAmount, str, "元", 14f)
        }
    }

    /**
     * The listener fires only on confirm, after which the confirmation dialog closes and this
     * dialog stays open.
     */
    private fun showAutoLossDialog() {
        val dialog = CommonConfirmDialog.newInstance("提醒", "退货商品将自动报损，是否继续操作？")
        dialog.show(activity.supportFragmentManager, "common")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                onViewClickListener.onClick("0", customId,
                        returnDate,
                        if (accountId == "credit") "0" else returnAmount, if (accountId == "credit") "0" else accountId)
                dialog.dismiss()
            }
        })
    }


    /**
     * super.show() runs first so the window exists before initView sets content. Each call
     * re-inflates the layout and reloads accounts. The window is then placed at the bottom, full
     * width, with a transparent background. Clearing FLAG_ALT_FOCUSABLE_IM lets the window work
     * with the soft input method.
     */
    override fun show() {
        super.show()
        initView()
        val window = window
        window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(0))
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
    }
}
