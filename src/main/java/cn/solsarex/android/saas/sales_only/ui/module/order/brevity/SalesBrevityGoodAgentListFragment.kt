/*
 * Shows a two-column grid of agent stock items for a sales order, filtered by owner, container and
 * board, and opens a quantity-entry keyboard dialog when an item is tapped. Requests go through
 * SalesBrevityGoodAgentListPresenter, and the public returnX and onLoadXSuccess methods take the
 * results to rebuild the side lists or feed the paged grid. The current filters live in ownerId,
 * containerNo and boardId: a handler changes one of them and calls refresh(), and onLoad sends
 * them with the next page request. The hosting SalesBrevityGoodListActivity supplies warehouse,
 * category, keyword, rounding and customer values plus the chosen product list. Confirmed dialog
 * entries go back to it through addProduct.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.entity.Container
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
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesBoardListSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.BoardSellBrevitySelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CommonFilterSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsLeftContainerTwoAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.OwnerCommonSalesBrevityAdapter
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
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo.KeyboardHelper_Sale_New_FIFO
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * The pull-to-refresh base is typed to SalesBrevityGoodSelectAdapter and Stock rows. list,
 * adapter, recyclerView, listData, refresh() and onLoadSuccess are not declared here and come from
 * that base.
 */
class SalesBrevityGoodAgentListFragment : PullToRefreshFragment<SalesBrevityGoodSelectAdapter, Stock>() {

    /**
     * Built lazily on first use, and given this fragment so results can be delivered to the public
     * result methods below.
     */
    private val presenter by lazy { SalesBrevityGoodAgentListPresenter(this) }
    override fun onCreateAdapter() = SalesBrevityGoodSelectAdapter(list)
    /**
     * Two columns, matching the column count given to SpacesItemDecoration at the end of onInit.
     */
    override fun onCreateLayoutManager() = GridLayoutManager(context, 2)
    override fun onCreateContentResId() = R.layout.fragment_sales_brevity_good_agent_list
    override fun isOpenResumeLoad() = false

    private var ownerCommonAdapter: OwnerCommonSalesBrevityAdapter? = null
    /**
     * Both FIFO flags are read once, when the fragment is constructed. isGoodsFifo picks the load
     * endpoint in onLoad and hides the container checkbox.
     */
    private val isBatchFifo = SalesSettingsUtils.isBatchFifo()
    private val isGoodsFifo = SalesSettingsUtils.isGoodsFifo()
    private val ownerList = ArrayList<OwnerInfo>()
    /**
     * Selected container number, or null when none is chosen. It is cleared whenever a different
     * owner is tapped, and it is sent with non-FIFO goods loads and every board request.
     */
    private var containerNo: String? = null
    /**
     * Set from preferences in owner-sell mode, otherwise from the tapped owner row; the synthetic
     * all-owners row carries an empty string.
     */
    var ownerId: String? = null

