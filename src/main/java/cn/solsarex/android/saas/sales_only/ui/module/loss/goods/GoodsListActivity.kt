/*
 * Lets the user pick goods from two tabbed lists ("自营" and "代卖"), keeps a cart of the picked
 * items, and returns that cart to the caller as an activity result. start launches it with a
 * warehouse id, the current selection and a cost-price flag, and onCreate copies these into
 * salesOrderItemList, the one list that the cart adapter, the edit and delete dialogs and the
 * result intent all share. The tab strip and the ViewPager keep each other in step, and the filter
 * label follows the page: "分类" loads and offers categories to the first fragment, and "货主" loads
 * and offers owners to the second. Each cart change ends in freshView, which redraws the cart bar,
 * and deletes and clears also ask the fragments to refresh. Confirm returns salesOrderItemList
 * under "selectedList" with RESULT_OK.
 */
package cn.solsarex.android.saas.sales_only.ui.module.loss.goods

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.ui.widget.FragmentAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.LossGoodCartAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.keyboard.loss.KeyboardHelper_Loss

import com.afollestad.materialdialogs.MaterialDialog
import com.flyco.tablayout.listener.OnTabSelectListener

import kotlinx.android.synthetic.main.activity_goods_view_pager_new.*
import kotlinx.android.synthetic.main.view_toolbar_stock_list.*

class GoodsListActivity : ToolbarActivity() {

