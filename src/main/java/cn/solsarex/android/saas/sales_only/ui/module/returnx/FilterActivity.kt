/*
 * Edits the filter criteria for the return-order list and hands them back to the screen that
 * opened it. A `ReturnSearch` comes in through the "search" extra and is held in `search`. Text
 * watchers, date pickers, a status dialog and three picker screens each write their field into it.
 * `updateView` copies it back onto the views. The search button returns it as the activity result,
 * so the caller must start this screen for a result, as `start` does.
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.entity.returnx.ReturnSearch
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountListActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.CustomerListActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity
import cn.solsarex.android.saas.sales_only.util.DatePickerDialogUtils
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.activity_return_filter.*

class FilterActivity : ToolbarActivity() {

    // Replaced by the intent's copy in `onCreate`, and by a fresh instance on clear. Listeners
    // always read this property, never a captured instance, so they see the current one.
    var search = ReturnSearch()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_filter)

        // The intent must carry a `ReturnSearch` under "search", or this cast throws.
        search = intent.getSerializableExtra("search") as ReturnSearch

        // The views are filled before the watchers below are attached, so this first fill does not
        // send text back into `search`.
        updateView()

        et_no.filters = arrayOf<InputFilter>(EmojiInputFilter())
        et_no.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                if (StringUtils.isBlank(s)) {
                    search.orderNo = null
                } else {
                    search.orderNo = s.toString()
                }
            }
        })

        // The chosen warehouse comes back through `onActivityResult` under the warehouse request
        // code.
        vg_warehouse.setOnClickListener { WarehouseListActivity.startFilterWarehouse(this) }

        // The watcher only clears fields here, because `onActivityResult` sets the id and name.
        // Blank text, as after a clear, drops both the id and the name.
        tv_warehouse.addTextChangedListener(object : SimpleTextWatcher() {
             override fun onTextChange(s: CharSequence) {
                if (StringUtils.isBlank(s)) {
                    search.warehouseId = null
                    search.warehouseName = null
                }
            }
        })


        vg_return_status.setOnClickListener { showReturnStateDialog() }

        vg_customer.setOnClickListener { CustomerListActivity.start(this) }

        tv_customer.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                if (StringUtils.isBlank(s)) {
                    search.customerId = null
                    search.customerName = null
                }
            }
        })

        vg_account.setOnClickListener { AccountListActivity.start(this) }

        tv_account.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                if (StringUtils.isBlank(s)) {
                    search.accountId = null
                    search.accountName = null
                }
            }
        })

        // Min and max are stored as raw strings. Blank becomes null, so an empty box puts no bound
        // on the search.
        et_min.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                if (StringUtils.isBlank(s)) {
                    search.min = null
                } else {
                    search.min = s.toString()
                }
            }
        })

        et_max.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                if (StringUtils.isBlank(s)) {
                    search.max = null
                } else {
                    search.max = s.toString()
                }
            }
        })

        // The current label is passed to the picker as its starting date. The chosen date is
        // written to both `search` and the label, so the two stay in step.
        vg_begin_date.setOnClickListener {
            DatePickerDialogUtils.show(
                    supportFragmentManager,
                    object : OnDateSetListener() {
                        override fun onDateSet(date: String) {
                            search.beginDate = date
                            tv_begin_date.text = date
                        }
                    },
                    tv_begin_date.text.toString()
            )
        }

        vg_end_date.setOnClickListener {
            DatePickerDialogUtils.show(
                    supportFragmentManager,
                    object : OnDateSetListener() {
                        override fun onDateSet(date: String) {
                            search.endDate = date
                            tv_end_date.text = date
                        }
                    },
                    tv_end_date.text.toString()
            )
        }

        // Resets every criterion and refreshes the views. No result is sent, so the caller's
        // filter changes only when search is pressed.
        btn_clear.setOnClickListener {
            search = ReturnSearch()
            updateView()
        }
        // Returns `search` under the same "search" key it arrived with, with `RESULT_OK`, then
        // closes.
        btn_search.setOnClickListener {
            val intent = Intent()
            intent.putExtra("search", search)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    // Shows a single-choice list with the saved index pre-selected.
    private fun showReturnStateDialog() {
        MaterialDialog.Builder(this)
                .title("请选择退款状态")
                .items("全部", "全部退款", "部分退款", "未退款")
                .itemsCallbackSingleChoice(
                        search.returnStateIndex,
                        object : MaterialDialog.ListCallbackSingleChoice {
                            // The list position is stored as the state code, so choosing the third
                            // item (index 2) gives `returnState` "2". The first item (index 0)
                            // stores null, which means no status filter. The item text is stored
                            // for display. Returning true accepts the choice.
                            override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence): Boolean {
                                search.returnStateIndex = which
                                search.returnStateName = text.toString()
                                if (which == 0) {
                                    search.returnState = null
                                } else {
                                    search.returnState = which.toString()
                                }
                                tv_return_status.text = search.returnStateName
                                return true
                            }
                        })
                .show()
    }

    override fun getToolbarTitle(): CharSequence {
        return "搜索"
    }

    // Setting text here also fires the watchers attached in `onCreate`. They write the same values
    // back, or null where the text is blank, so `search` is not changed.
    private fun updateView() {
        et_no.setText(search.orderNo)
        tv_warehouse.setText(search.warehouseName)
        tv_return_status.text = search.returnStateName
        tv_customer.setText(search.customerName)
        tv_account.setText(search.accountName)
        et_min.setText(search.min)
        et_max.setText(search.max)
        tv_begin_date.text = search.beginDate
        tv_end_date.text = search.endDate
    }

    // Each picker returns its entity under its own extra key, and the matching id and name are
    // copied into `search`.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Constant.REQUEST_CODE_WAREHOUSE != null && requestCode == Constant.REQUEST_CODE_WAREHOUSE && data != null) {
            val warehouse = data.getSerializableExtra("intent_warehouse") as Warehouse
            search.warehouseId = warehouse.warehouse_id
            search.warehouseName = warehouse.name
        } else if (Constant.REQUEST_CODE_CUSTOMER != null && requestCode == Constant.REQUEST_CODE_CUSTOMER && data != null) {
            val customer = data.getSerializableExtra("intent_customer") as Customer
            search.customerId = customer.custom_id
            search.customerName = customer.name
        } else if (Constant.REQUEST_CODE_ACCOUNT_LIST != null && requestCode == Constant.REQUEST_CODE_ACCOUNT_LIST && data != null) {
            val account = data.getSerializableExtra("account") as Account
            search.accountId = account.accountId
            search.accountName = account.name
        }
        // Runs on every result, including a cancelled pick with null data. The views are then
        // rebuilt from `search` as it stands.
        updateView()
    }

    companion object {

        /**
         * `context` must be an `Activity`, because the result comes back through
         * `startActivityForResult` with request code 0.
         */
        fun start(context: Context, search: ReturnSearch) {
            val intent = Intent(context, FilterActivity::class.java)
            intent.putExtra("search", search)
            (context as Activity).startActivityForResult(intent, 0)
        }
    }
}
