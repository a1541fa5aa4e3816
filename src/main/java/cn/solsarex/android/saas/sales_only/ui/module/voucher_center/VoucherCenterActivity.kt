/*
 * Shows a recharge center that fetches center data from SignService on every resume, keeps it in
 * mData, saves the certification flag to SpUtils and redraws the company header, remaining counts
 * and package grid. Packages live in mServiceData, which the adapter holds by reference, so
 * refreshUi refills that list in place and then notifies the adapter. Tapping a package makes it
 * the only checked one. Tapping recharge either orders an experience package directly, storing
 * payInfo and posting QueryPayResult(true), or opens PayTypeSelectActivity. EventBus registration
 * runs from onCreate to onDestroy, and onEventMainThread answers QueryPayResult by querying the
 * payment and opening RechargeResultActivity.
 */
package cn.solsarex.android.saas.sales_only.ui.module.voucher_center

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.ui.activity.H5Activity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StatusBarUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.event.QueryPayResult
import cn.solsarex.android.saas.sales_only.entity.recharges.CenterDataEntity
import cn.solsarex.android.saas.sales_only.entity.recharges.PayInfoBean
import cn.solsarex.android.saas.sales_only.entity.recharges.RechargePackageBean
import cn.solsarex.android.saas.sales_only.entity.recharges.RechargeRecordBean
import cn.solsarex.android.saas.sales_only.kotlin_ext.setActivityImmersion
import cn.solsarex.android.saas.sales_only.kotlin_ext.toNumber
import cn.solsarex.android.saas.sales_only.service.SignService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.marshalchen.ultimaterecyclerview.ui.divideritemdecoration.HorizontalDividerItemDecoration
import com.marshalchen.ultimaterecyclerview.ui.divideritemdecoration.VerticalDividerItemDecoration

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_voucher_center.*

class VoucherCenterActivity : BaseActivity() {

