/*
 * Shows goods for a sales order in two three-column grids: a common list loaded by onLoad and a
 * search result list loaded by getSearchGoodList, and switches which grid is visible depending on
 * whether a search word is set. A tap stores the item's position in initPosition, then checks the
 * 100-item cap, the sold-out flag and stock, optionally asks for a product level, sets the
 * multi-unit suggested price and opens one of several keyboard dialogs. The dialog is chosen by
 * fixed type, sell template, FIFO flag and whether the host GoodsListActivityNew is in single
 * mode. In batch mode confirmed items go into the host's productList and the grids' selection
 * marks are refreshed; in single mode a success callback reloads the visible list. setCustom and
 * setBoardId later forward changes to the helper that matches the item at initPosition, and
 * onLoadGoodsSuccess and onLoadSearchGoodsSuccess refill the lists the adapters were built on.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.good

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.ui.fragment.ProgressFragment
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsSelectCommonAdapter_New
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsSelectFifoAdapter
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
import kotlinx.android.synthetic.main.fragment_goods_common_list_new.*

class GoodsCommonListFragmentNew : ProgressFragment() {

    // Passed to every presenter query and keyboard dialog; it stays null until setWarehouseId is
    // called, so it has to be set before onLoad for the common-list query to carry it.
    private var warehouseId: String? = null

    // Adapter for the common grid, created in onInit; it is null before that, which is why every
    // use goes through a null check or a safe call.
    private var adapterCommon: GoodsSelectCommonAdapter_New? = null

    // The same list instance is handed to adapterCommon in onInit; onLoadGoodsSuccess clears and
    // refills it in place rather than replacing it, so the adapter keeps reading the current data.
    private val listCommon = ArrayList<Stock>()

    // Adapter for the search grid, built with its flag set to true whatever the FIFO settings are;
    // like adapterCommon it exists only after onInit.
    private var searchAdapter: GoodsSelectFifoAdapter? = null

    // Backing list of searchAdapter, refilled in place by onLoadSearchGoodsSuccess for the same
    // reason as listCommon.
    private val listSearch = ArrayList<Stock>()

    // Last search word; when it is null or empty the common list is treated as active, and
    // setCustom, setBoardId and singleSalesOrderSuccess use this to decide which list to consult.
    private var word: String? = null
    // Category and self-agent values are kept with the word so singleSalesOrderSuccess can repeat
    // exactly the same search.
    private var cateId: String? = null
    private var selfAgent: String? = null

    // The presenter is given this fragment and receives the warehouse and customer id for each
    // query.
    private val presenter = GoodsCommonListFragmentNewPresenter(this)
    // Position of the last tapped item in whichever grid was tapped; showKeyboard reads the item
    // by it, and setCustom and setBoardId compare it with the list size before indexing.
    private var initPosition = 0

    // Each helper field holds the most recent dialog helper of its kind, replaced every time
    // showProductEditDialog opens that kind, so setCustom and setBoardId reach the dialog opened
    // last.
    private var keyboardSaleNew: KeyboardHelper_Sale_New? = null
    private var keyboardHelperSingle: KeyboardHelper_Sale_Single_New? = null
    private var keyboardSaleCustomized: KeyboardHelperSaleCustomized? = null
    private var keyBoardHelperMultiUnit: KeyBoardHelperMultiUnit? = null

    // Single-mode FIFO helper, created only for items whose isAgentFifo is true.
    private var keyboardSingleFifo: KeyboardHelper_Sale_Single_New_FIFO? = null

    // Both settings are read once when the fragment is constructed; if either is true,
    // getSearchGoodList uses the FIFO search query, and later setting changes are not seen by this
    // instance.
    private val isGoodsFifo = SalesSettingsUtils.isGoodsFifo()
    private val isBatchFifo = SalesSettingsUtils.isBatchFifo()

    fun setWarehouseId(warehouseId: String?) {
        this.warehouseId = warehouseId
    }

    // A null customer is ignored. Otherwise the helper is picked by the same order as
    // showProductEditDialog: calibration items under sell template "2" go to the customized
    // helper, then fixed multi-unit items, then agent FIFO items, and all others go to the single
    // helper. Because each helper is called through a safe call, nothing happens if that kind of
    // dialog was never opened.
    fun setCustom(custom: Customer?) {
        if (custom != null) {
            if (!TextUtils.isEmpty(word)) {
                if (searchAdapter != null) {
                    // Every branch repeats the bounds check, so an out-of-range position falls
                    // through to the last branch; for example, with an empty search list and
                    // initPosition 0 all three tests fail and keyboardHelperSingle receives the
                    // customer.
                    if (initPosition < searchAdapter!!.data.size && TransformUtil.isCalibration(
                            searchAdapter!!.data[initPosition].ifFixed
                        )
                        && "2" == SystemSettingsUtils.getSellTemplateId()
                    ) {
                        keyboardSaleCustomized?.setCustom(custom)
                    } else if (initPosition < searchAdapter!!.data.size && TransformUtil.isFixedMultiUnit(
                            searchAdapter!!.data[initPosition].ifFixed
                        )
                    ) {
                        keyBoardHelperMultiUnit?.setCustom(custom)
                    } else if (initPosition < searchAdapter!!.data.size && searchAdapter!!.data[initPosition].isAgentFifo) {
                        keyboardSingleFifo?.setCustom(custom)
                    } else {
                        keyboardHelperSingle?.setCustom(custom)
                    }
                }
            } else {
                // With no search word, the item is looked up in the common list instead, using the
                // same order of checks.
                if (adapterCommon != null) {
                    if (initPosition < adapterCommon!!.data.size && TransformUtil.isCalibration(
                            adapterCommon!!.data[initPosition].ifFixed
                        )
                        && "2" == SystemSettingsUtils.getSellTemplateId()
                    ) {
                        keyboardSaleCustomized?.setCustom(custom)
                    } else if (initPosition < adapterCommon!!.data.size && TransformUtil.isFixedMultiUnit(
                            adapterCommon!!.data[initPosition].ifFixed
                        )
                    ) {
                        keyBoardHelperMultiUnit?.setCustom(custom)
                    } else if (initPosition < adapterCommon!!.data.size && adapterCommon!!.data[initPosition].isAgentFifo) {
                        keyboardSingleFifo?.setCustom(custom)
                    } else {
                        keyboardHelperSingle?.setCustom(custom)
                    }
                }
            }
        }
    }

    // The first two cases match setCustom; for every other item the helper is chosen by the host's
    // isSingle flag rather than by the FIFO flag, so batch mode forwards to keyboardSaleNew.
    fun setBoardId(boardId: String?, boardNumber: String?) {
        if (!TextUtils.isEmpty(word)) {
            if (searchAdapter != null) {
                if (initPosition < searchAdapter!!.data.size && TransformUtil.isCalibration(
                        searchAdapter!!.data[initPosition].ifFixed
                    )
                    && "2" == SystemSettingsUtils.getSellTemplateId()
                ) {
                    keyboardSaleCustomized?.setBoardId(boardId, boardNumber)
                } else if (initPosition < searchAdapter!!.data.size && TransformUtil.isFixedMultiUnit(
                        searchAdapter!!.data[initPosition].ifFixed
                    )
                ) {
                    keyBoardHelperMultiUnit?.setBoardId(boardId, boardNumber)
                } else {
                    // When the host activity is not a GoodsListActivityNew this test fails and the
                    // board id goes to keyboardSaleNew.
                    if (goodsListActivity != null && goodsListActivity!!.isSingle) {
                        keyboardHelperSingle?.setBoardId(boardId, boardNumber)
                    } else {
                        keyboardSaleNew?.setBoardId(boardId, boardNumber)
                    }
                }
            }
        } else {
            // No search word: the common list supplies the item that picks the helper.
            if (adapterCommon != null) {
                if (initPosition < adapterCommon!!.data.size && TransformUtil.isCalibration(
                        adapterCommon!!.data[initPosition].ifFixed
                    )
                    && "2" == SystemSettingsUtils.getSellTemplateId()
                ) {
                    keyboardSaleCustomized?.setBoardId(boardId, boardNumber)
                } else if (initPosition < adapterCommon!!.data.size && TransformUtil.isFixedMultiUnit(
                        adapterCommon!!.data[initPosition].ifFixed
                    )
                ) {
                    keyBoardHelperMultiUnit?.setBoardId(boardId, boardNumber)
                } else {
                    if (goodsListActivity != null && goodsListActivity!!.isSingle) {
                        keyboardHelperSingle?.setBoardId(boardId, boardNumber)
                    } else {
                        keyboardSaleNew?.setBoardId(boardId, boardNumber)
                    }
                }
            }
        }
    }

    // Both adapters receive the host's productList as their selection list so goods already added
    // show as selected; both grids use three columns.
    override fun onInit(view: View, savedInstanceState: Bundle?) {
        adapterCommon = GoodsSelectCommonAdapter_New(listCommon).apply {
            val listActivity = goodsListActivity
            setSelectList(listActivity?.productList)
        }
        recycler_view_commcon.layoutManager = GridLayoutManager(context, 3)
        recycler_view_commcon.adapter = adapterCommon

        searchAdapter = GoodsSelectFifoAdapter(listSearch, true).apply {
            val listActivity = goodsListActivity
            setSelectList(listActivity?.productList)
        }
        recycler_view_search.layoutManager = GridLayoutManager(context, 3)
        recycler_view_search.adapter = searchAdapter
        // The cap counts goods already added to the host order. With 100 or more a toast is shown
        // and no keyboard opens; with 99 the tap goes ahead. If there is no host activity the
        // count is taken as 0.
        adapterCommon?.setOnItemClickListener { _, _, position ->
            val listActivity = goodsListActivity
            val productList = listActivity?.productList
            val total = productList?.size ?: 0
            if (total >= 100) {
                ToastUtils.show("最多只能添加100个商品")
                return@setOnItemClickListener
            } else {
                // initPosition has to be set before showKeyboard, which fetches the tapped item by
                // this position.
                initPosition = position
                showKeyboard(false)
            }
        }
        // Same cap check for the search grid; passing true makes showKeyboard read from
        // searchAdapter and later refresh that adapter.
        searchAdapter?.setOnItemClickListener { _, _, position ->
            val listActivity = goodsListActivity
            val productList = listActivity?.productList
            val total = productList?.size ?: 0
            if (total >= 100) {
                ToastUtils.show("最多只能添加100个商品")
                return@setOnItemClickListener
            } else {
                initPosition = position
                showKeyboard(true)
            }
        }
    }

    // Reads the tapped Stock from the grid named by isSearchGood and runs the checks and price
    // preparation that come before any dialog.
    private fun showKeyboard(isSearchGood: Boolean) {
        var goodsItem:Stock?=null
        if(isSearchGood){
            goodsItem=searchAdapter?.getItem(initPosition)
        }else{
            goodsItem=adapterCommon?.getItem(initPosition)
        }
        // An is_finish value of "1" blocks the item outright.
        if (goodsItem?.is_finish == "1") {
            ToastUtils.showShort("该商品已售罄")
            return
        }
        // An item without stock is blocked unless the shop settings stored under
        // "sp_shop_settings" have no_batch_cancel_stock equal to "1"; when no settings are stored
        // the value is null and the item is blocked.
        if (GoodUtil.checkProductNoStock(goodsItem)) {
            val sp = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
            if (sp?.no_batch_cancel_stock != "1") {
                ToastUtils.showShort("该商品无库存")
                return
            }
        }
        // The level is cleared on every tap, so the level popup opens with nothing preselected and
        // its levelSame test is true, which makes the price be worked out again.
        goodsItem?.let {
            it.product_level_id = null
            it.product_level_name = null
        }
        // The level popup is used only when the item has at least one product level and
        // product_level_state is exactly "0"; otherwise the dialog opens directly.
        if (goodsItem?.product_level!=null&&goodsItem.product_level.size > 0 && !TextUtils.isEmpty(goodsItem.product_level_state)
            && goodsItem.product_level_state=="0") {
            showProductLevelPopup(isSearchGood,goodsItem)
        } else {
            goodsItem?.let {
                // For multi-unit items useExternalSuggestPrice starts as false. The item's own
                // suggest_price is kept and the flag set only when it is above 0 and the item is
                // an agent item or sold by batch; otherwise the suggest_price of the first unit
                // with level "1" is used, or "0" if there is none.
                if (TransformUtil.isFixedMultiUnit(it.ifFixed)) {
                    //多单位
                    it.useExternalSuggestPrice = false
                    if (it.isAgent) {
                        if (BigDecimalUtils.greaterOther(it.suggest_price, 0)) {
                            it.useExternalSuggestPrice = true
                        } else {
                            val unit = it.unit_list.firstOrNull { item ->
                                item.level == "1"
                            }
                            it.suggest_price = unit?.suggest_price ?: "0"
                        }
                    } else {
                        // Pooled sale, meaning an empty batch_number and is_batch_sell equal to
                        // "0": the level-1 unit price is always taken. For example, with a unit of
                        // level "1" priced "12", suggest_price becomes "12" even if the item
                        // already had another value.
                        if (TextUtils.isEmpty(it.batch_number) && it.is_batch_sell == "0") { //统售
                            val unit = it.unit_list.firstOrNull { item ->
                                item.level == "1"
                            }
                            it.suggest_price = unit?.suggest_price ?: "0"
                        } else {
                            if (BigDecimalUtils.greaterOther(it.suggest_price, 0)) {
                                it.useExternalSuggestPrice = true
                            } else {
                                val unit = it.unit_list.firstOrNull { item ->
                                    item.level == "1"
                                }
                                it.suggest_price = unit?.suggest_price ?: "0"
                            }
                        }
                    }
                }
                // The Stock goes to the dialog with the price worked out above.
                showProductEditDialog(isSearchGood,it)
                // After the dialog call returns, a derived multi-unit price is reset to "0".
                // Otherwise the next tap on the same Stock would see, say, "12" as above 0 and
                // mark it as an external price.
                if (!it.useExternalSuggestPrice && TransformUtil.isFixedMultiUnit(it.ifFixed)
                ) {
                    //多单位单价复位
                    it.suggest_price = "0"
                }
            }
        }
    }

    // Lists the item's product levels in a popup. Picking a level works out the price, stores the
    // level on the Stock and opens the edit dialog.
    private fun showProductLevelPopup(isSearchGood: Boolean, goodsItem: Stock) {
        val spinnerPop = ProductMultiUnitSelectPop(activity)
        val select_adapter = ProductLevelSelectAdapter(goodsItem.product_level)
        select_adapter.setSelectLevelId(goodsItem.product_level_id)
        select_adapter.setOnItemClickListener { _, _, position ->
            val productLevelEntity = select_adapter.getItem(position)
            // True only when no level has been chosen yet; since showKeyboard clears the level,
            // the first pick always recomputes the price.
            val levelSame = TextUtils.isEmpty(goodsItem.product_level_id)

            //未选过等级时才按所选等级计算单价
            if (levelSame) {
                // Multi-unit pricing follows showKeyboard, except that a pooled-sale item prefers
                // the chosen level's price.
                if (TransformUtil.isFixedMultiUnit(goodsItem.ifFixed)) {
                    //多单位
                    goodsItem.useExternalSuggestPrice = false
                    if (goodsItem.isAgent) {
                        if (BigDecimalUtils.greaterOther(goodsItem.suggest_price, 0)) {
                            goodsItem.useExternalSuggestPrice = true
                        } else {
                            val unit = goodsItem.unit_list.firstOrNull { item ->
                                item.level == "1"
                            }
                            goodsItem.suggest_price = unit?.suggest_price ?: "0"
                        }
                    } else {
                        if (TextUtils.isEmpty(goodsItem.batch_number) && goodsItem.is_batch_sell == "0") { //统售
                            // Example: a level priced "15" sets suggest_price to "15"; a level
                            // priced "0" or with no price falls back to the level-1 unit price, or
                            // to "0".
                            if (!BigDecimalUtils.greaterOther(productLevelEntity?.price, 0)) {
                                val unit = goodsItem.unit_list.firstOrNull { item ->
                                    item.level == "1"
                                }
                                goodsItem.suggest_price = unit?.suggest_price ?: "0"
                            } else {
                                goodsItem.suggest_price = productLevelEntity?.price ?: "0"
                            }
                        } else {
                            if (BigDecimalUtils.greaterOther(goodsItem.suggest_price, 0)) {
                                goodsItem.useExternalSuggestPrice = true
                            } else {
                                val unit = goodsItem.unit_list.firstOrNull { item ->
                                    item.level == "1"
                                }
                                goodsItem.suggest_price = unit?.suggest_price ?: "0"
                            }
                        }
                    }
                } else {
                    // Single-unit items change price only when the item is not an agent item, is
                    // pooled sale and the level price is above 0; in every other case
                    // suggest_price is left as it was.
                    if (!goodsItem.isAgent && TextUtils.isEmpty(goodsItem.batch_number) && goodsItem.is_batch_sell == "0" && NumberUtils.toDouble(
                            productLevelEntity?.price
                        ) > 0
                    ) {
                        //当前商品统售，选择等级的价格>0,使用等级价格
                        goodsItem.suggest_price = productLevelEntity?.price
                    }
                }
            }
            // The level id, name and price are written after pricing so the dialog opened next
            // receives them on the Stock.
            goodsItem.product_level_id = productLevelEntity?.level_id
            goodsItem.product_level_name = productLevelEntity?.name
            goodsItem.product_level_price = productLevelEntity?.price
            // The popup is closed before the edit dialog opens.
            spinnerPop.dismiss()
            showProductEditDialog(isSearchGood, goodsItem)
            // Same reset as in showKeyboard, so a derived multi-unit price is not mistaken for an
            // external one on the next tap.
            if (!goodsItem.useExternalSuggestPrice && TransformUtil.isFixedMultiUnit(
                    goodsItem.ifFixed
                )
            ) {
                //多单位单价复位
                goodsItem.suggest_price = "0"
            }
        }
        spinnerPop.setAdapter(select_adapter)
        spinnerPop.setTitle(goodsItem.name)
        // The popup is anchored to the common grid even when the tap came from the search grid.
        spinnerPop.show(recycler_view_commcon)
    }

    // Does nothing if the host is not a GoodsListActivityNew. There are three outcomes: add the
    // goods without a keyboard, open a single-mode keyboard that completes an order, or open a
    // batch keyboard whose confirm adds to the host list.
    private fun showProductEditDialog(isSearchGood: Boolean,goodsItem:Stock) {
        val listActivity = goodsListActivity
        if (listActivity == null) return
        // When goods are added before their data and the host is not in single mode, a GoodsItem
        // is built from the Stock with packageValue and weight cleared and added straight away;
        // then the tapped grid's selection marks are refreshed.
        if (SalesSettingsUtils.isGoodsBeforeData() && !listActivity.isSingle) {//直接添加商品，不录入数量
            val newGood = GoodsItem()
            newGood.init(goodsItem)
            newGood.packageValue = null
            newGood.weight = null
            listActivity.addProduct(newGood)
            val productList: MutableList<GoodsItem>? = listActivity.productList
            if (isSearchGood) {
                searchAdapter?.setSelectList(productList)
            } else {
                adapterCommon?.setSelectList(productList)
            }
        } else {
            // In single mode the customized helper receives the Stock itself with its flag set to
            // true, while the other three helpers receive newGood; each success callback reloads
            // the list being shown.
            if (listActivity.isSingle) {
                val newGood = GoodsItem()
                newGood.init(goodsItem)
                // The checks run in this order and the first match wins; setCustom and setBoardId
                // follow the same order to reach the helper created here.
                if (TransformUtil.isCalibration(goodsItem.ifFixed) && "2" == SystemSettingsUtils.getSellTemplateId()) {
                    keyboardSaleCustomized = KeyboardHelperSaleCustomized()
                    keyboardSaleCustomized?.createDialog(
                        listActivity as BaseActivity?, true, goodsItem, warehouseId,
                        listActivity.roundingType, listActivity.roundingMethod, listActivity.precision
                    )?.show()
                    keyboardSaleCustomized?.onSalesOrderSuccessListener = object :
                        KeyboardHelperSaleCustomized.OnSalesOrderSuccessListener {
                        override fun onSuccess() {
                            singleSalesOrderSuccess()
                        }
                    }
                } else if (TransformUtil.isFixedMultiUnit(goodsItem.ifFixed)) {

                    // The multi-unit helper is stored in keyBoardHelperMultiUnit, so later
                    // setCustom and setBoardId calls for this item reach it.
                    keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit()
                    keyBoardHelperMultiUnit?.createDialog(
                        listActivity as BaseActivity?,
                        newGood,
                        SalesSettingsUtils.isSubtotalsModified(),
                        3,
                        warehouseId,
                        listActivity.roundingType,
                        listActivity.roundingMethod,
                        listActivity.precision,
                        false,
                        listActivity.customId
                    )?.show()
                    keyBoardHelperMultiUnit?.onSalesOrderSuccessListener = object :
                        KeyBoardHelperMultiUnit.OnSalesOrderSuccessListener {
                        override fun onSuccess() {
                            singleSalesOrderSuccess()
                        }
                    }
                } else if (goodsItem.isAgentFifo) {
                    // Chosen only for items with isAgentFifo that are neither customized
                    // calibration items nor multi-unit items.
                    keyboardSingleFifo = KeyboardHelper_Sale_Single_New_FIFO()
                    keyboardSingleFifo?.createDialog(
                        listActivity as BaseActivity, newGood, warehouseId, listActivity.customId
                    )?.show()
                    keyboardSingleFifo?.onSalesOrderSuccessListener = object :
                        KeyboardHelper_Sale_Single_New_FIFO.OnSalesOrderSuccessListener {
                        override fun onSuccess() {
                            singleSalesOrderSuccess()
                        }
                    }
                } else {

                    // Default single-mode helper; setCustom falls back to it when no earlier case
                    // matches.
                    keyboardHelperSingle = KeyboardHelper_Sale_Single_New()
                    keyboardHelperSingle?.createDialog(
                        listActivity as BaseActivity, newGood, warehouseId, listActivity.customId
                    )?.show()
                    keyboardHelperSingle?.onSalesOrderSuccessListener = object :
                        KeyboardHelper_Sale_Single_New.OnSalesOrderSuccessListener {
                        override fun onSuccess() {
                            singleSalesOrderSuccess()
                        }
                    }
                }
            } else {
                // Batch mode: each helper receives the Stock. onConfirm adds the returned
                // GoodsItem to the host and refreshes the selection marks of the grid that was
                // tapped, and the remove callbacks do nothing.
                if (TransformUtil.isCalibration(goodsItem.ifFixed) && "2" == SystemSettingsUtils.getSellTemplateId()) {
                    keyboardSaleCustomized = KeyboardHelperSaleCustomized()
                    keyboardSaleCustomized?.createDialog(
                        listActivity as BaseActivity?, false, goodsItem, warehouseId,
                        listActivity.roundingType, listActivity.roundingMethod, listActivity.precision
                    )?.show()
                    keyboardSaleCustomized?.setOnClickListener(object :
                        KeyboardHelperSaleCustomized.OnClickListener {
                        override fun onConfirm(item: GoodsItem) {
                            listActivity.addProduct(item)
                            val productList = listActivity.productList
                            if (isSearchGood) {
                                searchAdapter?.setSelectList(productList)
                            } else {
                                adapterCommon?.setSelectList(productList)
                            }
                        }

                        override fun remove(item: GoodsItem) {}
                    })
                } else if (TransformUtil.isFixedMultiUnit(goodsItem.ifFixed)) {

                    keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit()
                    keyBoardHelperMultiUnit?.createDialog(
                        listActivity as BaseActivity?,
                        false,
                        goodsItem,
                        SalesSettingsUtils.isSubtotalsModified(), warehouseId,
                        listActivity.roundingType,
                        listActivity.roundingMethod,
                        listActivity.precision,
                        listActivity.customId
                    )?.show()
                    keyBoardHelperMultiUnit?.setOnClickListener(object :
                        KeyBoardHelperMultiUnit.OnClickListener {
                        override fun onConfirm(item: GoodsItem) {
                            listActivity.addProduct(item)
                            val productList = listActivity.productList
                            if (isSearchGood) {
                                searchAdapter?.setSelectList(productList)
                            } else {
                                adapterCommon?.setSelectList(productList)
                            }
                        }
                    })
                } else if (goodsItem.isAgentFifo) {

                    // The batch FIFO helper is held only in this local variable, unlike the other
                    // helpers.
                    val keyboardFifo = KeyboardHelper_Sale_New_FIFO()
                    keyboardFifo.createDialog(
                        activity as AppCompatActivity?, goodsItem, warehouseId,
                        listActivity.roundingType,
                        listActivity.roundingMethod,
                        listActivity.precision,
                        listActivity.customId
                    ).show()
                    keyboardFifo.setOnClickListener(object : KeyboardHelper_Sale_New_FIFO.OnClickListener {
                        override fun onConfirm(item: GoodsItem) {
                            listActivity.addProduct(item)
                            val productList = listActivity.productList
                            if (isSearchGood) {
                                searchAdapter?.setSelectList(productList)
                            } else {
                                adapterCommon?.setSelectList(productList)
                            }
                        }

                        override fun remove(item: GoodsItem) {}
                    })
                } else {
                    // Default batch helper; setBoardId sends board changes here when the host is
                    // not in single mode.
                    keyboardSaleNew = KeyboardHelper_Sale_New()
                    keyboardSaleNew?.createDialog(
                        activity as AppCompatActivity?, goodsItem, warehouseId,
                        listActivity.roundingType,
                        listActivity.roundingMethod,
                        listActivity.precision,
                        listActivity.customId
                    )?.show()
                    keyboardSaleNew?.setOnClickListener(object :
                        KeyboardHelper_Sale_New.OnClickListener {
                        override fun onConfirm(item: GoodsItem) {
                            listActivity.addProduct(item)
                            val productList = listActivity.productList
                            if (isSearchGood) {
                                searchAdapter?.setSelectList(productList)
                            } else {
                                adapterCommon?.setSelectList(productList)
                            }
                        }

                        override fun remove(item: GoodsItem) {}
                    })
                }
            }
        }
    }

    // Queries the common list for the current warehouse and the host's customer id; a null host
    // passes a null customer id.
    override fun onLoad() {
        presenter.getCommonGoodList(warehouseId, goodsListActivity?.customId)
    }

    // Shows the common grid, hides the search grid and moves the host's ViewPager to page 0. The
    // stored word is left as it is.
    fun showCommonList() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view_commcon)?.isVisible = true
        requireView().findViewById<RecyclerView>(R.id.recycler_view_search)?.isVisible = false

        // If the pager is already on page 0 nothing more is done; if the host has no view_pager,
        // nothing happens either.
        if (goodsListActivity != null && goodsListActivity!!.findViewById<ViewPager>(R.id.view_pager) != null) {
            if (goodsListActivity!!.findViewById<ViewPager>(R.id.view_pager).currentItem == 0) {
                return
            }
        }
        if (goodsListActivity != null && goodsListActivity!!.findViewById<ViewPager>(R.id.view_pager) != null) {
            goodsListActivity!!.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        }
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    // The parameters are stored even when word is empty, and an empty stored word makes the common
    // list the active one for later routing. Only a non-empty word switches grids and starts a
    // query; an empty word leaves both grids as they were.
    fun getSearchGoodList(word: String?, cat_id: String?,  self_agent: String?) {
        this.word = word
        cateId = cat_id
        selfAgent = self_agent
        if (!TextUtils.isEmpty(word)) {
            requireView().findViewById<RecyclerView>(R.id.recycler_view_commcon)?.isVisible = false
            requireView().findViewById<RecyclerView>(R.id.recycler_view_search)?.isVisible = true
            // Either FIFO setting selects the FIFO search query; the arguments are the same in
            // both cases.
            if (isBatchFifo || isGoodsFifo) {
                presenter.getSearchGoodFifoList(
                    word,
                    cat_id,
                    self_agent,
                    warehouseId,
                    goodsListActivity?.customId
                )
            } else {
                presenter.getSearchGoodList(
                    word,
                    cat_id,
                    self_agent,
                    warehouseId,
                    goodsListActivity?.customId
                )
            }
        }
    }

    override fun getContentResId(): Int {
        return R.layout.fragment_goods_common_list_new
    }

    // Applies the host's current productList to both adapters as their selection list so the marks
    // match items added or removed elsewhere.
    fun fresh() {
        if (adapterCommon != null && adapterCommon != null) {
            val listActivity = goodsListActivity
            adapterCommon!!.setSelectList(listActivity?.productList)
        }
        if (searchAdapter != null && searchAdapter != null) {
            val listActivity = goodsListActivity
            searchAdapter!!.setSelectList(listActivity?.productList)
        }
    }

    // Replaces the common list's contents, sets a newly inflated empty view and notifies the
    // adapter so it redraws from listCommon.
    fun onLoadGoodsSuccess(list: List<Stock>) {
        listCommon.clear()
        listCommon.addAll(list)
        if (adapterCommon != null) {
            val emptyView = LayoutInflater.from(context)
                .inflate(R.layout.layout_list_empty, null, false)
            adapterCommon!!.setEmptyView(emptyView)
        }
        adapterCommon?.notifyDataSetChanged()
    }

    // Does the same for the search list, then moves the host pager to page 0 unless it is already
    // there, following the same steps as showCommonList.
    fun onLoadSearchGoodsSuccess(list: List<Stock>) {
        listSearch.clear()
        listSearch.addAll(list)
        if (searchAdapter != null) {
            val emptyView = LayoutInflater.from(context)
                .inflate(R.layout.layout_list_empty, null, false)
            searchAdapter!!.setEmptyView(emptyView)
        }
        searchAdapter?.notifyDataSetChanged()
        if (goodsListActivity != null && goodsListActivity!!.findViewById<ViewPager>(R.id.view_pager) != null) {
            if (goodsListActivity!!.findViewById<ViewPager>(R.id.view_pager).currentItem == 0) {
                return
            }
        }
        if (goodsListActivity != null && goodsListActivity!!.findViewById<ViewPager>(R.id.view_pager) != null) {
            goodsListActivity!!.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        }
    }

    // Reloads whichever list is active: the common list when there is no word, otherwise the same
    // search again with the stored category and self-agent values.
    private fun singleSalesOrderSuccess() {
        if (TextUtils.isEmpty(word)) {
            onLoad()
        } else {
            getSearchGoodList(word, cateId, selfAgent)
        }
    }

    // Looked up from the fragment's activity on every access; it is null when the fragment is
    // detached or hosted by another activity, in which case showProductEditDialog returns early
    // and the cap check counts 0 goods.
    private val goodsListActivity: GoodsListActivityNew?
        get() {
            if (activity is GoodsListActivityNew) {
                return activity as GoodsListActivityNew
            }
            return null
        }
}