    private var boardSellSelectAdapter: BoardSellBrevitySelectAdapter? = null
    private var containerListDialogAdapter: CommonFilterSelectAdapter? = null
    private var goodsLeftContainerAdapter: GoodsLeftContainerTwoAdapter? = null
    private val isOpenBoard = SystemSettingsUtils.isOpenBoard()
    /**
     * Lowered briefly while code clears the board search box, so the text watcher does not start a
     * keyword search of its own.
     */
    private var isBoardSearchChangeListener = true
    /**
     * Board chosen in the board list; it is reset to null on owner change and sent only by the
     * non-FIFO load.
     */
    private var boardId: String? = null
    /**
     * True only when the stored owner-sell id is non-empty and not "0". In that case the owner
     * list stays hidden and ownerId is fixed to that id.
     */
    private val isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id")) && "0" != SpUtils.getString("sp_owner_sell_id")
    /**
     * Owner-sell mode needs no owner list, so the id comes straight from preferences; otherwise
     * the owner list is fetched.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        if (isOwnerSell) {
            ownerId = SpUtils.getString("sp_owner_sell_id")
        } else {
            getOwnerListCommon()
        }
    }

    override fun onInit(view: View?, savedInstanceState: Bundle?) {
        // Seeds the adapter with the host's already-chosen products so those grid cells are marked
        // as selected.
        adapter.setSelectList(goodsListActivity?.productList)
        val rcyOwner = requireView().findViewById<RecyclerView>(R.id.rcy_owner)
        rcyOwner.visibility = if (isOwnerSell) View.GONE else View.VISIBLE

        //货主
        requireView().findViewById<RecyclerView>(R.id.rcy_owner).layoutManager = LinearLayoutManager(context)
        ownerCommonAdapter = OwnerCommonSalesBrevityAdapter(ownerList)
        requireView().findViewById<RecyclerView>(R.id.rcy_owner).adapter = ownerCommonAdapter
        // Picking an owner drops the container and board filters and puts the checkbox label back
        // to its default text, so the reload filters by owner only.
        ownerCommonAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as OwnerInfo?
            ownerId = item?.owner_id
            containerNo = null
            boardId = null
            val checkContainer = requireView().findViewById<CheckBox>(R.id.cb_container)
            checkContainer.text = "批次号"
            ownerCommonAdapter?.setSelectId(ownerId)
            ownerCommonAdapter?.notifyDataSetChanged()
            refresh()
        }
        ownerCommonAdapter?.addChildClickViewIds(R.id.right)
        ownerCommonAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as OwnerInfo?
            when (view.id) {
                R.id.right -> {
                    // Row 0 is the all-owners entry inserted by returnOwnerListResult, so its
                    // right button does nothing.
                    if (position == 0) return@setOnItemChildClickListener
                    val ownerIds = ArrayList<String>().apply {
                        clear()
                        item?.owner_id?.let { add(it) }
                    }
                    // Sends a single-owner settings change with state "0", together with the row
                    // position; returnOwnerHideResult takes a position to redraw that row.
                    presenter.setOwn(OwnerSettingSetParams().apply {
                        state = "0"
                        return_limit = Constant.PAGE_NUM
                        return_start = 0
                        return_list = 0
                        owner_ids = ownerIds
                    }, position)
                }
            }
        }


        val checkContainer = requireView().findViewById<CheckBox>(R.id.cb_container)
        // Hidden in goods-FIFO mode because onLoad then sends neither containerNo nor boardId, so
        // a container choice would have no effect.
        checkContainer.visibility = if (isGoodsFifo) View.GONE else View.VISIBLE

        // Checking shows the container list in board mode (or keeps the owner list otherwise) and
        // asks for containers. Unchecking restores the grid and hides the board search and board
        // list.
        requireView().findViewById<CheckBox>(R.id.cb_container).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (isOpenBoard) {
                    requireView().findViewById<RecyclerView>(R.id.rcy_owner).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rcy_container_left).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rcy_owner).visibility =
                        if (isOwnerSell) View.GONE else View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rcy_container_left).visibility = View.GONE
                }
                // Empty keyword and no dialog flag, so returnContainerListResult takes its
                // board-list or batch-dialog branch.
                presenter.getContainerList(goodsListActivity?.warehouseId, ownerId,"")
            } else {
                requireView().findViewById<RecyclerView>(R.id.rcy_owner).visibility =
                    if (isOwnerSell) View.GONE else View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcy_container_left).visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE
            }
        }

        // The board search bar starts hidden; only returnProductBoardList shows it.
        requireView().findViewById<LinearLayout>(R.id.vg_search).visibility=View.GONE
        requireView().findViewById<LinearLayout>(R.id.vg_search).setBackgroundResource(R.color.transparent)
        requireView().findViewById<ClearEditText>(R.id.et_search).setBackgroundResource(R.drawable.shape_rec_e5e7eb_r8)
        requireView().findViewById<ClearEditText>(R.id.et_search).filters = arrayOf<InputFilter>(EmojiInputFilter())
        requireView().findViewById<ClearEditText>(R.id.et_search).hint = "搜索板号"
        requireView().findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                // Skips the search while a container click is clearing the box programmatically.
                if (!isBoardSearchChangeListener) return
                // Keyword search within the current container. isSearch is true, so the board
                // panel stays open even when nothing matches; isClick is false.
                presenter.getProductBoardList(null, containerNo, goodsListActivity?.warehouseId, null, requireView().findViewById<ClearEditText>(R.id.et_search).text.toString(), 3, true, false)
            }
        })

        recyclerView.addItemDecoration(
            SpacesItemDecoration(2, SizeUtils.dp2px(8f),false))
    }
    private fun getOwnerListCommon() {
        // Requests every owner in one page, from 0 to Int.MAX_VALUE, so the owner list has no
        // paging.
        presenter.getOwnerListCommon(0, Int.MAX_VALUE, goodsListActivity?.warehouseId)
    }
    /**
     * Rebuilds ownerList from the result. For example, owners [A, B] become [all-owners, A, B],
     * with the synthetic row at position 0. An empty result adds no synthetic row and hides the
     * container checkbox.
     */
    fun returnOwnerListResult(listData: ListData<OwnerInfo>) {
        ownerList.clear()
        if (listData.list_.isNotEmpty()) {
            val info = OwnerInfo()
            info.name = "全部货主"
            info.owner_id = ""
            (listData.list_ as ArrayList<OwnerInfo>).add(0, info)
        } else {
            val checkContainer = requireView().findViewById<CheckBox>(R.id.cb_container)
            checkContainer.visibility = View.GONE
        }
        ownerList.addAll(listData.list_)
        ownerCommonAdapter?.notifyDataSetChanged()
    }

