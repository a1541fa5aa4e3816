/*
 * Runs the home screen of the sales app. onCreate checks for an app update, registers for event
 * bus events and starts a Bluetooth serial manager. onLoad then sends a batch of requests whose
 * results are cached in SpUtils preferences and feed the statistics panel, the unread badges, the
 * invite dialog and the function grid. The grid is built only after the system settings request
 * and then the store config request have finished, because initFunc reads values those requests
 * store. Grid taps are gated by the "sp_working" flag, and several entries also need a default
 * warehouse. The update flow downloads the APK on a worker thread and reports back to the UI
 * thread through MyHandler message codes 3, 5 and 6.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.solsarex.android.common.http.AnalysisService
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ProgressActivity
import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.AppVersionEntity
import cn.solsarex.android.saas.sales_only.entity.Function
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.MessageDealParams
import cn.solsarex.android.saas.sales_only.entity.MessageEntity
import cn.solsarex.android.saas.sales_only.entity.MessageNoReadCountEntity
import cn.solsarex.android.saas.sales_only.entity.OwnerSellRelateEntity
import cn.solsarex.android.saas.sales_only.entity.ParallelOrder
import cn.solsarex.android.saas.sales_only.entity.Statistics
import cn.solsarex.android.saas.sales_only.entity.StoreConfigEntity
import cn.solsarex.android.saas.sales_only.entity.SystemConfig
import cn.solsarex.android.saas.sales_only.entity.UserInfo
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.entity.WorkSetting
import cn.solsarex.android.saas.sales_only.entity.duomai.DuomaiInfo
import cn.solsarex.android.saas.sales_only.event.NewOrderEvent
import cn.solsarex.android.saas.sales_only.service.AgentService
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.service.DuomaiService
import cn.solsarex.android.saas.sales_only.service.MessageService
import cn.solsarex.android.saas.sales_only.service.OpenFileService
import cn.solsarex.android.saas.sales_only.service.PayService
import cn.solsarex.android.saas.sales_only.service.StatisticsService
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.service.UserService
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity
import cn.solsarex.android.saas.sales_only.ui.module.complain.ComplainActivity
import cn.solsarex.android.saas.sales_only.ui.module.customer.CustomerManagerListNewActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.CustomerAmountsActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.CustomerAmountsNewActivity
import cn.solsarex.android.saas.sales_only.ui.module.give.GiveOrderActivity
import cn.solsarex.android.saas.sales_only.ui.module.loss.StockLossAddActivity
import cn.solsarex.android.saas.sales_only.ui.module.mall.order.OrderListActivity
import cn.solsarex.android.saas.sales_only.ui.module.mall.scan.ScanActivity
import cn.solsarex.android.saas.sales_only.ui.module.my.MyActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.DesignatesActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesOrderListActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.WeightActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.brevity.SalesBrevityGoodListActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew
import cn.solsarex.android.saas.sales_only.ui.module.returnx.SalesReturnGoodListActivity
import cn.solsarex.android.saas.sales_only.ui.module.returnx.SalesReturnOrderListActivity
import cn.solsarex.android.saas.sales_only.ui.module.settings.MessageSettingActivity
import cn.solsarex.android.saas.sales_only.ui.module.stock.StockHomeActivity_New
import cn.solsarex.android.saas.sales_only.ui.module.summary.SaleSummaryProductActivity
import cn.solsarex.android.saas.sales_only.ui.view.FuncContainerView
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonChooseDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.ClickUtils
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.NumberUtil
import cn.solsarex.android.saas.sales_only.util.RomUtil
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TagAliasOperatorHelper
import cn.solsarex.android.saas.sales_only.util.UartManager
import cn.solsarex.android.saas.sales_only.util.WXUtils

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.saas.event.UartBluetoothSuccess

import de.greenrobot.event.EventBus
import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

import okhttp3.ResponseBody

import org.json.JSONObject

/**
 * 主页
 */
class MainActivity : ProgressActivity() {

