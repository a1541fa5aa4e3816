/*
 * Shows a paged grid of stock items for a goods-selection screen, with an optional left column of
 * categories or batches and a batch, board and search picker reached through the cb_batch
 * checkbox. The filters categoryId, isBatch, batchNumber and boardId live in fields. onLoad passes
 * them to the presenter, which answers through onLoadGoodsSuccess, onLoadGoodsFifoSuccess,
 * returnCategoryListResult, returnBatchListResult and returnProductBoardList. Tapping an item may
 * adjust its price fields and show a level popup, then opens one of four keyboard dialogs chosen
 * by product type and the host's single mode. The last helper created of each kind is kept, so
 * setCustom and setBoardId can forward to the one that matches the product at initPosition.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.good

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.GoodLevelEditEntity
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.order.BoardWholeSellActivity
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop
import cn.solsarex.android.saas.sales_only.ui.view.pop.SelfBatchFilterGirdAdapter
import cn.solsarex.android.saas.sales_only.ui.view.pop.SpinnerPop_Common
import cn.solsarex.android.saas.sales_only.ui.widget.BoardSellSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ContainerSellAddAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsLeftBatchAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsLeftCategoryAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsSelectFifoAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ProductLevelSelectAdapter
import cn.solsarex.android.saas.sales_only.util.BigDecimalUtils
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_single.KeyboardHelper_Sale_Single_New

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * The generic arguments bind the pull-to-refresh base to GoodsSelectFifoAdapter rows of Stock.
 * adapter, list, listData, recyclerView, refresh and onLoadSuccess are used here but are not
 * declared in this class.
 */
class GoodsSelfListFragmentNew : PullToRefreshFragment<GoodsSelectFifoAdapter, Stock>() {

    /**
     * The category filter for list requests. onLoad copies it from the host activity on every load
     * unless isCategoryClick is set, in which case the value picked in the left column is kept.
     */
    private var categoryId: String? = null
    private var warehouseId: String? = null
    /**
     * The batch filter used only by the FIFO request. It holds one of the fixed option ids "0",
     * "1" or "2", or stays null until an option is picked.
     */
    private var isBatch: String? = null
    /**
     * The batch filter used by the non-FIFO request and the board queries. The "All" entry carries
     * the string "null", which every click handler maps to a real null.
     */
    private var batchNumber: String? = null
    /**
     * The board filter sent with the non-FIFO list request. It is set by a board row click, and a
     * category click clears it to null.
     */
    private var boardId: String? = null
    private var boardSellSelectAdapter: BoardSellSelectAdapter? = null
    /**
     * The presenter gets this fragment, and its results come back through the public return and
     * onLoad callbacks below.
     */
    private val presenter = GoodsSelfListFragmentNewPresenter(this)
    /**
     * These four settings are read once, when the fragment is constructed, so a later settings
     * change only takes effect on a new instance.
     */
    private val isBatchFifo = SalesSettingsUtils.isBatchFifo()
    private val isOpenBoard = SystemSettingsUtils.isOpenBoard()
    private val isShowBatchLeft = SalesSettingsUtils.isShowBatchLeft()
    private val isShowCategoryLeft = SalesSettingsUtils.isShowCategoryLeft()
    private var isCategoryClick: Boolean = false
    /**
     * The index of the last tapped grid item. setCustom and setBoardId read adapter.data at this
     * index to decide which keyboard helper to forward to, and they bounds-check it because the
     * list may since have been reloaded with fewer rows.
     */
    private var initPosition = 0
    /**
     * Set to false while the search box is cleared in code, so the text watcher does not start a
     * board search for that change.
     */
    private var isBoardSearchChangeListener = true

    private var goodsLeftBatchAdapter: GoodsLeftBatchAdapter? = null
    private var goodsLeftCategoryAdapter: GoodsLeftCategoryAdapter? = null
    /**
     * The initial selection passed to the left-column adapters. This class only reads it, so it
     * stays 0.
     */
    private var leftSelectIndex = 0
    /**
     * Each helper field holds the dialog helper created most recently for its product kind, and it
     * is replaced every time showProductEditDialog opens a new dialog of that kind.
     */
    private var keyBoardHelperMultiUnit: KeyBoardHelperMultiUnit? = null
    private var keyboardHelperSaleCustomized: KeyboardHelperSaleCustomized? = null
    private var keyboardSingle: KeyboardHelper_Sale_Single_New? = null
    private var keyboardSaleNew: KeyboardHelper_Sale_New? = null

