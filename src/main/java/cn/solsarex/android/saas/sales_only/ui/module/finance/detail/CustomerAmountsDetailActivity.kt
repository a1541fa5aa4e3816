/*
 * Shows one customer's statement on three pager pages that share a date range, a filter search and
 * a header. onCreate reads the launch extras, builds the pages with initPager and routes the date,
 * filter, share, print and collection buttons. Every date change goes through reloadPages, which
 * hands the dates to each page but refreshes only the visible one. A payment runs from
 * CustomCollectionDialog through getOpenFileState, then customerReceipts, then a success dialog or
 * the scan-pay screen. Results from the screens these dialogs open come back in onActivityResult
 * and are routed to whichever dialog is still referenced.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomBaseDetailEntity
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.CustomerDocData
import cn.solsarex.android.saas.sales_only.entity.CustomerDocSearch
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsBody
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsResultEntity
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.WorkSetting
import cn.solsarex.android.saas.sales_only.event.CustomerChange
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.service.OpenFileService
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CustomCollectionDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CustomCollectionSuccessDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CustomDetailFilterDialog
import cn.solsarex.android.saas.sales_only.ui.view.pop.CustomInfoPop
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.OrderJumpUtils
import cn.solsarex.android.saas.sales_only.util.ShareUtil
import cn.solsarex.android.saas.sales_only.util.TimeUtil
import cn.solsarex.android.saas.sales_only.util.dateSelect.DateSelectUtils

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_customer_amounts_detail.*

import java.io.File

/**
 * 客户往来明细: one customer's statement. Three pages share the header figures: the owed documents
 * (CustomerOwedFragment), the receipts with the documents each one settled
 * (CustomerReceiptsByOrderFragment) and the receipt list (CustomerReceiptsFragment). From here the
 * owed bills are shared or printed (BillShareNewActivity) and a payment is taken
 * (CustomCollectionDialog, which hands its receipt body back through getOpenFileState).
 */
class CustomerAmountsDetailActivity : ToolbarActivity() {