    /**
     * Redraws the changed row, reloads the owner list and reloads the first page of goods.
     */
    fun returnOwnerHideResult(position: Int) {
        ownerCommonAdapter?.notifyItemChanged(position)
        getOwnerListCommon()
        onLoad(false)
    }

    /**
     * Serves three cases. A dialog keyword search refills the open batch dialog. Board mode builds
     * the left container list and requests boards. Otherwise the batch selection dialog opens.
     */
    fun returnContainerListResult(containerList: List<Container>, isContainerDialogSearch: Boolean = false) {
        if (isContainerDialogSearch) {
            // Clears and refills the existing adapter's data rather than replacing it, so the
            // dialog keeps its adapter and the selection id set when it was opened.
            containerListDialogAdapter?.data?.clear()
            val rsList = ArrayList<CommonFilterSelectEntity>()
            containerList.forEach {
                val entity = CommonFilterSelectEntity()
                entity.id = it.container_no
                entity.name = it.name
                rsList.add(entity)
            }
            containerListDialogAdapter?.data?.addAll(rsList)
            containerListDialogAdapter?.notifyDataSetChanged()
            return
        }

        if (isOpenBoard) {
            // Each call creates a new container adapter, and the highlight is restored from
            // containerNo.
            requireView().findViewById<RecyclerView>(R.id.rcy_container_left).layoutManager = LinearLayoutManager(activity)
            goodsLeftContainerAdapter = GoodsLeftContainerTwoAdapter(containerList.toMutableList())
            goodsLeftContainerAdapter?.setSelectId(containerNo)
            requireView().findViewById<RecyclerView>(R.id.rcy_container_left).adapter = goodsLeftContainerAdapter
            goodsLeftContainerAdapter?.setOnItemClickListener { adapter, _, position ->
                val item = adapter.getItem(position) as Container?
                containerNo = item?.container_no
                requireView().findViewById<CheckBox>(R.id.cb_container).text = item?.name

                // The watcher is muted around setText(null) so clearing the box does not send a
                // keyword board search alongside the click's own request.
                isBoardSearchChangeListener = false
                requireView().findViewById<ClearEditText>(R.id.et_search).setText(null)
                isBoardSearchChangeListener = true

                goodsLeftContainerAdapter?.setSelectId(containerNo)
                goodsLeftContainerAdapter?.notifyDataSetChanged()

                // isClick is true here, so if the container has no boards, returnProductBoardList
                // unchecks the checkbox and reloads the grid.
                presenter.getProductBoardList(null, containerNo, goodsListActivity?.warehouseId, null, null, 3, false, true)
            }
            // The first board request for the current containerNo is sent as soon as the list is
            // shown, with isClick false.
            presenter.getProductBoardList(null, containerNo, goodsListActivity?.warehouseId, null, null, 3, false, false)
            return
        }

        showBatchListDialog(containerList)
    }
    /**
     * The list is converted to id/name filter entities, with container_no as the id, so the shared
     * filter adapter can highlight containerNo.
     */
    private fun showBatchListDialog(batchInfoList: List<Container>) {
        val boardListSelectPop = SalesBoardListSelectPop(context!!)
        boardListSelectPop.setTitle("选择批次号", "搜索批次号")

        val rsList = ArrayList<CommonFilterSelectEntity>()
        batchInfoList.forEach {
            val entity = CommonFilterSelectEntity()
            entity.id = it.container_no
            entity.name = it.name
            rsList.add(entity)
        }
        containerListDialogAdapter = CommonFilterSelectAdapter(rsList)
        containerListDialogAdapter?.setSelectId(containerNo)
        boardListSelectPop.setAdapter(containerListDialogAdapter)

        // Choosing a batch stores it, shows its name on the checkbox and unchecks it. The uncheck
        // runs the checkbox listener's restore branch before the popup closes and the grid
        // reloads.
        containerListDialogAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as CommonFilterSelectEntity?
            containerNo = item?.id
            requireView().findViewById<CheckBox>(R.id.cb_container).text = item?.name
            requireView().findViewById<CheckBox>(R.id.cb_container).isChecked = false
            boardListSelectPop.dismiss()
            refresh()
        }

