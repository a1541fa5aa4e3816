/*
 * Edits a customer's list of extra contacts and hands the edited list back to the screen that
 * opened it. The companion start call passes a list under the "infoList" extra. initView copies it
 * into the adapter's data, or adds one blank entry, and wires the add, delete, area-pick and save
 * actions, which all change that one data list. initPosition is set on each row child click and
 * tells the address picker callback which row to update. Save checks every row, then returns the
 * whole list under the same key with RESULT_OK.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.County
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerMoreContactInfoEntity
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerMoreContactInfoAdapter
import cn.solsarex.android.saas.sales_only.util.ConvertUtils
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.activity_customer_more_contact_info.*

/**
 * 功能:其他联系方式
 */
class CustomerMoreContactInfoActivity : ToolbarActivity() {

    // Built with no list, so the adapter's own data list is the only store of the rows that are
    // edited and returned.
    private val customerMoreContactInfoAdapter: CustomerMoreContactInfoAdapter by lazy {
        CustomerMoreContactInfoAdapter(null)
    }
    // Row index of the last child click; the picker callback reads it because it gets no position
    // of its own.
    private var initPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_more_contact_info)
        initView()
    }

    private fun initView() {
        setToolbarTitle("其他联系方式")
        // A missing extra gives null here, and a missing or empty list falls into the branch that
        // adds one blank row, so the screen always opens with at least one row.
        val infoList = intent.getSerializableExtra("infoList") as ArrayList<CustomerMoreContactInfoEntity>?
        rcy_info.layoutManager = LinearLayoutManager(this)
        if (infoList.isNullOrEmpty()) {
            val entity = CustomerMoreContactInfoEntity()
            customerMoreContactInfoAdapter.data.add(entity)
        } else {
            customerMoreContactInfoAdapter.data.addAll(infoList)
        }
        // Runs after loading, so an incoming list of 10 or more rows hides the add button at once.
        showAddView()
        rcy_info.adapter = customerMoreContactInfoAdapter
        // Only these two child views forward their clicks to the listener below.
        customerMoreContactInfoAdapter.addChildClickViewIds(R.id.iv_delete, R.id.ll_area)
        customerMoreContactInfoAdapter.setOnItemChildClickListener { adapter, view, position ->
            initPosition = position
            when (view.id) {
                R.id.iv_delete -> {
                    showDeleteDialog(position)
                }
                R.id.ll_area -> {
                    showCityPicker()
                }
            }
        }
        tv_add.setOnClickListener {
            // Rows are capped at 10: with 9 rows a tap adds the 10th, and showAddView then hides
            // the button.
            if (customerMoreContactInfoAdapter.data.size < 10) {
                val entity = CustomerMoreContactInfoEntity()
                customerMoreContactInfoAdapter.data.add(entity)
                customerMoreContactInfoAdapter.notifyDataSetChanged()
                showAddView()
            }
        }
        tv_save.setOnClickListener {
            // The first row with no name, or failing that no phone, stops the whole save with a
            // toast; a row missing both reports the name first.
            customerMoreContactInfoAdapter.data.forEach {
                val entity = it as CustomerMoreContactInfoEntity
                if (entity.name.isNullOrEmpty()) {
                    ToastUtils.show("请输入联系人名称")
                    return@setOnClickListener
                }
                if (entity.phone.isNullOrEmpty()) {
                    ToastUtils.show("请输入手机号码")
                    return@setOnClickListener
                }


            }
            val intent = Intent()
            // The data is cast to ArrayList so it can travel as a Serializable extra under the key
            // the caller expects.
            intent.putExtra("infoList", customerMoreContactInfoAdapter.data as java.util.ArrayList<CustomerMoreContactInfoEntity>)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    /**
     * 删除联系信息
     */
    private fun showDeleteDialog(position: Int) {
        // The message shows a 1-based number, so position 0 reads as contact 1, and a confirm
        // removes the row at the position captured at click time.
        MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("确定删除联系信息" + (position + 1) + "？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { _, _ ->
                    customerMoreContactInfoAdapter.data.removeAt(position)
                    customerMoreContactInfoAdapter.notifyDataSetChanged()
                    // Rechecks the cap after a removal, so going from 10 to 9 rows shows the add
                    // button again.
                    showAddView()
                }
                .onNegative { _, _ ->

                }
                .show()
    }

    /**
     * 修改添加按钮显示
     */
    private fun showAddView() {
        // Same limit of 10 as the add handler, so button visibility always matches whether a tap
        // would add a row.
        if (customerMoreContactInfoAdapter.data.size < 10) {
            tv_add.visibility = View.VISIBLE
        } else {
            tv_add.visibility = View.GONE
        }
    }

    private fun showCityPicker() {
        // ConvertUtils.getAreaData supplies the province, city and county tree the picker scrolls
        // through.
        val picker = AddressPicker(activity, ConvertUtils.getAreaData(this))
        picker.setTitleTextColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setSubmitTextColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setCancelTextColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setTopLineColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setTextColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setDividerColor(UiUtils.getColor(R.color.color_F40C0C))
        picker.setOnAddressPickListener(object : AddressPicker.OnAddressPickListener {
            override fun onAddressPicked(province: Province?, city: City?, county: County?) {
                val item = customerMoreContactInfoAdapter.getItem(initPosition) as CustomerMoreContactInfoEntity?
                if (item != null) {
                    // Takes the most specific non-empty id: if the county id is empty but the city
                    // id is set, the city id is stored.
                    item.area_id = when {
                        county != null && !TextUtils.isEmpty(county.areaId) -> county.areaId
                        city != null && !TextUtils.isEmpty(city.areaId) -> city.areaId
                        else -> province!!.areaId
                    }
                }
                val item1 = customerMoreContactInfoAdapter.getItem(initPosition) as CustomerMoreContactInfoEntity?
                if (item1 != null) {
                    // This joins the names of the levels present, skipping a null city or county
                    // just as the id choice above tolerates them being null.
                    item1.area_name = province!!.areaName + (if (city != null) " " + city.areaName else "") + (if (county != null) " " + county.areaName else "")
                }
                // Rebinds only the edited row so it shows the new area name.
                customerMoreContactInfoAdapter.notifyItemChanged(initPosition)
            }
        })
        picker.show()
    }

    companion object {

        /**
         * The request code lets the calling activity find this result in onActivityResult.
         */
        fun start(context: Activity, infoList: ArrayList<CustomerMoreContactInfoEntity>) {
            val intent = Intent(context, CustomerMoreContactInfoActivity::class.java)
            intent.putExtra("infoList", infoList)
            context.startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER_MORE_CONTACT_INFO)
        }
    }
}
