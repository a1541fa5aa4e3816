/*
 * Shows a seller's order lists in three modes chosen by the top tabs, held in mType. In modes 1
 * and 2 it loads paged OrderData through LujiaService into the list inherited from ListFragment.
 * Mode 3 hides that list and shows a tabbed ViewPager of four SolitaireServiceFragment pages
 * instead. One OrderFilterParam, searchEntity, collects the search word, the dropdown filters and
 * the fields returned by OrderFilterActivity, and each change reloads the list or every page. Row
 * actions (cancel, ship, after-sales) and returning screens report back through onActivityResult,
 * which reloads the data or switches to mode 3.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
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
import cn.solsarex.android.saas.sales_only.ui.widget.ItemSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ViewPagerAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.lujia.OrderAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.rxjava3.core.Flowable

import kotlinx.android.synthetic.main.fragment_solitaire_order_list.*

/**
 * 路加订单
 */
class SolitaireOrderFragment : ListFragment<OrderAdapter, OrderData>() {

    // Mode selector: 1 and 2 use this fragment's own RecyclerView and onLoad, 3 uses the pager
    // pages; it starts at 1, so onInit shows the pay-type filter.
    private var mType = 1
    // One mutable filter object shared by every path: the search box sets word, the dropdown
    // dialogs set pay_type, pay_status and order_status, and onActivityResult copies customer,
    // auditor and date fields into it.
    private var searchEntity: OrderFilterParam = OrderFilterParam()
    // Tab titles line up by index with fragmentList as built in setViewPager, so the tab at index
    // 1 shows the page created with status "0" and the tab at index 3 the page created with "1".
    private val titles: List<String> = listOf("全部", "待处理", "已拒绝", "已退货")
    // Filled once, lazily, by setViewPager; an empty list means the after-sales pager has not been
    // built yet.
    private val fragmentList: ArrayList<SolitaireServiceFragment> = ArrayList()
    override fun onInit(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_filter).visibility = View.VISIBLE
        requireView().findViewById<ClearEditText>(R.id.et_search).hint = "搜索手机号或订单号"
        // The pay-type dropdown is shown only for mode 1, matching what the tab handlers do later.
        if (mType == 1) {
            requireView().findViewById<LinearLayout>(R.id.view_pay_type).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.view_pay_type).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_filter).setOnClickListener {
            val intent = Intent(context, OrderFilterActivity::class.java)
            intent.putExtra("intent_search_entity", searchEntity)
            // The filter screen receives 5 in mode 3 and 4 otherwise; onActivityResult accepts a
            // result only if one of these two values comes back.
            intent.putExtra("mType", if (mType == 3) 5 else 4)
            // The chosen filters arrive in onActivityResult under the same request code and the
            // same extra key.
            startActivityForResult(intent, Constant.REQUEST_CODE_SEARCH_FILTER.toInt())
        }
        initEvent()
    }

    /**
     * 事件集合
     */
    private fun initEvent() {
        // 搜索框输入
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            // Runs on every text change: in mode 3 it makes sure the pages exist and then reloads
            // each one with the updated entity; otherwise it reloads this list from its first
            // page.
            override fun onTextChange(s: CharSequence) {
                searchEntity.word = s.toString()
                if (mType == 3) {
                    setViewPager()
                    fragmentList.forEach { it.reLoad(searchEntity) }
                } else {
                    onLoad(false)
                }
            }
        })

        // RecycleView子控件点击事件
        adapter.addChildClickViewIds(R.id.tv_cancel, R.id.tv_send, R.id.tv_deal_after_sales, R.id.tv_detail)

        // 三个tab切换
        // 营业点自提
        tv_type_self.setOnClickListener {
            // The guard skips the reset and reload when the active tab is tapped again.
            if (mType != 1) {
                mType = 1
                normalTabUi()
                tv_type_self.setTextColor(Color.parseColor("#ffffff"))
                tv_type_self.setRvBackgroundColor(Color.parseColor("#f40c0c"))
                view_pay_type.visibility = View.VISIBLE
                // Clears only the three dropdown filters; the search word and the filter-screen
                // fields are kept across tab switches.
                resetSearchParam()
                view_tab.visibility = View.VISIBLE
                recycler_view.visibility = View.VISIBLE
                tab_layout.visibility = View.GONE
                view_pager.visibility = View.GONE
                // Reloads from the first page with the cleared filters, now against the mode 2 or
                // mode 1 endpoint chosen in onLoad.
                onLoad(false)
            }
        }
        // 你寄我发
        tv_type_delivery.setOnClickListener {
            if (mType != 2) {
                mType = 2
                normalTabUi()
                tv_type_delivery.setTextColor(Color.parseColor("#ffffff"))
                tv_type_delivery.setRvBackgroundColor(Color.parseColor("#f40c0c"))
                view_pay_type.visibility = View.GONE
                resetSearchParam()
                view_tab.visibility = View.VISIBLE
                recycler_view.visibility = View.VISIBLE
                tab_layout.visibility = View.GONE
                view_pager.visibility = View.GONE
                onLoad(false)
            }
        }
        // 售后订单
        tv_type_service.setOnClickListener {
            // Entering mode 3 neither resets the filters nor calls onLoad; pages are created only
            // on first entry and are not reloaded on later entries.
            if (mType != 3) {
                mType = 3
                normalTabUi()
                tv_type_service.setTextColor(Color.parseColor("#ffffff"))
                tv_type_service.setRvBackgroundColor(Color.parseColor("#f40c0c"))
                view_pay_type.visibility = View.GONE
                setViewPager()
                view_tab.visibility = View.GONE
                recycler_view.visibility = View.GONE
                tab_layout.visibility = View.VISIBLE
                view_pager.visibility = View.VISIBLE
            }
        }

        // 支付方式
        view_pay_type.setOnClickListener {
            val itemSelects: MutableList<ItemSelect> = ArrayList()
            // The first entry is checked when no pay type is set; picking it stores its own id,
            // like any other entry.
            itemSelects.add(ItemSelect("", "全部", searchEntity.pay_type.isNullOrEmpty()))
            itemSelects.add(ItemSelect("1", "收银台支付", searchEntity.pay_type == "1"))
            itemSelects.add(ItemSelect("2", "微信支付", searchEntity.pay_type == "2"))
            itemSelects.add(ItemSelect("17", "线上支付", searchEntity.pay_type == "17"))
            showSelectDialog(1, itemSelects)
        }

        // 支付状态
        view_pay_status.setOnClickListener {
            val itemSelects: MutableList<ItemSelect> = ArrayList()
            itemSelects.add(ItemSelect("", "全部", searchEntity.pay_status.isNullOrEmpty()))
            itemSelects.add(ItemSelect("0", "未付款", searchEntity.pay_status == "0"))
            itemSelects.add(ItemSelect("1", "已付款", searchEntity.pay_status == "1"))
            showSelectDialog(2, itemSelects)
        }

        // 订单状态
        view_order_status.setOnClickListener {
            val itemSelects: MutableList<ItemSelect> = ArrayList()
            // Mode 1 offers a shorter status list without the "1" entry; every other mode gets all
            // five choices.
            if (mType == 1) {
                itemSelects.add(ItemSelect("", "全部", searchEntity.order_status.isNullOrEmpty()))
                itemSelects.add(ItemSelect("0", "待提货", searchEntity.order_status == "0"))
                itemSelects.add(ItemSelect("2", "已完成", searchEntity.order_status == "2"))
                itemSelects.add(ItemSelect("3", "已取消", searchEntity.order_status == "3"))
            } else {
                itemSelects.add(ItemSelect("", "全部", searchEntity.order_status.isNullOrEmpty()))
                itemSelects.add(ItemSelect("0", "待发货", searchEntity.order_status == "0"))
                itemSelects.add(ItemSelect("1", "已发货", searchEntity.order_status == "1"))
                itemSelects.add(ItemSelect("2", "已完成", searchEntity.order_status == "2"))
                itemSelects.add(ItemSelect("3", "已取消", searchEntity.order_status == "3"))
            }
            showSelectDialog(3, itemSelects)
        }
    }

    override fun onCreateAdapter(): OrderAdapter {
        return OrderAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The page offset comes from listData, which onLoadSuccess presumably uses to decide
        // whether to replace the rows or append to them.
        val start = listData.getPageStart(isLoadMore)
        // Mode 1 uses the self-relay endpoint; any other mode uses the push-relay one, since
        // onLoad is not reached through the tab handlers in mode 3.
        val flowable = if (mType == 1) {
            LujiaService.getUserSelfRelayOrderList(start, Constant.PAGE_NUM, searchEntity)
        } else {
            LujiaService.getUserPushRelayOrderList(start, Constant.PAGE_NUM, searchEntity)
        }
        flowable
                .compose(ResponseTransformer.transform<ListData<OrderData>>())
                .flatMap {
                    // Stamps the requested offset onto the response so that onLoadSuccess can tell
                    // which page the rows belong to.
                    it.start = start
                    Flowable.just(it)
                }
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<OrderData>>() {
                    override fun onSucceed(t: ListData<OrderData>) {
                        // Set before onLoadSuccess so that the adapter has the current mode when
                        // it binds the new rows.
                        adapter.orderType = mType
                        onLoadSuccess(t)
                    }
                })
    }

    // Paints all three tabs as unselected; every caller then repaints the one it selects.
    private fun normalTabUi() {
        tv_type_self.setTextColor(Color.parseColor("#f40c0c"))
        tv_type_self.setRvBackgroundColor(Color.TRANSPARENT)
        tv_type_delivery.setTextColor(Color.parseColor("#f40c0c"))
        tv_type_delivery.setRvBackgroundColor(Color.TRANSPARENT)
        tv_type_service.setTextColor(Color.parseColor("#f40c0c"))
        tv_type_service.setRvBackgroundColor(Color.TRANSPARENT)
    }

    // Nulls the dropdown filters and resets two of the header labels to the "全部" text.
    private fun resetSearchParam() {
        searchEntity.pay_type = null
        searchEntity.pay_status = null
        searchEntity.order_status = null

        tv_pay_status.text = "全部"
        tv_order_status.text = "全部"
    }

    /**
     * 选择弹框
     * @param type：1- 支付方式，2- 支付状态，3- 订单状态
     */
    private fun showSelectDialog(type: Int, datas: MutableList<ItemSelect>) {
        // Highlights the header of the dropdown being opened; the dismiss listener below undoes
        // this for the same type.
        if (type == 1) {
            tv_pay_type_label.setTextColor(Color.parseColor("#f40c0c"))
            img_pay_type.setImageResource(R.mipmap.ic_arrow_up7)
            tv_pay_type.setTextColor(Color.parseColor("#f40c0c"))
        } else if (type == 2) {
            tv_pay_status_label.setTextColor(Color.parseColor("#f40c0c"))
            img_pay_status.setImageResource(R.mipmap.ic_arrow_up7)
            tv_pay_status.setTextColor(Color.parseColor("#f40c0c"))
        } else {
            tv_order_status_label.setTextColor(Color.parseColor("#f40c0c"))
            img_order_status.setImageResource(R.mipmap.ic_arrow_up7)
            tv_order_status.setTextColor(Color.parseColor("#f40c0c"))
        }
        val popCommon = SpinnerPop_Common(context)
        val myAdapter = ItemSelectAdapter(datas)
        (popCommon.recycler_view.layoutParams as LinearLayout.LayoutParams).height = LinearLayout.LayoutParams.WRAP_CONTENT
        popCommon.setAdapter(LinearLayoutManager(context), myAdapter)
        // 展示PopWindows
        popCommon.show(view_tab)
        // 选择
        myAdapter.setOnItemClickListener { _, _, i ->
            if (type == 1) {
                // Each option carries its filter id, which goes straight into searchEntity and
                // shows the option's name in the header.
                searchEntity.pay_type = datas[i].id
                tv_pay_type.text = datas[i].name
            } else if (type == 2) {
                searchEntity.pay_status = datas[i].id
                tv_pay_status.text = datas[i].name
            } else if (type == 3) {
                searchEntity.order_status = datas[i].id
                tv_order_status.text = datas[i].name
            }
            // Reloads from the first page before dismissing; the dismiss then fires the listener
            // that restores the header colours.
            onLoad(false)
            popCommon.dismiss()
        }
        // 设置Dismiss监听事件
        popCommon.setOnDismissListener {
            // Runs on every dismiss, whether or not an option was picked, so the header never
            // stays highlighted.
            if (type == 1) {
                tv_pay_type_label.setTextColor(Color.parseColor("#888888"))
                img_pay_type.setImageResource(R.mipmap.ic_arrow_down8)
                tv_pay_type.setTextColor(Color.parseColor("#2f2f2f"))
            } else if (type == 2) {
                tv_pay_status_label.setTextColor(Color.parseColor("#888888"))
                img_pay_status.setImageResource(R.mipmap.ic_arrow_down8)
                tv_pay_status.setTextColor(Color.parseColor("#2f2f2f"))
            } else {
                tv_order_status_label.setTextColor(Color.parseColor("#888888"))
                img_order_status.setImageResource(R.mipmap.ic_arrow_down8)
                tv_order_status.setTextColor(Color.parseColor("#2f2f2f"))
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(context, SolitaireOrderDetailActivity::class.java)
        // Opens the detail screen for the tapped order; its result is handled under
        // REQUEST_LUJIA_ORDER_DETAIL in onActivityResult.
        intent.putExtra("orderId", list[position].order_id)
        startActivityForResult(intent, Constant.REQUEST_LUJIA_ORDER_DETAIL.toInt())
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            // 取消订单
            R.id.tv_cancel -> {
                val chooseDialog: CommonChooseDialog
                // Orders with pay_type "1" get the plain prompt; every other pay type adds a line
                // saying the payment goes back the way it came.
                if (list[position].pay_type == "1") {
                    chooseDialog = CommonChooseDialog.newInstance("是否确定取消订单？", true, false)
                } else {
                    chooseDialog = CommonChooseDialog.newInstance("是否确定取消订单？\n取消成功付款金额将原路退回", true, false)
                }
                chooseDialog.setRightListener(object : CommonChooseDialog.PositiveListener {
                    override fun OnClick() {
                        // The row is read when the confirm button is tapped, not when the dialog
                        // opens, so it uses whatever list holds at that moment.
                        cancelOrder(list[position].order_id)
                    }
                })
                chooseDialog.show(childFragmentManager, "dialog")
            }
            // 发货
            R.id.tv_send -> {
                val chooseDialog = CommonChooseDialog.newInstance("是否确定发货？", true, false)
                chooseDialog.setRightListener(object : CommonChooseDialog.PositiveListener {
                    override fun OnClick() {
                        // Same pattern as cancel: the order id is taken from the current list on
                        // confirm.
                        sendProduct(list[position].order_id)
                    }
                })
                chooseDialog.show(childFragmentManager, "dialog")
            }
            // 处理售后订单
            R.id.tv_deal_after_sales -> ChangeToSaleActivity.start(activity!!, list[position].order_id, true)
        }
    }

    /**
     * 取消订单
     */
    private fun cancelOrder(orderId: String?) {
        // On success it shows a toast and reloads the first page, so the cancelled order's new
        // state is fetched from the server.
        LujiaService.cancelStoreUserRelayOrder(orderId)
                .compose(ResponseTransformer.transform<Any>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any) {
                        ToastUtils.show("订单已取消")
                        onLoad(false)
                    }
                })
    }

    /**
     * 发货
     */
    private fun sendProduct(orderId: String?) {
        // Ships the order and, on success, reloads the first page to show its new status.
        LujiaService.sendStoreUserRelayOrderProduct(orderId)
                .compose(ResponseTransformer.transform<Any>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any) {
                        ToastUtils.show("操作成功")
                        onLoad(false)
                    }
                })
    }

    /**
     * 设置ViewPager
     */
    private fun setViewPager() {
        // Builds the pager only once; later calls do nothing, which is why the text watcher can
        // call this on every keystroke.
        if (fragmentList.isEmpty()) {
            // Every page gets the same searchEntity reference and a status of null, "0", "2" or
            // "1", in the order of titles.
            fragmentList.add(0, SolitaireServiceFragment.newInstance(null, searchEntity))
            fragmentList.add(1, SolitaireServiceFragment.newInstance("0", searchEntity))
            fragmentList.add(2, SolitaireServiceFragment.newInstance("2", searchEntity))
            fragmentList.add(3, SolitaireServiceFragment.newInstance("1", searchEntity))
            tab_layout.setTabSpaceEqual(true)
            view_pager.adapter = ViewPagerAdapter(childFragmentManager, titles, fragmentList)
            // With four pages the limit is 3, so all pages stay created and the reLoad loops reach
            // each of them.
            view_pager.offscreenPageLimit = fragmentList.size - 1
            tab_layout.setViewPager(view_pager)
        }
    }

    /**
     * 设置售后Tab
     */
    private fun setServiceAttr(orderNo: String?) {
        // Switches to mode 3 directly, bypassing the tab guard; the pager is not built here.
        mType = 3
        normalTabUi()
        tv_type_service.setTextColor(Color.parseColor("#ffffff"))
        tv_type_service.setRvBackgroundColor(Color.parseColor("#f40c0c"))
        view_tab.visibility = View.GONE
        recycler_view.visibility = View.GONE
        tab_layout.visibility = View.VISIBLE
        view_pager.visibility = View.VISIBLE
        // setText fires the watcher from initEvent, which sets word to orderNo and, now that mType
        // is 3, builds the pages and reloads each one with that number as the search.
        et_search.setText(orderNo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Filter results are accepted only with a non-null intent and RESULT_OK.
        if (data != null && requestCode == Constant.REQUEST_CODE_SEARCH_FILTER.toInt() && resultCode == Activity.RESULT_OK) {
            // Both checks read the same extra with a default of 1, so a result without it is
            // ignored.
            if (data.getIntExtra("mType", 1) == 4 || data.getIntExtra("mType", 1) == 5) {
                val param: OrderFilterParam = data.getSerializableExtra("intent_search_entity") as OrderFilterParam
                // Copies only these six fields, so the search word and the dropdown filters
                // already in searchEntity are kept.
                searchEntity.run {
                    custom_id = param.custom_id
                    custom_name = param.custom_name
                    audit_user_id = param.audit_user_id
                    audit_user_name = param.audit_user_name
                    beginDate = param.beginDate
                    endDate = param.endDate
                }
                // Reloads whichever view is showing: every pager page in mode 3, otherwise this
                // list.
                if (mType == 3) {
                    fragmentList.forEach { it.reLoad(searchEntity) }
                } else {
                    onLoad(false)
                }
            }
        } else if (requestCode == Constant.REQUEST_LUJIA_ORDER_DETAIL.toInt() && resultCode == Activity.RESULT_OK) {
            // If the detail screen returns a non-empty order_no, the fragment jumps to the
            // after-sales tab searching for it; otherwise it just reloads the current list.
            if (!data?.getStringExtra("order_no").isNullOrEmpty()) setServiceAttr(data?.getStringExtra("order_no")) else onLoad(false)
        } else if (requestCode == Constant.REQUEST_LUJIA_ORDER_CHANGE_TO_SELL.toInt() && resultCode == Activity.RESULT_OK) {
            // Coming back with RESULT_OK from the after-sales conversion screen reloads this list
            // from its first page.
            onLoad(false)
        }
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    override fun onCreateContentResId(): Int {
        // This layout supplies every view reached through the synthetic accessors, such as the
        // tabs, the filter bar and the pager.
        return R.layout.fragment_solitaire_order_list
    }
}