        // Any dismissal unchecks the checkbox, so checking it again reopens the dialog with a
        // fresh request.
        boardListSelectPop.setOnDismissListener { requireView().findViewById<CheckBox>(R.id.cb_container).isChecked = false }
        boardListSelectPop.setOnEditorActionListener(object : SalesBoardListSelectPop.OnEditorActionListener {
            override fun onSearch(keyWord: String) {
                // The trailing true routes the result into the dialog branch of
                // returnContainerListResult, which updates this dialog in place.
                presenter.getContainerList(goodsListActivity?.warehouseId, ownerId, keyWord,true)
            }
        })
        boardListSelectPop.show(requireView().findViewById<CheckBox>(R.id.cb_container))
    }
    /**
     * Shows the board panel when the call came from a keyword search or returned boards. A
     * non-search call with no boards closes the panel and reloads the grid, for example when a
     * clicked container has zero boards.
     */
    fun returnProductBoardList(list: List<ProductBoardEntity>, isSearch: Boolean, isClick: Boolean) {
        if (isSearch or list.isNotEmpty()) {
            recyclerView.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.VISIBLE

            (list as ArrayList<ProductBoardEntity>).add(0, ProductBoardEntity(null, "全部板号", "0"))
            boardSellSelectAdapter = BoardSellBrevitySelectAdapter(list)
            requireView().findViewById<RecyclerView>(R.id.rcy_board).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rcy_board).adapter = boardSellSelectAdapter
            boardSellSelectAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val item = adapter.getItem(position) as ProductBoardEntity?

                    if ("1" == item?.is_empty()){
                        val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
                        if ("1" != shopSetEntity?.no_batch_cancel_stock) {
                            ToastUtils.show("当前板号无库存，请选择其他板号")
                            return
                        }
                    }

                    boardId = item?.id
                    // The label joins the container number and board number with two spaces, for
                    // example "C01  B3".
                    requireView().findViewById<CheckBox>(R.id.cb_container).text = containerNo + "  " + item?.board_number
                    requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE
                    // Unchecking also runs the checkbox listener's restore branch, which hides the
                    // same views and shows the grid.
                    requireView().findViewById<CheckBox>(R.id.cb_container).isChecked = false
                    recyclerView.visibility = View.VISIBLE

                    refresh()
                }
            })

            boardSellSelectAdapter?.addChildClickViewIds(R.id.tv_board_status)
            // Tapping the status view opens BoardWholeSellActivity for that board with the host's
            // rounding and customer values, and leaves boardId unchanged.
            boardSellSelectAdapter?.setOnItemChildClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as ProductBoardEntity?

                BoardWholeSellActivity.start(
                    activity, true, 1, containerNo, goodsListActivity?.warehouseId,
                    item?.id, goodsListActivity?.roundingType, goodsListActivity?.roundingMethod, goodsListActivity?.precision, goodsListActivity?.customId
                )
            }
        } else {
            // Only a container click unchecks the box here; a board search that finds nothing
            // keeps the checkbox state.
            if (isClick) requireView().findViewById<CheckBox>(R.id.cb_container).isChecked = false

            requireView().findViewById<LinearLayout>(R.id.vg_search).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcy_board).visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            refresh()
        }
    }
    /**
     * Page start comes from listData for both paths. The FIFO path sends owner, category, keyword
     * and warehouse but no container or board; the other path adds containerNo and boardId.
     */
    override fun onLoad(isLoadMore: Boolean) {
        if (isGoodsFifo) {
            presenter.getAgentGoodFifoList(listData.getPageStart(isLoadMore), Constant.PAGE_NUM, goodsListActivity?.categoryId, ownerId, goodsListActivity?.word, goodsListActivity?.warehouseId, goodsListActivity?.customId,isGoodsFifo,isBatchFifo)
        } else {
            presenter.getAgentGoodList(listData.getPageStart(isLoadMore), Constant.PAGE_NUM, goodsListActivity?.categoryId, containerNo, ownerId, goodsListActivity?.word, goodsListActivity?.warehouseId, boardId,goodsListActivity?.customId)
        }

    }

    /**
     * Wraps the raw page in a ListData carrying its start offset before passing it to the base
     * class. A page shorter than Constant.PAGE_NUM ends load-more.
     */
    fun onLoadGoodsSuccess(start: Int, list: List<Stock>) {
        val container = ListData<Stock>()
        container.start = start
        container.setList(list as ArrayList<Stock>)
        onLoadSuccess(container)
        adapter.setEmptyView(getEmptyView())

        if (list.size < Constant.PAGE_NUM) {
            adapter.loadMoreModule?.loadMoreEnd()
        }
    }

    /**
     * FIFO results arrive already wrapped in ListData, so they go straight to the base class.
     */
    fun onLoadGoodsFifoSuccess(listData: ListData<Stock>) {
        onLoadSuccess(listData)
        adapter.setEmptyView(getEmptyView())
        // Compares the page just received, not the accumulated list, so a short page ends paging
        // even after several full pages.
        if (listData.list_.size < Constant.PAGE_NUM) {
            adapter.loadMoreModule?.loadMoreEnd()
        }
    }

    /**
     * Inflates a new empty view on every call, so each load sets a fresh instance.
     */
    private fun getEmptyView(): View {
        var emptyView = View.inflate(context, R.layout.layout_common_empty_view, null)
        (emptyView.findViewById<View>(R.id.tv_title) as TextView).text = "暂无数据"
        return emptyView
    }

    /**
     * Checks the 100-product cap and the stock before anything else. It then clears any earlier
     * level choice and goes either to the level picker or straight to the entry dialog.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        // Counts the host's chosen products, with a missing list counting as zero, so the 101st
        // add is refused.
        if ((goodsListActivity?.productList?.size ?: 0) >= 100) {
            ToastUtils.show("最多只能添加100个商品")
            return
        }

        initPosition = position
        val stock = adapter.getItem(position) as Stock
        // Items without stock are allowed only when the shop setting no_batch_cancel_stock is "1".
        if (GoodUtil.checkProductNoStock(stock)) {
            val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
            if ("1" != shopSetEntity?.no_batch_cancel_stock) {
                ToastUtils.show("该商品无库存")
                return
            }
        }

        // Clears the level left over from an earlier pick of the same Stock object, so a direct
        // dialog starts without a level.
        stock.product_level_name = null
        stock.product_level_id   = null
        // The level picker is shown only when the stock has levels and product_level_state is "0";
        // otherwise the dialog opens directly.
        if (stock.product_level.isNotEmpty() &&
            stock.product_level.size > 0 &&
            !TextUtils.isEmpty(stock.product_level_state) &&
            stock.product_level_state == "0") {
            showProductLevelPopup(stock)
        } else {
            // For fixed multi-unit stock, a positive suggest_price counts as an external price and
            // is kept. Otherwise the level-"1" unit's price is used, or "0". Example:
            // suggest_price "0" and level-1 price "12.5" give "12.5" with the flag false.
            if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                stock.useExternalSuggestPrice = false
                if (BigDecimalUtils.greaterOther(stock.suggest_price, 0)) {
                    stock.useExternalSuggestPrice = true
                } else {
                    stock.suggest_price = stock.unit_list.find { it.level == "1" }?.suggest_price ?: "0"
                }
            }
            showProductEditDialog(stock)
            // The borrowed level-1 price is put in only while the dialog is created, then set back
            // to "0" on the stock object. External prices stay as they are.
            if (!stock.useExternalSuggestPrice) {
                if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                    stock.suggest_price = "0"
                }
            }
        }
    }

    /**
     * Uses the same suggest-price borrowing as onItemClick. The tapped level's id, name and price
     * are written onto the stock before the entry dialog is built.
     */
    private fun showProductLevelPopup(stock: Stock) {
        val spinnerPop = ProductMultiUnitSelectPop(activity)
        val goodLevelSelectAdapter = ProductLevelSelectAdapter(stock.product_level)
        goodLevelSelectAdapter.setSelectLevelId(stock.product_level_id)
        goodLevelSelectAdapter.setOnItemClickListener { adapter, _, position ->
            val levelEntity = adapter.getItem(position) as GoodLevelEditEntity?

            if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                stock.useExternalSuggestPrice = false
                if (BigDecimalUtils.greaterOther(stock.suggest_price, 0)) {
                    stock.useExternalSuggestPrice = true
                } else {
                    stock.suggest_price = stock.unit_list.find { it.level == "1" }?.suggest_price ?: "0"
                }
            }

            stock.product_level_id = levelEntity?.level_id
            stock.product_level_name = levelEntity?.name
            stock.product_level_price = levelEntity?.price

            spinnerPop.dismiss()
            showProductEditDialog(stock)

            if (!stock.useExternalSuggestPrice) {
                if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                    stock.suggest_price = "0"
                }
            }
        }
        spinnerPop.setAdapter(goodLevelSelectAdapter)
        spinnerPop.setTitle(stock.name)
        // Anchored on the goods grid.
        spinnerPop.show(recyclerView)
    }

    private var initPosition = 0
    private var keyboardSaleNew: KeyboardHelper_Sale_New? = null
    private var keyboardHelperSaleCustomized: KeyboardHelperSaleCustomized? = null
    private var keyBoardHelperMultiUnit: KeyBoardHelperMultiUnit? = null

    /**
     * Chooses one of four keyboard dialogs; the checks run in this order and the first match
     * returns. Calibration stock under sell template "2" gets the customized dialog, fixed
     * multi-unit stock the multi-unit one, agent FIFO stock the FIFO one, and the rest the
     * standard dialog. Each confirm adds the entry to the host and refreshes the selection marks.
     */
    private fun showProductEditDialog(stock: Stock) {
        // Without the host activity no dialog is built, which also protects the casts below.
        goodsListActivity ?: return
        if (TransformUtil.isCalibration(stock.ifFixed) && "2" == SystemSettingsUtils.getSellTemplateId()) {
            keyboardHelperSaleCustomized = KeyboardHelperSaleCustomized()
            keyboardHelperSaleCustomized?.createDialog(goodsListActivity as BaseActivity, false, stock, goodsListActivity?.warehouseId, goodsListActivity?.roundingType, goodsListActivity?.roundingMethod, goodsListActivity?.precision)?.show()
            keyboardHelperSaleCustomized?.setOnClickListener(object : KeyboardHelperSaleCustomized.OnClickListener {
                override fun onConfirm(entity: GoodsItem) {
                    goodsListActivity?.addProduct(entity)
                    adapter.setSelectList(goodsListActivity?.productList)
                }

                override fun remove(entity: GoodsItem) {

                }
            })
            return
        }

        if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
            keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit()
            // Only this dialog receives the subtotal-modification setting.
            keyBoardHelperMultiUnit?.createDialog(goodsListActivity as BaseActivity, false, stock, SalesSettingsUtils.isSubtotalsModified(), goodsListActivity?.warehouseId, goodsListActivity?.roundingType, goodsListActivity?.roundingMethod, goodsListActivity?.precision,goodsListActivity?.customId)?.show()
            keyBoardHelperMultiUnit?.setOnClickListener(object : KeyBoardHelperMultiUnit.OnClickListener {
                override fun onConfirm(entity: GoodsItem) {
                    goodsListActivity?.addProduct(entity)
                    adapter.setSelectList(goodsListActivity?.productList)
                }
            })
            return
        }

        if (stock.isAgentFifo) {
            // Held in a local variable, unlike the other three dialogs, which are stored in
            // fields.
            val dialogAgentFifo = KeyboardHelper_Sale_New_FIFO()
            dialogAgentFifo.createDialog(goodsListActivity as AppCompatActivity, stock, goodsListActivity?.warehouseId, goodsListActivity?.roundingType, goodsListActivity?.roundingMethod, goodsListActivity?.precision,goodsListActivity?.customId).show()
            dialogAgentFifo.setOnClickListener(object : KeyboardHelper_Sale_New_FIFO.OnClickListener {
                override fun onConfirm(entity: GoodsItem) {
                    goodsListActivity?.addProduct(entity)
                    adapter.setSelectList(goodsListActivity?.productList)
                }

                override fun remove(entity: GoodsItem) {

                }
            })
        } else {
            keyboardSaleNew = KeyboardHelper_Sale_New()
            keyboardSaleNew?.createDialog(goodsListActivity as AppCompatActivity, stock, goodsListActivity?.warehouseId, goodsListActivity?.roundingType, goodsListActivity?.roundingMethod, goodsListActivity?.precision,goodsListActivity?.customId)?.show()
            keyboardSaleNew?.setOnClickListener(object : KeyboardHelper_Sale_New.OnClickListener {
                override fun onConfirm(entity: GoodsItem) {
                    goodsListActivity?.addProduct(entity)
                    adapter.setSelectList(goodsListActivity?.productList)
                }

                override fun remove(entity: GoodsItem) {

                }
            })
        }
    }

    /**
     * Re-applies the host's current product list to the grid's selection marks.
     */
    fun fresh() {
        if (adapter != null) {
            adapter.setSelectList(goodsListActivity?.productList)
        }
    }

    /**
     * Computed on each access, and null when the host is not SalesBrevityGoodListActivity or the
     * fragment is detached; callers use safe calls.
     */
    private val goodsListActivity: SalesBrevityGoodListActivity?
        get() {
            return activity as? SalesBrevityGoodListActivity
        }
}