    /**
     * Stores the warehouse used by every presenter request and keyboard dialog. It does not reload
     * the list by itself.
     */
    fun setWarehouseId(warehouseId: String?) {
        this.warehouseId = warehouseId
    }

    /**
     * 设置客户
     */
    fun setCustom(customer: Customer?) {
        // A null customer is ignored. Otherwise the customer goes to the customized helper when
        // the product at initPosition is a calibration product and the sell template id is "2", to
        // the multi-unit helper when it is fixed multi-unit, and to keyboardSingle in every other
        // case.
        if (customer != null) {
            // Each branch re-checks the bounds, because initPosition can point past a list that
            // has since been reloaded shorter, and the else branch also covers that case.
            if (initPosition < adapter.data.size && TransformUtil.isCalibration(adapter.data[initPosition].ifFixed) && SystemSettingsUtils.getSellTemplateId() == "2") {
                keyboardHelperSaleCustomized?.setCustom(customer)
            } else if (initPosition < adapter.data.size && TransformUtil.isFixedMultiUnit(adapter.data[initPosition].ifFixed)) {
                keyBoardHelperMultiUnit?.setCustom(customer)
            } else {
                keyboardSingle?.setCustom(customer)
            }
        }
    }

    /**
     * Uses the same product-based routing as setCustom, except that the last branch sends the
     * board to keyboardSingle in single mode and to keyboardSaleNew otherwise.
     */
    fun setBoardId(boardId: String?, boardNumber: String?) {
        if (adapter != null) {
            if (initPosition < adapter.data.size && TransformUtil.isCalibration(adapter.data[initPosition].ifFixed) && SystemSettingsUtils.getSellTemplateId() == "2") {
                keyboardHelperSaleCustomized?.setBoardId(boardId, boardNumber)
            } else if (initPosition < adapter.data.size && TransformUtil.isFixedMultiUnit(adapter.data[initPosition].ifFixed)) {
                keyBoardHelperMultiUnit?.setBoardId(boardId, boardNumber)
            } else {
                if (goodsListActivity?.isSingle == true) {
                    keyboardSingle?.setBoardId(boardId, boardNumber)
                } else {
                    keyboardSaleNew?.setBoardId(boardId, boardNumber)
                }
            }
        }
    }

    /**
     * Takes only a flag. It reloads the first page, then moves the left-column highlight. The
     * order matters, because onLoad refreshes categoryId from the activity when the flag is false,
     * and setCategoryPosition then reads that value.
     */
    fun setCategoryId(isCategoryClick: Boolean) {
        this.isCategoryClick = isCategoryClick
        onLoad(false)
        setCategoryPosition()
    }

    override fun onCreateAdapter(): GoodsSelectFifoAdapter {
        return GoodsSelectFifoAdapter(list)
    }

