/*
 * Shows one mall order, fetched by the id in the launching intent, and offers the actions its type
 * and status allow. onCreate reads the extras and calls getDetail. On success getDetail stores the
 * order in mOrderDetail and calls refreshUi, which rebuilds every text, product row and button
 * visibility from that field and then attaches the click handlers through initEvent. The cancel,
 * ship and delete calls each set RESULT_OK so the caller can reload, and cancel and ship also
 * fetch the order again. Printing goes either through a server call or to a Bluetooth printer, and
 * the activity is registered as a printer observer while it is started.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.order

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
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
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.printer.BluetoothUtil
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil

import com.bumptech.glide.Glide
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.observer.PrinterObserverManager

/**
 * Implements PrinterObserver so that a Bluetooth connection result can start the pending print;
 * registration is tied to onStart and onStop below.
 */
class OrderDetailActivity : ToolbarActivity(), PrinterObserver {

    /**
     * Order id from the "order_id" extra, passed unchanged to the detail, cancel, ship, delete,
     * change-to-sale and cloud print calls; a missing extra leaves it null.
     */
    var mOrderId: String? = null
    /**
     * Last order loaded by getDetail; it is null until the first success, and each reload replaces
     * it.
     */
    var mOrderDetail: OrderData? = null
    /**
     * Launch mode from the "type" extra, defaulting to 0; it only decides how the returned-order
     * badge leaves the screen in initEvent.
     */
    private var type: Int = 0

