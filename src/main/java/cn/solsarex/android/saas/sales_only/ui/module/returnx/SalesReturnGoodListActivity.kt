/*
 * Runs the sales-return screen. It shows the chosen warehouse's stock in a paged two-column grid,
 * filtered by search text, category, goods type and a side list of batches, owners or containers.
 * Tapping a stock item can open a level picker, then a keypad dialog, and each confirmed item is
 * added to productList, which the cart popup edits by index. Box counts, a note and images are
 * kept in boxList, note and uploadImageList, and buildParams reads all of them when the cashier
 * flow saves. returnSaveOrderResult then clears everything and offers detail, print or share.
 * Every change to productList must be followed by adapter.setSelectList and refreshGoodNum, which
 * calls count() to keep the totals right.
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StatusBarUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.UploadImageParams
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.GoodLevelEditEntity
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.PlasticBoxParams
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturnParams
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.AgentService
import cn.solsarex.android.saas.sales_only.service.BuyService
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.service.WarehouseService
import cn.solsarex.android.saas.sales_only.ui.module.order.CustomerListActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.good.ProductCodeScanActivity
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.NoteAndImageInputDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesReturnCashierDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesReturnSuccessDialog
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesReturnGoodCartPop
import cn.solsarex.android.saas.sales_only.ui.view.pop.SpinnerPop_Common
import cn.solsarex.android.saas.sales_only.ui.widget.CommonFilterSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsLeftCommonAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ProductLevelSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.SalesReturnGoodListAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardHelperBox
import cn.solsarex.android.saas.sales_only.util.keyboard.sales_return.KeyboardHelperSaleReturn
import cn.solsarex.android.saas.sales_only.util.printer.BluetoothUtil
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.observer.PrinterObserverManager

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_sales_return_good_list.*

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 功能：销售退货-商品列表页面
 */
class SalesReturnGoodListActivity : PullToRefreshActivity<SalesReturnGoodListAdapter, Stock>(), PrinterObserver {
    /**
     * Starts as "0" in onInit and is set back to "0" after each save. A different custom_id picked
     * in CustomerListActivity replaces it, and the new value is also pushed into any open cashier
     * dialog. It is internal so other classes in the module can read it.
     */
    internal var customId: String? = null //客户id
    /**
     * Replaced each time the note dialog opens. It is kept as a field so that image upload results
     * and picker results arriving through onActivityResult can be routed back to the dialog that
     * is open.
     */
    private var noteAndImageInputDialog: NoteAndImageInputDialog? = null
    /**
     * Null means no category filter is sent to getProductList. It is set only from the category
     * popup (selectType 1).
     */
    private var categoryId: String? = null
    /**
     * Read from SharedPreferences at start. While it is null or empty, the data area stays hidden
     * and onLoad(false) returns at once, so no stock request is made until a warehouse is picked
     * in the popup.
     */
    private var warehouseId: String? = null
    /**
     * Holds one of the ids "0", "1" or "2" from the goods-type popup. It decides what onLoad()
     * puts in the side list and which filter arguments getProductList receives.
     */
    private var goodTypeId: String? = "0" //全部商品、自营商品、代卖商品
    /**
     * Holds batches when goodTypeId is "1" and owners when it is "2". Its first entry always has a
     * null id, so selecting it sends no batch or owner filter. Its selectId is reset to null on
     * every type or warehouse change.
     */
    private var leftAdapter = GoodsLeftCommonAdapter()
    /**
     * Filled by getAgentBatchList. Each entry's id is the container_no and its value is the
     * agent_sell_id, which a click copies into agentSellId.
     */
    private var agentBatchAdapter = GoodsLeftCommonAdapter() //代卖货主-批次列表
    /**
     * Sent to getProductList only when goodTypeId is "2". It is cleared on a warehouse or type
     * change and when the container checkbox is unchecked.
     */
    private var agentSellId: String? = null
    /**
     * Last saved return from returnSaveOrderResult. The print paths in judgementConnection read
     * its return_id and contents, and it stays null until the first save on this screen.
     */
    private var returnDetail: SalesOrderReturn? = null
    /**
     * Forwarded customer changes from onActivityResult only reach it while it is non-null. It is
     * dismissed when the save result arrives.
     */
    internal var salesReturnCashierDialog: SalesReturnCashierDialog? = null
    /**
     * Filled on first use by the presenter through returnBoxData, then replaced by each keypad
     * confirm. buildParams sends only the entries whose count is non-zero.
     */
    internal val boxList = ArrayList<PlasticBox>() //筐列表
    private var note: String? = null //备注
    /**
     * The same list instance is kept throughout, since the dialog result is copied in with clear
     * and addAll. buildParams sends only entries that have a non-empty filename.
     */
    private var uploadImageList: ArrayList<UploadImageEntity> = ArrayList() //上传的图片列表
    /**
     * Recomputed on each cart click, just before the popup that uses it is created.
     */
    private var goodCartPopHeight = 0
    /**
     * The order matters: the cart popup's edit and delete callbacks address rows by their index in
     * this list.
     */
    internal val productList = ArrayList<GoodsReturnItem>() //选过的商品
    /**
     * Created on first access, so the presenter only exists once a box list, upload, save, print
     * or share call needs it.
     */
    internal val presenter by lazy { SalesReturnGoodListPresenter(this) }
    override fun onCreateLayoutManager(): RecyclerView.LayoutManager {
        // Two spans, matching the span count given to SpacesItemDecoration at the end of onInit.
        return GridLayoutManager(this, 2)
    }