    // Last fetched center data. It stays null until the first successful fetch, and refreshUi does
    // nothing while it is null.
    private var mData: CenterDataEntity? = null
    // Set when an experience order succeeds and read by onEventMainThread for its pay and order
    // ids. If no order has succeeded, null ids are passed to queryPay.
    var payInfo: PayInfoBean? = null
    private var payTypeViewId: Int? = null
    // Backing list handed to the adapter at construction. refreshUi clears and refills it rather
    // than replacing it, so the adapter keeps seeing the same list.
    private val mServiceData = arrayListOf<RechargePackageBean>()
    val adapter = RechargePackageAdapter(mServiceData)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityImmersion(this)
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#ffffe3a2"))
        setContentView(R.layout.activity_voucher_center)
        // Must be registered before this activity's own order callback posts QueryPayResult. It is
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // Immersion lets content draw under the status bar, so the title gets a top margin of the
        // status bar height. This only applies when the params are ConstraintLayout ones.
        tv_title.layoutParams?.let {
            (it as? ConstraintLayout.LayoutParams)?.setMargins(0, UiUtils.getStatusBarHeight(), 0, 0)
        }
        iv_back.setOnClickListener {
            finish()
        }
        iv_more.setOnClickListener {
            H5Activity.start(this, R.style.AppTheme, "https://api.example/signIntroduceH5", hashMapOf("token" to SpUtils.getString("sp_auth"),  "intent_object_data" to "0"), "电子签名服务")
        }
        // Once certified, refreshUi disables tv_state, so this listener then stops firing.
        tv_state.setOnClickListener {
            val intent = Intent(this, SelectAuthenticationActivity::class.java)
            intent.putExtra("intent_object_data", "zhimadimaishou://activity:8800/voucherCenter")
            startActivity(intent)
        }
        tv_recharge_record.setOnClickListener {
            startActivity(Intent(this, RechargeRecordActivity::class.java))
        }
        tv_used_record.setOnClickListener {
            startActivity(Intent(this, PackageUseRecordActivity::class.java))
        }
        tv_recharge.setOnClickListener {
            var goodId: String?
            var goodPrice: String?
            var isFree = !adapter.data.any { it is RechargePackageBean && it.checked }
            if(isFree){
                ToastUtils.setCustomToast("请选择套餐!", "#ff0000")
                return@setOnClickListener
            }else{
                (adapter.data.first { it is RechargePackageBean && it.checked } as RechargePackageBean).apply {
                    goodId = service_id
                    goodPrice = price
                    // Trial packages are ordered directly without choosing a payment type
                    if (experience) {
                        // On success the PayInfoBean is stored before the event is posted. This
                        // order lets onEventMainThread read its ids.
                        SignService.saveOrder(goodId, "3", null)
                                .compose(ResponseTransformer.transform())
                                .compose(bindUntilDestroy())
                                .subscribe(object : HttpObserver<PayInfoBean>() {
                                    override fun onSucceed(t: PayInfoBean?) {
                                        payInfo = t
                                        EventBus.getDefault().post(QueryPayResult(true))
                                    }
                                })
                    } else {
                        // Non-experience packages pass their price and service id on to the
                        // payment type screen.
                        PayTypeSelectActivity.start(this@VoucherCenterActivity, goodPrice, goodId)
                    }
                }
            }
        }
        tv_recharge_explain.setOnClickListener {
            // Jumps the scroll view straight to its bottom.
            nsv_content.fullScroll(View.FOCUS_DOWN)
        }
        // Two-column grid. The transparent 10dp vertical and horizontal dividers give equal gaps
        // both ways, and showLastDivider adds a gap after the last row and column too.
        rv_recharge_data.layoutManager = GridLayoutManager(this, 2)
        rv_recharge_data.addItemDecoration(VerticalDividerItemDecoration.Builder(this)
                .color(ContextCompat.getColor(this,R.color.transparent))
                .size(UiUtils.dp2px(10F))
                .showLastDivider()
                .build())
        rv_recharge_data.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(ContextCompat.getColor(this,R.color.transparent))
                .size(UiUtils.dp2px(10F))
                .showLastDivider()
                .build())
        rv_recharge_data.adapter = adapter
        // Single selection: every package's checked flag is cleared, the tapped one is set, and
        // all items redraw. For example, tapping item 3 after item 0 leaves only item 3 checked.
        adapter.setOnItemClickListener { adapter1, _, i ->
            adapter1.data.forEach {
                if(it is RechargePackageBean){
                    it.checked = false
                }
            }
            (adapter1.data[i] as RechargePackageBean).apply {
                checked = true
                adapter1.notifyDataSetChanged()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Refetching on each resume refreshes certification and remaining counts after returning
        // from the certification, payment or record screens.
        getData()
    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    // EventBus from de.greenrobot delivers posted events to methods named onEventMainThread on the
    // main thread, matched by parameter type. The query runs only when isFree is true.
    fun onEventMainThread(t: QueryPayResult) {
        if (t.isFree) {
            SignService.queryPay(payInfo?.pay_id, payInfo?.order_id)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<RechargeRecordBean>() {
                        override fun onSucceed(result: RechargeRecordBean?) {
                            if (result != null) {
                                result.apply {
                                    // The result screen opens only when pay_amount is non-empty. A
                                    // non-null result with an empty amount does nothing, and a
                                    // null result shows a toast instead.
                                    if (!pay_amount.isNullOrEmpty()) {
                                        val intent = Intent(this@VoucherCenterActivity, RechargeResultActivity::class.java)
                                        // Inside apply, this is the RechargeRecordBean, which goes
                                        // into the intent as the extra under "object_name".
                                        intent.putExtra("object_name", this)
                                        startActivity(intent)
                                    }
                                }
                            }else{
                                ToastUtils.show("充值结果查询汇中,请到充值记录页面查询结果")
                            }
                        }
                    })
        }
    }
    private fun getData() {
        SignService.getPayCenterData().compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CenterDataEntity>() {
                    override fun onSucceed(t: CenterDataEntity?) {
                        mData = t
                        // Saves whether cert_status equals "1". It saves false when mData or
                        // company_data is null.
                        SpUtils.put("sp_is_certification",mData?.company_data?.cert_status == "1")
                        refreshUi()
                    }
                })
    }

    private fun refreshUi() {
        mData?.apply {
            company_data?.apply {
                // A cert_status of "1" disables tv_state and changes its text, color and start
                // drawable. Any other value only sets the text.
                if (cert_status == "1") {
                    tv_state.isEnabled = false
                    tv_state.text = "已认证"
                    tv_state.setTextColor(ContextCompat.getColor(this@VoucherCenterActivity, R.color.color_e8c57c))
                    tv_state.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            ContextCompat.getDrawable(this@VoucherCenterActivity, R.mipmap.icon_certification),
                            null,
                            null,
                            null
                    )
                } else {
                    tv_state.text = "未认证"
                }
                // tv_state becomes visible only once company data has arrived.
                tv_state.visibility = View.VISIBLE
                tv_name.text = company_name
                tv_phone.text = phone
                // The avatar is loaded only when face is non-null.
                face?.apply {
                    ImageLoader.getInstance().with(this@VoucherCenterActivity).load(this).into(iv_avatar)
                }
                // Both remaining counts go through toNumber before being shown in one line.
                tv_number_remaining.text = "剩余数量: 电子签名x${remaining_sign_num.toNumber()}、客户实名认证x${remaining_certification_num.toNumber()}"
            }
            // A null service_data leaves the current grid as it is. Otherwise the whole list is
            // replaced by the fetched beans, with their checked flags as received.
            service_data?.apply {
                mServiceData.clear()
                mServiceData.addAll(this)
                adapter.notifyDataSetChanged()
            }
        }
    }
}
