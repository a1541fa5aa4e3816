/*
 * Runs a form screen that collects a new customer's details and sends them to the server as one
 * CustomerSaveParams. onInit wires input filters, tip dialogs and rows that open other screens for
 * a result. onActivityResult writes each returned selection back into the shared list and flag
 * fields, and those fields drive the summary labels. onLoad asks the server whether only one shop
 * is valid, and that answer switches the form between a single-shop layout and a multi-shop
 * layout. Tapping save runs checkData, then an optional confirm dialog, then buildBody and a save
 * or editSave call chosen by customerId. Gallery images upload one at a time into uploadImageList.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.County
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerCategory
import cn.solsarex.android.saas.sales_only.entity.CustomerDetail
import cn.solsarex.android.saas.sales_only.entity.CustomerMaxOweSettingEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerMoreContactInfoEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerSaveParams
import cn.solsarex.android.saas.sales_only.entity.CustomerShopInitListItemEntity
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.LinkCustomParams
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.entity.ShopInitAmount
import cn.solsarex.android.saas.sales_only.entity.ShopValidStateEntity
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.service.ShopService
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.ui.view.SingleSelectView
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonTipDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CustomUnpayConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.BatchSettingMaintainerSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerMaxOweSettingAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerShopSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.RelatedCustomersSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageNewAdapter
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils
import cn.solsarex.android.saas.sales_only.util.ConvertUtils
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.IntegerValueFilter
import cn.solsarex.android.saas.sales_only.util.SpaceInputFilter
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.io.Serializable

/**
 * 新增客户
 */
open class CustomerAddActivity : ProgressActivity() {

    /**
     * Car numbers returned by CarNumberListActivity. The same list is passed back to that screen
     * on every open, shown joined by commas, and sent as car_number only when it is not empty.
     */
    protected var mCarNumberList: ArrayList<String> = ArrayList()
    /**
     * Per-shop credit limits. The list is built from the shop list on the first tap of the credit
     * row. The credit dialog edits copies of its entries, and only the dialog's save button writes
     * them back.
     */
    protected var oweSettingList = ArrayList<CustomerMaxOweSettingEntity>()
    /**
     * Single credit limit taken as typed from the dialog's total field. Dialog save sets it to
     * null when the unlimited option is chosen or when per-shop limits are in use.
     */
    protected var riskAmount: String? = null

    /**
     * Images that have finished uploading. This list also backs uploadImageAdapter, and buildBody
     * sends only the entries whose filename is not empty.
     */
    protected var uploadImageList = ArrayList<UploadImageEntity>()

    protected var uploadImageAdapter: UploadImageNewAdapter? = null

    /**
     * Media returned by the gallery picker, read by index during the sequential upload. An entry
     * that fails to upload is removed, which shifts the entries after it down by one.
     */
    private var selectImage: ArrayList<LocalMedia> = ArrayList()

    /**
     * When true, requestSave shows CustomUnpayConfirmDialog before saving and buildBody adds the
     * reset_sell_pay_tdate flag. This class never sets it to true.
     */
    protected var needShowCycleDialog = false
    /**
     * Choice from CustomUnpayConfirmDialog. A value of 1 sends an empty reset flag, and any other
     * value sends "1".
     */
    protected var cyclerIndex = 0
    /**
     * A null or empty value makes save call CustomerService.save, otherwise editSave is called. A
     * non-empty value also makes isShopInitAmount follow mDetail instead of defaulting to true.
     */
    protected var customerId: String? = null
    /**
     * Deepest area id that the address picker returned: the county if it has one, else the city,
     * else the province.
     */
    protected var areaId: String? = null
    protected var customerCategory: CustomerCategory? = null
    /**
     * Selected maintainers, shown as chips by the lazily built adapter below. The ids are joined
     * into user_ids on save.
     */
    protected var maintainerSelectList = ArrayList<Employee>()
    protected val maintainerSelectAdapter by lazy { BatchSettingMaintainerSelectAdapter(maintainerSelectList) }

    /**
     * Shops the customer is assigned to. buildBody joins their ids into shop_ids, but only when
     * the server does not report single-shop mode.
     */
    protected var customerSelectList = ArrayList<Shop>()
    protected var customerSelectAdapter = CustomerShopSelectAdapter(customerSelectList)

    /**
     * Related customers picked in RelatedCustomersActivity. checkData compares each one's
     * opening-amount mode with isShopInitAmount before any save.
     */
    protected var relatedCustomersSelectList = ArrayList<Customer>()
    protected val relatedCustomersSelectAdapter by lazy { RelatedCustomersSelectAdapter(relatedCustomersSelectList) }

    /**
     * Extra contacts returned by CustomerMoreContactInfoActivity. They are sent as link_man only
     * when the list is not empty.
     */
    protected var customerMoreContactInfoList = ArrayList<CustomerMoreContactInfoEntity>()

    /**
     * Per-shop opening amounts. They are used when isShopInitAmount is true, and the single
     * initAmount, initDate and initNote fields are used when it is false.
     */
    protected var mShopInitList = ArrayList<ShopInitAmount>()
    /**
     * Starts false, but getValidShopState sets it to true for a new customer (empty customerId).
     * For an existing customer it copies mDetail's is_shop_init_amount flag.
     */
    protected var isShopInitAmount = false
    protected var initAmount: String? = null
    protected var initDate: String? = null
    protected var initNote: String? = null
    /**
     * "1" means a credit limit applies and anything else means unlimited. isShopOwed set to "1"
     * means the limit is split per shop through oweSettingList.
     */
    protected var isOwed: String? = null
    protected var isShopOwed: String? = null

    /**
     * Existing customer detail. It is not assigned in this class, so getValidShopState falls back
     * to "0" for both owed flags while it is null.
     */
    protected var mDetail: CustomerDetail? = null

    override fun getContentResId(): Int {
        return R.layout.activity_customer_add
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    override fun getToolbarTitle(): CharSequence {
        return "新增客户"
    }

    /**
     * Pre-fills the name with the "name" extra that start() puts into the intent.
     */
    override fun onInit(bundle: Bundle?) {
        if (intent.hasExtra("name")) {
            findViewById<EditText>(R.id.et_name).setText(intent.getStringExtra("name"))
        }

        // Colours the "*" marker in the name label red, marking the name as the required field
        // that checkData enforces.
        SpanUtil.setTextColorSpan(
            findViewById<TextView>(R.id.tv_name_label),
            resources.getColor(R.color.color_ff0000),
            "*"
        )

        // The integer filter array is one instance shared by both cycle fields: at most 5
        // characters, passed through IntegerValueFilter. et_amount goes through FloorValueFilter
        // with setDigits(2).
        val loatFilter = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        val emojiFilter = arrayOf<InputFilter>(EmojiInputFilter())
        val notEmptyFilter = arrayOf<InputFilter>(
            InputFilter.LengthFilter(5),
            IntegerValueFilter()
        )
        // The name field gets no length filter. Its 25-character limit is checked in checkData
        // instead, so longer text can be typed but cannot be saved.
        findViewById<EditText>(R.id.et_name).filters =
            arrayOf<InputFilter>(EmojiInputFilter(), SpaceInputFilter())

        findViewById<EditText>(R.id.et_native).filters = emojiFilter
        findViewById<EditText>(R.id.et_note).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(100), EmojiInputFilter())
        findViewById<EditText>(R.id.et_address).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(100), EmojiInputFilter())
        findViewById<EditText>(R.id.et_amount).filters = loatFilter

