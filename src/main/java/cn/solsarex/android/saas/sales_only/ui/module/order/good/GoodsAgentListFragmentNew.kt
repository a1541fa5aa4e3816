/*
 * A goods-picking screen for sales orders: it shows stock items in a paged two-column grid and
 * lets the user add one to the product list of the host GoodsListActivityNew through a keyboard
 * dialog. The user narrows the grid by owner, by container and by board. Each choice sets ownerId,
 * containerNo or boardId and calls onLoad, which asks the presenter for a page of goods. The
 * presenter answers through the public on...Success and returnProductBoardList methods, which fill
 * the lists and switch which panels are visible. initPosition remembers the last tapped item, so
 * that setCustom and setBoardId can forward later host choices to the matching keyboard helper.
 * The host activity supplies category, search word, customer id and rounding settings, and its
 * product list marks which grid items are already selected.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.good

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitItemEntity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.GoodLevelEditEntity
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.entity.OwnerSettingSetParams
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.order.BoardWholeSellActivity
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.BoardSellSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ContainerSellAddAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsLeftContainerAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsSelectFifoAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.OwnerCommonAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ProductLevelSelectAdapter
import cn.solsarex.android.saas.sales_only.util.BigDecimalUtils
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo.KeyboardHelper_Sale_New_FIFO
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_single.KeyboardHelper_Sale_Single_New
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_single_fifo.KeyboardHelper_Sale_Single_New_FIFO

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * isGoodsFifo and isOpenBoard are read once, when the fragment is constructed, so a settings
 * change only affects a new fragment instance.
 */
class GoodsAgentListFragmentNew : PullToRefreshFragment<GoodsSelectFifoAdapter, Stock>() {
    /**
     * Owner filter passed to every goods query. It is set by a tap in the owner list, or, in
     * owner-sell mode, from the stored preference in onLazyLoad. The "all owners" row gives it an
     * empty string.
     */
    var ownerId: String? = null
    private val ownerList = arrayListOf<OwnerInfo>()
    private var ownerCommonAdapter: OwnerCommonAdapter? = null
    /**
     * Selected container number; null means no container filter. It is reset to null whenever
     * another owner is chosen, so a container from the previous owner is never kept.
     */
    private var containerNo: String? = null
    private var warehouseId: String? = null
    private val containerList = arrayListOf<Container>()
    private var containerAdapter: ContainerSellAddAdapter? = null
    /**
     * Board filter for the non-FIFO goods query; set by a board row tap and cleared on owner
     * change.
     */
    private var boardId: String? = null
    /**
     * The presenter holds this fragment and reports back through the public on...Success and
     * returnProductBoardList methods.
     */
    private val presenter = GoodsAgentListFragmentNewPresenter(this)
    private val isGoodsFifo = SalesSettingsUtils.isGoodsFifo()

    /**
     * Most recently created keyboard helpers, kept so that setCustom and setBoardId can pass later
     * choices to an open dialog. A new one replaces the old one each time a dialog of that kind
     * opens.
     */
    private var keyboardSaleNew: KeyboardHelper_Sale_New? = null
    private var keyboardSingle: KeyboardHelper_Sale_Single_New? = null
    private var keyboardSingleFifo: KeyboardHelper_Sale_Single_New_FIFO? = null
    private var keyboardHelperSaleCustomized: KeyboardHelperSaleCustomized? = null
    private var keyBoardHelperMultiUnit: KeyBoardHelperMultiUnit? = null

    /**
     * Adapter position of the last tapped goods item. setCustom and setBoardId read that item's
     * ifFixed to pick a keyboard, and they check the position against adapter.data.size because
     * the list may have shrunk after a reload.
     */
    private var initPosition: Int = 0

    private var boardSellSelectAdapter: BoardSellSelectAdapter? = null
    private var goodsLeftContainerAdapter: GoodsLeftContainerAdapter? = null
    private val isOpenBoard = SystemSettingsUtils.isOpenBoard
    /**
     * Cleared while the search box is emptied in code, so that the text watcher does not start a
     * board search for that change.
     */
    private var isBoardSearchChangeListener: Boolean = true

