/*
 * Edits a customer amounts search filter and returns it to the starting activity. The filter
 * arrives as a Serializable extra. It is changed in place by picking a customer type from
 * CustomerTypeListActivity, or replaced by reset. On confirm it is sent back under the same
 * "search" key with RESULT_OK. The search field is the one piece of state all handlers share, so
 * after a reset, later picks and confirm act on the fresh object.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerAmountsSearch
import cn.solsarex.android.saas.sales_only.entity.CustomerType
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

import java.io.Serializable

class FilterActivity : ToolbarActivity() {

    private var search = CustomerAmountsSearch()

    companion object {
        // The context must be an Activity, since it is cast in order to start for a result;
        // request code 0 is used.
        fun start(context: Context, search: CustomerAmountsSearch) {
            val intent = Intent(context, FilterActivity::class.java)
            intent.putExtra("search", search as Serializable)
            (context as Activity).startActivityForResult(intent, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finance_filter)
        setToolbarTitle("搜索")

        // Replaces the default search with the caller's; the cast requires the extra to be present
        // and of this type.
        search = intent.getSerializableExtra("search") as CustomerAmountsSearch

        val tv_custom_type = findViewById<TextView>(R.id.tv_custom_type)
        tv_custom_type.text = search.customerTyeName

        findViewById<LinearLayout>(R.id.ll_custom_type).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                var intent = Intent(activity, CustomerTypeListActivity::class.java)
                startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER_TYPE_LIST)
            }

        })

        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                val shopId = search.shopId
                // Reset clears every filter except shopId, which is copied over to the new object.
                search = CustomerAmountsSearch()
                search.shopId = shopId
                val tv_custom_type = findViewById<TextView>(R.id.tv_custom_type)
                tv_custom_type.text = search.customerTyeName
            }
        })

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                val intent = Intent()
                intent.putExtra("search", search as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and a non-null intent are checked, not the result code. A back
        // press from the type list yields null data and leaves the search unchanged.
        if(requestCode == Constant.REQUEST_CODE_CUSTOMER_TYPE_LIST && data != null){
            val customerType = data.getSerializableExtra("customerType") as CustomerType
            findViewById<TextView>(R.id.tv_custom_type).text = customerType.name
            // Null fields from the chosen type are stored as empty strings, so the search does not
            // receive null here.
            search.customerTypeId = customerType.typeId ?: ""
            search.customerTyeName = customerType.name ?: ""
        }
    }

}
