/*
 * Shows one relay order's details and lets staff act on it: dial the customer or store, return the
 * order number to the caller, open the related sale, cancel it, convert it to a sale, confirm
 * shipment or print it. onCreate reads the order id, wires the buttons, then loads the order. The
 * load callback caches the order in mOrderDetail, fills the views and decides which bottom buttons
 * are shown. Every successful action, and every OK result from the screens it opens, reloads the
 * order and sets RESULT_OK for the caller. Printing goes either to a server-side call or to a
 * Bluetooth printer whose connection callbacks arrive through PrinterObserverManager.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.order

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderDetailResult
import cn.solsarex.android.saas.sales_only.service.LujiaService
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesDetailActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonChooseDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.printer.BluetoothUtil
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil

import com.bumptech.glide.Glide
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.observer.PrinterObserverManager

//我的接龙-订单详情
class SolitaireOrderDetailActivity : ToolbarActivity(), PrinterObserver {

    /**
     * Cached order from the latest successful load; null until then, so taps that read it before
     * the first load finishes do nothing or pass null fields.
     */
    var mOrderDetail: OrderData? = null
    /**
     * Taken from the "orderId" intent extra and passed unchanged to every service call; stays null
     * if the extra is missing.
     */
    var mOrderId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_solitaire_order_detail)

        // initView must run before the load because it sets mOrderId, which the request sends.
        initView()
        initToolBarView()
        getStoreUserRelayOrderDetail()
    }

    private fun initView() {
        mOrderId = intent.getStringExtra("orderId")

        findViewById<ImageView>(R.id.iv_call).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent()
                // Dials the same number the header shows: store_user_phone when order_type is "1",
                // received_user_phone otherwise; a null number skips the run block, so nothing
                // happens. ACTION_DIAL only opens the dialer and does not place the call.
                if (mOrderDetail?.order_type == "1") { //自提单
                    mOrderDetail?.store_user_phone?.run {
                        intent.action = Intent.ACTION_DIAL
                        intent.data = Uri.parse("tel:$this")
                        startActivity(intent)
                    }
                }else{
                    mOrderDetail?.received_user_phone?.run {
                        intent.action = Intent.ACTION_DIAL
                        intent.data = Uri.parse("tel:$this")
                        startActivity(intent)
                    }
                }
            }
        })

        findViewById<RoundTextView>(R.id.tv_have_return).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                // Hands order_no back to the caller and closes the screen; if the detail has not
                // loaded, the extra is null.
                intent.putExtra("order_no", mOrderDetail?.order_no)
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        findViewById<RoundTextView>(R.id.tv_nav_sell).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Does nothing when relation_sell_id is null; the sales screen's result comes back
                // through onActivityResult.
                mOrderDetail?.relation_sell_id?.run {
                    SalesDetailActivity.startActivityForResult(this@SolitaireOrderDetailActivity, this, false)
                }
            }
        })

        findViewById<RoundTextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When pay_type is "1" the prompt omits the line saying the payment will be
                // refunded; every other value, including null, shows it.
                val dialog = CommonChooseDialog.newInstance(if (mOrderDetail?.pay_type == "1") "是否确定取消订单？" else "是否确定取消订单？\n取消成功付款金额将原路退回", true, false)
                dialog.setRightListener(object : CommonChooseDialog.PositiveListener {
                    override fun OnClick() {
                        // Cancels by mOrderId from the intent, not by any id inside the loaded
                        // detail.
                        cancelOrder(mOrderId)
                    }
                })
                dialog.show(supportFragmentManager, "dialog")
            }
        })

        findViewById<RoundTextView>(R.id.tv_change_sale).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The conversion screen's OK result is caught in onActivityResult, which reloads
                // this order.
                ChangeToSaleActivity.start(this@SolitaireOrderDetailActivity, mOrderId, true)
            }
        })

        //发货
        findViewById<RoundTextView>(R.id.tv_send_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val dialog = CommonChooseDialog.newInstance("是否确定发货？", true, false)
                dialog.setRightListener(object : CommonChooseDialog.PositiveListener {
                    override fun OnClick() {
                        sendProduct(mOrderId)
                    }
                })
                dialog.show(supportFragmentManager, "dialog")
            }

        })

        findViewById<RoundTextView>(R.id.tv_print).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                print()
            }
        })
    }

    private fun initToolBarView() {
        // Builds a custom toolbar view from its own layout, sets the title, hides the right-hand
        // text and makes the back icon finish the screen.
        val contentView = LayoutInflater.from(this).inflate(R.layout.view_toolbar_solitaire_manager, null)
        val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
        val tvRight = contentView.findViewById<TextView>(R.id.tv_order)
        tvTitle.text = "订单详情"
        tvRight.visibility = View.GONE

        val ivBack = contentView.findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        setToolbarContainer(contentView, false)
        // Runs after setToolbarContainer so the white background applies to the app bar that holds
        // the custom view.
        appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
    }

    /**
     * Loads the order and renders it. It runs on create and again after each successful action, so
     * rendering must cope with a screen that already holds data, which is why goods rows are
     * cleared and most buttons get their visibility set on every pass. bindUntilDestroy ties the
     * request to this activity, so results are not delivered to a destroyed screen.
     */
    private fun getStoreUserRelayOrderDetail() {
        LujiaService.getStoreUserRelayOrderDetail(mOrderId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<OrderDetailResult?>() {
                override fun onSucceed(t: OrderDetailResult?) {
                    // A null result or null order_info renders nothing and leaves the previous
                    // mOrderDetail in place.
                    t?.order_info?.run {
                        mOrderDetail = this

                        val tvOrderStatus = findViewById<TextView>(R.id.tv_order_status)
                        tvOrderStatus.text = order_status_name

                        val isSelf = order_type == "1" //是否是自提订单

                        // order_type "1" shows custom_name with store_user_phone; any other type
                        // shows received_user_name with received_user_phone.
                        var name = if (isSelf) custom_name else received_user_name
                        // A missing phone becomes "", so the header never reads "null". Example:
                        // null name and null phone give "顾客 ", with a trailing space.
                        var phone = (if (isSelf) store_user_phone else received_user_phone) ?: ""

                        if (isSelf){
                            findViewById<LinearLayout>(R.id.ll_self_info).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_address).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_shop_name).text = "提货门店: ${shop_info?.shop_name}"
                            findViewById<TextView>(R.id.tv_mention_time).text = "预约提货时间: $mention_date"

                            // The receipt address row appears only when receipt_address has text;
                            // otherwise it is hidden, not left blank.
                            if (receipt_address.isNullOrEmpty()){
                                findViewById<TextView>(R.id.tv_receipt_address).visibility = View.GONE
                            }else{
                                findViewById<TextView>(R.id.tv_receipt_address).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_receipt_address).text = "送货地址：$receipt_address"
                            }

                        }else{
                            findViewById<LinearLayout>(R.id.ll_self_info).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_address).text = "收货地址:$received_address_detail"

                        }
                        findViewById<TextView>(R.id.tv_info).text = "${if (name.isNullOrEmpty()) "顾客" else name} $phone"

                        // The return button appears only when have_return is "1".
                        findViewById<RoundTextView>(R.id.tv_have_return).visibility = if (have_return == "1") View.VISIBLE else View.GONE

                        // Clears rows from an earlier load so a refresh does not duplicate goods.
                        findViewById<LinearLayout>(R.id.ll_goods).removeAllViews()
                        product_list?.run {
                            for (item in this) {
                                val view = layoutInflater.inflate(R.layout.item_lujia_order_good_detail, null)
                                val ivGood = view.findViewById<ImageView>(R.id.img_good)
                                val tvName = view.findViewById<TextView>(R.id.tv_product_name)
                                val tvPrice = view.findViewById<TextView>(R.id.tv_price)
                                val tvNumber = view.findViewById<TextView>(R.id.tv_number)
                                val tvAmount = view.findViewById<TextView>(R.id.tv_amount)

                                Glide.with(this@SolitaireOrderDetailActivity)
                                    .load(item.product_image)
                                    .placeholder(R.mipmap.ic_mall_product_default)
                                    .error(R.mipmap.ic_mall_product_default)
                                    .into(ivGood)
                                tvName.text = item.relay_product_name
                                tvPrice.text = "¥${item.price_text}"
                                // 定价 固定 称重 多规格
                                if (TransformUtil.isCalibration(item.ifFixed)) { //定价 数量:31件/250斤
                                    tvNumber.text = "数量:${NumberUtils.toStringDecimal(item.packageValue)}" +
                                            "件/${NumberUtils.toStringDecimal(item.weight)}斤"
                                } else if (TransformUtil.isFixed(item.ifFixed)) { //固定 数量：12件
                                    tvNumber.text = "数量:${NumberUtils.toStringDecimal(item.packageValue)}件"
                                } else if (TransformUtil.isBulk(item.ifFixed)) { //称重 数量:250斤
                                    tvNumber.text = "数量:${NumberUtils.toStringDecimal(item.weight)}斤"
                                } else if (TransformUtil.isFixedMultiUnit(item.ifFixed)) { //多规格
                                    tvNumber.text = "数量:${NumberUtils.toStringDecimal(item.packageValue)}件"
                                }
                                // Amount is shown as returned by the server; it is not recomputed
                                // from price and quantity.
                                tvAmount.text = "¥${NumberUtils.toStringDecimal(item.amount)}"

                                val layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                findViewById<LinearLayout>(R.id.ll_goods).addView(view, layoutParams)

                            }
                        }

                        findViewById<TextView>(R.id.tv_discount_amount).text = "-¥${NumberUtils.toStringDecimal(coupon_amount)}"
                        findViewById<TextView>(R.id.tv_total_amount).text = "¥${NumberUtils.toStringDecimal(total_amount)}"
                        findViewById<TextView>(R.id.tv_order_no).text = order_no
                        findViewById<TextView>(R.id.tv_sell_user_name).text = sell_user_name
                        findViewById<TextView>(R.id.tv_create_time).text = create_time
                        findViewById<TextView>(R.id.tv_pay_type_name).text = pay_type_name
                        findViewById<TextView>(R.id.tv_pay_time).text = pay_time
                        findViewById<TextView>(R.id.tv_note).text = remark

                        // The bottom bar stays hidden until the first successful load, so no
                        // action button is usable before mOrderDetail is set.
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                        // Button rules: with a related sale, only the navigate button shows (plus
                        // ship when delivery status is "0"); without one, cancel appears only at
                        // status "0". For order_type "1", tv_send_confirm is never touched, so it
                        // keeps its earlier visibility.
                        if (order_type == "1") { // 自提
                            if (hasRelateSell()) { //有关联销售订单
                                findViewById<RoundTextView>(R.id.tv_nav_sell).visibility = View.VISIBLE
                                findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.GONE
                                findViewById<RoundTextView>(R.id.tv_change_sale).visibility = View.GONE
                            }else{//没有关联销售订单
                                findViewById<RoundTextView>(R.id.tv_nav_sell).visibility = View.GONE
                                if (order_status == "0"){ //待发货
                                    findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.VISIBLE
                                    findViewById<RoundTextView>(R.id.tv_change_sale).visibility = View.VISIBLE
                                }else{
                                    findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.GONE
                                    findViewById<RoundTextView>(R.id.tv_change_sale).visibility = View.GONE
                                }
                            }
                        }else{ // 送货
                            if (hasRelateSell()) { //有关联销售订单
                                findViewById<RoundTextView>(R.id.tv_nav_sell).visibility = View.VISIBLE
                                findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.GONE
                                findViewById<RoundTextView>(R.id.tv_change_sale).visibility = View.GONE
                                if (order_status == "0"){ //待发货
                                    findViewById<RoundTextView>(R.id.tv_send_confirm).visibility = View.VISIBLE
                                }else{
                                    findViewById<RoundTextView>(R.id.tv_send_confirm).visibility = View.GONE
                                }
                            }else{ //没有关联销售订单
                                // Example: delivery order, no related sale, status "1": convert
                                // shows, cancel and ship are hidden.
                                findViewById<RoundTextView>(R.id.tv_nav_sell).visibility = View.GONE
                                // When order_status is "3", all of the buttons in this branch are
                                // hidden.
                                if (order_status != "3"){
                                    findViewById<RoundTextView>(R.id.tv_change_sale).visibility = View.VISIBLE
                                    if (order_status == "0"){ //待发货
                                        findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.VISIBLE
                                        findViewById<RoundTextView>(R.id.tv_send_confirm).visibility = View.VISIBLE
                                    }else{
                                        findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.tv_send_confirm).visibility = View.GONE
                                    }
                                }else{
                                    findViewById<RoundTextView>(R.id.tv_change_sale).visibility = View.GONE
                                    findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.GONE
                                    findViewById<RoundTextView>(R.id.tv_send_confirm).visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            })
    }

    //发货
    fun sendProduct(order_id: String?) {
        // Confirms shipment; on success it shows a toast, marks the result OK so the caller knows
        // something changed, and reloads so the buttons match the new status.
        LujiaService.sendStoreUserRelayOrderProduct(order_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("操作成功")
                    setResult(Activity.RESULT_OK)
                    getStoreUserRelayOrderDetail() //刷新数据
                }
            })
    }

    //取消订单
    fun cancelOrder(order_id: String?) {
        // Same flow as sendProduct: toast, RESULT_OK, then reload so cancel and convert hide once
        // the status leaves "0".
        LujiaService.cancelStoreUserRelayOrder(order_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("订单已取消")
                    setResult(Activity.RESULT_OK)
                    getStoreUserRelayOrderDetail() //刷新数据
                }
            })
    }

    /**
     * Each handled case sets RESULT_OK as well, so a change made on a child screen reaches this
     * screen's caller. Other request codes or non-OK results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //转销售单
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_LUJIA_ORDER_CHANGE_TO_SELL) {
            getStoreUserRelayOrderDetail() //刷新数据
            setResult(Activity.RESULT_OK)
            return
        }
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_CODE_SALES_DETAIL) { //关联销售单
            getStoreUserRelayOrderDetail() //刷新数据
            setResult(Activity.RESULT_OK)
            return
        }
        //设置打印机后
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_SETTING_PRINTER) {
            // Prints only if the printer settings screen reports, through
            // intent_printer_connecting, that a printer is connecting.
            if (data != null && data.getBooleanExtra("intent_printer_connecting", false)) {
                print()
            }
        }
    }

    /**
     * Chooses the print path from the saved "sp_printer_type": "E" always goes to the server call,
     * even with Bluetooth off. Any other value first passes the Bluetooth check, then only "B"
     * prints locally, and the rest get the unsupported-type toast.
     */
    private fun print() {
        // 根据手机存值判断是连接"B"蓝牙  还是"E"网口
        val printerType = SpUtils.getString("sp_printer_type")
        if ("E" == printerType) {
            //网口 -- 调后台接口打印
            storeUserRelayOrderXpPrint()
            return
        }

        //蓝牙
        val btAdapter = BluetoothUtil.getBTAdapter()
        val btSocket = BluetoothUtil.getDevice(btAdapter)
        if (PrintManyUtil.checkBluetoothEnable(this, btAdapter, btSocket)) {
            if ("B" == printerType) {
                // Prints nothing before the detail has loaded.
                if (mOrderDetail == null) return

                mOrderDetail?.run {
                    // Changes the cached items in place, copying relay_product_name into
                    // product_name before they go to the print helper; the next reload replaces
                    // these objects.
                    product_list?.forEach {
                        it.product_name = it.relay_product_name
                    }

                    if (custom_name.isNullOrEmpty()){
                        // Same fallback name the header uses, written into the cached order so the
                        // printed receipt shows it.
                        custom_name = "顾客"
                    }

                    PrintManyUtil.printMallOrderDetailRD(this@SolitaireOrderDetailActivity, this)
                }
            } else {
                ToastUtils.show("暂不支持的打印类型")
            }
        }
    }

    /**
     * Blocks overlapping server print requests; cleared only in onFinish, so further taps are
     * ignored until the current request ends.
     */
    private var cloudPrintFlag = false
    private fun storeUserRelayOrderXpPrint() {
        if (cloudPrintFlag) return
        cloudPrintFlag = true
        PrintService.storeUserRelayOrderXpPrint(mOrderId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSucceed(t: Any?) {

                }

                override fun onFinish() {
                    cloudPrintFlag = false
                }
            })
    }

    /**
     * 蓝牙打印机连接状态回调，连接成功后打印
     */
    override fun printerObserverCallback(printerInterface: PrinterInterface<*>?, state: Int) {
        // Connection events are ignored unless the saved printer type is "B".
        if ("B" != SpUtils.getString("sp_printer_type")) {
            return
        }
        //蓝牙
        runOnUiThread(object : Runnable {
            override fun run() {
                if (state == 1) {
                    print()
                } else {
                    ToastUtils.show("连接失败")
                }
            }
        })
    }

    override fun printerReadMsgCallback(printerInterface: PrinterInterface<*>?, msg: ByteArray?) {

    }

    override fun onStop() {
        super.onStop()
        // Unregisters while the screen is not visible, so a connection event then does not start a
        // print here.
        PrinterObserverManager.getInstance().remove(this)
    }

    override fun onStart() {
        super.onStart()
        // Registers on each start so connection events reaching printerObserverCallback can
        // trigger a print.
        PrinterObserverManager.getInstance().add(this)
    }

    override fun onRestart() {
        super.onRestart()
        PrinterObserverManager.getInstance().add(this)

    }

    override fun onDestroy() {
        // Clears the manager's observers before the base class tears the activity down.
        PrinterObserverManager.getInstance().clear()
        super.onDestroy()
    }
}
