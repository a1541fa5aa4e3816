/*
 * Loads the package orders once in onCreate, and again each time the filter screen returns
 * RESULT_OK. The current RechargeRecordFilterParams go to the filter screen, and four of their
 * values go to getBuyServiceList. A tapped row is sent whole to RechargeResultActivity.
 */
package cn.solsarex.android.saas.sales_only.ui.module.voucher_center

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.RechargeRecordFilterParams
import cn.solsarex.android.saas.sales_only.entity.recharges.RechargeRecordBean
import cn.solsarex.android.saas.sales_only.service.SignService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_recharge_record.*

/**
 * 充值记录: the company's package orders, filtered by RechargeRecordFilterActivity; a row opens its
 * result page.
 */
class RechargeRecordActivity : ToolbarActivity() {

    private var params = RechargeRecordFilterParams()
    // One adapter for the screen's whole lifetime; each load replaces its list.
    private val adapter = RechargeRecordAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_record)
        setToolbarTitle("充值记录")
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, RechargeResultActivity::class.java)
            // The item at the tapped position goes under object_name, the same key
            // PayTypeSelectActivity uses for its result record.
            intent.putExtra("object_name", adapter.data[position])
            // Set only here; PayTypeSelectActivity opens the same result page without it.
            intent.putExtra("object_boolean", true)
            startActivity(intent)
        }
        tv_filter.setOnClickListener {
            val intent = Intent(this, RechargeRecordFilterActivity::class.java)
            intent.putExtra("intent_object_data", params)
            startActivityForResult(intent, Constant.REQUEST_CODE_SEARCH_FILTER)
        }
        load()
    }

    private fun load() {
        SignService.getBuyServiceList(params.pay_type, params.pay_state, params.startDate, params.endDate)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<RechargeRecordBean>>() {
                    override fun onSucceed(t: ListData<RechargeRecordBean>?) {
                        adapter.setList(t?.list)
                        // A null or empty response list empties the adapter and shows tv_empty.
                        tv_empty.visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_SEARCH_FILTER && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("intent_object_data") as? RechargeRecordFilterParams)?.let { params = it }
            load()
        }
    }
}
