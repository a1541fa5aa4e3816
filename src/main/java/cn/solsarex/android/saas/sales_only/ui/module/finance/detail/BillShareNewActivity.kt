/*
 * Lists a customer's owed documents for a date range and lets the user tick some of them to share,
 * print or return to the caller, depending on the mType extra passed through start. onLoad pages
 * the list from FinanceService, inserts a synthetic opening-balance row on the first page and
 * re-applies earlier selections. Row and select-all clicks flip isChecked flags, which
 * getCheckList and getCheckIds turn into the current selection. Sharing posts the ids to the
 * server and sends the reply either to a mini-program share or to a platform picker dialog.
 * Printing first fetches the print settings, then uses a cloud printer or a Bluetooth printer
 * chosen by the stored printer type. Printer connection events, observed between onStart and
 * onStop, re-enter that printing path.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.CommonUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomCheckPrintSettingEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.CustomerDocData
import cn.solsarex.android.saas.sales_only.entity.CustomerDocSearch
import cn.solsarex.android.saas.sales_only.entity.CustomerLogPrintEntity
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CustomDetailFilterDialog
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerAmountsDetailAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerAmountsDetailByOrderAdapter
import cn.solsarex.android.saas.sales_only.util.ClickUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.OrderJumpUtils
import cn.solsarex.android.saas.sales_only.util.ShareUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.TimeUtil
import cn.solsarex.android.saas.sales_only.util.dateSelect.DateSelectUtils
import cn.solsarex.android.saas.sales_only.util.printer.BluetoothUtil
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnClickListener
import com.orhanobut.dialogplus.ViewHolder
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.observer.PrinterObserverManager

import kotlinx.android.synthetic.main.activity_bill_share_new.*

class BillShareNewActivity : ListActivity<CustomerAmountsDetailAdapter, CustomerDoc>(), PrinterObserver {
    // The open filter dialog, kept so that picker results arriving in onActivityResult can be
    // forwarded to it; it is reset to null when the dialog is dismissed.
    private var customDetailFilterDialog: CustomDetailFilterDialog? = null
    // 0 shows the share button, 1 the print button, and any other value the confirm button for
    // selection mode; page size and selection carry-over test for exactly 2.
    private var mType: Int = 0
    // Read from the intent in onCreateAdapter to choose the by-order adapter.
    private var isByOrder = false
    // Set by getCheckIds when the opening-balance row is among the checked docs; the action
    // buttons accept that as a valid selection even when no real ids are checked.
    private var isInitAmountSet = false
    // True after the first page received the inserted opening-balance row, so the next load-more
    // start is lowered by one, once.
    private var isReduce = false
    // Current filter criteria, replaced as a whole when the filter dialog is confirmed and sent
    // with every list and share request.
    private var search = CustomerDocSearch()
    // Marks a select-all change made by code, so the box's listener skips the bulk check or
    // uncheck exactly once.
    private var isItemClick = false
    // The selection, rebuilt by getCheckList; in selection mode it is seeded with the caller's
    // selectList so earlier picks survive reloads.
    private val checkList: ArrayList<CustomerDoc> = ArrayList()
    // Blocks a second cloud print request until the current one finishes.
    private var cloudPrintFlag = false

    companion object {
        /**
         * Starts the screen for a result under REQUEST_CODE_LOG_BY_ORDERS; selectList is read only
         * in the confirm mode, and a null context starts nothing.
         */
        fun start(context: Activity?, mType: Int, customId: String?, customName: String?, beginDate: String?, endDate: String?, selectList: ArrayList<CustomerDoc>? = null, isByOrder: Boolean = false) {
            val intent = Intent(context, BillShareNewActivity::class.java)
            intent.putExtra("mType", mType)
            intent.putExtra("customId", customId)
            intent.putExtra("customName", customName)
            intent.putExtra("beginDate", beginDate)
            intent.putExtra("endDate", endDate)
            intent.putExtra("selectList", selectList)
            intent.putExtra("isByOrder", isByOrder)
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_LOG_BY_ORDERS)
        }
    }

    // Picks the by-order adapter variant when the isByOrder extra is true; both variants are built
    // over the shared list.
    override fun onCreateAdapter(): CustomerAmountsDetailAdapter {
        isByOrder = intent.getBooleanExtra("isByOrder", false)
        return if (isByOrder)
            CustomerAmountsDetailByOrderAdapter(list,true)
        else
            CustomerAmountsDetailAdapter(list, true)
    }

    // Sets the title and the single visible action button from mType, fills the date range from
    // the extras, and wires the date, filter, select-all and action listeners.
    override fun onInit(savedInstanceState: Bundle?) {
        mType = intent.getIntExtra("mType", 0)
        when (mType) {
            0->{
                toolbarTitle = "选择分享账单"
                tv_share.visibility = View.VISIBLE
                tv_print.visibility = View.GONE
                tv_confirm.visibility = View.GONE
            }
            1->{
                toolbarTitle = "选择打印账单"
                tv_share.visibility = View.GONE
                tv_print.visibility = View.VISIBLE
                tv_confirm.visibility = View.GONE
            }
            else->{
                toolbarTitle = "选择收款账单"
                tv_share.visibility = View.GONE
                tv_print.visibility = View.GONE
                tv_confirm.visibility = View.VISIBLE
                // Preselected docs from the caller; onLoad marks matching rows as checked, and
                // getCheckList keeps the ones that are not loaded yet.
                val list = intent.getSerializableExtra("selectList") as ArrayList<CustomerDoc>?
                checkList.clear()
                if (list != null) {
                    checkList.addAll(list)
                }
            }
        }


        tv_start_date.text = intent.getStringExtra("beginDate")
        tv_end_date.text = intent.getStringExtra("endDate")

        ll_date_select.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // An empty date field falls back to TimeUtil.getPastDate(29) for the start and
                // TimeUtil.getDate() for the end; confirming a range reloads from the first page.
                DateSelectUtils(this@BillShareNewActivity).showDateDialog(if (tv_start_date.text.isNullOrEmpty()) {
                    TimeUtil.getPastDate(29)
                } else {
                    tv_start_date.text.toString()
                }, if (tv_end_date.text.isNullOrEmpty()) {
                    TimeUtil.getDate()
                } else {
                    tv_end_date.text.toString()
                }, object : DateSelectUtils.Listener {
                    override fun onConfirm(start: String, end: String) {
                        tv_start_date.text = start
                        tv_end_date.text = end
                        onLoad(false)
                    }
                }, 0)
            }
        })

        tv_filter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showFilterDialog()
            }
        })




        // Toggles every loaded row and refreshes the totals, except when code changed the box
        // after a row was unchecked or a page loaded unchecked rows.
        cb_select_all.setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // 单项取消选中引起的全选框变化，不触发全选/全不选
                if (isItemClick) {
                    isItemClick = false
                    return
                }
                setCheckedAll(isChecked)
                count()
            }

        })

        tv_share.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // 防重复点击
                if (ClickUtils.isFastDoubleClick()) return
                // getCheckIds runs first in this condition and refreshes isInitAmountSet, so the
                // flag tested next matches the current checks; the print and confirm handlers rely
                // on the same order.
                if (TextUtils.isEmpty(getCheckIds()) && !isInitAmountSet) {
                    ToastUtils.showShort("请选择期初或者欠款单!")
                    return
                }
                shareBill()
            }
        })

        tv_print.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(getCheckIds()) && !isInitAmountSet) {
                    ToastUtils.showShort("请选择打印单据!")
                    return
                }
                loadPrintSetting()
            }
        })

        tv_confirm.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(getCheckIds()) && !isInitAmountSet) {
                    ToastUtils.showShort("请选择打印单据!")
                    return
                }
                val intent = Intent()
                // The extra carries the checkList field itself after getCheckList rebuilds it,
                // including picked docs that are not loaded on this screen.
                intent.putExtra("checkList", getCheckList())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        // Registers the more and checkbox views so their taps reach onItemChildClick rather than
        // onItemClick.
        adapter.addChildClickViewIds(R.id.tv_more,R.id.cb_check)
    }

    // Loads one page of owed documents for the customer with the current dates and filter; the
    // page size is 200 in mode 2 and 500 otherwise.
    override fun onLoad(isLoadMore: Boolean) {
        var start = listData.getPageStart(isLoadMore)
        // The inserted opening-balance row sits in the loaded data but is not a server record;
        // when isReduce is set, the next load-more start is lowered by one and the flag is
        // cleared, so this happens only once.
        if (start > 0 && isReduce) {
            start--
            isReduce = false
        }

        FinanceService.getCustomCounterOwedList(intent.getStringExtra("customId"), start, if(mType==2)200 else 500, tv_start_date.text.toString(), tv_end_date.text.toString(), search.order_no,
            search.pay_state_id,"2",null,"2",search.relatedCustomerId,search.word,search.deal_type_id,search.sell_user_id,search.create_user_id,search.shopId)
            ?.compose(ResponseTransformer.transform())?.compose(bindUntilDestroy())?.subscribe(object :
            HttpObserver<CustomerDocData>() {
            override fun showProgressDialog(): Context? {
                return this@BillShareNewActivity
            }

            override fun onSucceed(data: CustomerDocData?) {
                if (rl_bottom.visibility == View.GONE) {
                    rl_bottom.visibility = View.VISIBLE
                }
                if (data != null) {
                    if (start == 0) {
                        // Whether related customers are shown is decided from the first page only,
                        // when statistics.link_custom_type is "2"; printing groups docs by
                        // customer under the same flag.
                        adapter.isShowRelatedCustomer = data.statistics?.link_custom_type == "2"
                    }
                    data.start = start
                    // Each doc's product rows start collapsed to indices 0 through start, so with
                    // start "0" only the first product shows; tv_more expands them in steps of
                    // ten.
                    data.list.forEachIndexed { index, customerDoc ->
                        customerDoc.products?.forEachIndexed { i, customerDocProductEntity ->
                            customerDocProductEntity.is_show = i <= NumberUtils.toInt(customerDoc.start)
                        }
                    }
                    // A non-zero opening balance becomes a synthetic first row with id "0" and the
                    // init doc type; getCheckIds leaves id "0" out and sets isInitAmountSet
                    // instead, and onItemClick ignores the row.
                    if (NumberUtils.toDouble(data.init?.owed_amount) != 0.0 && start == 0) {
                        isReduce = true
                        val entity = CustomerDoc()
                        entity.id = "0"
                        entity.deal_type_id = adapter.DOC_TYPE_INIT
                        entity.deal_type_name = "期初"
                        entity.owed_amount = data.init?.owed_amount
                        data.list.add(0, entity)
                    } else {
                        isReduce = false
                    }
                    // Selection mode re-checks each row whose id matches a remembered doc,
                    // stopping at the first match for that row.
                    if (mType == 2) {
                        data.list.forEach action@{ docs ->
                            checkList.forEach { doc ->
                                if (docs.id == doc.id) {
                                    docs.isChecked = true
                                    return@action
                                }
                            }
                        }
                    }
                    onLoadSuccess(data)
                    // New rows arrive unchecked, so a ticked select-all box is cleared without
                    // unchecking the rows already chosen; isItemClick makes its listener skip the
                    // bulk change.
                    if (cb_select_all.isChecked && !isCheckedAll()) {
                        isItemClick = true
                        cb_select_all.isChecked = false
                    }
                    adapter.setEmptyView(getEmptyView())
                    count()
                }
            }
        })
    }

    // Opens the tapped document's detail; the opening-balance row has no document, and
    // receipt-type rows open by receipt_id instead of deal_id.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val entity = adapter.getItem(position) as CustomerDoc
        if (entity.deal_type_id == this.adapter.DOC_TYPE_INIT) {
            return
        }
        if (entity.deal_type_id == OrderJumpUtils.DEAL_TYPE_RECEIVE) {
            entity.deal_id = entity.receipt_id
        }
        OrderJumpUtils.jump(this@BillShareNewActivity, entity.deal_type_id ?: "", entity.deal_id ?: "")
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        val entity: CustomerDoc = adapter.getItem(position) as CustomerDoc
        when (view.id) {
            R.id.tv_more -> {
                // Shows ten more products: start "0" becomes 10, which marks indices 0 to 10
                // visible, 11 products in all.
                val start = NumberUtils.toInt(entity.start) + 10
                entity.start = start.toString()
                entity.products?.forEachIndexed { j, customerDocProductEntity ->
                    customerDocProductEntity.is_show = j <= start
                }
                adapter.notifyDataSetChanged()
            }
            R.id.cb_check -> {
                entity.isChecked = !entity.isChecked
                // Unchecking a row while select-all is ticked clears the box below; isItemClick
                // stops that change from unchecking every row.
                if (cb_select_all.isChecked && !entity.isChecked) {
                    isItemClick = true
                }
                cb_select_all.isChecked = isCheckedAll()
                count()
                adapter.notifyItemChanged(position)
            }
        }
    }

    // Opens the filter seeded with the current criteria; confirming replaces search and reloads
    // from the first page.
    private fun showFilterDialog() {
        customDetailFilterDialog = CustomDetailFilterDialog(this, intent.getStringExtra("customId"),search, adapter.isShowRelatedCustomer,object:CustomDetailFilterDialog.OnViewClickListener{
           override fun onConfirm(search: CustomerDocSearch) {
               this@BillShareNewActivity.search = search
               onLoad(false)
           }
        })
        // Clearing the reference on dismiss keeps later picker results from going to a closed
        // dialog.
        customDetailFilterDialog?.setOnDismissListener { this@BillShareNewActivity.customDetailFilterDialog = null }
        customDetailFilterDialog?.show()
    }

    // Recomputes the footer: the sum of owed_amount over the checked docs, money-formatted with
    // the 元 unit drawn at size 13, plus the number of checked docs.
    private fun count() {
        SpanUtil.setTextSizeSpanContainTag(this, tv_total_owed_amount, StringBuilder().let {
            var owedAmount = 0.0
            getCheckList().forEach {
                owedAmount += NumberUtils.toDouble(it.owed_amount)
            }
            it.append(NumberUtils.toStringDecimal(owedAmount).formatMoneyText()).append('元').toString()
        },"元",13f)

        tv_select_num.text = "已选"+getCheckList().size+"单"
    }

    // Sets every loaded row to the same state; in selection mode, remembered docs that are not
    // loaded stay picked because getCheckList keeps them.
    private fun setCheckedAll(isChecked: Boolean) {
        adapter.data.forEach {
            it.isChecked = isChecked
        }
        adapter.notifyDataSetChanged()
    }

    // Returns true when every loaded row is checked, and also when the list is empty.
    private fun isCheckedAll(): Boolean {
        list.forEach {
            if (!it.isChecked)
                return false
        }
        return true
    }

    // Rebuilds checkList from the adapter's check marks each call; in selection mode the picked
    // documents that no loaded row shows (e.g. those passed in through "selectList" that are on a
    // page not loaded yet) stay picked.
    private fun getCheckList(): ArrayList<CustomerDoc> {
        // Example in mode 2: selectList held docs A and B, and only A is loaded, unchecked. B is
        // kept, A is dropped, and the checked loaded rows are appended, so no doc is listed twice.
        // In the other modes the list is cleared first.
        checkList.retainAll { doc -> mType == 2 && adapter.data.none { it.id == doc.id } }
        adapter.data.forEachIndexed { _, customerDoc ->
            if (customerDoc.isChecked) {
                checkList.add(customerDoc)
            }
        }
        return checkList
    }

    // Joins the ids of the checked docs with commas, leaving out empty ids and the opening-balance
    // row "0", and sets isInitAmountSet when that row is checked; callers rely on this side
    // effect.
    private fun getCheckIds(): String {
        val builder = StringBuilder()
        val docs = getCheckList()
        isInitAmountSet = false
        for (i in docs.indices) {
            if (docs[i].deal_type_id == adapter.DOC_TYPE_INIT) {
                isInitAmountSet = true
                break
            }
        }
        for (i in docs.indices) {
            if (!docs[i].id.isNullOrEmpty() && docs[i].id != "0") {
                builder.append(docs[i].id)

                if (i < docs.size - 1) {
                    builder.append(",")
                }
            }
        }
        return builder.toString()
    }


    // Asks the server to build a share of the selected bills with the current dates and filter.
    // getCheckIds is evaluated before the last argument, so the opening-balance flag matches the
    // ids sent.
    private fun shareBill() {
        FinanceService.getShareOwedOrder(intent.getStringExtra("customId"), tv_start_date.text.toString(), tv_end_date.text.toString(), search.orderNo,
            search.employeeId,search.shopId,search.accountId, getCheckIds(), if (isInitAmountSet) "1" else "0")
            ?.compose(ResponseTransformer.transform())?.compose(bindUntilDestroy())?.subscribe(object : HttpObserver<Share>() {
                override fun showProgressDialog(): Context? {
                    return this@BillShareNewActivity
                }

                override fun onSucceed(data: Share?) {
                    if (data != null) {
                        // Share type "1" goes straight to the buyer mini-program with the returned
                        // base64 image and skips the platform dialog.
                        if (data.custom_check_share_type == "1") {
                            ShareUtil.shareBillToBuyersProgram(this@BillShareNewActivity, data.title, data.image_base64, data.share_id)
                            // After sharing, the customer name is copied to the clipboard unless
                            // customId is "0"; each platform branch below does the same.
                            if (intent.getStringExtra("customId") != "0") {
                                CommonUtils.copyText(
                                    this@BillShareNewActivity,
                                    intent.getStringExtra("customName")
                                )
                            }
                            return
                        } else {
                            data.img_url = data.img_url
                        }
                        // Otherwise a bottom sheet offers QQ, WeChat friends and WeChat Moments;
                        // each option builds a Share from the reply's summary, title, url and
                        // img_url.
                        DialogPlus.newDialog(this@BillShareNewActivity).setContentHolder(ViewHolder(R.layout.dialog_share_select))
                            .setGravity(Gravity.BOTTOM)
                            .setOnClickListener(object : OnClickListener {
                                override fun onClick(dialog: DialogPlus?, v: View?) {
                                    val share = Share()
                                    share.content = data.summary
                                    share.title = data.title
                                    share.url = data.url
                                    share.img_url = data.img_url
                                    when (v?.id) {
                                        R.id.tv_wx_qq -> {
                                            share.platformName = QQ.NAME
                                            ShareUtil.share(share)
                                            dialog?.dismiss()
                                            if (intent.getStringExtra("customId") != "0") {
                                                CommonUtils.copyText(
                                                    this@BillShareNewActivity,
                                                    intent.getStringExtra("customName")
                                                )
                                            }
                                        }
                                        R.id.tv_wx_friend -> {
                                            share.platformName = Wechat.NAME
                                            ShareUtil.share(share)
                                            dialog?.dismiss()
                                            if (intent.getStringExtra("customId") != "0") {
                                                CommonUtils.copyText(
                                                    this@BillShareNewActivity,
                                                    intent.getStringExtra("customName")
                                                )
                                            }
                                        }
                                        R.id.tv_wx_circle -> {
                                            share.platformName = WechatMoments.NAME
                                            ShareUtil.share(share)
                                            dialog?.dismiss()
                                            if (intent.getStringExtra("customId") != "0") {
                                                CommonUtils.copyText(
                                                    this@BillShareNewActivity,
                                                    intent.getStringExtra("customName")
                                                )
                                            }
                                        }
                                        R.id.tv_cancel -> {
                                            dialog?.dismiss()
                                        }
                                    }
                                }
                            }).create().show()
                    }
                }
            })
    }

    // Placeholder shown when a load returns no rows.
    private fun getEmptyView(): View {
        val emptyView = View.inflate(activity, R.layout.layout_common_empty_view, null)
        val tv_title = emptyView.findViewById<TextView>(R.id.tv_title)
        tv_title.text = "暂无数据"
        return emptyView
    }



    // Only successful results are handled. A printer-settings return that reports a connection
    // retries printing, and related-customer or employee picks are passed to the open filter
    // dialog, if there is one.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            Constant.REQUEST_SETTING_PRINTER -> {
                if (data?.getBooleanExtra("intent_printer_connecting",false) == true) {
                    loadPrintSetting()
                }
            }
            Constant.REQUEST_CODE_RELATED_CUSTOMERS -> {
                data?.run {
                    val relatedCustomersId = getStringExtra("relatedCustomerId")
                    val relatedCustomersName = getStringExtra("relatedCustomerName")
                    customDetailFilterDialog?.setRelatedCustomersData(relatedCustomersId,relatedCustomersName)
                }
            }
            Constant.REQUEST_CODE_EMPLOYEE_LIST -> {
                data?.run {
                    getSerializableExtra("employee").let {
                        val employee = it as Employee
                        customDetailFilterDialog?.setEmployeeData(employee.user_id, employee.name)
                    }
                }
            }
        }
    }

    // Dispatches printing with the settings keyed by field. SUNMI mode refuses to print. Type "E"
    // prints through the stored cloud printer, or opens printer settings when none is stored.
    // Other types print over Bluetooth once PrintManyUtil.checkBluetoothEnable passes.
    private fun print(settingMap: HashMap<String, CustomCheckPrintSettingEntity.Item>) {
                    if (Constant.SUNMI_MODE == true) {
                        ToastUtils.show("暂不支持打印！")
                    } else {
                        val printerType = SpUtils.getString("sp_printer_type")
                        if (printerType == "E") {
                            if (TextUtils.isEmpty(SpUtils.getString("sp_cloud_printer_id"))) {
                                SettingsPrinterActivity.startActivity(this)
                            } else {
                                customCheckXploadPrintSetting()
                            }
                        } else {
                            val btAadapter = BluetoothUtil.getBTAdapter()
                            val bluetoothDevice = BluetoothUtil.getDevice(btAadapter)
                            val dataList = ArrayList<CustomerLogPrintEntity>()
                            if (PrintManyUtil.checkBluetoothEnable(activity, btAadapter, bluetoothDevice)) {
                                // With related customers shown, checked docs are split into one
                                // print entity per custom_id; the LinkedHashSet drops duplicate
                                // ids but keeps first-seen order. Example: checked docs for
                                // customers X, Y, X give two entities, X with two docs and Y with
                                // one.
                                if (adapter.isShowRelatedCustomer) {
                                    val customIds = ArrayList<String>()
                                    getCheckList().forEach {
                                        customIds.add(it.custom_id ?: "")
                                    }
                                    val hashSet = LinkedHashSet<String>(customIds)
                                    val idsForArrayList = ArrayList<String>(hashSet)
                                    idsForArrayList.forEach {
                                        val data = CustomerLogPrintEntity()
                                        data.custom_id = it
                                        dataList.add(data)
                                    }

                                    // Each group takes custom_name from its matching docs, and the
                                    // last match wins.
                                    dataList.forEach { item ->
                                        val docList = ArrayList<CustomerDoc>()
                                        getCheckList().forEach {
                                            if (item.custom_id == it.custom_id) {
                                                item.custom_name = it.custom_name
                                                docList.add(it)
                                            }
                                        }
                                        item.customerDocList = docList
                                    }
                                } else {
                                    // Without related customers, all checked docs go into a single
                                    // entity; an empty selection leaves dataList empty.
                                    if (getCheckList().isNotEmpty()) {
                                        val docArray = ArrayList<CustomerDoc>()
                                        val customData = CustomerLogPrintEntity()
                                        getCheckList().forEach {
                                            docArray.add(it)
                                        }
                                        customData.customerDocList = docArray
                                        dataList.add(customData)
                                    }
                                }
                                // Types "B" and "C" use different print routines; any other type
                                // is refused.
                                if ("B" == printerType) {
                                    PrintManyUtil.printCustomerLogRD(activity, dataList, intent.getStringExtra("customName"), settingMap)
                                }else if("C" == printerType){
                                    PrintManyUtil.printCustomerLog(activity, dataList, intent.getStringExtra("customName"), settingMap)
                                }else {
                                    ToastUtils.show("暂不支持打印！")
                                }
                            }
                        }

                    }
    }

    // Sends the checked doc ids, joined with commas, to the cloud printer stored in preferences;
    // the reply body is not used.
    private fun customCheckXploadPrintSetting() {
        // The flag is cleared in onFinish, so taps while a request is in flight do nothing.
        if (cloudPrintFlag) return
        cloudPrintFlag = true
        val list = getCheckList()
        var checkIds = ""
        (list.indices).forEach {
            checkIds += list[it].id
            if (it < (list.size - 1)) {
                checkIds += ","
            }
        }
        PrintService.customCheckXpPrint(checkIds, SpUtils.getString("sp_cloud_printer_id"), intent.getStringExtra("customId"))
                ?.compose(ResponseTransformer.transform())?.compose(bindUntilDestroy())?.subscribe(object : HttpObserver<Any>() {
                    override fun onFinish() {
                        cloudPrintFlag = false
                    }

                    override fun onSucceed(data: Any?) {
                    }
                })
    }

    // Reacts to printer connection changes only for type "B", posting the work to the UI thread
    // because it shows toasts and starts requests. State 1 reloads the settings, which leads to
    // printing; any other state shows a failure toast.
    override fun printerObserverCallback(printer: PrinterInterface<*>?, state: Int) {
        if (SpUtils.getString("sp_printer_type") != "B") {
            return
        }
        this@BillShareNewActivity.runOnUiThread(object : Runnable {
            override fun run() {
                when (state) {
                    1 -> {
                        loadPrintSetting()
                    }
                    else -> {
                        ToastUtils.show("连接失败")
                    }
                }
            }
        })
    }

    override fun printerReadMsgCallback(printer: PrinterInterface<*>?, msg: ByteArray?) {
    }

    // Stops receiving printer events while the screen is not visible; onStart registers again.
    override fun onStop() {
        super.onStop()
        PrinterObserverManager.getInstance().remove(this);
    }

    override fun onStart() {
        super.onStart()
        PrinterObserverManager.getInstance().add(this);
    }

    // Fetches the print settings and maps each item by set_field before calling print; items
    // without a set_field are skipped and later duplicates overwrite earlier ones. A null or empty
    // list prints nothing.
    private fun loadPrintSetting() {
        SystemConfigService.getCustomCheckPrintSet()?.compose(ResponseTransformer.transform())?.subscribe(object : HttpObserver<CustomCheckPrintSettingEntity?>() {
            override fun onSucceed(data: CustomCheckPrintSettingEntity?) {
                val settingList: List<CustomCheckPrintSettingEntity.Item?>? = data?.list
                if (settingList != null) {
                    if (settingList.isNotEmpty()) {
                        val settingMap = HashMap<String, CustomCheckPrintSettingEntity.Item>()
                        settingList.forEach {
                            if (!TextUtils.isEmpty(it?.set_field)) {
                                settingMap[it?.set_field!!] = it
                            }
                        }
                        print(settingMap)
                    }
                }
            }
        })
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_bill_share_new
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

}
