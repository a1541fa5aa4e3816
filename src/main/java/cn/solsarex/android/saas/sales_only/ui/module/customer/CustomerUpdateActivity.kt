/*
 * Reuses CustomerAddActivity's form, fields and adapters, and replaces only how the data is loaded
 * and saved. onLoad fetches the stored detail, and fill pushes every value into the inherited
 * views and lists. Two further requests then turn the stored shop and maintainer id strings into
 * objects for their adapters. requestSave sets needShowCycleDialog before the base save runs, and
 * buildBody adds customerId so the save targets this customer. After fill has run, mDetail holds
 * the values that requestSave compares against.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerCategory
import cn.solsarex.android.saas.sales_only.entity.CustomerDetail
import cn.solsarex.android.saas.sales_only.entity.CustomerSaveParams
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.util.ConvertUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver

/**
 * 编辑客户: the customer form of CustomerAddActivity filled from the stored customer ("custom_id")
 * and saved with editSave. Opened for the credit setting ("isCredit"), the credit dialog opens once
 * the customer is shown. A changed bill cycle asks first whether unpaid orders restart their cycle.
 */
class CustomerUpdateActivity : CustomerAddActivity() {

    override fun getToolbarTitle(): CharSequence = "编辑客户"

    override fun onLoad() {
        // Kept in the inherited field because buildBody reads it again at save time.
        customerId = intent.getStringExtra("custom_id")
        CustomerService.getDetail(customerId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerDetail>() {
                    override fun onSucceed(t: CustomerDetail?) {
                        t?.let { fill(it) }
                    }

                    override fun showPageView(): IPageView = pageView
                })
    }

    private fun fill(d: CustomerDetail) {
        // Stored so that requestSave can compare the edited bill cycle with the stored one.
        mDetail = d
        findViewById<EditText>(R.id.et_name).setText(d.name)
        findViewById<EditText>(R.id.et_tel).setText(d.phone)
        // An empty type id or "0" means no category, so customerCategory and the label are left as
        // they are.
        if (!d.type_id.isNullOrEmpty() && d.type_id != "0") {
            customerCategory = CustomerCategory().apply {
                type_id = d.type_id
                name = d.type_name ?: ""
            }
            findViewById<TextView>(R.id.tv_category).text = d.type_name
        }
        // A state of "1" is a stopped customer, so any other value, including null, leaves the
        // switch on.
        findViewById<Switch>(R.id.sv_enable).isChecked = d.state != "1"
        findViewById<EditText>(R.id.et_cycle).setText(d.bill_cycle_val)
        findViewById<EditText>(R.id.et_warn_cycle).setText(d.warning_cycle_val)
        // These flags are on only for "1"; null or any other value leaves the switch off.
        findViewById<Switch>(R.id.sv_owe_overdue).isChecked = d.is_can_debt == "1"
        findViewById<Switch>(R.id.sv_limit_owed).isChecked = d.is_limit_owed == "1"
        findViewById<Switch>(R.id.sv_look_bill_limit).isChecked = d.is_phone_consistent == "1"
        findViewById<Switch>(R.id.sv_tax).isChecked = d.is_no_tax == "1"

        // Opening debt and credit as stored; getValidShopState shows them for one or many shops.
        mShopInitList.clear()
        d.shop_init_amount_list?.let { mShopInitList.addAll(it) }
        initAmount = d.init_amount
        initDate = d.tdate
        initNote = d.init_note
        riskAmount = d.risk_amount
        oweSettingList.clear()
        d.custom_shop_amount_list?.let { oweSettingList.addAll(it) }

        mCarNumberList.clear()
        d.car_number?.let { mCarNumberList.addAll(it) }
        // The car numbers are shown joined with commas.
        findViewById<TextView>(R.id.tv_car_number).text = mCarNumberList.joinToString(",")

        relatedCustomersSelectList.clear()
        d.link_custom_list?.let { relatedCustomersSelectList.addAll(it) }
        relatedCustomersSelectAdapter.notifyDataSetChanged()
        // Called after its list changes. This file uses 3 for related customers, 2 for shops and 1
        // for maintainers.
        setEmptyAttr(3)

        customerMoreContactInfoList.clear()
        d.link_man?.let { customerMoreContactInfoList.addAll(it) }
        uploadImageList.clear()
        d.images?.let { uploadImageList.addAll(it) }
        // The adapter may be null, but the image list is filled either way.
        uploadImageAdapter?.notifyDataSetChanged()

        findViewById<EditText>(R.id.et_no).setText(d.custom_no)
        findViewById<EditText>(R.id.et_native).setText(d.native)
        findViewById<EditText>(R.id.et_address).setText(d.address)
        findViewById<EditText>(R.id.et_note).setText(d.note)
        findViewById<EditText>(R.id.et_opening_bank).setText(d.bank_name)
        findViewById<EditText>(R.id.et_bank_num).setText(d.bank_account)
        findViewById<EditText>(R.id.et_establish_name).setText(d.bank_username)
        // areaId is what gets saved, while tv_area shows the readable name.
        areaId = d.area_id
        findViewById<TextView>(R.id.tv_area).text = areaName(d.area_id)

        // Runs after the opening-debt and credit fields above are set, because it shows them.
        getValidShopState()
        // The shop and maintainer requests run independently, and each updates only its own list
        // when it returns.
        loadShops(d.shop_ids)
        loadMaintainers(d.user_ids)
        if (intent.getBooleanExtra("isCredit", false)) {
            // The click is made only after all the stored values are in place, so the dialog opens
            // on them.
            findViewById<LinearLayout>(R.id.ll_owed).performClick()
        }
    }

