/*
 * Shows the fee breakdown of a price calculation that arrives as a Serializable extra. The
 * serviceProvider extra chooses whether the amount, vehicle text and default price list come from
 * hll_data (value 1) or ymm_data (any other value). For type 2 it instead lists two top-level
 * lists, unpay_amount_list as additional fees and calculate_price_info as paid fees, each with a
 * summed total and hidden when empty. Every other type feeds the provider's calculate_price_info
 * straight into rcy_price_info.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarCountPriceResultEntity
import cn.solsarex.android.saas.sales_only.ui.widget.CalculatePriceInfoAdapter

import kotlinx.android.synthetic.main.activity_expense_detail.*

class ExpenseDetailActivity: ToolbarActivity() {


    companion object {
        /**
         * start always writes serviceProvider, so the read default of 1 in initView only applies
         * to intents built elsewhere; callers that omit it here get 2, the ymm_data side.
         */
        fun start(context: Context?, type: Int, result: CarCountPriceResultEntity?, serviceProvider: Int = 2) {
            val intent = Intent(context, ExpenseDetailActivity::class.java)
            intent.putExtra("type", type)
            // The entity has to be Serializable, since initView reads it back with
            // getSerializableExtra.
            intent.putExtra("result", result)
            intent.putExtra("serviceProvider", serviceProvider)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expense_detail)
        initView()
    }

    private fun initView() {
        setToolbarTitle("费用明细")
        val type = intent.getIntExtra("type", 0)
        val result = intent.getSerializableExtra("result") as CarCountPriceResultEntity?
        // serviceProvider 1 reads hll_data, any other value reads ymm_data
        val serviceProvider = intent.getIntExtra("serviceProvider", 1)
        tv_amount.text = NumberUtils.toStringDecimal(if (serviceProvider == 1) result?.hll_data?.need_pay_price else result?.ymm_data?.need_pay_price)
        tv_distance.visibility = if (serviceProvider == 1) View.VISIBLE else View.GONE
        // The distance text is always built from hll_data, even though the view is shown only when
        // serviceProvider is 1; a missing value renders as the text "null".
        tv_distance.text = "(总里程${result?.hll_data?.distance_total}公里)"
        tv_delivery_model.text = if (serviceProvider == 1) result?.hll_data?.car_info else result?.ymm_data?.car_info
        if (type == 2) {
            if (result?.unpay_amount_list.isNullOrEmpty()) {
                view_additional_fee.visibility = View.GONE
                ll_additional_fee_label.visibility = View.GONE
                rcy_additional_fee.visibility = View.GONE
            } else {
                view_additional_fee.visibility = View.VISIBLE
                ll_additional_fee_label.visibility = View.VISIBLE
                rcy_additional_fee.visibility = View.VISIBLE
                var additionalFee = 0.0
                result?.unpay_amount_list?.forEach { additionalFee += NumberUtils.toDouble(it.amount) }
                tv_additional_total_fee.text = NumberUtils.toStringDecimal(additionalFee) + "元"
                rcy_additional_fee.layoutManager = LinearLayoutManager(this)
                // bill_type_name is copied into name on every entry before the list reaches the
                // adapter.
                result?.unpay_amount_list?.forEach {
                    it.name = it.bill_type_name
                }
                val adapter = CalculatePriceInfoAdapter(result?.unpay_amount_list)
                // The same adapter class serves both lists; this flag is what tells the
                // additional-fee instance apart from the paid-fee one below.
                adapter.isAdditionalFee = true
                rcy_additional_fee.adapter = adapter
            }
            if (result?.calculate_price_info.isNullOrEmpty()) {
                ll_paid_fee_label.visibility = View.GONE
                rcy_price_info.visibility = View.GONE
            } else {
                ll_paid_fee_label.visibility = View.VISIBLE
                rcy_price_info.visibility = View.VISIBLE
                var paidFee = 0.0
                result?.calculate_price_info?.forEach { paidFee += NumberUtils.toDouble(it.amount ) }
                tv_paid_total_fee.text = NumberUtils.toStringDecimal(paidFee) + "元"
                rcy_price_info.layoutManager = LinearLayoutManager(this)
                result?.calculate_price_info?.forEach {
                    it.name = it.bill_type_name
                }
                val adapter = CalculatePriceInfoAdapter(result?.calculate_price_info)
                adapter.isAdditionalFee = false
                rcy_price_info.adapter = adapter
            }
        } else {
            // In this branch the additional-fee views and the paid-fee label keep their layout
            // visibility, and the provider's entries are passed on without copying bill_type_name
            // into name.
            rcy_price_info.layoutManager = LinearLayoutManager(this)
            val adapter = CalculatePriceInfoAdapter(if (serviceProvider == 1) result?.hll_data?.calculate_price_info else result?.ymm_data?.calculate_price_info)
            rcy_price_info.adapter = adapter
        }
    }
}