    private val mEtvGoodWeightList = ArrayList<EditText>()
    private val mEtvGiveWeightList = ArrayList<EditText>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail2)
        mOrderId = intent.getStringExtra("order_id")
        type = intent.getIntExtra("type", 0)

        // The toolbar is installed before the request starts, so the header is present while the
        // order loads.
        initToolBarView()
        getDetail()
    }

    private fun initToolBarView() {
        // Inflates a custom toolbar with a fixed title and a back icon that finishes the activity;
        // the app bar colour is set only after setToolbarContainer has installed it.
        val toolbar = LayoutInflater.from(this).inflate(R.layout.view_toolbar_solitaire_manager, null)
        (toolbar.findViewById<TextView>(R.id.tv_toolbar_title)).text = "订单详情"
        (toolbar.findViewById(R.id.iv_toolbar_left) as ImageView).setOnClickListener { finish() }
        setToolbarContainer(toolbar, false)
        appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
    }

    private fun getDetail() {
        // Sends the optional "remind_id" extra along with the order id. bindUntilDestroy ties the
        // subscription to this activity's destroy event.
        LujiaService.getOrderDetail(mOrderId, intent.getStringExtra("remind_id"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<OrderDetailResult>() {
                override fun onSucceed(t: OrderDetailResult?) {
                    // A result without order_info sets the field to null, and refreshUi then
                    // returns early, leaving the previous screen content in place.
                    mOrderDetail = t?.order_info
                    refreshUi()
                }

            })
    }
    private fun refreshUi() {
        // Every access below uses !! on mOrderDetail, which relies on this guard and on nothing
        // below reassigning the field.
        if (mOrderDetail == null) return
        findViewById<TextView>(R.id.tv_order_status).text = mOrderDetail!!.order_status_name
        // Customer name and phone share one line; a null phone becomes an empty string, so the
        // text then ends with a space.
        findViewById<TextView>(R.id.tv_info).text = mOrderDetail!!.custom_name + " " + (mOrderDetail!!.store_user_phone
                ?: "")
        // Order type "1" shows the store block (store name, booked date and an optional delivery
        // address) and hides the plain address line; any other type shows only the address line.
        if (mOrderDetail!!.order_type == "1") {
            findViewById<LinearLayout>(R.id.view_self_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_address).visibility = View.GONE
            findViewById<TextView>(R.id.tv_shop_name).text = "提货门店: ${mOrderDetail?.shop_info?.shop_name}"
            findViewById<TextView>(R.id.tv_mention_time).text = "预约提货时间: ${mOrderDetail?.mention_date}"

            // The delivery address row appears only when receipt_address is neither null nor
            // empty.
            if (mOrderDetail?.receipt_address.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_receipt_address).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_receipt_address).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_receipt_address).text = "送货地址：" + mOrderDetail!!.receipt_address
            }
        }else {
            findViewById<LinearLayout>(R.id.view_self_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_address).text = "收货地址:" + mOrderDetail!!.received_address_detail
        }
        // The returned badge shows only when have_return is exactly "1"; its tap is handled by
        // type in initEvent.
        findViewById<RoundTextView>(R.id.tv_have_return).visibility = if (mOrderDetail!!.have_return == "1") View.VISIBLE else View.GONE
        // Old rows are removed before rebuilding, so a reload after cancel or ship does not append
        // duplicate product rows.
        findViewById<LinearLayout>(R.id.ll_goods).removeAllViews()
        mEtvGoodWeightList.clear()
        mOrderDetail!!.product_list?.forEach {
            val view = layoutInflater.inflate(R.layout.item_lujia_order_good_detail, null)
            val imgGood = view.findViewById<ImageView>(R.id.img_good)
            val tvGoodName = view.findViewById<TextView>(R.id.tv_good_name)
            val tvPrice = view.findViewById<TextView>(R.id.tv_price)
            val tvNumber = view.findViewById<TextView>(R.id.tv_number)
            val tvAmount = view.findViewById<TextView>(R.id.tv_amount)
            val viewWeight = view.findViewById<View>(R.id.view_weight)
            val etvWeight = view.findViewById<EditText>(R.id.etv_weight)

            Glide.with(this)
                .load(it.product_image)
                .placeholder(R.mipmap.ic_mall_product_default)
                .error(R.mipmap.ic_mall_product_default)
                .into(imgGood)
            tvGoodName.text = it.product_name
            tvPrice.text = "¥${it.price_text}"
            // The quantity text follows the unit kind in ifFixed. For example, a calibration item
            // with packageValue 2 and weight 10 reads "数量:2件/10斤". The checks run in order, and if
            // none match, the layout's default text stays.
            when {
                TransformUtil.isCalibration(it.ifFixed) -> tvNumber.text = "数量:${it.packageValue}件/${it.weight}斤"
                TransformUtil.isFixed(it.ifFixed) -> tvNumber.text = "数量:${it.packageValue}件"
                TransformUtil.isBulk(it.ifFixed) -> tvNumber.text = "数量:${it.weight}斤"
                TransformUtil.isFixedMultiUnit(it.ifFixed) -> tvNumber.text = "数量:${it.packageValue}件"
            }
            tvAmount.text = "¥${it.amount}"

            // Each row gets a 20 dp top margin, converted to pixels for the device density.
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.topMargin = DensityUtil.dip2px(this, 20f)

            findViewById<LinearLayout>(R.id.ll_goods).addView(view, layoutParams)
        }
        findViewById<TextView>(R.id.tv_total_amount).text = "¥${mOrderDetail!!.total_amount}"
        // The gift section is hidden when give_product_list is null or empty; otherwise it is
        // rebuilt from scratch in the same way as the product list.
        if (mOrderDetail!!.give_product_list.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.view_give).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.view_give).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_give_goods).removeAllViews()
            mEtvGiveWeightList.clear()
            mOrderDetail!!.give_product_list?.forEach {
                val view = layoutInflater.inflate(R.layout.item_lujia_order_give_good, null)
                val imgGood = view.findViewById<ImageView>(R.id.img_good)
                val tvGoodName = view.findViewById<TextView>(R.id.tv_good_name)
                val tvNumber = view.findViewById<TextView>(R.id.tv_number)
                val viewWeight = view.findViewById<View>(R.id.view_weight)
                val etvWeight = view.findViewById<EditText>(R.id.etv_weight)
                Glide.with(this)
                    .load(it.product_image)
                    .placeholder(R.mipmap.ic_mall_product_default)
                    .error(R.mipmap.ic_mall_product_default)
                    .into(imgGood)
                tvGoodName.text = it.product_name
                // Unlike the product list, this when has an else, so any unit kind other than
                // fixed, fixed multi-unit or bulk falls back to showing both pieces and weight.
                when {
                    TransformUtil.isFixed(it.ifFixed) || TransformUtil.isFixedMultiUnit(it.ifFixed) -> tvNumber.text = "数量: ${it.packageValue}件"
                    TransformUtil.isBulk(it.ifFixed) -> tvNumber.text = "数量: ${it.weight}斤"
                    else -> tvNumber.text = "数量: ${it.packageValue}件/${it.weight}斤"
                }
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.topMargin = DensityUtil.dip2px(this, 15f)
                findViewById<LinearLayout>(R.id.ll_give_goods).addView(view, layoutParams)
            }
        }

        findViewById<TextView>(R.id.tv_order_no).text = mOrderDetail!!.order_no
        findViewById<TextView>(R.id.tv_sell_user_name).text = mOrderDetail!!.sell_user_name
        findViewById<TextView>(R.id.tv_create_time).text = mOrderDetail!!.create_time
        findViewById<TextView>(R.id.tv_pay_type_name).text = mOrderDetail!!.pay_type_name
        findViewById<TextView>(R.id.tv_pay_time).text = mOrderDetail!!.pay_time
        findViewById<TextView>(R.id.tv_note).text = mOrderDetail!!.remark
        // All action buttons are hidden first, so the branches below only turn on what applies;
        // tv_save stays hidden in every case.
        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        findViewById<RoundTextView>(R.id.tv_save).visibility = View.GONE
        findViewById<RoundTextView>(R.id.tv_nav_sell).visibility = View.GONE
        findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.GONE
        findViewById<RoundTextView>(R.id.tv_send_confirm).visibility = View.GONE
        findViewById<RoundTextView>(R.id.tv_change_sale).visibility = View.GONE
        findViewById<RoundTextView>(R.id.tv_delete).visibility = View.GONE
        // For type "1" without a related sale, status "0" allows cancel and change-to-sale, and
        // status "3" allows delete. With a related sale, only the jump to that sale is offered.
        if (mOrderDetail!!.order_type == "1") {
            if (!mOrderDetail!!.hasRelateSell()) {
                findViewById<RoundTextView>(R.id.tv_cancel).visibility = if (mOrderDetail!!.order_status == "0") View.VISIBLE else View.GONE
                findViewById<RoundTextView>(R.id.tv_change_sale).visibility = if (mOrderDetail!!.order_status == "0") View.VISIBLE else View.GONE
                findViewById<RoundTextView>(R.id.tv_delete).visibility = if (mOrderDetail!!.order_status == "3") View.VISIBLE else View.GONE
            }else {
                findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.GONE
                findViewById<RoundTextView>(R.id.tv_change_sale).visibility = View.GONE
                findViewById<RoundTextView>(R.id.tv_delete).visibility = View.GONE
                findViewById<RoundTextView>(R.id.tv_nav_sell).visibility = View.VISIBLE
            }
        }else {
            // For other types with a related sale, only the sale link shows, plus ship when status
            // is "0". Without one, status "3" shows only delete; any other status shows
            // change-to-sale, and status "0" adds cancel and ship.
            if (mOrderDetail!!.hasRelateSell()) {
                findViewById<RoundTextView>(R.id.tv_nav_sell).visibility = View.VISIBLE
                findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.GONE
                findViewById<RoundTextView>(R.id.tv_change_sale).visibility = View.GONE
                findViewById<RoundTextView>(R.id.tv_delete).visibility = View.GONE

                if (mOrderDetail!!.order_status == "0") {
                    findViewById<RoundTextView>(R.id.tv_send_confirm).visibility = View.VISIBLE
                }else {
                    findViewById<RoundTextView>(R.id.tv_send_confirm).visibility = View.GONE
                }
            }else {
                findViewById<RoundTextView>(R.id.tv_nav_sell).visibility = View.GONE
                if (mOrderDetail!!.order_status == "3") {
                    findViewById<RoundTextView>(R.id.tv_delete).visibility = View.VISIBLE
                    findViewById<RoundTextView>(R.id.tv_change_sale).visibility = View.GONE
                }else {
                    findViewById<RoundTextView>(R.id.tv_delete).visibility = View.GONE
                    findViewById<RoundTextView>(R.id.tv_change_sale).visibility = View.VISIBLE
                    if (mOrderDetail!!.order_status == "0") {
                        findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.VISIBLE
                        findViewById<RoundTextView>(R.id.tv_send_confirm).visibility = View.VISIBLE
                    }else {
                        findViewById<RoundTextView>(R.id.tv_cancel).visibility = View.GONE
                        findViewById<RoundTextView>(R.id.tv_send_confirm).visibility = View.GONE
                    }
                }
            }
        }

        // Handlers are attached after every refresh. setOnClickListener replaces the earlier
        // listener, so repeated refreshes do not stack handlers.
        initEvent()
    }

    private fun initEvent() {
        findViewById<ImageView>(R.id.img_call).setOnClickListener {
            // Nothing happens when the phone is null. ACTION_DIAL only opens the dialer with the
            // number filled in and needs no call permission.
            mOrderDetail?.store_user_phone?.let {
                val phone = Intent(Intent.ACTION_DIAL)
                phone.data = Uri.parse("tel:$it")
                startActivity(phone)
            }
        }
        findViewById<RoundTextView>(R.id.tv_have_return).setOnClickListener {
            // Types 0 and 4 hand the order number back to the caller as the result, while types 1
            // to 3 open the order list with that number instead. Both paths close this screen, and
            // any other type does nothing.
            if (type==0){
                val intent = Intent()
                intent.putExtra("order_no",mOrderDetail?.order_no)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }else if (type==1 || type==2 || type==3){
                val intent = Intent(activity, OrderListActivity::class.java)
                intent.putExtra("order_no",mOrderDetail?.order_no)
                startActivity(intent)
                finish()
            }else if (type==4){
                val intent = Intent()
                intent.putExtra("order_no",mOrderDetail?.order_no)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
        findViewById<RoundTextView>(R.id.tv_cancel).setOnClickListener {
            // When pay_type is "1", the prompt only asks for confirmation; otherwise it adds that
            // the paid amount will be refunded by the original route.
            val dialog = CommonChooseDialog.newInstance(
                if (mOrderDetail?.pay_type == "1") "是否确定取消订单？"
                else "是否确定取消订单？\n取消成功付款金额将原路退回",
                true,
                false
            )
            // The cancel request is sent only from the dialog's right-button listener.
            dialog.setRightListener { cancelOrder(mOrderId) }
            dialog.show(supportFragmentManager,"dialog")
        }
        findViewById<RoundTextView>(R.id.tv_send_confirm).setOnClickListener {
            val dialog = CommonChooseDialog.newInstance("是否确定发货？", true, false)
            dialog.setRightListener { sendProduct(mOrderId) }
            dialog.show(supportFragmentManager,"dialog")
        }
        findViewById<RoundTextView>(R.id.tv_change_sale).setOnClickListener {
            // A RESULT_OK return under REQUEST_LUJIA_ORDER_CHANGE_TO_SELL makes onActivityResult
            // reload this order.
            ChangeToSaleActivity.start(this, mOrderId)
        }
        findViewById<RoundTextView>(R.id.tv_delete).setOnClickListener {
            val dialog = CommonChooseDialog.newInstance("是否确定删除订单？", true, false)
            dialog.setRightListener { deleteOrder(mOrderId) }
            dialog.show(supportFragmentManager,"dialog")
        }
        findViewById<RoundTextView>(R.id.tv_save).setOnClickListener {

        }
        findViewById<RoundTextView>(R.id.tv_nav_sell).setOnClickListener {
            // Does nothing while relation_sell_id is null. A RESULT_OK return under
            // REQUEST_CODE_SALES_DETAIL makes onActivityResult reload this order.
            mOrderDetail?.relation_sell_id?.let {
                SalesDetailActivity.startActivityForResult(this, it, false)
            }
        }
        findViewById<RoundTextView>(R.id.tv_print).setOnClickListener { print() }
    }
    /** 取消订单 */
    fun cancelOrder(order_id: String?) {
        // On success, the result is marked OK for the caller and the order is fetched again, so
        // refreshUi redraws status and buttons from the server's new state.
        LujiaService.cancelOrder(order_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("订单已取消")
                    setResult(Activity.RESULT_OK)
                    getDetail()
                }
            })
    }

    /** 发货 */
    fun sendProduct(order_id: String?) {
        // Same flow as cancelOrder: toast, mark RESULT_OK, then reload so the buttons match the
        // new status.
        LujiaService.sendProduct(order_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("操作成功")
                    setResult(Activity.RESULT_OK)
                    getDetail()
                }
            })
    }

    /**
     * On success the screen closes instead of reloading, with RESULT_OK set for the caller.
     */
    fun deleteOrder(order_id: String?) {
        LujiaService.deleteOrder(order_id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("订单已删除")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }

    /**
     * Each handled request code returns early after acting. The order is reloaded and RESULT_OK is
     * passed on, so this screen's own caller refreshes too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK &&  Constant.REQUEST_LUJIA_ORDER_CHANGE_TO_SELL != null && requestCode == Constant.REQUEST_LUJIA_ORDER_CHANGE_TO_SELL) {
            getDetail()
            setResult(Activity.RESULT_OK)
            return
        }
        if (resultCode == Activity.RESULT_OK && Constant.REQUEST_CODE_SALES_DETAIL != null && requestCode == Constant.REQUEST_CODE_SALES_DETAIL) {
            getDetail()
            setResult(Activity.RESULT_OK)
            return
        }
        // A printer settings screen that returns intent_printer_connecting as true restarts the
        // print that needed a printer; a missing extra counts as false.
        if (resultCode == Activity.RESULT_OK && Constant.REQUEST_SETTING_PRINTER != null && requestCode == Constant.REQUEST_SETTING_PRINTER) {
            if (data != null) {
                val intentPrinterConnecting = data.getBooleanExtra("intent_printer_connecting", false)
                if (intentPrinterConnecting) {
                    // 开始打印
                    print()
                }
            }
        }
    }

    private fun print() {
        // The saved printer type picks the route. "E" goes through the server call with no
        // Bluetooth check. "B" prints locally once the adapter and device pass the check. Any
        // other type shows the unsupported toast, but only after that check passes.
        val printerType = SpUtils.getString("sp_printer_type")

        if ("E" == printerType) {
            storeUserOrderXpPrint()
            return
        }
        val bluetoothAdapter = BluetoothUtil.getBTAdapter()
        val bluetoothDevice = BluetoothUtil.getDevice(bluetoothAdapter)
        if (PrintManyUtil.checkBluetoothEnable(this, bluetoothAdapter, bluetoothDevice)) {
            if ("B" == printerType) {
                // Nothing prints before the order has loaded.
                mOrderDetail?.let {
                    PrintManyUtil.printMallOrderDetailRD(this, it)
                }
            } else {
                ToastUtils.show("暂不支持的打印类型")
            }
        }
    }

    /**
     * Set while a server print request is in flight; further taps return early until onFinish
     * clears it, so overlapping taps send one request.
     */
    private var cloudPrintFlag = false
    private fun storeUserOrderXpPrint() {
        if (cloudPrintFlag) {
            return
        }
        cloudPrintFlag = true

        PrintService.storeUserOrderXpPrint(mOrderId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {

                override fun onSucceed(t: Any?) {

                }

                // Clearing the flag here, rather than in onSucceed, re-enables printing after the
                // request ends.
                override fun onFinish() {
                    cloudPrintFlag = false
                }
            })

    }

    /**
     * Acts only when the saved printer type is "B". The work is posted to the UI thread because it
     * shows toasts and starts printing. State 1 starts the print, and any other state reports a
     * failed connection.
     */
    override fun printerObserverCallback(printerInterface: PrinterInterface<*>?, state: Int) {

        val printerType = SpUtils.getString("sp_printer_type")
        if ("B" != printerType) {
            return
        }

        runOnUiThread {
            // 1 表示连接成功
            if (state == 1) {
                print()
            } else {
                ToastUtils.show("连接失败")
            }
        }
    }

    override fun printerReadMsgCallback(printerInterface: PrinterInterface<*>?, bytes: ByteArray?) {

    }

    /**
     * The observer is added in onStart and removed in onStop, so connection events are handled
     * only while the screen is visible.
     */
    override fun onStop() {
        super.onStop()
        PrinterObserverManager.getInstance().remove(this)
    }

    override fun onStart() {
        super.onStart()
        PrinterObserverManager.getInstance().add(this)
    }

    override fun onRestart() {
        super.onRestart()
        PrinterObserverManager.getInstance().add(this)
    }

    override fun onDestroy() {
        PrinterObserverManager.getInstance().clear()
        super.onDestroy()
    }
}
