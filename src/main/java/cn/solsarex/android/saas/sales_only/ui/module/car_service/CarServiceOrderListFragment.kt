/*
 * Shows one tab of car service orders as a pull-to-refresh paged list, filtered by the order state
 * the tab title maps to, a search entity and a keyword. Each load sends these filters through
 * CarService.getCarServiceOrderList and passes the page to onLoadSuccess. Buttons on a row start
 * offline payment, online bill payment, copying the order into a new one, or cancelling.
 * Successful cancel and offline-pay requests reload from the first page. The search and word
 * fields are the shared filter state: onInit sets search from arguments, and reload replaces both
 * fields before loading.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarCountPriceParams
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderListEntity
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderListSearchEntity
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity
import cn.solsarex.android.saas.sales_only.entity.DriverBillPayEntity
import cn.solsarex.android.saas.sales_only.entity.LatLonEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.CarServiceOrderListAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Paged order list whose rows carry action buttons; the adapter is built over the base class's
 * list.
 */
class CarServiceOrderListFragment : PullToRefreshFragment<CarServiceOrderListAdapter, CarServiceOrderListEntity>() {
  override fun onCreateAdapter(): CarServiceOrderListAdapter {
    return CarServiceOrderListAdapter(list)
  }

  /**
   * Holds the date and platform filters; onLoad reads it null-safely, so a null search sends null
   * for those parameters.
   */
  private var search: CarServiceOrderListSearchEntity? = null
  /**
   * Keyword filter, public so a host can set it; reload also assigns it.
   */
  var word: String? = null

  override fun onInit(view: View?, savedInstanceState: Bundle?) {
    // Expects the "search" entry that newInstance stores; the cast is to a non-null type.
    search = arguments?.getSerializable("search") as CarServiceOrderListSearchEntity
    // This adapter-specific listener reports a parent row position, and any nested click opens the
    // detail of that parent order.
    adapter.setOnItemChildClickListener(object : CarServiceOrderListAdapter.OnItemChildClickListener {
      override fun onClick(parentPosition: Int, position: Int) {
        val item = adapter.getItem(parentPosition) as CarServiceOrderListEntity
        CarServiceOrderDetailActivity.start(activity, item.id)
      }
    })
    // These ids are the views whose taps reach onItemChildClick below.
    adapter.addChildClickViewIds(R.id.tv_offline_pay, R.id.tv_go_to_pay, R.id.tv_again, R.id.tv_cancel)
  }


  override fun onLoad(isLoadMore: Boolean) {
    // The start offset comes from the base class's list data, depending on whether this is a
    // refresh or a next page.
    val start = listData.getPageStart(isLoadMore)
    val pageSize = Constant.PAGE_NUM

    CarService.getCarServiceOrderList(
      start,
      pageSize,
      getState(),
      word,
      search?.time_type,
      search?.start_date,
      search?.end_date,
      null,
      search?.platform_type
    )
      .compose(ResponseTransformer.transform())
      .compose(bindUntilDestroy())
      .subscribe(object : HttpObserver<ListData<CarServiceOrderListEntity>?>() {
        override fun showPageView(): IPageView {
          return this@CarServiceOrderListFragment
        }

        override fun onSucceed(t: ListData<CarServiceOrderListEntity>?) {
          t?.apply {
            // The returned page is stamped with the offset this request used before it goes to
            // onLoadSuccess.
            this.start = start
            onLoadSuccess(this)
          }
          // Runs after every success, including a null page, and installs a freshly inflated empty
          // view each time.
          adapter.setEmptyView(getEmptyView())
        }
      })
  }

  override fun isOpenResumeLoad() = false

  override fun onCreateContentResId() = R.layout.fragment_car_service_order_list

  /**
   * Replaces both filters and reloads from the first page rather than appending.
   */
  fun reload(search: CarServiceOrderListSearchEntity, word: String?) {
    this.search = search
    this.word = word
    onLoad(false)
  }

