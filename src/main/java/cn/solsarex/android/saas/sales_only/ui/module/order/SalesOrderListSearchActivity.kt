/*
 * Lets the user edit a set of order search filters held in a SearchEntity that the caller passes
 * in, then returns the edited entity as the activity result. Text fields write into the entity
 * through watchers as the user types. Customer, warehouse, account, goods and batch choices come
 * back from other activities through onActivityResult, and delivery, payment and date choices come
 * from dialogs. After each change, updateSuperTextViewUI copies the entity back into the views, so
 * the entity is the one state every handler shares. Reset rebuilds it with default dates and
 * seller, and confirm returns it under the same extra key it arrived with.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.ProductManager
import cn.solsarex.android.saas.sales_only.entity.SearchEntity
import cn.solsarex.android.saas.sales_only.entity.StockProductBatchEntity
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountListActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.CustomerListActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SelectDialog
import cn.solsarex.android.saas.sales_only.util.DateUtil
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.dateSelect.DateSelectUtils
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.activity_sales_order_list_search.*
import java.io.Serializable
import java.util.ArrayList

class SalesOrderListSearchActivity : ToolbarActivity() {

    /**
     * This default is replaced in onCreate by the caller's entity. Reset swaps in a fresh
     * instance, so handlers must read this property each time rather than keep a reference to it.
     */
    var searchEntity: SearchEntity = SearchEntity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_order_list_search)
        setToolbarTitle("搜索")


        // The caller must supply this extra. A missing extra makes the non-null cast throw before
        // any view is set up.
        searchEntity = intent.getSerializableExtra("intent_search_entity") as SearchEntity

        et_note.filters = arrayOf(InputFilter.LengthFilter(100), EmojiInputFilter())
        et_note.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                searchEntity.note = (s.toString())
            }
        })

        // At this point only the note watcher is attached. The later refresh at the end of
        // onCreate runs with every watcher in place.
        updateSuperTextViewUI()

        ll_customer.setOnClickListener {
            startActivityForResult(Intent(this, CustomerListActivity::class.java), Constant.REQUEST_CODE_CUSTOMER)
        }
        orderSn.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                searchEntity.orderNo = (s.toString())
            }
        })
        ll_warehouse.setOnClickListener {
            WarehouseListActivity.startFilterWarehouse(this)
        }
        ll_product.setOnClickListener {
            SalesOrderGoodsListSearchActivity.start(this, searchEntity.goods)
        }
        ll_delivery.setOnClickListener {
            MaterialDialog.Builder(this)
                    .title("请选择配送状态")
                    .items("无", "未配送", "已配送").itemsCallbackSingleChoice(searchEntity.selectDeliveryDialogIndex,
                            object : MaterialDialog.ListCallbackSingleChoice {
                                override fun onSelection(dialog: MaterialDialog,
                                                         view: View, i: Int, sequence: CharSequence): Boolean {
                                    // This maps the chosen label to the state code: "无" gives "0",
                                    // "已配送" gives "2", and any other label, here only "未配送", gives
                                    // "1".
                                    searchEntity.deliveryState = (if (sequence == "无") "0" else if (sequence == "已配送") "2" else "1")
                                    searchEntity.deliveryStateText = (sequence.toString())
                                    searchEntity.selectDeliveryDialogIndex = (i)
                                    tv_delivery.text = sequence
                                    updateSuperTextViewUI()
                                    return true
                                }
                            }).show()
        }
        ll_accounts.setOnClickListener {
            AccountListActivity.start(this)
        }
        tv_account.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                // Clearing the account text also drops the account id, so no account filter
                // survives without a visible name. A refresh with a null accountName clears
                // accountId too, once this watcher is attached.
                if (StringUtils.isBlank(s)) {
                    searchEntity.accountId = (null)
                    searchEntity.accountName = (null)
                }
            }
        })
        // Both amount fields share one filter array, which limits input to two decimal places.
        val filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        et_amount_min.filters = (filters)
        et_amount_max.filters = (filters)
        et_amount_min.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                searchEntity.minAmount = (s.toString())
            }
        })
        et_amount_max.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                searchEntity.maxAmount = (s.toString())
            }
        })

        et_trace_no.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                searchEntity.trace_no = (s.toString())
            }
        })

        // 0 = picking the start date, 1 = picking the end date
        tv_begin_date.setOnClickListener {
            // Both date callbacks overwrite the begin and end dates together, because the dialog
            // returns the pair even when only one end was picked.
            DateSelectUtils(this).showDateDialog(searchEntity.beginDate, searchEntity.endDate, object : DateSelectUtils.Listener {
                override fun onConfirm(start: String, end: String) {
                    searchEntity.beginDate = start
                    searchEntity.endDate = end
                    updateSuperTextViewUI()
                }
            }, 0)
        }
        tv_end_date.setOnClickListener {
            DateSelectUtils(this).showDateDialog(searchEntity.beginDate, searchEntity.endDate, object : DateSelectUtils.Listener {
                override fun onConfirm(start: String, end: String) {
                    searchEntity.beginDate = start
                    searchEntity.endDate = end
                    updateSuperTextViewUI()
                }

            }, 1)
        }
        ll_pay_status.setOnClickListener {
            val list = ArrayList<String>()
            list.add("全部")
            list.add("已收款")
            list.add("部分收款")
            list.add("未收款")
            var sd = SelectDialog.newInstance(list)
            sd.setOnClickListener { parent, view, position, id ->
                searchEntity.receivedStateName = list[position]
                // Position 0 means no payment filter, so the state is null. Positions 1 to 3 map
                // to "1" to "3"; for example, picking index 2 stores "2" along with list[2] as the
                // name shown.
                when (position) {
                    0 -> searchEntity.receivedState = (null)
                    1 -> searchEntity.receivedState = ("1")
                    2 -> searchEntity.receivedState = ("2")
                    3 -> searchEntity.receivedState = ("3")
                    else -> {
                    }
                }
                updateSuperTextViewUI()
            }
            sd.show(fragmentManager, "dialog")
        }
        ll_batch.setOnClickListener {
            SelectBatchActivity.star(this, searchEntity.batchEntityList, null)
        }
        tv_reset.setOnClickListener {
            // Reset discards every filter, including customer, goods and batches, not just the
            // fields on screen.
            searchEntity = SearchEntity()

            // The first default uses sp_tdate while sp_working is true, and today's date
            // otherwise.
            if (SpUtils.getBoolean("sp_working", false)) {
                searchEntity.beginDate = SpUtils.getString("sp_tdate")
                searchEntity.endDate = SpUtils.getString("sp_tdate")
            } else {
                searchEntity.beginDate = DateUtil.getDate()
                searchEntity.endDate = DateUtil.getDate()
            }

            searchEntity.sellerId = SpUtils.getString("sp_user_id")
            // The sp_tdate_set value then overrides the first default: "0" forces sp_tdate and "1"
            // forces today. Any other value keeps the date chosen above; for example, sp_working
            // true with sp_tdate_set "1" ends with today's date.
            var startDate = SpUtils.getString("sp_tdate_set")
            if (startDate == "0"){
                searchEntity.beginDate =SpUtils.getString("sp_tdate")
                searchEntity.endDate =SpUtils.getString("sp_tdate")
            }else if (startDate == "1"){
                searchEntity.beginDate =DateUtil.getDate()
                searchEntity.endDate =DateUtil.getDate()
            }
            updateSuperTextViewUI()
        }
        tv_confirm.setOnClickListener {
            // The text fields are read again here, so the result matches what is on screen even if
            // a watcher value is out of step.
            searchEntity.orderNo = (orderSn.text.toString())
            searchEntity.note = (et_note.text.toString())
            searchEntity.minAmount = (et_amount_min.text.toString())
            searchEntity.maxAmount = (et_amount_max.text.toString())
            searchEntity.trace_no = (et_trace_no.text.toString())
            val intent = Intent()
            // The entity goes back under the same key it was read from, so the caller can use one
            // key both ways.
            intent.putExtra("intent_search_entity", searchEntity as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        updateSuperTextViewUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers and results without data leave the entity unchanged and skip the
        // refresh.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val customerCode = Constant.REQUEST_CODE_CUSTOMER
            val warehouseCode = Constant.REQUEST_CODE_WAREHOUSE
            val accountCode = Constant.REQUEST_CODE_ACCOUNT_LIST
            val employeeCode = Constant.REQUEST_CODE_EMPLOYEE_LIST
            val goodsCode = Constant.REQUEST_CODE_GOODS_LIST
            val batchCode = Constant.REQUEST_CODE_STORE_PRODUCT_BATCH

            // The request codes are checked for null before comparing. Only the first matching
            // branch runs, and its result extra key must match the one the picker sets.
            if (customerCode != null && requestCode == customerCode) {
                val customer = data.getSerializableExtra("intent_customer") as Customer
                searchEntity.customId=(customer.custom_id)
                searchEntity.customName =(customer.name)
            } else if (warehouseCode != null && requestCode == warehouseCode) {
                val warehouse = data.getSerializableExtra("intent_warehouse") as Warehouse
                searchEntity.warehouseId =(warehouse.warehouse_id)
                searchEntity.warehouseName =(warehouse.name)

            } else if (accountCode != null && requestCode == accountCode) {
                val account = data.getSerializableExtra("account") as Account
                searchEntity.accountId =(account.accountId)
                searchEntity.accountName =(account.name)
            } else if (employeeCode != null && requestCode == employeeCode) {
                val employee = data.getSerializableExtra("employee") as Employee

                // An employee whose user_id is "-1" clears the seller filter. The seller name is
                // still stored, so the view shows that entry's name.
                if (employee.user_id=="-1"){
                    searchEntity.sellerId=(null)
                }else{
                    searchEntity.sellerId =(employee.user_id)
                }

                searchEntity.sellerName =(employee.name)
            } else if (goodsCode != null && requestCode == goodsCode) {
                // The safe cast keeps the previous goods list when the extra is missing or has
                // another type.
                val list = data.getSerializableExtra("list") as? MutableList<ProductManager>
                if (list !== null) {
                    searchEntity.goods = (list)
                }
            } else if (batchCode != null && requestCode == batchCode) {

                val batchEntityList = data.getSerializableExtra(SelectBatchActivity.RESULT_selectedBatchEntityList) as ArrayList<StockProductBatchEntity>?


                searchEntity.batchEntityList = batchEntityList
            }
            updateSuperTextViewUI()
        }
    }

    /**
     * This pushes every entity field into its view. Calling setText on edit texts fires their
     * watchers, which write the same text back. A null orderNo therefore becomes "" in the entity
     * after a refresh.
     */
    fun updateSuperTextViewUI() {
        tv_customer.text = (searchEntity.customName)
        orderSn.setText(searchEntity.orderNo ?: "")
        tv_warehouse.text = (searchEntity.warehouseName)
        tv_delivery.text = (searchEntity.deliveryStateText)
        tv_begin_date.text = (searchEntity.beginDate)
        tv_end_date.text = (searchEntity.endDate)
        tv_account.text = searchEntity.accountName
        et_amount_min.setText(searchEntity.minAmount)
        et_amount_max.setText(searchEntity.maxAmount)
        tv_pay_status.text = (searchEntity.receivedStateName)
        et_trace_no.setText(searchEntity.trace_no)
        et_note.setText(searchEntity.note)

        //批次
        if(null!=searchEntity.batchEntityList && !searchEntity.batchEntityList.isNullOrEmpty()){

            val batchSbud = StringBuilder()
            searchEntity.batchEntityList!!.forEachIndexed { index, stockProductBatchEntity ->

                var batchnumber =stockProductBatchEntity.batch_number!!
                // An empty batch number is shown as "非批次". For example, the numbers "A1" and ""
                // display as "A1,非批次".
                if (0 == batchnumber.length){
                    batchnumber = "非批次"
                }
                if (index == searchEntity.batchEntityList!!.size - 1) {
                    batchSbud.append(batchnumber)

                } else {
                    batchSbud.append(batchnumber).append(",")
                }

            }
            tv_batch.text = batchSbud.toString()
        }else{//置空
            // A null or empty batch list blanks the field, so a cleared selection does not leave
            // stale text.
            tv_batch.text = ""
        }

        //商品
        val sbud = StringBuilder()
        // Goods names are joined with commas in list order. A null goods list leaves the builder
        // empty, so the product field shows blank text.
        searchEntity.goods?.forEachIndexed { index, it ->

            if (index == (searchEntity.goods?.size ?: 0) - 1) {
                sbud.append(it.name)
            } else {
                sbud.append(it.name).append(",")
            }

        }

        tv_product.text = sbud.toString()
    }
}
