/*
 * Shows a paged, searchable list of the user's saved routes and lets each row be deleted, edited
 * or turned into a new order. Every load goes through onLoad, which reads the page offset from the
 * inherited listData and the current search text, then passes the server page to onLoadSuccess.
 * Typing in the search box, returning from a confirmed delete and the base class's pull-to-refresh
 * all funnel into that one method. The order action turns a route into the price parameters and
 * vehicle that CarServiceConfirmOrderActivity.start takes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarCountPriceParams
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity
import cn.solsarex.android.saas.sales_only.entity.CommonRouteEntity
import cn.solsarex.android.saas.sales_only.entity.LatLonEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.CommonRouteAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_common_route.*

class CommonRouteActivity : PullToRefreshActivity<CommonRouteAdapter, CommonRouteEntity>() {

    companion object {

        /**
         * A null context makes this a no-op because it returns before the Intent is built.
         */
        fun start(context: Activity?) {
            context ?: return
            val intent = Intent(context, CommonRouteActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun onCreateAdapter(): CommonRouteAdapter {
        return CommonRouteAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("常用路线")
        et_search.hint = "搜索路线名称/收货人名称"
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                // Each text change restarts from the first page; the query is not stored here but
                // read from et_search inside onLoad at request time.
                onLoad(false)
            }
        })

        // Only child views registered here reach onItemChildClick, so any new clickable row view
        // must be added to this list.
        adapter.addChildClickViewIds(R.id.iv_delete, R.id.tv_edit, R.id.tv_order)

        tv_add.setOnClickListener { CommonRouteAddActivity.start(this) }
    }

    override fun onLoad(isLoadMore: Boolean) {

        // The offset is captured before the request so the same value can be written back onto the
        // response, whatever start the server returned.
        val start = listData.getPageStart(isLoadMore)
        CarService.getCommonWayList(start, Constant.PAGE_NUM, et_search.text.toString())
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<CommonRouteEntity>>() {

                override fun showPageView(): IPageView? {
                    return this@CommonRouteActivity
                }

                override fun onSucceed(data: ListData<CommonRouteEntity>?) {
                    data?.let {
                        it.start = start
                        onLoadSuccess(it)
                    }
                    // The empty view is set after every successful response, including when data
                    // is null and onLoadSuccess is skipped.
                    adapter.setEmptyView(getEmptyView())
                }
            })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        // The cast relies on this adapter holding only CommonRouteEntity rows, as declared in the
        // class's type parameters.
        val entity = adapter.getItem(position) as CommonRouteEntity
        when (view.id) {
            R.id.iv_delete -> {
                showDeleteDialog(entity.id)
            }
            R.id.tv_edit -> {
                CommonRouteAddActivity.start(this, entity.id)
            }
            R.id.tv_order -> {
                // The route stores the vehicle as flat order_vehicle_* fields, which are copied
                // one by one into a fresh CityCarNewEntity for the confirm screen.
                val vehicle = CityCarNewEntity()
                vehicle.img = entity.order_vehicle_img
                vehicle.id = entity.order_vehicle_id
                vehicle.name = entity.order_vehicle_name
                vehicle.load = entity.load
                vehicle.is_hll_vehicle = entity.is_hll_vehicle
                vehicle.is_ymm_vehicle = entity.is_ymm_vehicle
                vehicle.is_goods_required = entity.is_goods_required
                vehicle.followers = entity.followers
                // The four trailing nulls leave the remaining optional arguments of the confirm
                // screen unset.
                CarServiceConfirmOrderActivity.start(activity, buildParams(entity), vehicle, null, null, null, null)
            }
        }
    }

    private fun showDeleteDialog(id: String) {
        MaterialDialog.Builder(this)
            .title("温馨提示")
            .content("确定删除此常用路线？")
            .positiveText("确定")
            .negativeText("取消")
            .onPositive { _, _ ->
                deleteCommonRoute(id)
            }
            .show()
    }

    private fun deleteCommonRoute(id: String) {
        CarService.deleteCommonRoute(id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object: HttpObserver<Any>() {

                // Returning this activity gives HttpObserver a context for a progress dialog
                // during the delete, unlike the list load, which reports through the page view.
                override fun showProgressDialog(): Context? {
                    return this@CommonRouteActivity
                }

                override fun onSucceed(data: Any?) {
                    ToastUtils.show("删除成功")
                    // After a successful delete the list reloads from the first page rather than
                    // removing the row locally.
                    onLoad(false)
                }
            })
    }

    override fun onCreateContentResId(): Int = R.layout.activity_common_route

    private fun buildParams(item: CommonRouteEntity): CarCountPriceParams {
        val params = CarCountPriceParams()
        val address = item.address
        // The city is taken from the first address only.
        params.city_id = address?.get(0)?.city_id
        params.city_name = address?.get(0)?.city_name
        val vehicleStd = item.vehicle_std
        // When the route has no vehicle standard, params keeps whatever default
        // CarCountPriceParams gives vehicle_std.
        if (!vehicleStd.isNullOrEmpty()) {
            params.vehicle_std = item.vehicle_std
        }

        // This mutates the route's own address objects, attaching a LatLonEntity built from each
        // one's lat and lon, and then hands that same list to addr_info.
        address?.forEach {
            val latLon = LatLonEntity()
            latLon.lat = it.lat
            latLon.lon = it.lon
            it.lat_lon = latLon
        }
        params.addr_info = item.address
        // Coupon, coupon-use and order-time values are fixed strings, not taken from the route.
        params.coupon_id = "0"
        params.is_use_coupon = "1"
        params.order_time = "0"
        return params
    }

    private fun getEmptyView(): View {
        // A new empty view is inflated with no parent on every call, so each successful load
        // replaces the previous one.
        val view: View = View.inflate(this, R.layout.layout_common_empty_view, null)
        val emptyText = view.findViewById<TextView>(R.id.tv_content)
        emptyText.text = "未添加常用路线"
        return view
    }

}
