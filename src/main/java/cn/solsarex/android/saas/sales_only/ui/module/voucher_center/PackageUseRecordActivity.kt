/*
 * Shows one list at a time, switching between two adapters that each keep their own data.
 * selectTab records the tab, recolours the two labels, swaps the adapter and calls load. load
 * fetches the list for the current tab with the shared filter params. The filter screen receives
 * params and, on RESULT_OK, hands back a replacement; the current tab then reloads, and the other
 * tab uses the same params once selected.
 */
package cn.solsarex.android.saas.sales_only.ui.module.voucher_center

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PackageUseRecordFilterParams
import cn.solsarex.android.saas.sales_only.entity.recharges.PackageUseRecordBean
import cn.solsarex.android.saas.sales_only.service.SignService
import cn.solsarex.android.saas.sales_only.ui.widget.CertUseAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.SignUseAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_package_use_record.*

/**
 * 使用记录: what the packages were used for, e-signatures (SignUseAdapter) or customer
 * certifications (CertUseAdapter), filtered by PackageUseRecordFilterActivity.
 */
class PackageUseRecordActivity : ToolbarActivity() {

    private var params = PackageUseRecordFilterParams()
    // Read by load to pick the request and the adapter; set only in selectTab.
    private var isSign = true
    private val signAdapter = SignUseAdapter(ArrayList())
    private val certAdapter = CertUseAdapter(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_use_record)
        setToolbarTitle("使用记录")
        recycler_view.layoutManager = LinearLayoutManager(this)
        tv_tab_sign.setOnClickListener { selectTab(true) }
        tv_tab_cert.setOnClickListener { selectTab(false) }
        tv_filter.setOnClickListener {
            val intent = Intent(this, PackageUseRecordFilterActivity::class.java)
            intent.putExtra("intent_object_data", params)
            startActivityForResult(intent, Constant.REQUEST_CODE_SEARCH_FILTER)
        }
        // Starts on the signature tab, which also triggers the first load.
        selectTab(true)
    }

    // Every tap reloads, even on the tab already shown.
    private fun selectTab(sign: Boolean) {
        isSign = sign
        tv_tab_sign.setTextColor(if (sign) Color.parseColor("#F40C0C") else Color.parseColor("#333333"))
        tv_tab_cert.setTextColor(if (sign) Color.parseColor("#333333") else Color.parseColor("#F40C0C"))
        recycler_view.adapter = if (sign) signAdapter else certAdapter
        load()
    }

    private fun load() {
        val request = if (isSign) {
            // Both services take the same arguments; the paging pair is 0 and Int.MAX_VALUE, so
            // the list is asked for in one call.
            SignService.getSignList(null, params.startDate, params.endDate, 0, Int.MAX_VALUE, params.customerId)
        } else {
            SignService.getCertList(null, params.startDate, params.endDate, 0, Int.MAX_VALUE, params.customerId)
        }
        // Captured now, so a response that arrives after the user switched tabs still fills the
        // adapter of the tab that asked for it.
        val adapter = if (isSign) signAdapter else certAdapter
        request.compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<PackageUseRecordBean>>() {
                    override fun onSucceed(t: ListData<PackageUseRecordBean>?) {
                        // A null list leaves the adapter empty, which shows tv_empty.
                        adapter.setList(t?.list)
                        tv_empty.visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_SEARCH_FILTER && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("intent_object_data") as? PackageUseRecordFilterParams)?.let { params = it }
            load()
        }
    }
}