    override fun onCreateAdapter(): SalesReturnGoodListAdapter {
        return SalesReturnGoodListAdapter(list)
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_sales_return_good_list
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("销售退货")
        // The debounced chain below skips the initial value and waits
        // Constant.TEXT_CHANGE_TIME_SPANS milliseconds after the last edit before reloading the
        // first page on the main thread. Typing therefore triggers one request per pause rather
        // than one per keystroke.
        et_search.filters = arrayOf<InputFilter>(EmojiInputFilter())
        //搜索功能
        RxTextView.afterTextChangeEvents(et_search)
            .skipInitialValue()
            .debounce(Constant.TEXT_CHANGE_TIME_SPANS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onLoad(false) }
        // The scan result comes back through onActivityResult with REQUEST_SCAN_REQUEST_CODE and
        // is written into the search box there.
        iv_scan.setOnClickListener { ProductCodeScanActivity.start(this@SalesReturnGoodListActivity) }
        // The global warehouse saved in SharedPreferences is the starting filter. When it is
        // empty, the warehouse-empty placeholder is shown and the bottom bar is hidden.
        warehouseId = SpUtils.getString("sp_global_warehouse_id")
        if (TextUtils.isEmpty(warehouseId)) {
            ll_data.visibility = View.GONE
            ll_warehouse_empty.visibility = View.VISIBLE
            ll_bottom.visibility = View.GONE
        } else {
            ll_data.visibility = View.VISIBLE
            ll_warehouse_empty.visibility = View.GONE
            ll_bottom.visibility = View.VISIBLE
            tv_warehouse.text = SpUtils.getString("sp_global_warehouse_name")
        }
        // Both the empty-state button and the warehouse filter bar open the same warehouse list
        // request.
        tv_select_warehouse.setOnClickListener { getWarehouseList() }
        rl_warehouse.setOnClickListener { getWarehouseList() }
        rl_category.setOnClickListener { getCategoryList() }
        // The list is built fresh on each click. Its ids are compared with goodTypeId in the
        // popup, where "1", "2" and anything else take different branches.
        rl_good_type.setOnClickListener {
            val list = ArrayList<CommonFilterSelectEntity>()
            list.add(CommonFilterSelectEntity("0", "全部商品"))
            list.add(CommonFilterSelectEntity("1", "自营商品"))
            list.add(CommonFilterSelectEntity("2", "代卖商品"))
            showWarehouseSelectPop(2, list)
        }
        //商品类型左列表
        rcy_left.layoutManager = LinearLayoutManager(this)
        rcy_left.adapter = leftAdapter
        // Stores the chosen id and position so the adapter can redraw the highlight, then reloads
        // the first page. onLoad(false) reads leftAdapter.selectId as the owner filter for type
        // "2" and the batch filter for type "1".
        leftAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as CommonFilterSelectEntity
            leftAdapter.selectId = item.id
            leftAdapter.selectPosition = position
            adapter.notifyDataSetChanged()
            onLoad(false)
        }
        //代卖货主-批次列表
        rcy_agent_batch.layoutManager = LinearLayoutManager(this)
        rcy_agent_batch.adapter = agentBatchAdapter
        // Also copies the entry's agent_sell_id into agentSellId before reloading, so the grid is
        // filtered by that container's agent sale.
        agentBatchAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as CommonFilterSelectEntity
            agentBatchAdapter.selectId = item.id
            agentBatchAdapter.selectPosition = position
            agentSellId = item.value
            adapter.notifyDataSetChanged()
            onLoad(false)
        }
        // Checking swaps the owner list for the container list and fetches containers for the
        // currently selected owner. getAgentBatchList sets agentSellId to the first entry, and the
        // grid picks it up on the next onLoad(false). Unchecking restores the owner list, drops
        // agentSellId and reloads the grid at once.
        cb_container.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                rcy_left.visibility = View.GONE
                rcy_agent_batch.visibility = View.VISIBLE
                //查询筐批次列表，查询自营货主列表
                getAgentBatchList()
            } else {
                rcy_left.visibility = View.VISIBLE
                rcy_agent_batch.visibility = View.GONE
                agentSellId = null
                onLoad(false)
            }
        }
        //跟踪筐/托
        ll_box.setOnClickListener { view: View? -> if (boxList.isEmpty()) presenter.getBoxList() else showBoxDialog() }
        //退货备注
        rl_note.setOnClickListener { view: View? -> showNoteAndImageInputDialog() }
        //顾客
        customId = "0"
        // Pairs with customId "0". returnSaveOrderResult repeats this pair of assignments to reset
        // the customer after a save.
        tv_custom_name.text = "顾客"
        rl_custom.setOnClickListener { CustomerListActivity.start(this@SalesReturnGoodListActivity) }
        // Height sums the bottom bar's top, the toolbar height, the status bar height and 48dp.
        // For example, 1500 + 144 + 72 + 144 (48dp at 3x density) gives 1860 px. The popup only
        // opens when productList has items.
        rl_shopping_cart.setOnClickListener {
            //1.通知栏高度
            //2.toolbar高度
            //3.eg:这部分的高度为toolbar高度
            //4。LinearLayout内距离动态view的高度
            goodCartPopHeight = (ll_bottom.getTop() + toolbar.height + StatusBarUtils.getStatusBarHeight(this@SalesReturnGoodListActivity) + DensityUtil.dip2px(this@SalesReturnGoodListActivity, 48f))
            if (productList.isNotEmpty()) {
                showGoodCartPop()
            }
        }
        //保存并退货
        rl_save.setOnClickListener(SalesReturnCashierClickListener(this))
        // Runs with an empty productList, so it shows the empty tip, hides the cart and save bars,
        // and sets the total label to zero through count().
        refreshGoodNum()
        // Adds 8dp spacing for the two-column grid. It is added once here, because adding it again
        // would double the gaps.
        recyclerView.addItemDecoration(SpacesItemDecoration(2, SizeUtils.dp2px(8f), false))
    }

    /**
     * Rebuilds the side list for goods types "1" (batches) and "2" (owners), then loads the first
     * grid page from its success callback. For any other goodTypeId it does nothing, which is why
     * the "0" branches call onLoad(false) directly.
     */
    override fun onLoad() {
        if (goodTypeId == "1") {
            // When the shop setting no_batch_cancel_stock is "1", "1" is passed to getBatchList;
            // otherwise null is passed. getAgentBatchList uses the same rule.
            val cfg = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
            StockService()
                .getBatchList(warehouseId, null, et_search.text.toString(), null, true, if (cfg?.no_batch_cancel_stock == "1") "1" else null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<BatchInfo?>?>() {
                    override fun onSucceed(t: List<BatchInfo?>?) {
                        // The list is cleared and restarted with a null-id entry, and selection
                        // jumps to that first entry. Any previous batch choice is therefore
                        // dropped each time this runs.
                        leftAdapter.data.clear()
                        leftAdapter.data.add(CommonFilterSelectEntity(null, "全部批次"))
                        if (t != null) {
                            for (batchInfo in t) {
                                leftAdapter.data.add(CommonFilterSelectEntity(batchInfo!!.batch_number, batchInfo.name))
                            }
                        }
                        if (leftAdapter.data.isNotEmpty()) {
                            leftAdapter.selectId = leftAdapter.data[0].id
                            leftAdapter.selectPosition = 0
                        }
                        leftAdapter.notifyDataSetChanged()
                        // Loads the grid only after the side list is rebuilt, so the product
                        // request uses the reset selectId rather than a stale one.
                        onLoad(false)
                    }
                })
        } else if (goodTypeId == "2") {
            // Fetches all owners in one page (start 0, size Int.MAX_VALUE), so the side list has
            // no paging.
            AgentService.getOwnerListCommon(0, Int.MAX_VALUE, warehouseId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<OwnerInfo>>() {
                    override fun onSucceed(t: ListData<OwnerInfo>?) {
                        leftAdapter.data.clear()
                        leftAdapter.data.add(CommonFilterSelectEntity(null, "全部货主"))
                        if (t != null && t.list != null) {
                            for (ownerInfo in t.list!!) {
                                // The owner_id becomes the entry id, which onLoad(false) later
                                // sends as the owner filter for type "2".
                                leftAdapter.data.add(CommonFilterSelectEntity(ownerInfo.owner_id, ownerInfo.name))
                            }
                        }
                        if (leftAdapter.data.isNotEmpty()) {
                            leftAdapter.selectId = leftAdapter.data[0].id
                            leftAdapter.selectPosition = 0
                        }
                        leftAdapter.notifyDataSetChanged()
                        onLoad(false)
                    }
                })
        }
    }

    /**
     * 筐/批次-代卖货主列表
     */
    private fun getAgentBatchList() {
        // Passes the currently selected owner (leftAdapter.selectId) so the containers match the
        // owner list selection. The shop setting is applied the same way as for batches.
        val cfg = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        StockService()
            .containerStat(warehouseId, leftAdapter.selectId, "0", null, if (cfg?.no_batch_cancel_stock == "1") "1" else null)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<Container?>?>() {
                override fun onSucceed(t: List<Container?>?) {
                    agentBatchAdapter.data.clear()
                    if (t != null) {
                        var index = 0
                        // Only the first container is renamed, and only when its name is "全部". For
                        // example, the names ["全部", "A"] become ["全部批次", "A"].
                        for (container in t) {
                            val entity = CommonFilterSelectEntity()
                            entity.id = container!!.container_no
                            entity.name = if (index == 0 && container.name == "全部") "全部批次" else container.name
                            entity.value = container.agent_sell_id
                            agentBatchAdapter.data.add(entity)
                            index++
                        }
                    }
                    // Selects the first container and takes its agent_sell_id, so the next grid
                    // load is filtered by it. If no containers come back, agentSellId keeps its
                    // earlier value.
                    if (agentBatchAdapter.data.isNotEmpty()) {
                        agentBatchAdapter.selectId = agentBatchAdapter.data[0].id
                        agentBatchAdapter.selectPosition = 0
                        agentSellId = agentBatchAdapter.data[0].value
                    }
                    agentBatchAdapter.notifyDataSetChanged()
                }
            })
    }

    override fun onLoad(isLoadMore: Boolean) {
        // No warehouse means no request. The placeholder set up in onInit stays visible instead.
        if (warehouseId.isNullOrEmpty()) {
            return
        }
        // The base list state decides the offset: the first page on a refresh, or the next offset
        // when loading more. The page size is Constant.PAGE_NUM2.
        val start = listData!!.getPageStart(isLoadMore)
        StockService()
            .getProductList(
                start, Constant.PAGE_NUM2,
                goodTypeId, warehouseId, et_search.text.toString(),
                categoryId, if (goodTypeId == "2") leftAdapter.selectId else null,
                if (goodTypeId == "1") leftAdapter.selectId else null,
                if (goodTypeId == "2") agentSellId else null,
                null
            )
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<Stock>>() {
                override fun onSucceed(t: ListData<Stock>?) {
                    if (t != null) {
                        // Stamps the response with the start it was requested with before handing
                        // it to onLoadSuccess.
                        t.start = start
                        onLoadSuccess(t)
                    }
                    // Set after every response. The emptyView getter inflates a new view on each
                    // call.
                    adapter!!.setEmptyView(emptyView)
                }

                override fun showPageView(): IPageView? {
                    return pageView
                }
            })
    }

    /**
     * Each tap builds a new GoodsReturnItem from the stock row, so tapping the same stock twice
     * adds two separate rows. The level picker is shown first only when the stock has a non-empty
     * product_level list and product_level_state is "0"; otherwise the keypad dialog opens
     * directly.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val stock = adapter.getItem(position) as Stock
        val goodsItem = GoodsReturnItem()
        goodsItem.img_url = stock.img_url
        goodsItem.agent_sell_id = stock.agent_sell_id
        goodsItem.batch_number = stock.batch_number
        goodsItem.container_no = stock.container_no
        goodsItem.owner_id = stock.owner_id
        goodsItem.board_id = stock.board_id
        goodsItem.product_id = stock.product_id
        // Falls back to an empty name when define_name is null, because the item name is later
        // used as the popup title and in the success summary.
        goodsItem.name = stock.define_name ?: ""
        goodsItem.ifFixed = stock.ifFixed
        goodsItem.fixed_weight = stock.fixed_weight
        goodsItem.board_number = stock.board_number
        goodsItem.owner_name = stock.owner_name
        goodsItem.package_unit_name = stock.package_unit_name
        goodsItem.return_unit_list = stock.unit_list
        goodsItem.product_level = stock.product_level
        goodsItem.product_level_state = stock.product_level_state
        if (goodsItem.product_level != null && (goodsItem.product_level!!.size > 0) && goodsItem.product_level_state == "0") {
            showProductLevelPopup(goodsItem)
        } else {
            showGoodEditDialog(goodsItem)
        }
    }

    /**
     * 商品等级选择弹窗
     */
    private fun showProductLevelPopup(goodsItem: GoodsReturnItem) {
        // Preselects the item's product_level_id, which is null for a fresh item. A pick stores
        // the level id and name on the item, closes the popup and continues to the keypad dialog
        // with the same item.
        val pop = ProductMultiUnitSelectPop(activity)
        val adapter = ProductLevelSelectAdapter(goodsItem.product_level?.toMutableList())
        adapter.selectLevelId = goodsItem.product_level_id
        adapter.setOnItemClickListener { adapter1: BaseQuickAdapter<*, *>, view: View?, position: Int ->
            val goodLevelEditEntity = adapter1.getItem(position) as GoodLevelEditEntity?
            goodsItem.product_level_id = goodLevelEditEntity?.level_id
            goodsItem.product_level_name = goodLevelEditEntity?.name
            pop.dismiss()
            showGoodEditDialog(goodsItem)
        }
        pop.setAdapter(adapter)
        pop.setTitle(goodsItem.name)
        pop.show(recyclerView)
    }

    /**
     * 商品弹窗
     */
    private fun showGoodEditDialog(goodsItem: GoodsReturnItem, position: Int = -1) {
        // The default position -1 means append. Any other value replaces that row in place:
        // editing row 2 removes index 2 and inserts the edited item at index 2, so the cart order
        // is kept.
        val khsr = KeyboardHelperSaleReturn().initDialog(this, false, goodsItem)
        khsr.setOnClickListener(object : KeyboardHelperSaleReturn.OnClickListener {
            override fun onConfirm(goodsItem: GoodsReturnItem) {
                if (position == -1) {
                    productList.add(goodsItem)
                } else {
                    productList.removeAt(position)
                    productList.add(position, goodsItem)
                }
                // Marks the grid with the current selection and refreshes counts and totals after
                // each confirm.
                adapter!!.setSelectList(productList)
                refreshGoodNum()
            }
        })
        khsr.show()
    }

    /**
     * 购物车弹窗
     */
    private fun showGoodCartPop() {
        // The arrow points down while the popup is open and is switched back to up by the dismiss
        // listener.
        tv_total_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down8, 0)
        // The popup gets the same productList instance, so removals made here show up after
        // notifyDataSetChanged.
        val pop = SalesReturnGoodCartPop(this, 0, productList, goodCartPopHeight)
        pop.showAtLocation(ll_bottom, Gravity.TOP, 0, 0)
        pop.setOnDismissListener { tv_total_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up8, 0) }
        pop.setListener(object : SalesReturnGoodCartPop.Listener {
            override fun onDelete(position: Int) {
                //删除
                showDeleteGoodDialog(pop, position)
            }

            override fun onItemClick(position: Int) {
                //修改
                val goodsItem = productList[position]
                // Passes the row's own item and index, so showGoodEditDialog replaces it in place
                // instead of appending.
                showGoodEditDialog(goodsItem, position)
            }

            override fun onClear() {
                //清空
                showClearGoodDialog(pop)
            }

            override fun onConfirm() {}
        })
    }

    /**
     * On confirm it removes the row, refreshes the popup and closes it once the list becomes
     * empty. It then syncs the grid marks and totals before closing the dialog.
     */
    private fun showDeleteGoodDialog(pop: SalesReturnGoodCartPop?, position: Int) {
        val dialog = CommonConfirmDialog.newInstance("提示", "确定删除该商品？")
        dialog.show(supportFragmentManager, "common")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                productList.removeAt(position)
                pop?.adapter?.notifyDataSetChanged()
                if (productList.isEmpty()) {
                    pop?.dismiss()
                } else {
                    pop?.refreshGoodView()
                }
                adapter!!.setSelectList(productList)
                refreshGoodNum()
                dialog.dismiss()
            }
        })
    }

    /**
     * On confirm it empties productList, resets grid marks and totals, closes the popup and then
     * the dialog.
     */
    private fun showClearGoodDialog(pop: SalesReturnGoodCartPop?) {
        val dialog = CommonConfirmDialog.newInstance("提示", "确定清空商品？")
        dialog.show(supportFragmentManager, "common")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                productList.clear()
                adapter!!.setSelectList(productList)
                refreshGoodNum()
                pop?.dismiss()
                dialog.dismiss()
            }
        })
    }

    /**
     * 刷新商品数量
     */
    private fun refreshGoodNum() {
        // Builds the cart label from total pieces and total net weight. For example, 3 pieces and
        // 12.5 weight give "3件", a newline, then "12.5" plus the weight unit. Weight only gives
        // just the weight line, and both zero give "0件". It then toggles the empty tip and the
        // cart and save bars, and always ends by recomputing the money total.
        if (productList.size > 0) {

            //是否显示商品件数
            val strTvNum = StringBuilder()
            if (NumberUtils.toDouble(GoodUtil.getTotalCount3(productList)) == 0.0 && NumberUtils.toDouble(GoodUtil.getTotalNetWeight3(productList)) == 0.0) {
                strTvNum.append("0件")
            } else {
                if (NumberUtils.toDouble(GoodUtil.getTotalCount3(productList)) != 0.0) {
                    strTvNum.append(NumberUtils.toStringDecimal(GoodUtil.getTotalCount3(productList))).append("件")
                }
                if (NumberUtils.toDouble(GoodUtil.getTotalNetWeight3(productList)) != 0.0) {
                    if (strTvNum.isNotEmpty()) {
                        strTvNum.append("\n")
                    }
                    strTvNum.append(NumberUtils.toStringDecimal(GoodUtil.getTotalNetWeight3(productList))).append(SystemSettingsUtils.weightUnit)
                }
            }
            tv_total_number.text = strTvNum
            // Shows the number of rows in the cart, not the piece total.
            tv_select_num.text = productList.size.toString()
            if (tv_product_empty_tip.visibility == View.VISIBLE) {
                tv_product_empty_tip.visibility = View.GONE
            }
            if (rl_shopping_cart.visibility == View.GONE) {
                rl_shopping_cart.visibility = View.VISIBLE
            }
            if (rl_save.visibility == View.GONE) {
                rl_save.visibility = View.VISIBLE
            }
        } else {
            if (tv_product_empty_tip.visibility == View.GONE) {
                tv_product_empty_tip.visibility = View.VISIBLE
            }
            if (rl_shopping_cart.visibility == View.VISIBLE) {
                rl_shopping_cart.visibility = View.GONE
            }
            if (rl_save.visibility == View.VISIBLE) {
                rl_save.visibility = View.GONE
            }
        }
        count()
    }

    /**
     * 计算
     */
    fun count() {
        var totalBoxAmount = GoodUtil.getBoxTotalAmount(boxList)
        var totalAmount = 0.0
        for (goodsItem in productList) {
            totalAmount += NumberUtils.toDouble(goodsItem.amount)
        }
        totalAmount += totalBoxAmount
        tv_total_amount.text = NumberUtils.toStringDecimal(totalAmount).formatMoneyText().toString() + '元'
        SpanUtil.setTextSizeSpanContainTag(this, tv_total_amount, tv_total_amount.text.toString(), "元", 14f)
    }

    private fun getWarehouseList() {
        // Lists every warehouse of the shop id stored in SharedPreferences in one page, with a
        // progress dialog, and opens the popup in warehouse mode (0).
        WarehouseService.list(0, Int.MAX_VALUE, 0, SpUtils.getString("sp_shop_id"), "1")
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<Warehouse>>() {
                override fun showProgressDialog(): Context? {
                    return this@SalesReturnGoodListActivity
                }

                override fun onSucceed(t: ListData<Warehouse>?) {
                    val list = ArrayList<CommonFilterSelectEntity>()
                    if (t?.list != null) {
                        for (warehouse in t.list!!) {
                            val entity = CommonFilterSelectEntity()
                            entity.id = warehouse.warehouse_id
                            entity.name = warehouse.name
                            list.add(entity)
                        }
                    }
                    showWarehouseSelectPop(0, list)
                }
            })
    }

    //货品分类
    private fun getCategoryList() {
        // Fetches all categories and opens the popup in category mode (1), using cat_id as the
        // filter id.
        BuyService.getCategoryAllList()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<GoodsCategory?>?>() {
                override fun onSucceed(t: List<GoodsCategory?>?) {
                    val list = ArrayList<CommonFilterSelectEntity>()
                    if (t != null) {
                        for (goodsCategory in t) {
                            val entity = CommonFilterSelectEntity()
                            entity.id = goodsCategory!!.cat_id
                            entity.name = goodsCategory.name
                            list.add(entity)
                        }
                    }
                    showWarehouseSelectPop(1, list)
                }
            })
    }

    /**
     * 通用筛选pop
     *
     * @param selectType  筛选类型：0仓库，1分类，2商品类型
     * @param commonFilterList
     */
    private fun showWarehouseSelectPop(selectType: Int, commonFilterList: ArrayList<CommonFilterSelectEntity>) {
        val pop = SpinnerPop_Common(this)
        val adapter = CommonFilterSelectAdapter(commonFilterList)
        //显示跟选项数量进行控制
        if (commonFilterList.size > 6) {
            pop.layoutParams.height = UiUtils.dp2px(30f) + UiUtils.dp2px(56f) * 7
        } else {
            pop.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val selectId: String?
        selectId = when (selectType) {
            0 -> {
                tv_warehouse.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
                tv_warehouse.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up7, 0)
                warehouseId
            }
            1 -> {
                tv_category.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
                tv_category.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up7, 0)
                categoryId
            }
            else -> {
                tv_good_type.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
                tv_good_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up7, 0)
                goodTypeId
            }
        }
        adapter.selectId = selectId
        pop.setAdapter(adapter)
        pop.show(view_line)
        adapter.setOnItemClickListener { adapter1, view, position ->
            val item = adapter1.getItem(position) as CommonFilterSelectEntity
            when (selectType) {
                0 -> {
                    // Acts only on a real change. It reveals the data area if the empty state was
                    // showing and clears every selected product. For types "1" and "2" it also
                    // resets the side selection and agentSellId and rebuilds the side list; with
                    // type "2" and the container checkbox checked, it refetches containers too.
                    if (warehouseId != item.id) {
                        warehouseId = item.id
                        tv_warehouse.text = item.name
                        if (!warehouseId.isNullOrEmpty() && ll_warehouse_empty.getVisibility() == View.VISIBLE) {
                            ll_data.setVisibility(View.VISIBLE)
                            ll_warehouse_empty.visibility = View.GONE
                            ll_bottom.visibility = View.VISIBLE
                        }
                        productList.clear()
                        this@SalesReturnGoodListActivity.adapter!!.setSelectList(productList)
                        refreshGoodNum()
                        if (goodTypeId == "1" || goodTypeId == "2") {
                            leftAdapter.selectId = null
                            agentSellId = null
                            onLoad()
                            if (goodTypeId == "2" && cb_container.isChecked) {
                                getAgentBatchList()
                            }
                        } else {
                            onLoad(false)
                        }
                    }
                }
                1 -> {
                    // Acts only on a real change, keeping the current side selection and reloading
                    // from the first page.
                    if (categoryId != item.id) {
                        categoryId = item.id
                        tv_category.text = item.name
                        onLoad(false)
                    }
                }
                else -> {
                    // The list visibility is set on every pick. The filters are reset and reloaded
                    // only when the type actually changes. Type "1" hides the container checkbox,
                    // type "2" shows it, and any other type hides both side lists and loads the
                    // grid directly, since onLoad() builds nothing for it.
                    when (item.id) {
                        "1" -> {
                            if (cb_container.visibility == View.VISIBLE) {
                                cb_container.setVisibility(View.GONE)
                            }
                            rcy_left.visibility = View.VISIBLE
                            rcy_agent_batch.visibility = View.GONE
                            if (goodTypeId != item.id) {
                                leftAdapter.selectId = null
                                agentSellId = null
                                goodTypeId = item.id
                                tv_good_type.text = item.name
                                onLoad()
                            }
                        }
                        "2" -> {
                            if (cb_container.visibility == View.GONE) {
                                cb_container.setVisibility(View.VISIBLE)
                            }
                            rcy_left.visibility = View.VISIBLE
                            if (goodTypeId != item.id) {
                                leftAdapter.selectId = null
                                agentSellId = null
                                goodTypeId = item.id
                                tv_good_type.text = item.name
                                onLoad()
                            }
                        }
                        else -> {
                            if (cb_container.visibility == View.VISIBLE) {
                                cb_container.setVisibility(View.GONE)
                            }
                            rcy_left.setVisibility(View.GONE)
                            rcy_agent_batch.setVisibility(View.GONE)
                            if (goodTypeId != item.id) {
                                leftAdapter.selectId = null
                                agentSellId = null
                                goodTypeId = item.id
                                tv_good_type.text = item.name
                                onLoad(false)
                            }
                        }
                    }
                }
            }
            pop.dismiss()
        }
        // The warehouse header always returns to neutral. The category header stays red with a
        // down arrow while a category is set, and the type header stays red unless the type is
        // "0".
        pop.setOnDismissListener {
            when (selectType) {
                0 -> {
                    tv_warehouse.setTextColor(ContextCompat.getColor(this, R.color.color_line_title))
                    tv_warehouse.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down6, 0)
                }
                1 -> {
                    if (categoryId.isNullOrEmpty()) {
                        tv_category.setTextColor(ContextCompat.getColor(this, R.color.color_line_title))
                        tv_category.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down6, 0)
                    } else {
                        tv_category.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
                        tv_category.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down7, 0)
                    }
                }
                else -> {
                    if (goodTypeId == "0") {
                        tv_good_type.setTextColor(ContextCompat.getColor(this, R.color.color_line_title))
                        tv_good_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down6, 0)
                    } else {
                        tv_good_type.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
                        tv_good_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down7, 0)
                    }
                }
            }
        }
    }

    /**
     * Called with the presenter's box list. It replaces boxList and opens the keypad, so later
     * taps on the box bar skip the request.
     */
    fun returnBoxData(list: List<PlasticBox>) {
        boxList.clear()
        boxList.addAll(list)
        showBoxDialog()
    }

    private fun showBoxDialog() {
        // On confirm it replaces boxList with the keypad's list, then updates the box label and
        // the money total, which includes the deposits.
        val box = KeyBoardHelperBox(this, boxList, 2)
        box.setOnClickListener(object : KeyBoardHelperBox.OnClickListener {
            override fun onConfirm(newBoxList: List<PlasticBox>, totalNumber: Int?, totalDepositAmount: Double?) {
                boxList.clear()
                boxList.addAll(newBoxList)
                setBoxAttr()
                count()
            }
        })
        box.show()
    }

    //筐
    private fun setBoxAttr() {
        // The count is shown only if at least one box count parses as non-zero. For example,
        // counts "0" and "3" show "3个" from GoodUtil.getBoxTotalCount, while all zeros grey the
        // label and hide the count.
        var isInput = false
        for (plasticBox in boxList) {
            if (NumberUtils.toInt(plasticBox.count) != 0) {
                isInput = true
                break
            }
        }
        if (!isInput) {
            tv_box_count_label.setTextColor(ContextCompat.getColor(this, R.color.color_line_title))
            tv_box_count.visibility = View.GONE
        } else {
            tv_box_count_label.setTextColor(ContextCompat.getColor(this, R.color.color_4B5563))
            tv_box_count.visibility = View.VISIBLE
            tv_box_count.text = GoodUtil.getBoxTotalCount(boxList).toString() + "个"
        }
    }

    /**
     * 退货备注
     */
    private fun showNoteAndImageInputDialog() {
        // The dialog starts with the current note and images. Confirming copies its list into the
        // existing uploadImageList, so buildParams and setNoteAttr read the new values.
        noteAndImageInputDialog = NoteAndImageInputDialog(this, note, uploadImageList)
        if (noteAndImageInputDialog != null) {
            noteAndImageInputDialog!!.setRightListener(object : NoteAndImageInputDialog.RightListener {
                override fun onClick(noteInput: String, uploadImageListInput: ArrayList<UploadImageEntity>) {
                    note = noteInput
                    uploadImageList.clear()
                    uploadImageList.addAll(uploadImageListInput)
                    setNoteAttr()
                }
            })
        }
        noteAndImageInputDialog?.show()
    }

    private fun setNoteAttr() {
        // The label shows the note text when there is one. Without a note, it shows "退货备注" when
        // there are no images and "修改备注" when there are.
        if (!note.isNullOrEmpty()) {
            tv_note_label.text = note
        } else if (uploadImageList == null || uploadImageList.isEmpty()) {
            tv_note_label.text = "退货备注"
        } else {
            tv_note_label.text = "修改备注"
        }
    }

    fun uploadImageData(position: Int, imageFile: File) {
        // Part of the upload relay: dialog to activity to presenter. The presenter's answer comes
        // back through returnUploadImageData with the same position.
        presenter.uploadImageData(position, imageFile)
    }

    fun returnUploadImageData(isSuccess: Boolean, position: Int, t: Map<String, String>?) {
        // Hands the upload outcome back to the open dialog for the image at that position. Nothing
        // happens if no dialog was opened.
        noteAndImageInputDialog?.returnUploadImageData(isSuccess, position, t)
    }

    /**
     * 参数组装
     *
     * @param state        状态
     * @param customId     客户ID
     * @param returnDate   日期
     * @param returnAmount 金额
     * @param accountId    账户ID
     */
    internal fun buildParams(state: String?, customId: String?, returnDate: String?, returnAmount: String?, accountId: String?): SalesOrderReturnParams {
        // Fills the header from the screen state. sell_id is fixed at "0", and paid_amount is
        // normalised through NumberUtils.toStringDecimal.
        val params = SalesOrderReturnParams()
        params.sell_id = "0"
        params.warehouse_id = warehouseId
        params.custom_id = customId
        params.paid_amount = NumberUtils.toStringDecimal(returnAmount)
        params.note = note
        params.state = state
        params.tdate = returnDate
        params.account_id = accountId

        //商品参数
        val items = ArrayList<GoodsReturnItem>()
        // The new list holds the same item objects as productList. Clearing the board fields and
        // setting sell_id and sell_product_id to "0" therefore changes the cart items themselves.
        for (goodsItem in productList) {
            if (!SystemSettingsUtils.isOpenBoard()) {
                goodsItem.board_id = null
                goodsItem.board_number = null
            }
            goodsItem.sell_id = "0"
            goodsItem.sell_product_id = "0"
            items.add(goodsItem)
        }
        params.products = items

        //筐/托
        if (boxList.isNotEmpty()) {
            val materialItems = ArrayList<PlasticBoxParams>()
            for (box in boxList) {
                // Only boxes with a non-zero count are sent. When boxList is empty, materials is
                // left unset rather than set to an empty list.
                if (NumberUtils.toDouble(box.count) != 0.0) {
                    val param = PlasticBoxParams()
                    param.return_count = NumberUtils.toStringDecimal(box.count)
                    param.return_deposit = box.deposit
                    param.material_id = box.metarial_id
                    param.id = box.id
                    materialItems.add(param)
                }
            }
            params.materials = materialItems
        }
        if (uploadImageList.isNotEmpty()) {
            val imageParams = ArrayList<UploadImageParams>()
            // Images without a filename are skipped. images is set only when uploadImageList has
            // entries.
            for (imagePath in uploadImageList) {
                if (!TextUtils.isEmpty(imagePath.filename)) {
                    val uploadImageParams = UploadImageParams()
                    uploadImageParams.filename = imagePath.filename
                    uploadImageParams.url = imagePath.url
                    imageParams.add(uploadImageParams)
                }
            }
            params.images = imageParams
        }
        return params
    }

    fun returnSaveOrderResult(t: SalesOrderReturn?) {
        // Keeps the saved return for printing, then resets the products, boxes, note and customer
        // so the next return starts empty.
        returnDetail = t
        salesReturnCashierDialog?.dismiss()

        //商品
        productList.clear()
        (adapter as SalesReturnGoodListAdapter).setSelectList(productList)
        refreshGoodNum()
        //筐/托
        boxList.clear()
        setBoxAttr()
        //退货备注
        note = null
        uploadImageList.clear()
        setNoteAttr()
        //顾客
        customId = "0"
        tv_custom_name.text = "顾客"
        //收款
        var receipt = ""
        // A set account_id other than "0" gives a label with the account name and paid amount, for
        // example "Cash(50.00元)"; otherwise the label is "赊账". The !! is reached only after the
        // account_id check, so t is known to be non-null there.
        if (!TextUtils.isEmpty(t?.account_id) && t!!.account_id != ("0")) {
            receipt = (t.account_name + "(" + NumberUtils.toStringDecimal(t.paid_amount).formatMoneyText(false) + "元)")
        } else {
            receipt = "赊账"
        }
        var index = 0
        val productName = StringBuilder()
        // Joins the product names with "/" and no trailing separator. For example, A, B and C give
        // "A/B/C".
        if (t != null) {
            val products = t.products
            if (products != null) {
                for (entity in products) {
                    productName.append(entity!!.name)
                    if (index != products.size - 1) {
                        productName.append("/")
                    }
                    index++
                }
            }
        }
        // The success dialog is told the return is a draft when its state is "3".
        showSuccessDialog(t?.state == "3", t?.return_id, receipt, t?.custom_name, productName.toString())
    }

    /**
     * The dialog's button type 0 opens the return detail, 1 prints and 2 shares. Each uses
     * returnId or returnDetail from the last save.
     */
    private fun showSuccessDialog(isDraft: Boolean, returnId: String?, amount: String?, customName: String?, goodName: String?) {
        val dialog = SalesReturnSuccessDialog.newInstance(isDraft, amount, customName, goodName)
        dialog.setClickListener(object : SalesReturnSuccessDialog.ClickListener {
            override fun onClick(type: Int) {
                when (type) {
                    0 -> SalesReturnOrderDetailActivity.start(this@SalesReturnGoodListActivity, returnId)
                    1 -> judgementConnection()
                    2 -> presenter.shareReturnOrder(returnId)
                }
            }
        })
        dialog.show(supportFragmentManager, "successDialog")
    }

    private val emptyView: View
        /**
         * Inflates a new empty view on every read, with its text set to "暂无数据" and filling the
         * list area.
         */
        private get() {
            val view = View.inflate(this, R.layout.layout_common_empty_view, null)
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val tv = view.findViewById<TextView>(R.id.tv_empty)
            tv.text = "暂无数据"
            return view
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Writes the scanned result into the search box and reloads the first page with it as the
        // keyword.
        if (requestCode == Constant.REQUEST_SCAN_REQUEST_CODE && resultCode == RESULT_OK) {
            val result = data?.getStringExtra("result")
            et_search.setText(result)
            onLoad(false)
        } else if (requestCode == Constant.REQUEST_CODE_CUSTOMER && resultCode == RESULT_OK && data != null) {
            // Acts only when a different customer comes back. It updates customId and the label
            // and pushes both into the cashier dialog if one is open.
            val customer = data.getSerializableExtra("intent_customer") as Customer?
            if (customer?.custom_id != customId) {
                customId = customer?.custom_id
                tv_custom_name.text = customer?.name ?: ""
                if (salesReturnCashierDialog != null) {
                    salesReturnCashierDialog?.updateCustomInfo(customId, tv_custom_name.text.toString())
                }
            }
        } else if (requestCode == 188) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
            // Passes the picker's selection to the open note dialog.
            noteAndImageInputDialog?.returnSelectImgResult(selectList)
        } else if (requestCode == Constant.REQUEST_SETTING_PRINTER && resultCode == RESULT_OK && data != null) {
            // After printer setup returns with the connecting flag and a saved return exists,
            // printing is tried again.
            val connecting = data.getBooleanExtra("intent_printer_connecting", false)
            if (connecting && returnDetail != null) {
                judgementConnection()
            }
        }
    }

    /**
     * 判断连接
     */
    private fun judgementConnection() {
        // The "E" type needs a stored sp_cloud_printer_id: without one it opens printer settings,
        // otherwise the presenter prints by return id. The other types first pass the Bluetooth
        // check, then "C" and "B" print the saved return with different PrintManyUtil calls, and
        // any other type shows an unsupported toast.
        val printerType = SpUtils.getString("sp_printer_type")
        if ("E" == printerType) {
            if (TextUtils.isEmpty(SpUtils.getString("sp_cloud_printer_id"))) {
                SettingsPrinterActivity.startActivity(this)
            } else {
                presenter.sellReturnXpPrint(returnDetail?.return_id)
            }
            return
        }
        val btAdapter = BluetoothUtil.getBTAdapter()
        val mDevice = BluetoothUtil.getDevice(btAdapter)
        if (!PrintManyUtil.checkBluetoothEnable(activity, btAdapter, mDevice)) {
            return
        }
        when (printerType) {
            "C" -> {
                returnDetail?.let { PrintManyUtil.printSellReturnOrder(activity, printerType, it) }
            }
            "B" -> {
                returnDetail?.let { PrintManyUtil.printSellReturnOrderRD(activity, it) }
            }
            else -> {
                ToastUtils.show("不支持的打印机类型")
            }
        }
    }

    override fun printerObserverCallback(printerInterface: PrinterInterface<*>, state: Int) {
        // Reacts only when the stored printer type is "B". Other types ignore connection
        // callbacks.
        if (TextUtils.isEmpty(SpUtils.getString("sp_printer_type"))) {
            return
        }
        if (SpUtils.getString("sp_printer_type") != "B") {
            return
        }
        // Posts to the UI thread because the toast and judgementConnection touch the UI. State 1
        // counts as connected and prints straight away; any other state shows the failure toast.
        runOnUiThread {
            if (state != 1) {
                ToastUtils.show("连接失败")
            } else {
                ToastUtils.show("连接成功！")
                judgementConnection()
            }
        }
    }

    override fun printerReadMsgCallback(printerInterface: PrinterInterface<*>, bytes: ByteArray) {}
    protected override fun onStart() {
        super.onStart()
        // Registers only while the screen is started and unregisters in onStop, so printer
        // callbacks never reach a stopped activity.
        PrinterObserverManager.getInstance().add(this)
    }

    protected override fun onStop() {
        super.onStop()
        PrinterObserverManager.getInstance().remove(this)
    }

    companion object {
        /**
         * A null activity starts nothing, because startActivity is only called through the safe
         * call.
         */
        fun start(activity: Activity?) {
            val intent = Intent(activity, SalesReturnGoodListActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
