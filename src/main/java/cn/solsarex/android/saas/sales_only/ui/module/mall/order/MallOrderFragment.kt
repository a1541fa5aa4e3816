/*
 * Shows a paged list of orders that can be switched between three modes held in mType. Modes 1 and
 * 2 share the inherited RecyclerView and are filled by onLoad from two LujiaService queries. Mode
 * 3 hides that list and shows four ServiceOrderFragment pages in a ViewPager instead. One
 * OrderFilterParam, searchEntity, carries the search word and filters: the search box, the three
 * dropdowns, OrderFilterActivity results and the mode buttons all write into it, then either call
 * onLoad(false) or, in mode 3, pass it to each page's reLoad. Row buttons open confirmation
 * dialogs whose confirm runs a cancel, ship or delete request and reloads the list on success.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.solsarex.android.common.http.flowable.ResponseTransformer.transform
import cn.solsarex.android.common.ui.fragment.ListFragment
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ItemSelect
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderFilterParam
import cn.solsarex.android.saas.sales_only.service.LujiaService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonChooseDialog
import cn.solsarex.android.saas.sales_only.ui.view.pop.SpinnerPop_Common
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.ItemSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ViewPagerAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.lujia.OrderAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.SlidingTabLayout

import io.reactivex.rxjava3.core.Flowable

/**
 * list, listData and adapter are used here without being declared, so they come from ListFragment.
 * This class only chooses which request fills them and how the filters change.
 */
class MallOrderFragment : ListFragment<OrderAdapter, OrderData>() {
    /**
     * The mode is 1, 2 or 3, set by the tv_type_self, tv_type_delivery and tv_type_service buttons
     * and by setServiceAttr. onLoad treats every value other than 1 as the second query, so mode 3
     * callers avoid onLoad.
     */
    private var mType = 1
    /**
     * This is a var, not a val, because onActivityResult replaces it with the object returned by
     * the filter screen. Pages built earlier get the new object through reLoad.
     */
    private var searchEntity: OrderFilterParam = OrderFilterParam()
    /**
     * Stays empty until setViewPager first runs, then holds exactly four pages. It is never
     * cleared, so later calls reuse the same pages.
     */
    private val fragmentList = ArrayList<ServiceOrderFragment>()
    /**
     * Tab labels, matched by position to the four pages that setViewPager adds in the same order.
     */
    private val titles = listOf("全部", "待处理", "已拒绝", "已退货")

    override fun onCreateAdapter(): OrderAdapter {
        return OrderAdapter(list)
    }

    /**
     * Used both for first loads (false) and by the base list's load-more (true). Every refresh in
     * this class passes false.
     */
    override fun onLoad(isLoadMore: Boolean) {
        // The base list data works out the offset: the first page for a refresh, or the next page
        // when loading more.
        val start: Int = listData.getPageStart(isLoadMore)
        // Mode 1 uses the self-order query. Modes 2 and 3 both fall to the push-order query.
        var observable = if (mType == 1) {
            LujiaService.getUserSelfOrderList(start, Constant.PAGE_NUM, searchEntity)
        } else {
            LujiaService.getUserPushOrderList(start, Constant.PAGE_NUM, searchEntity)
        }
        observable.compose(transform<ListData<OrderData>>())
                .flatMap<ListData<OrderData>> { data ->
                    data.start = start
                    // The response gets the offset this request used before it reaches
                    // onLoadSuccess, so the list data reflects the page that was asked for.
                    Flowable.just(data)
                }
                .compose(bindUntilDestroy<ListData<OrderData>>())
                .subscribe(object : HttpObserver<ListData<OrderData>>() {
                    // A null body is ignored, so the list keeps what it showed before.
                    override fun onSucceed(t: ListData<OrderData>?) {
                        t?.let { listData ->
                            onLoadSuccess(listData)
                        }
                    }
                })
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // The filter entry is hidden by default in the shared layout, and this screen turns it on.
        requireView().findViewById<TextView>(R.id.tv_filter).visibility = View.VISIBLE

        requireView().findViewById<ClearEditText>(R.id.et_search).hint = "搜索手机号或订单号"

        requireView().findViewById<TextView>(R.id.tv_filter).setOnClickListener {
            // Sends the current filters and mode to the filter screen. The edited entity comes
            // back under the same extra key in onActivityResult.
            startActivityForResult(Intent(context, OrderFilterActivity::class.java).apply {
                putExtra("intent_search_entity", searchEntity)
                putExtra("mType", mType)
            }, Constant.REQUEST_CODE_SEARCH_FILTER)
        }

        // Only these four row views reach onItemChildClick. Any new row button must be added here
        // too.
        adapter.addChildClickViewIds(R.id.img_action1, R.id.img_action2, R.id.tv_service, R.id.tv_del)

        // initEvent must run last: it attaches the search watcher before it may call
        // setServiceAttr, which changes the search text.
        initEvent()
    }

