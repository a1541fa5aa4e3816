/*
 * A product-picking screen for building a sales order. It shows up to three pager tabs in a fixed
 * order (common, self, agent), a debounced search box, a category popup and a cart held in
 * productList. Fragments and dialogs change the cart through addProduct, removeProduct,
 * replaceProduct and setClear, and most changes end in fresh(), which re-sorts the cart, redraws
 * the adapter and fragments and recounts the badges. When the screen is opened from a sales order,
 * the cart is read from the "productList.json" cache file and the file is deleted. Confirm writes
 * the cart back to that file and then either returns RESULT_OK or opens SalesOrderActivityNew.
 * Page indexes shift with the enabled tabs, so every page switch maps the index back to a fragment
 * through the same flag checks.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.good

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.GoodLevelEditEntity
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesOrderActivityNew
import cn.solsarex.android.saas.sales_only.ui.module.settings.SettingSaleBillModeActivity
import cn.solsarex.android.saas.sales_only.ui.module.settings.SettingsCommonGoodsActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonChooseDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesBrevityGuildDialog
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductTypeFilterGirdAdapter
import cn.solsarex.android.saas.sales_only.ui.view.pop.SpinnerPop_Common
import cn.solsarex.android.saas.sales_only.ui.widget.FragmentPagerAppAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ProductLevelSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ShoppingCartAdapter
import cn.solsarex.android.saas.sales_only.util.BoardComparator
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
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

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.jakewharton.rxbinding2.widget.RxTextView
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_goods_list_new.*

import java.io.Serializable
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Suppresses the lint warning for subscribe calls whose Disposable is ignored, as in init,
 * getCategoryList and checkPermissions.
 */
@SuppressLint("CheckResult")
class GoodsListActivityNew : ToolbarActivity(), View.OnClickListener {
    /**
     * Comes from the "warehouse_id" extra, or from the "sp_global_warehouse_id" preference when
     * that extra is empty. It is passed to every fragment and to every edit dialog.
     */
    private var warehouseId: String? = null
    /**
     * roundingType, roundingMethod and precision are assigned only in returnSystemSettingResult
     * and stay null until it runs. They feed UnitUtils.getSubTotalAmount and all keyboard dialogs.
     */
    var roundingType: String? = null
    var roundingMethod: String? = null
    var precision: String? = null
    /**
     * Read from the "customId" extra. It is passed to the multi-unit, FIFO and default keyboard
     * dialogs but not to the customized one.
     */
    var customId: String? = null
    private var shoppingCartAdapter: ShoppingCartAdapter? = null
    /**
     * The sell mode captured when the activity is constructed. onActivityResult compares it with
     * the current mode after the bill-mode screen returns.
     */
    private var selectModel=SalesSettingsUtils.getSellMode()
    /**
     * Controls four things: whether the cart is restored from the cache in onCreate, where the
     * rounding settings come from, whether isSingle is forced off, and what confirm does.
     */
    private var isFromSalesOrder=true
    /**
     * The category chosen in the popup. search() resets it to null whenever the word is non-empty.
     */
    var categoryId: String? = null
    /**
     * Flipped on every click of the search box. It chooses between select-all and placing the
     * caret at the end. search() sets it to true for a non-empty word and to false for an empty
     * one.
     */
    private var isCheck = true
    private var selfFragment: GoodsSelfListFragmentNew? = null
    private var agentFragment: GoodsAgentListFragmentNew? = null
    private var commonFragment: GoodsCommonListFragmentNew? = null
    /**
     * The cart. ShoppingCartAdapter is built over this list, so every change must be followed by a
     * notify call or by fresh().
     */
    var productList = arrayListOf<GoodsItem>()
    /**
     * The last text taken by the debounced watcher. Category filtering and the refresh after an
     * order is saved reuse it.
     */
    var word: String? = null
    private val presenter=GoodsListActivityNewPresenter(this)
    /**
     * This list and agentGoodList are rebuilt in freshGoodNum by splitting the cart on isAgent().
     * They are used only for the tab badge counts.
     */
    private val selfGoodList= arrayListOf<GoodsItem>()
    private val agentGoodList= arrayListOf<GoodsItem>()
    /**
     * Starts from the default single-mode setting. The two toggle buttons change it, and
     * returnSystemSettingResult forces it to false when the screen is opened from a sales order.
     */
    var isSingle = SalesSettingsUtils.isDefaultSingleMode()
    /**
     * The four tab flags are read once, at construction. They decide which fragments exist.
     * Example: with common off and self and agent on, self is page 0 and agent is page 1.
     */
    private val isShowGoodsSelf = SalesSettingsUtils.isOpenGoodsSelf()
    private val isShowGoodsAgent = SalesSettingsUtils.isOpenGoodsAgent()
    private val isShowGoodsCate = SalesSettingsUtils.isShowProductCategory()
    private val isShowGoodsCommon = SalesSettingsUtils.isShowUsuallyProduct()
    /**
     * Sets the cart order each time fresh() runs.
     */
    private val boardComparator = BoardComparator()
    /**
     * The helpers are kept in fields so the board-list result can push a board into a dialog that
     * is already open. Only keyboardSaleNew and keyBoardHelperMultiUnit receive it there.
     */
    private var keyboardSaleNew: KeyboardHelper_Sale_New? = null
    private var keyboardHelperSaleCustomized: KeyboardHelperSaleCustomized? = null
    private var keyBoardHelperMultiUnit: KeyBoardHelperMultiUnit? = null