    /**
     * Only stores the id; the next query uses it and nothing is reloaded here.
     */
    fun setWarehouseId(warehouseId: String?) {
        this.warehouseId = warehouseId
    }

    /**
     * Routes a customer choice to the keyboard that fits the last tapped item. Calibration items
     * under sell template "2" use the customized keyboard, and fixed multi-unit items use the
     * multi-unit one. Everything else uses a single-item keyboard, FIFO or not by the shop
     * setting. A null customer is ignored, and helpers never created are skipped by the safe
     * calls.
     */
    fun setCustom(custom: Customer?) {
        if (custom != null) {
            if (initPosition < adapter.data.size && TransformUtil.isCalibration(adapter.data[initPosition].ifFixed)&&"2"==SystemSettingsUtils.sellTemplateId) {
                keyboardHelperSaleCustomized?.setCustom(custom)
            } else if (initPosition < adapter.data.size && TransformUtil.isFixedMultiUnit(adapter.data[initPosition].ifFixed)) {
                keyBoardHelperMultiUnit?.setCustom(custom)
            } else {
                //根据商品自进先出判断展示的原版sale键盘
                if (isGoodsFifo) keyboardSingleFifo?.setCustom(custom) else keyboardSingle?.setCustom(custom)
            }
        }
    }

    /**
     * Same routing as setCustom, except in the last branch, which picks the single or the
     * multi-item keyboard by whether the host is in single mode.
     */
    fun setBoardId(boardId: String?, boardNumber: String?) {
        adapter?.let {
            if (initPosition < it.data.size && TransformUtil.isCalibration(it.data[initPosition].ifFixed)&&"2"==SystemSettingsUtils.sellTemplateId) {
                keyboardHelperSaleCustomized?.setBoardId(boardId, boardNumber)
            } else if (initPosition < it.data.size && TransformUtil.isFixedMultiUnit(it.data[initPosition].ifFixed)) {
                keyBoardHelperMultiUnit?.setBoardId(boardId, boardNumber)
            } else {
                if (activity is GoodsListActivityNew && (activity as GoodsListActivityNew).isSingle) {
                    keyboardSingle?.setBoardId(boardId, boardNumber)
                } else {
                    keyboardSaleNew?.setBoardId(boardId, boardNumber)
                }
            }
        }
    }

    /**
     * Built on the base fragment's list, so onLoadSuccess changes what this adapter shows.
     */
    override fun onCreateAdapter(): GoodsSelectFifoAdapter {
        return GoodsSelectFifoAdapter(list)
    }

