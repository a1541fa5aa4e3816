package cn.solsarex.android.saas.sales_only.ui.module.order

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerCreditEntity
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge
import cn.solsarex.android.saas.sales_only.entity.GoodItemParams
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ListData_2
import cn.solsarex.android.saas.sales_only.entity.ParallelOrder
import cn.solsarex.android.saas.sales_only.entity.PaymentType
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams
import cn.solsarex.android.saas.sales_only.entity.SellPayEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayParams
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryParams
import cn.solsarex.android.saas.sales_only.entity.StockChangeProductParams
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.event.DesignatesSuccessEvent
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew
import cn.solsarex.android.saas.sales_only.ui.view.pop.CustomerListView
import cn.solsarex.android.saas.sales_only.ui.widget.AccountSelectDialogAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CarCodeSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.sales.GoodsSalesAdapterNew
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.JsonCacheUtils
import cn.solsarex.android.saas.sales_only.util.QRCodeUtil
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.engine.ImageFileCompressEngine
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardHelper_Box
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardHelper_Floor_Amount
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_MultipleAccount
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_OtherFee
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo.KeyboardHelper_Sale_New_FIFO
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.tbruyelle.rxpermissions2.RxPermissions

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * The sales order (开单) screen. It opens with the goods picked in GoodsListActivityNew ("parallel"),
 * a copied order ("copy"), a held order (its createTime) or a mall order's goods, takes the
 * customer, car number, goods edits, discount, round-off, crates, other fees, account, note and
 * photos, and saves the order through SalesOrderActivityNewPresenter, or holds it (挂单) in
 * sp_designates_list.
 */
class SalesOrderActivityNew : ProgressActivity() {

    val presenter = SalesOrderActivityNewPresenter(this)

    /** The chosen customer; null or "0" is the walk-in customer (散客). */
    var customerId: String? = null
    /**
     * Holds the typed text while no customer is picked, and the picked name once one is; holdOrder
     * only uses it when isCheck is true.
     */
    var customerName: String? = null
    /**
     * Read from preferences in onInit and passed to the goods list, the edit dialogs, the overdue
     * and credit checks and the saved order.
     */
    var warehouseId: String? = null

    /** True once the customer text is a customer picked from a list, false while it is only typed. */
    var isCheck = false

    /** False while the customer text is set by code, so the watcher does not search for it. */
    var onCustomActionEnable = true

    /**
     * The same list instance backs goodsAdapter and is written to productList.json, so any change
     * to it must be followed by refresh to redraw rows and totals.
     */
    private val goodsItems = ArrayList<GoodsItem>()
    /**
     * Filled once from the server by returnBoxData or from a loaded order, then replaced whole by
     * the crate dialog; crates with a zero count are left out when saving.
     */
    private val boxList = ArrayList<PlasticBox>()
    /**
     * Replaced whole by the other-fee dialog; it is sent only when not empty and counts toward the
     * order total.
     */
    private val extraChargeList = ArrayList<ExtraCharge>()
    /**
     * Backs uploadImageAdapter; an entry is added only after its upload succeeds, and only entries
     * with a filename go into the saved order.
     */
    private val uploadImageList = ArrayList<UploadImageEntity>()
    /**
     * The photos from the latest pick; upload walks it by index, so it must not change while a
     * chain of uploads is running.
     */
    private val selectImage = ArrayList<LocalMedia>()
    /**
     * Null until the default account arrives or the user picks one; it is ignored while
     * isMultipleAccount is true.
     */
    private var account: Account? = null
    /**
     * The split across several accounts chosen in the multi-account dialog; its prices become the
     * received amount when saving.
     */
    private var multiAccountList: List<Account> = ArrayList()
    private var isMultipleAccount = false
    /**
     * Kept so that confirming a multi-account split can also close the account list dialog
     * underneath it.
     */
    private var accountDialog: AlertDialog? = null
    /**
     * Subtracted from the order total; it is edited in the floor dialog and saved as floor_amount.
     */
    private var floorAmount = 0.0
    /**
     * Also subtracted from the total; a value above zero makes discount_type "1" when saving.
     */
    private var discountAmount = 0.0
    /**
     * Set when a loaded order already has crates, or after the first crate list arrives, so a
     * later crate list from the server cannot wipe the counts.
     */
    private var isBoxCounted = false

    /** 0 sold, 3 draft, 10 presale, as the counter and stock settings say. */
    private var state = ORDER_DEFAULT

    /** The held order this screen was opened with (0 for a new one). */
    private var createTime = 0L
    /**
     * Set only for mall orders and sent back as dm_order_id when saving.
     */
    private var dmOrderId: String? = null
    private var isFromMall = false

    /**
     * The QR payment dialog; it cannot be cancelled, so it closes only on payment, on timeout or
     * on revoke.
     */
    private var payDialog: DialogPlus? = null
    /**
     * The payment-polling subscription; it is disposed when the pay dialog is dismissed, when
     * polling ends, when the order is revoked and in onDestroy.
     */
    private var timer: Disposable? = null
    /**
     * Built once the pay request answers with a QR code; each tick of the timer reuses it with the
     * current queryTimes.
     */
    private var queryParams: SellPayQueryParams? = null
    /**
     * Starts at 1 and rises with every unpaid poll answer; once it passes 100,
     * returnPayOrderResult stops waiting and opens the detail.
     */
    private var queryTimes = 1

    /**
     * Each view is looked up on first use, so none of them may be touched before the layout has
     * been set.
     */
    private val etCustomer by lazy { findViewById<ClearEditText>(R.id.et_customer_value) }
    private val customerListView by lazy { findViewById<CustomerListView>(R.id.clv) }
    private val tvCarNum by lazy { findViewById<TextView>(R.id.tv_car_num) }
    private val etCarNumber by lazy { findViewById<EditText>(R.id.et_car_number) }
    private val etNote by lazy { findViewById<EditText>(R.id.et_note) }
    private val tvAccount by lazy { findViewById<TextView>(R.id.tv_account) }
    /**
     * Shares uploadImageList, so removing or adding an entry only needs notifyDataSetChanged.
     */
    private val uploadImageAdapter by lazy { UploadImageCommonAdapter(uploadImageList) }

