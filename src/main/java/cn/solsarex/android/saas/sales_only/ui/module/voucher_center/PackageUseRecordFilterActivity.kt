/*
 * Lets the user edit a package-use-record filter received under "intent_object_data", then returns
 * the edited object to the caller with RESULT_OK. The date rows open a picker and write the chosen
 * string into both the params and its label. The customer and shop rows start list screens, whose
 * results arrive in onActivityResult and fill in an id and a name. Reset swaps in a fresh params
 * object, and search copies the date labels back before returning. The params object is the only
 * shared state; while it is null, every ?. write is skipped and only the labels change.
 */
package cn.solsarex.android.saas.sales_only.ui.module.voucher_center

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.PackageUseRecordFilterParams
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.ui.module.common.ShopListActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.CustomerListActivity
import cn.solsarex.android.saas.sales_only.util.DatePickerDialogUtils
import kotlinx.android.synthetic.main.activity_package_use_record_filter.*

class PackageUseRecordFilterActivity : ToolbarActivity() {

    // Null when the launching intent carries no PackageUseRecordFilterParams; it stays null until
    // reset creates one.
    private var packageUseRecordFilterParams: PackageUseRecordFilterParams? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_use_record_filter)

        setToolbarTitle("搜索")

        // The as? cast yields null instead of throwing when the extra is missing or of another
        // type.
        packageUseRecordFilterParams = intent.getSerializableExtra("intent_object_data") as? PackageUseRecordFilterParams

        ll_start_date.setOnClickListener {
            DatePickerDialogUtils.show(supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    packageUseRecordFilterParams?.startDate = date
                    tv_start_date.text = date
                }
            }, tv_start_date.text.toString())
        }

        ll_end_date.setOnClickListener {
            DatePickerDialogUtils.show(supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    packageUseRecordFilterParams?.endDate = date
                    tv_end_date.text = date
                }
            }, tv_end_date.text.toString())
        }

        ll_customer.setOnClickListener {
            val intent = Intent(this@PackageUseRecordFilterActivity, CustomerListActivity::class.java)
            // The !! makes this click throw when Constant.REQUEST_CODE_CUSTOMER is null; the
            // chosen customer comes back through the first branch of onActivityResult.
            startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER!!)
        }

        ll_shop.setOnClickListener {
            ShopListActivity.start(this)
        }

        tv_reset.setOnClickListener {
            // Replaces the whole object instead of clearing fields, so a null params becomes
            // non-null here and the labels show the new object's defaults.
            packageUseRecordFilterParams = PackageUseRecordFilterParams()
            tv_start_date.text = packageUseRecordFilterParams?.startDate
            tv_end_date.text = packageUseRecordFilterParams?.endDate
            tv_customer_name.text = packageUseRecordFilterParams?.customerName
            tv_shop_name.text = packageUseRecordFilterParams?.shopName
        }

        // Labels start from the incoming params; with null params each one receives null and shows
        // empty text.
        tv_customer_name.text = packageUseRecordFilterParams?.customerName
        tv_shop_name.text = packageUseRecordFilterParams?.shopName
        tv_start_date.text = packageUseRecordFilterParams?.startDate
        tv_end_date.text = packageUseRecordFilterParams?.endDate

        tv_search.setOnClickListener {
            // Copies the labels back so the returned dates match what is on screen.
            packageUseRecordFilterParams?.startDate = tv_start_date.text.toString()
            packageUseRecordFilterParams?.endDate = tv_end_date.text.toString()
            val intent = Intent()
            // With null params the caller still gets RESULT_OK, but the extra carries no filter
            // object.
            intent.putExtra("intent_object_data", packageUseRecordFilterParams)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed pick leaves both params and labels untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Checking the nullable constants first stops an undefined request code from matching; the
        // plain as cast throws if "intent_customer" is absent or not a Customer.
        if (Constant.REQUEST_CODE_CUSTOMER != null && requestCode == Constant.REQUEST_CODE_CUSTOMER && data != null) {
            val customer = data.getSerializableExtra("intent_customer") as Customer

            packageUseRecordFilterParams?.customerId = customer.custom_id
            packageUseRecordFilterParams?.customerName = customer.name
            tv_customer_name.text = packageUseRecordFilterParams?.customerName
        } else if (Constant.REQUEST_CODE_SHOP_LIST != null && requestCode == Constant.REQUEST_CODE_SHOP_LIST && data != null) {
            val shop = data.getSerializableExtra("shop") as Shop

            // Both id and name are stored; the name is what the label shows.
            packageUseRecordFilterParams?.shopId = shop.shop_id
            packageUseRecordFilterParams?.shopName = shop.name
            tv_shop_name.text = packageUseRecordFilterParams?.shopName
        }
    }
}
