/*
 * Shows every customer as an alphabetically grouped list with letter headers, a side index bar,
 * and per-row actions. onCreate wires the RecyclerView, search box, click handlers and toolbar,
 * then calls loadData. loadData also runs on every search text change, on the keyboard search
 * action, and after an OK result from the filter, contact-add or customer screens. Each load
 * fetches the whole list at once, drops rows without a usable id, sorts by pinyin with "#" last,
 * and rebuilds mDatas in place as header rows followed by their customers. Row buttons send an
 * SMS, dial, share a bill, or request a real-name certification address through SignService.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.H5Activity
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.Customer2
import cn.solsarex.android.saas.sales_only.entity.CustomerListItemEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerSearch
import cn.solsarex.android.saas.sales_only.entity.GetCertAddressParams
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.recharges.CertAddressBean
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.service.SignService
import cn.solsarex.android.saas.sales_only.ui.module.voucher_center.VoucherCenterActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonBottomSelectDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ConfirmCommonDialog
import cn.solsarex.android.saas.sales_only.ui.view.pop.CustomerManagerMenuSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerListAdapter
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.IndexBar
import cn.solsarex.android.saas.sales_only.util.ShareUtil

import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean
import com.mcxtzhang.indexlib.IndexBar.helper.IndexBarDataHelperImpl

import kotlinx.android.synthetic.main.activity_customer_manager_list_new.*

import java.util.Collections

class CustomerManagerListNewActivity : ToolbarActivity() {


    /**
     * Search text captured at the start of each loadData and sent as the keyword of the list
     * request.
     */
    private var mWord: String? = null
    private val REQUEST_CODE_DETAIL = 101
    private val REQUEST_CODE_ADD = 102

    /**
     * Mixed list of header entries and customer entries. mAdapter is built over this same
     * instance, so it must be changed in place with clear/add rather than reassigned, or the
     * adapter would keep showing the old list.
     */
    private var mDatas: ArrayList<CustomerListItemEntity> = ArrayList<CustomerListItemEntity>()
    private var mAdapter: CustomerListAdapter = CustomerListAdapter(mDatas)

    /**
     * Filter criteria sent with every list request and handed to FilterActivity; onActivityResult
     * replaces it when a filter result comes back.
     */
    private var mSearchEntity: CustomerSearch = CustomerSearch()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_manager_list_new)

        initToolbarView()

        val linearLayoutManager = LinearLayoutManager(this)
        rv.layoutManager = linearLayoutManager
        rv.adapter = mAdapter
        // Only the view ids registered here reach the child click listener below, so a new row
        // button needs both an id here and a branch in that when.
        mAdapter.addChildClickViewIds(R.id.tv_send_message, R.id.tv_send_call, R.id.tv_share_bill, R.id.inner_send_dx)
        //如果有新的点击事件，则添加到这后面。。。


        et_search.filters = arrayOf(EmojiInputFilter())
        // The search action hides the keyboard and reloads, returning true to consume the action;
        // other actions return false so default editor handling still runs.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(v)
                loadData()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Reloading after every text change means each keystroke, including deleting text back to
        // empty, sends a full list request with the current text.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                loadData()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })



        // Header rows carry only a tag and no customer, so child clicks on them stop here.
        mAdapter.setOnItemChildClickListener{ _adapter, view, position ->
            val data = mDatas[position]
            if (data.isHeader) {
                return@setOnItemChildClickListener
            }
            val customer = data.customer
            when(view.id) {
                R.id.tv_send_message -> {
                    // The smsto scheme opens the messaging app addressed to the customer's phone.
                    var uri = Uri.parse("smsto:" + customer?.phone)
                    val sendIntent = Intent(Intent.ACTION_SENDTO, uri)
                    sendIntent!!.putExtra("sms_body", android.R.id.message)
                    startActivity(sendIntent)
                }
                R.id.tv_send_call -> {
                    // ACTION_DIAL only fills the dialer with the number; the user still places the
                    // call.
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:" + customer?.phone)
                    intent.data = data
                    startActivity(intent)
                }
                R.id.tv_share_bill -> {
                    // Share text is built from the customer name, the total owed formatted by
                    // NumberUtils, and the company name kept in preferences under
                    // "sp_company_name".
                    val shareContent = "${customer?.name}的账单（欠款¥${NumberUtils.toStringDecimal(customer?.total_owed)}）-${SpUtils.getString("sp_company_name")}"
                    ShareUtil.shareBuyersToOweProgram(this, shareContent, customer?.custom_id)
                }
                R.id.inner_send_dx -> {
                    // Bottom sheet with two options: position 0 sends a real-name verification
                    // SMS, position 1 starts verification right away. Its items are added after
                    // show is called.
                    val commonBottomSelectDialog = CommonBottomSelectDialog<String>()
                    val itemAdapter = CommonBottomSelectDialog.ItemAdapter()
                    commonBottomSelectDialog.adapter = itemAdapter
                    commonBottomSelectDialog.show(this.supportFragmentManager, "commonBottomSelectDialog")
                    itemAdapter.addData(
                        arrayListOf(
                            "发送实名认证短信",
                            "立即实名认证"
                        )
                    )

                    itemAdapter.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            commonBottomSelectDialog.dismiss()


                            // One params object per click, shared by both options; the customer id
                            // also goes into redirect_url so the deep link leads back to this
                            // customer, and only auth_type differs between the options.
                            val getCertAddressParams = GetCertAddressParams()
                            getCertAddressParams.custom_id = customer?.custom_id
                            getCertAddressParams.redirect_url = "salesapp://activity:8800/CustomerManage?id=${customer?.custom_id}"
                            getCertAddressParams.user_type = "2"
                            when (position) {
                                0 -> {
                                    // The SMS option asks for confirmation first; the request is
                                    // sent only when the dialog's right button is pressed.
                                    val confirmCommonDialog = ConfirmCommonDialog.newInstance(5, null)
                                    confirmCommonDialog.setRightListener(object :
                                        ConfirmCommonDialog.RightListener {
                                        override fun onClick() {
                                            //发送实名认证短信
                                            getCertAddressParams.auth_type = "1"
                                            // auth_type "1" marks the SMS request; the immediate
                                            // option below sends "2" through the same endpoint.
                                            SignService.getCertAddress(getCertAddressParams)
                                                .compose(ResponseTransformer.transform())
                                                .compose(bindUntilDestroy())
                                                .subscribe(object : HttpObserver<CertAddressBean>(){
                                                    override fun onSucceed(t: CertAddressBean?) {
                                                        ToastUtils.show("发送短信成功")

                                                    }

                                                    override fun onFailed(e: Throwable?, errMsg: String?) {
                                                        // The observer's code picks the follow-up: 116 opens
                                                        // the buy-package dialog, 117 opens the e-signature
                                                        // introduction page with the stored auth token, and
                                                        // any other code takes no extra step here.
                                                        when (code) {
                                                            116 -> {
                                                                showBuyPackageDialog()
                                                            }
                                                            117 -> {
                                                                //开通电子签
                                                                H5Activity.start(
                                                                    this@CustomerManagerListNewActivity,
                                                                    R.style.AppTheme,
                                                                    "https://sign-api.vendor.example/signIntroduceH5",
                                                                    hashMapOf("token" to SpUtils.getString(Constant.SP_AUTH)),
                                                                    "电子签名服务"
                                                                )
                                                            }

                                                        }
                                                    }

                                                    override fun showToast(): Boolean {
                                                        return true
                                                    }

                                                })
                                        }
                                    })
                                    // Shown after the listener is set, so the right button always
                                    // has a handler when it becomes visible.
                                    confirmCommonDialog.show(this@CustomerManagerListNewActivity.supportFragmentManager, "send_msg")

                                }
                                1 -> {
                                    //立即实名认证

                                    getCertAddressParams.auth_type = "2"
                                    // Opens the returned link with a VIEW intent and then finishes
                                    // this activity, so the user does not return to the list after
                                    // verifying.
                                    fun openUrl(url: String){
                                        val intent = Intent()
                                        val uri = Uri.parse(url)
                                        intent.action = "android.intent.action.VIEW"
                                        intent.data = uri
                                        startActivity(intent)
                                        finish()
                                    }
                                    SignService.getCertAddress(getCertAddressParams)
                                        .compose(ResponseTransformer.transform())
                                        .compose(bindUntilDestroy())
                                        .subscribe(object : HttpObserver<CertAddressBean>(){
                                            override fun onSucceed(t: CertAddressBean?) {
                                                // A null response or null short_url ends the
                                                // callback without navigation or message.
                                                val shortUrl = t?.short_url?:run {
                                                    return
                                                }
                                                openUrl(shortUrl)
                                            }

                                            override fun onFailed(e: Throwable?, errMsg: String?) {
                                                // Same failure routing as the SMS option: 116 offers
                                                // the package purchase, 117 opens the e-signature
                                                // introduction page.
                                                when (code) {
                                                    116 -> {
                                                    showBuyPackageDialog()
                                                }
                                                    117 -> {
                                                        //开通电子签
                                                        H5Activity.start(
                                                            this@CustomerManagerListNewActivity,
                                                            R.style.AppTheme,
                                                            "https://sign-api.vendor.example/signIntroduceH5",
                                                            hashMapOf("token" to SpUtils.getString(Constant.SP_AUTH)),
                                                            "电子签名服务"
                                                        )
                                                    }

                                                }
                                            }

                                            override fun showToast(): Boolean {
                                                return true
                                            }

                                        })

                                }
                            }
                        }

                    })



                }
            }
        }



        //点击跳详情
        mAdapter.setOnItemClickListener{ adapter, view, position ->
            //跳详情


            val data1 = mDatas[position]
            // Header rows are skipped so only customer rows open the detail screen.
            if (data1.isHeader) {
                return@setOnItemClickListener
            }
            val customer = data1.customer
            // Copies the list entity into a Customer for the detail screen; null amount fields
            // default to "0" and a null star flag becomes -1, so the detail screen receives those
            // defaults instead of nulls.
            val newcustomer = Customer().apply {
                custom_id = customer?.custom_id
                name = customer?.name
                phone = customer?.phone
                company = customer?.company
                state = customer?.state
                type_id = customer?.type_id
                type_name = customer?.type_name
                amount_owed = customer?.amount_owed?:"0"
                risk_amount = customer?.risk_amount?:"0"
                total_owed = customer?.total_owed?:"0"
                custom_no = customer?.custom_no
                init_amount = customer?.init_amount?:"0"
                updateable = customer?.updateable
                bill_cycle_val = customer?.bill_cycle_val
                atime = customer?.atime
                owedCount = customer?.owedCount
                set_shop_init_amount(customer?.is_shop_init_amount)
                firstChar = customer?.firstChar
                set_star(customer?.is_star ?: -1)
            }
            CustomerDetailActivity.start(this@CustomerManagerListNewActivity, newcustomer)


        }

        //添加
        img_add.setOnClickListener { CustomerAddActivity.start(activity, null) }

        // Opens the filter screen with the current mSearchEntity.
        cb_filter.setOnClickListener { FilterActivity.start(this@CustomerManagerListNewActivity, mSearchEntity) }

        // First load, with whatever text the search box holds and the default criteria.
        loadData()
    }




    /**
     * Builds a custom toolbar (title, back button, menu icon) and installs it through
     * setToolbarContainer.
     */
    private fun initToolbarView() {
        val toolbarView = LayoutInflater.from(this)
            .inflate(R.layout.view_toolbar_customer_manager, null)
        val tvTitle = toolbarView.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "客户管理"
        val back = toolbarView.findViewById<ImageView>(R.id.toolbar_back)
        back.setOnClickListener { finish() }

        //menu
        val iv_menu = toolbarView.findViewById<ImageView>(R.id.iv_menu)
        iv_menu.setOnClickListener {
            val pop = CustomerManagerMenuSelectPop(this)
                .setOnClickListener{
                    // Menu index 0 opens CustomerSelectActivity, 1 opens ContactListActivity with
                    // argument 1; any other index does nothing.
                    if (it == 0) {
                        //添加在这里
                        CustomerSelectActivity.start(this)
                    } else if (it == 1) {
                        //点击了客户通讯录。
                        ContactListActivity.start(this, 1)
                    }
                }
            pop.show(toolbarView)
        }

        this.setToolbarContainer(toolbarView)

    }

    /**
     * Dialog type 8 whose right button opens VoucherCenterActivity; reached from both
     * certification failure handlers when the code is 116.
     */
    fun showBuyPackageDialog() {
        val confirmCommonDialog =
            ConfirmCommonDialog.newInstance(8, null)
        confirmCommonDialog.setRightListener(object : ConfirmCommonDialog.RightListener {
            override fun onClick() {
                //购买套餐
                startActivity(Intent(this@CustomerManagerListNewActivity, VoucherCenterActivity::class.java))
            }

        })
        confirmCommonDialog.show(this@CustomerManagerListNewActivity.supportFragmentManager, "BuyPackageDialog")
    }



    /**
     * Requests from 0 with Int.MAX_VALUE as the size, so the whole list arrives in one response
     * and this screen does no paging.
     */
    private fun loadData() {
        mWord = et_search.text.toString()
        CustomerService.list(0, Int.MAX_VALUE, mSearchEntity, mWord)
            .compose(ResponseTransformer.transform())
            .compose(this.bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<Customer2>>() {
                override fun onSucceed(t: ListData<Customer2>?) {

                    //注意
                    //不要忘记，将数据源设置给 indexBar,用来显示悬浮标题以及侧拉的字母索引条

                    //过滤一下字段为NULL的选项。。。。
                    val mCustomers: List<Customer2>? = t?.list?.filter {
                        // Drops customers whose id is null, empty or "0"; for ids "12", "", "0"
                        // and null only "12" survives.
                        if (it.custom_id.isNullOrEmpty() || it.custom_id == "0") {
                            false
                        } else {
                            true
                        }
                    }


                    // convert fills the pinyin and fillInexTag fills the index tag on each
                    // customer; both must run before the sort, because the comparator reads those
                    // fields.
                    val helper = IndexBarDataHelperImpl()
                    helper.convert(mCustomers)

                    //先把index field带出，再sort
                    helper.fillInexTag(mCustomers)
                    if (mCustomers != null) {
                        // Sorts the filtered list in place, and the same list is later given to
                        // the index bar, so both see the same order.
                        Collections.sort(mCustomers, object : Comparator<BaseIndexPinyinBean> {
                            override fun compare(o1: BaseIndexPinyinBean, o2: BaseIndexPinyinBean): Int {
                                // "#" sorts after every other tag and entries sharing "#" compare
                                // equal; all others sort by pinyin. For tags B, #, A the order
                                // becomes A, B, #.
                                return if (o1.baseIndexTag == "#") {

                                    if (o2.baseIndexTag == "#") {
                                        0
                                    } else {
                                        1
                                    }

                                } else {

                                    if (o2.baseIndexTag == "#") {
                                        if (o1.baseIndexTag == "#") {
                                            0
                                        } else {
                                            -1
                                        }

                                    } else {
                                        // Plain String comparison of pinyin, so ordering follows
                                        // character codes.
                                        o1.baseIndexPinyin.compareTo(o2.baseIndexPinyin)
                                    }

                                }
                            }
                        })
                    }

                    // Rebuilt from scratch: a header is added each time the tag changes, which
                    // depends on the sort grouping equal tags together. Sorted tags A, A, B, #
                    // give header A, two customers, header B, one customer, header #, one
                    // customer.
                    mDatas.clear()
                    var currentHeader = ""
                    mCustomers?.forEach {
                        if (it.baseIndexTag != currentHeader) {
                            currentHeader = it.baseIndexTag
                            mDatas.add(CustomerListItemEntity(currentHeader))
                        }
                        mDatas.add(CustomerListItemEntity(it))
                    }

                    // A full refresh, since positions of headers and customers can all shift
                    // between loads.
                    mAdapter.notifyDataSetChanged()

                    //改完源数据后，内部强制不需要创建title
                    index_bar.isNeedRealIndex = true
                    //indexBar 使用自带的 IndexBarDataHepler 排序 第一次不需要重复排序，第二次再build时候还需要 传入 fasle
                    index_bar.isSourceDatasAlreadySorted = true
                    // The index bar gets the filtered, already sorted customers, not mDatas with
                    // its header rows; when the response has no list this is null.
                    index_bar.setmSourceDatas(mCustomers)
                    index_bar.invalidate()
                    // Registered again on every load, replacing the previous listener; it reads
                    // mDatas at press time, so it always scrolls within the latest rebuild.
                    index_bar.setmOnIndexPressedListener(object : IndexBar.onIndexPressedListener {
                        override fun onIndexPressed(index: Int, tag: String?) {

                            //找 tag 相同的 header 位置

                            var pos = 0
                            // Scans all rows for the header with the pressed tag; if none matches,
                            // pos stays 0 and the list scrolls to the top.
                            mDatas.forEachIndexed { index, customerListItemEntity ->
                                if (customerListItemEntity.isHeader && customerListItemEntity.header == tag) {
                                    pos = index
                                }
                            }


                            // SNAP_TO_START places the target header at the top edge instead of
                            // only scrolling it into view.
                            val linearSmoothScroller = object : LinearSmoothScroller(this@CustomerManagerListNewActivity) {
                                override fun getVerticalSnapPreference(): Int {
                                    return LinearSmoothScroller.SNAP_TO_START
                                }
                            }

                            linearSmoothScroller.targetPosition = pos
                            (rv.layoutManager as LinearLayoutManager).startSmoothScroll(linearSmoothScroller)

                        }

                        override fun onMotionEventEnd() {

                        }

                    })



                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results never reload the list.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // A filter result replaces the criteria from its "search" extra and reloads; contact-add
        // and customer results reload with the criteria already held.
        if (requestCode == Constant.REQUEST_CODE_SEARCH_FILTER && data != null) {

            //过滤
            mSearchEntity = data.getSerializableExtra("search") as CustomerSearch
            loadData()
        } else if ((requestCode == Constant.REQUEST_CODE_CONTACT_LIST_ADD) ||
            requestCode == Constant.REQUEST_CODE_CUSTOMER) {
            loadData()
        }

    }



}
