/*
 * Shows the orders matching a phone number passed in by the caller, and lets staff cancel, ship,
 * delete or convert each order. The phone number is stored once in searchEntity during onInit, and
 * every onLoad sends that same filter to LujiaService. Each action is confirmed in a dialog, sent
 * to the server, and on success followed by onLoad(false), so the list is rebuilt from the first
 * page. A detail screen returning RESULT_OK also triggers a reload, and RESULT_OK is passed back
 * to whoever started this screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderFilterParam
import cn.solsarex.android.saas.sales_only.service.LujiaService
import cn.solsarex.android.saas.sales_only.ui.module.mall.order.ChangeToSaleActivity
import cn.solsarex.android.saas.sales_only.ui.module.mall.order.OrderDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.mall.order.SolitaireOrderDetailActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonChooseDialog
import cn.solsarex.android.saas.sales_only.ui.widget.lujia.OrderAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Flowable

class ScanResultActivity : ListActivity<OrderAdapter, OrderData>() {
    /**
     * This is set only in initToolBarView. If the success callback in onLoad ran before that,
     * reading it would throw UninitializedPropertyAccessException.
     */
    private lateinit var tvTitle: TextView

    /**
     * Holds the filter that is reused across loads. word comes from the intent, and onLoad
     * overwrites the date and status fields on each call.
     */
    private var searchEntity = OrderFilterParam()

    companion object {
        // phoneNumber may be null. It travels under the "phoneNumber" extra and becomes the search
        // word.
        fun start(context: Activity, phoneNumber: String?) {
            context.startActivityForResult(Intent(context, ScanResultActivity::class.java).apply {
                putExtra("phoneNumber", phoneNumber)
            }, Constant.REQUEST_CODE_ORDER_LIST)
        }
    }

    override fun onPrepare(savedInstanceState: Bundle?) {
        super.onPrepare(savedInstanceState)
    }

    override fun onCreateAdapter(): OrderAdapter {
        return OrderAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // The child ids registered here are the ones onItemChildClick handles; a click on any
        // other child view does not reach it.
        searchEntity.word = intent.getStringExtra("phoneNumber")
        adapter.addChildClickViewIds(R.id.tv_cancel, R.id.tv_send_product, R.id.tv_order_to_sale, R.id.tv_delete)
        initToolBarView()
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_scan_result
    }


    override fun onLoad(isLoadMore: Boolean) {
        // The dates and status are reset on every call, so the query always uses no date range and
        // status "0", whatever values were there before.
        searchEntity.beginDate = null
        searchEntity.endDate = null
        searchEntity.order_status = "0"
        val pageStart: Int = listData.getPageStart(isLoadMore)
        // Int.MAX_VALUE is passed as the second argument, alongside the page start that listData
        // computes for this load.
        LujiaService.getMergeSelfOrderList(pageStart, Int.MAX_VALUE, searchEntity)
            .compose(ResponseTransformer.transform())
            .flatMap { laList: ListData<OrderData> ->
                laList.start = pageStart
                return@flatMap Flowable.just(laList)
            }
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<OrderData>>() {
                override fun onSucceed(t: ListData<OrderData>?) {
                    // A null list skips everything below, including onLoadSuccess. An empty list
                    // leaves the title unchanged but still shows a count of 0.
                    t?.list?.let {
                        if (it.isNotEmpty()) {
                            // The title uses the first order's shop_name; a null name becomes an
                            // empty string.
                            tvTitle.text = it[0].shop_name ?: ""
                        }
                        findViewById<TextView>(R.id.tv_num).text = "该客户有${it.size}笔待提货订单"
                        onLoadSuccess(it)
                    }
                }
            })
    }

    private fun initToolBarView() {
        val context = this
        // The inflated toolbar replaces the default one. tvTitle starts empty until the first
        // successful load fills it.
        val toolbar = LayoutInflater.from(context).inflate(R.layout.view_toolbar_solitaire_manager, null).apply {
            tvTitle = findViewById(R.id.tv_title)
            tvTitle.text=""
            findViewById<TextView>(R.id.tv_order).visibility=View.GONE
            val ivBack = findViewById<ImageView>(R.id.tv_back)
            ivBack.setOnClickListener {
                finish()
            }
        }
        setToolbarContainer(toolbar as View, false)
        appBarLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        Intent().apply {
            // Type "2" orders open SolitaireOrderDetailActivity with the id under "orderId". All
            // other orders open OrderDetailActivity under "order_id" with type 2. Both use the
            // request code that onActivityResult checks.
            if (list[position].type == "2") {
                setClass(this@ScanResultActivity, SolitaireOrderDetailActivity::class.java)
                putExtra("orderId", list[position].order_id)
            } else {
                setClass(this@ScanResultActivity, OrderDetailActivity::class.java)
                putExtra("order_id", list[position].order_id)
                putExtra("type", 2)
            }
            startActivityForResult(this, Constant.REQUEST_LUJIA_ORDER_DETAIL)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.tv_cancel -> {
                val dialog = CommonChooseDialog.newInstance(
                    if (list[position].pay_type == "1") "是否确定取消订单？" else "是否确定取消订单？\n取消成功付款金额将原路退回",
                    true, false
                )
                // The order fields are read from list when the user confirms, not when the dialog
                // opens. Type "2" goes to the relay cancel endpoint, everything else to
                // cancelOrder.
                dialog.setRightListener { if (list[position].type == "2") cancelSolitaireOrder(list[position].order_id) else cancelOrder(list[position].order_id) }
                dialog.show(supportFragmentManager, "dialog")

            }
            R.id.tv_delete -> {
                val dialog = CommonChooseDialog.newInstance("是否确定删除订单？", true, false)
                dialog.setRightListener { deleteOrder(list[position].order_id) }
                dialog.show(supportFragmentManager, "dialog")
            }
            R.id.tv_order_to_sale -> {
                // The third argument is true only for type "2" orders.
                ChangeToSaleActivity.start(
                    this,
                    list[position].order_id,
                    list[position].type == "2"
                )
            }
            R.id.tv_send_product -> {
                val dialog = CommonChooseDialog.newInstance("是否确定发货？", true, false)
                // This follows the same type "2" split as cancel, but for shipping.
                dialog.setRightListener { if (list[position].type == "2") sendSolitaireProduct(list[position].order_id) else sendProduct(list[position].order_id) }
                dialog.show(supportFragmentManager, "dialog")
            }
        }
    }

    /**
     * cancelOrder and the four helpers after it share one pattern: call the endpoint, unwrap the
     * response, tie the request to destroy, then on success toast and reload the first page. On
     * failure nothing here reloads.
     */
    private fun cancelOrder(order_id: String?) {
        LujiaService.cancelOrder(order_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("订单已取消")
                    onLoad(false)
                }
            })
    }

    private fun cancelSolitaireOrder(order_id: String?) {
        LujiaService.cancelStoreUserRelayOrder(order_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("订单已取消")
                    onLoad(false)
                }
            })
    }

    private fun sendProduct(order_id: String?) {
        LujiaService.sendProduct(order_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("操作成功")
                    onLoad(false)
                }
            })
    }

    private fun sendSolitaireProduct(order_id: String?) {
        LujiaService.sendStoreUserRelayOrderProduct(order_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("操作成功")
                    onLoad(false)
                }
            })
    }

    private fun deleteOrder(order_id: String?) {
        LujiaService.deleteOrder(order_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("订单已删除")
                    onLoad(false)
                }
            })
    }

    /**
     * Only the detail request code is handled. The reload runs only for RESULT_OK, and setResult
     * lets this screen's own caller know something changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constant.REQUEST_LUJIA_ORDER_DETAIL -> if (resultCode == Activity.RESULT_OK) {
                onLoad(false)
                setResult(Activity.RESULT_OK)
            }
        }
    }
}