        findViewById<EditText>(R.id.et_cycle).filters = notEmptyFilter
        findViewById<EditText>(R.id.et_warn_cycle).filters = notEmptyFilter

        findViewById<EditText>(R.id.et_no).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(30), EmojiInputFilter())
        findViewById<EditText>(R.id.et_opening_bank).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(100), EmojiInputFilter())
        findViewById<EditText>(R.id.et_bank_num).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(100), EmojiInputFilter())
        findViewById<EditText>(R.id.et_establish_name).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(100), EmojiInputFilter())


        // Opens the category list with the current type_id, which is null until a category has
        // been picked. The pick returns in the REQUEST_CODE_CUSTOMER_CATEGORY_LIST branch.
        findViewById<LinearLayout>(R.id.vg_category).setOnClickListener {
            CustomerCategoryListActivity.start(this, customerCategory?.type_id)
        }

        // Hands the whole opening-amount state to the settings screen. The
        // REQUEST_CODE_SHOP_INIT_AMOUNT branch of onActivityResult replaces every one of those
        // fields with what comes back.
        findViewById<RoundLinearLayout>(R.id.vg_shop_init).setOnClickListener {
            CustomerInitSettingActivity.start(
                this,
                isShopInitAmount,
                mShopInitList,
                initAmount,
                initDate,
                initNote
            )
        }


        // Each label opens the same CommonTipDialog type with its own numeric index and the same
        // fragment tag.
        findViewById<TextView>(R.id.tv_cycle_label).setOnClickListener {
            CommonTipDialog.newInstance(12).show(supportFragmentManager, "commonTipDialog")
        }

        findViewById<TextView>(R.id.tv_warn_label).setOnClickListener {
            CommonTipDialog.newInstance(11).show(supportFragmentManager, "commonTipDialog")
        }

        // The first tap loads the shops, builds oweSettingList and then opens the dialog from the
        // network callback. Later taps open the dialog at once and keep the limits edited earlier.
        findViewById<LinearLayout>(R.id.ll_owed).setOnClickListener {
            if (oweSettingList.isNullOrEmpty()) {
                requestShopList(true)
            } else {
                showCustomCreditAmountSettingDialog()
            }
        }

        findViewById<TextView>(R.id.tv_credit_amount_label).setOnClickListener {
            CommonTipDialog.newInstance(10).show(supportFragmentManager, "commonTipDialog")
        }


        findViewById<TextView>(R.id.tv_limit_owed).setOnClickListener {
            CommonTipDialog.newInstance(9).show(supportFragmentManager, "commonTipDialog")
        }


        findViewById<TextView>(R.id.tv_look_bill_limit_label).setOnClickListener {
            CommonTipDialog.newInstance(8).show(supportFragmentManager, "commonTipDialog")
        }


        // The tax row and its divider show only while the tax system setting is on. The sv_tax
        // switch is read into no_tax on save whether or not it is visible.
        findViewById<LinearLayout>(R.id.ll_tax).visibility =
            if (SystemSettingsUtils.isOpenTax()) View.VISIBLE else View.GONE;
        findViewById<View>(R.id.view_line_tax).visibility =
            if (SystemSettingsUtils.isOpenTax()) View.VISIBLE else View.GONE;


        // The current list is sent as a Serializable "datas" extra. The
        // REQUEST_CODE_CAR_NUMBER_LIST branch reads the edited list back under the same key.
        findViewById<LinearLayout>(R.id.vg_car_number).setOnClickListener {
            val intent = Intent(this, CarNumberListActivity::class.java)
            intent.putExtra("datas", mCarNumberList as Serializable)
            startActivityForResult(intent, Constant.REQUEST_CODE_CAR_NUMBER_LIST)
        }

        findViewById<TextView>(R.id.tv_related_customers_label).setOnClickListener {
            CommonTipDialog.newInstance(7).show(supportFragmentManager, "commonTipDialog")
        }

        // Passes the customer id and the current selection so the picker can open with the
        // existing choices.
        findViewById<LinearLayout>(R.id.ll_related_customers).setOnClickListener {
            RelatedCustomersActivity.start(this, customerId, relatedCustomersSelectList)
        }

        findViewById<RecyclerView>(R.id.rcy_related_customers).setAdapter(
            relatedCustomersSelectAdapter
        )
        // Six-span grid sized by name length. A name of 1–2 characters takes 2 spans (three chips
        // per row), 3–4 characters take 3 spans (two per row), and 5 or more take the whole row. A
        // null name also takes 3 spans.
        val gridLayoutManager = GridLayoutManager(this, 6)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val customer = relatedCustomersSelectAdapter.data[position]
                val length = customer?.name?.length
                if (length != null) {
                    if (length <= 2) return 2
                    if (length >= 5) return 6
                }
                return 3
            }
        })
        findViewById<RecyclerView>(R.id.rcy_related_customers).setLayoutManager(gridLayoutManager)
        // Forwards every touch on the chip grid to the row, so tapping the chip area also opens
        // the picker. Returning false leaves the event for the RecyclerView, so item clicks still
        // fire.
        findViewById<RecyclerView>(R.id.rcy_related_customers)
            .setOnTouchListener(OnTouchListener { _: View?, event: MotionEvent? ->
                findViewById<LinearLayout>(R.id.ll_related_customers).onTouchEvent(event)
                false
            })

        // Tapping a chip removes that customer. setEmptyAttr(3) brings the "please choose" hint
        // back once the list is empty.
        relatedCustomersSelectAdapter.setOnItemClickListener { adapter, view, position ->
            relatedCustomersSelectList.removeAt(position)
            relatedCustomersSelectAdapter.notifyDataSetChanged()
            setEmptyAttr(3)
        }


        // Opens the shop picker with the current selection. The result returns in the
        // REQUEST_CODE_FOR_CUSTOMER_SHOP_SELECT branch.
        findViewById<LinearLayout>(R.id.ll_shop).setOnClickListener {
            CustomerShopSelectActivity.start(this, customerSelectList)
        }

        findViewById<RecyclerView>(R.id.rcy_shop_select).setAdapter(customerSelectAdapter)
        // Same span rule as the related-customer grid. For example, a 4-character shop name gets 3
        // of the 6 spans.
        val gridLayoutManager2 = GridLayoutManager(this, 6)
        gridLayoutManager2.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val shop = customerSelectAdapter.data[position]
                val length = shop?.name?.length
                if (length != null) {
                    if (length <= 2) return 2
                    if (length >= 5) return 6
                }
                return 3
            }
        })
        findViewById<RecyclerView>(R.id.rcy_shop_select).setLayoutManager(gridLayoutManager2)
        // Lets a tap on the shop chips open the shop picker, in the same way as the
        // related-customer grid.
        findViewById<RecyclerView>(R.id.rcy_shop_select)
            .setOnTouchListener(OnTouchListener { _: View?, event: MotionEvent? ->
                findViewById<LinearLayout>(R.id.ll_shop).onTouchEvent(event)
                false
            })

        // Removes the tapped shop and resets the empty hint, in the same way as the
        // related-customer chips.
        customerSelectAdapter.setOnItemClickListener { adapter, view, position ->
            customerSelectList.removeAt(position)
            customerSelectAdapter.notifyDataSetChanged()
            setEmptyAttr(2)
        }
        findViewById<LinearLayout>(R.id.ll_maintainer).setOnClickListener {
            // Opens maintainer selection with a null first argument and the current list. The
            // selected employees come back under "selectList".
            BatchSettingMaintainerActivity.start(this, null, maintainerSelectList)
        }

        findViewById<RecyclerView>(R.id.rcy_maintainer_select).setAdapter(maintainerSelectAdapter)
        // Same length-based span rule for maintainer chips. For example, a 2-character name takes
        // 2 spans.
        val gridLayoutManager3 = GridLayoutManager(this, 6)
        gridLayoutManager3.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val employee = maintainerSelectAdapter.data[position]
                val length = employee?.name?.length
                if (length != null) {
                    if (length <= 2) return 2
                    if (length >= 5) return 6
                }
                return 3
            }
        })
        findViewById<RecyclerView>(R.id.rcy_maintainer_select).setLayoutManager(gridLayoutManager3)
        findViewById<RecyclerView>(R.id.rcy_maintainer_select)
            .setOnTouchListener(OnTouchListener { _: View?, event: MotionEvent? ->
                findViewById<LinearLayout>(R.id.ll_maintainer).onTouchEvent(event)
                false
            })
        // Removes the tapped maintainer and updates the hint through setEmptyAttr(1).
        maintainerSelectAdapter.setOnItemClickListener { adapter, view, position ->
            maintainerSelectList.removeAt(position)
            maintainerSelectAdapter.notifyDataSetChanged()
            setEmptyAttr(1)
        }

        // A one-way reveal. The button hides itself, and nothing in this class hides the more-info
        // and bank sections again.
        findViewById<TextView>(R.id.tv_more_info).setOnClickListener {
            findViewById<TextView>(R.id.tv_more_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_more_info_label).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_more_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_bank_info_label).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_bank_info).visibility = View.VISIBLE
        }


        // Opens the province, city and county picker. Its callback fills areaId and the tv_area
        // label.
        findViewById<LinearLayout>(R.id.vg_area).setOnClickListener {
            showCityPicker()
        }


        // Three-column grid of uploaded images. Its add and delete child views are routed through
        // addChildClickViewIds below.
        uploadImageAdapter = UploadImageNewAdapter(uploadImageList)
        findViewById<RecyclerView>(R.id.rcy_voucher_image).setLayoutManager(
            GridLayoutManager(
                this,
                3
            )
        )
        findViewById<RecyclerView>(R.id.rcy_voucher_image).setAdapter(uploadImageAdapter)

        uploadImageAdapter?.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
        // The add cell starts the album-permission path. The delete cell removes that entry from
        // uploadImageList, so a deleted image is not sent as part of images.
        uploadImageAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_add) {
                showPermissionDialog()
            } else if (view.id == R.id.iv_delete) {
                uploadImageList.removeAt(position)
                uploadImageAdapter?.notifyDataSetChanged()
            }
        }


        // Builds a preview list from only the entries that have a path. The preview opens only
        // when the tapped index falls inside that list.
        uploadImageAdapter?.setOnItemClickListener { adapter, view, i ->
            val selectImageList = ArrayList<LocalMedia>()
            for (entity in uploadImageList) {
                if (!entity.path.isNullOrEmpty()) {
                    val localMedia = LocalMedia()
                    localMedia.path = entity.path
                    selectImageList.add(localMedia)
                }
            }

            if (i < selectImageList.size)
                PictureSelector.create(this as AppCompatActivity).openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(i, false, selectImageList)
        }

        findViewById<RoundTextView>(R.id.tv_more_contact_info).setOnClickListener {
            CustomerMoreContactInfoActivity.start(this, customerMoreContactInfoList)
        }

        // The single entry point for saving. requestSave is open, so a subclass can change the
        // save flow.
        findViewById<RoundTextView>(R.id.tv_save).setOnClickListener {
            requestSave()
        }
    }

    /**
     * A subclass returns at once and does its own loading. In this class, the enable switch starts
     * on, initDate comes from the stored "sp_tdate", and the shop state is requested.
     */
    override fun onLoad() {
        if (activity.javaClass != CustomerAddActivity::class.java) {
            return
        }

        findViewById<Switch>(R.id.sv_enable).isChecked = true
        initDate = SpUtils.getString("sp_tdate")
        getValidShopState()

        // When automatic shop assignment is on, the current shop from preferences is preselected
        // as a chip. The user can still remove it.
        if (SystemSettingsUtils.isOpenCustomShopAutoAssignment()) {
            val shop = Shop()
            shop.shop_id = SpUtils.getString("sp_shop_id")
            shop.name = SpUtils.getString("sp_shop_name")
            customerSelectList.add(shop)
            customerSelectAdapter.notifyDataSetChanged()
            setEmptyAttr(2)
        }
    }

    /**
     * Server flag for single-shop mode, where "1" means only one shop is valid. It decides which
     * layouts getValidShopState, the credit dialog and buildBody use.
     */
    private var isOnlyOneShop: String? = null

    /**
     * The result picks the layout. Single-shop mode shows the editable vg_total amount and hides
     * the shop rows. Multi-shop mode shows the read-only tv_shop_init summary and the shop picker.
     * Both branches then fill the credit summary.
     */
    protected fun getValidShopState() {
        ShopService.getValidShopState()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ShopValidStateEntity>() {
                override fun onSucceed(t: ShopValidStateEntity?) {
                    isOnlyOneShop = t?.is_only_one_shop()
                    isOwed = mDetail?.is_owed ?: "0"
                    isShopOwed = mDetail?.is_shop_owed ?: "0"

                    if (isOnlyOneShop == "1") {
                        findViewById<RoundLinearLayout>(R.id.vg_total).visibility = View.VISIBLE
                        findViewById<RoundLinearLayout>(R.id.vg_shop_init).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_shop).visibility = View.GONE
                        findViewById<View>(R.id.view_line_shop).visibility = View.GONE
                        isShopInitAmount = true
                        // In single-shop mode a new customer always uses per-shop amounts, so
                        // et_amount's value is later copied into every entry of mShopInitList.
                        isShopInitAmount =
                            if (customerId.isNullOrEmpty()) true else mDetail?.is_shop_init_amount == "1";

                        // The opening total is the sum of the per-shop amounts, or the single
                        // initAmount. For example, entries of 100 and 50.5 give 150.5. A total of
                        // 0 clears the field so its hint shows.
                        var initAmount = 0.0
                        if (isShopInitAmount) {
                            for (entity in mShopInitList) {
                                initAmount += NumberUtils.toDouble(entity.init_amount)
                            }
                        } else {
                            initAmount = NumberUtils.toDouble(this@CustomerAddActivity.initAmount)
                        }

                        if (NumberUtils.toDouble(initAmount) == 0.0) {
                            findViewById<EditText>(R.id.et_amount).setText(null)
                        } else {
                            findViewById<EditText>(R.id.et_amount).setText(
                                NumberUtils.toStringDecimal(
                                    initAmount
                                )
                            )
                        }

                        // Loads the shops into mShopInitList when it is empty. Without entries
                        // there, buildBody would have nothing to copy et_amount into and would
                        // send no opening amount.
                        if (mShopInitList.isNullOrEmpty()) {
                            requestShopList(false);
                        }

                    } else {
                        findViewById<RoundLinearLayout>(R.id.vg_total).visibility = View.GONE
                        findViewById<RoundLinearLayout>(R.id.vg_shop_init).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_shop).visibility = View.VISIBLE
                        findViewById<View>(R.id.view_line_shop).visibility = View.VISIBLE
                        // Same per-shop default as single-shop mode. Here the total goes to a
                        // read-only label with the currency suffix, because the amounts are edited
                        // on the settings screen.
                        isShopInitAmount =
                            if (customerId.isNullOrEmpty()) true else mDetail?.is_shop_init_amount == "1";

                        var initAmount = 0.0
                        if (isShopInitAmount) {
                            for (entity in mShopInitList) {
                                initAmount += NumberUtils.toDouble(entity.init_amount)
                            }
                        } else {
                            initAmount = NumberUtils.toDouble(this@CustomerAddActivity.initAmount)
                        }

                        if (NumberUtils.toDouble(initAmount) == 0.0) {
                            findViewById<TextView>(R.id.tv_shop_init).setText(null)
                        } else {
                            findViewById<TextView>(R.id.tv_shop_init).setText(
                                NumberUtils.toStringDecimal(initAmount) + "元"
                            )
                        }
                    }


                    // The credit summary shows the unlimited text unless isOwed is "1". Per-shop
                    // limits in multi-shop mode are summed, so limits of 200 and 300 show 500.
                    // Otherwise riskAmount is parsed.
                    if (isOwed == "1") {
                        var owedAmount = 0.0
                        if (isOnlyOneShop == "1") {
                            owedAmount = NumberUtils.toDouble(riskAmount)
                        } else {
                            if (isShopOwed == "1") {
                                for (entity in oweSettingList) {
                                    owedAmount += NumberUtils.toDouble(entity.risk_amount)
                                }

                            } else {
                                owedAmount = NumberUtils.toDouble(riskAmount)
                            }
                        }
                        findViewById<TextView>(R.id.tv_shop_owed_amount).setText(
                            NumberUtils.toStringDecimal(owedAmount) + "元"
                        )
                    } else {
                        findViewById<TextView>(R.id.tv_shop_owed_amount).setText("无限额")
                    }
                }
            })
    }


    private fun showCityPicker() {
        // Builds the picker from ConvertUtils.getAreaData and gives every coloured part of the
        // picker the same colour resource.
        val picker = AddressPicker(activity, ConvertUtils.getAreaData(this))
        picker.titleTextColor = UiUtils.getColor(R.color.color_F40C0C)
        picker.submitTextColor = UiUtils.getColor(R.color.color_F40C0C)
        picker.cancelTextColor = UiUtils.getColor(R.color.color_F40C0C)
        picker.topLineColor = UiUtils.getColor(R.color.color_F40C0C)
        picker.textColor = UiUtils.getColor(R.color.color_F40C0C)
        picker.setDividerColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setOnAddressPickListener(object : AddressPicker.OnAddressPickListener {
            override fun onAddressPicked(province: Province, city: City?, county: County?) {
                // Picks the most specific area id that is not empty. For example, a county with an
                // empty areaId falls back to the city's id.
                this@CustomerAddActivity.areaId =
                    if (!TextUtils.isEmpty(county?.areaId)) county?.areaId
                    else if (!TextUtils.isEmpty(city?.areaId)) city?.areaId
                    else province.areaId


                // The label skips a city or county that the pick did not return.
                findViewById<TextView>(R.id.tv_area).setText(
                    province.areaName + (if (city != null) " " + city.areaName else "")
                            + (if (county != null) " " + county.areaName else "")
                )
            }
        })
        picker.show()
    }

    private fun requestShopList(isOwedSetting: Boolean) {
        // Fetches the store list in one request with Int.MAX_VALUE as one of its arguments.
        // bindUntilDestroy ties the request to this activity's lifetime.
        FinanceService.getStoreList(0, Int.MAX_VALUE, "", null, "0")
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<Shop>>() {

                override fun onSucceed(t: ListData<Shop>?) {
                    // For credit setup, rebuilds oweSettingList with only shop_id and name, so
                    // every limit starts empty. It then opens the dialog, which the row click
                    // deferred until now.
                    if (isOwedSetting) {
                        oweSettingList.clear()
                        t?.list?.let {
                            for (shop in it) {
                                val entity = CustomerMaxOweSettingEntity()
                                entity.shop_id = shop.shop_id
                                entity.name = shop.name
                                oweSettingList.add(entity)
                            }
                        }

                        showCustomCreditAmountSettingDialog()
                    } else {
                        // For opening amounts, converts the Shop list into ShopInitAmount by
                        // writing it to JSON and parsing it back. Fields with matching names, such
                        // as shop_id, carry over.
                        mShopInitList.clear()
                        t?.list?.let {
                            val list = JsonUtils.parseList(
                                JsonUtils.toJson(it),
                                ShopInitAmount::class.java
                            )
                            mShopInitList.addAll(list)
                        }
                    }
                }
            })
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap. Closing it with iv_close keeps
     * every earlier value, because isOwed, isShopOwed, riskAmount and oweSettingList change only
     * in btnSave.
     */
    private fun showCustomCreditAmountSettingDialog() {
        val dialog = BottomDialogUtils.showDialog(this, R.layout.dialog_custom_credit_amount_setting)
        dialog.setCancelable(false)


        val llLayout = dialog.findViewById<LinearLayout>(R.id.ll_layout)
        val ivClose = llLayout?.findViewById<View>(R.id.iv_close) as ImageView
        val selectView = llLayout.findViewById<View>(R.id.select_view) as SingleSelectView

        val viewLine1 = llLayout.findViewById<View>(R.id.view_line_1)

        val llOwedTotal = llLayout.findViewById<View>(R.id.ll_owed_total) as LinearLayout
        val etOwedTotal = llLayout.findViewById<View>(R.id.et_owed_total) as EditText

        val viewLine2 = llLayout.findViewById<View>(R.id.view_line_2)

        val llShopOwed = llLayout.findViewById<View>(R.id.ll_shop_owed) as LinearLayout
        val svShopOwed = llLayout.findViewById<View>(R.id.sv_shop_owed) as Switch
        val rcyOwedSetting = llLayout.findViewById<View>(R.id.rcy_owed_setting) as RecyclerView
        val btnSave = llLayout.findViewById<View>(R.id.btn_save) as RoundTextView

        etOwedTotal.filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))

        ivClose.setOnClickListener { dialog.dismiss() }

        svShopOwed.isChecked = isShopOwed == "1"

        // Holds the selector's choice until save, so switching between unlimited and limited
        // inside the dialog does not touch isOwed.
        var owed = isOwed

        selectView.setData(
            arrayListOf<String>("无限额", "有限额"),
            if (owed == "1") 1 else 0
        ) {
            // Unlimited hides every limit widget. Limited in single-shop mode shows only the total
            // field. Limited in multi-shop mode shows the per-shop switch, then either the shop
            // list (switch on) or the total field (switch off).
            owed = if (it == 1) "1"
            else "0"

            if (owed == "1") {
                // 有限额
                viewLine1.visibility = View.VISIBLE

                if (isOnlyOneShop == "1") {
                    llOwedTotal.visibility = View.VISIBLE
                    viewLine2.visibility = View.GONE
                    llShopOwed.visibility = View.GONE
                    rcyOwedSetting.visibility = View.GONE
                } else {
                    if (svShopOwed.isChecked) {
                        viewLine2.visibility = View.GONE
                        llOwedTotal.visibility = View.GONE
                        rcyOwedSetting.visibility = View.VISIBLE
                    } else {
                        viewLine2.visibility = View.VISIBLE
                        llOwedTotal.visibility = View.VISIBLE
                        rcyOwedSetting.visibility = View.GONE
                    }
                    llShopOwed.visibility = View.VISIBLE
                }
            } else {
                viewLine1.visibility = View.GONE
                viewLine2.visibility = View.GONE
                llOwedTotal.visibility = View.GONE
                llShopOwed.visibility = View.GONE
                rcyOwedSetting.visibility = View.GONE
            }
        }

        // The switch toggles between the per-shop list and the total field. It does not check
        // owed, because the switch's row is visible only in limited mode.
        svShopOwed.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewLine2.visibility = View.GONE
                llOwedTotal.visibility = View.GONE
                rcyOwedSetting.visibility = View.VISIBLE
            } else {
                viewLine2.visibility = View.VISIBLE
                llOwedTotal.visibility = View.VISIBLE
                rcyOwedSetting.visibility = View.GONE
            }
        }

        // Applies the same visibility rules once for the starting choice, because the selector's
        // callback only runs on a later change.
        if (owed == "1") {
            // 有限额
            viewLine1.visibility = View.VISIBLE

            if (isOnlyOneShop == "1") {
                llOwedTotal.visibility = View.VISIBLE
                viewLine2.visibility = View.GONE
                llShopOwed.visibility = View.GONE
                rcyOwedSetting.visibility = View.GONE
            } else {
                if (svShopOwed.isChecked) {
                    viewLine2.visibility = View.GONE
                    llOwedTotal.visibility = View.GONE
                    rcyOwedSetting.visibility = View.VISIBLE
                } else {
                    viewLine2.visibility = View.VISIBLE
                    llOwedTotal.visibility = View.VISIBLE
                    rcyOwedSetting.visibility = View.GONE
                }
                llShopOwed.visibility = View.VISIBLE
            }

        } else {
            viewLine1.visibility = View.GONE
            viewLine2.visibility = View.GONE
            llOwedTotal.visibility = View.GONE
            llShopOwed.visibility = View.GONE
            rcyOwedSetting.visibility = View.GONE
        }

        // Shows the stored total limit, or leaves the field empty when it parses to 0 or is null.
        if (NumberUtils.toDouble(riskAmount) == 0.0) {
            etOwedTotal.setText(null)
        } else {
            etOwedTotal.setText(NumberUtils.toStringDecimal(riskAmount))
        }


        rcyOwedSetting.setLayoutManager(LinearLayoutManager(this))

        // The adapter gets copies of the entries, so limits typed in the list change
        // oweSettingList only when save is pressed. Closing the dialog throws them away.
        val tempOweList = ArrayList<CustomerMaxOweSettingEntity>()
        for (entity in oweSettingList) {
            val tmp = CustomerMaxOweSettingEntity()
            tmp.shop_id = entity.shop_id
            tmp.name = entity.name
            tmp.risk_amount = entity.risk_amount
            tmp.note = entity.note
            tempOweList.add(tmp)
        }
        rcyOwedSetting.setAdapter(CustomerMaxOweSettingAdapter(tempOweList))

        // Commits the dialog. Per-shop mode sets riskAmount to null and shows the sum of the
        // copies, so limits of 100 and 250 show 350. Total mode keeps the typed text.
        btnSave.setOnClickListener {
            isOwed = owed
            isShopOwed = if (svShopOwed.isChecked) "1" else "0"

            val owedAmount: Double
            if (isOwed == "1") {
                if (isOnlyOneShop == "1") {
                    riskAmount = etOwedTotal.text.toString()
                    owedAmount = NumberUtils.toDouble(riskAmount)
                } else {
                    if (svShopOwed.isChecked) {
                        riskAmount = null
                        var temp = 0.0
                        for (entity in tempOweList) {
                            temp += NumberUtils.toDouble(entity.risk_amount)
                        }
                        owedAmount = temp;
                    } else {
                        riskAmount = etOwedTotal.text.toString()
                        owedAmount = NumberUtils.toDouble(riskAmount)
                    }

                }

                findViewById<TextView>(R.id.tv_shop_owed_amount).setText(
                    NumberUtils.toStringDecimal(owedAmount) + "元"
                )
            } else {
                riskAmount = null
                findViewById<TextView>(R.id.tv_shop_owed_amount).setText("无限额")
            }


            // Replaces the stored entries with the edited copies, so the next time the dialog
            // opens it starts from these values.
            oweSettingList.clear()
            oweSettingList.addAll(tempOweList)

            dialog.dismiss()
        }
    }

    /**
     * Stops at once when checkData fails. When the confirm dialog is needed, save runs only from
     * its onConfirm callback, after cyclerIndex has been stored.
     */
    open fun requestSave() {

        if (!checkData()) return

        if (needShowCycleDialog) {
            val dialog = CustomUnpayConfirmDialog.newInstance()
            dialog.setOnClickListener(object : CustomUnpayConfirmDialog.OnClickListener {
                override fun onConfirm(select: Int) {
                    cyclerIndex = select;
                    save()
                }
            })

            dialog.show(supportFragmentManager, "common")
        } else {
            save()
        }
    }

    private fun save() {
        // buildBody runs in whichever branch is chosen. customerId selects the edit endpoint or
        // the create endpoint.
        var observable =
            if (!customerId.isNullOrEmpty())
                CustomerService.editSave(buildBody())
            else
                CustomerService.save(buildBody())

        observable.compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Customer>() {
                // Puts the returned customer into this activity's own intent under
                // "intent_customer" and returns it with RESULT_OK to the screen that called
                // start().
                override fun onSucceed(t: Customer?) {
                    intent.putExtra("intent_customer", t as Serializable)
                    setResult(RESULT_OK, intent)
                    finish()
                }

                override fun showProgressDialog(): Context {
                    return activity
                }

                override fun showToast(): Boolean {
                    return false
                }

                // A failed save shows the server's message as a short toast and keeps the screen
                // open with its input intact.
                override fun onFailed(e: Throwable?, errMsg: String?) {
                    ToastUtils.showShort(errMsg)
                }
            })
    }

    /**
     * Reads the current text of the form views together with the stored state fields. Open, so a
     * subclass can build a different body.
     */
    open fun buildBody(): CustomerSaveParams {
        val params = CustomerSaveParams()

        params.name = findViewById<EditText>(R.id.et_name).text.toString()
        params.phone = findViewById<EditText>(R.id.et_tel).text.toString()
        params.type_id = customerCategory?.type_id ?: ""
        // The enable switch is inverted on the way out: checked sends state "0", unchecked sends
        // "1".
        params.state = if (findViewById<Switch>(R.id.sv_enable).isChecked) "0" else "1"
        params.set_shop_init_amount(if (isShopInitAmount) "1" else "0")
        // Single-shop mode with per-shop amounts copies et_amount into every entry of
        // mShopInitList and fills any empty tdate from "sp_tdate". When the list is empty, no
        // opening amount is sent.
        if (isOnlyOneShop == "1") {
            if (isShopInitAmount) {
                if (mShopInitList.isNotEmpty()) {
                    for (entity in mShopInitList) {
                        entity.init_amount =
                            findViewById<EditText>(R.id.et_amount).text.toString()
                        entity.tdate =
                            if (entity.tdate.isNullOrEmpty()) SpUtils.getString("sp_tdate") else entity.tdate
                    }
                    params.shop_init_amount_list = mShopInitList
                }
            } else {
                // Single-shop mode without per-shop amounts sends et_amount directly, dated from
                // mDetail or else the stored trade date.
                params.init_amount = findViewById<EditText>(R.id.et_amount).text.toString()
                params.tdate =
                    if (mDetail?.tdate.isNullOrEmpty()) SpUtils.getString("sp_tdate") else mDetail?.tdate
            }
        } else {
            if (isShopInitAmount) {
                // 按门店设置期初
                if (mShopInitList.isNotEmpty()) {
                    params.shop_init_amount_list = mShopInitList
                }
            } else {
                // 不按门店设置期初
                params.init_amount = NumberUtils.toStringDecimal(initAmount)
                params.tdate = initDate
                params.init_note = initNote
            }
        }

        params.bill_cycle_val = findViewById<EditText>(R.id.et_cycle).text.toString()
        // The cycle unit is always "1". Only the two cycle values come from the fields, as the
        // integer-filtered text of up to 5 characters.
        params.bill_cycle_unit = "1"
        params.warning_cycle_val = findViewById<EditText>(R.id.et_warn_cycle).text.toString()
        params.set_owed(isOwed)
        params.set_shop_owed(isShopOwed)
        // With per-shop limits, risk_amount is the sum of the per-shop amounts. For example, 200
        // and 300 send toStringDecimal(500.0) along with the list.
        if (isShopOwed == "1") {
            params.custom_shop_amount_list = oweSettingList
            var totalAmount = 0.0;
            for (entity in oweSettingList) {
                totalAmount += NumberUtils.toDouble(entity.risk_amount)
            }
            params.risk_amount = NumberUtils.toStringDecimal(totalAmount)
        } else {
            params.risk_amount = riskAmount;
        }

        params.set_can_debt(if (findViewById<Switch>(R.id.sv_owe_overdue).isChecked) "1" else "0")
        // Sends the reset flag only when the confirm dialog was shown: choice 1 sends an empty
        // string and any other choice sends "1".
        if (needShowCycleDialog) {
            params.set_reset_sell_pay_tdate(if (cyclerIndex == 1) "" else "1")
        }

        params.set_limit_owed(if (findViewById<Switch>(R.id.sv_limit_owed).isChecked) "1" else "0")
        params.set_phone_consistent(if (findViewById<Switch>(R.id.sv_look_bill_limit).isChecked) "1" else "0")
        params.set_no_tax(if (findViewById<Switch>(R.id.sv_tax).isChecked) "1" else "0")
        if (mCarNumberList.isNotEmpty()) {
            params.car_number = mCarNumberList
        }

        // Each related customer carries the data matching the current mode: shop_init_data when
        // per-shop, init_amount otherwise. checkData has already blocked any customer whose mode
        // differs.
        if (relatedCustomersSelectList.isNotEmpty()) {
            val list = java.util.ArrayList<LinkCustomParams>()
            for (customer in relatedCustomersSelectList) {
                val tmp = LinkCustomParams()
                tmp.name = customer.name
                tmp.custom_id = customer.custom_id

                tmp.set_shop_init_amount(if (isShopInitAmount) "1" else "0")

                if (isShopInitAmount) {
                    if (!customer.shop_init_data.isNullOrEmpty())
                        tmp.shop_init_data = customer.shop_init_data
                } else {
                    tmp.init_amount = customer.init_amount
                }

                list.add(tmp)
            }
            params.link_custom_list = list
        }


        // Joins shop ids with commas and cuts the trailing comma, so ids 3 and 7 give "3,7". An
        // empty selection sends "". Single-shop mode leaves shop_ids unset.
        var shopIds = ""
        if (isOnlyOneShop != "1") {
            for (shop in customerSelectList) {
                shopIds += shop.shop_id + ","
            }
            if (shopIds.isNotEmpty()) {
                shopIds = shopIds.substring(0, shopIds.length - 1)
            }
            params.shop_ids = shopIds
        }


        // Maintainer ids are joined with commas and have no trailing comma. user_ids is left unset
        // when no maintainer is selected.
        if (maintainerSelectList.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            for (i in maintainerSelectList.indices) {
                if (i == maintainerSelectList.size - 1) {
                    stringBuilder.append(maintainerSelectList[i].user_id)
                } else {
                    stringBuilder.append(maintainerSelectList[i].user_id)
                    stringBuilder.append(",")
                }
            }
            val user_ids = stringBuilder.toString()
            params.user_ids = user_ids
        }

        params.custom_no = findViewById<EditText>(R.id.et_no).text.toString()
        params.native = findViewById<EditText>(R.id.et_native).text.toString()
        params.note = findViewById<EditText>(R.id.et_note).text.toString()

        // Skips entries without a filename, so only images the upload service returned a filename
        // for are sent.
        if (uploadImageList.isNotEmpty()) {

            val list1 = java.util.ArrayList<UploadImageEntity>()
            for (e in uploadImageList) {
                if (e.filename.isNullOrEmpty()) {
                    continue
                }
                list1.add(e)
            }

            params.images = list1

        }

        // areaId stays null until the picker has been used, while the address text is always sent.
        params.area_id = areaId
        params.address = findViewById<EditText>(R.id.et_address).text.toString()

        if (customerMoreContactInfoList.isNotEmpty()) {
            params.link_man = customerMoreContactInfoList
        }

        // The bank fields are read even while their section is hidden, and then they hold whatever
        // text the layout starts with.
        params.bank_name = findViewById<EditText>(R.id.et_opening_bank).text.toString()
        params.bank_account = findViewById<EditText>(R.id.et_bank_num).text.toString()
        params.bank_username = findViewById<EditText>(R.id.et_establish_name).text.toString()

        return params;
    }

    /**
     * Fails on a blank name or a name longer than 25 characters. It also fails when any related
     * customer's opening-amount mode differs from this customer's mode.
     */
    private fun checkData(): Boolean {
        if (StringUtils.isBlank(
                findViewById<EditText>(R.id.et_name),
                "请输入客户姓名",
                true
            )
        ) return false

        val etName = findViewById<EditText>(R.id.et_name)
        if (etName.text.toString().length > 25) {
            ToastUtils.show("客户名称不能超过25位");
            return false
        }


        val adjustList = ArrayList<Customer>()


        // Collects related customers whose is_shop_init_amount disagrees with the current mode. In
        // per-shop mode, those marked "0" are collected.
        if (isShopInitAmount) {
            for (customer in relatedCustomersSelectList) {
                if (customer.is_shop_init_amount == "0") {
                    adjustList.add(customer)
                }
            }
        } else {
            for (customer in relatedCustomersSelectList) {
                if (customer.is_shop_init_amount == "1") {
                    adjustList.add(customer)
                }
            }
        }

        // Sends the mismatched customers to the adjustment screen and aborts this save. The result
        // branch aligns their modes, and the user then taps save again.
        if (adjustList.isNotEmpty()) {
            CustomInitAmountAdjustActivity.start(
                this,
                etName.text.toString(),
                isShopInitAmount,
                adjustList
            )
            return false
        }

        return true
    }


    companion object {
        /**
         * Opens the form with an optional name to pre-fill. The saved customer comes back for
         * REQUEST_CODE_CUSTOMER.
         */
        fun start(context: Activity, customer_name: String?) {
            val intent = Intent(context, CustomerAddActivity::class.java)
            intent.putExtra("name", customer_name)
            context.startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER);
        }
    }

    /**
     * 获取图片路径
     */
    private fun getImagePath(position: Int): String {
        // A cut image that has not been compressed uploads its cutPath. Any compressed image, cut
        // or not, uploads its compressPath. Otherwise the original path is used.
        val media = selectImage[position]
        val customImagePath: String
        if (media.isCut && !media.isCompressed) {
            // 裁剪过
            customImagePath = media.cutPath
        } else if (media.isCompressed) {
            // 压缩过
            customImagePath = media.compressPath
        } else {
            // 原图
            customImagePath = media.path
        }
        return customImagePath
    }

    private fun getImagePrimaryPath(position: Int): String {
        // The original path, stored as localPath on the uploaded entry whichever file was actually
        // sent.
        val media = selectImage[position]
        return media.path
    }


    /**
     * A missing file shows a toast and stops the chain, so images later in selectImage are not
     * uploaded.
     */
    private fun uploadImageData(position: Int) {
        val file = File(getImagePath(position))
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        uploadImageData(position, file)
    }

    fun uploadImageData(position: Int, file: File) {
        // Uploads with the "customer" category. bindUntilDestroy ends the chain if the screen
        // closes mid-upload.
        UploadService.image(file, "customer")
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Map<String, String>>() {
                public override fun onSucceed(t: Map<String, String>?) {
                    ToastUtils.showShort("上传成功")
                    // A successful call that returns a null map shows the success toast but
                    // neither records the image nor moves on to the next one.
                    if (t != null) {
                        returnUploadImageData(true, position, t)
                    }
                }

                override fun onBefore() {
                    super.onBefore()
                    ToastUtils.showShort("正在上传...")
                }

                override fun onFailed(e: Throwable?, errMsg: String?) {
                    ToastUtils.showShort("上传失败")
                    returnUploadImageData(false, position, null)
                }
            });
    }

    fun returnUploadImageData(
        isSuccess: Boolean,
        position: Int,
        t: Map<String, String>?
    ) {
        // Both path and url take the "url" value, and a missing filename becomes "". buildBody
        // later skips entries with an empty filename.
        if (isSuccess) {
            if (t != null) {
                val entity = UploadImageEntity()
                entity.path = t.get("url")
                entity.url = t.get("url")
                entity.localPath = getImagePrimaryPath(position)
                entity.filename = t.get("filename") ?: ""
                uploadImageList.add(entity)
                uploadImageAdapter?.notifyDataSetChanged()
                // Images upload one at a time: each success starts the next index, so with three
                // images picked the order is 0, 1, 2; a failure goes on with the image after it.
                if (selectImage.size > position + 1) {
                    uploadImageData(position + 1)
                }
            }
        } else {
            // Drops the failed entry from selectImage, so the images after it shift down by one
            // and the next one, now at this index, is uploaded.
            if (selectImage.isNotEmpty() && selectImage.size > 0 && selectImage.size - 1 >= position) {
                selectImage.removeAt(position)
                if (selectImage.size > position) {
                    uploadImageData(position)
                }
            }
        }
    }

    private fun showPermissionDialog() {
        // Once album use has been agreed, the explanation dialog is skipped. Otherwise only a
        // callback index of 2 goes on to the permission request.
        val permissionAlbum = SpUtils.getBoolean("sp_is_album_permission_agree")
        if (permissionAlbum) {
            judgePermission(uploadImageList)
        } else {
            val dialog: PermissionConfirmDialog =
                PermissionConfirmDialog.newInstance(resources.getString(R.string.permission_album_description))
            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(index: Int) {
                    if (index == 2) {
                        judgePermission(uploadImageList)
                    }
                }
            })
            dialog.show(supportFragmentManager, "permission")
        }
    }

    private fun judgePermission(uploadImageList: java.util.ArrayList<UploadImageEntity>) {
        if (activity == null) {
            return
        }

        // At most three images in total, so with one already uploaded the gallery allows two more.
        var maxSelectNum = 3
        if (uploadImageList.isNotEmpty() && uploadImageList.size > 0) {
            maxSelectNum =
                maxSelectNum - uploadImageList.size
        }
        // Requests storage and camera permission together. The gallery opens only when the grant
        // result is true, and its picks return under PictureConfig.CHOOSE_REQUEST.
        RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .subscribe { granted ->
                // 授权后打开相册选择剩余数量的图片
                if (granted) {
                    PictureSelector.create(this as AppCompatActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setMaxSelectNum(maxSelectNum)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                }
            }
    }

    /**
     * Type 1 is maintainers, 2 is shops and 3 is related customers. The "please choose" hint shows
     * only while that list is empty, and any other type does nothing.
     */
    protected fun setEmptyAttr(type: Int) {
        if (type == 1) {
            val select_tv = findViewById<TextView>(R.id.tv_maintainer_select)
            if (maintainerSelectList.isEmpty()) {
                select_tv.hint = "请选择"
            } else {
                select_tv.hint = null
            }
        } else if (type == 2) {
            val select_tv = findViewById<TextView>(R.id.tv_shop_select)
            if (customerSelectList.isEmpty()) {
                select_tv.hint = "请选择"
            } else {
                select_tv.hint = null
            }
        } else if (type == 3) {
            val select_tv = findViewById<TextView>(R.id.tv_related_customers)
            if (relatedCustomersSelectList.isEmpty()) {
                select_tv.hint = "请选择"
            } else {
                select_tv.hint = null
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so every selection is kept. Each branch below
        // handles one request code and returns.
        if (resultCode != RESULT_OK) {
            return
        }

        if (Constant.REQUEST_CODE_CUSTOMER_CATEGORY_LIST != null && requestCode == Constant.REQUEST_CODE_CUSTOMER_CATEGORY_LIST && data != null) {
            customerCategory =
                data.getSerializableExtra("customerCategory") as CustomerCategory
            findViewById<TextView>(R.id.tv_category).setText(customerCategory?.name)
            return
        }

        if (Constant.REQUEST_CODE_SHOP_INIT_AMOUNT != null && requestCode == Constant.REQUEST_CODE_SHOP_INIT_AMOUNT && data != null) {

            // Replaces all opening-amount state with the returned values. mShopInitList becomes
            // the returned list object, and the summary is recomputed as in getValidShopState's
            // multi-shop branch.
            isShopInitAmount = data.getBooleanExtra("isShopInitAmount", false)
            mShopInitList = data.getSerializableExtra("data") as ArrayList<ShopInitAmount>
            initAmount = data.getStringExtra("initAmount")
            initDate = data.getStringExtra("initDate")
            initNote = data.getStringExtra("initNote")

            var initAmount =
                0.0
            if (isShopInitAmount) {
                for (entity in mShopInitList) {
                    initAmount += NumberUtils.toDouble(entity.init_amount)
                }
            } else {
                initAmount = NumberUtils.toDouble(this@CustomerAddActivity.initAmount)
            }

            if (NumberUtils.toDouble(initAmount) == 0.0) {
                findViewById<TextView>(R.id.tv_shop_init).setText(null)
            } else {
                findViewById<TextView>(R.id.tv_shop_init).setText(
                    NumberUtils.toStringDecimal(initAmount) + "元"
                )
            }

            return
        }

        if (Constant.REQUEST_CODE_EMPLOYEE_LIST != null && requestCode == Constant.REQUEST_CODE_EMPLOYEE_LIST && resultCode == RESULT_OK) {
            // A missing "selectList" keeps the current maintainers but still refreshes the hint.
            val selectAdminList =
                data?.getSerializableExtra("selectList") as ArrayList<Employee>?
            if (selectAdminList != null) {
                maintainerSelectList.clear()
                maintainerSelectList.addAll(selectAdminList)
                maintainerSelectAdapter.notifyDataSetChanged()
            }
            setEmptyAttr(1)
            return
        }

        if (Constant.REQUEST_CODE_CAR_NUMBER_LIST != null && requestCode == Constant.REQUEST_CODE_CAR_NUMBER_LIST && data != null) {
            // Replaces the stored list and shows it joined by commas without a trailing comma, so
            // two plates show as "A,B".
            val mCarNumberList =
                data.getSerializableExtra("datas") as ArrayList<String>
            this@CustomerAddActivity.mCarNumberList = mCarNumberList
            var carNumberList = ""
            for (i in mCarNumberList.indices) {
                var carNumber = mCarNumberList[i]
                if (i < mCarNumberList.size - 1) {
                    carNumber += ","
                }
                carNumberList += carNumber
            }
            findViewById<TextView>(R.id.tv_car_number).setText(carNumberList)
            return
        }

        if (Constant.REQUEST_CODE_FOR_CUSTOMER_SHOP_SELECT != null && requestCode == Constant.REQUEST_CODE_FOR_CUSTOMER_SHOP_SELECT) {
            // A null shop list leaves the selection unchanged, and the hint is refreshed either
            // way.
            val selectShopList =
                data?.getSerializableExtra("selectList") as ArrayList<Shop>?
            if (selectShopList != null) {
                customerSelectList.clear()
                customerSelectList.addAll(selectShopList)
                customerSelectAdapter.notifyDataSetChanged()
            }
            setEmptyAttr(2)
            return
        }

        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // onResult Callback
            val selectList = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
            if (selectList.isNotEmpty() && selectList.size > 0) {
                selectImage.clear()
                selectImage.addAll(selectList)
                uploadImageData(0)
            }
            return
        }


        if (Constant.REQUEST_CODE_RELATED_CUSTOMERS != null && requestCode == Constant.REQUEST_CODE_RELATED_CUSTOMERS && resultCode == RESULT_OK) {
            // Replaces the related customers with the returned selection and refreshes their chips
            // and hint.
            val selectList = data?.getSerializableExtra("selectList") as ArrayList<Customer>?
            if (selectList != null) {
                relatedCustomersSelectList.clear()
                relatedCustomersSelectList.addAll(selectList)
                relatedCustomersSelectAdapter.notifyDataSetChanged()
            }
            setEmptyAttr(3)
            return
        }

        if (Constant.REQUEST_CODE_CUSTOMER_MORE_CONTACT_INFO != null && requestCode == Constant.REQUEST_CODE_CUSTOMER_MORE_CONTACT_INFO && resultCode == RESULT_OK) {
            // Replaces the extra contacts when a list comes back, and keeps them when no list
            // comes back.
            val infoList = data?.getSerializableExtra("infoList") as ArrayList<CustomerMoreContactInfoEntity>?
            if (infoList != null) {
                customerMoreContactInfoList.clear()
                customerMoreContactInfoList.addAll(infoList)
            }
            return
        }

        if (Constant.REQUEST_CODE_CUSTOMER_INIT_AMOUNT_ADJUST != null && requestCode == Constant.REQUEST_CODE_CUSTOMER_INIT_AMOUNT_ADJUST && resultCode == RESULT_OK) {
            // Per-shop adjustment sets every related customer to per-shop mode and builds its
            // shop_init_data from non-header rows with the same custom_id. A customer with no
            // matching rows gets an empty list.
            if (data != null && data.getBooleanExtra("isShopInit", false)) {
                val selectList =
                    data.getSerializableExtra("adjustList") as ArrayList<CustomerShopInitListItemEntity>?

                for (customer in relatedCustomersSelectList) {
                    customer.set_shop_init_amount("1")
                    val initAmountList = java.util.ArrayList<ShopInitAmount>()
                    if (selectList != null) {
                        for (entity in selectList) {
                            if (!entity.isHeader && customer.custom_id == entity.customerShopInitItemEntity?.custom_id) {
                                val userShopInitAmount = ShopInitAmount()
                                userShopInitAmount.shop_id = entity.customerShopInitItemEntity?.shop_id
                                userShopInitAmount.init_amount =
                                    entity.customerShopInitItemEntity?.init_amount
                                initAmountList.add(userShopInitAmount)
                            }
                        }
                    }
                    customer.shop_init_data = initAmountList
                }
            } else {
                // Single-amount adjustment sets a related customer to "0" and copies its
                // init_amount only when its custom_id appears in the returned list.
                val selectList = data?.getSerializableExtra("adjustList") as java.util.ArrayList<Customer>?


                for (c in relatedCustomersSelectList) {
                    if (selectList != null) {
                        for (customer in selectList) {
                            if (c.custom_id == customer.custom_id) {
                                c.set_shop_init_amount("0")
                                c.init_amount = customer.init_amount
                            }
                        }
                    }
                }
            }
        }

    }

}
