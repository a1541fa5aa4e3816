/*
 * Loads one order's detail and lets the user turn it into a sale by confirming the warehouse,
 * account, salesperson, business date and the weights of calibration-type products. onCreate reads
 * the order id and the solitaire flag from the intent, getDetail fetches the detail, and refreshUi
 * fills the screen before initEvent wires up the clicks. The picker screens return their choice
 * through onActivityResult, which replaces mWarehouse, mAccount or mEmployee. Confirming passes
 * validation, then a dialog, then changeToSell, which posts the order and finishes with RESULT_OK
 * on success. mEtvWeightList must stay index-aligned with the order's product_list, and
 * mSubmitFlag blocks a second submit while one is in progress.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderDetailResult
import cn.solsarex.android.saas.sales_only.service.LujiaService
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountListActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.EmployeeListActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.DatePickerDialogUtils
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.TransformUtil

class ChangeToSaleActivity : ToolbarActivity() {
    /**
     * Null until the detail request succeeds, so refreshUi, the picker lists and changeToSell have
     * nothing to work with before that.
     */
    private var mOrderDetail: OrderDetailResult? = null
    /**
     * Holds one EditText per product row, in product_list order, added even for rows where the
     * field is hidden. changeToSell reads it by the product's index, so it must be rebuilt
     * together with the rows.
     */
    private var mEtvWeightList: ArrayList<EditText> = arrayListOf()
    private var mOrderId: String? = null
    /**
     * Selects which detail endpoint is called and which name field is shown, and is passed through
     * to the save call.
     */
    private var isSolitaireOrder: Boolean = false
    /**
     * Preset from the order's warehouse_id when it matches an entry in warehouse_list, and
     * replaced by the picker result. Confirm refuses to proceed while it is null, and the same
     * holds for mAccount and mEmployee.
     */
    internal var mWarehouse: Warehouse? = null
    internal var mAccount: Account? = null
    internal var mEmployee: Employee? = null
    /**
     * True from the dialog's confirm until the save request finishes, or after a cancel; while
     * true, tapping confirm does nothing.
     */
    internal var mSubmitFlag: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_to_sale)
        setToolbarTitle("订单核销")

        // Passes the red color and "*" to SpanUtil for the warehouse label, marking the one label
        // that gets this treatment.
        SpanUtil.setTextColorSpan(findViewById<View>(R.id.tv_warehouse_label) as TextView, resources.getColor(R.color.color_ff0000), "*")

        // A missing extra leaves mOrderId null, and that null is handed to the service calls
        // unchanged.
        mOrderId = intent.getStringExtra("order_id")
        isSolitaireOrder = intent.getBooleanExtra("isSolitaireOrder", false)
        getDetail()
    }
    private fun getDetail() {

            (if (isSolitaireOrder)LujiaService.getStoreUserRelayOrderDetail(mOrderId)else LujiaService.getOrderDetail(mOrderId))
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<OrderDetailResult>() {
                    // The result is kept for later use by the pickers and by changeToSell before
                    // the screen is drawn from it.
                    override fun onSucceed(t: OrderDetailResult) {
                        mOrderDetail = t
                        refreshUi()
                    }
                })

    }

    private fun refreshUi() {
        // Does nothing if the detail or its order_info is null; otherwise it redraws everything
        // and ends by registering the listeners.
        mOrderDetail?.order_info?.let {
            // An empty or "0" customer id means a walk-in customer
            if(it.custom_id.isNullOrEmpty() || it.custom_id == "0"){
                findViewById<RoundLinearLayout>(R.id.view_custom_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_custom_name).text = "顾客"
            }else{
                findViewById<RoundLinearLayout>(R.id.view_custom_tip).visibility = View.GONE
                findViewById<TextView>(R.id.tv_custom_name).text = it.custom_name
            }
            // Clearing the rows and the EditText list together keeps them aligned and prevents
            // duplicate rows if the screen is refreshed again.
            findViewById<LinearLayout>(R.id.ll_goods).removeAllViews()
            mEtvWeightList.clear()

            // A null product_list leaves the goods area empty and mEtvWeightList empty.
            it.product_list?.forEach { product ->
                val itemView = layoutInflater.inflate(R.layout.item_change_order_good, null)
                val tvName = itemView.findViewById<TextView>(R.id.tv_name)
                val tvBatch = itemView.findViewById<TextView>(R.id.tv_batch)
                val tvOwner = itemView.findViewById<TextView>(R.id.tv_owner)
                val tvNumber = itemView.findViewById<TextView>(R.id.tv_number)
                val tvPrice = itemView.findViewById<TextView>(R.id.tv_price)
                val tvAmount = itemView.findViewById<TextView>(R.id.tv_amount)
                val etvWeight = itemView.findViewById<EditText>(R.id.etv_weight)
                val tvWeight = itemView.findViewById<TextView>(R.id.tv_weight)
                mEtvWeightList.add(etvWeight)
                tvName.text = if(isSolitaireOrder){
                    product.relay_product_name
                }else{
                    product.product_name
                }
                when {
                    product.product_type == "1" -> {
                        tvBatch.text = "自营"
                        tvBatch.setTextColor(Color.parseColor("#26ceb4"))
                    }
                    product.product_type == "2" -> {
                        tvBatch.text = "自营批"
                        tvBatch.setTextColor(Color.parseColor("#26ceb4"))

                    }
                    product.product_type == "3" -> {
                        tvBatch.text = "代卖"
                        tvBatch.setTextColor(Color.parseColor("#ff7700"))
                    }
                }
                // The owner line appears only for type "3" rows whose owner_name is non-empty.
                if (product.product_type == "3") {
                    if (!product.owner_name.isNullOrEmpty()) {
                        tvOwner.visibility = View.VISIBLE
                        tvOwner.text = "货主: ${product.owner_name}"
                    } else {
                        tvOwner.visibility = View.GONE
                    }
                } else {
                    tvOwner.visibility = View.GONE
                }

                tvPrice.text = product.price
                tvAmount.text = "小计: ¥${product.amount}"
                // The first matching ifFixed check wins. Calibration rows show the package count
                // and an editable weight prefilled with product.weight. Fixed rows and any
                // unmatched type show the count with "-" as weight. Bulk rows show "-" as count
                // and the read-only weight.
                if (TransformUtil.isCalibration(product.ifFixed)) {
                    tvNumber.text = product.packageValue
                    etvWeight.visibility = View.VISIBLE
                    tvWeight.visibility = View.GONE
                    etvWeight.setText(product.weight)
                } else if (TransformUtil.isFixed(product.ifFixed)) {
                    tvNumber.text = product.packageValue
                    etvWeight.visibility = View.GONE
                    tvWeight.visibility = View.VISIBLE
                    tvWeight.text = "-"
                } else if (TransformUtil.isBulk(product.ifFixed)) {
                    tvNumber.text = "-"
                    etvWeight.visibility = View.GONE
                    tvWeight.visibility = View.VISIBLE
                    tvWeight.text = product.weight
                } else {
                    tvNumber.text = product.packageValue
                    etvWeight.visibility = View.GONE
                    tvWeight.visibility = View.VISIBLE
                    tvWeight.text = "-"
                }

                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Each row gets a 10dp top margin, converted to pixels for this context.
                params.topMargin = DensityUtil.dip2px(this, 10f)
                findViewById<LinearLayout>(R.id.ll_goods).addView(itemView, params)
            }
            // The loop doesn't stop at a match, so if several warehouses share the id the last one
            // is kept. With no match, mWarehouse stays as it was, null on first load, and the user
            // must pick one. The account and salesperson blocks below work the same way.
            it.warehouse_id?.let { wid ->
                mOrderDetail?.warehouse_list?.forEach { tWarehouse ->
                    if (tWarehouse.warehouse_id == wid) {
                        mWarehouse = tWarehouse
                        findViewById<TextView>(R.id.tv_warehouse).text = mWarehouse?.name
                    }
                }
            }

            it.account_id?.let { aid ->
                mOrderDetail?.account_list?.forEach { tAccount ->
                    if (tAccount.accountId == aid) {
                        mAccount = tAccount
                        findViewById<TextView>(R.id.tv_account).text = mAccount?.name
                    }
                }
            }
            it.sell_user_id?.let { uid ->
                mOrderDetail?.user_list?.forEach { tEmployee ->
                    if (tEmployee.user_id == uid) {
                        mEmployee = tEmployee
                        findViewById<TextView>(R.id.tv_saler).text = mEmployee?.name
                    }
                }
            }
            // Starts as the order's date; the date picker overwrites this text, and changeToSell
            // sends whatever it holds.
            findViewById<TextView>(R.id.tv_tdate).text = it.order_tdate
            findViewById<TextView>(R.id.tv_total_number).text = "总数量: ${it.total_package}件"
            findViewById<TextView>(R.id.tv_total_weight).text = "总净重: ${it.total_weight}斤"
            findViewById<TextView>(R.id.tv_good_amount).text = "¥ ${it.total_amount}"
            findViewById<TextView>(R.id.tv_discount).text = "已优惠¥${it.coupon_amount}，将转为抹零金额"
            findViewById<TextView>(R.id.tv_total_amount).text = it.total_amount
            // Click handlers are only attached once detail data exists, so the pickers always have
            // the loaded lists to offer.
            initEvent()
        }
    }

    private fun initEvent() {
        // Each picker gets a fresh copy of the loaded list, which is empty if the detail had none;
        // the choice comes back through onActivityResult.
        findViewById<LinearLayout>(R.id.ll_warehouse).setOnClickListener {
            val list: ArrayList<Warehouse> = arrayListOf()
            mOrderDetail?.warehouse_list?.let { tWarehouseList ->
                list.addAll(tWarehouseList)
            }
            WarehouseListActivity.startForData(this, list)
        }

        findViewById<LinearLayout>(R.id.ll_saler).setOnClickListener {
            val list: ArrayList<Employee> = arrayListOf()
            mOrderDetail?.user_list?.let {
                list.addAll(it)
            }
            EmployeeListActivity.startForData(this, list)
        }

        findViewById<LinearLayout>(R.id.ll_account).setOnClickListener {
            val list: ArrayList<Account> = arrayListOf()
            mOrderDetail?.account_list?.let {
                list.addAll(it)
            }
            AccountListActivity.startForData(this, list)
        }

        findViewById<LinearLayout>(R.id.ll_tdate).setOnClickListener {
            val mDateSetListener = object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    findViewById<TextView>(R.id.tv_tdate).text = date
                }
            }
            // The current date text is handed to the picker as its starting value.
            DatePickerDialogUtils.show(supportFragmentManager, mDateSetListener, findViewById<TextView>(R.id.tv_tdate).text.toString())
        }

        // The checks run in order (warehouse, account, salesperson, date), and only the first
        // missing one is reported. The duplicate-submit guard is checked after them.
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            if (mWarehouse == null) {
                ToastUtils.show("请选择仓库")
                return@setOnClickListener
            }
            if (mAccount == null) {
                ToastUtils.show("请选择账户")
                return@setOnClickListener
            }
            if (mEmployee == null) {
                ToastUtils.show("请选择销售员")
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.tv_tdate).text.isNullOrEmpty()) {
                ToastUtils.show("请选择业务日期")
                return@setOnClickListener
            }
            if(mSubmitFlag)return@setOnClickListener

            val dialog = CommonConfirmDialog.newInstance("",
                    "提交后将自动生成销售单，\n是否继续操作？")
            dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
                override fun onConfirm() {
                    // The flag is raised before the request starts and is cleared again in the
                    // observer's onFinish.
                    mSubmitFlag = true
                    changeToSell()

                    dialog.dismiss()
                }
            })
            dialog.setOnCancelClickListener(object : CommonConfirmDialog.OnCancelClickListener{
                override fun onCancel() {
                    // Cancelling clears the flag so the user can confirm again.
                    mSubmitFlag = false
                }
            })
            dialog.show(supportFragmentManager, "dialog")

        }
    }

    companion object {
        /**
         * The activity is started for a result so the caller can react to RESULT_OK after a
         * successful conversion.
         */
        fun start(context: Activity, order_id: String?, isSolitaireOrder: Boolean? = false) {
            val intent = Intent(context, ChangeToSaleActivity::class.java)
            intent.putExtra("order_id", order_id)
            intent.putExtra("isSolitaireOrder", isSolitaireOrder)
            context.startActivityForResult(intent, Constant.REQUEST_LUJIA_ORDER_CHANGE_TO_SELL!!)
        }
    }

    /**
     * Builds the product list from the loaded detail. For calibration rows, the weight is first
     * overwritten with the text of the EditText at the same index. Example: with products [bulk,
     * calibration], only mEtvWeightList[1] is read, into the second product. These product objects
     * belong to mOrderDetail, so the edited weights also stay in it.
     */
    internal fun changeToSell() {
        val warehouseId = mWarehouse?.warehouse_id
        val accountId = mAccount?.accountId
        val saleUserId: String? = mEmployee?.user_id
        val productList: ArrayList<OrderData.Product> = arrayListOf()
        mOrderDetail?.order_info?.product_list?.forEachIndexed { index, product ->
            if(TransformUtil.isCalibration(product.ifFixed)){
                product.weight = mEtvWeightList[index].text.toString()
            }
            productList.add(product)
        }
        LujiaService.saveOrderAndBuildSell(
                mOrderId,
                warehouseId,
                accountId,
                saleUserId,
                findViewById<TextView>(R.id.tv_tdate).text.toString(),
                productList,
                isSolitaireOrder
                )
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("操作成功")
                        // Sets RESULT_OK before finishing, which tells the launching screen that
                        // the sale was created.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // Uses this activity as the context for the request's progress dialog.
                    override fun showProgressDialog(): Context {
                        return this@ChangeToSaleActivity
                    }

                    override fun onFinish() {
                        // Runs after the request ends, which lets the user submit again if the
                        // save failed.
                        mSubmitFlag = false
                    }
                })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Warehouse and salesperson results are accepted whenever data is non-null. The account
        // result also requires RESULT_OK. Each result replaces the current choice and its
        // displayed name.
        if (requestCode == Constant.REQUEST_CODE_WAREHOUSE) {
            if (data == null)
                return
            mWarehouse = data.getSerializableExtra("intent_warehouse") as Warehouse
            findViewById<TextView>(R.id.tv_warehouse).text = mWarehouse?.name
        } else if (requestCode == Constant.REQUEST_CODE_ACCOUNT_LIST) {
            if (data == null || resultCode != Activity.RESULT_OK)
                return
            mAccount = data.getSerializableExtra("account") as Account
            findViewById<TextView>(R.id.tv_account).text = mAccount?.name
        } else if (requestCode == Constant.REQUEST_CODE_EMPLOYEE_LIST) {
            if (data == null)
                return
            mEmployee = data.getSerializableExtra("employee") as Employee
            findViewById<TextView>(R.id.tv_saler).text = mEmployee?.name
        }
    }
}