    companion object {
        /**
         * The context is cast to Activity, so it must be one, and the caller receives the edited
         * list in its onActivityResult under REQUEST_CODE_GOODS_LIST.
         */
        fun start(context: Context, warehouseId: String?, salesOrderItemList: ArrayList<GoodsItem>,isShowCostPrice:Boolean) {
            val intent = Intent(context, GoodsListActivity::class.java)
            intent.putExtra("warehouseId", warehouseId)
            intent.putExtra("selectedList", salesOrderItemList)
            intent.putExtra("isShowCostPrice", isShowCostPrice)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_GOODS_LIST!!)
        }
    }

    // Built on salesOrderItemList itself, so changes to that list show up after a notify without
    // copying.
    private lateinit var lossGoodCartAdapter:LossGoodCartAdapter;
    private val fragmentList=ArrayList<Fragment>()
    private lateinit var fragmentAdapter: FragmentAdapter
    private val titleList=ArrayList<String>()
    private var warehouseId:String? = null
    // Shared by the cart adapter, the edit and delete dialogs and the result intent; index
    // positions from the adapter map straight into it.
    var salesOrderItemList=ArrayList<GoodsItem>()

    // Cache for the filter dialogs; an empty list means it has not been loaded yet, so the next
    // filter click fetches it from the server.
    private var categoryList=ArrayList<GoodsCategory>()
    private var ownerInfoList=ArrayList<OwnerInfo>()

    // Last chosen row in each filter dialog, passed back as the preselected row when the dialog
    // reopens.
    private var categorySelectIndex=0
    private var ownerSelectIndex=0
    var isShowCostPrice:Boolean=true
    // Holds the most recent edit keyboard so that delete confirmation and board-list results can
    // reach it; null until the first edit.
    private var keyboardHelper: KeyboardHelper_Loss? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_view_pager_new)
        warehouseId = intent.getStringExtra("warehouseId")
        salesOrderItemList.clear()
        // start always supplies this extra; without it, the cast of the null extra would throw.
        salesOrderItemList.addAll(intent.getSerializableExtra("selectedList") as ArrayList<GoodsItem>)
        isShowCostPrice=intent.getBooleanExtra("isShowCostPrice",true);
        setToolbarContainer(LayoutInflater.from(this).inflate(R.layout.view_toolbar_stock_list, null))
        // Titles and fragments are added in the same order: index 0 is the self list and index 1
        // the agent list, and the filter dialogs and onActivityResult depend on these positions.
        titleList.add("自营")
        titleList.add("代卖")
        fragmentList.add(GoodsSelfListFragment.newInstance("自营",warehouseId))
        fragmentList.add(GoodsAgentListFragment.newInstance("代卖",warehouseId))
        fragmentAdapter= FragmentAdapter(supportFragmentManager,fragmentList)
        view_pager.adapter=fragmentAdapter
        // With two fragments this is 1, so both pages stay alive while switching, and the casts
        // and filter calls on them reach live fragments.
        view_pager.offscreenPageLimit=fragmentList.size-1
        segment_tab_layout.setTabData(titleList.toTypedArray())
        segment_tab_layout.setOnTabSelectListener(object :OnTabSelectListener{
            override fun onTabReselect(position: Int) {
            }

            // Tab selection moves the pager, and onPageSelected below moves the tab, so a swipe or
            // a tap both leave tab, page and filter label in agreement.
            override fun onTabSelect(position: Int) {
                view_pager.currentItem=position;
                if(fragmentList.get(position) is GoodsSelfListFragment){
                    filter.text="分类"
                }else{
                    filter.text="货主"
                }
            }

        })
        fragmentAdapter= FragmentAdapter(supportFragmentManager,fragmentList)
        view_pager.adapter=fragmentAdapter
        view_pager.offscreenPageLimit=fragmentList.size-1
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                segment_tab_layout.currentTab=position;
                if(fragmentList.get(position) is GoodsSelfListFragment){
                    filter.text="分类"
                }else{
                    filter.text="货主"
                }
            }

        })
        // Sets the label for the first page, because no selection event fires for the page shown
        // on open.
        if(fragmentList.get(0) is GoodsSelfListFragment){
            filter.text="分类"
        }else{
            filter.text="货主"
        }
        iv_back.setOnClickListener {
            finish() }
        // The label text serves as the record of the current page: "分类" means categories for
        // fragment 0, and anything else means owners for fragment 1.
        filter.setOnClickListener {
            if(filter.text=="分类"){
                if (categoryList.isEmpty()){
                    loadCategoryList(warehouseId)
                }else{
                    showCategoryListDialog(categoryList)
                }
            }else{
                if (ownerInfoList.isEmpty()){
                    loadOwnerInfoList(warehouseId)
                }else{
                    showOwnerInfoListDialog(ownerInfoList)
                }
            }
        }

        rcy_shopping_cart.layoutManager=LinearLayoutManager(this)
        lossGoodCartAdapter= LossGoodCartAdapter(salesOrderItemList)
        lossGoodCartAdapter.isShowCostPrice = isShowCostPrice
        rcy_shopping_cart.adapter=lossGoodCartAdapter
        (rcy_shopping_cart.layoutParams as LinearLayout.LayoutParams).height = UiUtils.dp2px(64f) * 4 + UiUtils.dp2px(64f) / 2
        lossGoodCartAdapter.addChildClickViewIds(R.id.content,R.id.iv_shopping_cart_delete)
        lossGoodCartAdapter.setOnItemChildClickListener { adapter, view, position ->
            if(view.id==R.id.content){
                // The adapter position indexes salesOrderItemList directly because the adapter
                // wraps that same list.
                var goodsItem=salesOrderItemList[position]
                showGoodEditDialog(goodsItem, position)
            }else if(view.id==R.id.iv_shopping_cart_delete){
                showDeleteDialog(position)
            }
        }
        // With an empty cart, a click only closes the panel if it is open; otherwise it toggles
        // the panel based on its current visibility.
        ll_shopping_cart.setOnClickListener {
            if (salesOrderItemList.isEmpty()) {
                isShowShoppingCart()
            } else
            {
                showShoppingCartPop(ll_shopping_cart_bottom.visibility != View.VISIBLE)
            }
        }

        tv_clear.setOnClickListener {
            if (salesOrderItemList.isNotEmpty()) {
                showClearDialog()
            }
        }

        // Returns the shared list with all edits, deletes and clears applied, replacing the
        // caller's original selection.
        tv_confirm.setOnClickListener {
            val intent= Intent()
            intent.putExtra("selectedList", salesOrderItemList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Draws the cart bar for the selection passed in through start.
        freshView()
    }

    // Fetches the category statistics for the warehouse, caches them and opens the choice dialog;
    // bindUntilDestroy ties the request to this activity's lifetime.
    private fun loadCategoryList(warehouseId: String?){
        StockService().catStat(warehouseId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object :HttpObserver<List<GoodsCategory>>(){
                override fun onSucceed(r: List<GoodsCategory>?) {
                    // A null body throws before the cache is assigned, so categoryList stays empty
                    // and the next filter click retries the load.
                    r ?: throw NullPointerException()
                    categoryList= r as ArrayList<GoodsCategory>
                    showCategoryListDialog(r)
                }
                override fun showProgressDialog(): Context? = activity

            })
    }

    // Shows category names in list order, so a chosen position indexes the same element of list.
    private fun showCategoryListDialog(list:List<GoodsCategory>){
        var stringList=ArrayList<String>()
        for (goodsCategory in list) {
            stringList.add(goodsCategory.name)
        }
        MaterialDialog.Builder(activity)
            .title("请选择分类")
            .items(stringList)
            .itemsCallbackSingleChoice(categorySelectIndex) { dialog, view, position, text ->
                categorySelectIndex=position
                var fragment:GoodsSelfListFragment=fragmentList[0] as GoodsSelfListFragment
                // Applies the chosen category's cat_id as the filter on the self-list fragment;
                // returning true accepts the choice.
                fragment.setFilterId2(list[categorySelectIndex].cat_id)
                true
            }
            .show()
    }

    // Works like loadCategoryList but for owner statistics, caching into ownerInfoList.
    private fun loadOwnerInfoList(warehouseId: String?){
        StockService().ownerStat(warehouseId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object :HttpObserver<List<OwnerInfo>>(){
                override fun onSucceed(r: List<OwnerInfo>?) {
                    r ?: throw NullPointerException()
                    ownerInfoList= r as ArrayList<OwnerInfo>
                    showOwnerInfoListDialog(r)
                }

                override fun showProgressDialog(): Context? = activity

            })
    }

    private fun showOwnerInfoListDialog(list:List<OwnerInfo>){
        var stringList=ArrayList<String>()
        for (ownerInfo in list) {
            // A null name becomes an empty row so that row positions still line up with list.
            stringList.add(ownerInfo.name ?: "")
        }
        MaterialDialog.Builder(activity)
            .title("请选择货主")
            .items(stringList)
            .itemsCallbackSingleChoice(ownerSelectIndex) { dialog, view, position, text ->
                ownerSelectIndex=position
                var fragment:GoodsAgentListFragment=fragmentList[1] as GoodsAgentListFragment
                // Owner filters always go to the fragment at index 1, the agent list.
                fragment.setFilterId2(list[ownerSelectIndex].owner_id)
                true
            }
            .show()
    }
    // Creates a new keyboard helper on each edit, replacing the previous reference.
    private fun showGoodEditDialog(goodsItem: GoodsItem, position: Int) {
        keyboardHelper = KeyboardHelper_Loss()
        keyboardHelper?.let {
            it.createDialog(this.activity as AppCompatActivity, goodsItem, warehouseId, true,isShowCostPrice)
            it.show()
            it.setOnClickListener(object : KeyboardHelper_Loss.OnClickListener {
                override fun onRemove() {
                    // Remove goes through the same confirmation as the cart's delete icon; on
                    // confirm, that dialog also dismisses this keyboard.
                    showDeleteDialog(position)
                }

                // Replaces the item in place at the same position and ignores a null result; the
                // cart size does not change, so freshView is not needed.
                override fun onConfirm(goodsItem: GoodsItem?) {
                    goodsItem?.let {
                        salesOrderItemList.removeAt(position)
                        salesOrderItemList.add(position, it)
                        lossGoodCartAdapter.notifyDataSetChanged()
                    }
                }

            })
        }
    }
    // Redraws the cart list and bar from salesOrderItemList; with 3 items the badge reads "3" and
    // the bar and confirm button get their active backgrounds, and with none the badge and arrow
    // are hidden.
    fun freshView(){
        lossGoodCartAdapter.notifyDataSetChanged()
        if (salesOrderItemList.isEmpty()) {
            iv_shopping_cart_style.visibility = View.GONE
            tv_shopping_cart_number.visibility = View.GONE
            ll_shopping_cart.setBackgroundResource(R.drawable.shape_rec_c2_r4)
            tv_confirm.setBackgroundResource(R.drawable.shape_rec_c2_r4)
        } else {
            iv_shopping_cart_style.visibility = View.VISIBLE
            iv_shopping_cart_style.setImageResource(R.mipmap.ic_shopping_cart_down)
            tv_shopping_cart_number.visibility = View.VISIBLE
            tv_shopping_cart_number.text = salesOrderItemList.size.toString()
            ll_shopping_cart.setBackgroundResource(R.drawable.shape_rec_a6_r4)
            tv_confirm.setBackgroundResource(R.drawable.shape_rec_f40c0c_r4)
        }
    }
    /**
     * 刷新数据
     */
    private fun notifyFragment() {
        // Only fragments of the GoodsListFragment type are told to reload, so their lists reflect
        // removed or cleared cart items.
        fragmentList.forEach{
            if (it is GoodsListFragment<*>) {
                (it).updateGoodListData()
            }
        }
    }

    // Opens or closes the cart panel; while it is open, a tap on the v_bg background closes it.
    private fun showShoppingCartPop(isShow: Boolean) {
        if (isShow) {
            ll_shopping_cart_bottom.visibility = View.VISIBLE
            iv_shopping_cart_style.setImageResource(R.mipmap.ic_shopping_cart_up)
            v_bg.setOnClickListener { showShoppingCartPop(false) }
        } else {
            ll_shopping_cart_bottom.visibility = View.GONE
            // After closing, the arrow icon is hidden if the cart has become empty, matching what
            // freshView shows for an empty cart.
            if (salesOrderItemList.isEmpty()) {
                iv_shopping_cart_style.visibility = View.GONE
            } else {
                iv_shopping_cart_style.setImageResource(R.mipmap.ic_shopping_cart_down)
            }
        }
    }

    /**
     * 是否显示购物车
     */
    private fun isShowShoppingCart(): Boolean {
        // Closes the panel if it is open and reports whether it was open.
        val isShow = ll_shopping_cart_bottom.visibility == View.VISIBLE
        if (isShow) showShoppingCartPop(false)
        return isShow
    }

    // The position is captured when the dialog opens, and adapter.remove takes the item out of the
    // shared list.
    private fun showDeleteDialog(position: Int) {
        MaterialDialog.Builder(this)
                .title("提示")
                .content("确定删除该商品？")
                .positiveText("确定").negativeText("取消")
                .onPositive { _, _ ->
                    lossGoodCartAdapter.remove(position)
                    // Closes the edit keyboard if this delete came from it.
                    keyboardHelper?.dismiss()
                    notifyFragment()
                    freshView()
                }
                .show()
    }

    private fun showClearDialog() {
        MaterialDialog.Builder(this)
                .title("提示")
                .content("是否清空已选商品？")
                .positiveText("确定").negativeText("取消")
                .onPositive { _, _ ->
                    salesOrderItemList.clear()
                    // Clearing the shared list also empties the adapter's data, so freshView only
                    // needs to redraw.
                    notifyFragment()
                    freshView()
                }
                .show()
    }
    // Handles the board-list result: the three strings go to the open edit keyboard, and the
    // result is forwarded only to the fragment of the page now shown.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_FOR_BOARD_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val boardId = data.getStringExtra("BoardId")
                val boardCount = data.getStringExtra("BoardNumber")
                val costPrice = data.getStringExtra("CostPrice")

                // If no edit keyboard has been opened, keyboardHelper is null and this call is
                // skipped.
                keyboardHelper?.setBoardId(boardId, boardCount, costPrice)
                fragmentList.forEach {
                    // Page 0 forwards only to the self-list fragment and page 1 only to the
                    // agent-list fragment, so exactly one fragment receives the result.
                    if(view_pager.currentItem==0){
                        if(it is GoodsSelfListFragment){
                            (it).onActivityResult(requestCode,resultCode,data)
                        }
                    }else if(view_pager.currentItem==1){
                        if(it is GoodsAgentListFragment){
                            (it).onActivityResult(requestCode,resultCode,data)
                        }
                    }

                }
            }
        }
    }
}
