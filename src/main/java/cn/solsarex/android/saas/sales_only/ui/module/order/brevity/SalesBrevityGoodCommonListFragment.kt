/*
 * Shows stock items in a two-column grid inside SalesBrevityGoodListActivity, loading either a
 * common list or keyword search results through the presenter, and lets the user add a tapped item
 * to the host's order. A tap checks the 100-product limit, whether the item is sold out and
 * whether it has stock, then picks a price and may first ask for a product level in a popup. It
 * then opens one of four keypad dialogs. Confirming a dialog adds a GoodsItem to the host's
 * productList, and the adapter's selection marks are refreshed from that list. The host activity
 * supplies the shared state: search box, warehouse and customer ids, rounding settings, the
 * isSearch flag and the view pager.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager

import cn.solsarex.android.common.ui.fragment.ListFragment
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodLevelEditEntity
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.ProductLevelSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.sales.SalesBrevityGoodSelectAdapter
import cn.solsarex.android.saas.sales_only.util.BigDecimalUtils
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo.KeyboardHelper_Sale_New_FIFO
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.listener.OnItemClickListener

class SalesBrevityGoodCommonListFragment: ListFragment<SalesBrevityGoodSelectAdapter, Stock>() {
    private val presenter by lazy { SalesBrevityGoodCommonListPresenter(this) }
    /**
     * The keypad helpers are kept in fields, and each one is replaced by a new instance every time
     * its dialog is opened.
     */
    private var keyboardSaleNew: KeyboardHelper_Sale_New? = null
    private var keyBoardHelperMultiUnit: KeyBoardHelperMultiUnit? = null
    /**
     * Adapter position of the last tapped item; onInit sets it just before showKeyboard reads it.
     */
    private var initPosition = 0
    private var keyboardHelperSaleCustomized : KeyboardHelperSaleCustomized? = null
    /**
     * Both FIFO settings are read once, when the fragment is constructed, so a change made later
     * is not seen by this instance.
     */
    private val isGoodsFifo: Boolean = SalesSettingsUtils.isGoodsFifo()
    private val isBatchFifo: Boolean = SalesSettingsUtils.isBatchFifo()
    override fun onCreateAdapter() = SalesBrevityGoodSelectAdapter(list)

    /**
     * Two columns, matching the span count of 2 given to SpacesItemDecoration below.
     */
    override fun onCreateLayoutManager() = GridLayoutManager(context, 2)

    override fun onInit(view: View?, savedInstanceState: Bundle?) {
        // Marks items that are already in the host's product list, so a recreated grid shows the
        // current selection.
        adapter?.setSelectList(getGoodsListActivity()?.productList)
        adapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            // 最多100个商品
            val size = getGoodsListActivity()?.productList?.size ?: 0
            // The count comes from the host's productList. With 100 items already added, the tap
            // only shows a toast. If there is no host, the size counts as 0 and the tap goes
            // through.
            if (size >= 100) {
                ToastUtils.show("最多只能添加100个商品")
                return@OnItemClickListener
            }
            initPosition = position
            showKeyboard()
        })
        recyclerView.addItemDecoration(SpacesItemDecoration(2, SizeUtils.dp2px(8f), false))
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    override fun onLoad(isLoadMore: Boolean) {
        val keyword = getGoodsListActivity()?.findViewById<ClearEditText>(R.id.et_search)?.text.toString()

        // An empty keyword loads the common list. Otherwise the self_agent code is "0" when both
        // self and agent goods are shown, "1" for self goods only, and "2" in every other case,
        // including agent goods only or neither.
        if(keyword.isEmpty()) {
            presenter.getCommonGoodList(getGoodsListActivity()?.warehouseId, getGoodsListActivity()?.customId)
        } else {
            if (getGoodsListActivity()?.let { it.isShowGoodsSelf } == true
                && getGoodsListActivity()?.let { it.isShowGoodsAgent } == true) {
                getSearchGoodList(keyword, getGoodsListActivity()?.categoryId, "0")
            } else if (getGoodsListActivity()?.let { it.isShowGoodsSelf } == true) {
                getSearchGoodList(keyword, getGoodsListActivity()?.categoryId, "1")
            } else {
                getSearchGoodList(keyword, getGoodsListActivity()?.categoryId, "2")
            }
        }
    }

    fun onLoadGoodsSuccess(list: List<Stock>?) {
        adapter?.let {
            // The board is shown only when this load was started by a search.
            adapter.showBoard = getGoodsListActivity()?.isSearch == true
        }
        onLoadSuccess(list)
        adapter.setEmptyView(emptyView)
        // 如果是搜索进入的列表跳转到常用
        if (getGoodsListActivity()?.isSearch == true) {
            getGoodsListActivity()?.isSearch = false

            if (getGoodsListActivity()?.findViewById<ViewPager>(R.id.view_pager)?.currentItem == 0) return

            getGoodsListActivity()
                    ?.findViewById<ViewPager>(R.id.view_pager)
                    ?.currentItem = 0
        }
    }

    /**
     * Each read inflates a new view, so every setEmptyView call gets its own instance.
     */
    private val emptyView : View
        get() {
            val view = View.inflate(context, R.layout.layout_common_empty_view,null)
            val textView = view.findViewById<View>(R.id.text) as TextView
            textView.text = "暂无数据"
            return view
        }

    /**
     * Reloads using the current keyword, then switches the pager to its first page; the early
     * return avoids setting the page again when it is already showing.
     */
    fun showCommonList() {
        onLoad(false)
        if (getGoodsListActivity()?.findViewById<ViewPager>(R.id.view_pager)?.currentItem == 0) return
        getGoodsListActivity()
            ?.findViewById<ViewPager>(R.id.view_pager)
            ?.currentItem = 0
    }

    fun getSearchGoodList(word: String?, cat_id: String?, self_agent: String){
        // A null or empty word makes no request.
        if (word.isNullOrEmpty()){
            return
        }
        // The FIFO search is used when either batch FIFO or goods FIFO is on.
        if (isBatchFifo || isGoodsFifo){
            presenter.getSearchGoodFifoList(word, cat_id, self_agent, getGoodsListActivity()?.warehouseId, getGoodsListActivity()?.customId)
        } else{
            presenter.getSearchGoodList(word, cat_id, self_agent, getGoodsListActivity()?.warehouseId, getGoodsListActivity()?.customId)
        }
    }

    private fun showKeyboard() {
        val stock = adapter.getItem(initPosition)
        // Sold-out items ("1") are refused before any stock check.
        if (stock?.is_finish == "1") {
            ToastUtils.show("该商品已售罄")
            return
        }

        // An item with no stock is refused unless the cached shop settings have
        // no_batch_cancel_stock equal to "1". If no settings are cached, the item is refused as
        // well.
        if (GoodUtil.checkProductNoStock(stock)) {
            val shopSettings: ShopSetEntity? = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
            if (shopSettings?.no_batch_cancel_stock != "1") {
                ToastUtils.show("该商品无库存")
                return
            }
        }

        // Clears any level chosen on an earlier tap. This makes the popup start with nothing
        // selected and makes its price logic run.
        stock?.product_level_id = null
        stock?.product_level_name = null

        // The level popup is used only when the item has at least one level and
        // product_level_state is "0". Otherwise the dialog opens directly.
        if (stock?.product_level != null && stock.product_level.size > 0 && !TextUtils.isEmpty(stock.product_level_state) && stock.product_level_state == "0") {
            showProductLevelPopup(stock)
        } else if (stock != null) {

            // For fixed multi-unit items, a positive suggest_price is kept and marked external.
            // Otherwise the level "1" unit's price is taken, or "0" if there is none. For example,
            // an agent item with suggest_price "0" and a level "1" unit at "12.5" gets "12.5", and
            // the flag stays false. Non-agent items without a batch number and with is_batch_sell
            // "0" always take the unit price.
            stock.useExternalSuggestPrice = false
            if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                if (stock.isAgent) {
                    if (!BigDecimalUtils.greaterOther(stock.suggest_price,0)) {
                        val unitItem = stock.unit_list.find {
                            it.level == "1"
                        }
                        stock.suggest_price = unitItem?.suggest_price ?: "0"
                    } else {
                        stock.useExternalSuggestPrice = true
                    }
                } else {
                    if (TextUtils.isEmpty(stock.batch_number) && stock.is_batch_sell == "0") {
                        val unitItem = stock.unit_list.find {
                            it.level == "1"
                        }
                        stock.suggest_price = unitItem?.suggest_price ?: "0"
                    } else {
                        if (!BigDecimalUtils.greaterOther(stock.suggest_price,0)) {
                            val unitItem = stock.unit_list.find {
                                it.level == "1"
                            }
                            stock.suggest_price = unitItem?.suggest_price ?: "0"
                        } else {
                            stock.useExternalSuggestPrice = true
                        }
                    }
                }
            }
            // The dialog is built while suggest_price still holds the chosen value. Only
            // afterwards is a borrowed unit price set back to "0" on the list item.
            showProductEditDialog(stock)
            //未使用固定开单价处理
            if (!stock.useExternalSuggestPrice && TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                stock.suggest_price = "0"
            }
        }
    }

    private fun showProductLevelPopup(stock: Stock) {
        // The popup lists the item's levels; setSelectLevelId receives the level id that
        // showKeyboard has just cleared.
        val spinnerPop = ProductMultiUnitSelectPop(activity as Context)
        val adapter = ProductLevelSelectAdapter(stock.product_level)
        adapter.setSelectLevelId(stock.product_level_id)
        adapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as GoodLevelEditEntity?

            val isNotSelectProductLevel =  TextUtils.isEmpty(stock.product_level_id)
            // Prices are adjusted only while no level is recorded on the stock; the level fields
            // are filled in right after this block.
            if (isNotSelectProductLevel) {
                // For fixed multi-unit items, the steps mirror showKeyboard, with one difference.
                // For a non-agent item without a batch, a positive level price wins and is marked
                // external, so it survives the reset below. For example, level price "8" becomes
                // suggest_price "8".
                if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                    stock.useExternalSuggestPrice = false
                    if (stock.isAgent) {
                        if (!BigDecimalUtils.greaterOther(stock.suggest_price,0)) {
                            val unitItem = stock.unit_list.find {
                                it.level == "1"
                            }
                            stock.suggest_price = unitItem?.suggest_price ?: "0"
                        } else {
                            stock.useExternalSuggestPrice = true
                        }
                    } else {
                        if (TextUtils.isEmpty(stock.batch_number) && stock.is_batch_sell == "0") {
                            if (!BigDecimalUtils.greaterOther(item?.price, 0)) {
                                val unitItem = stock.unit_list.find {
                                    it.level == "1"
                                }
                                stock.suggest_price = unitItem?.suggest_price ?: "0"
                            } else {
                                stock.suggest_price = item?.price ?: "0"
                                stock.useExternalSuggestPrice = true
                            }
                        } else {
                            if (!BigDecimalUtils.greaterOther(stock.suggest_price,0)) {
                                // The flag was set to false a few lines up, so this branch always
                                // takes the level "1" unit price or "0".
                                if(!stock.useExternalSuggestPrice) {
                                    val unitItem = stock.unit_list.find {
                                        it.level == "1"
                                    }
                                    stock.suggest_price = unitItem?.suggest_price ?: "0"
                                }
                            } else {
                                stock.useExternalSuggestPrice = true
                            }
                        }
                    }
                } else {
                    // For items that are not fixed multi-unit, a positive level price replaces
                    // suggest_price only for non-agent items without a batch. It is not reset
                    // afterwards, so it stays on the list item.
                    if (!stock.isAgent) {
                        if (TextUtils.isEmpty(stock.batch_number) && stock.is_batch_sell == "0") {
                            if (NumberUtils.toDouble(item?.price) > 0) {
                                stock.suggest_price = item?.price
                            }
                        }

                    }
                }
            }

            // The chosen level is written onto the stock before the dialog is built, so the dialog
            // receives the level id, name and price.
            stock.product_level_id = item?.level_id
            stock.product_level_name = item?.name
            stock.product_level_price = item?.price
            spinnerPop.dismiss()
            showProductEditDialog(stock)
            //未固定开单价，则重置
            if (!stock.useExternalSuggestPrice && TransformUtil.isFixedMultiUnit(stock.ifFixed)) {
                stock.suggest_price = "0"
            }
        })
        spinnerPop.setAdapter(adapter)
        spinnerPop.setTitle(stock.name)
        // The popup is anchored to the grid.
        spinnerPop.show(recyclerView)
    }

    private fun showProductEditDialog(stock: Stock) {
        // Nothing opens when the host is not a SalesBrevityGoodListActivity.
        val goodsListActivityNew = getGoodsListActivity() ?: return

        // Calibration items get the customized keypad only when the sell template id is "2". This
        // test comes first, so it wins over the multi-unit branch.
        if(TransformUtil.isCalibration(stock.ifFixed) && "2" == SystemSettingsUtils.getSellTemplateId()){
            keyboardHelperSaleCustomized = KeyboardHelperSaleCustomized()
            val dialog =  keyboardHelperSaleCustomized
                ?.createDialog(goodsListActivityNew, false, stock
                , goodsListActivityNew.warehouseId, goodsListActivityNew.roundingType
                , goodsListActivityNew.roundingMethod, goodsListActivityNew.precision)
            dialog?.show()
            keyboardHelperSaleCustomized?.onClickListener = object : KeyboardHelperSaleCustomized.OnClickListener {
                override fun onConfirm(item: GoodsItem) {
                    goodsListActivityNew.addProduct(item)
                    adapter?.setSelectList(goodsListActivityNew.productList)
                }

                override fun remove(item: GoodsItem) {

                }
            }
        } else if (TransformUtil.isFixedMultiUnit(stock.ifFixed)) { // 多单位
            // The multi-unit keypad also receives the subtotal-modification setting and the
            // customer id.
            keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit()
            val dialog =
                keyBoardHelperMultiUnit?.createDialog(goodsListActivityNew, false, stock, SalesSettingsUtils.isSubtotalsModified(),
                        goodsListActivityNew.warehouseId, goodsListActivityNew.roundingType, goodsListActivityNew.roundingMethod, goodsListActivityNew.precision, goodsListActivityNew.customId)
            dialog?.show()
            keyBoardHelperMultiUnit?.setOnClickListener(object : KeyBoardHelperMultiUnit.OnClickListener {
                override fun onConfirm(item: GoodsItem) {
                    goodsListActivityNew.addProduct(item)
                    adapter?.setSelectList(goodsListActivityNew.productList)
                }
            })
            // fifo 开关
        } else if (stock.isAgentFifo) {
            val khsnf = KeyboardHelper_Sale_New_FIFO()
            val dialog = khsnf.createDialog(activity as AppCompatActivity, stock, goodsListActivityNew.warehouseId, goodsListActivityNew.roundingType, goodsListActivityNew.roundingMethod, goodsListActivityNew.precision, goodsListActivityNew.customId)
            dialog.show()
            khsnf.setOnClickListener(object : KeyboardHelper_Sale_New_FIFO.OnClickListener {
                override fun onConfirm(item: GoodsItem) {
                    goodsListActivityNew.addProduct(item)
                    adapter?.setSelectList(goodsListActivityNew.productList)
                }

                override fun remove(item: GoodsItem) {
                }
            })
        } else{
            // All other items use the standard keypad. In every branch, a confirm adds the item to
            // the host and re-syncs the selection marks, and remove callbacks do nothing.
            keyboardSaleNew = KeyboardHelper_Sale_New()
            val khsn = keyboardSaleNew?.createDialog(activity as AppCompatActivity, stock, goodsListActivityNew.warehouseId, goodsListActivityNew.roundingType, goodsListActivityNew.roundingMethod, goodsListActivityNew.precision, goodsListActivityNew.customId)
            khsn?.show()
            keyboardSaleNew?.setOnClickListener(object : KeyboardHelper_Sale_New.OnClickListener {
                override fun onConfirm(item: GoodsItem) {
                    goodsListActivityNew.addProduct(item)
                    adapter?.setSelectList(goodsListActivityNew.productList)
                }

                override fun remove(item: GoodsItem) {

                }
            })
        }
    }

    /**
     * Re-syncs selection marks with the host's product list, for example after items were changed
     * outside this fragment.
     */
    fun fresh(){
        adapter?.setSelectList(getGoodsListActivity()?.productList)
    }

    /**
     * Returns null for any other host, which is why each caller goes through safe calls.
     */
    private fun getGoodsListActivity() = if (activity is SalesBrevityGoodListActivity) {
        (activity as SalesBrevityGoodListActivity)
    } else null

    override fun onCreateContentResId(): Int {
        return R.layout.fragment_sales_brevity_good_common_list
    }
}
