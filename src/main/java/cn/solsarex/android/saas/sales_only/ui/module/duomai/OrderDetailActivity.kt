/*
 * Shows one order, fetched from DuomaiService by the "order_sn" intent extra, and offers actions
 * that depend on the order's state: take, cancel, confirm, or convert it into a sales order.
 * onCreate registers with EventBus and calls loadData, which stores the result in mInfo and calls
 * refreshUi to rebuild the screen. Every action calls the service, posts a DuomaiOrderChangeEvent
 * and reloads, so other screens and this one stay in step. While the order is in state "0",
 * mHandler reposts mTimeRunnable every second to show the time left; refreshUi and onDestroy first
 * remove any pending post, so at most one countdown chain is queued.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StatusBarUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.duomai.OrderItem
import cn.solsarex.android.saas.sales_only.event.DuomaiOrderChangeEvent
import cn.solsarex.android.saas.sales_only.service.DuomaiService
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesOrderActivityNew
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonChooseDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonChooseDialog2
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import com.bumptech.glide.Glide
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_order_detail.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 订单详情
 */

class OrderDetailActivity:BaseActivity() {
    /**
     * Holds the latest order from loadData. It is null until the first successful load, and every
     * click handler checks it, so taps before then do nothing.
     */
    var mInfo: OrderItem? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread here, so the countdown may update views directly.
     */
    private val mHandler:Handler = Handler()
    /**
     * loadData dereferences this with !!, so the activity must be started with an "order_sn"
     * extra.
     */
    private var  mOrderSn:String? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        // The layout params are changed in place before the first layout pass, so the spacer view
        // takes the status bar's height without a requestLayout call.
        val statusHeight = StatusBarUtils.getStatusBarHeight(this)
        val params:LinearLayout.LayoutParams = mStatusView.layoutParams as LinearLayout.LayoutParams
        params.height = statusHeight

        mOrderSn = intent.getStringExtra("order_sn")

        // Registration comes before the first load, and the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)

        loadData()
        initEvent()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Drops any queued countdown tick so it cannot update views after the activity is gone.
        mHandler.removeCallbacks(mTimeRunnable)
        super.onDestroy()
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread. Only events of type 2
     * trigger a reload, and other types are ignored.
     */
    fun onEventMainThread(orderChange: DuomaiOrderChangeEvent) {
        when(orderChange.type){
            2->{//订单改变
                loadData()
            }
        }
    }

