/*
 * Loads every product on one board from the stock service, lets the user edit each row, and passes
 * the edited list on to the next sales step. start() packs the launch extras, initView() reads
 * them back and wires the list, and onLoad() fetches the board, normalizes each item and computes
 * its amount with count(item). Rows are edited through one of three keyboard dialogs, which write
 * back via replaceProduct(), or through the inline price keyboard bound to inputEditText by
 * setTextView(). Every edit path ends in count(), which refreshes the totals from boardWholeList,
 * the list shared with the adapter. Confirming either returns the list as an activity result or
 * caches it as JSON and opens the sales order screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodLevelEditEntity
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ProductBoardWholeEntity
import cn.solsarex.android.saas.sales_only.entity.SalesPriceUnitManagementEntity
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import cn.solsarex.android.saas.sales_only.ui.widget.BoardWholeSellAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ProductLevelSelectAdapter
import cn.solsarex.android.saas.sales_only.util.CloneObjectUtils
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.JsonCacheUtils
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit

import kotlinx.android.synthetic.main.activity_board_whole_sell.*

import java.io.Serializable

/**
 * 板号详情Activity
 * 整板销售
 */
class BoardWholeSellActivity : ToolbarActivity() {

    /*价格输入框*/
    private val inputEditText: EditText by lazy {
        // This EditText is never placed in the layout. It exists only as the target of the custom
        // keyboard in showPriceEditDialog(), and it mirrors whatever is typed into the row's price
        // TextView. Being lazy, it is created the first time setTextView() touches it.
        EditText(this).apply {
            // The input filter is configured with 2 digits, which governs the decimal part the
            // user can type.
            filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
            // The watcher also fires when setTextView() calls setText(). Selecting a row therefore
            // rewrites that item's price and amount from the loaded text, even before any key is
            // pressed.
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChange(s: CharSequence?) {
                    currentEditTextView?.text = s?.toString()
                    // The position is set by setTextView() before any text is set. If getItem()
                    // returns null for that position, the item update is skipped, but the totals
                    // below are still refreshed.
                    val item = boardWholeSellAdapter.getItem(currentEditTextViewPosition)
                    item?.let {
                        // This is the same custom-template test used in onLoad(). When it holds,
                        // the typed value is the sales price and the amount is sales_number ×
                        // sales_price, e.g. 12 × 3.5 gives 42.
                        val isFix = "2" == SystemSettingsUtils.getSellTemplateId()
                                && TransformUtil.isCalibration(item.ifFixed)
                                && item.compute_price_unit_id != "0"
                        if (isFix) {
                            item.sales_price = s?.toString()
                            item.amount = NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.toString(item.sales_number), NumberUtils.toString(item.sales_price)))
                        } else {
                            // The flag tells UnitUtils whether the item is in fixed or fixed
                            // multi-unit mode. The typed text is stored through that inverse
                            // conversion, and the amount is then recomputed by count(item).
                            val isFlatNumberMode = TransformUtil.isFixed(item.ifFixed) || TransformUtil.isFixedMultiUnit(item.ifFixed)
                            item.price = UnitUtils.getPriceWithUnitInverse(isFlatNumberMode, s?.toString())
                            item.amount = count(item)
                        }
                    }
                    // The screen totals are recalculated after every keystroke, so they always
                    // match the row being edited.
                    count()
                }
            })
        }
    }
    /*是否是代存*/
    private var isAgentSell: Int = 0
    /*批次号*/
    private var batchNumber: String? = null//批次号
    /*仓库id*/
    private var warehouseId: String? = null
    /*板号id*/
    private var boardId: String? = null//板号id
    /*定制ID*/
    var custom_id: String? = null

    /**
     * This is the same list instance handed to the adapter in initView(). Any add, remove or
     * replace here must be followed by a notify call for the list view to update.
     */
    private var boardWholeList: ArrayList<GoodsItem> = arrayListOf()
    internal lateinit var boardWholeSellAdapter: BoardWholeSellAdapter
    /**
     * The TextView and position of the row currently edited with the inline keyboard. Both are
     * assigned only in setTextView().
     */
    internal var currentEditTextView: TextView? = null
    internal var currentEditTextViewPosition: Int = 0
    /*舍入方式*/
    var roundingType: String? = null
    /*舍入设置*/
    var roundingMethod: String? = null
    /*舍入位*/
    var precision: String? = null

    /**
     * start() is the only entry point shown. The extra keys written here must match the ones
     * initView() reads back.
     */
    companion object {
        fun start(context: Activity?, isSalesBrevity: Boolean, is_agent_sell: Int, batch_number: String?, warehouse_id: String?, board_id: String?, roundingType: String?, roundingMethod: String?, precision: String?, custom_id: String?) {
            val intent = Intent(context, BoardWholeSellActivity::class.java)
            intent.putExtra("isSalesBrevity", isSalesBrevity)
            intent.putExtra("IsAgentSell", is_agent_sell)
            intent.putExtra("BatchNumber", batch_number)
            intent.putExtra("WarehouseId", warehouse_id)
            intent.putExtra("BoardId", board_id)
            intent.putExtra("custom_id", custom_id)
            intent.putExtra("rounding_type", roundingType)
            intent.putExtra("rounding_method", roundingMethod)
            intent.putExtra("precision", precision)
            // 极简模式下等待返回结果；普通模式下直接跳转
            if (isSalesBrevity) {
                context?.startActivityForResult(intent, Constant.REQUEST_CODE_GOODS_LIST)
            } else {
                context?.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_whole_sell)
        // initView() must run before onLoad(), because the load callback uses
        // boardWholeSellAdapter, a lateinit field that initView() assigns.
        initView()
        onLoad()
    }

    private fun initView() {
        setToolbarTitle("整板销售")
        // A missing extra defaults to 0, which the rest of the class treats as the non-agent case.
        isAgentSell = intent.getIntExtra("IsAgentSell", 0)
        batchNumber = intent.getStringExtra("BatchNumber")
        warehouseId = intent.getStringExtra("WarehouseId")
        boardId = intent.getStringExtra("BoardId")
        custom_id = intent.getStringExtra("custom_id")
        roundingType = intent.getStringExtra("rounding_type")
        roundingMethod = intent.getStringExtra("rounding_method")
        precision = intent.getStringExtra("precision")


        rcy_board_whole.layoutManager = LinearLayoutManager(this)
        boardWholeSellAdapter = BoardWholeSellAdapter(boardWholeList)
        rcy_board_whole.adapter = boardWholeSellAdapter
        // Tapping a whole row opens the full edit dialog and hides the inline price keyboard, so
        // only one editor is visible at a time.
        boardWholeSellAdapter.setOnItemClickListener { adapter, view, i ->
            val goodsItem = adapter.getItem(i) as GoodsItem
            showProductEditDialog(i, goodsItem)
            fl_keyboard.visibility = View.GONE
        }

        // Only these four child views deliver child clicks to the listener below.
        boardWholeSellAdapter.addChildClickViewIds(R.id.tv_name, R.id.tv_delete, R.id.tv_copy, R.id.rl_goods_price)
        boardWholeSellAdapter.setOnItemChildClickListener { adapter, view, i ->
            var goodsItem = adapter.getItem(i) as GoodsItem
            // If the adapter reports the item as out of stock, every child action on it (price,
            // copy, delete, name) is ignored. The only exception is when the stored shop settings
            // have no_batch_cancel_stock equal to "1"; missing settings also block the action.
            if (boardWholeSellAdapter.checkProductNoStock(goodsItem)) {
                val shopSetEntity = SpUtils.get<ShopSetEntity>("sp_shop_settings", ShopSetEntity::class.java)
                if (shopSetEntity?.no_batch_cancel_stock != "1") {
                    return@setOnItemChildClickListener
                }
            }
            when (view.id) {
                R.id.rl_goods_price -> {
                    setTextView(i)
                }
                R.id.tv_copy -> {
                    // The result of cloneObject is inserted directly after the source row. The
                    // whole list is then redrawn, because every later position shifts by one.
                    boardWholeList.add(i + 1, CloneObjectUtils.cloneObject(goodsItem))
                    boardWholeSellAdapter.notifyDataSetChanged()
                    count()
                }
                R.id.tv_delete -> {
                    fl_keyboard.visibility = View.GONE
                    // The inline keyboard is hidden before the row is removed. This keeps it from
                    // staying open for a price field whose row may no longer exist.
                    boardWholeList.removeAt(i)
                    boardWholeSellAdapter.notifyDataSetChanged()
                    count()
                }
                R.id.tv_name -> {
                    // The level picker opens only when the item has at least one level, and
                    // product_level_state is exactly "0". Otherwise the edit dialog opens
                    // directly.
                    if (goodsItem.product_level != null && goodsItem.product_level!!.size > 0 && !TextUtils.isEmpty(goodsItem.product_level_state) && goodsItem.product_level_state == "0") {
                        showProductLevelPopup(i, goodsItem)
                    } else {
                        showProductEditDialog(i, goodsItem)
                    }
                    fl_keyboard.visibility = View.GONE
                }
            }
        }
        tv_confirm.setOnClickListener {
            // With an empty list, checkData() shows a toast and nothing is submitted.
            if (!checkData())
                return@setOnClickListener
            for (product in boardWholeList) {
                // Fixed multi-unit products that have no unit yet get the first unit_list entry
                // with level "1". If no entry has that level, unit_id stays empty. The !! throws
                // if unit_list is null.
                if (TransformUtil.isFixedMultiUnit(product.ifFixed) and TextUtils.isEmpty(product.unit_id)) {
                    for (unit in product.unit_list!!) {
                        if (unit.level == "1") {
                            product.unit_id = unit.unit_id
                            product.unit_name = unit.name
                            product.unit_level = "1"
                            break
                        }
                    }
                }
            }
            // The flag is read from the launching intent. In brevity mode the list goes back to
            // the caller as a Serializable "cart_list". Otherwise it is written to
            // productList.json and the sales order screen is opened with "parallel".
            if (intent.getBooleanExtra("isSalesBrevity", false)) {
                val intent = Intent()
                intent.putExtra("cart_list", boardWholeList as Serializable?)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                JsonCacheUtils.saveJsonToCache(this@BoardWholeSellActivity, "productList.json", JsonUtils.toJson(boardWholeList))
                SalesOrderActivityNew.startActivity(this, "parallel")
            }
        }
    }

    private fun onLoad() {
        // The board is identified by the agent flag, batch number, warehouse id and board id, all
        // taken from the launch extras. The request is tied to this activity's lifetime by
        // bindUntilDestroy().
        StockService().getBoardAllProductList(isAgentSell, batchNumber, warehouseId, boardId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ProductBoardWholeEntity?>() {
                    override fun onSucceed(t: ProductBoardWholeEntity?) {
                        if (t != null) {
                            tv_board_number.text = "板号：" + t.board_number
                            // For agent sales the header shows the owner name and the batch number
                            // separated by two spaces; otherwise it shows the batch number alone.
                            val batchNumberText = if (isAgentSell == 0) {
                                t.batch_number
                            } else {
                                t.owner_name + "  " + t.batch_number
                            }
                            tv_batch_number.text = batchNumberText
                            // The list is cleared before the new items are added, so a repeated
                            // load replaces rows instead of appending them.
                            boardWholeList.clear()
                            t.product?.let {
                                for (item in it) {
                                    // The loaded quantity and weight are kept as doubles in the
                                    // max fields before the string fields are reformatted by
                                    // toStringDecimal.
                                    item.maxPackageValue = NumberUtils.toDouble(item.packageValue)
                                    item.packageValue = NumberUtils.toStringDecimal(item.packageValue)
                                    item.maxWeight = NumberUtils.toDouble(item.weight)
                                    item.weight = NumberUtils.toStringDecimal(item.weight)
                                    // The board's batch number is stored as batch_number for own
                                    // stock and as container_no for agent stock. If it is null,
                                    // neither field is touched.
                                    t.batch_number?.let { batchNumber ->
                                        if (isAgentSell == 0) {
                                            item.batch_number = batchNumber
                                        } else {
                                            item.container_no = batchNumber
                                        }
                                    }
                                    //定制功能
                                    val isFix = "2" == SystemSettingsUtils.getSellTemplateId() && TransformUtil.isCalibration(item.ifFixed) && item.compute_price_unit_id != "0"
                                    //定制整板的金额的修改
                                    if (isFix) {
                                        // The unit request is asynchronous and only fills the
                                        // compute price unit. The amount on the next line uses
                                        // sales_number and sales_price already on the item, so it
                                        // does not wait for that request.
                                        getComputePriceUnitList(item)
                                        item.amount = NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.toString(item.sales_number), NumberUtils.toString(item.sales_price)))
                                    } else {
                                        //重新计算金额
                                        item.amount = count(item)
                                    }
                                }
                                // Items are added only after the loop, so the adapter never shows
                                // half-normalized rows.
                                boardWholeList.addAll(it)
                            }
                            boardWholeSellAdapter.notifyDataSetChanged()
                            count()
                        }
                    }

                    // Supplies this activity as the context for the progress dialog that
                    // HttpObserver shows during the request.
                    override fun showProgressDialog(): Context = this@BoardWholeSellActivity
                })
    }

    private fun showProductLevelPopup(initPosition: Int, goodsItem: GoodsItem) {
        val spinnerPop = ProductMultiUnitSelectPop(activity)
        // The adapter is given the item's current level id so that level can be marked as
        // selected.
        val adapter = ProductLevelSelectAdapter(goodsItem.product_level)
        adapter.setSelectLevelId(goodsItem.product_level_id)
        adapter.setOnItemClickListener { adapter, view, i ->
            val levelEditEntity = adapter.getItem(i) as GoodLevelEditEntity?
            if (TextUtils.isEmpty(goodsItem.product_level_id) && levelEditEntity != null) {
                // The level price replaces the item price only for non-agent items with no batch
                // number, with is_batch_sell equal to "0", and with a level price above zero.
                if (!goodsItem.isAgent && TextUtils.isEmpty(goodsItem.batch_number) && goodsItem.is_batch_sell == "0" && NumberUtils.toDouble(levelEditEntity.price) > 0) {
                    goodsItem.price = levelEditEntity.price
                }
                goodsItem.product_level_id = levelEditEntity.level_id
                goodsItem.product_level_name = levelEditEntity.name
                boardWholeSellAdapter.notifyItemChanged(initPosition)
                spinnerPop.dismiss()
                boardWholeSellAdapter.notifyItemChanged(initPosition)
                // After a level is chosen, editing continues straight into the quantity and price
                // dialog for the same row.
                showProductEditDialog(initPosition, goodsItem)
            }
        }
        spinnerPop.setAdapter(adapter)
        spinnerPop.setTitle(goodsItem.name)
        spinnerPop.show(rcy_board_whole)

    }

    /**
     * The dialog is chosen as follows. Calibration items under template "2" get the customized
     * keyboard, fixed multi-unit items get the multi-unit keyboard, and all others get
     * KeyboardHelper_Sale_New.
     */
    private fun showProductEditDialog(position: Int, goodsItem: GoodsItem) {
        if (TransformUtil.isCalibration(goodsItem.ifFixed) && "2" == SystemSettingsUtils.getSellTemplateId()) {
            val keyboardHelperSale = KeyboardHelperSaleCustomized()
            // Each dialog is created with the subtotal-modified setting, the warehouse and the
            // three rounding values from the launch extras. The listener is attached after show(),
            // and only its confirm callback changes the list.
            keyboardHelperSale.createDialog(this@BoardWholeSellActivity, goodsItem, SalesSettingsUtils.isSubtotalsModified(), 0, warehouseId, roundingType, roundingMethod, precision, true).show()
            keyboardHelperSale.setOnClickListener(object : KeyboardHelperSaleCustomized.OnClickListener {
                override fun remove(goodsItem: GoodsItem?) {}
                override fun onConfirm(item: GoodsItem) {
                    replaceProduct(position, item)
                }
            })
        } else {
            if (TransformUtil.isFixedMultiUnit(goodsItem.ifFixed)) {
                val keyboardHelper = KeyBoardHelperMultiUnit()
                keyboardHelper.createDialog(this@BoardWholeSellActivity, goodsItem, SalesSettingsUtils.isSubtotalsModified(), 0, warehouseId, roundingType, roundingMethod, precision, true, custom_id).show()
                keyboardHelper.setOnClickListener(object : KeyBoardHelperMultiUnit.OnClickListener {
                    override fun onConfirm(item: GoodsItem) {
                        replaceProduct(position, item)
                    }
                })
            } else {
                val keyboardHelper = KeyboardHelper_Sale_New()
                keyboardHelper.createDialog(this@BoardWholeSellActivity, goodsItem, SalesSettingsUtils.isSubtotalsModified(), 0, warehouseId, roundingType, roundingMethod, precision, true, custom_id).show()
                keyboardHelper.setOnClickListener(object : KeyboardHelper_Sale_New.OnClickListener {
                    override fun onConfirm(entity: GoodsItem) {
                        replaceProduct(position, entity)
                    }

                    // An empty remove handler means removal requested from this dialog leaves the
                    // row in place. Rows are deleted only through tv_delete.
                    override fun remove(entity: GoodsItem) {

                    }
                })
            }
        }
    }

    /**
     * The edited item replaces the row at the same position. This relies on the position captured
     * when the dialog opened still pointing at that row.
     */
    private fun replaceProduct(position: Int, entity: GoodsItem) {
        boardWholeList.removeAt(position)
        boardWholeList.add(position, entity)
        boardWholeSellAdapter.notifyItemChanged(position)
        count()
    }

    /**
     * 获取结算单位
     */
    private fun getComputePriceUnitList(item: GoodsItem) {
        // Fetches the compute price units and, on success, fills the item's unit from the first
        // list entry. Nothing changes if the list is empty.
        SystemConfigService.getComputePriceUnitList()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<SalesPriceUnitManagementEntity>?>() {
                    override fun onSucceed(t: ListData<SalesPriceUnitManagementEntity>?) {
                        t?.let {
                            val priceUnitList: MutableList<SalesPriceUnitManagementEntity>? = it.list
                            if (priceUnitList != null && priceUnitList.isNotEmpty()) {
                                // Called from onLoad() only when compute_price_unit_id is not "0",
                                // so in practice this fills items whose unit id is empty.
                                if (TextUtils.isEmpty(item.compute_price_unit_id) || "0" == item.compute_price_unit_id) {
                                    item.compute_price_unit_id = priceUnitList[0].unit_id
                                    item.compute_price_unit_name = priceUnitList[0].unit_name
                                }
                            }
                        }
                    }
                })

    }

    /**
     * The count text joins the total piece count, "件", the total net weight and the configured
     * weight unit, e.g. 12件350.5 followed by the unit. The total amount is the sum from GoodUtil,
     * formatted as money.
     */
    internal fun count() {
        val has_goods = StringBuilder()
        has_goods.append(GoodUtil.getTotalCount(boardWholeList))
        has_goods.append("件")
        has_goods.append(GoodUtil.getTotalNetWeight(boardWholeList))
        has_goods.append(SystemSettingsUtils.getWeightUnit())
        tv_total_number.text = has_goods
        tv_total_amount.text = NumberUtils.toStringDecimal(GoodUtil.getGoodsTotalPrice(boardWholeList)).formatMoneyText(false)
    }

    private fun checkData(): Boolean {
        if (boardWholeList.isEmpty()) {
            ToastUtils.showShort("请选择商品")
            return false
        }
        return true
    }

    /**
     * The keyboard layout is inflated and attached to inputEditText only while fl_keyboard is
     * empty. Later calls just make the existing keyboard visible.
     */
    private fun showPriceEditDialog() {
        if (fl_keyboard.childCount == 0) {
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.layout_keyboard_base, null)
            val keyBoardView = view.findViewById<KeyBoardView_Base>(R.id.keyboard_view)
            val keyboardHelper = KeyboardHelper_Base(this, keyBoardView)
            keyboardHelper.setXml(R.xml.keyboardnumber3)
            keyboardHelper.attachTo(inputEditText)
            fl_keyboard.addView(view)
            keyboardHelper.setOnClickListener(object : KeyboardHelper_Base.OnClickListener {
                override fun onAdd() {

                }

                override fun onFinish() {
                    fl_keyboard.visibility = View.GONE
                }

                override fun onMul() {

                }

                override fun onSub() {

                }

                // "Next" moves inline editing to the following row. On the last row it shows a
                // toast and hides the keyboard instead.
                override fun onNext() {
                    if (currentEditTextViewPosition >= boardWholeSellAdapter.data.size - 1) {
                        ToastUtils.showShort("已经是最后一个了")
                        fl_keyboard.visibility = View.GONE
                    } else {
                        setTextView(currentEditTextViewPosition + 1)
                    }
                }
            })
        }
        fl_keyboard.visibility = View.VISIBLE
    }

    private fun setTextView(position: Int) {
        // findViewByPosition returns null for rows that are not laid out, so only on-screen rows
        // are recolored. If the target row is off screen, nothing is selected.
        for (i in 0 until boardWholeSellAdapter.data.size) {
            val layout = rcy_board_whole.getLayoutManager()?.findViewByPosition(i) as? LinearLayout
            if (layout != null) {
                val rl_goods_price = layout.findViewById<RoundRelativeLayout>(R.id.rl_goods_price)
                val tv_goods_price = layout.findViewById<TextView>(R.id.tv_goods_price)
                // The row whose price view carries a tag equal to position gets a red border and
                // becomes the current edit target. Every other visible row is reset to the grey
                // background.
                if (tv_goods_price.tag == position) {
                    rl_goods_price.setRvBackgroundColor(ContextCompat.getColor(this, R.color.transparent), ContextCompat.getColor(this, R.color.color_F40C0C))
                    currentEditTextViewPosition = position
                    currentEditTextView = tv_goods_price
                    // A price that parses to zero, such as "0.00", leaves the input empty, so
                    // typing starts fresh. Any other value is copied in and passes through the
                    // text watcher.
                    if (NumberUtils.toDouble(tv_goods_price.text) != 0.toDouble()) {
                        inputEditText.setText(tv_goods_price.text)
                    } else {
                        inputEditText.setText(null)
                    }
                    showPriceEditDialog()
                    // Scrolling to the row after the target helps keep the edited row visible
                    // above the keyboard.
                    rcy_board_whole.scrollToPosition(position + 1)
                } else {
                    rl_goods_price.setRvBackgroundColor(ContextCompat.getColor(this, R.color.color_F3F4F6), ContextCompat.getColor(this, R.color.color_F3F4F6))
                }
            }
        }
    }

    /**
     * Fixed and fixed multi-unit items use packageValue × price; all others use (weight − tare) ×
     * price. The commission is then added. For example, weight 100, tare 5, price 2 and commission
     * 10 give 95 × 2 + 10 = 200. That value is rounded with the launch rounding settings and
     * formatted by getDiscountValue using the precision type.
     */
    private fun count(goodsItem: GoodsItem): String {
        val package_value = NumberUtils.toString(goodsItem.packageValue)
        val weight = NumberUtils.toString(goodsItem.weight)
        val tare = NumberUtils.toString(goodsItem.tare)
        val price = NumberUtils.toString(goodsItem.price)
        val amount = NumberUtils.toString(getTotalCommission(goodsItem))
        val isFlatFrameMode = TransformUtil.isFixed(goodsItem.ifFixed) or TransformUtil.isFixedMultiUnit(goodsItem.ifFixed)
        val dAmount: Double = if (isFlatFrameMode) { //如果是定框
            NumberUtils.add(NumberUtils.mul(package_value, price), amount)
        } else {
            NumberUtils.add(NumberUtils.mul(NumberUtils.sub(weight, tare), price), amount)
        }
        //应收款

        val totalAmount = UnitUtils.getSubTotalAmount(roundingType, roundingMethod, precision, dAmount)

        val discountValue = GoodUtil.getDiscountValue(GoodUtil.getPrecisionType(roundingType, precision), NumberUtils.toString(totalAmount))
        return discountValue

    }


    /**
     * Commission is computed from the item's string fields. Non-agent items always use
     * packageValue × commissionWithUnit. Agent items depend on custom_commission_unit.
     */
    private fun getTotalCommission(goodsItem: GoodsItem): Double {
        val package_value = NumberUtils.toString(goodsItem.packageValue)
        val weight = NumberUtils.toString(goodsItem.weight)
        val tare = NumberUtils.toString(goodsItem.tare)
        val price = NumberUtils.toString(goodsItem.price)
        //小单位佣金
        var commission = NumberUtils.toString(goodsItem.commissionWithUnit)
        //代销按计佣单位计算佣金
        if (goodsItem.isAgent) {
            // 计佣单位为斤且未开启公斤时，佣金乘以2
            if (goodsItem.custom_commission_unit == "1" && !SystemSettingsUtils.isOpenKg()) {
                commission = NumberUtils.toString(NumberUtils.mul(commission, "2"))
            }
            if (goodsItem.custom_commission_unit == "1") {//计佣单位-斤
                // For example, weight 50, tare 2 and commission 0.2 give 48 × 0.2 = 9.6. The
                // commission here is the value after the possible doubling above.
                return NumberUtils.mul(NumberUtils.sub(weight, tare), commission)
            } else if (goodsItem.custom_commission_unit == "2") {//计佣单位-个/件
                return NumberUtils.mul(package_value, commission)
            } else if (goodsItem.custom_commission_unit == "3") {//计佣单位-按金额比例
                //定框 佣金=包装数*单价*佣金*0.01
                val isFlatFrameMode = TransformUtil.isFixed(goodsItem.ifFixed) or TransformUtil.isFixedMultiUnit(goodsItem.ifFixed)
                return if (isFlatFrameMode) { //如果是定框
                    // This is a percentage of the goods value. Package 10, price 5 and commission
                    // 3 give 10 × 5 × 3 × 0.01 = 1.5. Non-fixed items use the net weight in place
                    // of the package count.
                    NumberUtils.mul(package_value, price, commission, "0.01")
                } else {
                    NumberUtils.mul(NumberUtils.sub(weight, tare), price, commission, "0.01")
                }

            } else {//其他计佣单位 佣金为0
                return 0.0
            }
        } else {
            return NumberUtils.mul(package_value, commission)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for REQUEST_CODE_ORDER_NEWS whose data has isSave set to true closes
        // this screen. Any other result keeps it open.
        if (requestCode == Constant.REQUEST_CODE_ORDER_NEWS && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("isSave", false)) {
                finish()
            }
        }
    }
}