    companion object {

        /**
         * Starts the home screen as the root of a fresh task. NEW_TASK plus CLEAR_TASK removes
         * every activity already in the task, so pressing back here leaves the app, and the call
         * also works from a non-activity context.
         */
        fun startMainActivity(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }

    /**
     * These update-dialog views stay null until showUpdateVersionDialog inflates the dialog and
     * assigns them. The download callbacks reach them only through ?. and do nothing if the dialog
     * was never shown.
     */
    private var llMessage: LinearLayout? = null
    private var llProgress: LinearLayout? = null
    private var dialog: DialogPlus? = null
    private var progressBar: ProgressBar? = null
    private var tvDownloadPercent: TextView? = null
    private var tvConfirm: TextView? = null
    private var tvCancel: TextView? = null
    /**
     * Created in onCreate and set to null in onDestroy. The download thread reaches it through ?.,
     * so messages sent after destruction are dropped.
     */
    private var mHandler: MyHandler? = null
    /**
     * Set by checkVersion only when the server reports a new version. checkPermission refuses to
     * start a download while it is empty, and DownloadRunnable opens this URL.
     */
    private var updateUrl: String? = null

    /**
     * Taken from every version check response, whether or not a new version exists. "1" hides the
     * cancel button, makes a finished download reset the dialog instead of closing it, and makes a
     * failed download finish the activity.
     */
    private var forceUpdate: String? = null

    // 是否初始化过功能模块
    private var mHasFuncInit = false

    /**
     * When a result carrying data comes back under this code, onActivityResult continues into
     * openSale.
     */
    private val DUOMAI_REQUEST_CODE = 108

    /**
     * Rebuilt from scratch by initFunc and handed to FuncContainerView. The order of entries is
     * the order the grid receives them.
     */
    private var funcList: ArrayList<Function> = ArrayList()

    /**
     * Created in onCreate and re-initialised whenever a UartBluetoothSuccess event arrives. It is
     * closed in onDestroy.
     */
    private var mUartManager: UartManager? = null

    /**
     * Holds the activity through a WeakReference so that a queued message cannot keep a destroyed
     * activity alive. It is built with no Looper argument in onCreate, so it is bound to the main
     * thread and the download thread can change views only through it. Code 3 means failure, 5
     * means progress with a "read/total" string in obj, and 6 means success. Other codes are
     * ignored.
     */
    private class MyHandler internal constructor(activity: MainActivity) : Handler() {
        internal var mActivity: WeakReference<MainActivity>? = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = mActivity?.get()
            if (activity != null) {
                when (msg.what) {
                    3 -> activity.downloadFail()
                    5 -> activity.updateProgress(msg.obj as String)
                    6 -> activity.downloadSuccess()
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The handler must exist before checkVersion runs, because a download started from the version
     * dialog posts to it. The EventBus registration is paired with the unregister call in
     * onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHandler = MyHandler(this)

        checkVersion()
        EventBus.getDefault().register(this)

        mUartManager = UartManager(this)
        mUartManager?.initBluetooth()
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_main
    }

    override fun isLoadComplete(): Boolean {
        return true
    }

    /**
     * Pads the top bar by the status bar height and falls back to 24dp when the helper reports 0.
     * The new-order banner starts hidden and only a NewOrderEvent of type 1 shows it.
     * Pull-to-refresh re-requests only the statistics, and that request's onSucceed turns the
     * spinner off.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        var statusBarHeight = UiUtils.getStatusBarHeight(this)
        if (statusBarHeight == 0) {
            statusBarHeight = UiUtils.dp2px(24f)
        }
        findViewById<LinearLayout>(R.id.ll_top).setPadding(0, statusBarHeight, 0, 0)
        TagAliasOperatorHelper.setInPutAlias()

        findViewById<CircleImageView>(R.id.iv_user).setOnClickListener {
            val intent = Intent(activity, MyActivity::class.java)
            startActivityForResult(intent, Constant.REQUEST_CODE_FOR_MY)
        }

        findViewById<LinearLayout>(R.id.mViewNewOrder).visibility = View.GONE
        findViewById<ImageView>(R.id.mImgClose).setOnClickListener {
            findViewById<LinearLayout>(R.id.mViewNewOrder).visibility = View.GONE
        }
        //下拉刷新 初始化
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            requestStatisticsData()
        }

        findViewById<TextView>(R.id.tv_home_message).setOnClickListener {
            MessageSettingActivity.start(this)
        }
    }

    /**
     * Guarded by mHasFuncInit, so the store config response that arrives on every onLoad does not
     * rebuild the grid. The flag is cleared after returning from MyActivity or after switching
     * company, so the next onLoad rebuilds it. Item height is the screen height minus the top of
     * rl_function minus 24dp, split into three rows. For example, (1920 - 600 - 72) / 3 = 416 px.
     */
    private fun initFunction() {
        if (mHasFuncInit) return
        initFunc()
        val height = DensityUtil.getHeight()
        val offsetTop = findViewById<RelativeLayout>(R.id.rl_function).top  //获取top距离
        val offsetDip = DensityUtil.dip2px(this, 24f)
        val funcItemHeight = (height - offsetTop - offsetDip) / 3  //item高度
        findViewById<FuncContainerView>(R.id.func_container_view).setData(funcList, findViewById(R.id.swipe_refresh_layout), funcItemHeight)
        findViewById<FuncContainerView>(R.id.func_container_view).onItemClickListener = object : FuncContainerView.OnItemClickListener {
            override fun onItemClick(title: String?) {
                // An item runs if the store is open ("sp_working", written by
                // requestOpenFileState) or if its title is one of the six listed read-only
                // entries. Any other tap while the store is closed only shows the toast. "销售开单",
                // "报损", "赠送" and the rest therefore need the store to be open.
                if (SpUtils.getBoolean("sp_working", false) ||
                        title == "销售历史" || title == "退货历史" || title == "销售退货" || title == "销售报表" || title == "客户对账" || title == "库存查询") {
                    when (title) {
                        "销售开单" -> {
                            openSale()
                        }
                        "销售历史" -> {
                            // isShowWarehouseSelectDialog returns true once it has shown the
                            // warehouse prompt, and then this screen must not open yet. The jump
                            // type passed here (2) matches the branch in onActivityResult that
                            // opens the same screen after a warehouse is chosen. The same pairing
                            // holds for codes 1, 3, 6 and 7.
                            if (!isShowWarehouseSelectDialog(2)) {
                                startActivity(Intent(activity, SalesOrderListActivity::class.java))
                            }
                        }
                        "退货历史" -> {
                            if (!isShowWarehouseSelectDialog(3)) {
                                startActivity(Intent(activity, SalesReturnOrderListActivity::class.java))
                            }
                        }
                        "销售退货" -> {
                            SalesReturnGoodListActivity.start(this@MainActivity)
                        }
                        "销售报表" -> {
                            startActivity(Intent(activity, SaleSummaryProductActivity::class.java))
                        }
                        "报损" -> {
                            if (!isShowWarehouseSelectDialog(6)) {
                                startActivity(Intent(activity, StockLossAddActivity::class.java))
                            }
                        }
                        "赠送" -> {
                            if (!isShowWarehouseSelectDialog(7)) {
                                startActivity(Intent(activity, GiveOrderActivity::class.java))
                            }
                        }
                        "结算明细表" -> {
                            getOwnerSellRelate()
                        }
                        "称重开单" -> {
                            startActivity(Intent(activity, WeightActivity::class.java))
                        }
                        "质量投诉单" -> {
                            startActivity(Intent(activity, ComplainActivity::class.java))
                        }
                        "客户管理" -> {
                            startActivity(Intent(activity, CustomerManagerListNewActivity::class.java))
                        }
                        "库存查询" -> {
                            startActivity(Intent(activity, StockHomeActivity_New::class.java))
                        }
                        "客户对账" -> {
                            // The flag defaults to true, so the newer statement screen opens
                            // unless something else has stored false.
                            if (SpUtils.getBoolean("sp_is_storage_permission_agree", true)) {
                                CustomerAmountsNewActivity.start(this@MainActivity)
                            } else {
                                CustomerAmountsActivity.start(this@MainActivity)
                            }
                        }
                        "订单核销" -> {
                            startActivity(Intent(activity, ScanActivity::class.java))
                        }
                        "订单管理" -> {
                            startActivity(Intent(activity, OrderListActivity::class.java))
                        }
                    }
                } else {
                    ToastUtils.show("门店尚未营业，请到柜台进行开档！")
                }
            }
        }
        // The flag is set only after the data and the click listener are attached, so an early
        // return above leaves the grid eligible for building on the next call.
        mHasFuncInit = true
    }

    /**
     * EventBus delivers this on the main thread because of the method name. Type 1 shows the
     * banner with its text and also updates the count dot. Any other type touches only the dot: it
     * is hidden when the count is exactly "0" and shows the count otherwise. For example, type 2
     * with count "3" shows "3" and leaves the banner as it was.
     */
    fun onEventMainThread(newOrder: NewOrderEvent) {
        if (newOrder.type == 1) {
            findViewById<LinearLayout>(R.id.mViewNewOrder).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mTvNewOrder).text = newOrder.content

            findViewById<TextView>(R.id.mTvDot).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mTvDot).text = newOrder.total_order_count
        } else if (newOrder.total_order_count == "0") {
            findViewById<TextView>(R.id.mTvDot).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.mTvDot).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mTvDot).text = newOrder.total_order_count
        }
    }

    fun onEventMainThread(event: UartBluetoothSuccess) {
        mUartManager?.initBluetooth()
    }

    /**
     * When the existing instance receives an intent with "open_sale" set to true, it goes straight
     * into the same sale flow as the grid entry.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //判断开单
        if (intent != null && intent.getBooleanExtra("open_sale", false)) {
            openSale()
        }
    }

    /**
     * Checks run in a fixed order. A default warehouse is required first (jump type 1). Sell mode
     * "0" uses the brevity list. Otherwise the saved designates list decides: an empty list opens
     * the goods list, and a first entry with empty goodNames clears the saved list and opens the
     * goods list. Any other case opens DesignatesActivity.
     */
    private fun openSale() {
        //判断开单类型
        if (!isShowWarehouseSelectDialog(1)) {
            when {
                "0" == SalesSettingsUtils.getSellMode() -> SalesBrevityGoodListActivity.startActivity(activity)
                returnParallelOrderList().isEmpty() -> GoodsListActivityNew.startActivity(this)
                TextUtils.isEmpty(returnParallelOrderList()[0].goodNames) -> {
                    //相同的商品下
                    val parallelOrder = ArrayList<ParallelOrder>()
                    parallelOrder.clear()
                    // Writes the JSON of an empty list, so returnParallelOrderList returns an
                    // empty list next time and the flow goes straight to the goods list.
                    SpUtils.put("sp_designates_list", JsonUtils.toJson(parallelOrder))
                    GoodsListActivityNew.startActivity(this)
                }
                else -> {
                    //相同的商品不下
                    val intent1 = Intent(activity, DesignatesActivity::class.java)
                    startActivity(intent1)
                }
            }
        }
    }

    /**
     * The requests are independent, and their responses can arrive in any order. The one built-in
     * sequence is requestSystemSettings, then getStoreConfig, then initFunction. The avatar comes
     * from "sp_company_face", which changeCompany rewrites before it calls this method again.
     */
    override fun onLoad() {
        requestSystemSettings()
        requestSalesSettings()
        requestOpenFileState()
        requestStatisticsData()
        getCompanyOnlineState()
        getApplyInviteMessage()
        annualReportCheck()
        getMessageNoReadCount()
        getCarOrderProgressStatus()

        ImageLoader.getInstance().with(this).load(SpUtils.getString("sp_company_face")).into(findViewById(R.id.iv_user))
    }

    //根据账号类型组装首页功能列表
    private fun initFunc() {
        // A user counts as a salesman when the owner sell id is non-empty and not "0". Both roles
        // get the first five entries, customer management, statements and the report. Salesmen add
        // the settlement report. Everyone else adds "赠送" and "报损", plus weighing and complaints
        // when the config flags are "1". For example, a non-salesman with both flags and store
        // config set to "1" gets 5 + 4 + 1 + 2 + 2 = 14 entries.
        val isSaleMan = !SpUtils.getString("sp_owner_sell_id").isNullOrEmpty() && "0" != SpUtils.getString("sp_owner_sell_id")
        funcList.clear()
        funcList.add(Function(R.mipmap.ic_home_sell_add_new, "销售开单", false))
        funcList.add(Function(R.mipmap.ic_home_sell_list, "销售历史"))
        funcList.add(Function(R.mipmap.ic_home_sell_return_order, "销售退货"))
        funcList.add(Function(R.mipmap.ic_home_return_history, "退货历史"))
        funcList.add(Function(R.mipmap.ic_home_stock_list, "库存查询"))
        if (!isSaleMan) {
            funcList.add(Function(R.mipmap.ic_home_give, "赠送"))
            funcList.add(Function(R.mipmap.ic_home_stock_loss, "报损"))
            funcList.add(Function(R.mipmap.ic_home_customer, "客户管理"))
            funcList.add(Function(R.mipmap.ic_home_finance, "客户对账"))
        } else {
            funcList.add(Function(R.mipmap.ic_home_customer, "客户管理"))
            funcList.add(Function(R.mipmap.ic_home_finance, "客户对账"))
        }
        funcList.add(Function(R.mipmap.ic_home_summary_2, "销售报表"))
        if (isSaleMan) {
            //货主显示结算明细表
            funcList.add(Function(R.mipmap.ic_home_owner_settled_detail_report, "结算明细表"))
        } else {
            //可以磅码开单
            if ("1" == SystemSettingsUtils.getConfig()?.hand_user_sell_auth) {
                funcList.add(Function(R.mipmap.ic_home_weight, "称重开单"))
            }
            //可以开启质量投诉
            if (SystemSettingsUtils.getConfig()?.is_open_buy_complain == "1") {
                funcList.add(Function(R.mipmap.ic_home_complain, "质量投诉单"))
            }
        }
        // "sp_store_config" is written by getStoreConfig, whose onFinish runs initFunction, so the
        // value is already stored when this check runs there.
        if (SpUtils.getString("sp_store_config") == "1") {
            //有微商城功能需求开启，再处理，没有的话隐藏。
            funcList.add(Function(R.mipmap.ic_home_mall_order_manage, "订单管理"))
            funcList.add(Function(R.mipmap.ic_home_mall_order_verification, "订单核销"))
        }
    }

    /**
     * Returns an empty list when nothing has been saved, and otherwise parses the stored JSON.
     * openSale calls it up to twice, so each call parses again.
     */
    private fun returnParallelOrderList(): List<ParallelOrder> {
        val jsonParallel = SpUtils.getString("sp_designates_list")
        return if (TextUtils.isEmpty(jsonParallel)) {
            ArrayList()
        } else {
            JsonUtils.parseList(jsonParallel, ParallelOrder::class.java)
        }
    }

    /**
     * Sends two independent requests. Their results are handled by SalesSettingsObserver and
     * ShopSettingsObserver respectively.
     */
    private fun requestSalesSettings() {
        SystemConfigService.getSalesSettings()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(SalesSettingsObserver())

        //商家配置
        SystemConfigService.getShopSet()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(ShopSettingsObserver())
    }

    /**
     * The refresh spinner is switched off only in onSucceed, before the null check, so an empty
     * success still stops it.
     */
    private fun requestStatisticsData() {
        StatisticsService.getStatisticsData()
                .compose(ResponseTransformer.transform<Statistics>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Statistics?>() {
                    override fun onSucceed(t: Statistics?) {
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                        if (t != null) {
                            showStatisticsData(t)
                        }
                    }

                    override fun showToast(): Boolean {
                        return false
                    }
                })
    }

    /**
     * Each figure is formatted by NumberUtil.numberDeal2 before it is shown.
     */
    fun showStatisticsData(data: Statistics) {
        findViewById<TextView>(R.id.tv_total_count).text = NumberUtil.numberDeal2(data.sellCount)
        findViewById<TextView>(R.id.tv_total_amount).text = NumberUtil.numberDeal2(data.sellTotal)
        findViewById<TextView>(R.id.tv_total_amount_received).text = NumberUtil.numberDeal2(data.incomeTotal)
        findViewById<TextView>(R.id.tv_total_amount_owed).text = NumberUtil.numberDeal2(data.owedTotal)
        findViewById<TextView>(R.id.tv_total_amount_floor).text = NumberUtil.numberDeal2(data.floor_amount)
    }

    /**
     * Caches the store's working state and print options in preferences, and "sp_working" then
     * gates grid taps. The open date is written only while the store is working, so a closed store
     * keeps the previous date. showProgressDialog returns this activity for the duration of the
     * request.
     */
    private fun requestOpenFileState() {
        OpenFileService.checkWork()
                .compose(ResponseTransformer.transform<WorkSetting>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<WorkSetting>() {
                    override fun onSucceed(t: WorkSetting?) {
                        if (t != null) {
                            SpUtils.put("sp_working", t.is_work)
                            if (t.is_work) {
                                SpUtils.put("sp_tdate", t.open_date)
                            }
                            SpUtils.put("sp_desk_set", t.has_desk)

                            SpUtils.put("sp_stock_set", t.stock_set)
                            SpUtils.put("sp_tdate_set", t.tdate_set)
                            SpUtils.put("sp_print_set", t.print_set)
                            SpUtils.put("sp_print_num", t.print_num)
                            SpUtils.put("sp_print_commission_set", t.print_commission_set)
                            SpUtils.put("sp_print_price_set", t.print_price_set)
                            SpUtils.put("sp_print_total_set", t.print_total_set)
                            SpUtils.put("sp_print_batch_set", t.print_batch_set)
                            SpUtils.put("sp_print_level_set", t.print_level_set)
                            SpUtils.put("sp_print_source_set", t.print_source_set)
                            SpUtils.put("sp_print_owner_set", t.print_owner_set)
                            SpUtils.put("sp_print_head_set", t.print_head_set)
                            SpUtils.put("sp_print_foot_set", t.print_foot_set)
                            SpUtils.put("sp_is_merge_goods", t.is_merge_goods)
                            SpUtils.put("sp_print_serial", t.print_serial)
                            SpUtils.put("sp_print_tare_set", t.print_tare_set)
                            SpUtils.put("sp_print_type", t.printer_type)
                            SpUtils.put("sp_print_short_name", t.is_show_product_short_name)
                        }
                    }

                    override fun showProgressDialog(): Context? {
                        return this@MainActivity
                    }
                })
    }

    /**
     * 查询 系统设置
     */
    private fun requestSystemSettings() {
        // The config is cached under "system_settings". getStoreConfig is chained in onFinish
        // rather than onSucceed, so system settings have been handled before the grid is built at
        // the end of the store config request.
        SystemConfigService.getSystemSettings()
                .compose(ResponseTransformer.transform<SystemConfig>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SystemConfig?>() {
                    override fun onSucceed(t: SystemConfig?) {
                        if (t != null) {
                            SpUtils.put("system_settings", t)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        getStoreConfig()
                    }
                })
    }

    /**
     * Called from onResume, so the sale edit permission is fetched again every time the screen
     * comes back.
     */
    private fun getSaleEditAuth() {
        SystemConfigService.getSaleAuth()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(SaleEditAuthObserver())
    }


    private fun getCompanyOnlineState() {
        PayService.getCompanyOnlineState()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(CompanyOnlineStateObserver())
    }

    /**
     * Sends the current version name and "1" on EMUI or "0" otherwise. forceUpdate is always taken
     * from the response, but the dialog opens only when have_new is "1".
     */
    private fun checkVersion() {
        UserService.checkVersion(AppUtils.getVersionName(), if (RomUtil.isEmui) "1" else "0")
                .compose(ResponseTransformer.transform<AppVersionEntity>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<AppVersionEntity?>() {
                    override fun onSucceed(t: AppVersionEntity?) {
                        if (t != null) {
                            forceUpdate = t.force_update
                            if (t.have_new == "1") {
                                updateUrl = t.url
                                showUpdateVersionDialog(t)
                            }
                        }
                    }
                })
    }

    /** 查询门店配置 */
    private fun getStoreConfig() {
        // Stores have_store, which is null when the response body is null. initFunction runs in
        // onFinish, which places grid construction last in the settings chain.
        SystemConfigService.getStoreConfig()
                .compose(ResponseTransformer.transform<StoreConfigEntity>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<StoreConfigEntity>() {
                    override fun onSucceed(t: StoreConfigEntity?) {
                        SpUtils.put("sp_store_config", t?.have_store)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        initFunction()
                    }
                })
    }

    /**
     * 更新版本弹窗
     */
    private fun showUpdateVersionDialog(t: AppVersionEntity) {
        // The dialog's views are stored in fields so the download callbacks can switch between the
        // message and progress layouts later. The dialog cannot be cancelled, so only its buttons
        // act on it. A forced update has no cancel button. Confirm does not close the dialog: on
        // EMUI it opens the app market, and on other systems it asks for storage permission and
        // downloads.
        val view = LayoutInflater.from(this@MainActivity)
                .inflate(R.layout.layout_update_version_dialog, null)

        val tvVersionName = view.findViewById<TextView>(R.id.tv_version_name)
        this@MainActivity.llMessage = view.findViewById(R.id.ll_message)
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        this@MainActivity.llProgress = view.findViewById(R.id.ll_progress)
        this@MainActivity.progressBar = view.findViewById(R.id.progress_bar)
        this@MainActivity.tvDownloadPercent = view.findViewById(R.id.tv_download_percent)
        this@MainActivity.tvConfirm = view.findViewById(R.id.tv_confirm)
        this@MainActivity.tvCancel = view.findViewById(R.id.tv_cancel)
        tvVersionName.text = "V" + t.version
        tvMessage.text = t.update_text
        tvCancel?.visibility = if (t.force_update == "1") View.GONE else View.VISIBLE

        dialog = DialogPlus.newDialog(this@MainActivity)
                .setContentHolder(ViewHolder(view))
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setBackgroundColorResId(ContextCompat.getColor(this@MainActivity, R.color.transparent))
                .setOnClickListener { plus, v ->
                    when {
                        v.id == R.id.tv_cancel -> plus.dismiss()
                        v.id == R.id.tv_confirm -> {
                            //华为系统跳转应用市场更新
                            if (RomUtil.isEmui) {
                                RomUtil.jumpMarket(this@MainActivity)
                            } else {
                                // The version id t.id travels through to versionDownloadLog once
                                // the permission is granted.
                                checkPermission(t.id)
                            }
                        }
                    }
                }
                .create()

        dialog?.show()
    }

    //获取到电话的读取状态
    private fun checkReadPhoneState() {
        // The permission result is handled by CheckReadPhoneStateConsumer.
        RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE).subscribe(CheckReadPhoneStateConsumer)
    }


    /**
     * Continues only when the permission is granted and updateUrl is non-empty. A denial leaves
     * the dialog unchanged. On grant it logs the start of the download and swaps the dialog to the
     * progress layout. It also hides both buttons, so the user cannot act until a handler callback
     * restores or closes the dialog, and then starts the download thread.
     */
    private fun checkPermission(id: String?) {
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(b: Boolean?) {
                        if (b == true && !TextUtils.isEmpty(updateUrl)) {
                            versionDownloadLog(id) //记录开始下载
                            llMessage?.visibility = View.GONE
                            llProgress?.visibility = View.VISIBLE
                            tvConfirm?.visibility = View.GONE
                            tvCancel?.visibility = View.GONE
                            Thread(DownloadRunnable()).start()
                        }
                    }
                })
    }

    /**
     * Runs off the main thread and changes views only through mHandler messages. Both the connect
     * and read timeouts are 5 seconds. Only HTTP 200 proceeds, and any other code sends message 3.
     * The file is written to the app's own downloads directory under a fixed name, so each
     * download overwrites the previous one.
     */
    inner class DownloadRunnable : Runnable {
        private var inputStream: InputStream? = null
        private var fos: FileOutputStream? = null

        override fun run() {
            var connection: HttpURLConnection
            try {
                val url = URL(updateUrl)
                connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                //连接
                connection.connect()
                val code = connection.responseCode
                if (code == 200) {
                    val directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    val file = File(directory, "saas.sales.only.apk")
                    inputStream = connection.inputStream
                    // contentLength is -1 when the server sends no length. It is passed unchanged
                    // as the denominator of the progress string.
                    val countSize = connection.contentLength//计算总大小
                    fos = FileOutputStream(file)
                    val bytes = ByteArray(1024)
                    var hasRead = 0
                    var read = inputStream?.read(bytes) ?: -1
                    while (read != -1) {
                        fos?.write(bytes, 0, read)
                        hasRead += read
                        val message = mHandler?.obtainMessage()
                        if (message != null) {
                            message.what = 5
                            // Sends one message per 1024-byte chunk in the form
                            // "hasRead/countSize". For example, "524288/2097152" becomes 25% in
                            // updateProgress.
                            message.obj = hasRead.toString() + "/" + countSize
                            mHandler?.sendMessage(message)
                        }
                        read = inputStream?.read(bytes) ?: -1
                    }
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val uriForFile = FileProvider.getUriForFile(this@MainActivity, "cn.solsarex.android.saas.sales_only.fileProvider", file)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive")
                    } else {
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        intent.setDataAndType(Uri.parse("file:" + file.absolutePath), "application/vnd.android.package-archive")
                    }
                    // Success is posted before the installer opens, so the dialog is reset or
                    // closed regardless of what the install screen does.
                    mHandler?.sendEmptyMessage(6)
                    startActivity(intent)
                } else {
                    mHandler?.sendEmptyMessage(3)
                }
            } catch (e: Exception) {
                // Any exception, such as a malformed URL, a connection failure or a write error,
                // leads to the same failure message as a non-200 response.
                mHandler?.sendEmptyMessage(3)
            } finally {
                // Both streams are closed in finally, whether the download succeeded or failed. A
                // null stream is skipped through ?.
                try {
                    inputStream?.close()
                    fos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * For a forced update the dialog returns to its first state, with the message, progress reset
     * to 0% and only the confirm button. The dialog cannot be dismissed, so the user can only
     * install or download again. For an optional update the dialog is simply closed.
     */
    private fun downloadSuccess() {
        if ("1" == forceUpdate) {
            llMessage?.visibility = View.VISIBLE
            llProgress?.visibility = View.GONE
            progressBar?.progress = 0
            tvDownloadPercent?.text = "0%"
            tvConfirm?.visibility = View.VISIBLE
            tvCancel?.visibility = View.GONE
        } else {
            if (dialog != null && dialog!!.isShowing) {
                dialog?.dismiss()
            }
        }
    }

    /**
     * A failed forced update closes this activity, so the user cannot stay on an outdated build. A
     * failed optional update only closes the dialog.
     */
    private fun downloadFail() {
        ToastUtils.showShort("下载失败，请检查网络设置")
        if ("1" == forceUpdate) {
            finish()
        } else {
            dialog?.dismiss()
        }
    }

    /**
     * Splits the "read/total" string and multiplies the Long read count by 100 before dividing, so
     * large byte counts do not overflow an Int. For example, 524288 × 100 / 2097152 = 25.0, which
     * is shown as "25%" and sets the bar to 25.
     */
    private fun updateProgress(hasWrite: String) {
        val arr = hasWrite.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val precent = (arr[0].toLong() * 100).toFloat() / arr[1].toLong()
        val pos = precent.toInt()
        tvDownloadPercent?.text = "$pos%"
        progressBar?.progress = pos
    }

    /**
     * Passes the id of the version being downloaded, together with this context, to the analytics
     * service.
     */
    private fun versionDownloadLog(version: String?) {
        AnalysisService.versionDownloadLog(this, version)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(VersionDownloadLogObserver())
    }

    /** 老板邀请你邀请详情 */
    private fun getApplyInviteMessage() {
        // Requests messages of type "2". Only the first entry of a non-empty list is shown as an
        // invite dialog.
        MessageService.getApplyInviteMessage("2")
                .compose(ResponseTransformer.transform<ListData<MessageEntity>>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<MessageEntity>?>() {
                    override fun onSucceed(messageEntityList: ListData<MessageEntity>?) {
                        if (messageEntityList != null
                                && messageEntityList.list != null
                                && messageEntityList.list!!.isNotEmpty()) {

                            //弹框消息
                            showCompanyInviteDialog(messageEntityList.list!![0].message_id, messageEntityList.list!![0].title)
                        }
                    }
                })
    }

    /** 公司邀请弹框 */
    private var companyInviteDialog: CommonConfirmDialog? = null

    /**
     * A new dialog is built only when there is none or the current one is not showing. Confirm
     * sends status "1" unless it was a fast double click, and then always closes the dialog.
     * Cancel sends "2" under the same double-click check but does not close the dialog itself.
     */
    private fun showCompanyInviteDialog(messageId: String?, message: String?) {
        if (companyInviteDialog?.dialog?.isShowing != true) {
            companyInviteDialog = CommonConfirmDialog.newInstance(null, message, true, Gravity.CENTER, "同意邀请", "拒绝")
            companyInviteDialog!!.isCancelable = false
            companyInviteDialog?.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
                override fun onConfirm() {
                    if (!ClickUtils.isFastDoubleClick()) {
                        dealMessage(messageId, "1")
                    }
                    companyInviteDialog?.dismiss()
                }
            })
            companyInviteDialog?.setOnCancelClickListener(object : CommonConfirmDialog.OnCancelClickListener {
                override fun onCancel() {
                    if (!ClickUtils.isFastDoubleClick()) {
                        dealMessage(messageId, "2")
                    }
                }
            })
            companyInviteDialog?.show(supportFragmentManager, "companyInviteDialog")
        }
    }

    /**
     * Status "1" comes from the accept button and "2" from the reject button. The company is
     * switched only when the user accepted and the response carries a non-empty company_id.
     */
    private fun dealMessage(messageId: String?, status: String) {
        val dealMessageParams = MessageDealParams()
        dealMessageParams.message_id = messageId
        dealMessageParams.status = status
        MessageService.dealMessage(dealMessageParams)
                .compose(ResponseTransformer.transform<UserInfo>())
                .subscribe(object : HttpObserver<UserInfo?>() {
                    override fun onSucceed(t: UserInfo?) {
                        if (status == "1" && !t?.company_id.isNullOrEmpty()) {
                            //如果 同意加入才主动切换公司  切换公司
                            changeCompany(t?.company_id)
                        }
                    }

                    override fun showProgressDialog(): Context? {
                        return this@MainActivity
                    }
                })
    }

    /**
     * The switch goes ahead only if the user has a shop id that is not blank and not "0". It
     * deletes the push alias and then clears all preferences, which drops the cached settings,
     * work state, default warehouse and designates list. It then writes back the base URL and the
     * new login fields, and registers the alias again. The grid flag is reset and onLoad runs
     * again, so every cache is refilled and the grid is rebuilt for the new owner id.
     */
    private fun changeCompany(companyId: String?) {
        UserService.changeCompany(companyId, SpUtils.getString("sp_phone"))
                .compose(ResponseTransformer.transform<UserInfo>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun onSucceed(mUser: UserInfo?) {
                        if (!StringUtils.isBlank(mUser?.shop_id) && "0" != mUser?.shop_id) {
                            // 移除指定别名
                            TagAliasOperatorHelper.setDeleteAlias()
                            SpUtils.clear()//清楚一次性所有本地数据
                            this@MainActivity.setResult(Activity.RESULT_OK)
                            SpUtils.put("sp_base_url", SaasSalesApp.BASE_URL)

                            SpUtils.put("sp_auth", mUser?.auth)
                            SpUtils.put("sp_is_change_password", mUser?.is_change_password)
                            SpUtils.put("sp_phone", mUser?.phone)
                            SpUtils.put("sp_company_id", mUser?.company_id)
                            SpUtils.put("sp_company_face", mUser?.company_face)
                            SpUtils.put("sp_user_id", mUser?.user_id)
                            SpUtils.put("sp_user_name", mUser?.name)
                            //商铺
                            SpUtils.put("sp_shop_name", mUser?.shop_name)
                            SpUtils.put("sp_shop_id", mUser?.shop_id)

                            SpUtils.put("sp_open_toast", true)
                            SpUtils.put("sp_private_agree", true)

                            SpUtils.put("sp_owner_sell_id", mUser?.owner_id)
                            TagAliasOperatorHelper.setInPutAlias()
                            mHasFuncInit = false
                            //重复调用
                            this@MainActivity.onLoad()
                        } else {
                            //没有绑定门店
                            ToastUtils.show("当前账户没有绑定门店,切换失败")
                        }
                    }
                })
    }

    /** 年报上传检测 */
    private fun annualReportCheck() {
        // The response is handled by AnnualReportCheckObserver, which receives this activity.
        SystemConfigService.annualReportCheck()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(AnnualReportCheckObserver(this))
    }

    /** 获取消息统计数量*/
    private fun getMessageNoReadCount() {
        // A count of zero hides the badge. Anything above 99 shows "99+", and any other value is
        // formatted by NumberUtils.toStringDecimal. For example, 150 shows "99+" and 5 shows the
        // formatted 5. The launcher icon badge is set separately from no_read_todo_notice_count.
        MessageService.getMessageNoReadCount()
                .compose(ResponseTransformer.transform<MessageNoReadCountEntity>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<MessageNoReadCountEntity?>() {
                    override fun onSucceed(t: MessageNoReadCountEntity?) {
                        if (NumberUtils.toDouble(t?.total_no_read_msg_count) == 0.0) {
                            findViewById<RoundTextView>(R.id.tv_home_message_num).visibility = View.GONE
                        } else {
                            findViewById<RoundTextView>(R.id.tv_home_message_num).visibility = View.VISIBLE
                            if (NumberUtils.toDouble(t?.total_no_read_msg_count) > 99) {
                                findViewById<RoundTextView>(R.id.tv_home_message_num).text = "99+"
                            } else {
                                findViewById<RoundTextView>(R.id.tv_home_message_num).text = NumberUtils.toStringDecimal(t?.total_no_read_msg_count)
                            }
                        }
                        //桌面角标显示待办通知数
                        RomUtil.setBadge(this@MainActivity, NumberUtils.toInt(t?.no_read_todo_notice_count))
                    }
                })
    }

    /** 获取物流接单进度状态*/
    private fun getCarOrderProgressStatus() {
        // The response is handled by CarOrderProgressStatusObserver, which receives this activity.
        CarService.getCarOrderProgressStatus()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(CarOrderProgressStatusObserver(this))
    }

    /**
     * 未设置默认仓库时弹框提示设置，返回是否弹框
     */
    private fun isShowWarehouseSelectDialog(jumpType: Int): Boolean {
        val globalWarehouseId = SpUtils.getString("sp_global_warehouse_id")
        if (globalWarehouseId.isNullOrEmpty()) {
            val commonChooseDialog = CommonChooseDialog.newInstance("该功能需要设置默认仓库，\n是否设置默认仓库？")
            commonChooseDialog.setRightListener(object : CommonChooseDialog.PositiveListener {
                override fun OnClick() {
                    //传递跳转类型
                    WarehouseListActivity.startFilterWarehouseForJump(this@MainActivity, jumpType)
                }
            })
            commonChooseDialog.show(supportFragmentManager, "dialog")
            return true
        } else {
            return false
        }
    }


    /**
     * The time of the last back press that showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private var firstTime: Long = 0

    /**
     * A second press within 2000 ms of the hint exits. For example, presses at 10000 and 11500 ms
     * differ by 1500, so the app exits. Presses at 10000 and 12500 differ by 2500, so the hint
     * shows again and the timer restarts.
     */
    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        val temp = secondTime - firstTime
        if (temp > 2 * 1000) {
            ToastUtils.showShort("再按一次退出程序")
            firstTime = secondTime
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only RESULT_OK results are handled. A warehouse result is always saved as the global
     * default. An empty id stands for all warehouses and stops there, while a real id continues to
     * the screen chosen by jumpType. jumpType defaults to 0, which matches no branch. Returning
     * from MyActivity clears the grid flag so the next onLoad rebuilds the grid. The DUOMAI code
     * opens the sale flow only when data is present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constant.REQUEST_CODE_WAREHOUSE -> {
                    if (data != null) {
                        //选择仓库后，根据不同的跳转值，跳转不同的路径
                        val warehouse = data.getSerializableExtra("intent_warehouse")
                        warehouse as Warehouse
                        SpUtils.put("sp_global_warehouse_id", warehouse.warehouse_id)
                        SpUtils.put("sp_global_warehouse_name", warehouse.name)
                        //空字符 "" 即全部仓库
                        if (!warehouse.warehouse_id.isNullOrEmpty()) {
                            val jumpType = data.getIntExtra("jumpType", 0)
                            when (jumpType) {
                                1 -> openSale()
                                2 -> startActivity(Intent(activity, SalesOrderListActivity::class.java))
                                3 -> startActivity(Intent(activity, SalesReturnOrderListActivity::class.java))
                                6 -> startActivity(Intent(activity, StockLossAddActivity::class.java))
                                7 -> startActivity(Intent(activity, GiveOrderActivity::class.java))
                            }
                        }
                    }
                }
                Constant.REQUEST_CODE_FOR_MY -> {
                    //修改用户信息返回
                    mHasFuncInit = false
                }
                DUOMAI_REQUEST_CODE -> {
                    data?.let {
                        openSale()
                    }
                }
            }
        }
    }

    /**
     * Stores dm_store_id even when it is null. Order totals are loaded only when the id is
     * non-null and not "0".
     */
    private fun loadTakableOrderCount() {
        DuomaiService.loadStoreIndex().compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<DuomaiInfo>() {
                    override fun onSucceed(duomaiInfo: DuomaiInfo?) {
                        val dmStoreId = duomaiInfo?.dm_store_id
                        SpUtils.put("sp_duomai_store_id", dmStoreId)
                        if (dmStoreId != null && dmStoreId != "0") {
                            loadOrderTotal(dmStoreId)
                        }
                    }
                })
    }

    /**
     * Reads the raw body without ResponseTransformer and parses "data" itself. A new_order_count
     * other than "0" shows the count dot. "0" hides both the dot and the new-order banner.
     */
    private fun loadOrderTotal(storeId: String) {

        if (TextUtils.isEmpty(storeId)) {
            return
        }
        DuomaiService.getStoreOrderData(storeId)
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onSucceed(t: ResponseBody?) {
                        if (t != null) {
                            // string() consumes the response body, so it is read exactly once
                            // here.
                            val jsonObject = JSONObject(t.string()).getJSONObject("data")
                            val totalTradeOrder = jsonObject.getString("new_order_count")
                            jsonObject.getString("pending_order_count")
                            if (totalTradeOrder != "0") {
                                findViewById<TextView>(R.id.mTvDot).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.mTvDot).text = totalTradeOrder.toString()
                            } else {
                                findViewById<TextView>(R.id.mTvDot).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.mViewNewOrder).visibility = View.GONE
                            }
                        }
                    }
                })
    }

    /**
     * 有关联id跳转小程序代卖详情页，没有则跳转小程序登录页面
     */
    private fun getOwnerSellRelate() {
        AgentService.getOwnerSellRelate(SpUtils.getString("sp_owner_sell_id"))
                .compose(ResponseTransformer.transform<OwnerSellRelateEntity>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<OwnerSellRelateEntity?>() {
                    override fun onSucceed(t: OwnerSellRelateEntity?) {
                        // 小程序版本类型
                        val miniProgramType = if (AppUtils.isDebug()) 2 else 0
                        if (t?.relate_id.isNullOrEmpty() || t?.relate_id == "0") {
                            WXUtils.wxLaunchMiniProgram(this@MainActivity,
                                    "YOUR_WX_MINI_PROGRAM_ID", "pages/login/login", miniProgramType)
                        } else {
                            WXUtils.wxLaunchMiniProgram(this@MainActivity,
                                    "YOUR_WX_MINI_PROGRAM_ID", "pages/index/newAgentDetail?relate_id=${t?.relate_id}", miniProgramType)
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        //权限同步因子
        getSaleEditAuth()
    }

    /**
     * Removes the queued handler messages and nulls mHandler, so any later messages from a
     * download thread still running are dropped. The update dialog is closed before
     * super.onDestroy runs.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        mUartManager?.close()
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
        super.onDestroy()
    }

    override fun isOpenResumeLoad(): Boolean {
        return true
    }
}