    /**
     * Built lazily around goodsItems; the click handlers use the adapter position to index
     * straight into that list.
     */
    private val goodsAdapter: GoodsSalesAdapterNew by lazy {
        GoodsSalesAdapterNew(goodsItems).apply {
            // Tapping a row opens the edit keyboard that matches the product type.
            setOnItemClickListener { _, _, position -> showProductEditDialog(position) }
            // Both the delete icon and the delete button remove the row.
            addChildClickViewIds(R.id.iv_delete, R.id.btn_del)
            setOnItemChildClickListener { _, _, position ->
                goodsItems.removeAt(position)
                refresh()
            }
        }
    }

    override fun onCreateContentResId(): Int = R.layout.activity_sales_order_new

    override fun isOpenResumeLoad(): Boolean = false

    /**
     * Reads settings, wires the views, then fills the screen from whatever the intent points at.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("销售开单")
        // Set once per open; a warehouse change elsewhere does not reach an open order.
        warehouseId = SpUtils.getString("sp_global_warehouse_id")
        val deskSet = SpUtils.getString("sp_desk_set")
        // Chooses the order state from two preferences: sp_desk_set "0" gives ORDER_DEFAULT; any
        // other desk value with sp_stock_set "0" gives ORDER_DRAFT; otherwise ORDER_PREPARE. Only
        // ORDER_DEFAULT requires an account in submit.
        state = if (deskSet == "0") ORDER_DEFAULT else if (SpUtils.getString("sp_stock_set") == "0") ORDER_DRAFT else ORDER_PREPARE

        findViewById<RecyclerView>(R.id.rv_product).apply {
            layoutManager = LinearLayoutManager(this@SalesOrderActivityNew)
            adapter = goodsAdapter
        }
        // The text watcher is registered before loadOrder runs; this is harmless because
        // setCustomer mutes the watcher while it writes the name.
        initCustomer()
        initImages()

        // Each optional row (round-off, crates, other fees) is shown only when its sales setting
        // is on.
        findViewById<View>(R.id.ll_floor).visibility = if (SalesSettingsUtils.isOpenFloorAmount()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_box).visibility = if (SalesSettingsUtils.isOpenPlasticBox()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_advance_charge).visibility = if (SalesSettingsUtils.isOpenExtraCharge()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_product_add).setOnClickListener {
            // The current goods are cached before the picker opens, so the picker starts from
            // them; onActivityResult reads the same cache file back.
            JsonCacheUtils.saveJsonToCache(this, "productList.json", JsonUtils.toJson(goodsItems))
            GoodsListActivityNew.startActivity(this, warehouseId, SystemSettingsUtils.getRoundingType(),
                    SystemSettingsUtils.getRoundingMethod(), SystemSettingsUtils.getPrecision(), customerId)
        }
        findViewById<View>(R.id.tv_car_num).setOnClickListener {
            // Car numbers can only be listed for a known customer; for walk-in customers this view
            // is hidden anyway.
            if (!TextUtils.isEmpty(customerId) && customerId != "0") presenter.getCarCodeList(customerId)
        }
        findViewById<View>(R.id.ll_discount).setOnClickListener { showDiscountDialog() }
        findViewById<View>(R.id.ll_floor).setOnClickListener { showFloorDialog() }
        findViewById<View>(R.id.ll_box).setOnClickListener { showBoxDialog() }
        // Fetches the fee types first; presenter then calls showOtherFeeDialog with them.
        findViewById<View>(R.id.ll_advance_charge).setOnClickListener { presenter.getPaymentTypeList() }
        // Fetches the accounts; presenter then calls showAccountList.
        findViewById<View>(R.id.ll_account).setOnClickListener { presenter.getAccountList() }
        findViewById<View>(R.id.tv_designates).setOnClickListener { holdOrder() }
        findViewById<View>(R.id.tv_save).setOnClickListener { submit() }

        // loadOrder must come first: it fills customerId and the lists that the car-number rows
        // and the totals depend on.
        loadOrder()
        freshCarCodeVisibility()
        refresh()
    }

    /**
     * Asks for the default account and, when crates are on, the shop's crate list; both answers
     * are ignored if the user has already set those values.
     */
    override fun onLoad() {
        presenter.getDefaultAccount()
        if (SalesSettingsUtils.isOpenPlasticBox()) {
            presenter.getBoxList()
        }
    }

    /**
     * Fills the screen from what it was opened with: the cart cache, a copied order, a held order or
     * a mall order's goods.
     */
    private fun loadOrder() {
        val type = intent.getStringExtra(EXTRA_TYPE)
        isFromMall = intent.getBooleanExtra(EXTRA_FROM_MALL, false)
        // Checked in order: a mall order wins even if a type extra is also present, and a held
        // order is only looked at when neither type matched.
        when {
            isFromMall -> {
                dmOrderId = intent.getStringExtra(EXTRA_ORDER_ID)
                @Suppress("UNCHECKED_CAST")
                (intent.getSerializableExtra(EXTRA_GOODS) as? List<GoodsItem>)?.let { goodsItems.addAll(it) }
            }
            type == TYPE_PARALLEL -> {
                JsonUtils.parseList(JsonCacheUtils.loadJsonFromCache(this, "productList.json"), GoodsItem::class.java)?.let { goodsItems.addAll(it) }
                // The cache is deleted after reading so that a later open does not bring back the
                // same goods.
                JsonCacheUtils.deleteJsonFromCache(this, "productList.json")
            }
            type == TYPE_COPY -> {
                // A copied order also checks the customer for overdue debt; a held order does not.
                JsonUtils.parse(JsonCacheUtils.loadJsonFromCache(this, "salesOrder.json"), SalesOrder::class.java)?.let { fillFrom(it, true) }
                JsonCacheUtils.deleteJsonFromCache(this, "salesOrder.json")
            }
            intent.getLongExtra(EXTRA_CREATE_TIME, 0L) != 0L -> {
                // createTime is kept so that a later hold replaces this record and a save removes
                // it.
                createTime = intent.getLongExtra(EXTRA_CREATE_TIME, 0L)
                heldOrders().firstOrNull { it.createTime == createTime }?.let {
                    fillFrom(JsonUtils.parse(it.salesOrderJson, SalesOrder::class.java), false)
                }
            }
        }
        // Every loaded line remembers its starting price in before_price; replaceProduct and the
        // goods-list result do the same.
        goodsItems.forEach { it.before_price = it.price }
    }

