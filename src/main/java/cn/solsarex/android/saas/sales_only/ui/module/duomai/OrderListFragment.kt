/*
 * Lists the orders of one state tab in a pull-to-refresh page, fetched ten at a time from
 * DuomaiService with an optional date range and search key. On every load, the tab title given to
 * newInstance is turned into a state code, and reload stores new filters before fetching the first
 * page again. Row buttons confirm pickup, cancel the order, or convert its products into goods for
 * a new sales order. Converting needs a default warehouse saved in SpUtils, which settingWarehouse
 * and onActivityResult obtain and store. When confirm or cancel succeeds, DuomaiOrderChangeEvent
 * is posted rather than the list being reloaded here.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.entity.duomai.OrderItem
import cn.solsarex.android.saas.sales_only.event.DuomaiOrderChangeEvent
import cn.solsarex.android.saas.sales_only.service.DuomaiService
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesOrderActivityNew
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonChooseDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonChooseDialog2
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.OrderAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import de.greenrobot.event.EventBus

class OrderListFragment : PullToRefreshFragment<OrderAdapter, OrderItem>() {
    /**
     * These filters start null, so the first load sends no dates or search key. They stay in force
     * across load-more pages until reload replaces them.
     */
    private var mStartDate: String? = null
    private var mEndDate: String? = null
    private var mSearchName: String? = null

    override fun onCreateAdapter(): OrderAdapter {
        return OrderAdapter(list).apply { setMode(1) }
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The start offset comes from the list's paging state, either the first page on refresh or
        // the next one on load more. The page size sent below is 10.
        val start = listData.getPageStart(isLoadMore)
        // For the title 已取消 this gives "4". For 全部, or for no title at all, getState returns an
        // empty string.
        val stateText = "" + getState(arguments?.getString("title"))
        // No specific tab state: query pending, picked up and cancelled orders together
        val state = if (TextUtils.isEmpty(stateText)) "1,2,4" else stateText
        DuomaiService.getOrderList(state, 1, start, 10, mSearchName, mStartDate, mEndDate)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<OrderItem>>() {
                    override fun onSucceed(t: ListData<OrderItem>?) {
                        // The result is tagged with the offset this request used before
                        // onLoadSuccess takes it. The code assumes a successful response is never
                        // null.
                        t!!.start = start
                        onLoadSuccess(t)
                    }

                    override fun showPageView(): IPageView? {
                        return this@OrderListFragment
                    }
                })
    }

    override fun showListEmpty() {
        // When no rows come back, the order-specific empty layout is used instead of the default
        // empty view.
        val view = View.inflate(activity, R.layout.layout_order_empty, null)
        adapter.setEmptyView(view)
    }

    /**
     * Only these exact titles map to a code: 待提货 gives "2", 已提货 gives "1", and 已取消 gives "4". Any
     * other title, including 全部 and null, yields an empty string, which onLoad widens to all three
     * states.
     */
    private fun getState(title: String?): String {
        var state = ""
        if (title != "全部") {
            if (title == "待提货") {
                state = "2"
            } else if (title == "已提货") {
                state = "1"
            } else if (title == "已取消") {
                state = "4"
            }
        }
        return state
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // The adapter delivers child clicks for these three buttons only after they are registered
        // here.
        adapter.addChildClickViewIds(R.id.btn_confirm, R.id.btn_cancel, R.id.btn_convert)
        adapter.setOnItemChildClickListener { adapter1: BaseQuickAdapter<*, *>, view1: View, i: Int ->
            when (view1.id) {
                R.id.btn_confirm -> {
                    val item = list[i]
                    val dialog = CommonChooseDialog2.newInstance("是否确定提货？", "")
                    dialog.show(activity!!.fragmentManager, "dialog")
                    dialog.setRightListener {
                        // The row is taken when the button is tapped, so a reload while the
                        // dialog is open does not change which order is confirmed.
                        confirmOrder(item.order_id!!, item.order_sn!!)
                    }
                }
                R.id.btn_cancel -> {
                    val item = list[i]
                    val dialog = CommonChooseDialog2.newInstance("是否确定取消订单？", "")
                    dialog.show(activity!!.fragmentManager, "dialog")
                    dialog.setRightListener {
                        cancelOrder(item.order_id!!)
                    }
                }
                // Builds sales goods from this row's products alone.
                R.id.btn_convert -> {
                    val goodsList = arrayListOf<GoodsItem>()
                    list[i].product_list?.forEach {
                        // Products whose id is "0" are left out of the conversion.
                        if (it.product_id != "0") {
                            goodsList.add(GoodsItem().apply {
                                product_id = it.product_id
                                name = it.name
                                // When is_fixed is "2", price and weight go through the per-kilo
                                // helpers. When it is "0", the weight is kept and the price is
                                // left blank. Any other value copies both as they are.
                                if (it.is_fixed == "2") {
                                    price = it.toKiloPrice()
                                    weight = it.toKiloWeight()
                                } else if (it.is_fixed == "0") {
                                    price = ""
                                    weight = it.weight
                                } else {
                                    price = it.price
                                    weight = it.weight
                                }
                                amount = it.amount
                                packageValue = it.count
                                ifFixed = it.is_fixed
                            })
                        }
                    }
                    // If no product can be converted, the user only sees a toast. If some can but
                    // no default warehouse is saved, the warehouse prompt opens instead and
                    // nothing is converted, so the button has to be tapped again after a warehouse
                    // is chosen.
                    if (goodsList.size > 0) {
                        if (SpUtils.getString("sp_global_warehouse_id").isNullOrEmpty()) {
                            settingWarehouse()
                        } else
                            activity?.run {
                                SalesOrderActivityNew.startActivity(this, goodsList, true, list[i].order_id)
                            }
                    } else
                        ToastUtils.show("没有可转销售单的商品")
                }
            }
        }
    }

    /**
     * Asks for confirmation before opening the warehouse picker. The choice comes back through
     * onActivityResult under REQUEST_CODE_WAREHOUSE.
     */
    fun settingWarehouse() {
        val dialog = CommonChooseDialog.newInstance("该功能需要设置默认仓库，\n是否设置默认仓库？")
        dialog.setRightListener {
            val intent = Intent(activity, WarehouseListActivity::class.java)
            startActivityForResult(intent, Constant.REQUEST_CODE_WAREHOUSE)
        }
        dialog.show(childFragmentManager, "dialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the picker was cancelled or returned no data, the saved warehouse is left unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                Constant.REQUEST_CODE_WAREHOUSE -> {
                    val warehouse = data.getSerializableExtra("intent_warehouse") as Warehouse
                    // The id and name are saved under the same global keys the convert button
                    // checks, so the next convert tap goes straight on to the sales order.
                    SpUtils.put("sp_global_warehouse_id", warehouse.warehouse_id)
                    SpUtils.put("sp_global_warehouse_name", warehouse.name)
                }
            }
        }
    }

    /**
     * Sends the cancellation. On success it shows a toast and posts DuomaiOrderChangeEvent, and it
     * starts no reload of this list itself.
     */
    internal fun cancelOrder(order_id: String) {
        DuomaiService.cancelOrder(order_id)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("取消成功")
                        EventBus.getDefault().post(DuomaiOrderChangeEvent())
                    }
                })
    }

    /**
     * Confirms pickup with both the order id and the order serial. Success is reported the same
     * way as in cancelOrder.
     */
    internal fun confirmOrder(order_id: String, orderSn: String) {
        DuomaiService.confirmOrder(order_id, orderSn)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("操作成功")
                        EventBus.getDefault().post(DuomaiOrderChangeEvent())
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // The detail screen is opened by order_sn, not by order_id.
        val item = list[position]
        val intent = Intent(activity!!, OrderDetailActivity::class.java)
        intent.putExtra("order_sn", item.order_sn)
        startActivity(intent)
    }

    /**
     * Replaces all three filters, with null clearing a filter, then fetches from the first page.
     * Later load-more calls keep using these filters.
     */
    fun reload(startDate: String?, endDate: String?, key: String?) {
        mStartDate = startDate
        mEndDate = endDate
        mSearchName = key
        onLoad(false)
    }

    companion object {

        /**
         * The title must be one of the strings getState recognises. Otherwise the tab shows orders
         * of all three states.
         */
        fun newInstance(title: String): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }
}