    /**
     * 是否是分货单
     */
    val isOwnerSell: Boolean = !(TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id")) || "0" == SpUtils.getString("sp_owner_sell_id"))

    /**
     * The order of steps matters. The intent flags are read first, the cache restore fills
     * productList before init() builds the adapter over it, and freshGoodNum then draws the
     * restored count.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The custom toolbar is inflated without a parent and handed to setToolbarContainer. Its
        // back and title views get this activity as their click listener.
        val toolbar = LayoutInflater.from(this).inflate(R.layout.view_toolbar_sales_good_list, null)
        toolbar.findViewById<View>(R.id.iv_back).setOnClickListener(this)
        val tvTitle = toolbar.findViewById<View>(R.id.tv_title)
        // When isOwnerSell is true, the title is hidden and gets no listener, so the common-goods
        // settings shortcut cannot be reached from it.
        if (isOwnerSell) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.setOnClickListener(this)
        }
        setToolbarContainer(toolbar, false)
        setContentView(R.layout.activity_goods_list_new)
        isFromSalesOrder = intent.getBooleanExtra("isFromSalesOrder", false)
        // Example: with no "warehouse_id" extra, or an empty one, the global warehouse preference
        // is used instead.
        warehouseId = if (TextUtils.isEmpty(intent.getStringExtra("warehouse_id"))) SpUtils.getString("sp_global_warehouse_id") else intent.getStringExtra("warehouse_id")
        presenter.getSystemSettings()
        //判断代销销售单
        customId = intent.getStringExtra("customId")
        freshSingleMode()
        if (isFromSalesOrder) {
            // Restores the cart saved by the caller, then deletes the file so the same cart is not
            // loaded again later. If parsing yields null, the cart stays empty.
            val jsonFromCache = JsonCacheUtils.loadJsonFromCache(this, "productList.json")
            val parseList = JsonUtils.parseList(jsonFromCache, GoodsItem::class.java)
            productList.clear()
            parseList?.let { productList.addAll(it) }
            JsonCacheUtils.deleteJsonFromCache(this, "productList.json")
        }
        // Fragments are created before init() because the search and category handlers call into
        // them.
        initFragment()
        init()
        freshGoodNum()
        iv_back.setOnClickListener(this)
        tv_title.setOnClickListener(this)
        rl_sell_model.setOnClickListener(this)
        tv_clear.setOnClickListener(this)
        ll_shopping_cart.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        tv_good_more.setOnClickListener(this)
        tv_good_single.setOnClickListener(this)
        rl_self.setOnClickListener(this)
        rl_agent.setOnClickListener(this)
        tv_common.setOnClickListener(this)
        img_bar_code_scan.setOnClickListener(this)
        val hintStr = StringBuilder().append("搜索商品名称、编号")
        // "批次号" is appended unless both FIFO settings are on. Example: batch FIFO on and goods
        // FIFO off still appends it. "板号" is appended only when boards are enabled.
        if ((!SalesSettingsUtils.isBatchFifo() || !SalesSettingsUtils.isGoodsFifo())) {
            hintStr.append("、批次号")
        }
        if (SystemSettingsUtils.isOpenBoard()) {
            hintStr.append("、板号")
        }
        hintStr.append("、条形码")
        et_search.hint = hintStr
        val sellShowTip = SalesSettingsUtils.getSellShowTip()
        // Shows the guide only while the sell-show-tip setting is "0".
        if (sellShowTip == "0") {
            showGuildDialog()
        }

    }
    /**
     * Not called anywhere in this class. It fills the rounding fields from the system settings for
     * a standalone start, or from the intent extras set by the companion starters, which also
     * force multi-item mode. It does not redraw the mode toggle.
     */
    fun returnSystemSettingResult() {
        if (!isFromSalesOrder) {
            roundingType = SystemSettingsUtils.getRoundingType()
            roundingMethod = SystemSettingsUtils.getRoundingMethod()
            precision = SystemSettingsUtils.getPrecision()
        } else {
            isSingle = false
            roundingType = intent.getStringExtra("rounding_type")
            roundingMethod = intent.getStringExtra("rounding_method")
            precision = intent.getStringExtra("precision")
        }
    }

    /**
     * Fragments are added in the order common, self, agent, so a tab's page index is its position
     * among the enabled ones. That index mapping is repeated in onPageSelected, the category
     * popup, onActivityResult and onClick, and all of them must change together.
     */
    private fun initFragment() {
        val fragmentList = ArrayList<Fragment>()
        // The category selector and its divider follow the category flag only. They do not depend
        // on which lists exist.
        if (isShowGoodsCate) {
            vg_category.visibility = View.VISIBLE
            view_line_one.visibility = View.VISIBLE
        } else {
            vg_category.visibility = View.GONE
            view_line_one.visibility = View.GONE
        }
        if (isShowGoodsCommon) {
            commonFragment = GoodsCommonListFragmentNew()
            tv_common.visibility = View.VISIBLE
            view_line_two.visibility = View.VISIBLE
            fragmentList.add(commonFragment!!)
            commonFragment!!.setWarehouseId(warehouseId)
        } else {
            tv_common.visibility = View.GONE
            view_line_two.visibility = View.GONE
        }
        if (isShowGoodsSelf) {
            selfFragment = GoodsSelfListFragmentNew()
            rl_self.visibility = View.VISIBLE
            // The divider between self and agent appears only when both tabs exist.
            view_line_three.visibility = if (isShowGoodsAgent) View.VISIBLE else View.GONE
            fragmentList.add(selfFragment!!)
            selfFragment!!.setWarehouseId(warehouseId)
        } else {
            rl_self.visibility = View.GONE
            view_line_three.visibility = View.GONE
        }
        if (isShowGoodsAgent) {
            agentFragment = GoodsAgentListFragmentNew()
            rl_agent.visibility = View.VISIBLE
            fragmentList.add(agentFragment!!)
            agentFragment!!.setWarehouseId(warehouseId)
        } else {
            rl_agent.visibility = View.GONE
        }
        // The tab row is hidden only when the category selector and the common tab are both off
        // and exactly one of self or agent exists.
        if (isShowGoodsCate || isShowGoodsCommon || fragmentList.size != 1) {
            ll_type.visibility = View.VISIBLE
        } else {
            ll_type.visibility = View.GONE
        }
        val fragmentAdapter = FragmentPagerAppAdapter(supportFragmentManager, fragmentList)
        // Setting the limit to the page count keeps every page alive, so the refresh calls from
        // fresh() and onActivityResult reach fragments that have already loaded.
        view_pager.offscreenPageLimit = fragmentList.size
        view_pager.adapter = fragmentAdapter
        view_pager.currentItem = 0
        // Highlights whichever tab is page 0, which is the first enabled one in common, self,
        // agent order.
        if (isShowGoodsCommon) {
            setCheckAttr("common")
        } else {
            if (isShowGoodsSelf) {
                setCheckAttr("self")
            } else if (isShowGoodsAgent) {
                setCheckAttr("agent")
            }
        }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Maps the page index back to a tab. Page 1 is self when common and self exist, and
            // agent otherwise. Page 2 exists only when all three tabs exist, so it is always
            // agent.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        when {
                            isShowGoodsCommon -> setCheckAttr("common")
                            isShowGoodsSelf -> setCheckAttr("self")
                            isShowGoodsAgent -> setCheckAttr("agent")
                            else -> {
                            }
                        }
                    }
                    1 -> {
                        when {
                            isShowGoodsCommon -> {
                                when {
                                    isShowGoodsSelf -> setCheckAttr("self")
                                    isShowGoodsAgent -> setCheckAttr("agent")
                                    else -> {
                                    }
                                }
                            }
                            isShowGoodsAgent -> setCheckAttr("agent")
                            else -> {
                            }
                        }
                    }
                    2 -> {
                        setCheckAttr("agent")
                    }
                }
            }
        })
    }

    /**
     * Resets all three tabs to a white background with color_30 text, then highlights only the
     * named one. An unknown name leaves every tab plain.
     */
    private fun setCheckAttr(checkType: String) {
        tv_common.setBackgroundResource(R.drawable.shape_rec_ffffff_str_0_null_r0)
        rl_self.setBackgroundResource(R.drawable.shape_rec_ffffff_str_0_null_r0)
        rl_agent.setBackgroundResource(R.drawable.shape_rec_ffffff_str_0_null_r0)
        tv_common.setTextColor(ContextCompat.getColor(this, R.color.color_30))
        tv_self.setTextColor(ContextCompat.getColor(this, R.color.color_30))
        tv_agent.setTextColor(ContextCompat.getColor(this, R.color.color_30))
        when (checkType) {
            "common" -> {
                tv_common.setBackgroundResource(R.drawable.shape_rec_f40c0c_r0)
                tv_common.setTextColor(ContextCompat.getColor(this, R.color.color_white))
            }
            "self" -> {
                rl_self.setBackgroundResource(R.drawable.shape_rec_f40c0c_r0)
                tv_self.setTextColor(ContextCompat.getColor(this, R.color.color_white))
            }
            "agent" -> {
                rl_agent.setBackgroundResource(R.drawable.shape_rec_f40c0c_r0)
                tv_agent.setTextColor(ContextCompat.getColor(this, R.color.color_white))
            }
            else -> {
            }
        }
    }

    private fun init() {
        // Assigning the array replaces any filters set in the layout with the emoji filter alone.
        et_search.filters = arrayOf<InputFilter>(EmojiInputFilter())
        // afterTextChangeEvents emits the current text when subscribed. Skipping it keeps the
        // screen from searching at startup.
        val textObservable = RxTextView.afterTextChangeEvents(et_search)
                .skipInitialValue()
        textObservable
                .debounce(Constant.TEXT_CHANGE_TIME_SPANS.toLong(), TimeUnit.MILLISECONDS)//只发射没有超过指定时间间隔的事件。
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { textViewAfterTextChangeEvent ->
                    word = et_search.text.toString()
                    search()
                }

        // The keyboard's search key hides the soft input and searches at once. It uses word as
        // last set by the debounced watcher, not any text typed after that.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(v)
                search()
                true
            } else false
        }
        // Example: with text present and isCheck true, a click selects all. The next click moves
        // the caret to the end. isCheck flips even when the box is empty.
        et_search.setOnClickListener {
            if (!TextUtils.isEmpty(et_search.text)) {
                et_search.requestFocus()
                et_search.setSelectAllOnFocus(isCheck)
                if (isCheck)
                    et_search.selectAll()
                else
                    et_search.setSelection(et_search.length())
            }
            isCheck = !isCheck
        }
        // Only the checked state loads categories. The popup's dismiss listener unchecks the box,
        // so the next check fetches again.
        cb_type.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                getCategoryList()
            }
        }
        tv_weight_unit.text = String.format("重量(%s)", SystemSettingsUtils.getWeightUnit())
        rcy_shopping_cart.layoutManager = LinearLayoutManager(this)
        shoppingCartAdapter = ShoppingCartAdapter(productList)
        rcy_shopping_cart.adapter = shoppingCartAdapter
        shoppingCartAdapter?.addChildClickViewIds(R.id.content)
        shoppingCartAdapter?.addChildClickViewIds(R.id.ll_board_classify)
        shoppingCartAdapter?.addChildClickViewIds(R.id.iv_current_add)
        shoppingCartAdapter?.addChildClickViewIds(R.id.iv_delete)
        // Handles the cart row's child clicks: the body opens editing, iv_delete removes the row,
        // and iv_current_add asks to delete its whole board.
        shoppingCartAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when {
                //编辑商品
                view.id == R.id.content -> {
                    val goodsItem = productList[position]
                    //判断是否有商品等级
                    if (!goodsItem.product_level.isNullOrEmpty() && goodsItem.product_level.size > 0 && !TextUtils.isEmpty(goodsItem.product_level_state) && goodsItem.product_level_state == "0") {
                        showProductLevelPopup(position, goodsItem)
                    } else {
                        showProductEditDialog(position, goodsItem)
                    }
                }
                //删除
                view.id == R.id.iv_delete -> {
                    // Removes the row by its adapter position. fresh() then re-sorts the cart and
                    // updates the badges and fragments.
                    productList.removeAt(position)
                    fresh()
                }
                view.id == R.id.iv_current_add -> {
                    //显示删除板号弹窗
                    val item = adapter.getItem(position) as GoodsItem
                    showDeletePlateDialog(item.board_id)
                }
            }
        }
        (rcy_shopping_cart.layoutParams as LinearLayout.LayoutParams).height = UiUtils.dp2px(60f) * 5 + UiUtils.dp2px(60f) / 2
    }

    /**
     * A non-empty word clears the category filter. If the common tab exists, the search is sent to
     * it with a scope code: "0" when self and agent both exist, "1" for self only, "2" otherwise.
     * The tab is highlighted, but the pager's current page is not changed. Without the common tab,
     * the self or agent page reloads.
     */
    fun search() {
        if (!TextUtils.isEmpty(word)) {
            categoryId = null
            cb_type.text = "全部"
            if (isShowGoodsCommon) {
                setCheckAttr("common")
                tv_common.text = "搜索结果"
                if (isShowGoodsSelf && isShowGoodsAgent) {
                    commonFragment?.getSearchGoodList(et_search.text.toString(), categoryId, "0")
                } else if (isShowGoodsSelf) {
                    commonFragment?.getSearchGoodList(et_search.text.toString(), categoryId, "1")
                } else {
                    commonFragment?.getSearchGoodList(et_search.text.toString(), categoryId, "2")
                }
            } else {
                // Page 0 is self whenever self exists, so only in that case does the self fragment
                // reload. Otherwise the agent fragment reloads.
                if (view_pager.currentItem == 0 && isShowGoodsSelf) {
                    selfFragment?.onLoad(false)
                } else {
                    agentFragment?.onLoad(false)
                }
            }
            isCheck = true
        } else {
            // An empty box restores the common title and its list, or reloads the self or agent
            // page.
            isCheck = false
            if (isShowGoodsCommon) {
                tv_common.text = "常用商品"
                commonFragment?.showCommonList()
            } else {
                if (view_pager.currentItem == 0 && isShowGoodsSelf) {
                    selfFragment?.onLoad(false)
                } else {
                    agentFragment?.onLoad(false)
                }
            }
        }
    }

    /**
     * Sorts first so the adapter redraws rows in board order. Every existing fragment is then
     * refreshed, and the badges are recounted last.
     */
    private fun fresh() {
        Collections.sort(productList, boardComparator)
        shoppingCartAdapter?.notifyDataSetChanged()
        commonFragment?.fresh()
        if (isShowGoodsSelf) {
            selfFragment?.fresh()
        }
        if (isShowGoodsAgent) {
            agentFragment?.fresh()
        }
        freshGoodNum()
    }

    /**
     * Shows or hides the cart count, the arrow and the active button styles, then counts self and
     * agent items for the tab badges. Example: two agent items and one other item show "1" on self
     * and "2" on agent.
     */
    private fun freshGoodNum() {
        if (productList.size > 0) {
            tv_shopping_cart_number.visibility = View.VISIBLE
            tv_shopping_cart_number.text = productList.size.toString()
            iv_shopping_cart_style.visibility=View.VISIBLE
            iv_shopping_cart_style.setImageResource(R.mipmap.ic_shopping_cart_down)
            ll_shopping_cart.setBackgroundResource(R.drawable.shape_rec_a6_r4)
            tv_confirm.setBackgroundResource(R.drawable.shape_rec_f40c0c_r4)
        } else {
            tv_shopping_cart_number.visibility = View.GONE
            iv_shopping_cart_style.visibility=View.GONE
            ll_shopping_cart.setBackgroundResource(R.drawable.shape_rec_c2_r4)
            tv_confirm.setBackgroundResource(R.drawable.shape_rec_d8d8d8_str_0_null_r8)
        }
        selfGoodList.clear()
        agentGoodList.clear()
        productList.forEach {
            if (it.isAgent()) {
                agentGoodList.add(it)
            } else {
                selfGoodList.add(it)
            }
        }
        tv_self_num.visibility = if (selfGoodList.size > 0) View.VISIBLE else View.GONE
        tv_agent_num.visibility = if (agentGoodList.size > 0) View.VISIBLE else View.GONE
        if (selfGoodList.size > 0) {
            tv_self_num.text = selfGoodList.size.toString()
        }
        if (agentGoodList.size > 0) {
            tv_agent_num.text = agentGoodList.size.toString()
        }
    }
    //获取品类
    private fun getCategoryList() {
        // Uses the global warehouse preference, not the warehouseId field. bindUntilDestroy ends
        // the request when the activity is destroyed.
        StockService().catStat(SpUtils.getString("sp_global_warehouse_id"))
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<GoodsCategory>>() {
                    override fun onSucceed(list: List<GoodsCategory>?) {
                        showCategoryListDialog(list)
                    }
                })
    }

    /**
     * Shows categories in a three-column grid. More than 15 items would need over five rows, so
     * the height is fixed at five 56dp rows plus 16 px. Example: 16 categories give 6 rows, and
     * the list scrolls.
     */
    private fun showCategoryListDialog(categoryList: List<GoodsCategory>?) {
        val spinnerPop_Common = SpinnerPop_Common(this)
        var layoutManager: RecyclerView.LayoutManager? = null
        val productTypeFilterGirdAdapter = ProductTypeFilterGirdAdapter(categoryList?.toMutableList())

        if (categoryList != null && categoryList.size > 15) {
            spinnerPop_Common.recycler_view.layoutParams.height=UiUtils.dp2px(56F) * 5  + 16
        } else {
            spinnerPop_Common.recycler_view.layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT
        }
        layoutManager = GridLayoutManager(this, 3)
        // An empty string is used when no category is chosen, so the adapter marks nothing.
        productTypeFilterGirdAdapter.categoryId=categoryId?:""
        spinnerPop_Common.setAdapter(layoutManager, productTypeFilterGirdAdapter)
        spinnerPop_Common.show(cb_type)
        // Stores the picked category, closes the popup and reloads the current page. Pages map to
        // fragments the same way as in onPageSelected. The common tab searches with the current
        // word and the same scope codes as search(). Self is told through setCategoryId(false),
        // and agent reloads.
        productTypeFilterGirdAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as GoodsCategory
            categoryId = item.cat_id
            cb_type.text = item.name
            spinnerPop_Common.dismiss()
            cb_type.isChecked=false
            when (view_pager.currentItem) {
                0 -> {
                    if (isShowGoodsCommon) {
                        if (isShowGoodsSelf && isShowGoodsAgent) {
                            commonFragment?.getSearchGoodList(word, categoryId, "0")
                        } else if (isShowGoodsSelf) {
                            commonFragment?.getSearchGoodList(word, categoryId, "1")
                        } else {
                            commonFragment?.getSearchGoodList(word, categoryId, "2")
                        }
                    } else {
                        if (isShowGoodsSelf) {
                            selfFragment?.setCategoryId(false)
                        } else if (isShowGoodsAgent) {
                            agentFragment?.onLoad(false)
                        }
                    }
                }
                1 -> {
                    if (isShowGoodsCommon) {
                        if (isShowGoodsSelf) {
                            selfFragment?.setCategoryId(false)
                        } else if (isShowGoodsAgent) {
                            agentFragment?.onLoad(false)
                        }
                    } else {
                        if (isShowGoodsAgent) {
                            agentFragment?.onLoad(false)
                        }
                    }
                }
                2 -> {
                    agentFragment?.onLoad(false)
                }
            }
        }
        // Clears the checkbox on every dismiss, including outside taps, so checking it again
        // reopens the popup.
        spinnerPop_Common.setOnDismissListener { cb_type.isChecked = false }
    }

    /**
     * Expands or collapses the cart panel. A tap on the dimmed background collapses it. On
     * collapse, the arrow is hidden when the cart is empty.
     */
    private fun showShoppingCartPop(isShow: Boolean) {
        if (isShow) {
            ll_shopping_cart_bottom.visibility = View.VISIBLE
            iv_shopping_cart_style.setImageResource(R.mipmap.ic_shopping_cart_up)
            v_bg.setOnClickListener {
                showShoppingCartPop(false)
            }
        } else {
            ll_shopping_cart_bottom.visibility = View.GONE
            if(productList.isEmpty()){
                iv_shopping_cart_style.visibility=View.GONE
            }else{
                iv_shopping_cart_style.setImageResource(R.mipmap.ic_shopping_cart_down)
            }
        }
    }

    /**
     * Opens the level picker, anchored above ll_bottom. Choosing a level always stores its id,
     * name and price, redraws the row and goes on to the edit dialog.
     */
    private fun showProductLevelPopup(initPosition:Int, goodsItem: GoodsItem) {
        val spinnerPop = ProductMultiUnitSelectPop(this)
        val productLevelSelectAdapter = ProductLevelSelectAdapter(goodsItem.product_level)
        productLevelSelectAdapter.setSelectLevelId(goodsItem.product_level_id)
        productLevelSelectAdapter.setOnItemClickListener { adapter, _, position ->
            val entity = adapter.getItem(position) as GoodLevelEditEntity?
            if (TextUtils.isEmpty(goodsItem.product_level_id)) {
                val price = NumberUtils.toDouble(entity?.getPrice())
                if (price > 0) {
                    // For fixed multi-unit items, the level price replaces the unit price only
                    // when there is no batch number.
                    if (TransformUtil.isFixedMultiUnit(goodsItem.ifFixed)) { //多级定重
                        if (goodsItem.batch_number.isNullOrEmpty()) {
                            goodsItem.price = entity?.getPrice()
                        }
                    } else {
                        goodsItem.price = entity?.getPrice()
                    }
                    goodsItem.amount = UnitUtils.getSubTotalAmount(roundingType, roundingMethod, precision, goodsItem.totalAmount).toString() + ""
                }
            }
            goodsItem.product_level_id = entity?.getLevel_id()
            goodsItem.product_level_name = entity?.getName()
            goodsItem.product_level_price = entity?.getPrice()
            spinnerPop.dismiss()
            shoppingCartAdapter?.notifyItemChanged(initPosition)
            showProductEditDialog(initPosition, goodsItem)
        }
        spinnerPop.setAdapter(productLevelSelectAdapter)
        spinnerPop.setTitle(goodsItem.name)
        spinnerPop.show(ll_bottom)
    }

    /**
     * Chooses one keyboard dialog, in this order: calibrated items with sell template "2", fixed
     * multi-unit items, agent FIFO items, and then the default. An item matching more than one
     * case takes the first. Every confirm writes the edited item back at the position captured
     * when the dialog opened.
     */
    private fun showProductEditDialog(position:Int, goodsItem: GoodsItem) {
        if (TransformUtil.isCalibration(goodsItem.ifFixed) && "2" == SystemSettingsUtils.getSellTemplateId()) {
            //定重商品，定制销售单模板
            keyboardHelperSaleCustomized = KeyboardHelperSaleCustomized()
            keyboardHelperSaleCustomized = KeyboardHelperSaleCustomized()
            val dialog = keyboardHelperSaleCustomized?.createDialog(this, goodsItem, SalesSettingsUtils.isSubtotalsModified(), 0, warehouseId, roundingType, roundingMethod, precision)
            dialog?.show()

            keyboardHelperSaleCustomized?.setOnClickListener(object:KeyboardHelperSaleCustomized.OnClickListener{
                override fun onConfirm(entity: GoodsItem?) {
                    replaceProduct(position, entity!!)
                }

                override fun remove(entity: GoodsItem?) {}
            })
        } else if (TransformUtil.isFixedMultiUnit(goodsItem.ifFixed)) {
            //多级定重
            keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit()
            val simpleDialog = keyBoardHelperMultiUnit!!.createDialog(this, goodsItem, SalesSettingsUtils.isSubtotalsModified(), 0, warehouseId,
                roundingType, roundingMethod, precision,false,customId)
            simpleDialog?.show()
            keyBoardHelperMultiUnit?.setOnClickListener(object : KeyBoardHelperMultiUnit.OnClickListener {
                override fun onConfirm(item: GoodsItem?) {
                    replaceProduct(position, item!!)
                }
            })
        } else if (goodsItem.isAgentFifo()) {
            //代销先进先出
            val customerFifo = KeyboardHelper_Sale_New_FIFO()
            // The FIFO helper is local, so the board-list result in onActivityResult cannot update
            // it.
            customerFifo.createDialog(this, goodsItem, SalesSettingsUtils.isSubtotalsModified(), 0, warehouseId, roundingType, roundingMethod, precision, customId).show()
            customerFifo.setOnClickListener(object : KeyboardHelper_Sale_New_FIFO.OnClickListener {
                override fun onConfirm(entity: GoodsItem?) {
                    replaceProduct(position, entity!!)
                }

                override fun remove(entity: GoodsItem?) {

                }
            })
        } else {
            keyboardSaleNew = KeyboardHelper_Sale_New()
            val simpleDialog = keyboardSaleNew?.createDialog(this, goodsItem, SalesSettingsUtils.isSubtotalsModified(), 0, warehouseId, roundingType, roundingMethod, precision, false, customId)
            simpleDialog?.show()
            keyboardSaleNew?.setOnClickListener(object : KeyboardHelper_Sale_New.OnClickListener {
                override fun onConfirm(entity: GoodsItem?) {
                    replaceProduct(position, entity!!)
                }

                override fun remove(entity: GoodsItem?) {}
            })
        }
    }
    /**
     * The positive button calls super.onBackPressed, which skips this class's override and its
     * cart check, so the dialog does not open again.
     */
    private fun showExitDialog() {
        MaterialDialog.Builder(this).content("当前操作未完成，是否取消？").positiveText("是").negativeText("否")
                .onPositive { dialog, which -> super.onBackPressed() }
                .onNegative { _, _ -> }
                .show()
    }
    /**
     * An empty cart leaves at once. A non-empty one asks first.
     */
    override fun onBackPressed() {
        if (productList.isNotEmpty()){
            showExitDialog()
        }else{
            finish()
        }

    }
    /**
     * The right button clears the whole cart.
     */
    private fun showClearDialog() {
        val simpleDialog = CommonChooseDialog.newInstance("是否清空已选商品？")
        simpleDialog.setRightListener { setClear() }
        simpleDialog.show(supportFragmentManager, "dialog")
    }

    /**
     * Appends the item, then fresh() sorts it into board order, so it does not always end up last.
     */
    fun addProduct(entity: GoodsItem) {
        productList.add(entity)
        fresh()
    }

    /**
     * Removes only the first item that GoodUtil.isSameGood matches, so duplicates need one call
     * each. With no match, the cart stays as it is but is still refreshed.
     */
    fun removeProduct(entity: GoodsItem) {
        var index = -1
        for (i in productList.indices) {
            if (GoodUtil.isSameGood(productList[i], entity)) {
                index = i
                break
            }
        }
        if (index >= 0) productList.removeAt(index)
        fresh()
    }
    /**
     * Swaps the item in place and redraws only that row. There is no re-sort, no fragment refresh
     * and no badge update; the count is unchanged anyway.
     */
    private fun replaceProduct(position:Int, entity: GoodsItem) {
        productList.removeAt(position)
        productList.add(position, entity)
        shoppingCartAdapter?.notifyItemChanged(position)
    }

    fun setClear() {
        productList.clear()
        fresh()
    }

    /**
     * Draws the two-part mode toggle. The selected half is filled red with white text and its
     * outer corners rounded 8dp. The other half is transparent with red text and square corners.
     */
    private fun freshSingleMode() {
        if (isSingle) {
            tv_good_more.setRvBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            tv_good_more.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
            tv_good_more.getDelegate().setCornerRadius(0)
            tv_good_more.getDelegate().setBgSelector()
            tv_good_single.setRvBackgroundColor(ContextCompat.getColor(this, R.color.color_F40C0C))
            tv_good_single.getDelegate().setCornerRadius_TL(0)
            tv_good_single.getDelegate().setCornerRadius_TR(SizeUtils.dp2px(8f))
            tv_good_single.getDelegate().setCornerRadius_BL(0)
            tv_good_single.getDelegate().setCornerRadius_BR(SizeUtils.dp2px(8f))
            tv_good_single.setTextColor(ContextCompat.getColor(this, R.color.color_white))
            tv_good_single.getDelegate().setBgSelector()
        } else {
            tv_good_more.setRvBackgroundColor(ContextCompat.getColor(this, R.color.color_F40C0C))
            tv_good_more.getDelegate().setCornerRadius_TL(SizeUtils.dp2px(8F))
            tv_good_more.getDelegate().setCornerRadius_TR(0)
            tv_good_more.getDelegate().setCornerRadius_BL(SizeUtils.dp2px(8F))
            tv_good_more.getDelegate().setCornerRadius_BR(0)
            tv_good_more.setTextColor(ContextCompat.getColor(this, R.color.color_white))
            tv_good_more.getDelegate().setBgSelector()
            tv_good_single.setRvBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            tv_good_single.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
            tv_good_single.getDelegate().setCornerRadius(0)
            tv_good_single.getDelegate().setBgSelector()
        }
    }

    /**
     * 删除板号弹窗
     */
    private fun showDeletePlateDialog(boardId: String?) {
        MaterialDialog.Builder(this).title("提示")
                .content("删除此板号，里面的商品也会同时删除，确定删除？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { dialog, which ->
                    val iterator=productList.iterator()
                    while(iterator.hasNext()){
                        val element=iterator.next()
                        if (!TextUtils.isEmpty(element.board_id) && element.board_id == boardId) {
                            iterator.remove()
                        }
                    }
                    fresh()
                }.show()
    }

    /**
     * 检查权限
     */
    private fun checkPermissions() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe { granted -> }
    }

    /**
     * 是否要显示 极简快销的引导
     */
    private fun showGuildDialog() {
        SalesBrevityGuildDialog.newInstance().show(supportFragmentManager, "dialog")
    }

    /**
     * Routes each returned request to the page that is visible now, using the same index mapping
     * as onPageSelected.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)
        when (requestCode) {
            // Reloads the common list when the common-goods settings screen returns, whatever its
            // result code.
            Constant.REQUEST_CODE_GOODS_COMMON -> {
                if (isShowGoodsCommon) {
                    commonFragment?.onLoad()
                }
            }
            // The returned customer goes only to the fragment on the current page.
            Constant.REQUEST_CODE_CUSTOMER -> {
                if (result == null) {
                    return
                }
                val customer = result.getSerializableExtra("intent_customer") as Customer
                when (view_pager.currentItem) {
                    0 -> {
                        if (isShowGoodsCommon) {
                            commonFragment?.setCustom(customer)
                        } else {
                            if (isShowGoodsSelf) {
                                selfFragment?.setCustom(customer)
                            } else {
                                agentFragment?.setCustom(customer)
                            }
                        }
                    }
                    1 -> {
                        if (isShowGoodsCommon) {
                            if (isShowGoodsSelf) {
                                selfFragment?.setCustom(customer)
                            } else {
                                agentFragment?.setCustom(customer)
                            }
                        } else {
                            if (isShowGoodsAgent) {
                                agentFragment?.setCustom(customer)
                            }
                        }
                    }
                    2 -> {
                        agentFragment?.setCustom(customer)
                    }
                }
            }
            // After a saved order, the visible list reloads. On pages 1 and 2, the common list
            // also reloads or searches again with scope "0". The cart is then cleared because its
            // items are now in the order.
            Constant.REQUEST_CODE_ORDER_NEWS -> {
                if (result == null) {
                    return
                }
                if (result.getBooleanExtra("isSave", false)) {
                    when (view_pager.currentItem) {
                        0 -> {
                            if (isShowGoodsCommon) {
                                if (TextUtils.isEmpty(word)) {
                                    commonFragment?.onLoad()
                                } else {
                                    commonFragment?.getSearchGoodList(word, categoryId, "0")
                                }
                            } else {
                                if (isShowGoodsSelf) {
                                    selfFragment?.onLoad(false)
                                } else {
                                    agentFragment?.onLoad(false)
                                }
                            }
                        }
                        1 -> {
                            if (isShowGoodsCommon) {
                                if (isShowGoodsSelf) {
                                    selfFragment?.onLoad(false)
                                } else {
                                    agentFragment?.onLoad(false)
                                }
                                if (TextUtils.isEmpty(word)) {
                                    commonFragment?.onLoad()
                                } else {
                                    commonFragment?.getSearchGoodList(word, categoryId, "0")
                                }
                            } else {
                                if (isShowGoodsAgent) {
                                    agentFragment?.onLoad(false)
                                }
                            }
                        }
                        2 -> {
                            agentFragment?.onLoad(false)
                            if (isShowGoodsCommon) {
                                if (TextUtils.isEmpty(word)) {
                                    commonFragment?.onLoad()
                                } else {
                                    commonFragment?.getSearchGoodList(word, categoryId, "0")
                                }
                            }
                        }
                    }
                    setClear()
                }
            }
            // The chosen board is pushed into any default or multi-unit keyboard helper created so
            // far, and then into the current page's fragment.
            Constant.REQUEST_CODE_FOR_BOARD_LIST -> {
                if (result == null || resultCode != Activity.RESULT_OK) {
                    return
                }
                val boardId = result.getStringExtra("BoardId")
                val boardNumber = result.getStringExtra("BoardNumber")
                //更新板号信息
                keyboardSaleNew?.setBoardId(boardId, boardNumber)
                keyBoardHelperMultiUnit?.setBoardId(boardId, boardNumber)

                when (view_pager.currentItem) {
                    0 -> {
                        if (isShowGoodsCommon) {
                            commonFragment?.setBoardId(boardId, boardNumber)
                        } else {
                            if (isShowGoodsSelf) {
                                selfFragment?.setBoardId(boardId, boardNumber)
                            } else {
                                agentFragment?.setBoardId(boardId, boardNumber)
                            }
                        }
                    }
                    1 -> {
                        if (isShowGoodsCommon) {
                            if (isShowGoodsSelf) {
                                selfFragment?.setBoardId(boardId, boardNumber)
                            } else {
                                agentFragment?.setBoardId(boardId, boardNumber)
                            }
                        } else {
                            if (isShowGoodsAgent) {
                                agentFragment?.setBoardId(boardId, boardNumber)
                            }
                        }
                    }
                    2 -> {
                        agentFragment?.setBoardId(boardId, boardNumber)
                    }
                }
            }
            // Setting the text fires the debounced watcher, which runs the search for the scanned
            // code.
            Constant.REQUEST_SCAN_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val code = result?.getStringExtra("result")
                    et_search.setText(code)
                }
            }
            // Finishes the screen when the sell mode differs from the one captured in selectModel.
            Constant.REQUEST_CODE_SETTING_SALES_BILL_MODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (selectModel != SalesSettingsUtils.getSellMode()) {
                        finish()
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_sell_model -> {
                SettingSaleBillModeActivity.start(activity)
            }
            R.id.iv_back -> {
                if (productList.isNotEmpty()){
                    showExitDialog()
                }else{
                    finish()
                }
            }
            // When the cart panel is open, the first click only collapses it. The mode toggles
            // below follow the same rule.
            R.id.tv_title -> {
                if (isShowShoppingCart()) {
                    return
                }
                SettingsCommonGoodsActivity.start(activity)
            }
            R.id.tv_clear -> {
                if (productList.isNotEmpty())
                    showClearDialog()
            }
            // From a sales order, the cart is cached even when empty and returned with RESULT_OK
            // for the caller to read. Standalone, an empty cart is refused; otherwise it is cached
            // and a sales order is opened with "parallel".
            R.id.tv_confirm -> {
                if (ll_shopping_cart_bottom.visibility==View.VISIBLE) {
                    showShoppingCartPop(false)
                }
                if (isFromSalesOrder) {
                    val json = JsonUtils.toJson(productList)
                    JsonCacheUtils.saveJsonToCache(this, "productList.json", json)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    if (productList.size <= 0) {
                        ToastUtils.show("请选择商品！")
                        return
                    }
                    val json = JsonUtils.toJson(productList)
                    JsonCacheUtils.saveJsonToCache(this, "productList.json", json)
                    SalesOrderActivityNew.startActivity(this, "parallel")
                }
            }
            // With an empty cart, this only collapses a panel left open. Otherwise it toggles the
            // panel.
            R.id.ll_shopping_cart -> {
                if (productList.isEmpty()){
                    isShowShoppingCart()
                }else{
                    showShoppingCartPop(ll_shopping_cart_bottom.visibility!=View.VISIBLE)
                }
            }
            // Finds the agent page index. Example: common and self on gives page 2. Common on with
            // self off gives 1. Self on with common off gives 1. Only agent gives 0.
            R.id.rl_agent -> {
                if (isShowGoodsCommon && isShowGoodsSelf) {
                    view_pager.currentItem = 2
                } else if (isShowGoodsCommon && isShowGoodsAgent) {
                    view_pager.currentItem = 1
                } else if (isShowGoodsSelf) {
                    view_pager.currentItem = 1
                } else {
                    view_pager.currentItem = 0
                }

            }
            // Self sits on page 1 when the common tab exists, and on page 0 otherwise.
            R.id.rl_self -> {
                if (isShowGoodsCommon) {
                    view_pager.currentItem = 1
                } else {
                    view_pager.currentItem = 0
                }
            }
            R.id.tv_common -> {
                view_pager.currentItem = 0
            }
            R.id.img_bar_code_scan -> {
                ProductCodeScanActivity.start(this)
            }
            R.id.tv_good_more -> {
                if (isShowShoppingCart()) {
                    return
                }
                isSingle = false
                freshSingleMode()
            }
            R.id.tv_good_single -> {
                if (isShowShoppingCart()) {
                    return
                }
                isSingle = true
                freshSingleMode()
            }
        }
    }

    /**
     * super is not called, so nothing is written to outState, including the fragment manager's
     * state.
     */
    override fun onSaveInstanceState(outState: Bundle) {}

    /**
     * Collapses the cart panel if it is open and reports whether it was. Clicks use this as a
     * guard, so the first tap only closes the panel.
     */
    private fun isShowShoppingCart(): Boolean {
        val isShow = ll_shopping_cart_bottom.visibility == View.VISIBLE
        if (isShow) {
            showShoppingCartPop(false)
        }
        return isShow
    }

    companion object {
        /**
         * Starts the screen for a result with the sales order's warehouse, rounding settings and
         * customer. isFromSalesOrder is set to true, so the cart comes from the cache file.
         */
        fun startActivity(activity: Activity, warehouseId: String?, roundingType: String?, roundingMethod: String?, precision: String?, customId: String?) {
            val intent = Intent(activity, GoodsListActivityNew::class.java)
            intent.putExtra("warehouse_id", warehouseId)
            intent.putExtra("rounding_type", roundingType)
            intent.putExtra("rounding_method", roundingMethod)
            intent.putExtra("precision", precision)
            intent.putExtra("customId", customId)
            intent.putExtra("isFromSalesOrder", true)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_GOODS_LIST)
        }

        fun startActivity(activity: Activity, product_list: List<GoodsItem>, warehouseId: String?, roundingType: String?, roundingMethod: String?, precision: String?, customId: String?) {
            val intent = Intent(activity, GoodsListActivityNew::class.java)
            // The list must really be Serializable, for example an ArrayList, or this cast throws.
            intent.putExtra("cart_list", product_list as Serializable)
            intent.putExtra("warehouse_id", warehouseId)
            intent.putExtra("rounding_type", roundingType)
            intent.putExtra("rounding_method", roundingMethod)
            intent.putExtra("precision", precision)
            intent.putExtra("customId", customId)
            intent.putExtra("isFromSalesOrder", true)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_GOODS_LIST)
        }

        /**
         * Starts the standalone flow with a plain startActivity. No result comes back, and confirm
         * opens a new sales order instead.
         */
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, GoodsListActivityNew::class.java)
            intent.putExtra("isFromSalesOrder", false)
            activity.startActivity(intent)
        }
    }
}