    override fun onCreateLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 2)
    }

    /**
     * Wires the owner list, the container grid, the container checkbox and the board search box;
     * the goods grid itself comes from the base class. setSelectList first marks items already in
     * the host's product list.
     */
    override fun onInit(view: View, savedInstanceState: Bundle?) {
        adapter.setSelectList(getGoodsListActivity()?.productList)
        // The owner list is hidden in owner-sell mode, since the owner is then fixed by the stored
        // preference.
        requireView().findViewById<RecyclerView>(R.id.rcy_owner).visibility = if (activity is GoodsListActivityNew && (activity as GoodsListActivityNew).isOwnerSell) View.GONE else View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rcy_owner).layoutManager = LinearLayoutManager(context)
        ownerCommonAdapter = OwnerCommonAdapter(ownerList)
        requireView().findViewById<RecyclerView>(R.id.rcy_owner).adapter = ownerCommonAdapter
        ownerCommonAdapter?.addChildClickViewIds(R.id.content, R.id.right)
        // A tap on a row's content selects that owner. A tap on its right part sends a setting for
        // that owner through presenter.setOwn. Row 0 is the "all owners" entry added in
        // onLoadOwnerSuccess and has no real owner, so a tap on its right part does nothing.
        ownerCommonAdapter?.setOnItemChildClickListener { adapter, view1, i ->
            val item: OwnerInfo? = adapter.getItem(i) as OwnerInfo?
            if (view1.id == R.id.content) {
                ownerId = item?.owner_id
                // Container and board filters belong to the previous owner, so they are cleared
                // and the checkbox label is reset before the first page is reloaded.
                containerNo = null
                boardId = null
                requireView().findViewById<CheckBox>(R.id.cb_container).text = "批次号"
                ownerCommonAdapter?.setCheck_Owner_Id(ownerId)
                ownerCommonAdapter?.notifyDataSetChanged()
                onLoad(false)

                // The container grid is refetched for the new owner only if it is currently shown.
                if ( requireView().findViewById<RecyclerView>(R.id.rv_container).visibility == View.VISIBLE) {
                    presenter.getContainerList(warehouseId, ownerId, "")
                }
            } else if (view1.id == R.id.right) {
                if (i == 0) {
                    return@setOnItemChildClickListener
                }
                val owner_ids = ArrayList<String>()
                owner_ids.clear()
                val owner_id = item?.owner_id
                if (owner_id != null) {
                    owner_ids.add(owner_id)
                }
                // The request names only the tapped owner. The row index i is passed along so that
                // setOwnerSuccess can redraw that row.
                val `object` = OwnerSettingSetParams()
                `object`.state = "0"
                `object`.return_limit = Constant.PAGE_NUM
                `object`.return_start = 0
                `object`.return_list = 0
                `object`.owner_ids = owner_ids
                presenter.setOwn(`object`, i)
            }
        }

        containerAdapter = ContainerSellAddAdapter(containerList)
        requireView().findViewById<RecyclerView>(R.id.rv_container).layoutManager = GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_container).adapter = containerAdapter
        // Picking a container sets the filter, labels the checkbox with the container name, marks
        // the container in the adapter and reloads from the first page. Unchecking the checkbox
        // then runs its listener, which hides the picker and shows the goods grid again.
        containerAdapter?.setOnItemClickListener { _, _, i ->
            containerNo = containerList[i].container_no
            requireView().findViewById<CheckBox>(R.id.cb_container).text = containerList[i].name
            containerAdapter?.id = containerNo
            containerAdapter?.notifyDataSetChanged()
            onLoad(false)
            requireView().findViewById<CheckBox>(R.id.cb_container).isChecked = false
        }

        // Hidden in FIFO mode, because getAgentGoodFifoList takes no container or board.
        requireView().findViewById<CheckBox>(R.id.cb_container).visibility = if (isGoodsFifo) View.GONE else View.VISIBLE
        // Checking opens the container picker. With boards enabled it shows the left container
        // list, which leads on to boards; otherwise it shows the container grid next to the owner
        // list. Either way containers are fetched for the current warehouse and owner. Unchecking
        // brings back the goods grid and hides every picker panel.
        requireView().findViewById<CheckBox>(R.id.cb_container).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (isOpenBoard) {
                    requireView().findViewById<RecyclerView>(R.id.rcy_owner).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rcy_container_left).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rv_container).visibility = View.GONE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rcy_owner).visibility = if (activity is GoodsListActivityNew && (activity as GoodsListActivityNew).isOwnerSell) View.GONE else View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rcy_container_left).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rv_container).visibility = View.VISIBLE
                }
                presenter.getContainerList(warehouseId, ownerId, "")
            } else {
                requireView().findViewById<RecyclerView>(R.id.rcy_owner).visibility = if (activity is GoodsListActivityNew && (activity as GoodsListActivityNew).isOwnerSell) View.GONE else View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcy_container_left).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_container).visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE
            }
        }

        // The board search panel stays hidden until returnProductBoardList shows a board list.
        requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_search).setImageResource(R.mipmap.ic_search_deep_gray_24dp)
        requireView().findViewById<ClearEditText>(R.id.et_search).hint = "搜索板号"
        // Each text change searches the boards of the current container. searchData is true, so
        // returnProductBoardList keeps the board panel open even when nothing matches.
        requireView().findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                if (!isBoardSearchChangeListener) {
                    return
                }
                presenter.getProductBoardList(null, containerNo, warehouseId, null, s.toString(), 3, true, false)
            }
        })
    }

    /**
     * In owner-sell mode the owner comes from the stored preference and no owner list is fetched;
     * otherwise the owner list is requested.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        if (activity is GoodsListActivityNew && (activity as GoodsListActivityNew).isOwnerSell) {
            ownerId = SpUtils.getString("sp_owner_sell_id")
        } else {
            getOwnerListCommon()
        }
    }

    /**
     * Fetches one page. listData.getPageStart gives the offset of either the first page or the
     * next one. Both branches cast activity to GoodsListActivityNew, so the fragment must be
     * hosted by it; a detached fragment returns early. The FIFO branch sends no container or board
     * filter.
     */
    override fun onLoad(isLoadMore: Boolean) {
        if (activity == null) return
        //先进先出的判断加载商品list
        if (isGoodsFifo) {
            presenter.getAgentGoodFifoList(listData.getPageStart(isLoadMore), Constant.PAGE_NUM, (activity as GoodsListActivityNew).categoryId, ownerId, (activity as GoodsListActivityNew).word, warehouseId, (getGoodsListActivity()?.customId))
        } else {
            presenter.getAgentGoodList(listData.getPageStart(isLoadMore), Constant.PAGE_NUM, (activity as GoodsListActivityNew).categoryId, containerNo, ownerId, (activity as GoodsListActivityNew).word, warehouseId, boardId, (getGoodsListActivity()?.customId))
        }
    }

    /**
     * Asks for every owner in one page (start 0, limit Int.MAX_VALUE) for the current warehouse.
     */
    private fun getOwnerListCommon() {
        presenter.getOwnerListCommon(0, Int.MAX_VALUE, warehouseId)
    }

    /**
     * Entry point for adding an item. The 100-item cap and the stock check run before the item is
     * changed. The level fields are then cleared so a level from an earlier pick does not carry
     * over. Items with levels and product_level_state "0" go through the level popup, which opens
     * the edit dialog itself; all others go straight to the dialog.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val size: Int = getGoodsListActivity()?.productList?.size ?: 0
        // With 100 items already chosen the tap is refused; with 99, one more is allowed.
        if (size >= 100) {
            ToastUtils.show("最多只能添加100个商品")
            return
        }
        initPosition = position
        val item: Stock = adapter.getItem(position) as Stock
        // An out-of-stock item can only be picked when the stored shop setting
        // no_batch_cancel_stock is "1". With no stored settings the item is refused.
        if (GoodUtil.checkProductNoStock(item)) {
            val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
            if ("1" != shopSetEntity?.no_batch_cancel_stock) {
                ToastUtils.showShort("该商品无库存")
                return
            }
        }
        item.product_level_id = null
        item.product_level_name = null
        if (item.product_level.isNotEmpty() && item.product_level.size > 0 && TextUtils.isEmpty(item.product_level_state).not() && item.product_level_state == "0") {
            showProductLevelPopup(item)
        } else {
            // For fixed multi-unit items, a suggest_price not above 0 is taken from the unit with
            // level "1", or "0" if there is no such unit, and useExternalSuggestPrice stays false.
            // A positive price is kept and flagged as external. Example: price "0" with a level
            // "1" unit at "12.5" gives the dialog 12.5.
            if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
                item.useExternalSuggestPrice = false
                if (!BigDecimalUtils.greaterOther(item.suggest_price, 0)) {
                    val temp = item.unit_list.find { it.level == "1" } as ProductMultiUnitItemEntity?
                    item.suggest_price = temp?.suggest_price ?: "0"
                } else {
                    item.useExternalSuggestPrice = true
                }
            }
            showProductEditDialog(item)
            // Once the dialog has been opened, a price borrowed from the unit list is set back to
            // "0" on the item, so the next pick looks it up again. An external price is left
            // alone.
            if (!item.useExternalSuggestPrice) {
                if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
                    item.suggest_price = "0"
                }
            }
        }
    }

    /**
     * Re-marks the selected items after the host's product list has changed elsewhere.
     */
    fun fresh() {
        if (adapter != null) {
            adapter.setSelectList(getGoodsListActivity()?.productList)
        }
    }

    /**
     * A non-empty result gets an "all owners" row with an empty owner_id at index 0, which is why
     * the right-part handler skips position 0. The row is inserted into the returned list itself,
     * so that list must be an ArrayList. An empty result hides the container checkbox.
     */
    fun onLoadOwnerSuccess(listData: ListData<OwnerInfo>) {
        ownerList.clear()
        if (listData.list_.isNotEmpty()) {
            val `object` = OwnerInfo()
            `object`.name = "全部货主"
            `object`.owner_id = ""
            (listData.list_ as ArrayList<OwnerInfo>).add(0, `object`)
        }else{
            requireView().findViewById<CheckBox>(R.id.cb_container).visibility = View.GONE
        }

        ownerList.addAll(listData.list_)
        ownerCommonAdapter?.notifyDataSetChanged()
    }

    /**
     * After an owner setting change, redraws that row, refetches the owner list and reloads goods
     * from the first page.
     */
    fun setOwnerSuccess(index: Int) {
        ownerCommonAdapter?.notifyItemChanged(index)
        getOwnerListCommon()
        onLoad(false)
    }

    /**
     * With boards enabled, a new left container adapter is built on every call, and boards are
     * requested at once for the current containerNo, which is still null before any pick. Without
     * boards, the goods grid is hidden and the container grid gets the list.
     */
    fun onLoadContainerSuccess(list: List<Container>) {
        if (isOpenBoard) {
            requireView().findViewById<RecyclerView>(R.id.rcy_container_left).layoutManager = LinearLayoutManager(activity)
            goodsLeftContainerAdapter = GoodsLeftContainerAdapter(list.toMutableList(), 0, 2)
            requireView().findViewById<RecyclerView>(R.id.rcy_container_left).adapter = goodsLeftContainerAdapter
            goodsLeftContainerAdapter?.setOnItemClickListener { adapter, _, i ->
                val container = adapter.getItem(i) as Container?
                containerNo = container?.container_no
                requireView().findViewById<CheckBox>(R.id.cb_container).text = container?.name
                // The search box is cleared with the watcher switched off, so only the board
                // request below runs.
                isBoardSearchChangeListener = false
                requireView().findViewById<ClearEditText>(R.id.et_search).text = null
                isBoardSearchChangeListener = true
                goodsLeftContainerAdapter?.setCurrentSelectIndex(i)
                // isBoardClick is true here, so a container without boards closes the picker and
                // returns to the goods grid.
                presenter.getProductBoardList(null, containerNo, warehouseId, null, null, 3, false, true)
            }
            presenter.getProductBoardList(null, containerNo, warehouseId, null, null, 3, false, false)
        } else {
            recyclerView.visibility = View.GONE
            containerList.clear()
            containerList.addAll(list)
            containerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Wraps the non-FIFO result in ListData with the start offset reported by the presenter, so
     * the base class can tell a first page from an appended one. A short page ends load-more: with
     * a page size of 20, 7 items stop paging, while exactly 20 leave it open for one more request.
     */
    fun onLoadGoodsSuccess(start: Int, list: List<Stock>) {
        val view_empty = LayoutInflater.from(context).inflate(R.layout.layout_list_empty, null, false)
        adapter.setEmptyView(view_empty)

        val listData = ListData<Stock>()
        listData.start = start
        listData.list = list as ArrayList<Stock>

        onLoadSuccess(listData)
        if(list.size<Constant.PAGE_NUM) adapter.loadMoreModule?.loadMoreEnd()
    }

    /**
     * The FIFO result already comes as ListData; a null list counts as 0 items and also ends
     * paging.
     */
    fun onLoadGoodsFifoSuccess(resultData: ListData<Stock>) {
        //处理EmptyView
        val view_empty = LayoutInflater.from(context).inflate(R.layout.layout_list_empty, null, false)
        adapter.setEmptyView(view_empty)

        onLoadSuccess(resultData)
        // A short page (fewer than PAGE_NUM items) means there is nothing more to load.
        if((resultData.list?.size ?: 0)<Constant.PAGE_NUM) adapter.loadMoreModule?.loadMoreEnd()
    }

    /**
     * Lists the item's levels in a popup anchored to the goods grid. Inside apply, the local
     * adapter shadows the fragment's goods adapter. The preselected level id is null after
     * onItemClick cleared it.
     */
    private fun showProductLevelPopup(item: Stock) {
        ProductMultiUnitSelectPop(activity).apply {
            val adapter = ProductLevelSelectAdapter(item.product_level)
            adapter.selectLevelId = item.product_level_id
            // Choosing a level applies the same multi-unit price fill as onItemClick, copies the
            // level's id, name and price onto the item, closes the popup and opens the edit
            // dialog. It then resets a borrowed price exactly as onItemClick does.
            adapter.setOnItemClickListener { adapter, _, position ->
                val levelEditEntity = adapter.getItem(position) as GoodLevelEditEntity?
                val fixedMultiUnit = TransformUtil.isFixedMultiUnit(item.ifFixed)
                if (fixedMultiUnit) {
                    item.useExternalSuggestPrice = false
                    if (!BigDecimalUtils.greaterOther(item.suggest_price, 0)) {
                        val temp = item.unit_list.find { it.level == "1" } as ProductMultiUnitItemEntity?
                        item.suggest_price = temp?.suggest_price ?: "0"
                    } else {
                        item.useExternalSuggestPrice = true
                    }
                }
                item.product_level_id = levelEditEntity?.level_id
                item.product_level_name = levelEditEntity?.name
                item.product_level_price = levelEditEntity?.price
                dismiss()
                showProductEditDialog(item)

                if (!item.useExternalSuggestPrice) {
                    if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
                        item.suggest_price = "0"
                    }
                }
            }
            setAdapter(adapter)
            setTitle(item.name)
            show(recyclerView)
        }
    }

    /**
     * Decides how a picked item is added; nothing happens when the host is not a
     * GoodsListActivityNew. In goods-before-data mode, outside single mode, the item is added at
     * once. Single mode opens a keyboard that places a one-item order and reloads goods when it
     * succeeds. Otherwise a keyboard's confirm adds the entry to the host list and re-marks the
     * grid. In both keyboard modes the checks run in a fixed order: calibration with template "2",
     * then fixed multi-unit, then agent FIFO, then the plain keyboard.
     */
    private fun showProductEditDialog(item: Stock) {
        val glan = getGoodsListActivity() ?: return
        if (SalesSettingsUtils.isGoodsBeforeData()&&!glan.isSingle) {
            val goodsItem = GoodsItem()
            goodsItem.init(item)
            // Package count and weight are nulled, so the entry is added with no quantity filled
            // in.
            goodsItem.packageValue = null
            goodsItem.weight = null
            glan.addProduct(goodsItem)
            adapter.setSelectList(glan.productList)
        } else if (glan.isSingle) {
            //单品录单
            val goodsItem = GoodsItem()
            goodsItem.init(item)
            // Unlike the other single-mode keyboards, the customized one gets the Stock item
            // itself rather than goodsItem.
            if (TransformUtil.isCalibration(item.ifFixed)&&"2"==SystemSettingsUtils.sellTemplateId ) {
                keyboardHelperSaleCustomized = KeyboardHelperSaleCustomized()
                keyboardHelperSaleCustomized?.createDialog(glan, true, item, warehouseId, glan.roundingType, glan.roundingMethod, glan.precision)?.show()
                keyboardHelperSaleCustomized?.onSalesOrderSuccessListener = object : KeyboardHelperSaleCustomized.OnSalesOrderSuccessListener {
                    override fun onSuccess() {
                        singleSalesOrderSuccess()
                    }
                }
            } else if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
                keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit()
                keyBoardHelperMultiUnit?.createDialog(glan, goodsItem, SalesSettingsUtils.isSubtotalsModified(), 3, warehouseId, glan.roundingType, glan.roundingMethod, glan.precision, false, glan.customId)?.show()
                keyBoardHelperMultiUnit?.onSalesOrderSuccessListener = object : KeyBoardHelperMultiUnit.OnSalesOrderSuccessListener {
                    override fun onSuccess() {
                        singleSalesOrderSuccess()
                    }
                }
            } else if (item.isAgentFifo) {
                keyboardSingleFifo = KeyboardHelper_Sale_Single_New_FIFO()
                keyboardSingleFifo?.createDialog(glan, goodsItem, warehouseId, glan.customId)?.show()
                keyboardSingleFifo?.onSalesOrderSuccessListener = object : KeyboardHelper_Sale_Single_New_FIFO.OnSalesOrderSuccessListener {
                    override fun onSuccess() {
                        singleSalesOrderSuccess()
                    }
                }
            } else {
                keyboardSingle = KeyboardHelper_Sale_Single_New()
                keyboardSingle?.createDialog(glan, goodsItem, warehouseId, glan.customId)?.show()
                keyboardSingle?.onSalesOrderSuccessListener = object : KeyboardHelper_Sale_Single_New.OnSalesOrderSuccessListener {
                    override fun onSuccess() {
                        singleSalesOrderSuccess()
                    }
                }
            }
        } else {
            // Multi-item keyboards get the Stock item. Their confirm hands back a finished
            // GoodsItem, which is added to the host list before the grid is re-marked.
            if (TransformUtil.isCalibration(item.ifFixed)&&"2"==SystemSettingsUtils.sellTemplateId) {
                keyboardHelperSaleCustomized = KeyboardHelperSaleCustomized()
                keyboardHelperSaleCustomized?.createDialog(glan, false, item, warehouseId, glan.roundingType, glan.roundingMethod, glan.precision)?.show()
                keyboardHelperSaleCustomized?.setOnClickListener(object : KeyboardHelperSaleCustomized.OnClickListener {
                    override fun onConfirm(entity: GoodsItem) {
                        glan.addProduct(entity)
                        adapter.setSelectList(glan.productList)
                    }

                    override fun remove(entity: GoodsItem) {

                    }
                })
            } else if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
                keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit()
                keyBoardHelperMultiUnit?.createDialog(glan, false, item, SalesSettingsUtils.isSubtotalsModified(), warehouseId, glan.roundingType, glan.roundingMethod, glan.precision, glan.customId)?.show()
                keyBoardHelperMultiUnit?.setOnClickListener(object : KeyBoardHelperMultiUnit.OnClickListener {
                    override fun onConfirm(entity: GoodsItem) {
                        glan.addProduct(entity)
                        adapter.setSelectList(glan.productList)
                    }
                })
            } else if (item.isAgentFifo) {
                //FIFO键盘
                val keyboardHelper_sale_new_fifo = KeyboardHelper_Sale_New_FIFO()
                keyboardHelper_sale_new_fifo.createDialog(glan, item, warehouseId, glan.roundingType, glan.roundingMethod, glan.precision, glan.customId).show()
                keyboardHelper_sale_new_fifo.setOnClickListener(object : KeyboardHelper_Sale_New_FIFO.OnClickListener {
                    override fun onConfirm(entity: GoodsItem) {
                        glan.addProduct(entity)
                        adapter.setSelectList(glan.productList)
                    }

                    override fun remove(entity: GoodsItem) {

                    }
                })
            } else {
                //常规键盘
                keyboardSaleNew = KeyboardHelper_Sale_New()
                keyboardSaleNew?.createDialog(glan, item, warehouseId, glan.roundingType, glan.roundingMethod, glan.precision, glan.customId)?.show()
                keyboardSaleNew?.setOnClickListener(object : KeyboardHelper_Sale_New.OnClickListener {
                    override fun onConfirm(entity: GoodsItem) {
                        glan.addProduct(entity)
                        adapter.setSelectList(glan.productList)
                    }

                    override fun remove(entity: GoodsItem) {

                    }
                })
            }
        }
    }

    /**
     * A completed single order changes stock, so goods are reloaded from the first page.
     */
    private fun singleSalesOrderSuccess() {
        onLoad(false)
    }

    /**
     * Shows the board picker when the call came from a search or boards were returned; otherwise
     * it goes back to the goods grid and calls refresh. An "all boards" row with a null id is
     * inserted at index 0 of the list itself, so the list must be an ArrayList. isBoardClick only
     * matters in the empty case: it unchecks the checkbox so the picker closes after a container
     * with no boards was tapped.
     */
    fun returnProductBoardList(resultData: List<ProductBoardEntity>, searchData: Boolean, isBoardClick: Boolean) {
        if (searchData or resultData.isNotEmpty()) {
            recyclerView.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.VISIBLE
            (resultData as ArrayList).add(0, ProductBoardEntity(null, "全部板号", "0"))
            boardSellSelectAdapter = BoardSellSelectAdapter(resultData)
            requireView().findViewById<RecyclerView>(R.id.rcy_board).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rcy_board).adapter = boardSellSelectAdapter
            boardSellSelectAdapter?.addChildClickViewIds(R.id.tv_board_status)
            boardSellSelectAdapter?.setOnItemClickListener { adapter, _, i ->
                val item: ProductBoardEntity? = adapter.getItem(i) as ProductBoardEntity?
                if ("1" == item?.is_empty) {
                    val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
                    if ("1" != shopSetEntity?.no_batch_cancel_stock) {
                        ToastUtils.showShort("当前板号无库存，请选择其他板号")
                        return@setOnItemClickListener
                    }
                }
                // The "all boards" row has a null id, so choosing it drops the board filter.
                boardId = item?.id
                // The label joins container and board number with two spaces; for example
                // container "C01" and board "B3" show "C01  B3".
                requireView().findViewById<CheckBox>(R.id.cb_container).text = "$containerNo  ${item?.board_number}"
                requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE

                // Unchecking runs the checkbox listener, which resets the panels; refresh is then
                // called so the grid reflects the new board.
                requireView().findViewById<CheckBox>(R.id.cb_container).isChecked = false
                recyclerView.visibility = View.VISIBLE
                refresh()
            }
            // The status part of a board row opens BoardWholeSellActivity for that board, in the
            // current container and warehouse, with the host's rounding, precision and customer.
            // Rows without an id, such as "all boards", are skipped.
            boardSellSelectAdapter?.setOnItemChildClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as ProductBoardEntity?
                if (item?.id.isNullOrEmpty()) {
                    return@setOnItemChildClickListener
                }
                val glan = getGoodsListActivity()
                BoardWholeSellActivity.start(activity as Activity, false, 1, containerNo, warehouseId, item?.id, glan?.roundingType, glan?.roundingMethod, glan?.precision, glan?.customId)
            }
        } else {
            if (isBoardClick) {
                requireView().findViewById<CheckBox>(R.id.cb_container).isChecked = false
            }
            requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            refresh()
        }
    }

    /**
     * Uses the same empty layout as the two goods callbacks.
     */
    override fun showListEmpty() {
        val view = View.inflate(activity, R.layout.layout_list_empty, null)
        adapter.setEmptyView(view)
    }

    /**
     * Returns null when the fragment is detached or has another host; callers that go through ?.
     * then skip their work.
     */
    private fun getGoodsListActivity(): GoodsListActivityNew? {
        return if (activity is GoodsListActivityNew) {
            activity as GoodsListActivityNew
        } else {
            null
        }
    }

    override fun getContentResId(): Int {
        return R.layout.fragment_goods_agent_list_new
    }

    /**
     * Returns false, so the base class does not reload on resume. Reloads come from the explicit
     * onLoad and refresh calls in this fragment.
     */
    override fun isOpenResumeLoad(): Boolean {
        return false
    }
}
