/*
 * Shows the confirmation screen for a car service order and submits it. It reads the price query,
 * chosen vehicle and cargo details from the launching intent. The user can then change vehicle,
 * use type, time, follower count, cargo, pay type, invoice and note. Nearly every change writes
 * into the shared params object and calls carCountPrice; its response enables or disables the two
 * provider rows, auto-selects a provider when none is chosen, redraws the total and resets consent
 * through setAgreement. serviceProvider, payType and vehicleUseType hold the state that the rows,
 * checkData and saveOrder all read, and tv_confirm runs checkData before saveOrder.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarCountPriceParams
import cn.solsarex.android.saas.sales_only.entity.CarCountPriceResultEntity
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderParams
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderResultEntity
import cn.solsarex.android.saas.sales_only.entity.CarServicePayEvent
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.entity.VehicleRecommendEntity
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.module.WebViewActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CarServiceFollowPeopleAndPhoneInputDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.NoteAndImageInputDialog
import cn.solsarex.android.saas.sales_only.ui.view.pop.CarServiceAddressInfoPop
import cn.solsarex.android.saas.sales_only.ui.view.pop.CarServiceInvoiceSelectPop
import cn.solsarex.android.saas.sales_only.ui.view.pop.CityVehicleSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.CarServiceConfirmAddressInfoAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CityVehicleSelectAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import cn.solsarex.android.saas.sales_only.util.NumberUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.TimeUtil

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_car_service_confirm_order.*

class CarServiceConfirmOrderActivity : ToolbarActivity() {

    // Price query sent by carCountPrice. Its fields are overwritten from screen state before each
    // request, and saveOrder copies several of them into the order.
    private var params: CarCountPriceParams? = null
    // Currently chosen vehicle. It is replaced by the picker pop or by the recommended vehicle,
    // and setCarInfo and carCountPrice must run afterwards because both read it.
    private var carEntity: CityCarNewEntity? = null
    // Display text for the cargo details. checkData requires it to be non-empty whenever freight
    // info is mandatory (is_goods_required "1" or vehicleUseType 2).
    private var goodsInfo: String? = null
    // Cargo weight as a string. checkData compares it numerically with carEntity.load, and it is
    // sent as max_truck_weight. If it is empty when use type 2 is chosen, the user is sent to
    // FreightInfoActivity first.
    private var weightRecommend: String? = null
    private var cargoName: String? = null
    private var packingTypeName: String? = null
    private var cityVehicleSelectPop: CityVehicleSelectPop? = null
    private var cityVehicleSelectAdapter: CityVehicleSelectAdapter? = null
    // Either 1 or 2, starting at 2 only when params.tran_type is "2". Type 2 always shows the
    // freight row, and it hides the provider-two row through setHllShowAttr.
    private var vehicleUseType = 1
    // Follower count code "0", "1" or "2", shown by setFollowPeopleAttr. A null or empty value
    // makes checkData reopen the follower dialog.
    private var followPeopleType: String? = "0"
    // Either 1 or 2. Type 2 shows the contact phone row, sends receiver_phone and, once the order
    // is saved, goes straight to the order detail instead of the cashier page.
    private var payType = 1
    // -1 means no provider is selected, 2 selects the ymm_data price block and 1 the hll_data
    // block. The value is sent as the order type and decides which price the total shows.
    private var serviceProvider = -1
    // Last price response. setTotalNeedPayPriceAttr, ExpenseDetailActivity and saveOrder read it,
    // so it has to match the current options when the order is saved.
    private var carCountPriceResultEntity: CarCountPriceResultEntity? = null
    // Consent checkbox state. setAgreement sets it back to false on every call, so each price
    // refresh or provider change requires ticking again.
    private var mAgreementFlag = false
    // Time picker kept in a field so the confirm button inside its custom layout can dismiss it.
    internal var mPickView: OptionsPickerView<String>? = null

    companion object {
        /**
         * Starts this screen for a result under REQUEST_CODE_CONFIRM_ORDER. params and carEntity
         * travel as Serializable extras and initView reads them back under the same keys. A null
         * context starts nothing.
         */
        fun start(context: Activity?, params: CarCountPriceParams, carEntity: CityCarNewEntity?, goodsInfo: String?,
                  weightRecommend: String?, cargoName: String?, packingTypeName: String?) {
            val intent = Intent(context, CarServiceConfirmOrderActivity::class.java)
            intent.putExtra("params", params)
            intent.putExtra("carEntity", carEntity)
            intent.putExtra("goodsInfo", goodsInfo)
            intent.putExtra("weightRecommend", weightRecommend)
            intent.putExtra("cargoName", cargoName)
            intent.putExtra("packingTypeName", packingTypeName)
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_CONFIRM_ORDER)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_service_confirm_order)
        // Registration comes first so a CarServicePayEvent can close this screen; onDestroy
        // removes it again.
        EventBus.getDefault().register(this)
        initView()
        // The first price query runs only after initView has restored params and carEntity from
        // the intent, because carCountPrice reads both.
        carCountPrice()
    }

    // Restores the intent extras, wires every row to its listener and applies the initial
    // selection state. Each option listener updates the state field first, then redraws and
    // reprices, because carCountPrice builds params from those fields.
    private fun initView() {
        setToolbarTitle("确认订单")
        params = intent.getSerializableExtra("params") as CarCountPriceParams?
        carEntity = intent.getSerializableExtra("carEntity") as CityCarNewEntity?
        goodsInfo = intent.getStringExtra("goodsInfo")
        weightRecommend = intent.getStringExtra("weightRecommend")
        cargoName = intent.getStringExtra("cargoName")
        packingTypeName = intent.getStringExtra("packingTypeName")
        // Only tran_type "2" maps to use type 2; any other value, including null, starts at 1.
        vehicleUseType = if (params?.tran_type == "2") 2 else 1
        SpanUtil.setTextColorSpan(tv_follow_people_label, ContextCompat.getColor(this, R.color.color_ff0000), "*")
        SpanUtil.setTextColorSpan(tv_freight_info_label, ContextCompat.getColor(this, R.color.color_ff0000), "*")
        SpanUtil.setTextColorSpan(tv_contact_phone_label, ContextCompat.getColor(this, R.color.color_ff0000), "*")
        SpanUtil.setTextColorSpan(tv_service_provider_label, ContextCompat.getColor(this, R.color.color_ff0000), "*")
        setCarInfo()
        tv_vehicle_select.setOnClickListener { getVehicleList() }
        ll_address_info.setOnClickListener { showAddressInfoPop() }
        rcy_address_info.layoutManager = LinearLayoutManager(this)
        // The adapter gets the same addr_info list as params. Tapping a row or the whole section
        // opens the full address pop.
        val adapter = CarServiceConfirmAddressInfoAdapter(params?.addr_info)
        rcy_address_info.adapter = adapter
        adapter.setOnItemClickListener { _, _, _ -> showAddressInfoPop() }
        setVehicleUseTypeAttr()
        // Choosing use type 2 without a known weight opens FreightInfoActivity instead of
        // repricing. Its result in onActivityResult either reprices or, if no weight comes back,
        // reverts to type 1. The early return keeps repeated taps from firing another request.
        rl_vehicle_use_type_one.setOnClickListener {
            if (vehicleUseType == 2) return@setOnClickListener
            vehicleUseType = 2
            setVehicleUseTypeAttr()
            setHllShowAttr()
            if (weightRecommend.isNullOrEmpty()) {
                FreightInfoActivity.start(this, true, weightRecommend, cargoName, packingTypeName)
            } else {
                carCountPrice()
            }
        }
        // Going back to use type 1 always reprices. setHllShowAttr runs first so the provider-two
        // row visibility is correct before the response is applied.
        rl_vehicle_use_type_two.setOnClickListener {
            if (vehicleUseType == 1) return@setOnClickListener
            vehicleUseType = 1
            setVehicleUseTypeAttr()
            setHllShowAttr()
            carCountPrice()
        }
        // order_time "0" means immediate use. Any other value is shown as sent, and the time
        // picker later writes changes back into params.order_time.
        if (params?.order_time == "0") {
            tv_time.text = "现在用车"
        } else {
            tv_time.text = params?.order_time
        }
        ll_time.setOnClickListener { showCustomerDateDialog() }
        setFollowPeopleAttr()
        ll_follow_people.setOnClickListener { showCarServiceFollowPeopleAndPhoneInputDialog(0) }
        tv_freight_info.text = goodsInfo
        rl_freight_info.setOnClickListener {
            FreightInfoActivity.start(this, true, weightRecommend, cargoName, packingTypeName)
        }
        setPayTypeAttr()
        // Each pay-type switch restyles the buttons and recomputes whether provider two may show,
        // since that row needs payType 1. It then reprices.
        rl_pay_type_one.setOnClickListener {
            if (payType == 2) return@setOnClickListener
            payType = 2
            setPayTypeAttr()
            setHllShowAttr()
            carCountPrice()
        }
        rl_pay_type_two.setOnClickListener {
            if (payType == 1) return@setOnClickListener
            payType = 1
            setPayTypeAttr()
            setHllShowAttr()
            carCountPrice()
        }
        // Selects provider 2 (ymm_data). The other icon is reset only when its row is enabled, so
        // a disabled row keeps its disabled icon. Android delivers no click to a row that
        // carCountPrice disabled. Consent is cleared and the total and agreement text follow the
        // new choice.
        ll_service_provider_one.setOnClickListener {
            if (serviceProvider == 2) return@setOnClickListener
            serviceProvider = 2
            iv_service_provider_one.setImageResource(R.mipmap.ic_button_select_02)
            if (ll_service_provider_two.isEnabled) iv_service_provider_two.setImageResource(R.mipmap.ic_button_select_01)
            setTotalNeedPayPriceAttr()
            setAgreement()
        }
        // Selects provider 1 (hll_data), mirroring the handler above, then redraws the total and
        // the agreement text.
        ll_service_provider_two.setOnClickListener {
            if (serviceProvider == 1) return@setOnClickListener
            serviceProvider = 1
            if (iv_service_provider_one.isEnabled) iv_service_provider_one.setImageResource(R.mipmap.ic_button_select_01)
            iv_service_provider_two.setImageResource(R.mipmap.ic_button_select_02)
            setTotalNeedPayPriceAttr()
            setAgreement()
        }
        // This link is visible only while hll_data.is_auth is "0".
        tv_hll_auth.setOnClickListener { CarAuthorizationActivity.start(this) }
        ll_invoice.setOnClickListener { showInvoiceSelectPop() }
        ll_note.setOnClickListener { showNoteInputDialog() }
        // Opens the price breakdown for the last response and the selected provider. The row is
        // only visible when a provider is selected.
        rl_total_amount.setOnClickListener { ExpenseDetailActivity.start(this, 1, carCountPriceResultEntity, serviceProvider) }
        // checkData may open a dialog instead of saving. The weight dialog's cancel button calls
        // saveOrder on its own.
        tv_confirm.setOnClickListener {
            if (checkData()) {
                saveOrder()
            }
        }

        // Builds the agreement row for the starting provider -1, which hides the row and clears
        // consent.
        setAgreement()
    }

    // Redraws the vehicle row from carEntity and params.vehicle_std; for example, name "Van" with
    // standards ["a","b"] becomes "Van(a/b)". Freight info shows when the vehicle requires goods
    // or use type is 2. The provider rows follow the vehicle's is_ymm_vehicle and is_hll_vehicle
    // flags. It is called after every vehicle change and before repricing.
    private fun setCarInfo() {
        tv_vehicle_name.text = carEntity?.name + getCarTypeAttr(params?.vehicle_std)
        val isRequiredGoodsInfo = carEntity?.is_goods_required == "1"
        if (isRequiredGoodsInfo || vehicleUseType == 2) {
            rl_freight_info.visibility = View.VISIBLE
        } else {
            rl_freight_info.visibility = View.GONE
        }

        //是否展示满帮服务商
        ll_service_provider_one.visibility = if (carEntity?.is_ymm_vehicle == "1") View.VISIBLE else View.GONE
        setHllShowAttr()
    }

    // The provider-two row shows only when the vehicle has is_hll_vehicle "1", use type is 1 and
    // pay type is 1; every other combination hides it. carCountPrice later reads this visibility
    // to drop a hidden selection.
    private fun setHllShowAttr() {
        ll_service_provider_two.visibility = if (carEntity?.is_hll_vehicle == "1" && vehicleUseType == 1 && payType == 1) View.VISIBLE else View.GONE
    }

    // Copies the current screen state into params and requests prices for both providers. The
    // response sets the enable state, price text and icon of each provider row. It clears a
    // selection whose provider cannot be priced or authorised, and auto-selects when nothing is
    // chosen. Because ymm_data is handled first, a fresh screen with both priced picks provider 2:
    // serviceProvider goes from -1 to 2, and the hll_data branch then only draws an unselected
    // icon.
    fun carCountPrice() {
        params?.city_name = params?.city_name
        params?.order_time = params?.order_time
        params?.order_vehicle_id = carEntity?.id
        params?.car_name = carEntity?.name
        params?.vehicle_std = params?.vehicle_std
        params?.addr_info = params?.addr_info
        // Use type and pay type are sent as their integer codes in string form.
        params?.tran_type = vehicleUseType.toString()
        params?.pay_type = payType.toString()
        // The contact phone is sent only for pay type 2, the only case in which its row is
        // visible.
        if (payType == 2) params?.receiver_phone = et_contact_phone.text.toString()
        params?.invoice_type = params?.invoice_type
        params?.follower_count = followPeopleType
        params?.coupon_id = params?.coupon_id
        params?.is_use_coupon = params?.is_use_coupon
        params?.cargo_name = cargoName
        params?.max_truck_weight = weightRecommend
        params?.packing_type = packingTypeName
        // The note is read from the view each time, so editing the note reprices with the new
        // remark.
        params?.remark = tv_note.text.toString()
        CarService.carCountPrice(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CarCountPriceResultEntity>() {
                    // Returning the activity lets HttpObserver show a progress dialog on it during
                    // the request.
                    override fun showProgressDialog(): Context {
                        return this@CarServiceConfirmOrderActivity
                    }

                    override fun onSucceed(data: CarCountPriceResultEntity?) {
                        carCountPriceResultEntity = data
                        // A missing ymm_data leaves the provider-one row exactly as it was.
                        data?.ymm_data?.let {
                            // is_price "0" disables provider one, hides its amount and shows the
                            // unavailable text. A selection of that provider is cleared to -1.
                            if (it.is_price == "0") {
                                if (serviceProvider == 2) serviceProvider = -1
                                ll_service_provider_one.isEnabled = false
                                tv_ymm_price_disable.visibility = View.VISIBLE
                                tv_service_provider_one_amount.visibility = View.GONE
                                iv_service_provider_one.setImageResource(R.mipmap.ic_button_select_03)
                            } else {
                                ll_service_provider_one.isEnabled = true
                                tv_ymm_price_disable.visibility = View.GONE
                                tv_service_provider_one_amount.visibility = View.VISIBLE
                                SpanUtil.setTextSizeSpanContainTag(this@CarServiceConfirmOrderActivity,
                                        tv_service_provider_one_amount,
                                        NumberUtils.toStringDecimal(it.need_pay_price) + "元",
                                        "元", 14f)

                                // With nothing selected, a priced provider one becomes the
                                // default. Otherwise its icon shows whether it is the current
                                // choice.
                                if (serviceProvider == -1) {
                                    serviceProvider = 2
                                    iv_service_provider_one.setImageResource(R.mipmap.ic_button_select_02)
                                } else {
                                    when (serviceProvider) {
                                        2 -> iv_service_provider_one.setImageResource(R.mipmap.ic_button_select_02)
                                        else -> iv_service_provider_one.setImageResource(R.mipmap.ic_button_select_01)
                                    }
                                }
                            }
                        }

                        data?.hll_data?.let {
                            // Missing authorisation (is_auth "0") takes precedence over price. The
                            // row is disabled, its icon and amount are hidden, and only the
                            // authorisation link is shown. A selection of provider 1 is cleared.
                            if (it.is_auth == "0") {
                                if (serviceProvider == 1) serviceProvider = -1
                                ll_service_provider_two.isEnabled = false
                                tv_hll_auth.visibility = View.VISIBLE
                                tv_hll_price_disable.visibility = View.GONE
                                tv_service_provider_two_amount.visibility = View.GONE
                                iv_service_provider_two.visibility = View.GONE
                            } else if (it.is_price == "0") {
                                if (serviceProvider == 1) serviceProvider = -1
                                ll_service_provider_two.isEnabled = false
                                tv_hll_auth.visibility = View.GONE
                                tv_hll_price_disable.visibility = View.VISIBLE
                                tv_service_provider_two_amount.visibility = View.GONE
                                iv_service_provider_two.visibility = View.VISIBLE
                                iv_service_provider_two.setImageResource(R.mipmap.ic_button_select_03)
                            } else {
                                ll_service_provider_two.isEnabled = true
                                tv_hll_auth.visibility = View.GONE
                                tv_hll_price_disable.visibility = View.GONE
                                tv_service_provider_two_amount.visibility = View.VISIBLE
                                SpanUtil.setTextSizeSpanContainTag(this@CarServiceConfirmOrderActivity,
                                        tv_service_provider_two_amount,
                                        NumberUtils.toStringDecimal(it.need_pay_price) + "元",
                                        "元", 14f)
                                iv_service_provider_two.visibility = View.VISIBLE

                                // Even when priced, a row hidden by setHllShowAttr because of
                                // vehicle, use type or pay type must not stay selected, so a
                                // selection of provider 1 falls back to -1.
                                if (ll_service_provider_two.visibility == View.GONE) {
                                    if (serviceProvider == 1) {
                                        serviceProvider = -1
                                        iv_service_provider_two.setImageResource(R.mipmap.ic_button_select_01)
                                    }
                                } else {
                                    // Provider 1 is auto-selected only if provider one was not
                                    // already chosen earlier in this same callback.
                                    if (serviceProvider == -1) {
                                        serviceProvider = 1
                                        iv_service_provider_two.setImageResource(R.mipmap.ic_button_select_02)
                                    } else {
                                        when (serviceProvider) {
                                            1 -> iv_service_provider_two.setImageResource(R.mipmap.ic_button_select_02)
                                            else -> iv_service_provider_two.setImageResource(R.mipmap.ic_button_select_01)
                                        }
                                    }
                                }
                            }
                        }

                        // Runs after both blocks so the total reflects the final serviceProvider.
                        // setAgreement also clears consent, so every reprice makes the user tick
                        // again.
                        setTotalNeedPayPriceAttr()
                        setAgreement()
                    }
                })
    }

    // Hides the total when no provider is selected. Otherwise it shows need_pay_price from the
    // block matching serviceProvider: 2 reads ymm_data, and any other value except -1 reads
    // hll_data.
    private fun setTotalNeedPayPriceAttr() {
        if (serviceProvider == -1) {
            rl_total_amount.visibility = View.GONE
        } else {
            rl_total_amount.visibility = View.VISIBLE
            var totalNeedPayPrice: String? = null
            if (serviceProvider == 2) {
                totalNeedPayPrice = carCountPriceResultEntity?.ymm_data?.need_pay_price
            } else {
                totalNeedPayPrice = carCountPriceResultEntity?.hll_data?.need_pay_price
            }
            SpanUtil.setTextSizeSpanContainTag(this@CarServiceConfirmOrderActivity,
                    tv_total_amount,
                    NumberUtils.toStringDecimal(totalNeedPayPrice) + "元",
                    "元", 14f)
        }
    }

    // Loads the vehicles, optionally filtered by keyword. The first call (isSearch false) builds a
    // new picker pop; searches from the pop's text listener refill the existing adapter. Searches
    // pass no context, so no progress dialog interrupts typing. A null list does nothing.
    private fun getVehicleList(keyword: String? = null, isSearch: Boolean = false) {
        CarService.getVehicleList(keyword)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<CityCarNewEntity>>() {
                    override fun showProgressDialog(): Context? {
                        return if (isSearch) null else this@CarServiceConfirmOrderActivity
                    }

                    override fun onSucceed(data: ListData<CityCarNewEntity>?) {
                        data?.list?.let {
                            showCityVehicleSelectPop(it, isSearch)
                        }
                    }
                })
    }

    // Joins the standards with "/" and wraps them in brackets: ["a","b","c"] gives "(a/b/c)" and
    // ["a"] gives "(a)". Null or an empty list gives an empty string, so nothing is appended to
    // the name.
    private fun getCarTypeAttr(vehicleStd: List<String>?): String {
        val typeStr = StringBuilder()
        vehicleStd?.forEachIndexed { index, it ->
            typeStr.append(it)
            if (index != vehicleStd.size - 1) typeStr.append("/")
        }

        return if (typeStr.isNotEmpty()) "($typeStr)" else typeStr.toString()
    }

    // Styles the two use-type buttons as a pair. For type 1, rl_vehicle_use_type_two gets the red
    // outline, red text and its icon, while rl_vehicle_use_type_one turns grey; type 2 mirrors
    // this. Tapping rl_vehicle_use_type_one sets type 2, so the red button is the one matching the
    // current type. The freight row follows is_goods_required for type 1 and is always shown for
    // type 2.
    private fun setVehicleUseTypeAttr() {
        if (vehicleUseType == 1) {
            rl_vehicle_use_type_one.setRvBackgroundColor(ContextCompat.getColor(this, R.color.color_F3F4F6), ContextCompat.getColor(this, R.color.transparent))
            tv_vehicle_use_type_one.setTextColor(ContextCompat.getColor(this, R.color.color_line_title))
            iv_vehicle_use_type_one.visibility = View.GONE

            rl_vehicle_use_type_two.setRvBackgroundColor(ContextCompat.getColor(this, R.color.transparent), ContextCompat.getColor(this, R.color.color_F40C0C))
            tv_vehicle_use_type_two.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
            iv_vehicle_use_type_two.visibility = View.VISIBLE

            //是否展示货物信息
            val isRequiredGoodsInfo = carEntity?.is_goods_required == "1"
            if (isRequiredGoodsInfo) {
                if (rl_freight_info.visibility == View.GONE) rl_freight_info.visibility = View.VISIBLE
            } else {
                if (rl_freight_info.visibility == View.VISIBLE) rl_freight_info.visibility = View.GONE
            }

        } else {
            rl_vehicle_use_type_one.setRvBackgroundColor(ContextCompat.getColor(this, R.color.transparent), ContextCompat.getColor(this, R.color.color_F40C0C))
            tv_vehicle_use_type_one.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
            iv_vehicle_use_type_one.visibility = View.VISIBLE

            rl_vehicle_use_type_two.setRvBackgroundColor(ContextCompat.getColor(this, R.color.color_F3F4F6), ContextCompat.getColor(this, R.color.transparent))
            tv_vehicle_use_type_two.setTextColor(ContextCompat.getColor(this, R.color.color_line_title))
            iv_vehicle_use_type_two.visibility = View.GONE

            if (rl_freight_info.visibility == View.GONE) rl_freight_info.visibility = View.VISIBLE
        }
    }

    // Before display, the current vehicle's tags whose label appears in params.vehicle_std are
    // marked checked. This way the picker reopens with the earlier standards ticked, while tags of
    // other vehicles stay as the server sent them.
    private fun showCityVehicleSelectPop(vehicleList: ArrayList<CityCarNewEntity>, isSearch: Boolean = false) {
        vehicleList.forEach { owner ->
            owner.tags?.forEach { tag ->
                params?.vehicle_std?.forEach {
                    if (tag.label == it) {
                        if (carEntity?.id == owner.id) tag.is_check = true
                    }
                }
            }
        }

        // A search refills the existing adapter in place. The current vehicle stays selected only
        // if it is among the results; otherwise selectPosition is -1.
        if (isSearch) {
            cityVehicleSelectAdapter?.selectPosition = -1
            for (index in vehicleList.indices) {
                if (carEntity?.id == vehicleList[index].id) {
                    cityVehicleSelectAdapter?.selectPosition = index
                    break
                }
                cityVehicleSelectAdapter?.selectPosition = -1
            }
            cityVehicleSelectAdapter?.data?.clear()
            cityVehicleSelectAdapter?.data?.addAll(vehicleList)
            cityVehicleSelectAdapter?.notifyDataSetChanged()
        } else {
            // On first open a new adapter and pop are built, with the current vehicle's row
            // preselected.
            cityVehicleSelectAdapter = CityVehicleSelectAdapter(vehicleList)
            for (index in vehicleList.indices) {
                if (carEntity?.id == vehicleList[index].id) {
                    cityVehicleSelectAdapter?.selectPosition = index
                    break
                }
                cityVehicleSelectAdapter?.selectPosition = -1
            }
            cityVehicleSelectPop = CityVehicleSelectPop(this)
            cityVehicleSelectPop?.setOnTextChangeListener(object : CityVehicleSelectPop.OnTextChangeListener{
                override fun onTextChange(text: String?) {
                    getVehicleList(text, true)
                }
            })
            val headAndHeadLayoutParams = cityVehicleSelectPop?.layoutParams
            // More than two vehicles fixes the pop at 530dp so it scrolls; two or fewer wrap their
            // content.
            if (vehicleList.size > 2) {
                //超过两条
                headAndHeadLayoutParams?.height = DensityUtil.dip2px(this, 530f)
            } else {
                //不超过两条只展示实际高度
                headAndHeadLayoutParams?.height = LinearLayout.LayoutParams.WRAP_CONTENT
            }
            // Tapping a row only moves the selection and leaves the tags untouched.
            cityVehicleSelectAdapter?.setOnItemClickListener { adapter, _, position ->
                if (cityVehicleSelectAdapter?.selectPosition == position) return@setOnItemClickListener
                cityVehicleSelectAdapter?.selectPosition = position
                adapter.notifyDataSetChanged()
            }
            cityVehicleSelectAdapter?.setOnItemChildClickListener(object : CityVehicleSelectAdapter.OnItemChildClickListener {
                // Tapping a tag also selects its row, then flips that tag. Tags checked on other
                // rows stay checked but are ignored at confirm, which reads only the selected row.
                override fun onClick(parentPosition: Int, position: Int) {
                    if (parentPosition != cityVehicleSelectAdapter?.selectPosition) {
                        cityVehicleSelectAdapter?.selectPosition = parentPosition
                    }
                    val tagLabel = cityVehicleSelectAdapter?.data?.get(parentPosition)?.tags?.get(position)
                    tagLabel?.is_check = !tagLabel?.is_check!!
                    cityVehicleSelectAdapter?.notifyDataSetChanged()
                }
            })
            cityVehicleSelectPop?.setAdapter(cityVehicleSelectAdapter)
            cityVehicleSelectPop?.setOnClickListener(object : CityVehicleSelectPop.OnClickListener {
                override fun onClick() {
                    // Confirm needs a selected row. With -1 it only shows a toast and leaves the
                    // pop open.
                    if (cityVehicleSelectAdapter?.selectPosition == -1) {
                        ToastUtils.showShort("请选择车型")
                        return
                    }
                    val mCityCarNewEntity = cityVehicleSelectAdapter?.data?.get(cityVehicleSelectAdapter?.selectPosition!!)

                    //获取车型
                    val strings = arrayListOf<String>()
                    mCityCarNewEntity?.tags?.filter { tag ->
                        tag.is_check
                    }?.forEach { tag ->
                        strings.add(tag.label ?: "")
                    }

                    // The checked labels become the new vehicle_std. With none checked it is set
                    // to null, which getCarTypeAttr renders as no suffix.
                    if (strings.isNotEmpty()) {
                        params?.vehicle_std = strings
                    } else {
                        params?.vehicle_std = null
                    }

                    // The new vehicle must be set before setCarInfo and carCountPrice, which both
                    // read carEntity.
                    carEntity = mCityCarNewEntity
                    setCarInfo()
                    carCountPrice()
                    cityVehicleSelectPop?.dismiss()
                }
            })
            cityVehicleSelectPop?.showBottom(tv_confirm)
        }
    }

    // Six or more addresses fix the list height at 480dp, while fewer wrap their content. A null
    // addr_info counts as 0.
    private fun showAddressInfoPop() {
        val pop = CarServiceAddressInfoPop(this)
        val lp = pop.rcyAddressInfo.layoutParams as LinearLayout.LayoutParams
        val size = params?.addr_info?.size ?: 0
        if (size >= 6) {
            lp.height = DensityUtil.dip2px(this, 480f)
        } else {
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
        pop.setData(params?.addr_info)
        pop.show(tv_confirm)
    }

    // Builds a three-level day / hour / minute picker. The change listener keeps selectMs (the
    // label) and params.order_time in step as the wheels move. Only the confirm button in the
    // custom layout copies the label into tv_time and reprices. Day 0 offers "now" plus the hours
    // still bookable today, and day 1 offers every hour in 10-minute steps.
    private fun showCustomerDateDialog() {
        var selectMs = "现在用车"
        val options1Items: ArrayList<String> = ArrayList()
        val options2Items: ArrayList<ArrayList<String>> = ArrayList()
        val options3Items: ArrayList<ArrayList<ArrayList<String>>> = ArrayList()
        // The select listener is empty. All results come from the change listener and the custom
        // confirm button.
        mPickView = OptionsPickerBuilder(this, OnOptionsSelectListener { _, _, _, _ -> })
                .setLayoutRes(R.layout.dialog_car_service_time_select, CustomListener { v ->
                    v.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                        tv_time.text = selectMs
                        mPickView?.dismiss()
                        carCountPrice()
                    }
                })
                .setOptionsSelectChangeListener { index1, index2, index3 ->
                    if (index1 == 0 && index2 == 0) {
                        selectMs = "现在用车"
                        params?.order_time = "0"
                    } else {
                        var date: String? = null
                        val day: String
                        when (index1) {
                            1 -> {
                                day = "明天"
                                date = TimeUtil.getOldDate(1, "yyyy-MM-dd")
                            }
                            2 -> {
                                day = "后天"
                                date = TimeUtil.getOldDate(2, "yyyy-MM-dd")
                            }
                            else -> {
                                day = "今天"
                                date = TimeUtil.getDate()
                            }
                        }

                        // Hours and minutes are zero-padded, so "9点" and "0分" become 09:00. The
                        // stored order_time is the date from TimeUtil followed by " 09:00".
                        var hour = options2Items[index1][index2].replace("点", "")
                        if (NumberUtils.toInt(hour) < 10) hour = "0" + hour
                        var content = options3Items[index1][index2][index3].replace("分", "")
                        if (NumberUtils.toInt(content) < 10) content = "0" + content
                        params?.order_time = "$date $hour:$content"
                        selectMs = day + hour + ":" + content
                    }
                }
                .setContentTextSize(18)
                .setItemVisibleCount(3)
                .isAlphaGradient(true)
                .setLineSpacingMultiplier(3.5f)
                .setOutSideCancelable(false)
                .build<String>()

        //选项1
        options1Items.add("今天")
        options1Items.add("明天")
        // Two days are offered, so the loop fills exactly two hour lists and two minute lists.
        val size = options1Items.size
        for (i in 0 until size) {
            //选项2
            val options2Items01 = ArrayList<String>()
            //选项3
            val options3Items01 = ArrayList<ArrayList<String>>()
            // The current hour and minute are read on each pass, but only the day 0 branch uses
            // them.
            val hour = NumberUtils.toInt(TimeUtil.getHour())
            val minute = NumberUtils.toInt(TimeUtil.getMinute())
            if (i == 0) {
                //今天
                options2Items01.add("现在")
                // From 23:00 on, day 0 offers only "now". Otherwise the hours start at the current
                // hour when at least 20 minutes of it remain, else at the next one. At 14:45 only
                // 15 minutes remain, so the list starts at 15点.
                if (hour < 23) {
                    for (j in (if ((60 - minute) >= 20) hour else (hour + 1))..23) {
                        options2Items01.add("$j" + "点")
                    }
                }
                options2Items01.forEach {
                    val options3Items011 = ArrayList<String>()
                    if (it == "现在") {
                        options3Items011.add("现在")
                        options3Items01.add(options3Items011)
                        return@forEach
                    }

                    if (it == "${hour}点") {
                        for (j in NumberUtil.toDouble((minute + 10).toDouble() / 10, 0, 0).toInt()..5) {
                            options3Items011.add("${j * 10}分")
                        }
                    } else if (it == "${hour + 1}点" && minute > 50) {
                        for (j in 1..5) {
                            options3Items011.add("${j * 10}分")
                        }
                    } else {
                        for (j in 0..5) {
                            options3Items011.add("${j * 10}分")
                        }
                    }
                    options3Items01.add(options3Items011)
                }
            } else {
                // Tomorrow has every hour from 0 to 23, each with the full 0分 to 50分 list.
                for (j in 0..23) {
                    val options3Items011 = ArrayList<String>()
                    options2Items01.add("$j" + "点")
                    for (k in 0..5) {
                        options3Items011.add("${k * 10}分")
                    }
                    options3Items01.add(options3Items011)
                }
            }
            options2Items.add(options2Items01)
            options3Items.add(options3Items01)
        }
        // The three lists run in parallel: options2Items[i] and options3Items[i] belong to day i,
        // and options3Items[i][j] to hour entry j. The change listener relies on this when it
        // indexes them.
        mPickView?.setPicker(options1Items, options2Items, options3Items)
        mPickView?.show()
    }

    // showType picks what the dialog edits: 0 the follower count, 1 the contact phone, 2 both,
    // matching the codes checkData computes. The dialog is seeded with the vehicle's followers and
    // the current values. On confirm only the fields for that showType are written back. A new
    // follower count does not reprice here; it goes out with the next carCountPrice or saveOrder.
    private fun showCarServiceFollowPeopleAndPhoneInputDialog(showType: Int) {
        CarServiceFollowPeopleAndPhoneInputDialog(this,
                carEntity?.followers,
                showType,
                followPeopleType,
                et_contact_phone.text.toString()).apply {
            setRightListener(object : CarServiceFollowPeopleAndPhoneInputDialog.RightListener {
                override fun onClick(selectType: String?, phone: String?) {
                    when (showType) {
                        0 -> {
                            this@CarServiceConfirmOrderActivity.followPeopleType = selectType
                            setFollowPeopleAttr()
                        }
                        1 -> {
                            this@CarServiceConfirmOrderActivity.et_contact_phone.setText(phone)
                        }
                        2 -> {
                            this@CarServiceConfirmOrderActivity.followPeopleType = selectType
                            this@CarServiceConfirmOrderActivity.et_contact_phone.setText(phone)
                            setFollowPeopleAttr()
                        }
                    }
                }
            })
        }.show()
    }

    private fun setFollowPeopleAttr() {
        // Maps codes "0" to "2" to display text. Any other value, including null, clears the text.
        val followPeople: String? = when (followPeopleType) {
            "0" -> "没有"
            "1" -> "有1人跟车"
            "2" -> "有2人跟车"
            else -> null
        }
        tv_follow_people.text = followPeople
    }

    // Uses the same paired styling as the use-type buttons. Pay type 2 also shows the payment tip
    // and the contact phone row that carCountPrice, checkData and saveOrder read.
    private fun setPayTypeAttr() {
        if (payType == 1) {
            rl_pay_type_one.setRvBackgroundColor(ContextCompat.getColor(this, R.color.color_F3F4F6), ContextCompat.getColor(this, R.color.transparent))
            tv_pay_type_one.setTextColor(ContextCompat.getColor(this, R.color.color_line_title))
            iv_pay_type_one.visibility = View.GONE

            rl_pay_type_two.setRvBackgroundColor(ContextCompat.getColor(this, R.color.transparent), ContextCompat.getColor(this, R.color.color_F40C0C))
            tv_pay_type_two.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
            iv_pay_type_two.visibility = View.VISIBLE

            tv_pay_tip.visibility = View.GONE
            rl_contact_phone.visibility = View.GONE
        } else {
            rl_pay_type_one.setRvBackgroundColor(ContextCompat.getColor(this, R.color.transparent), ContextCompat.getColor(this, R.color.color_F40C0C))
            tv_pay_type_one.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
            iv_pay_type_one.visibility = View.VISIBLE

            rl_pay_type_two.setRvBackgroundColor(ContextCompat.getColor(this, R.color.color_F3F4F6), ContextCompat.getColor(this, R.color.transparent))
            tv_pay_type_two.setTextColor(ContextCompat.getColor(this, R.color.color_line_title))
            iv_pay_type_two.visibility = View.GONE

            tv_pay_tip.visibility = View.VISIBLE
            rl_contact_phone.visibility = View.VISIBLE
        }
    }

    // Codes "1" and "2" get their own labels; anything else, including null, shows the no-invoice
    // label. The code is stored in params.invoice_type and the price is recomputed. The pop is
    // seeded with the current code.
    private fun showInvoiceSelectPop() {
        val carServiceInvoiceSelectPop = CarServiceInvoiceSelectPop(this)
        carServiceInvoiceSelectPop.setOnClickListener(object : CarServiceInvoiceSelectPop.OnClickListener {
            override fun onClick(invoiceType: String?) {
                when (invoiceType) {
                    "1" -> tv_invoice.text = "电子普票"
                    "2" -> tv_invoice.text = "专享发票"
                    else -> tv_invoice.text = "无需发票"
                }
                params?.invoice_type = invoiceType
                carCountPrice()
            }
        })
        carServiceInvoiceSelectPop.setData(params?.invoice_type)
        carServiceInvoiceSelectPop.show(tv_confirm)
    }

    // Seeds the dialog with the current note and ignores any images it returns. Saving writes the
    // note to tv_note, which carCountPrice and saveOrder read as remark, then reprices.
    private fun showNoteInputDialog() {
        NoteAndImageInputDialog(this, tv_note.text.toString(), null, 1).apply {
            setRightListener(object : NoteAndImageInputDialog.RightListener {
                override fun onClick(noteInput: String, uploadImageListInput: ArrayList<UploadImageEntity>) {
                    this@CarServiceConfirmOrderActivity.tv_note.text = noteInput
                    carCountPrice()
                }
            })
        }.show()
    }

    // Runs the checks in a fixed order and stops at the first failure. A missing follower count
    // and/or phone reopens the input dialog. Missing cargo info, no provider or no consent each
    // show a toast. A vehicle load below the cargo weight offers a vehicle change. It returns true
    // only when every check passes.
    private fun checkData(): Boolean {
        val type: Int
        val phone = et_contact_phone.text

        // Type 2 means both the follower count and a required phone are missing, 0 only the
        // follower count, 1 only the phone, and -1 that both are fine. A phone is required only
        // under pay type 2.
        if (followPeopleType.isNullOrEmpty() && payType == 2 && phone.isNullOrEmpty()) {
            type = 2
        } else if (followPeopleType.isNullOrEmpty()) {
            type = 0
        } else if (payType == 2 && phone.isNullOrEmpty()) {
            type = 1
        } else {
            type = -1
        }
        if (type != -1) {
            showCarServiceFollowPeopleAndPhoneInputDialog(type)
            return false
        }

        if ((carEntity?.is_goods_required == "1") || (vehicleUseType == 2)) {
            if (goodsInfo.isNullOrEmpty()) {
                ToastUtils.showShort("请选择货物信息")
                return false
            }
        }

        if (serviceProvider == -1) {
            ToastUtils.showShort("请先选择服务商")
            return false
        }

        if (!mAgreementFlag) {
            ToastUtils.showShort("请先同意协议！")
            return false
        }

        if (NumberUtils.toDouble(carEntity?.load) < NumberUtils.toDouble(weightRecommend)) {
            showChangeCarDialog()
            return false
        }

        return true
    }

    // Confirm switches to the recommended vehicle and reprices, and the user must submit again.
    // Cancel saves the order with the current vehicle, skipping only the load check.
    private fun showChangeCarDialog() {
        val dialog = CommonConfirmDialog.newInstance(
                title = "超出已选车型载重",
                content = "总重量超出已选车型的载重，建议切换系统推荐车型",
                confirmText = "使用推荐车型",
                cancelText = "暂不更换")
        dialog.show(supportFragmentManager, "posDialog")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                dialog.dismiss()
                getRecommendVehicle()
            }
        })
        dialog.setOnCancelClickListener(object : CommonConfirmDialog.OnCancelClickListener {
            override fun onCancel() {
                saveOrder()
            }
        })
    }

    // Asks for a vehicle suited to weightRecommend. The result replaces carEntity, and vehicle_std
    // is cleared because the old standards belonged to the previous vehicle. The screen is then
    // redrawn and repriced.
    private fun getRecommendVehicle() {
        CarService.getRecommendVehicle(NumberUtils.toString(weightRecommend))
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<VehicleRecommendEntity>() {
                    override fun showProgressDialog(): Context {
                        return this@CarServiceConfirmOrderActivity
                    }

                    override fun onSucceed(data: VehicleRecommendEntity?) {
                        this@CarServiceConfirmOrderActivity.carEntity = data?.vehicle
                        this@CarServiceConfirmOrderActivity.params?.vehicle_std = null
                        setCarInfo()
                        carCountPrice()
                    }
                })
    }

    // Builds the order from params, the screen state and the last price response. The provider
    // code becomes the order type, and the price fields come from the selected provider's block,
    // so the price must be current when this runs.
    private fun saveOrder() {
        val carServiceOrderParams = CarServiceOrderParams()
        carServiceOrderParams.type = serviceProvider.toString()
        carServiceOrderParams.city_id = params?.city_id
        carServiceOrderParams.city_name = params?.city_name
        carServiceOrderParams.pay_type = payType.toString()
        carServiceOrderParams.order_vehicle_id = carEntity?.id
        carServiceOrderParams.order_time = params?.order_time
        carServiceOrderParams.vehicle_std = params?.vehicle_std
        carServiceOrderParams.addr_info = params?.addr_info
        carServiceOrderParams.invoice_type = params?.invoice_type
        carServiceOrderParams.remark = tv_note.text.toString()

        // Provider 1 sends a coupon id only when the response offers one that is non-empty and not
        // "0" and params.is_use_coupon is "1"; otherwise it sends "0". Coupon price and distance
        // are sent only for this provider.
        if (serviceProvider == 1) {
            if (carCountPriceResultEntity?.hll_data?.coupon_item != null &&
                    !carCountPriceResultEntity?.hll_data?.coupon_item?.coupon_id.isNullOrEmpty() &&
                    carCountPriceResultEntity?.hll_data?.coupon_item?.coupon_id != "0" &&
                    params?.is_use_coupon == "1") {
                carServiceOrderParams.coupon_id = carCountPriceResultEntity?.hll_data?.coupon_item?.coupon_id
            } else {
                carServiceOrderParams.coupon_id = "0"
            }

            carServiceOrderParams.coupon_pay_price = carCountPriceResultEntity?.hll_data?.coupon_pay_price
            carServiceOrderParams.price_calculate_id = carCountPriceResultEntity?.hll_data?.price_calculate_id
            carServiceOrderParams.total_price = carCountPriceResultEntity?.hll_data?.need_pay_price
            carServiceOrderParams.distance_total = carCountPriceResultEntity?.hll_data?.distance_total
        } else {
            carServiceOrderParams.price_calculate_id = carCountPriceResultEntity?.ymm_data?.price_calculate_id
            carServiceOrderParams.total_price = carCountPriceResultEntity?.ymm_data?.need_pay_price
        }

        // Cargo info is sent under the same rule that checkData uses to require it.
        if ((carEntity?.is_goods_required == "1") || (vehicleUseType == 2)) {
            carServiceOrderParams.goods_info = goodsInfo
        }
        carServiceOrderParams.tran_type = vehicleUseType.toString()
        carServiceOrderParams.follower_count = followPeopleType
        if (payType == 2) carServiceOrderParams.receiver_phone = et_contact_phone.text.toString()
        carServiceOrderParams.cargo_name = cargoName
        carServiceOrderParams.max_truck_weight = weightRecommend
        carServiceOrderParams.packing_type = packingTypeName
        CarService.saveOrder(carServiceOrderParams)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CarServiceOrderResultEntity>() {
                    override fun showProgressDialog(): Context {
                        return this@CarServiceConfirmOrderActivity
                    }

                    // Pay type 2 posts a successful CarServicePayEvent, which also reaches this
                    // registered activity, then opens the order detail and finishes. Pay type 1
                    // opens the cashier URL in a web page, or shows a toast when the URL is
                    // missing, and stays open. A later CarServicePayEvent with pay_success closes
                    // it.
                    override fun onSucceed(data: CarServiceOrderResultEntity?) {
                        if (payType == 2) {
                            val paySuccessEvent = CarServicePayEvent()
                            paySuccessEvent.pay_success = true
                            EventBus.getDefault().post(paySuccessEvent)
                            CarServiceOrderDetailActivity.start(this@CarServiceConfirmOrderActivity, data?.id)
                            finish()
                        } else {
                            if (data?.cashier_url.isNullOrEmpty()) {
                                ToastUtils.showShort("支付链接为空")
                            } else {
                                PayWebViewActivity.start(this@CarServiceConfirmOrderActivity, R.style.AppTheme, data?.cashier_url, "订单支付")
                            }
                        }
                    }

                    // After the default API error handling, code 127 also shows the unpaid-bill
                    // dialog.
                    override fun onApiException(context: Context?, code: Int?, errMsg: String?, data: CarServiceOrderResultEntity?) {
                        super.onApiException(context, code, errMsg, data)
                        if (code == 127) showUnPayTipDialog()
                    }
                })
    }

    // Information-only dialog whose single button just dismisses it.
    private fun showUnPayTipDialog() {
        val dialog = CommonConfirmDialog.newInstance(
                title = "到付暂不可用",
                content = "有未支付的账单，请支付账单后再选择到付",
                gravity = Gravity.START,
                confirmText = "我知道了")
        dialog.show(supportFragmentManager, "posDialog")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                dialog.dismiss()
            }
        })
    }

    // Rebuilds the consent text for the selected provider, and hides the row when no provider is
    // selected. Each bracketed agreement title is found with indexOf in the full sentence,
    // coloured, and made a link that opens its page in WebViewActivity with the underline turned
    // off. A title must appear verbatim in its sentence, because a -1 index makes setSpan throw.
    private fun setAgreement() {
        when (serviceProvider) {
            2 -> {
                rl_agreement.visibility = View.VISIBLE
                val content1 = "我已阅读并同意《满帮服务及交易协议、隐私政策》和《青禾田物流服务聚合协议》"
                val ss = SpannableString(content1)
                val ymmAgreement1 = "《满帮服务及交易协议、隐私政策》"
                val index1 = content1.indexOf(ymmAgreement1)
                ss.setSpan(ForegroundColorSpan(Color.parseColor("#1A89FF")), index1, index1 + ymmAgreement1.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                ss.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.start(this@CarServiceConfirmOrderActivity, R.style.AppTheme, "https://static.ymm56.com/microweb/vue.html#/mw-tview/index?key=6cCA2c2", "满帮服务及交易协议、隐私政策")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, index1, index1 + ymmAgreement1.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                val ymmAgreement2 = "《青禾田物流服务聚合协议》"
                val index2 = content1.indexOf(ymmAgreement2)
                ss.setSpan(ForegroundColorSpan(Color.parseColor("#1A89FF")), index2, index2 + ymmAgreement2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                ss.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // This page is opened with the common request headers from
                        // HttpUtils.getHeadParams; the other links open without them.
                        WebViewActivity.start(this@CarServiceConfirmOrderActivity, R.style.AppTheme, Constant.LOGISTICS_AGREEMENT, HttpUtils.getHeadParams(), "青禾田物流服务聚合协议")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, index2, index2 + ymmAgreement2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // LinkMovementMethod is required for the clickable spans to receive taps, and the
                // transparent highlight stops the tap colour flash.
                tv_agreement.movementMethod = LinkMovementMethod.getInstance()
                tv_agreement.highlightColor = Color.TRANSPARENT
                tv_agreement.text = ss
            }

            1 -> {
                rl_agreement.visibility = View.VISIBLE
                val content1 = "我已阅读并同意《货物托运居间服务协议》和《货拉拉软件信息服务协议》和《青禾田物流服务聚合协议》"
                val ss1 = SpannableString(content1)
                val hllAgreement1 = "《货物托运居间服务协议》"
                val index1 = content1.indexOf(hllAgreement1)
                ss1.setSpan(ForegroundColorSpan(Color.parseColor("#1A89FF")), index1, index1 + hllAgreement1.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                ss1.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.start(this@CarServiceConfirmOrderActivity, R.style.AppTheme, "https://uappweb.huolala.cn/order_contraband/index.html", "货物托运居间服务协议")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, index1, index1 + hllAgreement1.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                val hllAgreement2 = "《货拉拉软件信息服务协议》"
                val index2 = content1.indexOf(hllAgreement2)
                ss1.setSpan(ForegroundColorSpan(Color.parseColor("#1A89FF")), index2, index2 + hllAgreement2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                ss1.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.start(this@CarServiceConfirmOrderActivity, R.style.AppTheme, "https://uappweb.huolala.cn/uapp/#/agreements?type=12", "货拉拉软件信息服务协议")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, index2, index2 + hllAgreement2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                val hllAgreement3 = "《青禾田物流服务聚合协议》"
                val index3 = content1.indexOf(hllAgreement3)
                ss1.setSpan(ForegroundColorSpan(Color.parseColor("#1A89FF")), index3, index3 + hllAgreement3.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                ss1.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.start(this@CarServiceConfirmOrderActivity, R.style.AppTheme, Constant.LOGISTICS_AGREEMENT, HttpUtils.getHeadParams(), "青禾田物流服务聚合协议")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, index3, index3 + hllAgreement3.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                tv_agreement.movementMethod = LinkMovementMethod.getInstance()
                tv_agreement.highlightColor = Color.TRANSPARENT
                tv_agreement.text = ss1
            }

            else -> {
                rl_agreement.visibility = View.GONE
            }
        }

        // Consent is cleared and the click listener reinstalled on every call, so any reprice or
        // provider switch requires ticking again.
        mAgreementFlag = false
        iv_agreement.setImageResource(R.mipmap.ic_button_select_01)
        rl_agreement.setOnClickListener {
            mAgreementFlag = !mAgreementFlag
            iv_agreement.setImageResource(if (mAgreementFlag) R.mipmap.ic_button_select_02 else R.mipmap.ic_button_select_01)
        }
    }

    // Handles the authorisation and freight info results; other request codes are ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A successful authorisation reprices so that hll_data.is_auth is fetched again.
            Constant.REQUEST_CODE_AUTHENTICATION_APPLY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val isSuccess = data.getBooleanExtra("isSuccess", false)
                    if (isSuccess) carCountPrice()
                }
            }
            Constant.REQUEST_CODE_FREIGHT_INFO -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val weightRecommend = data.getStringExtra("weightRecommend")
                    // No weight came back. If none was known and use type 2 had just been picked,
                    // the switch is undone to type 1, since type 2 requires cargo info.
                    if (weightRecommend.isNullOrEmpty()) {
                        if (this.weightRecommend.isNullOrEmpty() && vehicleUseType == 2) {
                            vehicleUseType = 1
                            setVehicleUseTypeAttr()
                        }
                    } else {
                        // With a weight, all three cargo fields are replaced, and goodsInfo
                        // becomes name(packing、weight吨) with the weight formatted by
                        // NumberUtils.toString. The price is then recomputed with the new
                        // max_truck_weight.
                        this.weightRecommend = weightRecommend
                        this.cargoName = data.getStringExtra("freightModelName")
                        this.packingTypeName = data.getStringExtra("packingTypeName")
                        goodsInfo = data.getStringExtra("freightModelName") + "(" + data.getStringExtra("packingTypeName") + "、" + NumberUtils.toString(this.weightRecommend) + "吨)"
                        tv_freight_info.text = goodsInfo
                        carCountPrice()
                    }
                }
            }
        }
    }

    // EventBus calls this on the main thread because of its method name. A successful pay event
    // closes the screen.
    fun onEventMainThread(event: CarServicePayEvent) {
        if (event.pay_success) finish()
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
