/*
 * Shows the day's trace records and lets the user open one sales order, edit it and save it back.
 * A record opens either by tapping a row or by typing its number into the custom-keyboard field,
 * and requestDetail then loads the order into updateView. mViewType switches the screen between
 * the list (0) and the order detail (1). Product edits replace entries in goodsItems, which the
 * product adapter shares, and recompute detail.selling_amount. mChangeFlag records unsaved edits
 * so that Back asks for confirmation. Adding products sends the list to another screen through the
 * cache file productList.json, and onActivityResult reads that file back and then deletes it.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodItemParams
import cn.solsarex.android.saas.sales_only.entity.GoodLevelEditEntity
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams
import cn.solsarex.android.saas.sales_only.entity.TraceList
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.ProductLevelSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.TraceListAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.sales.GoodsSalesAdapterNew
import cn.solsarex.android.saas.sales_only.util.ClickUtils
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.JsonCacheUtils
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo.KeyboardHelper_Sale_New_FIFO
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine

import com.chhd.customkeyboard.CustomKeyboard
import com.chhd.customkeyboard.builder.InsertBuilder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

class WeightActivity : ProgressActivity() {
    /**
     * Last trace number submitted from the keyboard field.
     */
    private var traceNo: String = ""
    /**
     * The same list instance backs TraceListAdapter, so refreshes must change it in place rather
     * than reassign it.
     */
    var list: ArrayList<TraceList> = arrayListOf()
    private var adapter: TraceListAdapter? = null
    /**
     * Set only by updateView. Adding products, editing, discount and save all read it, so they
     * must run after an order has been loaded.
     */
    private lateinit var detail: SalesOrder
    /**
     * 0 shows the trace list and 1 shows the order detail. onBackPressed also treats 2 as a detail
     * state.
     */
    private var mViewType = 0
    /**
     * Kept as fields so that a board selection returned in onActivityResult can reach the helper
     * whose dialog is open.
     */
    private var keyboardHelperSaleNew: KeyboardHelper_Sale_New? = null
    private var keyBoardHelperMultiUnit: KeyBoardHelperMultiUnit? = null
    /**
     * Shared with goodsSalesAdapterNew, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private val goodsItems: ArrayList<GoodsItem> = arrayListOf()
    /**
     * Current whole-order discount. It starts from the server's discount_value and is replaced by
     * RoundDialog results.
     */
    private var discountAmount = 0.0
    /**
     * True once anything differs from the loaded order. updateView resets it.
     */
    private var mChangeFlag = false
    /**
     * Blocks a second save while one request is still pending. Both the success and failure
     * callbacks clear it.
     */
    private var mSubmitFlag = false

    override fun onCreateContentResId(): Int = R.layout.activity_weight

    override fun onInit(savedInstanceState: Bundle?) {

        setToolbarContainer(LayoutInflater.from(this).inflate(R.layout.view_toolbar_collect_home, null))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.iv_refresh).setOnClickListener { getTraceList() }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Ignores rapid repeated taps before saving. mSubmitFlag adds a second guard once a
            // request is in flight.
            if (!ClickUtils.isFastDoubleClick(2131364161)) {
                saveOrder()
            }
        }
        findViewById<TextView>(R.id.tv_product_add).setOnClickListener {
            //保存到本地
            JsonCacheUtils.saveJsonToCache(this, "productList.json", JsonUtils.toJson(goodsItems))

            //跳转到商品列表
            GoodsListActivityNew.startActivity(
                this,
                detail.warehouse_id,
                detail.rounding_type,
                detail.rounding_method,
                detail.precision,
                detail.custom_id
            )
        }
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = manager
            manager.orientation = RecyclerView.VERTICAL
        }

        findViewById<EditText>(R.id.et_trace_no).visibility = View.VISIBLE
        findViewById<EditText>(R.id.et_merge_search).visibility = View.GONE

        // On OK, a blank trace field is ignored. Otherwise the text is kept in traceNo and that
        // order's detail is requested.
        CustomKeyboard.insert()
            .setOnOkClickListener(object : InsertBuilder.OnOkClickListener {
                override fun onOkClick(list: MutableList<EditText>?) {
                    if (StringUtils.isBlank(findViewById<EditText>(R.id.et_trace_no))) {
                        return
                    }
                    traceNo = findViewById<EditText>(R.id.et_trace_no).text.toString()
                    requestDetail(traceNo)
                }
            }).bind(arrayListOf<EditText>(findViewById(R.id.et_trace_no)))

        // Tapping any trace row loads that row's order detail.
        adapter = TraceListAdapter(list)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter?.setOnItemClickListener { adapter, _, position ->
            val data = adapter.getItem(position) as TraceList
            requestDetail(data.trace_no)
        }

        // The detail panel stays hidden until updateView sets mViewType to 1.
        findViewById<LinearLayout>(R.id.mViewDetail).visibility = View.GONE
    }


    override fun onLoad() {
        // Loads the trace list on first load. The refresh icon reuses the same call.
        getTraceList()
    }

    /**
     * Asks before discarding edits. Confirming only switches back to the list, and mChangeFlag is
     * cleared by the next updateView.
     */
    private fun showBackDialog() {
        val dialog = AlertDialog.Builder(this).create()
        val view = layoutInflater.inflate(R.layout.dialog_back_check, null)
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            mViewType = 0
            changeViewType()
        }
        dialog.setView(view)
        dialog.show()
    }

    private fun getTraceList() {
        // Requests from offset 0 with Int.MAX_VALUE and the transaction date stored under
        // SP_TDATE.
        SalesOrderService.getTraceList(0, Int.MAX_VALUE, SpUtils.getString(Constant.SP_TDATE))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<TraceList>>() {
                override fun onSucceed(data: ListData<TraceList>?) {
                    // Clears before adding so a refresh replaces the rows instead of appending. A
                    // null response or null list leaves the list empty.
                    list.clear()
                    data?.list?.let { list.addAll(it) }
                    adapter?.notifyDataSetChanged()
                }

                override fun showProgressDialog(): Context {
                    // Gives HttpObserver this activity as the Context for its progress display.
                    return activity
                }
            })
    }

    private fun requestDetail(traceNo: String) {
        SalesOrderService.getDetail(traceNo)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<SalesOrder>() {
                override fun onSucceed(data: SalesOrder?) {
                    // A null body changes nothing, and the screen stays where it was.
                    data?.let { updateView(it) }
                }

                override fun showProgressDialog(): Context {
                    return activity
                }
            })
    }

    private fun updateView(data: SalesOrder) {
        // Loading an order starts with no unsaved changes. The products are copied into the shared
        // goodsItems list, not aliased.
        mChangeFlag = false
        detail = data
        goodsItems.clear()
        goodsItems.addAll(detail.products)

        mViewType = 1
        changeViewType()
        // Clears the typed trace number once its order has opened.
        findViewById<EditText>(R.id.et_trace_no).setText("")

        findViewById<TextView>(R.id.tv_name_and_batch).text = "${detail.custom_name}     ${detail.trace_no}"
        findViewById<TextView>(R.id.tv_serial_number).text = "销售员：${detail.sell_user_name}"
        // State "0" appends a note that the order has already been paid at the cashier.
        if (detail.state == "0") {
            findViewById<TextView>(R.id.tv_serial_number).text = "${findViewById<TextView>(R.id.tv_serial_number).text} (已收银)"
        }
        // The lazily built adapter is bound to goodsItems, so later orders reuse the same adapter
        // with refilled data.
        findViewById<RecyclerView>(R.id.rv_product).adapter = goodsSalesAdapterNew
        val manager = LinearLayoutManager(activity)
        manager.isAutoMeasureEnabled = true
        findViewById<RecyclerView>(R.id.rv_product).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_product).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_product).isNestedScrollingEnabled = false
        goodsSalesAdapterNew.notifyDataSetChanged()


        // Computed once per loaded order and used both for formatting the discount and for
        // RoundDialog.
        val precisionType = GoodUtil.getPrecisionType(detail.rounding_type, detail.precision)

        discountAmount = NumberUtils.toDouble(detail.discount_value)
        findViewById<TextView>(R.id.tv_discount_value).text = String.format(
            "¥%s",
            GoodUtil.getDiscountValue(precisionType, discountAmount.toString())
        )
        // 抹零
        findViewById<TextView>(R.id.tv_floor_amount).text = "¥${NumberUtils.toString(detail.floor_amount, 2)}"
        findViewById<TextView>(R.id.tv_total_box_amount).text = "¥${NumberUtils.toString(detail.deposit_amount, 2)}"
        // 其他费用
        findViewById<TextView>(R.id.tv_total_other_amount).text = "¥${NumberUtils.toString(detail.other_amount, 2)}"

        // The text is set before the watcher is attached, so filling the field does not raise
        // mChangeFlag. Later typing raises it only when the text differs from the stored note, and
        // each change is copied back into detail.
        findViewById<EditText>(R.id.et_note).apply {
            setText(detail.note)
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChange(s: CharSequence) {
                    if (s.toString() != detail.note) {
                        mChangeFlag = true
                    }
                    detail.note = s.toString()
                }
            })
        }

        // Same pattern as the note, applied to the car number.
        findViewById<EditText>(R.id.et_car_number).apply {
            setText(detail.car_number)
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChange(s: CharSequence) {
                    if (s.toString() != detail.car_number) {
                        mChangeFlag = true
                    }
                    detail.car_number = s.toString()
                }
            })
        }

        findViewById<TextView>(R.id.btn_discount).setOnClickListener {
            // Opens with the precision type, the order's selling amount, the goods total without
            // commission and the current discount.
            val dialog = RoundDialog.newInstance(
                true,
                precisionType,
                NumberUtils.toDouble(detail.selling_amount),
                GoodUtil.getGoodsTotalPriceNoCommission(true, goodsItems),
                discountAmount
            )
            dialog.setOnDismissListener(object : RoundDialog.OnDismissListener {
                override fun onDismiss(bundle: Bundle?) {
                    // A null bundle means nothing was chosen, so neither the discount nor the
                    // change flag is touched.
                    if (bundle == null) return
                    mChangeFlag = true
                    findViewById<TextView>(R.id.tv_discount_value).visibility = View.VISIBLE
                    // Stores the chosen amount under "roundAmount" in discountAmount, which
                    // buildSalesOrder later formats into discount_value.
                    discountAmount = bundle.getDouble("roundAmount")
                    findViewById<TextView>(R.id.tv_discount_value).text = String.format(
                        "¥%s",
                        GoodUtil.getDiscountValue(precisionType, discountAmount.toString())
                    )
                }
            })
            dialog.show(supportFragmentManager, "")
        }

    }

    override fun onBackPressed() {
        // In the detail view, Back returns to the list, confirming first when there are unsaved
        // changes. In the list view, it leaves the activity.
        when (mViewType) {

            1, 2 -> {
                if (mChangeFlag) {
                    showBackDialog()
                } else {
                    mViewType = 0
                    changeViewType()
                }
            }
            else -> {
                super.onBackPressed()
            }
        }
    }


    /**
     * 点击商品显示软键盘
     * @param isFirstLevel 是否点击第一级，因为有名称规格的点击会有显示详情和编辑的标签
     * @param position item position
     */
    fun showKeyboard(isFirstLevel: Boolean, position: Int) {
        // The level popup opens only for a first-level tap on an item that has levels and
        // product_level_state "0". Every other tap opens the edit dialog.
        val goodsItem = goodsItems[position]
        if (isFirstLevel && goodsItem.product_level.isNotEmpty() && goodsItem.product_level.size > 0 && !TextUtils.isEmpty(goodsItem.product_level_state) && goodsItem.product_level_state == "0") {
            showProductLevelPopup(position, goodsItem)
        } else {
            showProductEditDialog(position, goodsItem)
        }
    }

    private fun showProductEditDialog(initPosition: Int, goodsItem: GoodsItem) {
        // Branches are checked in order: a calibration item under sell template "2", a fixed
        // multi-unit item, an agent FIFO item, and then the default keyboard. The first match
        // wins.
        if (TransformUtil.isCalibration(goodsItem.ifFixed) && "2" == SystemSettingsUtils.getSellTemplateId()) {
            val keyboardHelperSaleCustomized = KeyboardHelperSaleCustomized()
            // This branch always passes mode 0. The other branches pass 2 when the order state is
            // "10" and 0 otherwise.
            keyboardHelperSaleCustomized.createDialog(
                this,
                goodsItem,
                SalesSettingsUtils.isSubtotalsModified(),
                0,
                detail.warehouse_id,//仓库id
                detail.rounding_type, detail.rounding_method, detail.precision,

                true
            ).show()
            // Confirming replaces the item at the tapped position. The remove callback does
            // nothing.
            keyboardHelperSaleCustomized.setOnClickListener(object :
                KeyboardHelperSaleCustomized.OnClickListener {
                override fun onConfirm(entity: GoodsItem) {
                    replaceProduct(initPosition, entity)
                }

                override fun remove(goodsItem: GoodsItem) {

                }

            })
        } else if (TransformUtil.isFixedMultiUnit(goodsItem.ifFixed)) {
            keyboardHelperSaleNew = null
            keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit().apply {
                createDialog(
                    this@WeightActivity,
                    goodsItem,
                    SalesSettingsUtils.isSubtotalsModified(),
                    if ("10" == detail.state) {
                        2
                    } else {
                        0
                    },
                    detail.warehouse_id,//仓库id
                    detail.rounding_type, detail.rounding_method, detail.precision,
                    false, detail.custom_id
                )?.show()
            }
            // Confirming writes the edited item back at the original position.
            keyBoardHelperMultiUnit?.setOnClickListener(object :
                KeyBoardHelperMultiUnit.OnClickListener {
                override fun onConfirm(entity: GoodsItem) {
                    replaceProduct(initPosition, entity)
                }
            })
        } else if (goodsItem.isAgentFifo) {
            // This helper is local, so board results from onActivityResult are not routed to it.
            val helperSaleNewFIFO = KeyboardHelper_Sale_New_FIFO()
            helperSaleNewFIFO.createDialog(
                this,
                goodsItem,
                SalesSettingsUtils.isSubtotalsModified(),
                if ("10" == detail.state) {
                    2
                } else {
                    0
                },
                detail.warehouse_id,//仓库id
                detail.rounding_type, detail.rounding_method, detail.precision,
                detail.custom_id
            )?.show()
            helperSaleNewFIFO.setOnClickListener(object :
                KeyboardHelper_Sale_New_FIFO.OnClickListener {
                override fun onConfirm(entity: GoodsItem) {
                    replaceProduct(initPosition, entity)
                }

                override fun remove(entity: GoodsItem) {

                }
            })
        } else {
            // Kept in the field so that board selections can be delivered to this dialog.
            keyboardHelperSaleNew = KeyboardHelper_Sale_New().apply {
                createDialog(
                    this@WeightActivity,
                    goodsItem,
                    SalesSettingsUtils.isSubtotalsModified(),
                    if ("10" == detail.state) {
                        2
                    } else {
                        0
                    },
                    detail.warehouse_id,//仓库id
                    detail.rounding_type, detail.rounding_method, detail.precision,
                    false, detail.custom_id
                )?.show()
            }
            keyboardHelperSaleNew?.setOnClickListener(object :
                KeyboardHelper_Sale_New.OnClickListener {
                override fun onConfirm(entity: GoodsItem) {
                    replaceProduct(initPosition, entity)
                }

                override fun remove(goodsItem: GoodsItem) {

                }

            })
        }

    }


    private fun showProductLevelPopup(
        initPosition: Int,
        goodsItem: GoodsItem
    ) {
        // Lists the item's levels with its current level preselected.
        val spinnerPop = ProductMultiUnitSelectPop(this)
        val adapter = ProductLevelSelectAdapter(goodsItem.product_level)
        adapter.setSelectLevelId(goodsItem.product_level_id)
        adapter.setOnItemClickListener { adapter1, view, position ->
            val item = adapter1.getItem(position) as GoodLevelEditEntity?
            // 未选层级时，用层级价格赋值
            if (TextUtils.isEmpty(goodsItem.product_level_id) && !goodsItem.isAgent && TextUtils.isEmpty(
                    goodsItem.batch_number
                ) && "0" == goodsItem.is_batch_sell && NumberUtils.toDouble(item?.price) > 0
            ) {
                goodsItem.price = item?.price
                goodsItem.amount =
                    "" + UnitUtils.getSubTotalAmount(detail.rounding_type, detail.rounding_method,detail.precision,goodsItem.totalAmount)
            }

            // The level id and name are always updated, even when the price was not.
            goodsItem.product_level_id = item?.level_id
            goodsItem.product_level_name = item?.name
            replaceProduct(initPosition, goodsItem)
            spinnerPop.dismiss()
        }
        spinnerPop.setAdapter(adapter)
        spinnerPop.setTitle(goodsItem.name)
        // Anchored to the detail panel.
        spinnerPop.show(findViewById<LinearLayout>(R.id.mViewDetail))
    }

    /**
     * Removing and then inserting at the same index keeps the order. For example, replacing index
     * 1 in [A, B, C] gives [A, B', C]. The position must still be valid.
     */
    private fun replaceProduct(positon: Int, entity: GoodsItem) {
        mChangeFlag = true
        goodsItems.removeAt(positon)
        goodsItems.add(positon, entity)
        goodsSalesAdapterNew.notifyDataSetChanged()
        //总价
        detail.selling_amount  = GoodUtil.getGoodsTotalPrice(goodsItems).toString()
    }


    private val goodsSalesAdapterNew: GoodsSalesAdapterNew by lazy {
        GoodsSalesAdapterNew(goodsItems).apply {
            // Registers the views whose clicks reach the child-click listener. Any registered view
            // not matched below falls through to showKeyboard(false, …).
            addChildClickViewIds(R.id.btn_del, R.id.ll_name,R.id.vg_product_info,R.id.tv_no_data,R.id.view_line_classify,2131363774,R.id.ll_board_classify,R.id.img_product)
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.btn_del -> {
                        // The item's weigh and tare counters are cleared before it is removed,
                        // because getItem(position) can only reach it while it is still in the
                        // list.
                        getItem(position)?.manyTareCounter = null
                        getItem(position)?.manyWeighCounter = null
                        getItem(position)?.isManyWeighChange = false
                        getItem(position)?.isManyTareChange = false
                        goodsItems.removeAt(position)
                        notifyDataSetChanged()
                        mChangeFlag = true
                        // The order total is recomputed after the removal, so it no longer
                        // includes the deleted product.
                        detail.selling_amount = GoodUtil.getGoodsTotalPrice(goodsItems).toString()
                    }
                    2131363947 -> {
                        // Opens showKeyboard with isFirstLevel true, so items with levels may show
                        // the level popup.
                        showKeyboard(true, position)
                    }
                    R.id.img_product->{
                        // Previews the single product image, starting at index 0.
                        val selectList = arrayListOf<LocalMedia>()
                        selectList.add(LocalMedia().apply { path= goodsItems[position].img_url })
                        PictureSelector.create(this@WeightActivity)
                            .openPreview()
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .startActivityPreview(
                                0,
                                false,
                                selectList
                            )
                    }
                    else -> showKeyboard(false, position)
                }
            }
        }

    }

    private val totalOriGoodsAmount: Double
        get() = NumberUtils.toDouble(detail.selling_amount) + NumberUtils.toDouble(detail.discount_value)//商品总价
    private val totalGoodsAmount: Double
        get() = totalOriGoodsAmount - discountAmount
    private val totalReceivableAmount: Double// 总计应收
        get() {
            // 判断是否开启舍零模式
            return if (TextUtils.isEmpty(detail.rounding_type) || detail.rounding_type != "1") {
                val percent: Double = NumberUtils.toDouble(detail.selling_amount) + NumberUtils.toDouble(detail.floor_amount)
                val totalReceivableAmount = UnitUtils.getOrderTotalAmount(detail.rounding_type, detail.rounding_method, detail.precision, percent) - discountAmount
                NumberUtils.toDouble(totalReceivableAmount - NumberUtils.toDouble(detail.floor_amount), 2)
            } else {
                val totalReceivableAmount: Double = NumberUtils.toDouble(detail.selling_amount) + NumberUtils.toDouble(detail.floor_amount) - discountAmount
                val orderTotalAmount: Double = UnitUtils.getOrderTotalAmount(detail.rounding_type, detail.rounding_method, detail.precision, totalReceivableAmount)
                NumberUtils.toDouble(orderTotalAmount - NumberUtils.toDouble(detail.floor_amount), 2)
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not OK, such as a cancelled screen, are ignored, so productList.json is
        // not deleted in that case.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == Constant.REQUEST_CODE_FOR_BOARD_LIST) {
            if (data != null) {
                val boardId = data.getStringExtra("BoardId")
                val boardNumber = data.getStringExtra("BoardNumber")
                // The elvis only falls through when keyboardHelperSaleNew is null, so the board
                // result reaches at most one helper. Opening the multi-unit keyboard clears the
                // single-unit helper, so the multi-unit one then gets it.
                keyboardHelperSaleNew?.setBoardId(boardId, boardNumber) ?: keyBoardHelperMultiUnit?.setBoardId(boardId, boardNumber)
            }
        } else if (requestCode == Constant.REQUEST_CODE_GOODS_LIST) {
            // Returning from the goods list always counts as a change, even before the result is
            // parsed.
            mChangeFlag = true


            // 从商品列表返回 商品列表
            val resultJson = JsonCacheUtils.loadJsonFromCache(this, "productList.json")
            // If parsing yields null, the products stay as they were, but the cache file is still
            // deleted.
            JsonUtils.parseList(resultJson, GoodsItem::class.java)?.let {
                goodsItems.clear()
                // Sets before_price to the current price on every returned item before it replaces
                // the list.
                goodsItems.addAll(it.apply {  it.forEach { item -> item.before_price = item.price } })
                goodsSalesAdapterNew.notifyDataSetChanged()
                // Total is recomputed from the new list.
                detail.selling_amount = GoodUtil.getGoodsTotalPrice(goodsItems).toString()
            }
            JsonCacheUtils.deleteJsonFromCache(this, "productList.json")

        }
    }


    private fun changeViewType() {
        // Hides both panels first and then shows the one for mViewType. A value other than 0 or 1
        // leaves both hidden and the toolbar icons unchanged.
        findViewById<LinearLayout>(R.id.mViewList).visibility = View.GONE
        findViewById<LinearLayout>(R.id.mViewDetail).visibility = View.GONE
        when (mViewType) {
            0 -> {
                findViewById<LinearLayout>(R.id.mViewList).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_refresh).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_save).visibility = View.GONE
            }
            1 -> {
                findViewById<LinearLayout>(R.id.mViewDetail).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_refresh).visibility = View.GONE
                findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
            }
        }
    }

    private fun buildSalesOrder(): SalesOrderParams {
        val salesOrderParams = SalesOrderParams()
        salesOrderParams.sell_id = detail.sell_id
        salesOrderParams.state = detail.state
        salesOrderParams.set_online_order(detail.is_online_order())
        salesOrderParams.custom_id = detail.custom_id
        // 仓库ID
        salesOrderParams.warehouse_id = detail.warehouse_id
        //是否开启板号
        if (!SystemSettingsUtils.isOpenBoard()) {
            goodsItems.forEach {
                it.board_id = null
                it.board_number = null
            }
        }
        // 判断是否开启佣金
        if (!SalesSettingsUtils.isOpenCommission()) {
            goodsItems.forEach {
                if (it.isAgent) {
                    it.custom_commission_unit = "0"
                }
            }

        }
        // Each item is copied into a GoodItemParams in list order.
        goodsItems.forEach { GoodItemParams().apply {
                init(it)
                salesOrderParams.products.add(this)
            }
        }
        //总优惠抹零格式化
        salesOrderParams.discount_value = GoodUtil.getDiscountValue(GoodUtil.getPrecisionType(detail.rounding_type,detail.precision), discountAmount.toString())
        //总优惠类型
        if (NumberUtils.toDouble(salesOrderParams.discount_value) > 0) {
            salesOrderParams.discount_type = "1"
        }
        //押金
        if (detail.metarials.isNotEmpty()) {
            salesOrderParams.metarials = detail.metarials
        }
        //其他费用
        if (detail.otherAmount.isNotEmpty()) {
            // Every other-fee entry gets the stored transaction date before it is sent.
            detail.otherAmount.forEach { item -> item.tdate= SpUtils.getString(Constant.SP_TDATE) }
            salesOrderParams.otherAmount = detail.otherAmount
        }


        //舍零模式
        salesOrderParams.rounding_type = detail.rounding_type
        //舍入模式
        salesOrderParams.rounding_method = detail.rounding_method
        //精度设置
        salesOrderParams.precision = detail.precision



        // Both original totals are recomputed from the current items rather than taken from
        // detail.
        salesOrderParams.originalGoodsTotal = NumberUtils.toString(GoodUtil.getGoodsTotalPrice(goodsItems))
        salesOrderParams.originalTotal = NumberUtils.toString(GoodUtil.getTotalAmount(goodsItems, detail.metarials, detail.otherAmount))

        //抹零金额
        salesOrderParams.floor_amount = detail.floor_amount
        //多账户
        salesOrderParams.moreAccountFlag = detail.moreAccountFlag
        salesOrderParams.chooseList = detail.chooseList
        //实收金额
        salesOrderParams.received_amount = detail.received_amount
        salesOrderParams.account_id = detail.account_id
        //是否可编辑金额
        salesOrderParams.if_can_edit_amount = detail.if_can_edit_amount
        //销售员
        salesOrderParams.sell_user_id = detail.sell_user_id
        //配送员
        salesOrderParams.delivery_user_id = detail.delivery_user_id
        //配送状态
        salesOrderParams.delivery_status = detail.delivery_status
        //交易时间
        salesOrderParams.tdate = detail.tdate
        //车牌号
        salesOrderParams.car_number = detail.car_number
        //销售备注
        salesOrderParams.note = detail.note
        //图片
        salesOrderParams.voucher_img_url = detail.voucher_img_url

        //是否开启商品先进先出 1是 0 否
        if (SalesSettingsUtils.isGoodsFifo()) {
            salesOrderParams.set_fifo("1")
        } else {
            salesOrderParams.set_fifo("0")
        }
        // 是否开启批次号先进先出 1是 0 否
        if (SalesSettingsUtils.isBatchFifo()) {
            salesOrderParams.set_batch_fifo("1")
        } else {
            salesOrderParams.set_batch_fifo("0")
        }


        //收款方式
        salesOrderParams.pay_type = "9"

        var tempTotalGoodsAmount = 0.0
        goodsItems.forEach {
            tempTotalGoodsAmount += NumberUtils.toDouble(it.tax_amount)
        }
        salesOrderParams.tax_amount = NumberUtils.toStringDecimal(tempTotalGoodsAmount)

        return salesOrderParams
    }

    private fun saveOrder() {
        // An empty product list shows the toast "Please select at least one product" and sends
        // nothing.
        if (goodsItems.size <= 0) {
            ToastUtils.show("请至少选择一个商品")
            return
        }
        // Returns while a save is pending. The flag is set before the request is built.
        if (mSubmitFlag) {
            return
        }
        mSubmitFlag = true

        SalesOrderService.save(buildSalesOrder())
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<SalesOrder>() {
                override fun onSucceed(data: SalesOrder?) {
                    // After saving, the toast "Saved" is shown, the trace list is refreshed and
                    // the returned order is reloaded. updateView clears mChangeFlag.
                    ToastUtils.show("保存成功")
                    getTraceList()
                    data?.let { updateView(it) }
                    mSubmitFlag = false
                }

                override fun onFailed(e: Throwable?, errMsg: String?) {
                    super.onFailed(e, errMsg)
                    // Clearing the flag after a failure allows the user to retry.
                    mSubmitFlag = false
                }
            })


    }
}
