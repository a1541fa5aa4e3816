/*
 * Lets the user edit an OrderFilterParam passed in the intent and hands it back to the caller.
 * mType, read from the intent, picks the toolbar title and decides whether a customer row or a
 * reviewer row is shown; types 3 and 5 show the reviewer. Date picker dialogs,
 * CustomerListActivity and the employee list write their choices into searchEntity, and refreshUi
 * then redraws the rows from it. Clear swaps in a new OrderFilterParam. Confirm returns the entity
 * and mType with RESULT_OK and finishes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderFilterParam
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.ui.module.common.CustomerListActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.EmployeeListActivity
import cn.solsarex.android.saas.sales_only.util.DatePickerDialogUtils
import kotlinx.android.synthetic.main.activity_order_filter.*

class OrderFilterActivity : ToolbarActivity() {

    // searchEntity holds the filter state that the screen shows; onCreate replaces this default
    // with the one from the intent.
    var searchEntity: OrderFilterParam = OrderFilterParam()

    // mType defaults to 1 when the intent has no "mType" extra.
    private var mType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_filter)
        mType = intent.getIntExtra("mType", 1)
        // Types 1, 2 and 3 use the product-order title; any other value gets the other title.
        setToolbarTitle(when (mType) {
            1, 2, 3 -> {
                "商品订单筛选"
            }
            else -> {
                "接龙订单筛选"
            }
        })
        // The caller must put an OrderFilterParam under "intent_search_entity", because a missing
        // extra fails this non-null cast.
        searchEntity = intent.getSerializableExtra("intent_search_entity") as OrderFilterParam
        // The customer row and the reviewer row are always opposite: one is shown and the other is
        // gone.
        vg_custom.visibility = if (mType == 3 || mType == 5) {
            View.GONE
        } else {
            View.VISIBLE
        }
        vg_reviewer.visibility = if (mType == 3 || mType == 5) {
            View.VISIBLE
        } else {
            View.GONE
        }
        refreshUi()
        vg_custom.setOnClickListener {
            val intent = Intent(this, CustomerListActivity::class.java)
            startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER)
        }
        vg_reviewer.setOnClickListener {
            // The chosen employee comes back as the "employee" extra, which is read in the
            // employee branch of onActivityResult.
            EmployeeListActivity.startForAll(this, SpUtils.getString("sp_shop_id"))
        }
        vg_begin_date.setOnClickListener {
            // The date now on screen is passed to the picker as its starting value.
            DatePickerDialogUtils.show(this.supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    this@OrderFilterActivity.tv_begin_date.text = date
                    searchEntity.beginDate = date
                    refreshUi()
                }
            }, this.tv_begin_date.text.toString())
        }
        vg_end_date.setOnClickListener {
            DatePickerDialogUtils.show(this.supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    this@OrderFilterActivity.tv_end_date.text = date
                    searchEntity.endDate = date
                    refreshUi()
                }
            }, this.tv_end_date.text.toString())
        }
        clear.setOnClickListener {
            // Clears every field, the dates included, and stays on the screen. Nothing is returned
            // until confirm is pressed.
            searchEntity = OrderFilterParam()
            refreshUi()
        }
        confirm.setOnClickListener {
            val intent = Intent()
            // mType is sent back so the caller can tell which order type the filter belongs to.
            intent.putExtra("intent_search_entity", searchEntity)
            intent.putExtra("mType", mType)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    // refreshUi only updates the row that matches mType. An empty or null id shows "全部" instead of
    // a name, and the dates are copied as they are.
    fun refreshUi() {
        if (mType == 3 || mType == 5) {
            tv_reviewer.text = if (searchEntity.audit_user_id.isNullOrEmpty()) {
                "全部"
            } else {
                searchEntity.audit_user_name
            }

        } else {
            tv_custom.text = if (searchEntity.custom_id.isNullOrEmpty()) {
                "全部"
            } else {
                searchEntity.custom_name
            }
        }
        tv_begin_date.text = searchEntity.beginDate
        tv_end_date.text = searchEntity.endDate
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or a result with no data leaves the filter unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                Constant.REQUEST_CODE_CUSTOMER -> {
                    // The customer's custom_id and name are both stored, so refreshUi can show the
                    // name while the id stays set.
                    val customer = data.getSerializableExtra("intent_customer") as Customer
                    searchEntity.custom_id = customer.custom_id
                    searchEntity.custom_name = customer.name
                    refreshUi()
                }
                Constant.REQUEST_CODE_EMPLOYEE_LIST -> {
                    // Because the cast allows null, a result without an "employee" extra clears
                    // the reviewer, and refreshUi then shows "全部".
                    val emp = data.getSerializableExtra("employee") as Employee?
                    searchEntity.audit_user_id = emp?.user_id
                    searchEntity.audit_user_name = emp?.name
                    refreshUi()
                }
            }
        }
    }
}
