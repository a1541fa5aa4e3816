/*
 * Shows a two-column, paged grid of stock items for a quick sales order, filtered by category,
 * batch, FIFO batch type or board. The fragment asks SalesBrevityGoodSelfListPresenter for data,
 * and the presenter calls back into the public return/onLoad methods, which rebuild the left,
 * batch or board lists and then refresh the goods grid. The filter fields categoryId, isBatch,
 * batchNumber and boardId are shared by the click handlers and onLoad, so every filter change
 * writes a field first and then calls refresh(). Tapping an item picks a price (optionally via a
 * product-level popup) and opens one of three keyboard dialogs, whose confirm adds the item to the
 * host SalesBrevityGoodListActivity and re-marks the selection.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.entity.GoodLevelEditEntity
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.order.BoardWholeSellActivity
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesBoardListSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.BoardSellBrevitySelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CommonFilterSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsLeftBatchTwoAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsLeftCategoryTwoAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ProductLevelSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.sales.SalesBrevityGoodSelectAdapter
import cn.solsarex.android.saas.sales_only.util.BigDecimalUtils
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit
import com.chad.library.adapter.base.BaseQuickAdapter
import java.util.ArrayList

class SalesBrevityGoodSelfListFragment : PullToRefreshFragment<SalesBrevityGoodSelectAdapter, Stock>() {

    /**
     * Lazily created so the presenter is only built when the first request or callback needs it,
     * after the fragment exists.
     */
    private val presenter by lazy { SalesBrevityGoodSelfListPresenter(this) }
    /**
     * Rebuilt each time a category list arrives; the instance is kept so setCategoryId can change
     * its highlight later.
     */
    private var goodsLeftCategoryAdapter: GoodsLeftCategoryTwoAdapter? = null
    /**
     * Shared by the left pane and the board-mode batch pane, whichever was built last; the batch
     * click listener is attached to this instance.
     */
    private var goodsLeftBatchAdapter: GoodsLeftBatchTwoAdapter? = null
    /**
     * Kept so a search typed in the batch dialog can replace the data of the dialog that is
     * already open.
     */
    private var batchListDialogAdapter: CommonFilterSelectAdapter? = null
    private var boardSellSelectAdapter: BoardSellBrevitySelectAdapter? = null
    private var keyboardSaleNew: KeyboardHelper_Sale_New? = null

    private var  keyBoardHelperMultiUnit: KeyBoardHelperMultiUnit? = null

    private var  keyboardHelperSaleCustomized: KeyboardHelperSaleCustomized? = null

    /**
     * All of these settings are read once when the fragment is constructed, so a change to them
     * takes effect only in a new fragment instance.
     */
    private val isBatchFifo: Boolean = SalesSettingsUtils.isBatchFifo()
    private val isGoodsFifo: Boolean = SalesSettingsUtils.isGoodsFifo()

    private val isOpenBoard: Boolean = SystemSettingsUtils.isOpenBoard()
    private val isShowBatchLeft: Boolean = SalesSettingsUtils.isShowBatchLeft()

    private val isShowCategoryLeft: Boolean = SalesSettingsUtils.isShowCategoryLeft()

    /**
     * While false, onLoad replaces categoryId with the host activity's category on every load; a
     * left-category tap sets it true so the fragment's own choice wins, and setCategoryId can
     * switch it back.
     */
    private var isCategoryClick: Boolean = false
    private var categoryId: String? = null
    /**
     * FIFO batch filter holding the id of one of the three fixed options ("0", "1", "2"); only the
     * FIFO query uses it.
     */
    private var isBatch: String? = null
    /**
     * Non-FIFO batch filter; null means all batches, and the "null" string id of the prepended
     * "全部" entry is turned into null before it is stored here.
     */
    private var batchNumber: String? = null
    private var boardId: String? = null
    /**
     * Turned off briefly while the board search box is cleared in code, so that clearing does not
     * start a board search.
     */
    private var isBoardSearchChangeListener: Boolean = true
    private var initPosition = 0

    override fun onCreateLayoutManager(): RecyclerView.LayoutManager {
        // Two columns, matching the span count given to SpacesItemDecoration in onInit.
        return GridLayoutManager(context, 2)
    }
    override fun onCreateAdapter(): SalesBrevityGoodSelectAdapter {
        return SalesBrevityGoodSelectAdapter(list)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // Marks items that the host activity already holds as selected before the first page
        // arrives.
        adapter.setSelectList(getGoodsListActivity()?.getProductList())
        // The left pane is needed if either the category list or the batch list is shown there.
        requireView().findViewById<RecyclerView>(R.id.rcy_left).visibility = if (isShowCategoryLeft or isShowBatchLeft) View.VISIBLE else View.GONE
        loadLeftList()

        // Toggling the batch checkbox opens or closes the batch picker; the box disables itself so
        // a second toggle can't start another request before the first finishes.
        requireView().findViewById<CheckBox>(R.id.cb_batch).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<CheckBox>(R.id.cb_batch).isEnabled = false
            if (isChecked) {
                // FIFO mode uses a fixed three-option list built here, so no request is made and
                // the dialog writes isBatch instead of batchNumber.
                if (isBatchFifo) {
                    val list = ArrayList<BatchInfo>()
                    list.add(BatchInfo("0", "全部"))
                    list.add(BatchInfo("1", "非批次"))
                    list.add(BatchInfo("2", "批次"))
                    showBatchListDialog(list, true)
                } else {
                    // With boards on, the batch list takes the place of the left pane in
                    // rcy_batch; returnBatchListResult fills it.
                    if (isOpenBoard) {
                        requireView().findViewById<RecyclerView>(R.id.rcy_left).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rcy_batch).visibility = View.VISIBLE
                    }
                    // needRefresh is false, so the grid is not reloaded until a batch is picked.
                    presenter.getBatchList(getGoodsListActivity()?.getWarehouseId(), getGoodsListActivity()?.getCategoryId(), false)
                }
            } else {
                // Unchecking restores the default layout: left pane per the category setting,
                // goods grid visible, board search and board list hidden.
                if (isShowCategoryLeft) {
                    requireView().findViewById<RecyclerView>(R.id.rcy_left).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rcy_left).visibility = View.GONE
                }
                requireView().findViewById<RecyclerView>(R.id.rcy_batch).visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE
                requireView().findViewById<CheckBox>(R.id.cb_batch).isEnabled = true
            }
        }

        // The search box is used only to filter board numbers, and stays hidden until
        // returnProductBoardList shows the board list.
        requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE      //搜索布局
        requireView().findViewById<LinearLayout>(R.id.vg_search).setBackgroundResource(R.color.transparent)
        requireView().findViewById<ClearEditText>(R.id.et_search).setBackgroundResource(R.drawable.shape_rec_e5e7eb_r8)
        // Emoji are filtered out of the search text before it reaches the board query.
        requireView().findViewById<ClearEditText>(R.id.et_search).filters = arrayOf<InputFilter>(EmojiInputFilter())
        requireView().findViewById<ClearEditText>(R.id.et_search).hint = "搜索板号"
        requireView().findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                if (!isBoardSearchChangeListener) return
                // Searches boards within the currently selected batchNumber and warehouse, using
                // the typed text as the board keyword.
                presenter.getProductBoardList(null, batchNumber, getGoodsListActivity()?.getWarehouseId(), null, s.toString(), 2, true, false)
            }
        })
        // The item spacing of 8dp is converted to pixels once, for the two-column grid.
        recyclerView.addItemDecoration(SpacesItemDecoration(2, com.blankj.utilcode.util.SizeUtils.dp2px(8f), false))
    }

    private fun loadLeftList() {
        // A batch list on the left takes precedence over a category list; the batch checkbox is
        // hidden because its picker would duplicate the left pane.
        if (isShowBatchLeft) {
            requireView().findViewById<CheckBox>(R.id.cb_batch).visibility = View.GONE
            if (isBatchFifo) {
                showBatchListFifoLeftView()
            } else {
                // Fetches batches without refreshing the grid; returnBatchListResult builds the
                // left pane from the result.
                presenter.getBatchList(getGoodsListActivity()?.getWarehouseId(), getGoodsListActivity()?.getCategoryId() ?: null, false)
            }
        } else if (isShowCategoryLeft) { //左边显示产品分类
            presenter.getCategoryList(getGoodsListActivity()?.getWarehouseId() ?: null)
        }
    }

    /**
     * The page start comes from the accumulated listData, so a load-more continues after the rows
     * already shown while a plain load starts again from the first page.
     */
    override fun onLoad(isLoadMore: Boolean) {
        if (!isCategoryClick) categoryId = getGoodsListActivity()?.getCategoryId()
        if (isBatchFifo) {
            // The FIFO query filters by the isBatch option and passes both FIFO flags; batchNumber
            // and boardId are not sent on this path.
            presenter.getSelfGoodFifoList(listData.getPageStart(isLoadMore), Constant.PAGE_NUM, categoryId, getGoodsListActivity()?.getWord(), getGoodsListActivity()?.getWarehouseId(), isBatch, getGoodsListActivity()?.getCustomId() ?: null, isGoodsFifo, isBatchFifo)
        } else {
            // The non-FIFO query filters by batchNumber and boardId; either may be null to mean no
            // filter.
            presenter.getSelfGoodList(listData.getPageStart(isLoadMore), Constant.PAGE_NUM, categoryId, getGoodsListActivity()?.getWord(), getGoodsListActivity()?.getWarehouseId(), batchNumber, boardId, getGoodsListActivity()?.getCustomId() ?: null)
        }
    }

    private fun getEmptyView(): View {
        // Inflated again on each call and passed to the adapter after each successful load.
        val emptyView = View.inflate(context, R.layout.layout_common_empty_view, null)
        (emptyView.findViewById<View>(R.id.tv_empty) as TextView).text = "暂无数据"
        return emptyView
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // The cap counts products already in the host activity's list, so with 100 added any
        // further tap only shows a toast.
        val size = getGoodsListActivity()?.getProductList()?.size ?: 0
        if (size >= 100) {
            ToastUtils.show("最多只能添加100个商品")
            return
        }
        initPosition = position
        val stock: Stock = adapter.getItem(position) as Stock
        // Items with no stock can be chosen only when the shop setting no_batch_cancel_stock is
        // "1"; with no saved settings they are blocked.
        if (GoodUtil.checkProductNoStock(stock)) {
            val mSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
            if (mSetEntity?.no_batch_cancel_stock != "1") {
                ToastUtils.show("该商品无库存")
                return
            }
        }

        // The level choice is cleared on every tap, so the level popup always starts without a
        // selection and its one-shot guard is open.
        stock.product_level_id = null
        stock.product_level_name = null
        // 选择价格
        if (stock.product_level.isNotEmpty() && stock.product_level.size > 0 && !TextUtils.isEmpty(stock.product_level_state) && stock.product_level_state == "0") {
            showProductLevelPopup(stock)
        } else {
            // For fixed multi-unit items without a batch and with is_batch_sell "0", the level-1
            // unit price is used. For other items a positive suggest_price is kept and flagged as
            // external: "12.5" stays, while "0" is replaced by the level-1 unit price, or by "0"
            // if no unit has level "1".
            if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                stock.useExternalSuggestPrice = false
                if (TextUtils.isEmpty(stock.batch_number) && stock.is_batch_sell == "0") {
                    stock.suggest_price =
                        stock.unit_list.firstOrNull { it.level == "1" }?.suggest_price ?: "0"
                } else {
                    if (!BigDecimalUtils.greaterOther(stock.suggest_price, 0)) {
                        stock.suggest_price =
                            stock.unit_list.firstOrNull { it.level == "1" }?.suggest_price ?: "0"
                    } else {
                        stock.useExternalSuggestPrice = true
                    }
                }
            }
            // The dialog is built with the price chosen above.
            showProductEditDialog(stock)

            // After the dialog is built, a non-external price is set back to "0", so a later tap
            // on the same item does not take the computed unit price for an external one.
            if (!stock.useExternalSuggestPrice && TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                stock.suggest_price = '0'.toString()
            }
        }
    }

    /**
     * Builds a popup of the item's price levels; choosing a level sets the price and the level
     * fields on the stock, then opens the same edit dialog as a direct tap.
     */
    private fun showProductLevelPopup(stock: Stock) {
        val spinnerPop = ProductMultiUnitSelectPop(activity)
        val adapter = ProductLevelSelectAdapter(stock.product_level)
        // The only caller has just cleared product_level_id, so no level is preselected.
        adapter.setSelectLevelId(stock.product_level_id)
        // The empty-id check lets a choice be applied once: product_level_id is set just below, so
        // further taps in the same popup are ignored.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as GoodLevelEditEntity?
            if (TextUtils.isEmpty(stock.product_level_id) && item != null) {
                // 固定单位
                if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                    // For fixed multi-unit items without a batch, a positive level price is used
                    // and marked external. A level price of "0" or less falls back to the level-1
                    // unit price. Batch items follow the same rule as a direct tap, with the level
                    // price ignored.
                    stock.useExternalSuggestPrice = false
                    if (TextUtils.isEmpty(stock.batch_number) && stock.is_batch_sell == "0") {
                        if (!BigDecimalUtils.greaterOther(item.price, 0)) {
                            stock.suggest_price =
                                stock.unit_list.firstOrNull { it.level == "1" }?.suggest_price
                                    ?: "0"
                        } else {
                            stock.suggest_price = item.price ?: "0"
                            stock.useExternalSuggestPrice = true
                        }
                    } else {
                        if (!BigDecimalUtils.greaterOther(stock.suggest_price, 0)) {
                            stock.suggest_price =
                                stock.unit_list.firstOrNull { it.level == "1" }?.suggest_price
                                    ?: "0"
                        } else {
                            stock.useExternalSuggestPrice = true
                        }
                    }

                } else {
                    // For other items, a positive level price replaces suggest_price only for
                    // non-agent items with no batch and is_batch_sell "0"; otherwise the existing
                    // suggest_price is kept.
                    if (!stock.isAgent() && TextUtils.isEmpty(stock.batch_number) && stock.is_batch_sell == "0" && NumberUtils.toDouble(
                            item.price
                        ) > 0
                    ) {
                        stock.suggest_price = item.price
                    }
                }

                // The chosen level is stored on the stock whatever the price branch, so the dialog
                // can read it.
                stock.product_level_id = item.level_id
                stock.product_level_name = item.name
                stock.product_level_price = item.price

                spinnerPop.dismiss()
                showProductEditDialog(stock)

                // Same reset as in onItemClick: after the dialog is built, a price that was not
                // marked external goes back to "0".
                if (!stock.useExternalSuggestPrice && TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                    stock.suggest_price ='0'.toString()
                }
            }
        }
        spinnerPop.setAdapter(adapter)
        spinnerPop.setTitle(stock.name)
        spinnerPop.show(recyclerView)
    }

    /**
     * Picks one of three keyboard dialogs by unit type. Each confirm adds the result to the host
     * activity and re-marks the grid's selection. Nothing opens when the fragment is not hosted by
     * SalesBrevityGoodListActivity.
     */
    private fun showProductEditDialog(stock: Stock) {
        val activity = getGoodsListActivity()

        // 定称单位
        if (activity != null) {
            // Calibration items use the customized keyboard only when the sell template id is "2";
            // otherwise they fall through to the later checks.
            if (TransformUtil.isCalibration(stock.ifFixed) && SystemSettingsUtils.getSellTemplateId() == '2'.toString()){
                keyboardHelperSaleCustomized = KeyboardHelperSaleCustomized()
                val dialog = keyboardHelperSaleCustomized?.createDialog(
                    activity,
                    false,
                    stock,
                    activity.getWarehouseId(),
                    activity.getRoundingType(),
                    activity.getRoundingMethod(),
                    activity.getPrecision()
                )
                dialog?.show()
                // The listener is set after show; removal is a no-op here.
                keyboardHelperSaleCustomized?.setOnClickListener(object : KeyboardHelperSaleCustomized.OnClickListener {
                    override fun onConfirm(entity: GoodsItem) {
                        activity.addProduct(entity)
                        // The grid's selection marks are refreshed from the activity's list, so
                        // the newly added item shows as selected.
                        adapter?.setSelectList(activity.getProductList())
                    }
                    override fun remove(entity: GoodsItem) {
                    }
                })

            }  else if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                // Fixed multi-unit items get the multi-unit keyboard, which also receives whether
                // subtotals may be edited and the customer id.
                keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit()
                val dialog = keyBoardHelperMultiUnit?.createDialog(
                    activity,
                    false,
                    stock,
                    SalesSettingsUtils.isSubtotalsModified(),
                    activity.getWarehouseId(),
                    activity.getRoundingType(),
                    activity.getRoundingMethod(),
                    activity.getPrecision(),
                    activity.getCustomId()
                )
                dialog?.show()
                keyBoardHelperMultiUnit?.setOnClickListener(object : KeyBoardHelperMultiUnit.OnClickListener {
                    override fun onConfirm(item: GoodsItem) {
                        activity.addProduct(item)
                        adapter?.setSelectList(activity.getProductList())
                    }

                })
            } else {
                // All remaining items use the standard sale keyboard.
                keyboardSaleNew = KeyboardHelper_Sale_New()
                val dialog = keyboardSaleNew?.createDialog(
                    activity,
                    stock,
                    activity.getWarehouseId(),
                    activity.getRoundingType(),
                    activity.getRoundingMethod(),
                    activity.getPrecision(),
                    activity.getCustomId()
                )
                dialog?.show()
                keyboardSaleNew?.setOnClickListener(object : KeyboardHelper_Sale_New.OnClickListener {
                    override fun onConfirm(entity: GoodsItem) {
                        activity.addProduct(entity)
                        adapter?.setSelectList(activity.getProductList())
                    }

                    override fun remove(goodsItem: GoodsItem) {
                    }
                })
            }
        }
    }

    /**
     * Non-FIFO callback: the raw page is wrapped in a ListData with its start offset so the base
     * class can append it or replace the list.
     */
    fun onLoadGoodsSuccess(start: Int, list: List<Stock>?) {
        val data = ListData<Stock>()
        data.start = start
        data.list = list as ArrayList<Stock>
        onLoadSuccess(data)
        adapter.setEmptyView(getEmptyView())
        // A page shorter than Constant.PAGE_NUM means there is nothing more to load, so load-more
        // is ended.
        if (list.size < Constant.PAGE_NUM) adapter.loadMoreModule?.loadMoreEnd()
    }

    fun onLoadGoodsFifoSuccess(listData: ListData<Stock>) {
        onLoadSuccess(listData)
        adapter.setEmptyView(getEmptyView())
        // The check uses the page passed in, not the fragment's accumulated list.
        if (listData.list_.size < Constant.PAGE_NUM) adapter.loadMoreModule?.loadMoreEnd()
    }

    /**
     * Builds the left category pane from the fetched list, with no category highlighted at first.
     */
    fun returnCategoryListResult(categoryList: List<GoodsCategory>) {
        goodsLeftCategoryAdapter = GoodsLeftCategoryTwoAdapter(categoryList as MutableList<GoodsCategory>)
        requireView().findViewById<RecyclerView>(R.id.rcy_left).layoutManager = LinearLayoutManager(activity)
        goodsLeftCategoryAdapter?.setSelectId("")
        requireView().findViewById<RecyclerView>(R.id.rcy_left).adapter = goodsLeftCategoryAdapter
        goodsLeftCategoryAdapter?.setOnItemClickListener { adapter, _, position ->
            isCategoryClick = true
            val category: GoodsCategory = adapter.getItem(position) as GoodsCategory
            categoryId = category.cat_id
            // A category change drops the batch and board filters and resets the checkbox label,
            // so the new category is not combined with an old batch.
            batchNumber = null
            boardId = null
            requireView().findViewById<CheckBox>(R.id.cb_batch).text = "批次号"
            goodsLeftCategoryAdapter?.setSelectId(categoryId)
            goodsLeftCategoryAdapter?.notifyDataSetChanged()
            refresh()
        }
    }

    /**
     * Only re-enables the batch checkbox, which was disabled when the request started; the layout
     * and filters stay as they were.
     */
    fun returnBatchListErrorResult() {
        requireView().findViewById<CheckBox>(R.id.cb_batch).isEnabled = true

    }

    /**
     * FIFO left pane: the same three fixed options as the FIFO dialog, shown without a request and
     * with no option highlighted at first.
     */
    private fun showBatchListFifoLeftView() {
        val list = ArrayList<BatchInfo>()
        list.add(BatchInfo("0", "全部"))
        list.add(BatchInfo("1", "非批次"))
        list.add(BatchInfo("2", "批次"))
        goodsLeftBatchAdapter = GoodsLeftBatchTwoAdapter(list)
        requireView().findViewById<RecyclerView>(R.id.rcy_left).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rcy_left).adapter = goodsLeftBatchAdapter
        goodsLeftBatchAdapter?.setOnItemClickListener { adapter, _, position ->
            val info = adapter.getItem(position) as BatchInfo
            // The tapped option's id goes into isBatch, which only the FIFO query in onLoad reads.
            isBatch = info.batch_number
            goodsLeftBatchAdapter?.setSelectId(isBatch)
            goodsLeftBatchAdapter?.notifyDataSetChanged()
            refresh()
        }
    }

    /**
     * Handles every batch-list result. It prepends an "全部" entry whose id is the string "null",
     * hides entries with an empty batch number when the shop says so, then shows the list in the
     * open dialog, the board-mode batch pane, a new dialog or the left pane. It then fetches
     * boards or refreshes.
     */
    fun returnBatchListResult(batchInfoList: List<BatchInfo>, needRefresh: Boolean, isBatchDialogSearch: Boolean = false) {
        (batchInfoList as ArrayList<BatchInfo>).add(0, BatchInfo("null", "全部"))

        // Shop settings are read from SharedPreferences on each result; the prepended "null" entry
        // is never removed by this filter because its id is not empty.
        val mSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        if (mSetEntity?.is_hides_non_batch_product == '1'.toString()) {
            val iterator = batchInfoList.iterator()
            while (iterator.hasNext()) {
                val batchInfo = iterator.next()
                if (batchInfo.batch_number == "") {
                    iterator.remove()
                }
            }
        }

        // A search typed in an open dialog only replaces that dialog's rows. It returns before any
        // listener, board fetch or refresh, so the current filters stay.
        if (isBatchDialogSearch) {//是筛选弹窗中的
            batchListDialogAdapter?.data?.clear()
            val filterList = arrayListOf<CommonFilterSelectEntity>()
            batchInfoList.forEach {
                val filterEntity = CommonFilterSelectEntity()
                filterEntity.id = it.batch_number
                filterEntity.name = it.name
                filterList += filterEntity
            }
            batchListDialogAdapter?.data?.addAll(filterList)
            batchListDialogAdapter?.notifyDataSetChanged()
            return
        }

        // Board mode with the checkbox on: the list goes to rcy_batch and highlights the current
        // batch, or the "全部" entry when none is set.
        if (requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked and isOpenBoard) {
            requireView().findViewById<RecyclerView>(R.id.rcy_batch).layoutManager = LinearLayoutManager(activity)
            goodsLeftBatchAdapter = GoodsLeftBatchTwoAdapter(batchInfoList)
            goodsLeftBatchAdapter?.setSelectId(batchNumber ?: "null")
            requireView().findViewById<RecyclerView>(R.id.rcy_batch).adapter = goodsLeftBatchAdapter
            requireView().findViewById<CheckBox>(R.id.cb_batch).isEnabled = true
        } else {
            // Without boards, the list opens as a dialog when the checkbox is on and either the
            // category list occupies the left pane or no left list is shown.
            if (requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked and !isOpenBoard and isShowCategoryLeft) {//批次在弹窗上
                showBatchListDialog(batchInfoList, false)
            } else if (requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked and !isShowCategoryLeft and !isShowBatchLeft) { //批次加载在弹窗上
                showBatchListDialog(batchInfoList, false)
            } else {
                // Otherwise, as reached from loadLeftList, the list becomes the left pane with
                // "全部" highlighted.
                goodsLeftBatchAdapter = GoodsLeftBatchTwoAdapter(batchInfoList)
                goodsLeftBatchAdapter?.setSelectId("null")
                requireView().findViewById<RecyclerView>(R.id.rcy_left).layoutManager = LinearLayoutManager(activity)
                requireView().findViewById<RecyclerView>(R.id.rcy_left).adapter = goodsLeftBatchAdapter
                requireView().findViewById<CheckBox>(R.id.cb_batch).isEnabled = true
            }
        }

        // Tapping a batch maps the "全部" entry to null and labels the checkbox with the chosen
        // name. It clears the board search quietly, then either loads that batch's boards or
        // reloads the goods.
        goodsLeftBatchAdapter?.setOnItemClickListener { adapter, _, position ->  //批次点击事件
            val info = adapter.getItem(position) as BatchInfo?
            batchNumber = if (info?.batch_number == "null" || info == null) null else info.batch_number
            requireView().findViewById<CheckBox>(R.id.cb_batch).text = info?.name
            // The flag stops the cleared text from firing the board search in onInit's watcher.
            isBoardSearchChangeListener = false
            requireView().findViewById<ClearEditText>(R.id.et_search).setText(null as CharSequence?)
            isBoardSearchChangeListener = true
            goodsLeftBatchAdapter?.setSelectId(info?.batch_number)
            goodsLeftBatchAdapter?.notifyDataSetChanged()
            if (isOpenBoard) {   //开启板号
                // This board request is flagged as coming from a batch click, which
                // returnProductBoardList uses when the board list is empty.
                presenter.getProductBoardList(null, batchNumber, getGoodsListActivity()?.getWarehouseId() ?: null, null, null, 2, false, true)
            } else {
                refresh()
            }
        }

        if (isOpenBoard) {    //开启板号
            // Board mode always asks for the boards of the current batch after a batch list
            // arrives, and passes needRefresh on so the goods reload happens there.
            presenter.getProductBoardList(null, batchNumber, getGoodsListActivity()?.getWarehouseId() ?: null, null, null, 2, false, false, needRefresh)
        } else {    //不开启板号
            if (needRefresh) refresh()
        }
    }

    /**
     * Shows batches in a searchable popup anchored to the checkbox. isFifo decides whether a tap
     * writes isBatch with the raw id or batchNumber with "null" mapped to null, and which of the
     * two is highlighted.
     */
    private fun showBatchListDialog(batchInfoList: List<BatchInfo>, isFifo: Boolean) {
        // The checkbox is enabled again as soon as the popup is built, since no result is pending.
        requireView().findViewById<CheckBox>(R.id.cb_batch).isEnabled = true
        val popupWindow = SalesBoardListSelectPop(requireContext(), !isFifo)
        popupWindow.setTitle("选择批次号", "搜索批次号")

        val filterList = arrayListOf<CommonFilterSelectEntity>()
        batchInfoList.forEach {
            val filterEntity = CommonFilterSelectEntity()
            filterEntity.id = it.batch_number
            filterEntity.name = it.name
            filterList += filterEntity
        }
        batchListDialogAdapter = CommonFilterSelectAdapter(filterList)
        // The popup highlights the entry whose id matches the current filter; with batchNumber
        // null, no entry is highlighted.
        if (isFifo) {
            batchListDialogAdapter?.setSelectId(isBatch)
        } else {
            batchListDialogAdapter?.setSelectId(batchNumber)
        }
        popupWindow.setAdapter(batchListDialogAdapter)
        batchListDialogAdapter?.setOnItemClickListener { adapter, _, position ->
            val info = adapter.getItem(position) as CommonFilterSelectEntity?
            if (isFifo) {
                isBatch = info?.id
            } else {
                batchNumber = if (info?.id == "null" || info == null) null else info.id
            }
            requireView().findViewById<CheckBox>(R.id.cb_batch).text = info?.name
            popupWindow.dismiss()
            refresh()
        }
        // Dismissing unchecks the box, which runs the unchecked branch of its listener and
        // restores the default layout; this also happens after a tap, since the tap dismisses the
        // popup.
        popupWindow.setOnDismissListener { requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked = false }
        popupWindow.setOnEditorActionListener(object : SalesBoardListSelectPop.OnEditorActionListener {
            override fun onSearch(keyWord: String) {
                // The last argument marks this as a dialog search, so returnBatchListResult only
                // replaces this popup's rows.
                presenter.getBatchList(getGoodsListActivity()?.getWarehouseId(), getGoodsListActivity()?.getCategoryId(), false, keyWord, true)
            }
        })
        popupWindow.show(requireView().findViewById<CheckBox>(R.id.cb_batch))
    }

    /**
     * Shows the board list over the grid when there are boards or a search is running, so an empty
     * search still leaves the search box visible. With no boards outside a search, it restores the
     * grid and refreshes if asked.
     */
    fun returnProductBoardList(list: List<ProductBoardEntity>, isSearch: Boolean, isClick: Boolean, needRefresh: Boolean) {
        if (isSearch or list.isNotEmpty()) {
            recyclerView.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.VISIBLE
            (list as ArrayList<ProductBoardEntity>).add(0, ProductBoardEntity(null, "全部商品", "0"))
            boardSellSelectAdapter = BoardSellBrevitySelectAdapter(list)
            requireView().findViewById<RecyclerView>(R.id.rcy_board).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rcy_board).adapter = boardSellSelectAdapter
            boardSellSelectAdapter?.setOnItemClickListener { adapter, _, position ->
                val item = adapter.getItem(position) as ProductBoardEntity?
                if (item?.is_empty == "1") {
                    val mSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
                    if (mSetEntity?.no_batch_cancel_stock != "1") {
                        ToastUtils.show("当前板号无库存，请选择其他板号")
                        return@setOnItemClickListener
                    }
                }
                boardId = item?.id
                // The label joins the batch number and the board number; a null batch is shown as
                // the text "null".
                requireView().findViewById<CheckBox>(R.id.cb_batch).text = "$batchNumber  ${item?.board_number}"
                recyclerView.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE
                // Unchecking the box runs its listener's unchecked branch, which also restores the
                // layout and re-enables the box.
                requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked = false
                refresh()
            }
            // The status view on each board row opens whole-board selling for that board instead
            // of filtering by it.
            boardSellSelectAdapter?.addChildClickViewIds(R.id.tv_board_status)
            boardSellSelectAdapter?.setOnItemChildClickListener { adapter, _, position ->
                val item = adapter.getItem(position) as ProductBoardEntity?
                val activity = getGoodsListActivity()
                // Whole-board selling gets the current batch, the warehouse, the tapped board's
                // id, the host's rounding and precision settings and the customer id; values are
                // null when the host activity is not SalesBrevityGoodListActivity.
                BoardWholeSellActivity.start(
                    requireActivity(),     //参数1 页面
                    true,
                    0,
                    batchNumber,
                    getGoodsListActivity()?.getWarehouseId(), //参数5 当前的仓库id
                    item?.id, //参数6 选中的板号id
                    activity?.getRoundingType(),
                    activity?.getRoundingMethod(),
                    activity?.getPrecision(),
                    activity?.getCustomId()
                )
            }
        } else {
            // After a batch click that finds no boards, with categories on the left, unchecking
            // the box restores the layout through its listener; otherwise the grid is restored
            // here.
            if (isShowCategoryLeft and isClick) {
                requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked = false
            } else {
                recyclerView.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE
            }
            if (needRefresh) refresh()
        }
    }

    override fun isOpenResumeLoad(): Boolean {
        // Returns false so that the base fragment does not ask for a reload when the fragment
        // resumes; loads come only from the calls in this fragment.
        return false
    }

    /**
     * The flag decides where the category comes from. Passed false, onLoad takes the activity's
     * category again and the left pane then highlights it, so a category chosen in the activity
     * and one chosen here stay in sync.
     */
    fun setCategoryId(isCategoryClick: Boolean) {
        this.isCategoryClick = isCategoryClick
        // Loads the first page directly, without the pull-to-refresh indicator.
        onLoad(false)
        if (isShowCategoryLeft) {
            goodsLeftCategoryAdapter?.setSelectId(categoryId)
            goodsLeftCategoryAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Called when the host's product list changes elsewhere, so the grid's selection marks match
     * it again.
     */
    fun fresh() {
        if (adapter != null) adapter?.setSelectList(getGoodsListActivity()?.getProductList())
    }

    /**
     * Returns null for any other host, which turns every activity-derived argument into null and
     * makes the edit dialogs no-ops.
     */
    private fun getGoodsListActivity(): SalesBrevityGoodListActivity? {
        return if (activity is SalesBrevityGoodListActivity) activity as SalesBrevityGoodListActivity else null
    }

    override fun onCreateContentResId() = R.layout.fragment_sales_brevity_good_self_list
}