    companion object {
        /**
         * type: "1" opens today's documents, "2" the receipts page; any other value the owed
         * documents.
         */
        fun start(context: Context, customer: Customer, shopId: String?, shopName: String? = null, type: String = "") {
            val intent = Intent(context, CustomerAmountsDetailActivity::class.java)
            intent.putExtra("customer", customer)
            intent.putExtra("shopId", shopId)
            intent.putExtra("shopName", shopName)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    /** 0 shows each document with its lines, 1 one row per document; read by CustomerOwedFragment. */
    var showType = 0
    /**
     * Replaced by the filter dialog's confirm and handed back to the dialog the next time it
     * opens.
     */
    var search = CustomerDocSearch()
    /**
     * Handed to CustomCollectionDialog as the owed total; it is public, and this class only reads
     * it.
     */
    var totalAmountOwed: String? = null
    var showRelatedCustomer = false
    /** The first page of owed documents last loaded. */
    var shareDate: CustomerDocData? = null

    private lateinit var customer: Customer
    private var shopId: String? = null
    /**
     * Null means no range is set; the date dialog then opens on getPastDate(29) to getDate().
     */
    private var beginDate: String? = null
    private var endDate: String? = null
    /**
     * Order is fixed: 0 owed, 1 receipts by order, 2 receipt list. Later code casts fragments[0]
     * and fragments[2] to those types.
     */
    private val fragments = arrayListOf<Fragment>()
    /**
     * Set only while the collection dialog is open; cleared on dismiss, so later upload or picker
     * results are dropped.
     */
    private var collectionDialog: CustomCollectionDialog? = null
    private var filterDialog: CustomDetailFilterDialog? = null
    /**
     * Blocks a second receipt submission while one request is in flight.
     */
    private var submitFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_amounts_detail)
        customer = intent.getSerializableExtra("customer") as Customer
        shopId = intent.getStringExtra("shopId")
        search.custom_id = customer.custom_id
        search.shopId = shopId
        search.shopName = intent.getStringExtra("shopName")
        setToolbarTitle(customer.name)
        val type = intent.getStringExtra("type")
        if (type == "1") {
            beginDate = TimeUtil.getDate()
            endDate = beginDate
            tv_date_select.text = "$beginDate 至 $endDate"
        }

        // The adapter must exist before setupWithViewPager so the tabs take its page titles.
        initPager()
        tab_layout.setupWithViewPager(view_pager)
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Each page kind is asked to set its header amount when it becomes visible.
                when (val f = fragments[position]) {
                    is CustomerOwedFragment -> f.setPrepareAmountView()
                    is CustomerReceiptsFragment -> f.setPrepareAmountView()
                    is CustomerReceiptsByOrderFragment -> f.setPrepareAmountView()
                }
            }
        })
        if (type == "2") {
            view_pager.currentItem = 2
        }

        tv_date_select.setOnClickListener {
            DateSelectUtils(this).showDateDialog(beginDate ?: TimeUtil.getPastDate(29), endDate ?: TimeUtil.getDate(), object : DateSelectUtils.Listener {
                override fun onConfirm(startDate: String, endDate: String) {
                    beginDate = startDate
                    // Qualified because the listener's endDate parameter hides the field.
                    this@CustomerAmountsDetailActivity.endDate = endDate
                    tv_date_select.text = "$startDate 至 $endDate"
                    reloadPages()
                }
            }, 0)
        }
        tv_show_type.setOnClickListener {
            // Toggling rebuilds the pager: position 0 gets a new item id and a fresh owed page,
            // while pages 1 and 2 keep their ids.
            showType = if (showType == 0) 1 else 0
            tv_show_type.text = if (showType == 0) "按单显示" else "按明细显示"
            initPager()
        }
        tv_filter.setOnClickListener { showFilterDialog() }
        tv_custom_info.setOnClickListener { showCustomInfo() }
        tv_share.setOnClickListener {
            // Share opens the bill screen in mode 0 and print in mode 1; the last flag is true for
            // one row per document.
            BillShareNewActivity.start(this, 0, customer.custom_id, customer.name, beginDate, endDate, null, showType != 0)
        }
        tv_print.setOnClickListener {
            BillShareNewActivity.start(this, 1, customer.custom_id, customer.name, beginDate, endDate, null, showType != 0)
        }
        tv_collection.setOnClickListener { showCollectionDialog() }
    }

    /**
     * Sets a new pager adapter; the owed page's item id carries showType, so a change of showType
     * builds that page again with the other adapter while the receipt pages are kept.
     */
    private fun initPager() {
        // Setting a new adapter resets the position, so the current page is noted and restored at
        // the end.
        val page = view_pager.currentItem
        fragments.clear()
        // Each new page is given the current dates before it is attached.
        fragments.add(CustomerOwedFragment.newInstance(customer.custom_id, customer.name, customer.is_shop_init_amount == "1", shopId, "2").also { it.reload(beginDate, endDate) })
        fragments.add(CustomerReceiptsByOrderFragment.newInstance(customer.custom_id, shopId).also { it.reload(beginDate, endDate) })
        fragments.add(CustomerReceiptsFragment.newInstance(customer.custom_id, shopId).also { it.reload(beginDate, endDate) })
        val titles = arrayOf("欠款单据", "收款核销", "收款记录")
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
            override fun getPageTitle(position: Int): CharSequence = titles[position]
            // Example: showType 0 gives page 0 id 0 and showType 1 gives id 10, while pages 1 and
            // 2 keep ids 1 and 2. The ids never collide, and only page 0 changes with the toggle.
            override fun getItemId(position: Int): Long = if (position == 0) showType * 10L else position.toLong()
            override fun instantiateItem(container: android.view.ViewGroup, position: Int): Any {
                // A kept page is the instance the manager already holds, not the one built above.
                val f = super.instantiateItem(container, position) as Fragment
                if (f is CustomerOwedFragment) f.reload(beginDate, endDate)
                // Writing the returned instance back makes later reloadPages calls and casts reach
                // the attached page.
                fragments[position] = f
                return f
            }
        }
        // Limit 2 keeps all three pages alive, so a hidden page keeps its view and its stored
        // dates.
        view_pager.offscreenPageLimit = 2
        view_pager.currentItem = page
    }

    /** New dates (or a new receipt) for every page: the shown page loads now, the others when shown. */
    private fun reloadPages() {
        // The received total is cleared until a page fills it again.
        tv_total_received_amount.text = null
        fragments.forEach {
            when (it) {
                is CustomerOwedFragment -> it.reload(beginDate, endDate)
                is CustomerReceiptsFragment -> it.reload(beginDate, endDate)
                is CustomerReceiptsByOrderFragment -> it.reload(beginDate, endDate)
            }
        }
        val current = fragments[view_pager.currentItem]
        // A page whose view is not built yet only stores the dates. Every page must be a
        // ListFragment, or this cast throws.
        if (current.view != null) {
            (current as cn.solsarex.android.common.ui.fragment.ListFragment<*, *>).refresh()
        }
    }

    private fun showFilterDialog() {
        // The filter dialog is built on the current search, and the reference to it is dropped on
        // dismiss.
        filterDialog = CustomDetailFilterDialog(this, customer.custom_id, search, showRelatedCustomer, object : CustomDetailFilterDialog.OnViewClickListener {
            override fun onConfirm(search: CustomerDocSearch) {
                this@CustomerAmountsDetailActivity.search = search
                // A new filter affects the owed page, so the pager shows it, and it refreshes only
                // if its view exists.
                view_pager.currentItem = 0
                (fragments[0] as CustomerOwedFragment).takeIf { it.view != null }?.refresh()
            }
        })
        filterDialog?.setOnDismissListener { filterDialog = null }
        filterDialog?.show()
    }

    private fun showCustomInfo() {
        // Fetches the base detail first, then shows the pop. Its clicks: 0 opens the sell document
        // when sell_id is present, 1 the owed page, 2 the receipt list, 3 acts as the share
        // button, and 4 shares with a title built from the name, owed amount and stored company
        // name.
        FinanceService.getCustomBaseDetail(customer.custom_id)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomBaseDetailEntity>() {
                    override fun onSucceed(t: CustomBaseDetailEntity?) {
                        val pop = CustomInfoPop(this@CustomerAmountsDetailActivity, t)
                        pop.setOnClickListener(object : CustomInfoPop.OnClickListener {
                            override fun onClick(type: Int) {
                                when (type) {
                                    0 -> t?.sell_id?.let { OrderJumpUtils.jump(this@CustomerAmountsDetailActivity, OrderJumpUtils.DEAL_TYPE_SELL, it) }
                                    1 -> view_pager.currentItem = 0
                                    2 -> view_pager.currentItem = 2
                                    3 -> tv_share.performClick()
                                    4 -> ShareUtil.shareBuyersToOweProgram(this@CustomerAmountsDetailActivity,
                                            "${customer.name}的账单（欠款¥${NumberUtils.toStringDecimal(t?.owed_amount)}）-${SpUtils.getString("sp_company_name")}",
                                            customer.custom_id)
                                }
                            }
                        })
                        pop.showBottom(view_pager)
                    }

                    override fun showProgressDialog(): Context = this@CustomerAmountsDetailActivity
                })
    }

    private fun showCollectionDialog() {
        // The shop-init flag is true only when is_shop_init_amount is "1".
        val dialog = CustomCollectionDialog(this, customer.custom_id, customer.is_shop_init_amount == "1", totalAmountOwed)
        dialog.setOnViewClickListener(object : CustomCollectionDialog.OnViewClickListener {
            override fun onClick(clickType: Int, checkList: ArrayList<CustomerDoc>) {
                // The owed documents to settle are picked on the bill list, which answers with
                // REQUEST_CODE_LOG_BY_ORDERS.
                BillShareNewActivity.start(this@CustomerAmountsDetailActivity, 2, customer.custom_id, customer.name,
                        beginDate, endDate, checkList, showType != 0)
            }
        })
        dialog.setOnDismissListener { collectionDialog = null }
        // Kept so onActivityResult and the upload and receipt callbacks can reach the open dialog.
        collectionDialog = dialog
        dialog.show()
    }

    /**
     * The receipt is made only while the counter is open; its date defaults to the open working
     * date.
     */
    fun getOpenFileState(body: CustomerReceiptsBody) {
        OpenFileService.checkWork()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<WorkSetting>() {
                    override fun onSucceed(t: WorkSetting?) {
                        // If open_date is null or empty, nothing is stored and no receipt is
                        // submitted.
                        t?.open_date?.takeIf { it.isNotEmpty() }?.let {
                            // Saved as "sp_tdate", the working date that ReturnBoxActivity also
                            // reads for its own body.
                            SpUtils.put("sp_tdate", it)
                            // A date already chosen in the dialog is kept; only a blank one takes
                            // the working date.
                            if (body.tdate.isNullOrEmpty()) {
                                body.tdate = it
                            }
                            customerReceipts(body)
                        }
                    }

                    override fun showProgressDialog(): Context = this@CustomerAmountsDetailActivity
                })
    }

    private fun customerReceipts(body: CustomerReceiptsBody) {
        if (submitFlag) return
        // Cleared in onFinish, so another submission is possible only after this request ends.
        submitFlag = true
        FinanceService.newCustomerReceipts(body)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerReceiptsResultEntity>() {
                    override fun onSucceed(t: CustomerReceiptsResultEntity?) {
                        // The dialog is told first, then CustomerChange tells other screens and
                        // every page reloads with the new receipt.
                        collectionDialog?.returnCustomerReceiptsSuccess()
                        EventBus.getDefault().post(CustomerChange())
                        reloadPages()
                        // An online order ("1") goes to ScanPayActivity with the receipt id and
                        // amount; any other order gets the success dialog.
                        if (body.is_online_order == "1") {
                            ScanPayActivity.start(this@CustomerAmountsDetailActivity, t?.receipt_id, t?.amount_received, 4)
                        } else {
                            showSuccessDialog(t)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        submitFlag = false
                    }

                    override fun showProgressDialog(): Context = this@CustomerAmountsDetailActivity
                })
    }

    private fun showSuccessDialog(t: CustomerReceiptsResultEntity?) {
        // The receipt's customer name falls back to this screen's customer when absent.
        val dialog = CustomCollectionSuccessDialog.newInstance(t?.amount_received, t?.account_name, t?.custom_name ?: customer.name)
        dialog.setClickListener(object : CustomCollectionSuccessDialog.ClickListener {
            override fun onClick(type: Int) {
                // Printing and the settlement both go on from the receipt's own screen.
                if (type != 2) {
                    CustomerReceiptsDetailNewActivity.start(this@CustomerAmountsDetailActivity, t?.receipt_id)
                }
            }
        })
        dialog.show(supportFragmentManager, "collectionSuccess")
    }

    /**
     * Uploads under "sales" and reports back with the slot position, so the dialog knows which
     * image succeeded or failed; a failure sends false and null.
     */
    fun uploadImageData(position: Int, file: File) {
        UploadService.image(file, "sales")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Map<String, String>>() {
                    override fun onSucceed(data: Map<String, String>?) {
                        if (data != null) collectionDialog?.returnUploadImageData(true, position, data)
                    }

                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        collectionDialog?.returnUploadImageData(false, position, null)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            Constant.REQUEST_CODE_LOG_BY_ORDERS ->
                collectionDialog?.setOwedOrderList(data?.getSerializableExtra("checkList") as ArrayList<CustomerDoc>?)
            Constant.REQUEST_CODE_RELATED_CUSTOMERS ->
                filterDialog?.setRelatedCustomersData(data?.getStringExtra("relatedCustomerId"), data?.getStringExtra("relatedCustomerName"))
            Constant.REQUEST_CODE_EMPLOYEE_LIST ->
                (data?.getSerializableExtra("employee") as Employee?)?.let { filterDialog?.setEmployeeData(it.user_id, it.name) }
            Constant.REQUEST_CODE_FOR_CUSTOM_SETTING ->
                (fragments[2] as CustomerReceiptsFragment).takeIf { it.view != null }?.getSet()
            // The picked images from PictureSelector go to the collection dialog.
            188 -> collectionDialog?.returnSelectImgResult(PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>)
        }
    }
}