    /** "省 市 区" of the stored area id, from the same area data the picker shows. */
    private fun areaName(id: String?): String? {
        // A null or empty id shows no area text.
        if (id.isNullOrEmpty()) return null
        // Walks provinces, then cities, then counties, and returns the first match. For example, a
        // city id gives "province city", and a county id gives all three names separated by
        // spaces.
        for (province in ConvertUtils.getAreaData(this)) {
            if (province.areaId == id) return province.areaName
            for (city in province.cities) {
                if (city.areaId == id) return province.areaName + " " + city.areaName
                for (county in city.counties) {
                    if (county.areaId == id) return province.areaName + " " + city.areaName + " " + county.areaName
                }
            }
        }
        return null
    }

    private fun loadShops(shopIds: String?) {
        // A null string makes no request. Splitting "12,,34," keeps ["12","34"]. An empty string
        // leaves no ids, but the request still runs and then clears the list.
        val ids = shopIds?.split(",")?.filter { it.isNotBlank() } ?: return
        FinanceService.getStoreList(0, Int.MAX_VALUE, "", null, "0")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Shop>>() {
                    override fun onSucceed(t: ListData<Shop>?) {
                        customerSelectList.clear()
                        // Keeps only the stores whose shop_id was stored, in the order the server
                        // returns them.
                        t?.list?.filterTo(customerSelectList) { ids.contains(it.shop_id) }
                        customerSelectAdapter.notifyDataSetChanged()
                        setEmptyAttr(2)
                    }
                })
    }

    private fun loadMaintainers(userIds: String?) {
        // Follows the same rules as loadShops, applied to user ids and the maintainer list.
        val ids = userIds?.split(",")?.filter { it.isNotBlank() } ?: return
        FinanceService.getEmployeeListMaintainer(0, Int.MAX_VALUE, null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Employee>>() {
                    override fun onSucceed(t: ListData<Employee>?) {
                        maintainerSelectList.clear()
                        t?.list?.filterTo(maintainerSelectList) { ids.contains(it.user_id) }
                        maintainerSelectAdapter.notifyDataSetChanged()
                        setEmptyAttr(1)
                    }
                })
    }

    override fun requestSave() {
        val cycle = findViewById<EditText>(R.id.et_cycle).text.toString()
        // Both sides go through NumberUtils.toInt. For example, a stored 30 and a typed 45 set the
        // flag, while an unchanged 30 clears it. It is set before super.requestSave, which reads
        // it.
        needShowCycleDialog = NumberUtils.toInt(cycle) != NumberUtils.toInt(mDetail?.bill_cycle_val)
        super.requestSave()
    }

    override fun buildBody(): CustomerSaveParams {
        // The base builds the body from the form, and custom_id makes it an edit of this customer.
        val params = super.buildBody()
        params.custom_id = customerId
        return params
    }

    companion object {
        /**
         * isCredit defaults to false, and the answer comes back under REQUEST_CODE_CUSTOMER, which
         * CustomerDetailActivity forwards.
         */
        fun start(activity: Activity, customId: String?, isCredit: Boolean = false) {
            val intent = Intent(activity, CustomerUpdateActivity::class.java)
            intent.putExtra("custom_id", customId)
            intent.putExtra("isCredit", isCredit)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER)
        }
    }
}
