/*
 * Drives the store home screen by loading the store summary first, then either showing setup steps
 * and a one-time guide (no store) or loading share info, order counts and a paged order list. The
 * tab, sort and page state in mType, mSort and mPage is shared by the tab and sort buttons,
 * load-more and the handlers that run after an order action. Each reset of mPage to 1 before
 * loadOrderList replaces the list instead of appending to it. A one-second Handler tick runs while
 * the takable tab has orders. It drops orders whose deadline has passed and cancels them on the
 * server. EventBus events and OK results from the shop setting and scan screens re-enter
 * loadStoreInfo or open order details.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.sharesdk.wechat.moments.WechatMoments
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.entity.duomai.DuomaiInfo
import cn.solsarex.android.saas.sales_only.entity.duomai.OrderItem
import cn.solsarex.android.saas.sales_only.event.AddGoodEvent
import cn.solsarex.android.saas.sales_only.event.DuomaiOrderChangeEvent
import cn.solsarex.android.saas.sales_only.service.DuomaiService
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity
import cn.solsarex.android.saas.sales_only.ui.view.MyLinearLayoutManager
import cn.solsarex.android.saas.sales_only.ui.module.order.good.ProductCodeScanActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonChooseDialog2
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ShopGuideDialog
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.OrderAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.ShareUtil

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chhd.customkeyboard.BottomDialog

import de.greenrobot.event.EventBus

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_duomai_main.*

import okhttp3.ResponseBody

import org.json.JSONObject

/**
 * 多麦首页
 */
class DuomaiMainActivity : ToolbarActivity() {
    /**
     * Request code for the shop setting screen; any OK result with it reloads the store summary in
     * onActivityResult.
     */
    val SHOP_SETTING_REQUEST_CODE = 101
    /**
     * Matched in onRequestPermissionsResult to continue into the scanner once the camera is
     * granted.
     */
    private val SCAN_PERMISSION_REQUEST_CODE = 102
    /**
     * Request code for the scanner; its OK result carries the scanned order sn under the "result"
     * extra.
     */
    private val SCAN_REQUEST_CODE = 103

