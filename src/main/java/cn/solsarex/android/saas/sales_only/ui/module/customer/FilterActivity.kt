/*
 * Lets the user edit a CustomerSearch filter and hands it back to the calling activity as a
 * result. The caller's search arrives as the "search" extra and is copied into mSearch. The
 * customer-type row and the area picker write their choices into mSearch, and clear swaps in an
 * empty search. updateView then redraws the labels and the state switch from it. The search button
 * reads the switch into the state field and returns mSearch as the "search" extra with RESULT_OK.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.County
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerSearch
import cn.solsarex.android.saas.sales_only.entity.CustomerType
import cn.solsarex.android.saas.sales_only.ui.module.finance.CustomerTypeListActivity
import cn.solsarex.android.saas.sales_only.util.ConvertUtils

class FilterActivity : ToolbarActivity() {

    /**
     * Holds the filter being edited. onCreate replaces it with the incoming copy and clear
     * replaces it with a fresh instance, while the type and area handlers change its fields in
     * place.
     */
    private var mSearch = CustomerSearch()

    companion object {
        // The context must be an Activity, because the cast throws otherwise. The result comes
        // back to that activity under REQUEST_CODE_SEARCH_FILTER, carrying the edited search in
        // the same "search" extra.
        fun start(context: Context, search: CustomerSearch) {
            val intent = Intent(context, FilterActivity::class.java)
            intent.putExtra("search", search)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_SEARCH_FILTER)
        }
    }

    override fun getToolbarTitle(): CharSequence {
        return "客户搜索"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_filter)
        // The cast needs the extra to be present and a CustomerSearch, as start provides it; a
        // missing extra makes onCreate throw.
        mSearch = intent.getSerializableExtra("search") as CustomerSearch

        findViewById<LinearLayout>(R.id.vg_customer_type).setOnClickListener {
            val intent = Intent(activity, CustomerTypeListActivity::class.java)
            startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER_TYPE_LIST)
        }
        findViewById<LinearLayout>(R.id.vg_area).setOnClickListener { showCityPicker() }
        // Clearing swaps in a new CustomerSearch and then redraws, so the labels and the switch
        // show its defaults.
        findViewById<AppCompatButton>(R.id.btn_clear).setOnClickListener { mSearch = CustomerSearch();updateView() }
        findViewById<AppCompatButton>(R.id.btn_search).setOnClickListener {
            val intent = Intent()
            // Switch on maps to a null state, and off maps to "0". updateView reverses this, so a
            // null state or any state other than "0" shows as on.
            mSearch.state = if (findViewById<Switch>(R.id.sv_state).isChecked) null else "0"
            intent.putExtra("search", mSearch)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Fills the views from the incoming search before the user changes anything.
        updateView()
    }

    private fun updateView() {
        findViewById<TextView>(R.id.tv_customer_type).text = mSearch.customerTyeName
        findViewById<TextView>(R.id.tv_area).text = mSearch.areaName
        findViewById<Switch>(R.id.sv_state).isChecked = mSearch.state != "0"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches on the request code and the presence of data. A type with a null typeId or name
        // is stored as empty strings.
        if (requestCode == Constant.REQUEST_CODE_CUSTOMER_TYPE_LIST && data != null) {
            val type = data.getSerializableExtra("customerType") as CustomerType
            findViewById<TextView>(R.id.tv_customer_type).text = type.name
            mSearch.customerTypeId = type.typeId ?: ""
            mSearch.customerTyeName = type.name ?: ""
        }
    }

    private fun showCityPicker() {
        // The picker's options come from ConvertUtils.getAreaData, and all six colour setters
        // below use the same colour resource.
        val picker = AddressPicker(activity as Activity?, ConvertUtils.getAreaData(this))
        picker.setTitleTextColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setSubmitTextColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setCancelTextColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setTopLineColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setTextColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setDividerColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setOnAddressPickListener(object : AddressPicker.OnAddressPickListener {
            override fun onAddressPicked(province: Province?, city: City?, county: County?) {
                // Use the most specific level that has an area id
                mSearch.areaId = when {
                    // Example: a county with an empty id under a city that has an id gives the
                    // city's id. If the city has none either, the province's id is used, and the
                    // province must then be non-null.
                    county != null && !TextUtils.isEmpty(county.areaId) -> county.areaId
                    city != null && !TextUtils.isEmpty(city.areaId) -> city.areaId
                    else -> province!!.areaId
                }
                // The label joins the levels present with spaces, skipping a null city or county
                // just as the id choice above allows them.
                mSearch.areaName = province!!.areaName + (if (city != null) " " + city.areaName else "") + (if (county != null) " " + county.areaName else "")
                // Only the area label is refreshed here; the new id and name stay in mSearch until
                // the search button returns them.
                findViewById<TextView>(R.id.tv_area).text = mSearch.areaName
            }
        })
        picker.show()
    }
}
