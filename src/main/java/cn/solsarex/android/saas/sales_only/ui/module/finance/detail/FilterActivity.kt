/*
 * Lets the user edit a CustomerDocSearch filter and hand it back to the calling screen. The
 * caller's search arrives as a Serializable extra and is copied into the views in onCreate. After
 * that, the date pickers, the order-number watcher and the shop-list result write straight into
 * the `search` field. The search button returns that object with RESULT_OK, and the reset button
 * swaps in a fresh default instance.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.CustomerDocSearch
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.common.ShopListActivity
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import kotlinx.android.synthetic.main.activity_doc_filter.*

import java.io.Serializable
import java.util.Calendar

class FilterActivity : ToolbarActivity() {
    /**
     * Holds the filter being edited; every listener reads and writes this field, so initClear
     * replacing it takes effect everywhere.
     */
    private var search: CustomerDocSearch = CustomerDocSearch()
    companion object{
        // The context must be an Activity or the cast throws; the result comes back to the
        // caller's onActivityResult under request code 0.
        fun start(context: Context, search: CustomerDocSearch){
            val i = Intent(context, FilterActivity :: class.java)
            i.putExtra("search", search as Serializable)
            (context as Activity).startActivityForResult(i, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doc_filter)
        setToolbarTitle("搜索")

        // Assumes the "search" extra is present; without it the non-null cast fails.
        search = intent.getSerializableExtra("search") as CustomerDocSearch
        // Assigning a new array drops any input filters set in the layout.
        et_order_no.filters = arrayOf(EmojiInputFilter())
        tv_begin_date.text = search.beginDate
        tv_end_date.text = search.endDate
        tv_store.text = search.shopName
        et_order_no.setText(search.orderNo)

        vg_begin_date.setOnClickListener{
            val now = Calendar.getInstance()
            // The picker always opens on today's date, not on the beginDate already chosen.
            val dpd = DatePickerDialog.newInstance(object : OnDateSetListener(){
                override fun onDateSet(date: String) {
                    search.beginDate = date
                    tv_begin_date.text = search.beginDate
                }
            },now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH))
            dpd.show(supportFragmentManager,"")
        }

        vg_end_date.setOnClickListener{
            val now = Calendar.getInstance()
            val dpd = DatePickerDialog.newInstance(object : OnDateSetListener(){
                override fun onDateSet(date: String) {
                    search.endDate = date
                    tv_end_date.text = search.endDate
                }
            },now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH))
            dpd.show(supportFragmentManager,"")
        }

        vg_store.setOnClickListener {
            val intent = Intent(activity, ShopListActivity::class.java)
            // The `!!` throws if the constant is null; the same code is matched in
            // onActivityResult.
            startActivityForResult(intent, Constant.REQUEST_CODE_SHOP_LIST!!)
        }

        btn_init.setOnClickListener{
            initClear()
        }

        et_order_no.addTextChangedListener(object : SimpleTextWatcher(){
            override fun onTextChange(s: CharSequence?) {
                // Keeps orderNo in step with every keystroke, so no extra read is needed when the
                // search button is pressed.
                search.orderNo = s.toString()
            }
        })

        btn_search.setOnClickListener{
            search.let {
                val intent = Intent()
                intent.putExtra("search", it as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            Constant.REQUEST_CODE_SHOP_LIST -> {
                // Cancelled or empty results leave the current shop selection unchanged.
                if(resultCode != Activity.RESULT_OK || data == null){
                    return
                }
                val shop = data.getSerializableExtra("shop") as Shop
                tv_store.text = shop.name
                // Null shop fields are stored as "", so search never holds null here, while
                // tv_store shows the raw name.
                search.shopId = shop.shop_id ?: ""
                search.shopName = shop.name ?: ""
            }
            Constant.REQUEST_CODE_ACCOUNT_LIST -> {
                if(resultCode != Activity.RESULT_OK || data == null){
                    return
                }
                val account = data.getSerializableExtra("account") as Account
                // Only the search object is updated for an account; no view on this screen shows
                // it.
                search.accountId = account.accountId
                search.accountName = account.name
            }
        }

    }

    private fun initClear(){
        // Both dates fall back to CustomerDocSearch defaults, and the store text is cleared by
        // hand.
        search = CustomerDocSearch()
        tv_begin_date.text = search.beginDate
        tv_end_date.text = search.endDate
        tv_store.text = ""
    }
}