  override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    super.onItemChildClick(adapter, view, position)
    val item = adapter.getItem(position) as CarServiceOrderListEntity
    when (view.id) {
      R.id.tv_offline_pay -> showOfflinePayConfirmDialog(item.id)
      R.id.tv_go_to_pay -> billPay(item)
      R.id.tv_again -> copyOrder(item)
      R.id.tv_cancel -> {
        /*如果type不为2，并且 "need_to_cancel_reason" : 1 是 ,*/
        if (item.type == "2") {
          ReasonYmmSelectActivity.start(activity, item.id)
        } else {
          if (item.need_to_cancel_reason == "1") {
            ReasonSelectActivity.start(activity, item.id)
          } else {
            showCancelDialog(item.id)
          }
        }
      }

    }
  }

  override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    super.onItemClick(adapter, view, position)
    val item = adapter.getItem(position) as CarServiceOrderListEntity
    CarServiceOrderDetailActivity.start(activity, item.id)
  }

  // Maps the tab title to the order state filter
  fun getState(): String? {
    // A title outside the three listed ones yields null, so no state filter is sent.
    return when (arguments?.getString("title")) {
      "进行中" -> "1"
      "已完成" -> "2"
      "已取消" -> "3"
      else -> null
    }
  }

  companion object {

    /**
     * Stores the title, which getState reads, and the search entity, which onInit reads.
     */
    fun newInstance(title: String, search: CarServiceOrderListSearchEntity): CarServiceOrderListFragment {
      val fragment = CarServiceOrderListFragment()
      val bundle = Bundle()
      bundle.putString("title", title)
      bundle.putSerializable("search", search)
      fragment.arguments = bundle
      return fragment
    }
  }

  private fun showCancelDialog(orderId: String) {
    val dialog = CommonConfirmDialog.newInstance("", "确定取消订单？", false, 0, "取消订单", "再想想")
    // Requires the fragment to be attached to an activity; otherwise the !! throws.
    dialog.show(activity?.supportFragmentManager!!, "posDialog")
    dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
      override fun onConfirm() {
        cancelOrder(orderId)
      }
    })
  }

  private fun cancelOrder(id: String) {
    // Sends no second value, so the cancel goes out without a reason.
    CarService.cancelOrder(id, null)
      .compose(ResponseTransformer.transform())
      .compose(bindUntilDestroy())
      .subscribe(object : HttpObserver<Any?>() {

        override fun showProgressDialog(): Context? {
          return context
        }

        override fun onSucceed(t: Any?) {
          // Reloads the first page so the cancelled order's new state is shown.
          onLoad(false)
        }

      })

  }

  /**
   * Builds price parameters and a vehicle from an existing order, then opens the confirm screen to
   * place a similar order.
   */
  private fun copyOrder(item: CarServiceOrderListEntity) {
    val params = CarCountPriceParams()
    params.city_id = item.city_id
    params.city_name = item.city_name
    // A null or empty vehicle_std leaves the params default untouched.
    if (item.vehicle_std?.isNotEmpty() == true) {
      params.vehicle_std = item.vehicle_std
    }
    item.addr_info?.apply {
      // Each address's lat_lon is replaced in place with a new LatLonEntity holding the same
      // coordinates; params then shares this same list with the item.
      for (addr in this) {
        val matchLatLonEntity = LatLonEntity()
        matchLatLonEntity.lat = addr.lat_lon?.lat
        matchLatLonEntity.lon = addr.lat_lon?.lon
        addr.lat_lon = matchLatLonEntity
      }
    }
    params.addr_info = item.addr_info
    // These coupon and time values are fixed, not copied from the order.
    params.coupon_id = "0"
    params.set_use_coupon("1")
    params.invoice_type = item.invoice_type
    params.order_time = "0"
    params.tran_type = item.tran_type
    val vehicle = CityCarNewEntity()
    vehicle.img = item.vehicle_image_url
    vehicle.id = item.order_vehicle_id
    vehicle.name = item.vehicle_type_name
    vehicle.load = item.load
    vehicle.set_hll_vehicle(item.is_hll_vehicle())
    vehicle.set_ymm_vehicle(item.is_ymm_vehicle())
    vehicle.set_goods_required(item.is_goods_required())
    vehicle.followers = item.followers
    CarServiceConfirmOrderActivity.start(activity, params, vehicle,
      item.goods_info, item.max_truck_weight, item.cargo_name, item.packing_type)
  }

  private fun billPay(item: CarServiceOrderListEntity) {
    // Sends the unpaid amount as text, and sends "2" as the third argument only for type "2"
    // orders, null otherwise.
    CarService.billPay(item.id, NumberUtils.toString(item.unpaid_price), if (item.type == "2")
      "2" else null)
      .compose(ResponseTransformer.transform())
      .compose(bindUntilDestroy())
      .subscribe(object : HttpObserver<DriverBillPayEntity?>() {

        override fun showProgressDialog(): Context? {
          return context
        }

        override fun onSucceed(t: DriverBillPayEntity?) {
          // The pay page opens only when the response carries a cashier_url; otherwise success
          // does nothing visible.
          t?.cashier_url?.apply {
            PayWebViewActivity.start(context, R.style.AppTheme, this, "账单支付")
          }
        }

      })
  }

  private fun showOfflinePayConfirmDialog(orderId: String) {
    // The second button label is empty; only confirmation triggers the request.
    val dialog = CommonConfirmDialog.newInstance("确定已线下付款？", "请在完成付款后，保留好付款凭证，以便在需要时提供验证。",
      false, 0, "已付款", "")
    dialog.show(activity?.supportFragmentManager!!, "posDialog")
    dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
      override fun onConfirm() {
        // Dismisses the dialog before the request starts, so the progress dialog is not stacked
        // under it.
        dialog.dismiss()
        offlinePay(orderId)
      }
    })
  }

  private fun offlinePay(id: String) {
    CarService.offlinePay(id)
      .compose(ResponseTransformer.transform())
      .compose(bindUntilDestroy())
      .subscribe(object : HttpObserver<Any?>() {

        override fun showProgressDialog(): Context? {
          return context
        }

        override fun onSucceed(t: Any?) {
          // Reloads the first page so the payment state is refreshed.
          onLoad(false)
        }

      })
  }

  private fun getEmptyView(): View {
    // Inflated without a parent, so each call returns a new detached view.
    val emptyView = View.inflate(context, R.layout.layout_common_empty_view, null)
    val emptyTextView: TextView = emptyView.findViewById(R.id.tv_empty_view)
    emptyTextView.text = "暂无数据"
    return emptyView
  }
}