    private fun initEvent() {
        requireView().findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            // Fires on every text change, so each keystroke sends a new request. In mode 1 or 2
            // with "abc" typed, word becomes "abc" and page one is reloaded.
            override fun onTextChange(s: CharSequence) {
                searchEntity.word = s.toString()
                // In mode 3 the pager may not exist yet (for example, when setServiceAttr sets the
                // text), so it is built first and then all four pages reload.
                if (mType==3) {
                    setViewPager()
                    fragmentList.forEach {
                        it.reLoad(searchEntity)
                    }
                } else {
                    onLoad(false)
                }
            }
        })

        // Pressing the tab that is already active does nothing, so filters and the list stay as
        // they are.
        requireView().findViewById<RoundTextView>(R.id.tv_type_self).setOnClickListener {
            if (mType != 1) {
                mType = 1
                normalTabUi()
                requireView().findViewById<RoundTextView>(R.id.tv_type_self).setTextColor(Color.parseColor("#ffffff"))
                requireView().findViewById<RoundTextView>(R.id.tv_type_self).setRvBackgroundColor(Color.parseColor("#f40c0c"))
                // The pay-type dropdown is shown only in mode 1. The delivery tab hides it.
                requireView().findViewById<LinearLayout>(R.id.view_pay_type).visibility = View.VISIBLE
                // Switching between modes 1 and 2 clears pay type, pay status and order status but
                // keeps the search word. The filter values of one mode may not be valid in the
                // other.
                resetSearchParam()
                requireView().findViewById<LinearLayout>(R.id.view_tab).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).visibility = View.GONE
                requireView().findViewById<ViewPager>(R.id.view_pager).visibility = View.GONE
                onLoad(false)
            }
        }

        requireView().findViewById<RoundTextView>(R.id.tv_type_delivery).setOnClickListener {
            if (mType != 2) {
                mType = 2
                normalTabUi()
                requireView().findViewById<RoundTextView>(R.id.tv_type_delivery).setTextColor(Color.parseColor("#ffffff"))
                requireView().findViewById<RoundTextView>(R.id.tv_type_delivery).setRvBackgroundColor(Color.parseColor("#f40c0c"))
                requireView().findViewById<LinearLayout>(R.id.view_pay_type).visibility = View.GONE
                resetSearchParam()
                requireView().findViewById<LinearLayout>(R.id.view_tab).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).visibility = View.GONE
                requireView().findViewById<ViewPager>(R.id.view_pager).visibility = View.GONE
                onLoad(false)
            }
        }

        // Unlike the list modes, this keeps the current filters and does not call onLoad. The
        // pages load through reLoad instead.
        requireView().findViewById<RoundTextView>(R.id.tv_type_service).setOnClickListener {
            if (mType != 3) {
                mType = 3
                normalTabUi()
                requireView().findViewById<RoundTextView>(R.id.tv_type_service).setTextColor(Color.parseColor("#ffffff"))
                requireView().findViewById<RoundTextView>(R.id.tv_type_service).setRvBackgroundColor(Color.parseColor("#f40c0c"))
                // On the first switch fragmentList is still empty, so this loop reaches nothing.
                // The new pages get searchEntity from newInstance inside setViewPager.
                fragmentList.forEach {
                    it.reLoad(searchEntity)
                }
                setViewPager()
                requireView().findViewById<LinearLayout>(R.id.view_tab).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).visibility = View.VISIBLE
                requireView().findViewById<ViewPager>(R.id.view_pager).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<LinearLayout>(R.id.view_pay_type).setOnClickListener {
            // The third ItemSelect argument marks the current choice. "全部" is marked when pay_type
            // is null or empty, which is the state resetSearchParam leaves.
            var datas = ArrayList<ItemSelect>()
            datas.add(ItemSelect("", "全部", searchEntity.pay_type.isNullOrEmpty()))
            datas.add(ItemSelect("1", "收银台支付", searchEntity.pay_type == "1"))
            datas.add(ItemSelect("2", "微信支付", searchEntity.pay_type == "2"))
            datas.add(ItemSelect("17", "线上支付", searchEntity.pay_type == "17"))
            // Type 1 tells showSelectDialog to highlight and write pay_type.
            showSelectDialog(1, datas)
        }

        requireView().findViewById<LinearLayout>(R.id.view_pay_status).setOnClickListener {
            var datas = ArrayList<ItemSelect>()
            datas.add(ItemSelect("", "全部", searchEntity.pay_status.isNullOrEmpty()))
            datas.add(ItemSelect("0", "未付款", searchEntity.pay_status == "0"))
            datas.add(ItemSelect("1", "已付款", searchEntity.pay_status == "1"))
            showSelectDialog(2, datas)
        }

        requireView().findViewById<LinearLayout>(R.id.view_order_status).setOnClickListener {
            var datas = ArrayList<ItemSelect>()
            // The order-status choices depend on the mode. Mode 1 offers four entries with no "1".
            // Other modes offer five, from "0" to "3".
            if (mType==1) {
                datas.add(ItemSelect("", "全部", searchEntity.order_status.isNullOrEmpty()))
                datas.add(ItemSelect("0", "待提货", searchEntity.order_status == "0"))
                datas.add(ItemSelect("2", "已完成", searchEntity.order_status == "2"))
                datas.add(ItemSelect("3", "已取消", searchEntity.order_status == "3"))
            } else {
                datas.add(ItemSelect("", "全部", searchEntity.order_status.isNullOrEmpty()))
                datas.add(ItemSelect("0", "待发货", searchEntity.order_status == "0"))
                datas.add(ItemSelect("1", "已发货", searchEntity.order_status == "1"))
                datas.add(ItemSelect("2", "已完成", searchEntity.order_status == "2"))
                datas.add(ItemSelect("3", "已取消", searchEntity.order_status == "3"))
            }
            showSelectDialog(3, datas)
        }

        // When the fragment is opened with an order number, it starts in mode 3 with that number
        // as the search word.
        if (!arguments?.getString("order_no").isNullOrEmpty()) {
            setServiceAttr(arguments?.getString("order_no"))
        }
    }

    /**
     * Resets all three mode buttons to unselected (red text, no fill). Callers then fill in the
     * chosen one.
     */
    private fun normalTabUi(){
        requireView().findViewById<RoundTextView>(R.id.tv_type_self).setTextColor(Color.parseColor("#f40c0c"))
        requireView().findViewById<RoundTextView>(R.id.tv_type_self).setRvBackgroundColor(0)
        requireView().findViewById<RoundTextView>(R.id.tv_type_delivery).setTextColor(Color.parseColor("#f40c0c"))
        requireView().findViewById<RoundTextView>(R.id.tv_type_delivery).setRvBackgroundColor(0)
        requireView().findViewById<RoundTextView>(R.id.tv_type_service).setTextColor(Color.parseColor("#f40c0c"))
        requireView().findViewById<RoundTextView>(R.id.tv_type_service).setRvBackgroundColor(0)
    }

    /**
     * Null fields match the "全部" entries in the dropdowns, and the labels are reset to match. The
     * search word is left unchanged.
     */
    private fun resetSearchParam(){
        searchEntity.pay_type = null
        searchEntity.pay_status = null
        searchEntity.order_status = null
        requireView().findViewById<TextView>(R.id.tv_pay_type).text = "全部"
        requireView().findViewById<TextView>(R.id.tv_pay_status).text = "全部"
        requireView().findViewById<TextView>(R.id.tv_order_status).text = "全部"
    }

    /**
     * type picks the filter: 1 is pay_type, 2 is pay_status, and any other value is order_status.
     * The item click handler checks for 3 explicitly.
     */
    private fun showSelectDialog(type: Int, datas: MutableList<ItemSelect>) {
        // Highlights the chosen dropdown while the popup is open. The dismiss listener below
        // undoes this.
        if (type == 1) {
            requireView().findViewById<TextView>(R.id.tv_pay_type_label).setTextColor(Color.parseColor("#f40c0c"))
            requireView().findViewById<ImageView>(R.id.img_pay_type).setImageResource(R.mipmap.ic_arrow_up7)
            requireView().findViewById<TextView>(R.id.tv_pay_type).setTextColor(Color.parseColor("#f40c0c"))
        } else if (type == 2) {
            requireView().findViewById<TextView>(R.id.tv_pay_status_label).setTextColor(Color.parseColor("#f40c0c"))
            requireView().findViewById<ImageView>(R.id.img_pay_status).setImageResource(R.mipmap.ic_arrow_up7)
            requireView().findViewById<TextView>(R.id.tv_pay_status).setTextColor(Color.parseColor("#f40c0c"))
        } else {
            requireView().findViewById<TextView>(R.id.tv_order_status_label).setTextColor(Color.parseColor("#f40c0c"))
            requireView().findViewById<ImageView>(R.id.img_order_status).setImageResource(R.mipmap.ic_arrow_up7)
            requireView().findViewById<TextView>(R.id.tv_order_status).setTextColor(Color.parseColor("#f40c0c"))
        }

        val spinnerPop = SpinnerPop_Common(context)
        val adapter = ItemSelectAdapter(datas)
        (spinnerPop.recycler_view.layoutParams as LinearLayout.LayoutParams).height = ViewGroup.LayoutParams.WRAP_CONTENT
        spinnerPop.setAdapter(LinearLayoutManager(context), adapter)
        // The popup is anchored to the filter bar, view_tab.
        spinnerPop.show(requireView().findViewById<LinearLayout>(R.id.view_tab))
        // Writes the chosen id and label for the given type. For example, with type 2 and position
        // 2 from the pay-status list, pay_status becomes "1" and the label becomes "已付款". Then
        // page one reloads and the popup closes.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (type == 1) {
                searchEntity.pay_type = datas[position].id
                requireView().findViewById<TextView>(R.id.tv_pay_type).text = datas[position].name
            } else if (type == 2) {
                searchEntity.pay_status = datas[position].id
                requireView().findViewById<TextView>(R.id.tv_pay_status).text = datas[position].name
            } else if (type == 3) {
                searchEntity.order_status = datas[position].id
                requireView().findViewById<TextView>(R.id.tv_order_status).text = datas[position].name
            }
            // Always calls onLoad, which suits the list modes. The dropdowns sit in view_tab,
            // which mode 3 hides.
            onLoad(false)
            spinnerPop.dismiss()
        }

        // Runs however the popup closes, whether by selection or outside touch, and restores the
        // grey label, down arrow and dark value colour.
        spinnerPop.setOnDismissListener {
            if (type == 1) {
                requireView().findViewById<TextView>(R.id.tv_pay_type_label).setTextColor(Color.parseColor("#888888"))
                requireView().findViewById<ImageView>(R.id.img_pay_type).setImageResource(R.mipmap.ic_arrow_down8)
                requireView().findViewById<TextView>(R.id.tv_pay_type).setTextColor(Color.parseColor("#2f2f2f"))
            } else if (type == 2) {
                requireView().findViewById<TextView>(R.id.tv_pay_status_label).setTextColor(Color.parseColor("#888888"))
                requireView().findViewById<ImageView>(R.id.img_pay_status).setImageResource(R.mipmap.ic_arrow_down8)
                requireView().findViewById<TextView>(R.id.tv_pay_status).setTextColor(Color.parseColor("#2f2f2f"))
            } else {
                requireView().findViewById<TextView>(R.id.tv_order_status_label).setTextColor(Color.parseColor("#888888"))
                requireView().findViewById<ImageView>(R.id.img_order_status).setImageResource(R.mipmap.ic_arrow_down8)
                requireView().findViewById<TextView>(R.id.tv_order_status).setTextColor(Color.parseColor("#2f2f2f"))
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(context, OrderDetailActivity::class.java)
        // The detail screen is opened for a result. It can send back an order_no, which
        // onActivityResult uses to switch to mode 3.
        intent.putExtra("order_id", list[position].order_id)
        intent.putExtra("type", 0)
        startActivityForResult(intent, Constant.REQUEST_LUJIA_ORDER_DETAIL)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.img_action1 -> {
                // Orders with pay_type "1" get the short prompt. All others also mention that the
                // payment will be refunded.
                val tip = if (list[position].pay_type == "1") "是否确定取消订单？" else "是否确定取消订单？\n取消成功付款金额将原路退回"
                val dialog = CommonChooseDialog.newInstance(tip, true, false)
                dialog.setRightListener(object : CommonChooseDialog.PositiveListener {
                    override fun OnClick() {
                        // position is captured when the dialog opens and read again when the user
                        // confirms.
                        cancelOrder(list[position].order_id)
                    }
                })
                dialog.show(childFragmentManager, "dialog")
            }
            R.id.img_action2 -> {
                // This screen's result is handled under REQUEST_LUJIA_ORDER_CHANGE_TO_SELL in
                // onActivityResult.
                ChangeToSaleActivity.start(activity!!, list[position].order_id)
            }
            R.id.tv_service -> {
                val dialog = CommonChooseDialog.newInstance("是否确定发货？", true, false)
                dialog.setRightListener(object : CommonChooseDialog.PositiveListener {
                    override fun OnClick() {
                        sendProduct(list[position].order_id)
                    }
                })
                dialog.show(childFragmentManager, "dialog")
            }
            R.id.tv_del -> {
                val dialog = CommonChooseDialog.newInstance("是否确定删除订单？", true, false)
                dialog.setRightListener(object : CommonChooseDialog.PositiveListener {
                    override fun OnClick() {
                        deleteOrder(list[position].order_id)
                    }
                })
                dialog.show(childFragmentManager, "dialog")
            }
        }
    }

    private fun cancelOrder(order_id: String?) {
        // On success it shows a toast and reloads page one. Failures are left to HttpObserver, and
        // the list is not reloaded.
        LujiaService.cancelOrder(order_id).compose(transform<Any>())
                .compose(bindUntilDestroy<Any>())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("订单已取消")
                        onLoad(false)
                    }
                })
    }

    private fun sendProduct(order_id: String?) {
        // Follows the same pattern as cancelOrder, with a different request and toast.
        LujiaService.sendProduct(order_id).compose(transform<Any>())
                .compose(bindUntilDestroy<Any>())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("操作成功")
                        onLoad(false)
                    }
                })
    }

    private fun deleteOrder(order_id: String?) {
        // Follows the same pattern as cancelOrder. After success, the reload removes the row
        // rather than editing list locally.
        LujiaService.deleteOrder(order_id).compose(transform<Any>())
                .compose(bindUntilDestroy<Any>())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("订单已删除")
                        onLoad(false)
                    }
                })
    }

    /**
     * Public refresh entry point. It does nothing in mode 3, where onLoad would run the list query
     * behind the hidden RecyclerView.
     */
    fun refreshData(){
        if (mType!=3) {
            onLoad(false)
        }
    }

    private fun setViewPager(){
        // Builds the pages only once. The empty check makes repeated calls from the text watcher
        // cheap.
        if(fragmentList.isEmpty()) {
            // The filter values null, "0", "2" and "1" line up with the titles "全部", "待处理", "已拒绝"
            // and "已退货" by position.
            fragmentList.add(ServiceOrderFragment.newInstance(null, searchEntity))
            fragmentList.add(ServiceOrderFragment.newInstance("0", searchEntity))
            fragmentList.add(ServiceOrderFragment.newInstance("2", searchEntity))
            fragmentList.add(ServiceOrderFragment.newInstance("1", searchEntity))
            requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).setTabSpaceEqual(true)
            requireView().findViewById<ViewPager>(R.id.view_pager).adapter = ViewPagerAdapter(activity!!.supportFragmentManager, titles, fragmentList)
            // With four pages the limit is 3, so every page stays alive and each one receives
            // reLoad.
            requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = fragmentList.size - 1
            requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))
        }
    }

    /**
     * Moves the UI into mode 3 like the service button does, but without resetting or reloading
     * directly.
     */
    private fun setServiceAttr(orderNo: String?){
        mType = 3
        normalTabUi()
        requireView().findViewById<RoundTextView>(R.id.tv_type_service).setTextColor(Color.parseColor("#ffffff"))
        requireView().findViewById<RoundTextView>(R.id.tv_type_service).setRvBackgroundColor(Color.parseColor("#f40c0c"))
        requireView().findViewById<LinearLayout>(R.id.view_tab).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(R.id.view_pager).visibility = View.VISIBLE
        // Setting the text triggers the search watcher from initEvent, which stores the word,
        // builds the pager if needed and reloads every page with this order number.
        requireView().findViewById<ClearEditText>(R.id.et_search).setText(orderNo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful filter result with data is used. Cancelled or empty returns leave
        // searchEntity unchanged.
        if (Constant.REQUEST_CODE_SEARCH_FILTER?.equals(requestCode) == true && resultCode == Activity.RESULT_OK && data != null) {
            // A result that carries mType 4 is ignored, and the current filters stay in place.
            if (data.getIntExtra("mType", 1)!=4) {
                // Replaces searchEntity with the returned object, so later dropdown and search
                // edits modify this new object.
                searchEntity = data.getSerializableExtra("intent_search_entity") as OrderFilterParam
                if (mType==3) {
                    fragmentList.forEach {
                        it.reLoad(searchEntity)
                    }
                } else {
                    onLoad(false)
                }
            }
        } else if (Constant.REQUEST_LUJIA_ORDER_DETAIL?.equals(requestCode) == true && resultCode == Activity.RESULT_OK) {
            // An order number from the detail screen switches to mode 3 with that number searched.
            // Otherwise the current list reloads.
            if (!data?.getStringExtra("order_no").isNullOrEmpty()) {
                setServiceAttr(data?.getStringExtra("order_no"))
            } else {
                onLoad(false)
            }
        } else if (Constant.REQUEST_LUJIA_ORDER_CHANGE_TO_SELL?.equals(requestCode) == true && resultCode == Activity.RESULT_OK) {
            onLoad(false)
        }
    }

    /**
     * Returning false turns off resume-time loading. Lists refresh only through the explicit
     * onLoad and reLoad calls in this class.
     */
    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    /**
     * The layout must contain every view id looked up above, including the mode buttons, the
     * filter bar, the tab layout and the view pager.
     */
    override fun onCreateContentResId(): Int {
        return R.layout.frag_mall_order_list
    }
}
