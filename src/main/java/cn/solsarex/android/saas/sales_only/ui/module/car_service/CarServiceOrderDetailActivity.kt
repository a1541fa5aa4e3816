/*
 * Displays one car-service order fetched by id and lets the user act on it: cancel, pay online or
 * offline, confirm receipt, reorder, share, call the driver and save the route. onInit wires every
 * click listener and the list adapters. onLoad fetches the order, stores it in detailEntity and
 * redraws the whole screen from it, and the click handlers read that stored entity. Each action
 * sends a CarService request bound to the activity's lifetime; cancel, offline pay and a
 * reason-screen result then set RESULT_OK and call onLoad again, and confirming receipt reloads
 * with a toast. An EventBus registration lasting from onInit to onDestroy lets a successful
 * payment event close the screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CalculatePriceInfoEntity
import cn.solsarex.android.saas.sales_only.entity.CarCountPriceParams
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderDetailEntity
import cn.solsarex.android.saas.sales_only.entity.CarServicePayEvent
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity
import cn.solsarex.android.saas.sales_only.entity.DriverBillPayEntity
import cn.solsarex.android.saas.sales_only.entity.LatLonEntity
import cn.solsarex.android.saas.sales_only.ext.toTransform
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.CarServiceOrderAmountAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CarServiceOrderDetailAddressAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.LogisticsTrackingAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.PhoneUtil
import cn.solsarex.android.saas.sales_only.util.ShareUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_car_service_order_detail.*

class CarServiceOrderDetailActivity : ProgressActivity() {

    companion object {
        /**
         * Null context returns without doing anything. The screen is started for a result with
         * Constant.REQUEST_LUJIA_ORDER_DETAIL, so this caller sees the RESULT_OK that cancel,
         * offline pay and reason results set here.
         */
        fun start(context: Activity?, id: String?) {
            context ?: return
            val intent = Intent(context, CarServiceOrderDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivityForResult(intent, Constant.REQUEST_LUJIA_ORDER_DETAIL)
        }

        /**
         * Kotlin picks the Activity overload whenever the argument's static type is Activity, so
         * this one is reached only with a plain Context (or an Activity typed as Context), and
         * that caller gets no result back.
         */
        fun start(context: Context?, id: String?) {
            context ?: return
            val intent = Intent(context, CarServiceOrderDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    // Created non-null with no data and refilled by setNewData on every load; copyOrder reads its
    // first item for the city, so reordering needs addresses to have loaded.
    private var addressInfoAdapter = CarServiceOrderDetailAddressAdapter(null)
    private var logisticsTrackingAdapter: LogisticsTrackingAdapter? = null
    private var additionalAmountAdapter: CarServiceOrderAmountAdapter? = null
    // Holds the bill-type 1 and 30 entries shown under the shipping-fee row, while
    // additionalAmountAdapter holds every other bill type for the additional-fee row.
    private var carServiceOrderAmountAdapter: CarServiceOrderAmountAdapter? = null
    // Null until the first successful load. Handlers use safe calls, so before then the cancel
    // button, for example, falls through to the plain confirm dialog because type and
    // need_to_cancel_reason read as null.
    private var detailEntity: CarServiceOrderDetailEntity? = null

    override fun onCreateContentResId(): Int = R.layout.activity_car_service_order_detail

    override fun onInit(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setToolbarTitle("订单详情")
        // May be null if the extra is absent; it is passed unchanged to every request and to
        // sharing.
        orderId = intent.getStringExtra("id")
        tv_operator.setOnClickListener {
            // Dispatches on the label that onLoad wrote, so the text doubles as the button's
            // state; any other text does nothing.
            when (tv_operator.text) {
                "再来一单" -> copyOrder()
                "确认收货" -> showConfirmOrderDialog()
            }
        }
        tv_call.setOnClickListener {
            // Only a null phone is rejected here; an empty one passes this check, but onLoad hides
            // tv_call when the phone is empty.
            if (null != detailEntity && detailEntity!!.driver_info != null && detailEntity!!.driver_info!!.driver_phone_no != null)
                showVirtualPhoneCallDialog()
        }
        tv_share.setOnClickListener {
            ShareUtil.shareCarServiceOrderProgram(this@CarServiceOrderDetailActivity, "货物正在运送，点击查看", orderId)
        }
        tv_cancel.setOnClickListener {
            // Type "2" orders always go to the type-specific reason screen, other orders go to the
            // generic reason screen only when the server asks for a reason, and the rest cancel
            // straight after a confirm dialog.
            if (detailEntity?.type == "2") {
                ReasonYmmSelectActivity.start(this@CarServiceOrderDetailActivity, orderId)
            } else {
                if (detailEntity?.need_to_cancel_reason == "1") {
                    ReasonSelectActivity.start(this@CarServiceOrderDetailActivity, orderId)
                } else {
                    showCancelDialog()
                }
            }
        }
        rcy_track.layoutManager = LinearLayoutManager(this)
        logisticsTrackingAdapter = LogisticsTrackingAdapter(null)
        rcy_track.adapter = logisticsTrackingAdapter

        // onLoad marks only the first three tracking entries as shown; this flips every entry to
        // shown and hides the button, and the next load collapses the list again.
        tv_track_more.setOnClickListener {
            logisticsTrackingAdapter?.data?.forEach {
                it.isShow = true
            }
            logisticsTrackingAdapter?.notifyDataSetChanged()
            tv_track_more.visibility = View.GONE
        }
        rcy_address.layoutManager = LinearLayoutManager(this)
        rcy_address.adapter = addressInfoAdapter
        tv_add_common_route.setOnClickListener { showAddCommonDialog() }
        // Toggles the fee breakdown and swaps the arrow between down and up; onLoad collapses it
        // on every refresh so the arrow and panel stay in step.
        rl_additional_fee.setOnClickListener {
            if (rl_additional_fee_detail.visibility == View.VISIBLE) {
                rl_additional_fee_detail.visibility = View.GONE
                tv_additional_fee.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down9, 0)
            } else {
                rl_additional_fee_detail.visibility = View.VISIBLE
                tv_additional_fee.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up9, 0)
            }
        }
        rcy_additional_fee.layoutManager = LinearLayoutManager(this)
        additionalAmountAdapter = CarServiceOrderAmountAdapter(null)
        rcy_additional_fee.adapter = additionalAmountAdapter
        tv_additional_offline_pay.setOnClickListener {
            showOfflinePayConfirmDialog()
        }
        // true marks the additional-fee row and false the shipping row; billPay forwards this flag
        // only for type "2" orders.
        tv_additional_pay.setOnClickListener { billPay(true) }

        rl_shipping_fee.setOnClickListener {
            if (rl_shipping_fee_detail.visibility == View.VISIBLE) {
                rl_shipping_fee_detail.visibility = View.GONE
                tv_shipping_fee.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down9, 0)
            } else {
                rl_shipping_fee_detail.visibility = View.VISIBLE
                tv_shipping_fee.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up9, 0)
            }
        }
        rcy_shipping_fee.layoutManager = LinearLayoutManager(this)
        carServiceOrderAmountAdapter = CarServiceOrderAmountAdapter(null)
        rcy_shipping_fee.adapter = carServiceOrderAmountAdapter
        // Both offline-pay buttons open the same dialog, and offlinePay sends only the order id,
        // so the two rows are not told apart.
        tv_shipping_offline_pay.setOnClickListener {
            showOfflinePayConfirmDialog()
        }
        tv_shipping_pay.setOnClickListener { billPay(false) }
        tv_custom_service.setOnClickListener {
            // The listener stays set, but setCustomServiceAttr disables this view for orders whose
            // type is not "2", and a disabled view does not fire its click listener.
            PhoneUtil.callPhone(this, "95006")
        }
    }

    // Declared here but assigned in onInit before any request is sent.
    private var orderId: String? = null

    // Besides the first load, this runs again after cancel, offline pay, receipt confirmation and
    // a reason-screen result, rebuilding every view from the new entity; bindUntilDestroy drops
    // the response if the activity is already gone.
    override fun onLoad() {
        CarService.getCarServiceOrderDetail(orderId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CarServiceOrderDetailEntity>() {
                    override fun showProgressDialog(): Context = this@CarServiceOrderDetailActivity

                    override fun onSucceed(t: CarServiceOrderDetailEntity?) {
                        // A null body leaves the screen exactly as it was.
                        t ?: return
                        ll_empty.visibility = View.GONE
                        ll_normal.visibility = View.VISIBLE
                        // Stored before any view is drawn, so setCustomServiceAttr at the end and
                        // all click handlers see this response.
                        detailEntity = t

                        tv_status.text = t.order_status_text
                        tv_status_detail.text = t.order_status_text_desc
                        val view_status_line_bg: Int
                        // true hides the operator button unless arrival can be confirmed
                        val left_instant_receipt: Boolean
                        // && binds tighter than ||, so this reads status "6", or status "0" with
                        // pay_status "0". Example: status "0", pay_status "0", pay_type "1" gives
                        // the red bar; the same with pay_type "2" gives the yellow one. Status "0"
                        // with any other pay_status drops to the next branch and is also yellow.
                        if (t.order_status == "6" || t.order_status == "0" && t.pay_status == "0") {
                            view_status_line_bg = if (t.pay_type != "1") R.drawable.shape_ffaf1a_to_white_gradient else R.drawable.shape_f40c0c_to_white_gradient
                            left_instant_receipt = true
                        } else {
                            if (t.order_status == "0") {
                                view_status_line_bg = R.drawable.shape_ffaf1a_to_white_gradient
                                left_instant_receipt = true
                            } else if (t.order_status == "1" || t.order_status == "15") {
                                view_status_line_bg = R.drawable.shape_ff6000_to_white_gradient
                                left_instant_receipt = true
                            } else if (t.order_status == "7" || t.order_status == "16") {
                                view_status_line_bg = R.drawable.shape_0062ff_to_white_gradient
                                left_instant_receipt = true
                            } else if (t.order_status == "10") {
                                view_status_line_bg = R.drawable.shape_0cc276_to_white_gradient
                                left_instant_receipt = false
                            } else if (t.order_status == "23") {
                                view_status_line_bg = R.drawable.shape_0cc276_to_white_gradient
                                left_instant_receipt = true
                            } else if (t.order_status == "13") {
                                view_status_line_bg = R.drawable.shape_f40c0c_to_white_gradient
                                left_instant_receipt = true
                            } else {
                                view_status_line_bg = R.color.transparent
                                left_instant_receipt = false
                            }
                        }

                        view_status_line.setBackgroundResource(view_status_line_bg)

                        // can_confirm_arrival "1" wins over the status mapping above and always
                        // shows the confirm-receipt label.
                        if (t.can_confirm_arrival == "1") {
                            tv_operator.text = "确认收货"
                            tv_operator.visibility = View.VISIBLE
                        } else {
                            if (left_instant_receipt) {
                                tv_operator.visibility = View.GONE
                            } else {
                                tv_operator.text = "再来一单"
                                tv_operator.visibility = View.VISIBLE
                            }
                        }

                        // The driver block depends on the driver's name only; the call button
                        // below is decided separately by the phone number.
                        if (t.driver_info?.name.isNullOrEmpty()) {
                            ll_driver.visibility = View.GONE
                        } else {
                            ll_driver.visibility = View.VISIBLE
                            tv_car_number.text = t.driver_info?.license_plate
                            tv_driver_name.text = t.driver_info?.name
                            ImageLoader.getInstance().with(this@CarServiceOrderDetailActivity)
                                    .placeholderId(R.mipmap.ic_driver_default_avatar)
                                    .errorId(R.mipmap.ic_driver_default_avatar)
                                    .load(t.driver_info?.avatar)
                                    .into(iv_driver_img)

                        }

                        tv_call.visibility = if (t.driver_info?.driver_phone_no.isNullOrEmpty()) View.GONE else View.VISIBLE
                        // Share is hidden for type "1" orders, and for prepaid orders in the same
                        // unpaid state that gets the red status bar.
                        tv_share.visibility = if (t.type == "1" || ((t.order_status == "6" || (t.order_status == "0" && t.pay_status == "0")) && t.pay_type == "1")) View.GONE else View.VISIBLE
                        tv_cancel.visibility = if (t.can_order_cancel == "1") View.VISIBLE else View.GONE
                        // The action bar hides only when call, share and cancel are all hidden,
                        // and the divider after it hides only when both the driver row and the
                        // action bar are hidden.
                        ll_operator.visibility = if (tv_call.visibility == View.GONE && tv_share.visibility == View.GONE && tv_cancel.visibility == View.GONE) View.GONE else View.VISIBLE
                        view_line.visibility = if (ll_driver.visibility == View.GONE && ll_operator.visibility == View.GONE) View.GONE else View.VISIBLE

                        // The whole fee section hides only when both bill lists are null or empty
                        // and the refunded total parses to 0.0.
                        if (t.unpay_amount_list.isNullOrEmpty() && t.pay_amount_list.isNullOrEmpty() && NumberUtils.toDouble(t.total_return_amount) == 0.0) {
                            ll_expend.visibility = View.GONE
                        } else {
                            ll_expend.visibility = View.VISIBLE
                            // A type "1" order with a refund ignores both bill lists and shows a
                            // single refunded total in the shipping row.
                            if (t.type == "1" && NumberUtils.toDouble(t.total_return_amount) != 0.0) {
                                rl_additional_fee.visibility = View.GONE
                                rl_additional_fee_detail.visibility = View.GONE
                                view_line_shipping_fee.visibility = View.GONE
                                rl_shipping_fee.visibility = View.VISIBLE
                                // Disabling the row stops its expand toggle, and the arrow is
                                // removed to match.
                                rl_shipping_fee.isEnabled = false
                                tv_shipping_fee.text = NumberUtils.toStringDecimal(t.total_return_amount).formatMoneyText(isBold = false)
                                tv_shipping_fee.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                                tv_shipping_offline_pay.visibility = View.GONE
                                tv_shipping_pay.visibility = View.GONE
                                tv_shipping_pay_status.visibility = View.VISIBLE
                                tv_shipping_pay_status.text = "已退款"
                                tv_shipping_pay_status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_refund_flag, 0, 0, 0)
                                rl_shipping_fee_detail.visibility = View.GONE
                            } else {
                                // Bills are split by bill type: types 1 and 30 go into the
                                // additional* lists, which feed the shipping row, and all others
                                // feed the additional-fee row.
                                val unPayAmount = ArrayList<CalculatePriceInfoEntity>()
                                val payAmount = ArrayList<CalculatePriceInfoEntity>()
                                val additionalUnPayAmount = ArrayList<CalculatePriceInfoEntity>()
                                val additionalPayAmount = ArrayList<CalculatePriceInfoEntity>()
                                // bill types 1 and 30 are listed under the shipping fee
                                t.unpay_amount_list?.forEach {
                                    if (it.bill_type == "1" || it.bill_type == "30") {
                                        additionalUnPayAmount.add(it)
                                    } else {
                                        unPayAmount.add(it)
                                    }
                                }
                                t.pay_amount_list?.forEach {
                                    if (it.bill_type == "1" || it.bill_type == "30") {
                                        additionalPayAmount.add(it)
                                    } else {
                                        payAmount.add(it)
                                    }
                                }
                                // Whether a pay button appears is decided from the unpaid part
                                // alone, before it is merged into the paid lists.
                                val canUnPayAmount = unPayAmount.isNotEmpty() && t.can_order_pay == "1"
                                val canAdditionalUnPayAmount = additionalUnPayAmount.isNotEmpty() && t.can_order_pay == "1"
                                // Each row lists paid and unpaid bills together and shows their
                                // sum. Example: a paid 50.00 and an unpaid 20.00 of other bill
                                // types give 70.00 in the additional-fee row, with a pay button if
                                // can_order_pay is "1".
                                payAmount.addAll(unPayAmount)
                                additionalPayAmount.addAll(additionalUnPayAmount)
                                if (payAmount.isEmpty()) {
                                    rl_additional_fee.visibility = View.GONE
                                    rl_additional_fee_detail.visibility = View.GONE
                                    view_line_shipping_fee.visibility = View.GONE
                                } else {
                                    rl_additional_fee.visibility = View.VISIBLE
                                    // The divider between the two fee rows appears only when both
                                    // rows are shown.
                                    view_line_shipping_fee.visibility = if (additionalPayAmount.isEmpty()) View.GONE else View.VISIBLE
                                    tv_additional_fee.text = NumberUtils.toStringDecimal(payAmount.sumByDouble { NumberUtils.toDouble(it.amount) }).formatMoneyText(isBold = false)
                                    // tv_additional_offline_pay is not touched in this branch, so
                                    // it keeps whatever visibility the layout or an earlier render
                                    // gave it.
                                    if (canUnPayAmount) {
                                        tv_additional_pay.visibility = View.VISIBLE
                                        tv_additional_pay_status.visibility = View.GONE
                                    } else {
                                        tv_additional_offline_pay.visibility = View.GONE
                                        tv_additional_pay.visibility = View.GONE
                                        // The label follows the order-wide pay_status, so both fee
                                        // rows show the same paid, refunded or unpaid state.
                                        when {
                                            t.pay_status == "1" || t.pay_status == "2" -> {
                                                tv_additional_pay_status.visibility = View.VISIBLE
                                                tv_additional_pay_status.text = "已付款"
                                                tv_additional_pay_status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_pay_success2, 0, 0, 0)
                                            }
                                            t.pay_status == "3" -> {
                                                tv_additional_pay_status.visibility = View.VISIBLE
                                                tv_additional_pay_status.text = "已退款"
                                                tv_additional_pay_status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_refund_flag, 0, 0, 0)
                                            }
                                            t.pay_status == "4" -> {
                                                tv_additional_pay_status.visibility = View.VISIBLE
                                                tv_additional_pay_status.text = "未付款"
                                                tv_additional_pay_status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_pay_cancel_falg, 0, 0, 0)
                                            }
                                            else -> {
                                                tv_additional_pay_status.visibility = View.GONE
                                            }
                                        }
                                    }
                                    // A refresh always collapses an open breakdown and resets the
                                    // arrow.
                                    if (rl_additional_fee_detail.visibility == View.VISIBLE) {
                                        rl_additional_fee_detail.visibility = View.GONE
                                        tv_additional_fee.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down9, 0)
                                    }
                                    // The adapter's own list is cleared and refilled in place; a
                                    // null adapter skips all three calls.
                                    additionalAmountAdapter?.data?.clear()
                                    additionalAmountAdapter?.data?.addAll(payAmount)
                                    additionalAmountAdapter?.notifyDataSetChanged()
                                }
                                if (additionalPayAmount.isEmpty()) {
                                    rl_shipping_fee.visibility = View.GONE
                                    rl_shipping_fee_detail.visibility = View.GONE
                                } else {
                                    rl_shipping_fee.visibility = View.VISIBLE
                                    tv_shipping_fee.text = NumberUtils.toStringDecimal(additionalPayAmount.sumByDouble { NumberUtils.toDouble(it.amount) }).formatMoneyText(isBold = false)
                                    if (canAdditionalUnPayAmount) {
                                        tv_shipping_pay.visibility = View.VISIBLE
                                        tv_shipping_pay_status.visibility = View.GONE
                                    } else {
                                        tv_shipping_offline_pay.visibility = View.GONE
                                        tv_shipping_pay.visibility = View.GONE
                                        when {
                                            t.pay_status == "1" || t.pay_status == "2" -> {
                                                tv_shipping_pay_status.visibility = View.VISIBLE
                                                tv_shipping_pay_status.text = "已付款"
                                                tv_shipping_pay_status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_pay_success2, 0, 0, 0)
                                            }
                                            t.pay_status == "3" -> {
                                                tv_shipping_pay_status.visibility = View.VISIBLE
                                                tv_shipping_pay_status.text = "已退款"
                                                tv_shipping_pay_status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_refund_flag, 0, 0, 0)
                                            }
                                            t.pay_status == "4" -> {
                                                tv_shipping_pay_status.visibility = View.VISIBLE
                                                tv_shipping_pay_status.text = "未付款"
                                                tv_shipping_pay_status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_pay_cancel_falg, 0, 0, 0)
                                            }
                                            else -> {
                                                tv_shipping_pay_status.visibility = View.GONE
                                            }
                                        }
                                    }
                                    // After either branch the status label is forced visible, so
                                    // it shows alongside a pay button or when no pay_status
                                    // matched, carrying whatever text it last had.
                                    tv_shipping_pay_status.visibility = View.VISIBLE
                                    if (rl_shipping_fee_detail.visibility == View.VISIBLE) {
                                        rl_shipping_fee_detail.visibility = View.GONE
                                        tv_shipping_fee.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down9, 0)
                                    }
                                    carServiceOrderAmountAdapter?.data?.clear()
                                    carServiceOrderAmountAdapter?.data?.addAll(additionalPayAmount)
                                    carServiceOrderAmountAdapter?.notifyDataSetChanged()
                                }
                            }
                        }
                        // Example: five tracking entries show indices 0 to 2 and the more button;
                        // three or fewer entries show in full with no button.
                        if ((t.path_track_list?.size ?: 0) > 3) {
                            tv_track_more.visibility = View.VISIBLE
                        } else {
                            tv_track_more.visibility = View.GONE

                        }
                        // The flag is written onto the entity objects themselves, which the
                        // adapter then holds, so tv_track_more can expand them in place.
                        t.path_track_list?.forEachIndexed { index, pathTrackListEntity ->
                            pathTrackListEntity.isShow = index <= 2
                        }
                        logisticsTrackingAdapter?.data?.clear()
                        t.path_track_list?.let { logisticsTrackingAdapter?.data?.addAll(it) }
                        logisticsTrackingAdapter?.notifyDataSetChanged()
                        // Replaces the address list; copyOrder later reads and edits these same
                        // items.
                        addressInfoAdapter.setNewData(t.addr_info)
                        tv_vehicle_type_name.text = t.vehicle_type_std_name
                        // Any tran_type other than "1", null included, gets the second label.
                        tv_tran_type_name.text = if (t.tran_type == "1") "整车" else "拼车"
                        // Only follower counts "0", "1" and "2" have labels; any other value
                        // clears the text.
                        tv_follow_people.text = when (t.follower_count) {
                            "0" -> "没有"
                            "1" -> "1人"
                            "2" -> "2人"
                            else -> null
                        }
                        tv_freight_info.text = t.goods_info
                        // Type "1" picks one provider label; every other type, null included, gets
                        // the other.
                        tv_service_provider_name.text = if (t.type == "1") "货拉拉" else "运满满"
                        // Only non-prepaid orders show the payer's contact phone.
                        if (t.pay_type == "1") {
                            tv_pay_type_name.text = "预付"
                            ll_contact_phone.visibility = View.GONE
                        } else {
                            tv_pay_type_name.text = "到付"
                            ll_contact_phone.visibility = View.VISIBLE
                            tv_contact_phone.text = t.payer_phone
                        }
                        tv_time.text = t.order_time
                        tv_create_time.text = t.order_create_time
                        tv_order_no.text = t.order_no
                        tv_note.text = t.remark.toTransform()
                        // Must run after detailEntity is assigned, since it reads the type from
                        // it.
                        setCustomServiceAttr()

                    }

                    // Default handling runs first; error code 121 then swaps to the empty layout,
                    // and any other error keeps the normal layout showing whatever was last drawn.
                    override fun onApiException(context: Context?, errCode: Int?, errMsg: String?, t: CarServiceOrderDetailEntity?) {
                        super.onApiException(context, errCode, errMsg, t)
                        if (errCode == 121) {
                            ll_empty.visibility = View.VISIBLE
                            ll_normal.visibility = View.GONE
                        } else {
                            ll_empty.visibility = View.GONE
                            ll_normal.visibility = View.VISIBLE
                        }
                    }

                })
    }

    // For type "2" the hotline text gets a colour span after its service word and stays clickable;
    // every other type gets a text-only hint and the view is disabled, so the hotline click
    // listener does not fire.
    private fun setCustomServiceAttr() {
        if (detailEntity?.type == "2") {
            tv_custom_service.text = "对订单有疑问？请联系运满满客服 95006"
            SpanUtil.setTextColorSpanAfter(tv_custom_service, ContextCompat.getColor(this, R.color.color_1A89FF), "客服")
            tv_custom_service.isEnabled = true
        } else {
            tv_custom_service.text = "对订单有疑问？请打开货拉拉APP联系客服"
            tv_custom_service.isEnabled = false
        }
    }

    // The number is read again when the user confirms, so a reload in between uses the latest
    // driver phone; a null phone at that moment does nothing.
    private fun showVirtualPhoneCallDialog() {
        val dialog = CommonConfirmDialog.newInstance("将使用虚拟号码呼叫", "对方无法看到你的真实号码，请放心拨打",
                confirmText = "立即呼叫")
        // Every dialog on this screen shares this tag.
        dialog.show(supportFragmentManager, "posDialog")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                dialog.dismiss()
                detailEntity?.driver_info?.driver_phone_no?.let {
                    PhoneUtil.callPhone(this@CarServiceOrderDetailActivity, it)
                }
            }
        })
    }

    private fun showCancelDialog() {
        val dialog = CommonConfirmDialog.newInstance("", "确定取消订单？",
                confirmText = "取消订单", cancelText = "再想想")
        dialog.show(supportFragmentManager, "posDialog")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                dialog.dismiss()
                cancelOrder()
            }
        })

    }

    // Sends null as the second argument; on success marks the result for the caller and reloads so
    // the status and buttons reflect the cancellation.
    private fun cancelOrder() {
        CarService.cancelOrder(orderId, null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun showProgressDialog(): Context = this@CarServiceOrderDetailActivity

                    override fun onSucceed(t: Any?) {
                        // RESULT_OK stays set until the activity finishes, so a caller that used
                        // the Activity start overload sees that the order changed.
                        setResult(RESULT_OK)
                        onLoad()
                    }
                })
    }

    private fun showOfflinePayConfirmDialog() {
        val dialog = CommonConfirmDialog.newInstance("确定已线下付款？", "请在完成付款后，保留好付款凭证，以便在需要时提供验证。",
                confirmText = "已付款")
        dialog.show(supportFragmentManager, "posDialog")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                dialog.dismiss()
                offlinePay()
            }
        })
    }

    // Only the order id is sent; success marks the result and reloads like cancellation.
    private fun offlinePay() {
        CarService.offlinePay(orderId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun showProgressDialog(): Context = this@CarServiceOrderDetailActivity

                    override fun onSucceed(t: Any?) {
                        setResult(RESULT_OK)
                        onLoad()
                    }
                })
    }

    // The amount sent is the order's whole unpaid_price whichever row was tapped. For type "2" the
    // third argument is "1" for the additional-fee row and "0" for the shipping row; other types
    // send null. Success opens the returned cashier page, and nothing happens when no URL comes
    // back.
    private fun billPay(isAdditionalPay: Boolean) {
        CarService.billPay(orderId, NumberUtils.toString(detailEntity?.unpaid_price),
                if (detailEntity?.type == "2") {
                    if (isAdditionalPay) "1" else "0"
                } else {
                    null
                })
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<DriverBillPayEntity>() {
                    override fun showProgressDialog(): Context = this@CarServiceOrderDetailActivity
                    override fun onSucceed(t: DriverBillPayEntity?) {
                        t?.cashier_url?.let {
                            PayWebViewActivity.start(this@CarServiceOrderDetailActivity, R.style.AppTheme, it, "账单支付")
                        }
                    }
                })
    }

    private fun showAddCommonDialog() {
        val dialog = CommonConfirmDialog.newInstance("温馨提示", "确定添加至常用路线？")
        dialog.show(supportFragmentManager, "posDialog")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                dialog.dismiss()
                saveCommonRoute()
            }
        })
    }

    // Success only shows a toast; nothing on screen is reloaded.
    private fun saveCommonRoute() {
        CarService.saveOrderAddressToCommonWay(orderId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun showProgressDialog(): Context = this@CarServiceOrderDetailActivity
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("添加成功")
                    }
                })
    }

    private fun showConfirmOrderDialog() {
        val dialog = CommonConfirmDialog.newInstance("", "是否确认收货？")
        dialog.show(supportFragmentManager, "posDialog")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                dialog.dismiss()
                confirmOrder()
            }
        })
    }

    private fun confirmOrder() {
        // Sends the fixed value "2" with the order id; success toasts and reloads but does not set
        // a result.
        CarService.confirmOrder(orderId, "2")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun showProgressDialog(): Context = this@CarServiceOrderDetailActivity
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("收货成功")
                        onLoad()
                    }
                })
    }

    // Builds the inputs for a fresh order from this one and closes this screen. The city comes
    // from the first loaded address, so at least one address must be present. Order time and
    // coupon id are set to "0" and coupon use to "1".
    private fun copyOrder() {
        val countPriceEntity = CarCountPriceParams()
        countPriceEntity.city_id = addressInfoAdapter.data[0]?.city_id
        countPriceEntity.city_name = addressInfoAdapter.data[0]?.city_name
        countPriceEntity.order_time = "0"
        if (!detailEntity?.vehicle_std.isNullOrEmpty()) {
            countPriceEntity.vehicle_std = detailEntity?.vehicle_std
        }
        // Each address's coordinates are replaced by a new entity copying only lat and lon; a
        // missing one becomes an entity with null coordinates. The adapter's own items are changed
        // in place.
        addressInfoAdapter.data.forEach {
            val latLonEntity = LatLonEntity()
            latLonEntity.lat = it.lat_lon?.lat
            latLonEntity.lon = it.lat_lon?.lon
            it.lat_lon = latLonEntity
        }
        // The adapter's list object itself is handed over, not a copy.
        countPriceEntity.addr_info = addressInfoAdapter.data
        countPriceEntity.coupon_id = "0"
        countPriceEntity.set_use_coupon("1")
        countPriceEntity.tran_type = detailEntity?.tran_type
        countPriceEntity.invoice_type = detailEntity?.invoice_type

        // Vehicle details for the new order are copied from the stored entity; every field is null
        // if no order was loaded.
        val entity = CityCarNewEntity()
        entity.img = detailEntity?.vehicle_image_url
        entity.id = detailEntity?.order_vehicle_id
        entity.name = detailEntity?.vehicle_type_name
        entity.load = detailEntity?.load
        entity.set_hll_vehicle(detailEntity?.is_hll_vehicle)
        entity.set_ymm_vehicle(detailEntity?.is_ymm_vehicle)
        entity.set_goods_required(detailEntity?.is_goods_required)
        entity.followers = detailEntity?.followers
        CarServiceConfirmOrderActivity.start(activity, countPriceEntity, entity, detailEntity?.goods_info, detailEntity?.max_truck_weight, detailEntity?.cargo_name, detailEntity?.packing_type)
        // Finishing here means going back from the new order screen skips this detail screen.
        finish()
    }

    // A successful reason-screen result counts as a change: the caller's result is set and the
    // order reloads.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_FOR_REASON && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK)
            onLoad()
        }
    }

    // Unregisters before super so no event is delivered to a destroyed activity.
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // Found by EventBus through its name and delivered on the main thread while registered; only a
    // successful payment closes the screen, and any other event is ignored.
    fun onEventMainThread(event: CarServicePayEvent) {
        if (event.pay_success) {
            finish()
        }
    }
}