    /**
     * Latest store summary from loadStoreIndex; null until the first success, and refreshUi does
     * nothing while it is null.
     */
    var mInfo: DuomaiInfo? = null
    /**
     * Set only by refreshUi, false when dm_store_id is "0"; store-gated buttons fall back to the
     * create-shop dialog while it is false.
     */
    var mHasStore = false
    private var mHasGood = false//是否已上架商品
    /**
     * Also picks the state string sent to the server in loadOrderList (0 sends "0", 1 sends "2"),
     * and only tab 0 runs the countdown tick.
     */
    private var mType = 0//0可接订单  1 待处理
    /**
     * Toggled between 1 and 2 by the sort button; 1 shows the down arrow.
     */
    private var mSort = 1
    /**
     * One-based page number; loadOrderList turns it into an offset of (mPage - 1) * mLimit.
     */
    private var mPage = 1
    private var mLimit = 10
    /**
     * Given to the adapter at construction; the code changes this list in place, then notifies
     * mAdapter, and click handlers index it by adapter position.
     */
    var mOrderDatas = ArrayList<OrderItem>()
    private var mAdapter = OrderAdapter(mOrderDatas)
    /**
     * Created with the activity, so mTimeRunnable runs on that thread's looper; every path that
     * schedules the tick removes pending callbacks first.
     */
    private val mHandler = Handler()
    private val permissions = arrayOf(Manifest.permission.CAMERA)
    /**
     * Kept in a field so the button handlers of the settings dialog can dismiss it.
     */
    private var mDialog: AlertDialog? = null
    /**
     * The "data" object of the share-info response; while null, the share button does nothing.
     */
    private var mShareInfo: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duomai_main)
        setToolbarTitle("多麦小店")
        initEvent()
        // Paired with unregister in onDestroy; the two onEventMainThread overloads below receive
        // the order-change and add-good events.
        EventBus.getDefault().register(this)
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_order_empty, null, false))
        // The no-shop panel stays hidden until refreshUi decides from the first store response.
        mViewNoShop.visibility = View.GONE
        mRv.layoutManager = MyLinearLayoutManager(this)
        mRv.adapter = mAdapter
        // Only clicks on these child ids reach the item-child listener set in initEvent.
        mAdapter.addChildClickViewIds(R.id.mTvAndDealOrder, R.id.mTvDealOrder, R.id.mTvCancelOrder2, R.id.mTvCancelOrder, R.id.mTvCall)
        // Starts the load chain; order counts, share info and the list follow only if the response
        // shows a store.
        loadStoreInfo()
    }

    /**
     * 获取分享的地址内容等
     */
    private fun loadShareInfo() {
        // Called only after a store is known to exist; the raw body is parsed by hand instead of
        // going through ResponseTransformer.
        DuomaiService
                .getShareInfo()
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onSucceed(t: ResponseBody?) {
                        t?.let {
                            // The body is read once as a string; getJSONObject throws
                            // JSONException if "data" is absent, so mShareInfo keeps its earlier
                            // value.
                            val res = JSONObject(it.string())
                            mShareInfo = res.getJSONObject("data")
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Removing first keeps at most one pending tick, since onResume can follow a list load
        // that already scheduled one.
        mHandler.removeCallbacks(mTimeRunnable)
        // The countdown only applies to the takable tab and needs at least one order to tick.
        if (mOrderDatas.size > 0 && mType == 0) {
            mHandler.postDelayed(mTimeRunnable, 1000)
        }
    }

    /**
     * Each tick rebuilds the list without expired orders, cancels the expired ones on the server
     * and reschedules itself while orders remain.
     */
    private var mTimeRunnable = object : Runnable {
        override fun run() {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val temp = ArrayList<OrderItem>()
            var refreshAll = false
            for (item in mOrderDatas) {
                // Only state "0" orders with a remaining_time carry a countdown. Every other order
                // is kept without parsing remaining_time.
                if (item.state == "0" && !TextUtils.isEmpty(item.remaining_time)) {
                    // remaining_time is an absolute deadline parsed in the device's default time
                    // zone, not a duration.
                    val date = formatter.parse(item.remaining_time)
                    // With a deadline of 12:00:00 and a current time of 11:59:59.500, 500 ms are
                    // left, which is under 1000, so the order is cancelled and dropped.
                    if (date.time - Date().time < 1000) {
                        // Passing true suppresses the toast; a successful cancel reloads page 1
                        // and the counts, which replaces this list again.
                        cancelOrder(item.order_id!!, true)
                        refreshAll = true
                    } else {
                        temp.add(item)
                    }
                } else {
                    temp.add(item)
                }
            }
            // Replaced in place so the adapter keeps seeing the same list object.
            mOrderDatas.clear()
            mOrderDatas.addAll(temp)
            // With nothing left, a full refresh lets the empty view show, and no new tick is
            // posted until loadOrderList or onResume schedules one.
            if (mOrderDatas.size == 0) {
                mAdapter.notifyDataSetChanged()
            } else {
                if (refreshAll) {
                    // Removed rows change positions, so only a full refresh keeps the rows and
                    // their positions consistent.
                    mAdapter.notifyDataSetChanged()
                } else {
                    // With no removals, every row is rebound with the "payload" marker so
                    // countdown text can update without a full reset.
                    mAdapter.notifyItemRangeChanged(0, mOrderDatas.size, "payload")
                }
                // The tick reschedules itself only while the list is non-empty.
                mHandler.postDelayed(this, 1000)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the tick while the screen is hidden; onResume restarts it.
        mHandler.removeCallbacks(mTimeRunnable)
    }

    override fun onDestroy() {
        // Stops the tick before unregistering so no countdown cancels run after destruction.
        mHandler.removeCallbacks(mTimeRunnable)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 刷新订单列表
     */
    fun onEventMainThread(orderChange: DuomaiOrderChangeEvent) {
        // Resets to page 1 and reruns the whole chain, which ends in loadOrderList when a store
        // exists.
        mPage = 1
        loadStoreInfo()
    }

    /**
     * 加了商品
     */
    fun onEventMainThread(change: AddGoodEvent) {
        // Only the first add reloads; later adds are ignored until refreshUi sets mHasGood from a
        // summary with good_count "0".
        if (!mHasGood) {
            mHasGood = true
            loadStoreInfo()
        }
    }

    /**
     * Fetches the store summary, stores it, redraws through refreshUi and then branches on
     * mHasStore, which refreshUi has just set.
     */
    private fun loadStoreInfo() {
        DuomaiService.loadStoreIndex()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<DuomaiInfo>() {
                    override fun onSucceed(t: DuomaiInfo?) {
                        mInfo = t
                        // Persisted even when dm_store_id is null or "0".
                        SpUtils.put("sp_duomai_store_id", mInfo?.dm_store_id)
                        refreshUi()
                        // Depends on refreshUi running first, because mHasStore comes from the
                        // response just stored.
                        if (mHasStore) {
                            loadShareInfo()
                            loadOrderTotal()
                            loadOrderList()
                        } else {
                            // The guide appears once per install: the flag is set right after
                            // showing it, whether or not the user finishes it.
                            if (SpUtils.getInt("sp_show_duomai_guide", 0) == 0) {
                                val dialog = ShopGuideDialog.getInstance()
                                dialog.show(fragmentManager, "dialog")
                                dialog.setListener(object : ShopGuideDialog.Listener {
                                    override fun onComplete() {
                                        // Finishing the guide opens shop setting without the
                                        // "type" extra that the other entry points pass.
                                        val intent = Intent(activity, ShopSettingActivity::class.java)
                                        startActivityForResult(intent, SHOP_SETTING_REQUEST_CODE)
                                    }
                                })
                                SpUtils.put("sp_show_duomai_guide", 1)
                            }
                        }
                    }
                })
    }

    /**
     * 获取列表上面数据
     */
    private fun loadOrderTotal() {
        // Returns quietly before the first store response or when the summary has no id.
        val storeId = mInfo?.dm_store_id
        if (TextUtils.isEmpty(storeId)) {
            return
        }
        DuomaiService
                .getStoreOrderData(storeId!!)
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onSucceed(t: ResponseBody?) {
                        // Reads the two counts as strings straight into the tab labels, so a count
                        // of 3 shows as "可接订单(3)".
                        val data = JSONObject(t!!.string())
                        val obj = data.getJSONObject("data")
                        val newOrderCount = obj.getString("new_order_count")
                        val pendingOrderCount = obj.getString("pending_order_count")
                        mTvTakable.text = "可接订单($newOrderCount)"
                        mTvNeedDeal.text = "待处理订单($pendingOrderCount)"
                    }
                })
    }

    /**
     * A dm_store_id of "0" means no store: both flags are cleared, the list is hidden and both
     * steps are grey. Otherwise good_count decides between the list and the setup panel with step
     * 1 highlighted.
     */
    internal fun refreshUi() {
        mInfo?.let {
            if (it.dm_store_id == "0") {
                mHasStore = false
                mHasGood = false
                mRv.visibility = View.GONE
                mViewNoShop.visibility = View.VISIBLE
                mTvStep1.setBackgroundResource(R.drawable.bg_gray_strike_radius)
                mTvStep1.setTextColor(Color.parseColor("#2f2f2f"))
                mImgStep1.visibility = View.GONE
                mTvStep2.setBackgroundResource(R.drawable.bg_gray_strike_radius)
                mTvStep2.setTextColor(Color.parseColor("#2f2f2f"))
                mImgStep2.visibility = View.GONE
            } else {
                mHasStore = true
                // Any good_count other than "0", including null, counts as having goods.
                mHasGood = it.good_count != "0"
                if (mHasGood) {
                    mRv.visibility = View.VISIBLE
                    mViewNoShop.visibility = View.GONE
                } else {
                    mViewNoShop.visibility = View.VISIBLE
                    mTvStep1.setBackgroundResource(R.drawable.bg_primary_strike_radius)
                    mTvStep1.setTextColor(Color.parseColor("#26ceb4"))
                    mImgStep1.visibility = View.VISIBLE
                    mTvStep2.setBackgroundResource(R.drawable.bg_gray_strike_radius)
                    mTvStep2.setTextColor(Color.parseColor("#2f2f2f"))
                    mImgStep2.visibility = View.GONE
                }
                // TextUtils.isEmpty is true for null as well as "", so a missing total shows "0".
                if (!TextUtils.isEmpty(it.total_order_amount)) {
                    mTvOrderAmount.text = it.total_order_amount
                } else {
                    mTvOrderAmount.text = "0"
                }
                if (!TextUtils.isEmpty(it.total_order_count)) {
                    mTvOrderCount.text = it.total_order_count
                } else {
                    mTvOrderCount.text = "0"
                }
                if (!TextUtils.isEmpty(it.total_user_count)) {
                    mTvUserCount.text = it.total_user_count
                } else {
                    mTvUserCount.text = "0"
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_duomai_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // menu_more opens the navigation popup and menu_scan starts the scanner directly.
        when (item.itemId) {
            R.id.menu_more -> {
                showMenuDialog()
            }
            R.id.menu_scan -> {
                scan()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showMenuDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_duomai_main_menu, null)
        // Popup is 140dp wide, anchored under the toolbar and moved 10dp left and 20dp up at the
        // right edge.
        val popup = PopupWindow(view, DensityUtil.dip2px(this, 140f), LinearLayout.LayoutParams.WRAP_CONTENT)
        val sale = view.findViewById<View>(R.id.view_sale)
        val main = view.findViewById<View>(R.id.view_main)
        sale.setOnClickListener {
            popup.dismiss()
            val i = Intent(this, MainActivity::class.java)
            // The "open_sale" flag is the only difference from the other entry, which opens
            // MainActivity with no extras.
            i.putExtra("open_sale", true)
            startActivity(i)
        }
        main.setOnClickListener {
            popup.dismiss()
            val i = Intent(this, MainActivity::class.java)
            startActivity(i)
        }
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.showAsDropDown(toolbar, -DensityUtil.dip2px(this, 10f), -DensityUtil.dip2px(this, 20f), Gravity.RIGHT)
    }

    private fun initEvent() {
        img_tip1.setOnClickListener {
            showTipDialog()
        }
        img_tip2.setOnClickListener {
            showTip2Dialog()
        }
        mViewSetting.setOnClickListener {
            val intent = Intent(activity, ShopSettingActivity::class.java)
            // Type 1 tells the setting screen a store exists, 0 that one must be created.
            intent.putExtra("type", if (mHasStore) 1 else 0)
            startActivityForResult(intent, SHOP_SETTING_REQUEST_CODE)
        }
        mViewOrder.setOnClickListener {
            if (mHasStore) {
                startActivity(Intent(activity, DuomaiOrderListActivity::class.java))
            } else {
                showCreateShopDialog()
            }
        }
        mViewGood.setOnClickListener {
            if (mHasStore) {
                startActivity(Intent(activity, GoodManageActivity::class.java))
            } else {
                showCreateShopDialog()
            }
        }
        mViewShare.setOnClickListener {
            if (mHasStore) {
                val info = mShareInfo
                // Does nothing until loadShareInfo has succeeded; getString throws if any of the
                // four keys is missing.
                info?.let {
                    val share = Share()
                    share.title = it.getString("title")
                    share.content = it.getString("content")
                    share.img_url = it.getString("img")
                    share.url = it.getString("url")
                    showShareDialog(share)
                }
            } else {
                showCreateShopDialog()
            }
        }
        mViewTakable.setOnClickListener {
            // Tabs respond only once a store with goods exists; tapping the active tab does
            // nothing, and switching restarts at page 1.
            if (mHasStore && mHasGood) {
                if (mType == 0) return@setOnClickListener
                mType = 0
                mTvTakable.setTextColor(Color.parseColor("#26ceb4"))
                mLineTabable.visibility = View.VISIBLE
                mTvNeedDeal.setTextColor(Color.parseColor("#2f2f2f"))
                mLineNeedDeal.visibility = View.INVISIBLE
                mPage = 1
                loadOrderList()
            }
        }
        mViewNeedDeal.setOnClickListener {
            if (mHasStore && mHasGood) {
                if (mType == 1) return@setOnClickListener
                mType = 1
                mTvNeedDeal.setTextColor(Color.parseColor("#26ceb4"))
                mLineNeedDeal.visibility = View.VISIBLE
                mTvTakable.setTextColor(Color.parseColor("#2f2f2f"))
                mLineTabable.visibility = View.INVISIBLE
                mPage = 1
                loadOrderList()
            }
        }
        mViewSort.setOnClickListener {
            if (mHasStore && mHasGood) {
                // Each tap flips 1 to 2 or 2 to 1, then reloads from page 1 in the new order.
                mSort = if (mSort == 1) 2 else 1
                if (mSort == 1) {
                    mImgSort.setImageResource(R.mipmap.order_down)
                } else {
                    mImgSort.setImageResource(R.mipmap.order_up)
                }
                mPage = 1
                loadOrderList()
            }
        }
        mAdapter.loadMoreModule?.setOnLoadMoreListener(OnLoadMoreListener {
            // Advancing before the load makes loadOrderList append instead of replace.
            mPage++
            loadOrderList()
        })
        mAdapter.setOnItemClickListener { adapter, view, i ->
            val intent = Intent(this, OrderDetailActivity::class.java)
            // The adapter position indexes mOrderDatas directly; order_sn is the key
            // OrderDetailActivity receives.
            intent.putExtra("order_sn", mOrderDatas[i].order_sn)
            startActivity(intent)
        }
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.mTvAndDealOrder -> {
                    // The order id is read when the dialog opens, not when the user confirms.
                    val orderId = mOrderDatas[i].order_id
                    val d = CommonChooseDialog2.newInstance("是否确认接单？", "")
                    d.show(fragmentManager, "dialog")
                    d.setRightListener(object : CommonChooseDialog2.PositiveListener {
                        override fun OnClick() {
                            // The order id is read when the dialog opens, so later list changes
                            // do not change which order is taken.
                            takeOrder(orderId!!)
                        }
                    })
                }
                R.id.mTvDealOrder, R.id.mTvCancelOrder2, R.id.mTvCancelOrder -> {//取消订单
                    // Three different buttons lead to the same cancel confirmation; false means a
                    // toast is shown on success.
                    val orderId1 = mOrderDatas[i].order_id
                    val d = CommonChooseDialog2.newInstance("是否确定取消订单？", "")
                    d.show(fragmentManager, "dialog")
                    d.setRightListener(object : CommonChooseDialog2.PositiveListener {
                        override fun OnClick() {
                            cancelOrder(orderId1!!, false)
                        }
                    })
                }
                R.id.mTvCall -> {//呼叫
                    val info = mOrderDatas[i].dm_user_info
                    // No dialog appears when the order has no user info.
                    info?.let {
                        val phone = it.phone
                        val dialog = CommonChooseDialog2.newInstance("是否拨打电话？", "${it.name} ${it.phone}")
                        dialog.show(fragmentManager, "dialog")
                        dialog.setRightListener(object : CommonChooseDialog2.PositiveListener {
                            override fun OnClick() {
                                // ACTION_DIAL only fills in the dialer, so the call itself needs
                                // the user's tap and no call permission.
                                val intent = Intent(Intent.ACTION_DIAL)
                                intent.data = Uri.parse("tel:$phone")
                                startActivity(intent)
                            }
                        })
                    }
                }
            }
        }
        mTvStep1.setOnClickListener {
            val intent = Intent(activity, ShopSettingActivity::class.java)
            intent.putExtra("type", if (mHasStore) 1 else 0)
            startActivityForResult(intent, SHOP_SETTING_REQUEST_CODE)
        }
        mTvStep2.setOnClickListener {
            // Step 2 is inert until a store exists.
            if (mHasStore) {
                startActivity(Intent(activity, GoodManageActivity::class.java))
            }
        }
    }

    /**
     * Reached only while mHasStore is false, so the extra it passes is 0.
     */
    private fun showCreateShopDialog() {
        val d = CommonChooseDialog2.newInstance("你还没有创建店铺哦~\n请按下面步骤完成店铺的创建", "")
        d.show(activity!!.fragmentManager, "dialog")
        d.setRightListener(object : CommonChooseDialog2.PositiveListener {
            override fun OnClick() {
                val intent = Intent(activity, ShopSettingActivity::class.java)
                intent.putExtra("type", if (mHasStore) 1 else 0)
                startActivityForResult(intent, SHOP_SETTING_REQUEST_CODE)
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from both screens are ignored.
        if (resultCode != RESULT_OK) return
        if (requestCode == SHOP_SETTING_REQUEST_CODE) {
            loadStoreInfo()
        } else if (requestCode == SCAN_REQUEST_CODE) {
            data?.let {
                val result = it.getStringExtra("result")
                // The scanned string is checked as an order first; details open only when that
                // request succeeds, with the same string passed as order_sn.
                DuomaiService
                        .getOrderDetail(result!!)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<OrderItem>() {
                            override fun onSucceed(t: OrderItem?) {
                                val intent = Intent(this@DuomaiMainActivity, OrderDetailActivity::class.java)
                                intent.putExtra("order_sn", result)
                                startActivity(intent)
                            }
                        })
            }
        }
    }

    /**
     * On success, refreshes page 1 of the current tab and the tab counts.
     */
    internal fun takeOrder(orderId: String) {
        DuomaiService
                .takeOrder(orderId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("接单成功")
                        mPage = 1
                        loadOrderList()
                        loadOrderTotal()
                    }
                })
    }

    /**
     * isAuto is true for countdown cancels, which skip the toast; both kinds reload page 1 and the
     * counts.
     */
    internal fun cancelOrder(orderId: String, isAuto: Boolean) {
        DuomaiService
                .cancelOrder(orderId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        if (!isAuto) {
                            ToastUtils.show("取消成功")
                        }
                        mPage = 1
                        loadOrderList()
                        loadOrderTotal()
                    }
                })
    }

    /**
     * WeChat shares as a mini program while Moments sets the platform and uses the regular share;
     * each records its type (1 or 2) and closes the dialog.
     */
    private fun showShareDialog(share: Share) {
        val view = layoutInflater.inflate(R.layout.dialog_share_shop, null)
        val weixin = view.findViewById<View>(R.id.view_weixin)
        val friend = view.findViewById<View>(R.id.view_weixin_circle)
        val cancel = view.findViewById<View>(R.id.view_cancel)
        val dialog = BottomDialog(this, R.style.BottomDialog)
        dialog.setContentView(view)
        weixin.setOnClickListener {
            ShareUtil.shareMiniProgram(share)
            uploadShareRecord(1)
            dialog.dismiss()
        }
        friend.setOnClickListener {
            share.platformName = WechatMoments.NAME
            ShareUtil.share(share)
            uploadShareRecord(2)
            dialog.dismiss()
        }
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * post上传分享的类型
     * type = 1 微信，2朋友圈
     */
    private fun uploadShareRecord(type: Int) {
        // Nothing is done with the result of this request.
        SalesOrderService
                .saveClickShare("6", type)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {

                    }
                })
    }

    /**
     * Tip popup 170 by 42dp with its arrow on the left at a 23dp margin, shown 20dp left of
     * img_tip1.
     */
    private fun showTipDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_order_tip, null)
        val window = PopupWindow(view, DensityUtil.dip2px(this, 170f), DensityUtil.dip2px(this, 42f))
        val tri = view.findViewById<View>(R.id.view_tri)
        val msg = view.findViewById<TextView>(R.id.mTvMsg)
        val params = tri.layoutParams as LinearLayout.LayoutParams
        params.gravity = Gravity.LEFT
        params.leftMargin = DensityUtil.dip2px(this, 23f)
        tri.layoutParams = params
        window.isOutsideTouchable = true
        window.isFocusable = true
        window.showAsDropDown(img_tip1, -DensityUtil.dip2px(this, 20f), 0, Gravity.LEFT)
    }

    /**
     * Same popup with the arrow centred, moved 68dp left so the arrow sits under img_tip2.
     */
    private fun showTip2Dialog() {
        val view = layoutInflater.inflate(R.layout.dialog_order_tip, null)
        val window = PopupWindow(view, DensityUtil.dip2px(this, 170f), DensityUtil.dip2px(this, 42f))
        val tri = view.findViewById<View>(R.id.view_tri)
        val msg = view.findViewById<TextView>(R.id.mTvMsg)
        val params = tri.layoutParams as LinearLayout.LayoutParams
        params.gravity = Gravity.CENTER_HORIZONTAL
        tri.layoutParams = params
        window.isOutsideTouchable = true
        window.isFocusable = true
        window.showAsDropDown(img_tip2, -DensityUtil.dip2px(this, 68f), 0, Gravity.LEFT)
    }

    /**
     *type: 0可接订单；1待处理
     */
    internal fun loadOrderList() {
        // With mPage 3 and mLimit 10 the request asks for offset 20 and 10 rows.
        DuomaiService
                .getOrderList(if (mType == 0) "0" else "2", mSort, (mPage - 1) * mLimit, mLimit)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<OrderItem>>() {
                    override fun onSucceed(t: ListData<OrderItem>?) {
                        // A null response counts as an empty page.
                        val list = t?.list_ ?: ArrayList()
                        // Page 1 replaces the list; later pages append.
                        if (mPage == 1) mOrderDatas.clear()
                        mOrderDatas.addAll(list)
                        mAdapter.notifyDataSetChanged()
                        // An empty first page calls neither end nor complete, leaving only the
                        // empty view.
                        if (mPage == 1 && list.isEmpty()) {
                        } else if (list.size < mLimit) {
                            // A short page, such as 7 of 10, marks the end of the data; a full
                            // page allows another load.
                            mAdapter.loadMoreModule?.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreModule?.loadMoreComplete()
                        }
                        // The tick restarts only on the takable tab; switching to the pending tab
                        // stops it here.
                        mHandler.removeCallbacks(mTimeRunnable)
                        if (mType == 0) {
                            mHandler.postDelayed(mTimeRunnable, 1000)
                        }
                    }
                })
    }

    /**
     * 验证扫一扫权限
     */
    private fun checkScanPermission() {
        // Before Android 6.0 the camera permission is granted at install, so the scanner opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, SCAN_PERMISSION_REQUEST_CODE)
                return
            } else {
                scan()
            }
        } else {
            scan()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == SCAN_PERMISSION_REQUEST_CODE) {
            // Only the camera is requested, so the first result decides.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scan()
            } else {
                val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])
                // A false rationale after denial means the system will not ask again, so only the
                // settings dialog can help.
                if (!showRationale) {
                    showRationale("获取照相机权限", "我们需要获取相机权限，完成扫码功能")
                }
            }
        }
    }

    /**
     * 无法在安卓系统6.0及以上版本申请权限时，引导用户去设置
     */
    protected fun showRationale(title: String, message: String) {
        // The positive button opens this app's details page in system settings through a package
        // URI.
        mDialog = AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message + "\n设置路径：设置->应用->玉米豆->权限")
                .setPositiveButton("去设置") { di, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + activity.packageName)
                    startActivity(intent)
                    mDialog?.dismiss()
                }
                .setNegativeButton("取消") { di, _ -> mDialog?.dismiss() }
                .create()
        mDialog?.show()
    }

    private fun scan() {
        // The result arrives in onActivityResult under SCAN_REQUEST_CODE.
        val intent = Intent(this, ProductCodeScanActivity::class.java)
        startActivityForResult(intent, SCAN_REQUEST_CODE)
    }

    private fun confirmOrder(orderId: String, orderSn: String) {
        // On success, shows a toast, then refreshes the counts and page 1 of the current tab.
        DuomaiService
                .confirmOrder(orderId, orderSn)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("提货成功")
                        loadOrderTotal()
                        mPage = 1
                        loadOrderList()
                    }
                })
    }
}