    /**
     * A visible left column narrows the grid to 2 columns. Without one it uses 3, and the cb_batch
     * listener switches between 3 and 2 when it opens or closes the batch column.
     */
    override fun onCreateLayoutManager(): RecyclerView.LayoutManager {
        val spanCount = if ( isShowCategoryLeft or isShowBatchLeft) {
            2
        } else {
            3
        }
        return GridLayoutManager(context, spanCount)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        val rcyLeft = requireView().findViewById<RecyclerView>(R.id.rcy_left)
        rcyLeft.visibility = if ( isShowCategoryLeft or isShowBatchLeft) {
            View.VISIBLE
        } else {
            View.GONE
        }
        loadLeftList()
        // Marks the items already in the host's product list as selected.
        adapter.setSelectList(goodsListActivity?.productList)
        // When checked, FIFO mode shows the three fixed options in a popup. Otherwise it requests
        // the batch list with needRefresh true, and in board mode it first swaps the left column
        // for the batch column. Unchecking puts the grid back and hides every picker view.
        requireView().findViewById<CheckBox>(R.id.cb_batch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (isBatchFifo) {
                    val batchInfoList = arrayListOf<BatchInfo>()
                    batchInfoList.add(BatchInfo("0", "全部"))
                    batchInfoList.add(BatchInfo("1", "非批次"))
                    batchInfoList.add(BatchInfo("2", "批次"))
                    showBatchListFifoPop(batchInfoList, true)
                } else {
                    if (isOpenBoard) {
                        // With no left panel the grid would still have 3 columns, so it drops to 2
                        // to leave room for the batch column.
                        if (!isShowCategoryLeft and !isShowBatchLeft) {
                            (recyclerView.layoutManager as GridLayoutManager).spanCount = 2
                        }
                        requireView().findViewById<RecyclerView>(R.id.rcy_left).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rcy_batch).visibility = View.VISIBLE
                    }
                    presenter.getBatchList(warehouseId, goodsListActivity?.categoryId, true)
                }
            } else {
                // Undoes the check branch: the category column comes back only when that setting
                // is on, and the batch, board and search views are hidden.
                if (!isShowCategoryLeft and !isShowBatchLeft) {
                    (recyclerView.layoutManager as GridLayoutManager).spanCount = 3
                }
                if (isShowCategoryLeft) {
                    requireView().findViewById<RecyclerView>(R.id.rcy_left).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rcy_left).visibility = View.GONE
                }
                requireView().findViewById<RecyclerView>(R.id.rcy_batch).visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_right_batch).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE
            }
        }

        // The board search row starts hidden, and returnProductBoardList shows it together with
        // the board list.
        requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_search).setImageResource(R.mipmap.ic_search_deep_gray_24dp)
        requireView().findViewById<ClearEditText>(R.id.et_search).hint = "搜索板号"
        // Each edit sends the search text to the board query, together with the current
        // batchNumber and warehouseId.
        requireView().findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                if (!isBoardSearchChangeListener) {
                    return
                }
                presenter.getProductBoardList(null, batchNumber, warehouseId, null, s.toString(), 2, true, false)
            }
        })
    }

    /**
     * When both settings are on, the batch column takes priority over the category column.
     * cb_batch is hidden because the column takes its place. FIFO mode builds the fixed options
     * locally, while non-FIFO asks the presenter with needRefresh false.
     */
    private fun loadLeftList() {
        if (isShowBatchLeft) {
            requireView().findViewById<CheckBox>(R.id.cb_batch).visibility = View.GONE
            if (isBatchFifo) {
                showBatchListFifoLeftView()
            } else {
                presenter.getBatchList(warehouseId, goodsListActivity?.categoryId, false)
            }
        } else if (isShowCategoryLeft) {
            presenter.getCategoryList(warehouseId)
        }
    }

    /**
     * Does nothing while the fragment has no activity. The page start comes from listData, so a
     * refresh starts over and a load-more continues. FIFO requests filter by isBatch, and the
     * others filter by batchNumber and boardId.
     */
    override fun onLoad(isLoadMore: Boolean) {
        activity?.also {
            val activity = it as GoodsListActivityNew
            if (!isCategoryClick) {
                categoryId = activity.categoryId
            }
            if (isBatchFifo) {
                presenter.getSelfGoodFifoList(listData.getPageStart(isLoadMore), Constant.PAGE_NUM, categoryId, activity.word, warehouseId, isBatch, goodsListActivity?.customId)
            } else {
                presenter.getSelfGoodList(listData.getPageStart(isLoadMore), Constant.PAGE_NUM, categoryId, activity.word, warehouseId, batchNumber, boardId, goodsListActivity?.customId)
            }
        }
    }

    /**
     * The adapter gets a copy of the list. A click sets the category, clears the batch and board
     * filters and the checkbox label, and refreshes. It also sets isCategoryClick, so the next
     * onLoad keeps this category instead of the activity's.
     */
    fun returnCategoryListResult(categoryList: MutableList<GoodsCategory>) {
        goodsLeftCategoryAdapter = GoodsLeftCategoryAdapter(categoryList.toMutableList(), leftSelectIndex, 1)
        requireView().findViewById<RecyclerView>(R.id.rcy_left).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rcy_left).adapter = goodsLeftCategoryAdapter
        goodsLeftCategoryAdapter?.setOnItemClickListener { adapter, _, position ->
            isCategoryClick = true
            val item = adapter.getItem(position) as GoodsCategory
            categoryId = item.cat_id
            batchNumber = null
            boardId = null
            requireView().findViewById<CheckBox>(R.id.cb_batch).text = "批次号"
            goodsLeftCategoryAdapter?.setCurrentSelectIndex(position)
            refresh()
        }
    }

    /**
     * Serves two callers. The FIFO options highlight and set isBatch, while the non-FIFO batch
     * list highlights and sets batchNumber.
     */
    private fun showBatchListFifoPop(batchInfoList: List<BatchInfo>, isFifo: Boolean) {
        val popCommon = SpinnerPop_Common(activity)
        val batchFilterAdapterNew = SelfBatchFilterGirdAdapter(batchInfoList.toMutableList())
        if (isFifo) {
            batchFilterAdapterNew.setSelectId(isBatch)
        } else {
            batchFilterAdapterNew.setSelectId(batchNumber)
        }
        // Beyond 18 entries (six rows of three), the height is capped at ten times the pixel size
        // of 48dp, so 19 entries get the fixed height and 18 wrap their content.
        if (batchInfoList.size > 18) {
            popCommon.layoutParams.height = UiUtils.dp2px(48f) * 10
        } else {
            popCommon.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        popCommon.setAdapter(GridLayoutManager(activity, 3), batchFilterAdapterNew)
        popCommon.show(requireView().findViewById<CheckBox>(R.id.cb_batch))
        batchFilterAdapterNew.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as? BatchInfo
            if (isFifo) {
                isBatch = item?.batch_number
            } else {
                // A null item, or the "All" entry whose id is the string "null", clears the batch
                // filter.
                batchNumber = if (item?.batch_number != "null" && item != null) item?.batch_number else null
            }
            popCommon.dismiss()
            refresh()
        }
        // Dismissing for any reason unchecks cb_batch, which runs the unchecked branch of its
        // listener and restores the grid layout.
        popCommon.setOnDismissListener {
            requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked = false
        }
    }

    /**
     * The left column starts with index 0 highlighted, but isBatch stays null until a row is
     * clicked.
     */
    private fun showBatchListFifoLeftView() {
        val batchInfoList = arrayListOf<BatchInfo>()
        batchInfoList.add(BatchInfo("0", "全部"))
        batchInfoList.add(BatchInfo("1", "非批次"))
        batchInfoList.add(BatchInfo("2", "批次"))
        goodsLeftBatchAdapter = GoodsLeftBatchAdapter(batchInfoList, 0, 2)
        requireView().findViewById<RecyclerView>(R.id.rcy_left).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rcy_left).adapter = goodsLeftBatchAdapter
        goodsLeftBatchAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as BatchInfo
            isBatch = item.batch_number
            goodsLeftBatchAdapter?.setCurrentSelectIndex(position)
            refresh()
        }
    }

    /**
     * Prepends an "All" entry whose id is the string "null". Because the filter below removes only
     * empty ids, that entry always survives. The current state then picks one view to show: the
     * batch column in board mode, a two-column container grid on the right, a popup, or the left
     * column. Board lists or a refresh follow.
     */
    fun returnBatchListResult(batchInfoList: MutableList<BatchInfo>, needRefresh: Boolean) {
        batchInfoList.add(0, BatchInfo("null", "全部"))
        //从设置里面是否显示隐藏非批次，调整item
        val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        // When the shop hides non-batch products, entries with an empty batch_number are removed.
        // The iterator's remove avoids a concurrent-modification error during the loop.
        if (shopSetEntity?.is_hides_non_batch_product == "1") {
            val iterator = batchInfoList.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next?.batch_number == "") {
                    iterator.remove()
                }
            }
        }
        // Board mode while the picker is open: the batch column highlights the first entry equal
        // to batchNumber.
        if (requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked and isOpenBoard) {
            requireView().findViewById<RecyclerView>(R.id.rcy_batch).layoutManager = LinearLayoutManager(activity)
            // When nothing matches, the index stays 0, the "All" row. For example, a null
            // batchNumber equals neither the "null" string nor a real batch id.
            var selectIndex = 0
            for (i in batchInfoList.indices) {
                if (batchNumber == batchInfoList[i].batch_number) {
                    selectIndex = i
                    break
                }
            }
            goodsLeftBatchAdapter = GoodsLeftBatchAdapter(batchInfoList, selectIndex, 2)
            requireView().findViewById<RecyclerView>(R.id.rcy_batch).adapter = goodsLeftBatchAdapter
        } else if (requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked and !isOpenBoard and (isShowCategoryLeft)) {
            recyclerView.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_right_batch).visibility = View.VISIBLE
            val list = arrayListOf<Container>()
            for (containerEntity in batchInfoList) {
                list.add(Container(containerEntity.batch_number, containerEntity.name))
            }
            requireView().findViewById<RecyclerView>(R.id.rv_right_batch).layoutManager = GridLayoutManager(activity, 2)
            val containerSellAddAdapter = ContainerSellAddAdapter(list)
            containerSellAddAdapter.id = batchNumber
            requireView().findViewById<RecyclerView>(R.id.rv_right_batch).adapter = containerSellAddAdapter
            // A pick sets the filter and label. Unchecking the box then restores the grid through
            // the checkbox listener before the refresh.
            containerSellAddAdapter.setOnItemClickListener { adapter, _, position ->
                val item = adapter.getItem(position) as? Container
                batchNumber = if (item?.container_no == "null" || item == null) null else item?.container_no
                requireView().findViewById<CheckBox>(R.id.cb_batch).text = item?.name
                requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked = false
                refresh()
            }
        } else if (requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked and !isShowCategoryLeft and !isShowBatchLeft) {
            showBatchListFifoPop(batchInfoList, false)
        } else {
            goodsLeftBatchAdapter = GoodsLeftBatchAdapter(batchInfoList, leftSelectIndex, 2)
            requireView().findViewById<RecyclerView>(R.id.rcy_left).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rcy_left).adapter = goodsLeftBatchAdapter
        }

        // Clears the board search without firing its watcher, because the flag is lowered around
        // the reset. In board mode a pick only asks for that batch's boards, and the goods list is
        // not reloaded until returnProductBoardList decides.
        goodsLeftBatchAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as? BatchInfo
            batchNumber = if (item?.batch_number == "null" || item == null) null else item?.batch_number
            requireView().findViewById<CheckBox>(R.id.cb_batch).text = item?.name
            isBoardSearchChangeListener = false
            requireView().findViewById<ClearEditText>(R.id.et_search).text = null
            isBoardSearchChangeListener = true
            goodsLeftBatchAdapter?.setCurrentSelectIndex(position)
            if (isOpenBoard) {
                presenter.getProductBoardList(null, batchNumber, warehouseId, null, null, 2, false, true)
            } else {
                refresh()
            }
        }

        //弹窗选择批次时，等选择后再刷新
        if ((requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked and !isOpenBoard and !(isShowCategoryLeft) and !(isShowBatchLeft))) {
           return
        }
        // In board mode, boards for the current batch are always fetched and needRefresh is passed
        // through. Otherwise the list reloads only when the caller asked for it, so the initial
        // left-column load does not trigger an extra reload.
        if (isOpenBoard) {
            presenter.getProductBoardList(null, batchNumber, warehouseId, null, null, 2, false, false, needRefresh)
        } else if (needRefresh) {
            refresh()
        }
    }

    /**
     * The host list is capped at 100 products, so a tap with 100 already added only shows a toast.
     * initPosition is recorded after that check, and a product without stock is rejected unless
     * the shop setting no_batch_cancel_stock is "1".
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        val categoryIdList = goodsListActivity?.productList?.size ?: 0
        if (categoryIdList >= 100) {
            ToastUtils.show("最多只能添加100个商品")
            return
        }

        initPosition = position
        val product = adapter.getItem(position) as Stock
        //无库存提示
        if (GoodUtil.checkProductNoStock(product)) {
            val btSet = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
            if (btSet?.no_batch_cancel_stock != "1") {
                ToastUtils.showShort("该商品无库存")
                return
            }
        }

        // Clears any earlier level choice, so the level popup starts from nothing and its empty-id
        // check accepts the first pick.
        product?.product_level_id = null
        product?.product_level_name = null

        // A product gets the level popup only when it has levels and product_level_state is "0".
        // All other products go straight to the edit dialog.
        if (!product?.product_level.isNullOrEmpty() && product?.product_level?.size ?: 0 > 0 && !TextUtils.isEmpty(product?.product_level_state) && product?.product_level_state == "0") {
            showProductLevelPopup(product)
        } else {
            //多单位，获取基本单位的价格然后重新计算
            if (TransformUtil.isFixedMultiUnit(product?.ifFixed)) {
                product?.useExternalSuggestPrice = false
                if (TextUtils.isEmpty(product?.batch_number) && product?.is_batch_sell == "0") {
                    product?.suggest_price = product?.unit_list?.find { it?.level == "1" }?.suggest_price ?: "0"
                } else {
                    if (!BigDecimalUtils.greaterOther(product?.suggest_price, 0)) {
                        product?.suggest_price = product?.unit_list?.find { it?.level == "1" }?.suggest_price ?: "0"
                    } else {
                        product?.useExternalSuggestPrice = true
                    }
                }
            }
            showProductEditDialog(product)
            // Runs after showProductEditDialog returns, so dialog set-up sees the computed price,
            // and the row keeps "0" afterwards unless an external price was used.
            if (product?.useExternalSuggestPrice != true &&  TransformUtil.isFixedMultiUnit(product?.ifFixed)) {
                product?.suggest_price = "0"
            }
        }

    }

    /**
     * Re-syncs the selection marks with the host's product list after that list changes elsewhere.
     */
    fun fresh() {
        if (adapter != null) {
            //更新
            adapter?.setSelectList(goodsListActivity?.productList)
        }
    }

    /**
     * The list must really be an ArrayList, or the cast throws. A page shorter than PAGE_NUM,
     * including an empty one, ends load-more.
     */
    fun onLoadGoodsSuccess(start: Int, list: List<Stock>) {
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_list_empty, null, false))
        val listData = ListData<Stock>()
        listData.start = start
        listData.list = (list as ArrayList<Stock>)
        onLoadSuccess(listData)

        val size = list.size
        if (size < Constant.PAGE_NUM) {
            adapter.loadMoreModule?.loadMoreEnd()
        }
    }

    /**
     * The FIFO request already delivers a ListData with its start set, so it goes to onLoadSuccess
     * unchanged.
     */
    fun onLoadGoodsFifoSuccess(listData: ListData<Stock>) {
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_list_empty, null, false))
        onLoadSuccess(listData)

        // This reads the page just received, so the end check is based on that page's size.
        val size = listData.list?.size ?: 0
        if (size < Constant.PAGE_NUM) {
            adapter.loadMoreModule?.loadMoreEnd()
        }
    }

    /**
     * A pick is accepted only while product_level_id is still empty, which onItemClick ensures,
     * and only for a non-null item. The pick records the level's id, name and price, closes the
     * popup and opens the edit dialog.
     */
    private fun showProductLevelPopup(product: Stock) {
        val popCommon = ProductMultiUnitSelectPop(activity)
        val adapter = ProductLevelSelectAdapter(product.product_level)
        adapter.setSelectLevelId(product.product_level_id)
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as? GoodLevelEditEntity
            if (TextUtils.isEmpty(product.product_level_id) && item != null) {
                //多单位商品
                if (TransformUtil.isFixedMultiUnit(product.ifFixed)) {
                    product?.useExternalSuggestPrice = false
                    // Non-batch multi-unit products take the level price when greaterOther(price,
                    // 0) holds, and otherwise the level-"1" unit price. Batch products follow the
                    // same rule as in onItemClick.
                    if (TextUtils.isEmpty(product?.batch_number) && product?.is_batch_sell == "0") {
                        if (!BigDecimalUtils.greaterOther(item.price, 0)) {
                            product?.suggest_price = product?.unit_list?.find { it?.level == "1" }?.suggest_price ?: "0"
                        } else {
                            product?.suggest_price = item.price ?: "0"
                        }
                    } else {
                        if (!BigDecimalUtils.greaterOther(product?.suggest_price, 0)) {
                            product?.suggest_price = product?.unit_list?.find { it?.level == "1" }?.suggest_price ?: "0"
                        } else {
                            product?.useExternalSuggestPrice = true
                        }
                    }
                } else {
                    // A non-agent, non-batch single-unit product takes the level price only when
                    // it parses above zero. For example, "8.00" replaces suggest_price, and "0"
                    // leaves it as it is.
                    if (!product.isAgent && TextUtils.isEmpty(product.batch_number) && product.is_batch_sell == "0" && NumberUtils.toDouble(item.price) > 0) {
                        product.suggest_price = item.price
                    }
                }

                product.product_level_id = item.level_id
                product.product_level_name = item.name
                product.product_level_price = item.price
                popCommon.dismiss()
                showProductEditDialog(product)
                if (product?.useExternalSuggestPrice != true && TransformUtil.isFixedMultiUnit(product?.ifFixed)) {
                    product?.suggest_price = "0"
                }
            }
        }
        popCommon.setAdapter(adapter)
        popCommon.setTitle(product.name)
        popCommon.show(recyclerView)
    }


    /**
     * 修改商品
     */
    private fun showProductEditDialog(stock: Stock) {
        // Returns at once when the host is not GoodsListActivityNew. With before-data on and
        // single mode off, the item is added without any dialog, with packageValue and weight
        // cleared. Single mode opens dialogs whose success reloads the list. Other dialogs add the
        // confirmed item to the host and refresh the marks.
        val activity = (goodsListActivity ?: return)
        //前置数据，单品不走前置
        if (SalesSettingsUtils.isGoodsBeforeData() && !activity.isSingle) {
            //添加到商品列表
            val goodsItem = GoodsItem()
            goodsItem.init(stock)
            goodsItem.packageValue = null
            goodsItem.weight = null
            activity.addProduct(goodsItem)
            val productList = activity.productList
            adapter.setSelectList(productList)
        } else {
            //单品
            if (activity.isSingle) {
                val goodsItem = GoodsItem()
                goodsItem.init(stock)
                // The calibration check with template "2" comes first, so it wins over the
                // multi-unit check. Here the customized helper receives the Stock, while the other
                // two helpers receive the GoodsItem built above.
                if (TransformUtil.isCalibration(stock?.ifFixed) && SystemSettingsUtils.getSellTemplateId() == "2") {
                    keyboardHelperSaleCustomized = KeyboardHelperSaleCustomized()
                    keyboardHelperSaleCustomized?.createDialog(activity, true, stock, warehouseId, activity.roundingType, activity.roundingMethod, activity.precision)?.show()
                    keyboardHelperSaleCustomized?.onSalesOrderSuccessListener = object : KeyboardHelperSaleCustomized.OnSalesOrderSuccessListener {
                        override fun onSuccess() {
                            singleSalesOrderSuccess()
                        }
                    }
                } else if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                    keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit()
                    keyBoardHelperMultiUnit?.createDialog(activity, goodsItem, SalesSettingsUtils.isSubtotalsModified(),3, warehouseId, activity.roundingType, activity.roundingMethod, activity.precision, false, activity.customId)?.show()
                    keyBoardHelperMultiUnit?.onSalesOrderSuccessListener = object : KeyBoardHelperMultiUnit.OnSalesOrderSuccessListener {
                        override fun onSuccess() {
                            singleSalesOrderSuccess()
                        }
                    }
                } else {
                    keyboardSingle = KeyboardHelper_Sale_Single_New()
                    keyboardSingle?.createDialog(activity, goodsItem, warehouseId, activity.customId)?.show()
                    keyboardSingle?.onSalesOrderSuccessListener = object: KeyboardHelper_Sale_Single_New.OnSalesOrderSuccessListener{
                        override fun onSuccess() {
                            singleSalesOrderSuccess()
                        }
                    }
                }
            } else {
                // Same choice order as in single mode, but every helper receives the Stock, and
                // confirming a dialog adds the item to the host list.
                if (TransformUtil.isCalibration(stock.ifFixed) && SystemSettingsUtils.getSellTemplateId() == "2") {
                    keyboardHelperSaleCustomized = KeyboardHelperSaleCustomized()
                    keyboardHelperSaleCustomized?.createDialog(activity, false, stock, warehouseId, activity.roundingType, activity.roundingMethod, activity.precision)?.show()
                    keyboardHelperSaleCustomized?.setOnClickListener(object: KeyboardHelperSaleCustomized.OnClickListener{
                        override fun onConfirm(entity: GoodsItem) {
                            activity.addProduct(entity)
                            val productList = activity.productList
                            adapter.setSelectList(productList)
                        }

                        override fun remove(entity: GoodsItem) {

                        }
                    })
                }  else if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                    keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit()
                    keyBoardHelperMultiUnit?.createDialog(activity, false, stock, SalesSettingsUtils.isSubtotalsModified(), warehouseId, activity.roundingType, activity.roundingMethod, activity.precision, activity.customId)?.show()
                    keyBoardHelperMultiUnit?.setOnClickListener(object : KeyBoardHelperMultiUnit.OnClickListener {
                        override fun onConfirm(item: GoodsItem) {
                            activity.addProduct(item)
                            val productList = activity.productList
                            adapter.setSelectList(productList)
                        }
                    })
                } else {
                    keyboardSaleNew = KeyboardHelper_Sale_New()
                    keyboardSaleNew?.createDialog(activity, stock, warehouseId, activity.roundingType, activity.roundingMethod, activity.precision, activity.customId)?.show()
                    keyboardSaleNew?.setOnClickListener(object : KeyboardHelper_Sale_New.OnClickListener {
                        override fun onConfirm(goodsItem: GoodsItem) {
                            activity.addProduct(goodsItem)
                            val productList = activity.productList
                            adapter.setSelectList(productList)
                        }

                        override fun remove(goodsItem: GoodsItem) {
                        }
                    })
                }
            }
        }
    }

    /**
     * Reloads the first page with the current filters after a single-mode dialog reports success.
     */
    private fun singleSalesOrderSuccess() {
        onLoad(false)
    }

    /**
     * isSearch keeps the board view open even when a search matches nothing, so the search box
     * stays usable. A row with a null id is prepended, and picking it clears boardId. Otherwise
     * the board view closes and the list refreshes only if asked.
     */
    fun returnProductBoardList(productBoardList: MutableList<ProductBoardEntity>, isSearch: Boolean, isClick: Boolean, needRefresh: Boolean) {
        if (isSearch or !productBoardList.isNullOrEmpty() ) {
            recyclerView.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.VISIBLE
            productBoardList.add(0, ProductBoardEntity(null, "全部板号", "0"))
            boardSellSelectAdapter = BoardSellSelectAdapter(productBoardList)
            requireView().findViewById<RecyclerView>(R.id.rcy_board).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rcy_board).adapter = boardSellSelectAdapter

            boardSellSelectAdapter?.addChildClickViewIds(R.id.tv_board_status)

            boardSellSelectAdapter?.setOnItemClickListener { adapter, view, position ->
                val boardEntity = adapter.getItem(position) as? ProductBoardEntity
                // An empty board is blocked unless no_batch_cancel_stock is "1", the same rule
                // onItemClick applies to out-of-stock products.
                if (boardEntity?.is_empty == "1") {
                    val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
                    if (shopSetEntity?.no_batch_cancel_stock != "1") {
                        ToastUtils.showShort("当前板号无库存，请选择其他板号")
                        return@setOnItemClickListener
                    }
                }

                boardId = boardEntity?.id
                // The label joins the batch and the board with two spaces, so batch B1 and board 3
                // show as "B1  3".
                requireView().findViewById<CheckBox>(R.id.cb_batch).text = "$batchNumber  ${boardEntity?.board_number}"
                recyclerView.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE
                requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked = false
                refresh()
            }

            // Tapping a row's status view opens the whole-board sale screen for that board. Rows
            // without an id, such as the prepended one, are ignored.
            boardSellSelectAdapter?.setOnItemChildClickListener { adapter, view, position ->
                val boardEntity = adapter.getItem(position) as? ProductBoardEntity
                //没有板号id时不处理
                if (boardEntity?.id.isNullOrEmpty()) {
                    return@setOnItemChildClickListener
                }
                BoardWholeSellActivity.start(activity, false, 0, batchNumber, warehouseId, boardEntity?.id,
                        goodsListActivity?.roundingType, goodsListActivity?.roundingMethod, goodsListActivity?.precision, goodsListActivity?.customId)
            }

        } else {
            // When the click came from a batch pick and the category column is shown, unchecking
            // the box lets its listener restore the layout. Otherwise the goods grid is shown
            // directly.
            if (isShowCategoryLeft and isClick) {
                requireView().findViewById<CheckBox>(R.id.cb_batch).isChecked = false
            } else {
                recyclerView.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE
            }
            if (needRefresh) {
                refresh()
            }
        }
    }

    /**
     * Highlights the first category whose cat_id equals categoryId. When nothing matches, or the
     * list has not loaded yet, the highlight stays where it was.
     */
    private fun setCategoryPosition() {
        if (isShowCategoryLeft) {
            goodsLeftCategoryAdapter?.data?.also {
                for (i in it.indices) {
                    if (it[i].cat_id == categoryId) {
                        goodsLeftCategoryAdapter?.setCurrentSelectIndex(i)
                        break
                    }
                }
            }
        }
    }

    /**
     * Shows the same empty layout that the load callbacks set.
     */
    override fun showListEmpty() {
        val emptyView = View.inflate(activity, R.layout.layout_list_empty, null)
        adapter.setEmptyView(emptyView)
    }

    /**
     * Null when the fragment is detached or hosted by another activity, so every access through it
     * is null-safe. onLoad casts the activity itself instead.
     */
    private val goodsListActivity: GoodsListActivityNew?
        get() {
            return if (activity is GoodsListActivityNew) {
                activity as? GoodsListActivityNew
            } else {
                null
            }
        }

    override fun getContentResId(): Int {
        return R.layout.fragment_goods_self_list_new
    }

    /**
     * 是否开启恢复页面加载
     */
    override fun isOpenResumeLoad(): Boolean = false

}