    /**
     * Appends to the existing lists rather than replacing them, so it is called at most once per
     * open.
     */
    private fun fillFrom(order: SalesOrder, checkOverdue: Boolean) {
        goodsItems.addAll(order.products)
        // Customer id "0" or empty is the walk-in customer, so no customer is set and no checks
        // are made.
        if (!TextUtils.isEmpty(order.custom_id) && order.custom_id != "0") {
            setCustomer(order.custom_id, order.custom_name)
            if (checkOverdue) {
                val customer = Customer().apply { custom_id = order.custom_id; name = order.custom_name }
                // The overdue check is passed to CustomerListObserver as a one-customer list; it
                // is tied to this screen's lifetime.
                CustomerService.checkCustomOverdue(order.custom_id, warehouseId).compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy()).subscribe(CustomerListObserver(this, listOf(customer)))
            }
        }
        // Both car-number views are filled because which one is visible depends on the customer,
        // decided later in freshCarCodeVisibility.
        tvCarNum.text = order.car_number
        etCarNumber.setText(order.car_number)
        etNote.setText(order.note)
        boxList.addAll(order.metarials)
        // A held or copied order that has crates keeps its own counts instead of recounting them
        // from the goods.
        isBoxCounted = boxList.isNotEmpty()
        extraChargeList.addAll(order.otherAmount)
        floorAmount = NumberUtils.toDouble(order.floor_amount)
        discountAmount = NumberUtils.toDouble(order.discount_value)
    }

    // ---------------------------------------------------------------- customer

    private fun initCustomer() {
        // The item listener class picks a customer from the dropdown list.
        customerListView.setOnItemClickListener(CustomerItemClickListener(this))
        customerListView.setOnAddClickListener {
            // ADD_CUSTOMER_ONLY means returnSaveAddCustomer only selects the new customer and does
            // not save the order.
            if (!TextUtils.isEmpty(etCustomer.text)) presenter.saveAddCustomer(etCustomer.text.toString(), ADD_CUSTOMER_ONLY)
        }
        etCustomer.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                // Skips changes made by setCustomer, which clears this flag while it writes the
                // name.
                if (!onCustomActionEnable) return
                // Typing replaces the chosen customer until one is picked again.
                isCheck = false
                customerId = null
                customerName = s.toString()
                // The credit panel belongs to the previous customer, so it is hidden until a new
                // one is picked.
                findViewById<View>(R.id.cl_credit).visibility = View.GONE
                freshCarCodeVisibility()
                if (s.isEmpty()) {
                    customerListView.visibility = View.GONE
                } else {
                    // Each keystroke starts a search; the answers arrive in showCustomerList.
                    presenter.getCustomList(s.toString())
                }
            }
        })
        findViewById<View>(R.id.tv_customer_list).setOnClickListener {
            // Opens the full customer list; a picked customer comes back through onActivityResult.
            CustomerListActivity.start(this, true, warehouseId)
        }
    }

    /**
     * Called by presenter with search results; a null list clears the dropdown.
     */
    fun showCustomerList(list: List<Customer>?) {
        // An answer that comes after a customer was picked is not shown any more.
        if (isCheck) return
        customerListView.setData(list ?: ArrayList())
    }

    /**
     * Mutes the watcher around setText so writing the name neither clears customerId nor starts a
     * search, then refreshes the car-number rows and the credit panel.
     */
    private fun setCustomer(id: String?, name: String?) {
        customerListView.visibility = View.GONE
        isCheck = true
        onCustomActionEnable = false
        customerId = id
        customerName = name
        etCustomer.setText(name)
        // Moves the cursor after the name so the user can keep typing.
        etCustomer.setSelection(etCustomer.length())
        onCustomActionEnable = true
        freshCarCodeVisibility()
        getCustomCreditData()
    }

    /**
     * A customer added from this screen; ADD_CUSTOMER_AND_SAVE goes on with the save that needed it.
     */
    fun returnSaveAddCustomer(state: Int, customer: Customer) {
        // The new customer becomes the picked one, which sets isCheck so the next submit does not
        // ask again.
        setCustomer(customer.custom_id, customer.name)
        if (state == ADD_CUSTOMER_AND_SAVE) {
            // Goes on with the save that was stopped in submit because the customer did not exist
            // yet.
            presenter.saveOrder(buildSalesOrder())
        }
    }

    /**
     * Shows the credit limit, debt and payment days of the picked customer; it is hidden for
     * walk-in customers.
     */
    fun getCustomCreditData() {
        val credit = findViewById<View>(R.id.cl_credit)
        if (TextUtils.isEmpty(customerId) || customerId == "0") {
            credit.visibility = View.GONE
            return
        }
        CustomerService.getCustomCreditData(customerId).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerCreditEntity>() {
                    override fun onSucceed(t: CustomerCreditEntity?) {
                        // A null answer leaves the panel hidden.
                        if (t == null) return
                        credit.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_credit).text = String.format("信用额度：%s", NumberUtils.toStringDecimal(t.risk_amount))
                        findViewById<TextView>(R.id.tv_balance).text = String.format("欠款：%s", NumberUtils.toStringDecimal(t.owed_amount))
                        // Missing payment days show as 0 days.
                        findViewById<TextView>(R.id.tv_payment_days).text = String.format("账期：%s天", t.payment_days ?: "0")
                    }

                    override fun showToast(): Boolean = false
                })
    }

    // ---------------------------------------------------------------- car number

    /** Walk-in customers type the car number; a known customer picks one of theirs. */
    fun freshCarCodeVisibility() {
        val row = findViewById<View>(R.id.ll_car_num)
        // With car codes off, the whole row is hidden and the customer does not matter.
        if (!SalesSettingsUtils.isOpenCarCode()) {
            row.visibility = View.GONE
            return
        }
        row.visibility = View.VISIBLE
        // Walk-in customers get the free text field; a known customer gets the tap-to-pick text
        // view instead.
        val walkIn = TextUtils.isEmpty(customerId) || customerId == "0"
        tvCarNum.visibility = if (walkIn) View.GONE else View.VISIBLE
        etCarNumber.visibility = if (walkIn) View.VISIBLE else View.GONE
    }

    /**
     * Builds the bottom dialog of the customer's car numbers from the list presenter returns.
     */
    fun showCarCodeList(carCodeList: ListData_2<String>) {
        val list = carCodeList.list
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_sales_order_car_code, null)
        val tvAdd = view.findViewById<TextView>(R.id.tvList)
        val tvDelete = view.findViewById<TextView>(R.id.tvDelete)
        // Adding is hidden once the list reaches the server's limit; for example, 3 saved codes
        // with max_number 3 hides it.
        if (list.size >= carCodeList.max_number) tvAdd.visibility = View.GONE
        // Deleting is hidden when there is nothing to delete.
        if (list.isEmpty()) tvDelete.visibility = View.GONE
        val adapter = CarCodeSelectAdapter(list)
        // Passes the current car number so the adapter can show which one is chosen.
        adapter.car_code = tvCarNum.text.toString()
        view.findViewById<RecyclerView>(R.id.rv_content).apply {
            layoutManager = LinearLayoutManager(this@SalesOrderActivityNew)
            this.adapter = adapter
        }
        val dialog = DialogPlus.newDialog(this).setContentHolder(ViewHolder(view)).setGravity(Gravity.BOTTOM)
                .setOnClickListener(CarCodeDialogClickListener(this, adapter, tvDelete)).create()
        // Choosing a car number closes the dialog and shows it on the order.
        adapter.setOnItemClickListener { _, _, position ->
            dialog.dismiss()
            tvCarNum.text = list[position]
        }
        adapter.addChildClickViewIds(R.id.iv_delete)
        // Deleting goes through presenter with the list, adapter and both views, so the dialog can
        // be updated once the server answers.
        adapter.setOnItemChildClickListener { _, _, position ->
            presenter.deleteCarNumber(customerId, position, list, adapter, tvAdd, tvDelete)
        }
        dialog.show()
    }

    /**
     * Shows the car number that presenter has just saved.
     */
    fun returnSaveCarNumberResult(carNumber: String?) {
        tvCarNum.text = carNumber
    }

    // ---------------------------------------------------------------- goods

    private fun showProductEditDialog(position: Int) {
        // Reads the rounding settings each time, so a settings change applies to the next edit.
        val item = goodsItems[position]
        val canEditAmount = SalesSettingsUtils.isSubtotalsModified()
        val roundingType = SystemSettingsUtils.getRoundingType()
        val roundingMethod = SystemSettingsUtils.getRoundingMethod()
        val precision = SystemSettingsUtils.getPrecision()
        when {
            // A calibrated product only gets the customized keyboard when the sell template is
            // "2"; with any other template it falls through to the checks below.
            TransformUtil.isCalibration(item.ifFixed) && "2" == SystemSettingsUtils.getSellTemplateId() -> {
                val helper = KeyboardHelperSaleCustomized()
                helper.createDialog(this, item, canEditAmount, 0, warehouseId, roundingType, roundingMethod, precision)?.show()
                helper.setOnClickListener(object : KeyboardHelperSaleCustomized.OnClickListener {
                    override fun onConfirm(entity: GoodsItem) = replaceProduct(position, entity)
                    override fun remove(goodsItem: GoodsItem) = removeProduct(position)
                })
            }
            // Fixed multi-unit products have no remove callback here, so their rows can only be
            // deleted from the list.
            TransformUtil.isFixedMultiUnit(item.ifFixed) -> {
                val helper = KeyBoardHelperMultiUnit()
                helper.createDialog(this, item, canEditAmount, 0, warehouseId, roundingType, roundingMethod, precision, false, customerId)?.show()
                helper.setOnClickListener(object : KeyBoardHelperMultiUnit.OnClickListener {
                    override fun onConfirm(entity: GoodsItem) = replaceProduct(position, entity)
                })
            }
            // FIFO agent products get their own keyboard.
            item.isAgentFifo() -> {
                val helper = KeyboardHelper_Sale_New_FIFO()
                helper.createDialog(this, item, canEditAmount, 0, warehouseId, roundingType, roundingMethod, precision, customerId)?.show()
                helper.setOnClickListener(object : KeyboardHelper_Sale_New_FIFO.OnClickListener {
                    override fun onConfirm(entity: GoodsItem) = replaceProduct(position, entity)
                    override fun remove(entity: GoodsItem) = removeProduct(position)
                })
            }
            else -> {
                // Every other product uses the standard sale keyboard.
                val helper = KeyboardHelper_Sale_New()
                helper.createDialog(this, item, canEditAmount, 0, warehouseId, roundingType, roundingMethod, precision, false, customerId)?.show()
                helper.setOnClickListener(object : KeyboardHelper_Sale_New.OnClickListener {
                    override fun onConfirm(entity: GoodsItem) = replaceProduct(position, entity)
                    override fun remove(goodsItem: GoodsItem) = removeProduct(position)
                })
            }
        }
    }

    /**
     * Stores the edited item in place and takes its new price as the starting price.
     */
    private fun replaceProduct(position: Int, item: GoodsItem) {
        item.before_price = item.price
        goodsItems[position] = item
        refresh()
    }

    private fun removeProduct(position: Int) {
        // Guards the index because the list may have shrunk while the dialog was open.
        if (position < goodsItems.size) goodsItems.removeAt(position)
        refresh()
    }

    /** Lists, counts and the order total after any change. */
    private fun refresh() {
        // Redraws every row, because any edit can change several rows.
        goodsAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tv_goods_category).text = String.format("%s种", goodsItems.size)
        // Counts packages, net weight and goods amount across all lines through GoodUtil.
        findViewById<TextView>(R.id.tv_package).text = String.format("%s件", GoodUtil.getTotalCount(goodsItems))
        findViewById<TextView>(R.id.tv_weight).text = String.format("%s%s", GoodUtil.getTotalNetWeight(goodsItems), SystemSettingsUtils.getWeightUnit())
        findViewById<TextView>(R.id.tv_goods_amount).text = String.format("¥ %s", NumberUtils.toStringDecimal(GoodUtil.getGoodsTotalPrice(goodsItems)))
        findViewById<TextView>(R.id.tv_discounts_price).text = String.format("-¥ %s", NumberUtils.toStringDecimal(discountAmount))
        findViewById<TextView>(R.id.tv_floor_amount).text = NumberUtils.toStringDecimal(floorAmount)
        // The crate line shows both the number of crates and their amount.
        findViewById<TextView>(R.id.tv_box_number).text = String.format("胶筐    %s个", GoodUtil.getBoxTotalCount(boxList))
        findViewById<TextView>(R.id.tv_box_amount).text = String.format("¥%s", NumberUtils.toStringDecimal(GoodUtil.getBoxTotalAmount(boxList)))
        findViewById<TextView>(R.id.tv_advances_charge).text = String.format("¥%s", NumberUtils.toStringDecimal(GoodUtil.getTotalAdvancesAmount(extraChargeList)))
        // The order total uses the same getOrderTotalAmount that save, hold and the dialogs use.
        findViewById<TextView>(R.id.tv_total_amount).text = String.format("¥%s", NumberUtils.toStringDecimal(getOrderTotalAmount()))
    }

    /** Goods, crate deposits and other fees (rounded as the shop sets), less round-off and discount. */
    private fun getOrderTotalAmount(): Double =
            NumberUtils.sub(GoodUtil.getTotalAmount(goodsItems, boxList, extraChargeList), floorAmount, discountAmount)

    /**
     * Opens the discount dialog. Its base is the total before the current discount: with a total
     * of 112 and a discount of 10 it gets 122, so editing the discount starts from the
     * undiscounted amount.
     */
    private fun showDiscountDialog() {
        val precisionType = GoodUtil.getPrecisionType(SystemSettingsUtils.getRoundingType(), SystemSettingsUtils.getPrecision())
        val dialog = RoundDialog.newInstance(true, precisionType, getOrderTotalAmount() + discountAmount,
                GoodUtil.getGoodsTotalPriceNoCommission(true, goodsItems), discountAmount)
        dialog.setOnDismissListener(object : RoundDialog.OnDismissListener {
            override fun onDismiss(bundle: Bundle?) {
                // A null bundle means the dialog closed without a value, so the discount stays as
                // it was.
                if (bundle == null) return
                discountAmount = bundle.getDouble("roundAmount")
                refresh()
            }
        })
        dialog.show(supportFragmentManager, "discount")
    }

    /**
     * Same pattern as the discount: a total of 112 with a round-off of 3 gives the keyboard 115
     * and the current 3.
     */
    private fun showFloorDialog() {
        val helper = KeyBoardHelper_Floor_Amount().createDialog(this)
        helper.setGoodAttr(NumberUtils.toStringDecimal(getOrderTotalAmount() + floorAmount), NumberUtils.toStringDecimal(floorAmount))
        helper.setOnClickListener { floor, _ ->
            floorAmount = NumberUtils.toDouble(floor)
            refresh()
        }
        helper.show()
    }

    // ---------------------------------------------------------------- crates and other fees

    /**
     * The shop's crates; the first time, each gets as many as the goods that come in it (by package).
     */
    fun returnBoxData(list: List<PlasticBox>?) {
        // A null list, or crates already counted or loaded, leaves boxList untouched.
        if (list == null || isBoxCounted) return
        isBoxCounted = true
        // Each crate from the server is counted from the goods before it is added.
        boxList.clear()
        for (box in list) {
            var count = 0
            for (item in goodsItems) {
                // A crate without an id matches no goods.
                if (box.metarial_id != null && box.metarial_id == item.metarial_info?.metarial_id) {
                    // Adds up packages per crate type; for example, two lines on the same crate
                    // with packageValue 5 and 3 give a count of 8.
                    count += NumberUtils.toInt(item.packageValue)
                }
            }
            box.count = count.toString()
            boxList.add(box)
        }
        refresh()
    }

    private fun showBoxDialog() {
        // With no crates loaded there is nothing to edit.
        if (boxList.isEmpty()) {
            ToastUtils.showShort("暂无可选的胶筐")
            return
        }
        val helper = KeyBoardHelper_Box()
        helper.createDialog(this, boxList).show()
        // The dialog returns the whole edited list, which replaces the current one.
        helper.setOnClickListener { boxes, _, _ ->
            boxList.clear()
            boxList.addAll(boxes)
            refresh()
        }
    }

    fun showOtherFeeDialog(paymentTypes: List<PaymentType>?) {
        val helper = KeyboardHelper_OtherFee()
        // A null fee-type list gives an empty dialog; it starts from the current charges.
        helper.createDialog(this, paymentTypes ?: ArrayList(), extraChargeList).show()
        helper.setOnClickListener(object : KeyboardHelper_OtherFee.OnClickListener {
            // The amount the dialog passes back is not used; refresh works the total out from the
            // list.
            override fun onConfirm(list: List<ExtraCharge>, amount: Double?) {
                extraChargeList.clear()
                extraChargeList.addAll(list)
                refresh()
            }
        })
    }

    // ---------------------------------------------------------------- accounts

    fun returnDefaultAccountResult(result: Account) {
        // The default account arrives by network, so it only fills in when the user has not chosen
        // a single account or a split yet.
        if (account == null && !isMultipleAccount) {
            account = result
            tvAccount.text = result.name
        }
    }

    fun showAccountList(accounts: ArrayList<Account>) {
        val dialog = BottomDialogUtils.showDialog(this, R.layout.dialog_account_selelct)
        // Kept so showMultipleAccountList can close it after confirming a split.
        accountDialog = dialog
        val rv = dialog.findViewById<RecyclerView>(R.id.rv_content)
        val adapter = AccountSelectDialogAdapter(accounts)
        // Accounts are shown in two columns.
        rv?.layoutManager = GridLayoutManager(this, 2)
        rv?.adapter = adapter
        dialog.findViewById<View>(R.id.img_close)?.setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_return)?.setOnClickListener { dialog.dismiss() }
        adapter.setOnItemClickListener { _, _, position ->
            val chosen = accounts[position]
            // An entry whose accountId is "more" opens the multi-account split instead of choosing
            // an account.
            if ("more" == chosen.accountId) {
                showMultipleAccountList(accounts)
            } else {
                // Choosing a single account ends any split, but multiAccountList keeps its old
                // entries for the next time the split opens.
                isMultipleAccount = false
                account = chosen
                tvAccount.text = chosen.name
                dialog.dismiss()
            }
        }
    }

    private fun showMultipleAccountList(accounts: ArrayList<Account>) {
        // The dialog gets the current split to start from and the order total to share out.
        val helper = KeyboardHelper_MultipleAccount().createDialog(this, accounts, multiAccountList, getOrderTotalAmount())
        helper.setOnClickListener { list ->
            isMultipleAccount = true
            multiAccountList = list
            tvAccount.text = "多账户"
            accountDialog?.dismiss()
        }
        helper.show()
    }

    // ---------------------------------------------------------------- photos

    private fun initImages() {
        findViewById<RecyclerView>(R.id.rcy_voucher_image).apply {
            layoutManager = GridLayoutManager(this@SalesOrderActivityNew, 3)
            adapter = uploadImageAdapter
        }
        // The same adapter shows the add tile and the delete icon of each photo.
        uploadImageAdapter.addChildClickViewIds(R.id.iv_add, R.id.iv_delete)
        uploadImageAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_add) {
                pickImages()
            } else if (position < uploadImageList.size) {
                uploadImageList.removeAt(position)
                uploadImageAdapter.notifyDataSetChanged()
            }
        }
    }

    /** Up to three photos in all, each uploaded in turn after the pick. */
    private fun pickImages() {
        // Both storage and camera must be granted; if either is refused, the picker does not open.
        RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (!granted) {
                        ToastUtils.showShort("读取内存卡权限被拒绝")
                        return@subscribe
                    }
                    PictureSelector.create(this)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .setCompressEngine(ImageFileCompressEngine())
                            .setSelectionMode(SelectModeConfig.MULTIPLE)
                            .setMaxSelectNum(3 - uploadImageList.size)
                            .forResult(object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: ArrayList<LocalMedia>) {
                                    // A new pick replaces the last batch and starts uploading at
                                    // its first photo.
                                    selectImage.clear()
                                    selectImage.addAll(result)
                                    if (selectImage.isNotEmpty()) uploadImageData(0)
                                }

                                override fun onCancel() {}
                            })
                }
    }

    /**
     * Uploads one photo of the batch; the answer in returnUploadImageData starts the next one.
     */
    private fun uploadImageData(index: Int) {
        val media = selectImage[index]
        // Uses the compressed file when the compress engine produced one.
        val path = if (media.isCompressed) media.compressPath else media.path
        val file = File(path ?: "")
        // A missing file stops the whole chain, so later photos in the batch are not uploaded
        // either.
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        presenter.uploadImageData(index, file)
    }

    /**
     * On success, adds the image and moves on to the next index; on failure, it shows a toast and
     * the rest of the batch is skipped.
     */
    fun returnUploadImageData(isSuccess: Boolean, index: Int, map: Map<String, String>?) {
        if (isSuccess && map != null) {
            val image = UploadImageEntity()
            // path and url both take the returned url; the original file path is kept in
            // localPath.
            image.path = map["url"]
            image.url = map["url"]
            image.localPath = selectImage[index].path
            image.filename = map["filename"]
            uploadImageList.add(image)
            uploadImageAdapter.notifyDataSetChanged()
            // Stops after the last photo; for example, a batch of 2 uploads indexes 0 and 1.
            if (selectImage.size > index + 1) uploadImageData(index + 1)
        } else {
            ToastUtils.showShort("上传失败")
        }
    }

    // ---------------------------------------------------------------- save

    private fun submit() {
        // An order needs at least one product.
        if (goodsItems.isEmpty()) {
            ToastUtils.showShort("请先选择商品")
            return
        }
        // Only ORDER_DEFAULT needs payment: a split needs at least one account, a single payment
        // needs an account.
        if (state == ORDER_DEFAULT && (if (isMultipleAccount) multiAccountList.isEmpty() else account == null)) {
            ToastUtils.showShort("请填写收款账户")
            return
        }
        val name = etCustomer.text.toString().trim()
        // isCheck false with text means the name was typed, not picked.
        if (!isCheck && name.isNotEmpty()) {
            // A typed name that was never picked is a new customer: it is added, then the order saved.
            MaterialDialog.Builder(this).title("提示").content(String.format("客户“%s”不存在，是否新增该客户并开单？", name))
                    .positiveText("确定").negativeText("取消")
                    .onPositive { _, _ -> presenter.saveAddCustomer(name, ADD_CUSTOMER_AND_SAVE) }
                    .show()
            return
        }
        // A walk-in order, or one with a picked customer, is saved straight away.
        presenter.saveOrder(buildSalesOrder())
    }

    /**
     * Turns the screen's state into save parameters. It also changes goodsItems in place: board
     * fields are cleared and, without commission, agent commission is set to zero.
     */
    private fun buildSalesOrder(): SalesOrderParams {
        val params = SalesOrderParams()
        params.state = state
        // Empty means walk-in, sent as "0".
        params.custom_id = if (TextUtils.isEmpty(customerId)) "0" else customerId
        params.warehouse_id = warehouseId
        if (!SystemSettingsUtils.isOpenBoard()) {
            // With boards off, every line loses its board id and number before the lines are
            // copied.
            goodsItems.forEach { it.board_id = null; it.board_number = null }
        }
        for (item in goodsItems) {
            if (!SalesSettingsUtils.isOpenCommission() && item.isAgent()) item.custom_commission_unit = "0"
            // Each line is copied into a GoodItemParams after the changes above.
            params.products.add(GoodItemParams().apply { init(item) })
        }
        params.discount_type = if (discountAmount > 0) "1" else "0"
        params.discount_value = NumberUtils.toStringDecimal(discountAmount)
        params.floor_amount = NumberUtils.toStringDecimal(floorAmount)
        // Crates with a count of zero or less are dropped; if none are left, metarials is not set
        // at all.
        val boxes = ArrayList(boxList.filter { NumberUtils.toInt(it.count) > 0 })
        if (boxes.isNotEmpty()) params.metarials = boxes
        if (extraChargeList.isNotEmpty()) params.otherAmount = extraChargeList
        params.rounding_type = SystemSettingsUtils.getRoundingType()
        params.rounding_method = SystemSettingsUtils.getRoundingMethod()
        params.precision = SystemSettingsUtils.getPrecision()
        // Both originals are taken before round-off and discount are subtracted; the goods total
        // leaves out crates and fees.
        params.originalGoodsTotal = NumberUtils.toString(GoodUtil.getGoodsTotalPrice(goodsItems))
        params.originalTotal = NumberUtils.toString(GoodUtil.getTotalAmount(goodsItems, boxList, extraChargeList))
        params.tax_amount = NumberUtils.toStringDecimal(goodsItems.sumOf { NumberUtils.toDouble(it.tax_amount) })
        if (isMultipleAccount) {
            params.moreAccountFlag = "1"
            // Each account in the split becomes a Choose with its price and service amount.
            params.chooseList = multiAccountList.map {
                SalesOrder.Choose().apply { accountId = it.accountId; price = it.price; service_amount = NumberUtils.toStringDecimal(it.service_amount) }
            }
            // Adds up the split prices; for example, 50 and 62 give a received amount of 112.
            params.received_amount = NumberUtils.toString(multiAccountList.sumOf { NumberUtils.toDouble(it.price) })
        } else {
            params.moreAccountFlag = "0"
            account?.let {
                params.account_id = it.accountId
                params.account_type_id = it.accountTypeId
                // A credit account receives nothing up front; any other account receives the full
                // order total.
                params.received_amount = if ("credit" == it.accountTypeId) "" else NumberUtils.toStringDecimal(getOrderTotalAmount())
            }
        }
        params.if_can_edit_amount = if (SalesSettingsUtils.isSubtotalsModified()) "1" else "0"
        val walkIn = TextUtils.isEmpty(customerId) || customerId == "0"
        // Takes the car number from whichever field freshCarCodeVisibility shows for this
        // customer.
        params.car_number = if (walkIn) etCarNumber.text.toString() else tvCarNum.text.toString()
        params.note = etNote.text.toString()
        // Only photos that came back with a filename are sent.
        params.voucher_img_url = ArrayList(uploadImageList.filter { !TextUtils.isEmpty(it.filename) })
        params.set_fifo(if (SalesSettingsUtils.isGoodsFifo()) "1" else "0")
        params.set_batch_fifo(if (SalesSettingsUtils.isBatchFifo()) "1" else "0")
        params.pay_type = "9"
        if (isFromMall) {
            // Links the sale to the mall order it came from.
            params.dm_order_id = dmOrderId
        }
        return params
    }

    /**
     * After a save: the held order is gone, the goods screens behind close, and a QR account
     * (7 WeChat, 8 Alipay) with online pay on takes the payment before the detail opens.
     */
    fun showSaleOrderDialog(sellId: String, payType: String?, totalAmount: String?, isOnlineOrder: Boolean) {
        // The held record is removed first, so a saved order no longer shows among the held ones.
        removeHeldOrder()
        // Goods screens left open behind this one are closed as well.
        ActivityUtils.finishActivity(GoodsListActivityNew::class.java)
        ActivityUtils.finishActivity(BoardWholeSellActivity::class.java)
        // Takes payment on the spot only when the order is not online, the total is not zero,
        // online pay is on and the account pays by QR.
        if (!isOnlineOrder && NumberUtils.toDouble(totalAmount) != 0.0 && SystemSettingsUtils.isOnlinePay() && ("7" == payType || "8" == payType)) {
            val params = SellPayParams()
            params.sell_id = sellId
            // Turns the account's pay type into the pay type of the payment request.
            params.pay_type = if ("7" == payType) "3" else "10"
            presenter.sellPay(params, totalAmount, payType)
        } else {
            // Every other save goes straight to the detail screen and closes this one.
            SalesDetailActivity.startActionForSuccess(this, sellId)
            finish()
        }
    }

    /**
     * Called by presenter after the payment request; without a code_url there is nothing to scan,
     * so the detail opens straight away.
     */
    fun returnSellPayResult(result: SellPayEntity?, sellId: String?, price: String?, payType: String?) {
        val codeUrl = result?.pay_data?.code_url
        if (TextUtils.isEmpty(codeUrl)) {
            SalesDetailActivity.startActionForSuccess(this, sellId ?: "")
            finish()
            return
        }
        val view = LayoutInflater.from(this).inflate(R.layout.layout_pay_wx_dialog, null)
        view.findViewById<TextView>(R.id.pay_wx_title).text = String.format("向商家%s支付", SpUtils.getString("sp_company_name"))
        view.findViewById<TextView>(R.id.pay_wx_price).text = String.format("¥%s", NumberUtils.toStringDecimal(price))
        // Draws the code_url as a 500 by 500 QR image; if no bitmap is returned, the image stays
        // empty.
        QRCodeUtil.createQRCodeBitmap(codeUrl, 500, 500, "UTF-8", "H", "1", Color.BLACK, Color.WHITE)?.let {
            view.findViewById<ImageView>(R.id.pay_wx_pic).setImageBitmap(it)
        }
        // The wording names the QR app that matches payType.
        view.findViewById<TextView>(R.id.pay_wx_type).text = String.format("请使用%s扫一扫支付", if ("7" == payType) "微信" else "支付宝")
        // Not cancellable, so the only ways out are payment, timeout or revoking the order.
        payDialog = DialogPlus.newDialog(this).setContentHolder(ViewHolder(view)).setGravity(Gravity.CENTER).setCancelable(false)
                .setOnClickListener { _, v ->
                    if (v.id == R.id.pay_wx_revoke) {
                        // Revoking asks first; presenter then calls returnRevokeOrderResult.
                        MaterialDialog.Builder(this).title("温馨提示").content("确定取消订单？").positiveText("确定").negativeText("取消")
                                .onPositive { _, _ -> presenter.requestRevoke(sellId) }.show()
                    }
                }
                .setOnDismissListener { timer?.dispose() }
                .create()
        payDialog?.show()
        // The poll needs both the pay_id and the sale.
        queryParams = SellPayQueryParams(pay_id = result?.pay_id, sell_id = sellId)
        // Asks once a second, up to 200 times, whether the customer has paid.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS).take(200)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    queryParams?.let { q ->
                        q.times = queryTimes
                        // Each poll carries the current count; presenter answers through
                        // returnPayOrderResult.
                        presenter.sellPayQuery(q)
                    }
                }
    }

    fun returnPayOrderResult(result: SellPayQueryEntity?, sellId: String?) {
        if (result == null) return
        // Ends on payment or once queryTimes passes 100. Starting at 1, the 100th unpaid answer
        // takes it to 101, so the detail opens even if the customer never pays.
        if ("1" == result.pay_status || ++queryTimes > 100) {
            timer?.dispose()
            payDialog?.dismiss()
            SalesDetailActivity.startActionForSuccess(this, sellId ?: "")
            finish()
        }
    }

    /**
     * After revoking, stops polling and opens the detail screen through startActivity instead of
     * the success entry.
     */
    fun returnRevokeOrderResult(sellId: String?) {
        timer?.dispose()
        payDialog?.dismiss()
        SalesDetailActivity.startActivity(this, sellId ?: "", false)
        finish()
    }

    /** New cost prices saved by a cost adjustment go onto every line of the product. */
    fun returnStockChangeResult(params: List<StockChangeProductParams>) {
        // Sets the new cost price on every line with the same product_id, not only on one line;
        // the totals shown are not redrawn.
        for (param in params) {
            goodsItems.filter { it.product_id == param.product_id }.forEach { it.cost_price = param.cost_price }
        }
    }

    // ---------------------------------------------------------------- held orders (挂单)

    private fun heldOrders(): MutableList<ParallelOrder> {
        // A missing preference or a list that cannot be parsed gives an empty, changeable list.
        val json = SpUtils.getString("sp_designates_list")
        return if (TextUtils.isEmpty(json)) ArrayList() else JsonUtils.parseList(json, ParallelOrder::class.java) ?: ArrayList()
    }

    /** Keeps the order as it is in sp_designates_list, to be taken up again from DesignatesActivity. */
    private fun holdOrder() {
        // Holding, like saving, needs at least one product.
        if (goodsItems.isEmpty()) {
            ToastUtils.showShort("请先选择商品")
            return
        }
        val order = SalesOrder()
        // A typed but never picked name is held as the walk-in customer.
        order.custom_id = if (isCheck) customerId else "0"
        order.custom_name = if (isCheck) customerName else "散客"
        order.warehouse_id = warehouseId
        // products and the other lists refer to the screen's own lists; they are serialised right
        // away below.
        order.products = goodsItems
        order.car_number = if (TextUtils.isEmpty(customerId) || customerId == "0") etCarNumber.text.toString() else tvCarNum.text.toString()
        order.note = etNote.text.toString()
        order.metarials = boxList
        order.otherAmount = extraChargeList
        order.floor_amount = NumberUtils.toStringDecimal(floorAmount)
        order.discount_value = NumberUtils.toStringDecimal(discountAmount)
        val list = heldOrders()
        // Removes this order's old record before adding the new one; a new order has createTime 0
        // and so matches only records that also carry 0.
        list.removeAll { it.createTime == createTime }
        // A re-held order keeps its original createTime, so it stays the same record; a new one is
        // stamped with the current time.
        val held = ParallelOrder(order.custom_id, order.custom_name, if (createTime != 0L) createTime else System.currentTimeMillis(),
                GoodUtil.getGoodNames(goodsItems), NumberUtils.toStringDecimal(getOrderTotalAmount()), goodsItems.size,
                GoodUtil.getTotalCount(goodsItems), GoodUtil.getTotalNetWeight(goodsItems), JsonUtils.toJson(order))
        held.warehouseId = warehouseId
        list.add(held)
        SpUtils.put("sp_designates_list", JsonUtils.toJson(list))
        // Tells other screens that the held list has changed.
        EventBus.getDefault().post(DesignatesSuccessEvent(true))
        ToastUtils.showShort("挂单成功")
        // Holding also closes the goods picker and this screen.
        ActivityUtils.finishActivity(GoodsListActivityNew::class.java)
        finish()
    }

    /**
     * Only an order opened from a held record has anything to remove.
     */
    private fun removeHeldOrder() {
        if (createTime == 0L) return
        val list = heldOrders()
        // Writes back and posts the event only when a record was really removed.
        if (list.removeAll { it.createTime == createTime }) {
            SpUtils.put("sp_designates_list", JsonUtils.toJson(list))
            EventBus.getDefault().post(DesignatesSuccessEvent(true))
        }
        // Reset so that a second save or hold cannot remove the record again.
        createTime = 0L
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_CUSTOMER && data != null) {
            // The picker has already asked about overdue debt.
            val customer = data.getSerializableExtra("intent_customer") as Customer? ?: return
            // The old customer's car number is cleared before the new customer is set.
            tvCarNum.text = null
            setCustomer(customer.custom_id, customer.name)
        } else if (requestCode == Constant.REQUEST_CODE_GOODS_LIST && resultCode == Activity.RESULT_OK) {
            JsonUtils.parseList(JsonCacheUtils.loadJsonFromCache(this, "productList.json"), GoodsItem::class.java)?.let {
                goodsItems.clear()
                it.forEach { item -> item.before_price = item.price }
                goodsItems.addAll(it)
            }
            // The cache is removed whether or not it could be parsed.
            JsonCacheUtils.deleteJsonFromCache(this, "productList.json")
            refresh()
        }
    }

    /**
     * With goods on the screen, leaving must be confirmed; the order is then dropped, not held.
     */
    override fun onBackPressed() {
        if (goodsItems.isEmpty()) {
            super.onBackPressed()
            return
        }
        MaterialDialog.Builder(this).content("当前操作未完成，是否取消？").positiveText("是").negativeText("否")
                .onPositive { _, _ -> finish() }.show()
    }

    override fun onDestroy() {
        // Stops any payment polling that is still running when the screen goes away.
        timer?.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * Order states sent as params.state; onInit picks one from the desk and stock settings.
         */
        private const val ORDER_DEFAULT = "0"
        private const val ORDER_DRAFT = "3"
        private const val ORDER_PREPARE = "10"
        /**
         * Tells returnSaveAddCustomer whether to save the order after adding the customer.
         */
        private const val ADD_CUSTOMER_ONLY = 0
        private const val ADD_CUSTOMER_AND_SAVE = 1
        /**
         * Values of EXTRA_TYPE that loadOrder checks for.
         */
        private const val TYPE_PARALLEL = "parallel"
        private const val TYPE_COPY = "copy"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_CREATE_TIME = "create_time"
        private const val EXTRA_GOODS = "goods_list"
        private const val EXTRA_FROM_MALL = "is_from_mall"
        private const val EXTRA_ORDER_ID = "order_id"

        /** "parallel": the goods in the productList.json cache; "copy": the order in the salesOrder.json cache. */
        @JvmStatic
        fun startActivity(context: Context, type: String?) {
            // The caller must have written the matching cache file first; loadOrder reads it and
            // then deletes it.
            context.startActivity(Intent(context, SalesOrderActivityNew::class.java).putExtra(EXTRA_TYPE, type))
        }

        /** A held order (挂单), by its createTime. */
        @JvmStatic
        fun startActivity(context: Context, createTime: Long?) {
            // A null createTime becomes 0, which loadOrder treats as a new, empty order.
            context.startActivity(Intent(context, SalesOrderActivityNew::class.java).putExtra(EXTRA_CREATE_TIME, createTime ?: 0L))
        }

        /** A mall order's goods turned into a sales order. */
        @JvmStatic
        fun startActivity(context: Context, goodsList: List<GoodsItem>, isFromMall: Boolean, orderId: String?) {
            val intent = Intent(context, SalesOrderActivityNew::class.java)
            // Copied into an ArrayList so the extra is serializable and later changes to the
            // caller's list do not affect it.
            intent.putExtra(EXTRA_GOODS, ArrayList(goodsList) as Serializable)
            intent.putExtra(EXTRA_FROM_MALL, isFromMall)
            intent.putExtra(EXTRA_ORDER_ID, orderId)
            context.startActivity(intent)
        }
    }
}
