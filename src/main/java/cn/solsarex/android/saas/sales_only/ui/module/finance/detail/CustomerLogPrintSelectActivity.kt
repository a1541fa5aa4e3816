/*
 * Lists a customer's owed documents so the user can tick some of them, plus an optional
 * initial-balance row, and print them. onLoad fetches a page of documents and shows the initial
 * row only when its owed amount is non-zero. The checkbox listeners and item clicks keep "select
 * all" in step with the individual boxes through the isItemClick flag, and each change refreshes
 * the selected count. The print button fetches the print settings and then calls print, which
 * either sends the ticked ids to a cloud printer (type "E") or groups the documents and hands them
 * to PrintManyUtil for Bluetooth printing. Between onStart and onStop the activity is a printer
 * observer, so for type "B" a state callback can start the print again.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomCheckPrintSettingEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.CustomerDocData
import cn.solsarex.android.saas.sales_only.entity.CustomerLogPrintEntity
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerLogPrintSelectAdapter
import cn.solsarex.android.saas.sales_only.util.DateUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.printer.BluetoothUtil
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.observer.PrinterObserverManager

import kotlinx.android.synthetic.main.activity_customer_log_print_select.*

class CustomerLogPrintSelectActivity: ListActivity<CustomerLogPrintSelectAdapter, CustomerDoc>(), PrinterObserver {
    companion object {
        /**
         * The extra keys set here are read back in onInit, onLoad and print. A null endDate makes
         * onLoad fall back to DateUtil.getDate().
         */
        fun start(context: Context, customerId: String?, customerName: String?, beginDate: String?, endDate: String?, orderNo: String?) {
            val intent = Intent(context, CustomerLogPrintSelectActivity::class.java)
            intent.putExtra("customerId", customerId)
            intent.putExtra("customerName", customerName)
            intent.putExtra("beginDate", beginDate)
            intent.putExtra("endDate", endDate)
            intent.putExtra("orderNo", orderNo)
            context.startActivity(intent)
        }
    }

    override fun onCreateToolbarTitle(): CharSequence {
        return "打印订单"
    }

    override fun getContentResId(): Int {
        return R.layout.activity_customer_log_print_select
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    // Holds the last successful response and stays null until the first load. print reads
    // link_custom_type and the initial owed_amount from it.
    private var customerDocDetail: CustomerDocData? = null

    private var customerId: String? = null

    override fun onCreateAdapter(): CustomerLogPrintSelectAdapter {
        return CustomerLogPrintSelectAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // Read once here. It is used by both the list request and the cloud print request.
        customerId = intent.getStringExtra("customerId")

        ll_initial.setOnClickListener {
            // Setting isChecked fires cb_initial's listener right away, and that listener already
            // resyncs "select all" and the count. The lines below then run again against a state
            // that already matches.
            cb_initial.isChecked = !cb_initial.isChecked
            if(cb_select_all.isChecked && !cb_initial.isChecked) {
                isItemClick = true
            }
            cb_select_all.isChecked = isCheckedAll()
            count()
        }

        cb_initial.setOnCheckedChangeListener { buttonView, isChecked ->
            if(cb_select_all.isChecked && !isChecked) {
                isItemClick = true
            }
            cb_select_all.isChecked = isCheckedAll()
            count()
        }
        // When isItemClick is set, a single item caused the uncheck. The flag is cleared and the
        // listener returns, so the other items keep their state. Without this check, unticking one
        // item would untick everything.
        cb_select_all.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isItemClick) {
                isItemClick = false
                return@setOnCheckedChangeListener
            }
            setCheckedAll(isChecked)
            count()
        }
        btn_print.setOnClickListener {
            // checkList holds whatever the last getCheckList call built. count() rebuilds it after
            // every selection change, so at this point it matches the screen.
            if(!cb_initial.isChecked && checkList.size == 0) {
                ToastUtils.showShort("请选择打印单据!")
                return@setOnClickListener
            }
            loadPrintSetting()
        }
    }

    override fun onLoad(isLoadMore: Boolean) {

        // Gives the page offset, and pages hold 200 documents each.
        val start = listData.getPageStart(isLoadMore)
        FinanceService.getCustomCounterOwedList(
            customerId,
            start,
            200,
            intent.getStringExtra("beginDate"),
            intent.getStringExtra("endDate") ?: DateUtil.getDate(),
            intent.getStringExtra("orderNo"),
            "0",
            "2",
            null,
            "2",
            null,
            null,
            null,
            null,
            null,
            null)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CustomerDocData>() {
                override fun showPageView(): IPageView {
                    return this@CustomerLogPrintSelectActivity
                }

                override fun onSucceed(t: CustomerDocData?) {
                    t?.let {
                        if(NumberUtils.toDouble(it.init?.owed_amount) == 0.0) {
                            ll_initial.visibility = View.GONE
                        } else {
                            ll_initial.visibility = View.VISIBLE
                            tv_initial_balance.text = "${it.init?.deal_type_name}：¥${it.init?.owed_amount}"
                        }
                        customerDocDetail = t
                        t.start = start
                        adapter.isNew = true
                        // The same link_custom_type == "2" test decides in print whether the
                        // documents are grouped by customer.
                        adapter.isShowRelatedCustomer = t.statistics?.link_custom_type == "2"
                        onLoadSuccess(t)
                        // Newly loaded rows start unticked, so a ticked "select all" is now stale.
                        // The flag is set before unticking it so that its listener does not clear
                        // the user's selection.
                        if(cb_select_all.isChecked && !isCheckedAll()) {
                            isItemClick = true
                            cb_select_all.isChecked = false
                        }
                        count()
                    }
                }
            })
    }

    // Set when "select all" gets unchecked by a single item, so its listener does not uncheck every item
    private var isItemClick = false

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val customerDoc = adapter.getItem(position) as CustomerDoc
        // The flag is set before "select all" is synced, for the same reason as in the row
        // listener. notifyItemChanged redraws only the tapped row.
        customerDoc.isChecked = !customerDoc.isChecked
        if(cb_select_all.isChecked && !customerDoc.isChecked) {
            isItemClick = true
        }
        cb_select_all.isChecked = isCheckedAll()
        count()
        adapter.notifyItemChanged(position)
    }

    private fun setCheckedAll(isChecked: Boolean) {
        // Items are updated before cb_initial. cb_initial's listener runs inside this call and
        // calls isCheckedAll, so it must see the final item state, or it would flip "select all"
        // back.
        adapter.data.forEach {
            it.isChecked = isChecked
        }
        cb_initial.isChecked = isChecked && ll_initial.visibility == View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    // Stops at the first unticked item. An empty list with a hidden initial row gives true.
    // Example: three items all ticked but a visible, unticked initial row gives false.
    private fun isCheckedAll(): Boolean{
        return kotlin.run {
            list.forEach {
                if(!it.isChecked) {
                    return@run false
                }
            }
            if(!cb_initial.isChecked && ll_initial.visibility == View.VISIBLE) {
                return@run false
            }
            return@run true
        }
    }
    // This buffer is shared. Each getCheckList call clears and refills it, so a list returned
    // earlier changes on the next call, and a caller must not iterate it while calling
    // getCheckList again.
    private val checkList = arrayListOf<CustomerDoc>()
    private fun getCheckList(): List<CustomerDoc> {
        checkList.clear()
        adapter.data.forEach {
            if(it.isChecked) {
                checkList.add(it)
            }
        }
        return checkList
    }

    private fun count() {
        // The initial balance counts as one extra document. Two ticked documents plus the initial
        // row show 3.
        SpanUtil.setOneTextColorAndSize(this, tv_select_num, String.format("已选%s单", if(cb_initial.isChecked) {
            getCheckList().size + 1
        } else {
            getCheckList().size
        }), "选", "单", R.style.tvStyleSix, R.style.tvStyleNine)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after returning from the printer settings screen, and only prints again when the
        // result extra reports that the printer is connecting.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.REQUEST_SETTING_PRINTER){
                if (data!= null && data.getBooleanExtra("intent_printer_connecting", false)) {
                    loadPrintSetting()
                }
            }
        }
    }

    // The settings are fetched again on every print. When the list is null or empty, nothing is
    // printed and no message is shown.
    private fun loadPrintSetting() {
        SystemConfigService.getCustomCheckPrintSet()
            .compose(ResponseTransformer.transform())
            .subscribe(object : HttpObserver<CustomCheckPrintSettingEntity?>() {
                override fun onSucceed(t: CustomCheckPrintSettingEntity?) {
                    if (t?.list != null && t.list!!.isNotEmpty()) {
                        val map = HashMap<String, CustomCheckPrintSettingEntity.Item>()
                        t?.list!!.forEach {
                            // Entries with a blank set_field are skipped. If two entries share a
                            // key, the later one replaces the earlier.
                            if (!TextUtils.isEmpty(it.set_field))
                                map[it.set_field!!] = it
                        }
                        print(map)
                    }
                }
            })
    }

    private fun print(settingMap: HashMap<String, CustomCheckPrintSettingEntity.Item>) {
        // In SUNMI mode, printing stops here. Type "E" goes to the cloud path, which does not use
        // settingMap. Every other type must pass the Bluetooth check before anything is built.
        if (Constant.SUNMI_MODE) {
            ToastUtils.show("暂不支持打印！")
            return
        }
        val printType = SpUtils.getString("sp_printer_type")
        if (printType == "E") {
            customCheckXploadPrintSetting()
            return
        }
        val bluetoothAdapter = BluetoothUtil.getBTAdapter()
        val bluetoothDevice = BluetoothUtil.getDevice(bluetoothAdapter)
        if (PrintManyUtil.checkBluetoothEnable(this, bluetoothAdapter, bluetoothDevice)) {
            var customerLogList = arrayListOf<CustomerLogPrintEntity>()
            // The distinct custom_id values keep their first-seen order through the LinkedHashSet,
            // and each one gets an entity holding its documents. Example: ticked documents with
            // ids A, B, A give two entities, A with two documents and B with one. custom_name is
            // taken from the matching documents, and the last match wins.
            if (customerDocDetail?.statistics?.link_custom_type == "2") {
                // Group the checked documents by related customer
                var tempList = arrayListOf<String>()
                getCheckList().forEach {
                    tempList.add(it.custom_id ?: "")
                }
                tempList = ArrayList(LinkedHashSet(tempList))
                tempList.forEach {
                    var customerLogEntity = CustomerLogPrintEntity()
                    customerLogEntity.custom_id = it
                    customerLogList.add(customerLogEntity)
                }
                customerLogList.forEach {
                    val customerDocList = arrayListOf<CustomerDoc>()
                    getCheckList().forEach {customerDoc->
                        if (it.custom_id == customerDoc.custom_id) {
                            it.custom_name = customerDoc.custom_name
                            customerDocList.add(customerDoc)
                        }
                    }
                    it.customerDocList = customerDocList
                }
            } else {
                // Without linked customers, all ticked documents go into one entity. No entity is
                // added when only the initial row is ticked.
                if (getCheckList().isNotEmpty()) {
                    val customerDocList = arrayListOf<CustomerDoc>()
                    var customerLogEntity = CustomerLogPrintEntity()
                    getCheckList().forEach {
                        customerDocList.add(it)
                    }
                    customerLogEntity.customerDocList = customerDocList
                    customerLogList.add(customerLogEntity)
                }
            }
            if (cb_initial.isChecked) {
                // The initial balance is printed first as a document with id "0"
                val customerDocList = arrayListOf<CustomerDoc>()
                val customerLogEntity = CustomerLogPrintEntity()
                val init = CustomerDoc()
                // The initial entity carries only the owed amount from the loaded response and no
                // customer id or name.
                init.id = "0"
                init.owed_amount = customerDocDetail?.init?.owed_amount
                customerDocList.add(init)
                customerLogEntity.customerDocList = customerDocList
                customerLogList.add(0, customerLogEntity)
            }

            when {
                "B" == printType ->{
                    // Types "B" and "C" print through different PrintManyUtil methods with the
                    // same arguments. Any other stored type only shows a toast.
                    PrintManyUtil.printCustomerLogRD(this, customerLogList, intent.getStringExtra("customerName"), settingMap)
                }
                "C" == printType -> {
                    PrintManyUtil.printCustomerLog(this, customerLogList, intent.getStringExtra("customerName"), settingMap)
                }
                else ->{
                    ToastUtils.show("暂不支持打印！")
                }
            }
        }
    }
    // Blocks a second cloud request while one is in flight. onFinish clears it, so it is reset
    // whether the request succeeds or fails.
    private var cloudPrintFlag = false
    private fun customCheckXploadPrintSetting() {
        if (cloudPrintFlag) {
            return
        }
        cloudPrintFlag = true
        // Builds a comma-joined id list with "0" appended for the initial balance. Example: ids 12
        // and 15 plus the initial row give "12,15,0". The initial row alone gives "0".
        var settingIds = ""
        val checkList = getCheckList()
        checkList.forEachIndexed { index, item ->
            settingIds += item.id
            if (index < checkList.size - 1) {
                settingIds += ","
            }
        }
        if (cb_initial.isChecked) {
            settingIds += if (settingIds.isEmpty()) "0" else ",0"
        }
        // The cloud printer id and the customer id from the intent are sent along with the list of
        // document ids.
        PrintService.customCheckXpPrint(settingIds, SpUtils.getString("sp_cloud_printer_id"), customerId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {

                }

                override fun onFinish() {
                    cloudPrintFlag = false
                }
            })

    }

    override fun printerReadMsgCallback(printerInterface: PrinterInterface<*>?, data: ByteArray?) {

    }

    override fun printerObserverCallback(printerInterface: PrinterInterface<*>?, state: Int) {
        // Only type "B" reacts. The callback may arrive off the main thread, so the UI work is
        // posted with runOnUiThread. State 1 fetches the settings again and prints, and any other
        // state shows a failure toast.
        if (SpUtils.getString("sp_printer_type") != "B"){
            return
        }
        runOnUiThread {
            when(state){
                1->{
                    loadPrintSetting()
                }
                else ->{
                    ToastUtils.show("连接失败")
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Removing the observer here, after adding it in onStart, limits printer callbacks to the
        // time the screen is started.
        PrinterObserverManager.getInstance().remove(this)
    }
    override fun onStart() {
        super.onStart()
        PrinterObserverManager.getInstance().add(this)
    }
}