    //显示菜单弹框
    private fun showMenuDialog(){
        val view =  layoutInflater.inflate(R.layout.dialog_duomai_main_menu, null)
        // Width is fixed at 140dp and height wraps the menu content.
        val popupWindow = PopupWindow(view, DensityUtil.dip2px(this, 140f), ViewGroup.LayoutParams.WRAP_CONTENT)
        val viewSale = view.findViewById<View>(R.id.view_sale)
        val viewMain = view.findViewById<View>(R.id.view_main)
        viewSale.setOnClickListener {
            popupWindow.dismiss()

            val intent = Intent(this, MainActivity::class.java)
            // The "open_sale" flag is the only difference from the other menu entry, which starts
            // MainActivity without extras.
            intent.putExtra("open_sale", true)
            startActivity(intent)
        }
        viewMain.setOnClickListener {
            popupWindow.dismiss()

            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }

        // An outside-touchable, focusable popup closes on an outside tap or on back. It is
        // anchored under the title, shifted 10dp left and 20dp up, and aligned to the right.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(mTitleView, -DensityUtil.dip2px(this, 10F),
                -DensityUtil.dip2px(this, 20F), Gravity.RIGHT)
    }

    private fun initEvent(){
        mViewBack.setOnClickListener {
            finish()
        }

        mViewMore.setOnClickListener {
            showMenuDialog()
        }

        mViewCall.setOnClickListener {
            mInfo?.dm_user_info?.let {

                val phone = it.phone

                val dialog = CommonChooseDialog2.newInstance("是否拨打电话？",it.name+" "+it.phone)
                dialog.show(fragmentManager,"dialog")
                dialog.setRightListener({
                    //拨打电话
                    val intent = Intent(Intent.ACTION_DIAL)
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    val data = Uri.parse("tel:" + phone)
                    intent.setData(data)
                    startActivity(intent)
                })
            }
        }

        mTvTakeOrder.setOnClickListener {
            mInfo?.let { info ->
                val dialog = CommonChooseDialog2.newInstance("是否确认接单？","")
                dialog.show(fragmentManager,"dialog")
                dialog.setRightListener({
                    // Requires the loaded order to have an order_id, because the !! throws
                    // otherwise.
                    takeOrder(info.order_id!!)
                })
            }
        }

        mTvCancel.setOnClickListener {
            mInfo?.let { info ->
                val dialog = CommonChooseDialog2.newInstance("是否确定取消订单？","")
                dialog.show(fragmentManager,"dialog")
                dialog.setRightListener({
                    cancelOrder(info.order_id!!)
                })
            }
        }

        mTvConfirm.setOnClickListener {
            mInfo?.let { info ->
                confirmOrder(info.order_id!!,info.order_sn!!)
            }
        }

        mTvChangeSale.setOnClickListener {
            mInfo?.let { info ->
                val list = arrayListOf<GoodsItem>()
                info.product_list?.forEach { good ->
                    if (good.product_id != "0") {
                        val item = GoodsItem()
                        item.product_id = good.product_id
                        item.name = good.name
                        // For weight-priced goods ("2") price and weight are converted with the
                        // kilo helpers. For count-only goods ("0") the price is left blank. Any
                        // other value copies price and weight unchanged.
                        if(good.is_fixed() == "2") {
                            item.price = good.toKiloPrice()
                            item.weight = good.toKiloWeight()

                        } else if(good.is_fixed() == "0"){
                            item.price = ""
                            item.weight = good.weight
                        }else{
                            item.price = good.price
                            item.weight = good.weight
                        }
                        item.amount = good.amount
                        item.packageValue = good.count
                        item.ifFixed = good.is_fixed()
                        list.add(item)
                    }
                }
                // An empty list means every line had product_id "0", so there is nothing to
                // convert.
                if(list.size > 0) {
                    // With no global warehouse saved, the user is only asked to pick one, and the
                    // conversion screen is not opened on this tap.
                    if (SpUtils.getString("sp_global_warehouse_id").isNullOrEmpty()) {
                        settingWarehouse()
                    } else {
                        SalesOrderActivityNew.startActivity(activity, list, true, mInfo?.order_id)
                    }
                }else{
                    ToastUtils.show("没有可转销售单的商品")
                }

            }
        }
    }

    //接单
    private fun takeOrder(orderId:String){
        // ResponseTransformer unwraps the service response, and bindUntilDestroy ends the
        // subscription with the activity. Only onSucceed is overridden, so failures go to
        // HttpObserver's own handling.
        DuomaiService.takeOrder(orderId)
                .compose(ResponseTransformer.transform<Any>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(data: Any?) {
                        ToastUtils.show("接单成功")
                        // Lets other listening screens refresh before this one reloads its own
                        // copy.
                        EventBus.getDefault().post(DuomaiOrderChangeEvent())
                        loadData()
                    }
                })
    }

    fun settingWarehouse(){
        val dialog = CommonChooseDialog.newInstance("该功能需要设置默认仓库，\n是否设置默认仓库？")
        dialog.setRightListener({
            val intent = Intent(this,WarehouseListActivity::class.java)
            // The pick is started for a result tagged with Constant.REQUEST_CODE_WAREHOUSE.
            startActivityForResult(intent,Constant.REQUEST_CODE_WAREHOUSE)
        })
        dialog.show(supportFragmentManager,"dialog")
    }

    private fun loadData(){
        DuomaiService.getOrderDetail(mOrderSn!!)
                .compose(ResponseTransformer.transform<OrderItem>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<OrderItem>() {
                    override fun onSucceed(data: OrderItem?) {
                        // A null result still runs refreshUi. That hides every action view and
                        // leaves the text fields as they were.
                        mInfo = data
                        refreshUi()
                    }
                })
    }

    private fun refreshUi(){
        // Clearing first, before the state-"0" branch may post again, keeps reloads from stacking
        // extra countdown chains.
        mHandler.removeCallbacks(mTimeRunnable)
        // Every action view is hidden first, so each state branch only has to turn on its own
        // buttons.
        mViewBottom.visibility = View.GONE
        mTvCancel.visibility = View.GONE
        mTvConfirm.visibility = View.GONE
        mTvChangeSale.visibility = View.GONE
        mTvStatusRemark.visibility = View.GONE
        mTvTakeOrder.visibility = View.GONE

        mInfo?.let { info ->
            when(info.state){
                "0"->{//待接单
                    mImgStatus.setImageResource(R.mipmap.order_status0)
                    mTvStatus.text = "待接单"

                    mTvStatusRemark.visibility = View.VISIBLE
                    mViewBottom.visibility = View.VISIBLE
                    mTvTakeOrder.visibility = View.VISIBLE
                    mTvCancel.visibility = View.VISIBLE

                    //时间搓更新
                    mHandler.postDelayed(mTimeRunnable,1000)
                }
                "2"->{//待提货
                    mImgStatus.setImageResource(R.mipmap.order_status2)
                    mTvStatus.text = "待提货"

                    mViewBottom.visibility = View.VISIBLE
                    mTvCancel.visibility = View.VISIBLE
                    mTvConfirm.visibility = View.VISIBLE
                }
                "1"->{//已提货
                    mImgStatus.setImageResource(R.mipmap.order_status_complete)
                    mTvStatus.text = "已提货"

                    // A picked-up order with move_sell_state "1" has already been converted, so it
                    // shows a different label and no button. Any other value offers the
                    // conversion.
                    when (info.move_sell_state) {
                        "1" -> {//已转销售单
                            mTvStatus.text = "已转销售单"
                        }
                        else -> {
                            mViewBottom.visibility = View.VISIBLE
                            mTvChangeSale.visibility = View.VISIBLE
                        }
                    }
                }
                "4"->{//已取消
                    mImgStatus.setImageResource(R.mipmap.order_status4)
                    mTvStatus.text = "已取消"
                }
            }

            mTvAddress.text = info.mention_name_all
            mTvName.text = "客户:"+info.dm_user_info?.name
            mTvMobile.text = info.dm_user_info?.phone
            tv_order_no.text = info.order_sn
            // The deal type shows the same fixed text for every order.
            tv_dealType.text = "赊欠"
            tv_create_time.text = info.create_time

            if(!TextUtils.isEmpty(info.funish_time)){
                mViewTakingTime.visibility = View.VISIBLE
                tv_taking_time.text = info.funish_time
            }else{
                mViewTakingTime.visibility = View.GONE
            }
            // sell_time alone decides both the conversion-time row and the sales-number row.
            if(TextUtils.isEmpty(info.sell_time)){
                mViewChangeSaleTime.visibility = View.GONE
                mViewSaleNo.visibility = View.GONE
            }else{
                mViewChangeSaleTime.visibility = View.VISIBLE
                mViewSaleNo.visibility = View.VISIBLE
                tv_change_sale_time.text = info.sell_time
                tv_sale_no.text = info.sell_order_sn
            }

            tv_good_count.text = "${info.product_list?.size}"
            // Old rows are removed before rebuilding, so each reload does not add duplicate goods
            // rows.
            view_good_container.removeAllViews()
            info.product_list?.forEach({ good->

                val goodView = LayoutInflater.from(this).inflate(R.layout.item_order_good,null)
                val imgGood = goodView.findViewById<ImageView>(R.id.img_good)
                // Glide shows the default stock image when the image fails to load.
                Glide.with(this).load(good.image).error(R.mipmap.ic_stock_image_default).into(imgGood)

                goodView.findViewById<TextView>(R.id.tv_good_name).text = good.name

                val tvNumber =  goodView.findViewById<TextView>(R.id.tv_good_number)
                // The unit label follows is_fixed: "0" shows a count, "1" and "3" show total count
                // in pieces, and any other value shows total weight in jin.
                if(good.is_fixed() == "0"){//计数
                    tvNumber.text = "数量: "+good.count+"件"

                }else if(good.is_fixed() == "1" || good.is_fixed() == "3"){//计件、标品
                    tvNumber.text = "总销量: "+good.count+"件"

                }else{//计斤
                    tvNumber.text = "总销量: "+good.weight+"斤"
                }
                goodView.findViewById<TextView>(R.id.tv_good_price).text = "单价:"+good.price
                goodView.findViewById<TextView>(R.id.tv_amount).text = "¥"+good.amount

                val viewFlag = goodView.findViewById<View>(R.id.mViewFlag)
                // The flag appears only on picked-up orders, and only for lines whose product_id
                // is "0".
                if(info.state == "1" && good.product_id == "0"){
                    viewFlag.visibility = View.VISIBLE
                }else{
                    viewFlag.visibility = View.GONE
                }

                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                // Each goods row gets a 10dp top margin inside the container.
                params.topMargin = DensityUtil.dip2px(this,10f)
                view_good_container.addView(goodView,params)
            })

            mTvOrderAmount.text = "¥"+info.total_amount
            tv_remark.text = info.note

        }
    }

    //取消订单
    internal fun cancelOrder(orderId:String){
        // Same chain as takeOrder: on success it shows a toast, broadcasts the change and reloads.
        DuomaiService.cancelOrder(orderId)
                .compose(ResponseTransformer.transform<Any>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(data: Any?) {
                        ToastUtils.show("取消成功")
                        EventBus.getDefault().post(DuomaiOrderChangeEvent())
                        loadData()
                    }
                })
    }

    private fun confirmOrder(orderId:String,orderSn:String){
        // Unlike take and cancel, the service call needs both the id and the order number.
        DuomaiService.confirmOrder(orderId,orderSn)
                .compose(ResponseTransformer.transform<Any>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(data: Any?) {
                        ToastUtils.show("操作成功")
                        EventBus.getDefault().post(DuomaiOrderChangeEvent())
                        loadData()
                    }

                })
    }

    //待接单倒计时
    private val mTimeRunnable = object :Runnable{
        // Treats remaining_time as the deadline timestamp. Each tick measures the time to that
        // deadline and, if at least one second is left, redraws the label and schedules the next
        // tick. Once the order leaves state "0", or the field is empty, the chain stops without
        // reposting.
        override fun run() {

            mInfo?.let { info ->
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                if(info.state == "0" && !TextUtils.isEmpty(info.remaining_time)){
                    val date = sdf.parse(info.remaining_time)
                    val now = Date().time
                    val diffTime = date.time - now
                    // Stops without redrawing, so the last value shown, such as "00分01秒", stays on
                    // screen.
                    if(diffTime < 1000){
                        return
                    }
                    //剩余接单时间
                    mTvStatusRemark.text = "剩余接单时间:"+formatTime(info.remaining_time!!)
                    mHandler.postDelayed(this,1000)
                }
            }

        }
    }

    //格式化时间
    private fun formatTime(cancelTime:String):String{
        // Gets whole seconds until the deadline, with milliseconds truncated, then splits them
        // into hours, minutes and seconds, each padded to two digits. For example, 3725 seconds
        // gives hours 1 and remainder 125, so mins is 2 and s is 5, which yields "01小时02分05秒".
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.parse(cancelTime)
        val now = Date().time
        val diffTime = (date.time - now)/1000

        var time = ""
        val h = 60*60L
        val hours = diffTime / h
        val remainder = diffTime % h

        val min = 60L
        val mins = remainder / min//分钟
        val s = remainder % min//秒

        // Under an hour the hours part is left out, so 125 seconds yields "02分05秒".
        if(hours > 0){
            time += "${if(hours > 9) "" else "0"}${hours}小时"
        }

        time += "${if (mins > 9) "" else "0"}${mins}分"
        time += "${if (s > 9) "" else "0"}${s}秒"

        return time

    }

}
