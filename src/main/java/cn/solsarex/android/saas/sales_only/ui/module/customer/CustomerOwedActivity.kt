/*
 * Lets the user edit a customer's opening owed balance, either as one total or split per shop.
 * onCreate reads the CustomerDetail from the intent, sets up the inputs and then asks ShopService
 * whether the account has only one shop; that reply fills the amount, date and switch and decides
 * which panes show. Saving first runs checkData, which sends any linked customer whose own
 * per-shop flag disagrees with the switch to CustomInitAmountAdjustActivity and blocks the save.
 * onActivityResult writes the adjusted values back into detail's linked customers, so a later save
 * passes the check. buildBody then merges detail with the edited fields, and the activity finishes
 * once editSave succeeds.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerDetail
import cn.solsarex.android.saas.sales_only.entity.CustomerSaveParams
import cn.solsarex.android.saas.sales_only.entity.CustomerShopInitListItemEntity
import cn.solsarex.android.saas.sales_only.entity.LinkCustomParams
import cn.solsarex.android.saas.sales_only.entity.ShopInitAmount
import cn.solsarex.android.saas.sales_only.entity.ShopValidStateEntity
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.service.ShopService
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.ui.widget.ShopInitAmountAdapter
import cn.solsarex.android.saas.sales_only.util.DatePickerDialogUtils
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_customer_owed.*

/**
 * 客户期初欠款
 */

class CustomerOwedActivity : ToolbarActivity() {

    // Shared mutable state: onActivityResult and buildBody both write into the lists this object
    // holds, and those same lists are what gets sent.
    private var detail: CustomerDetail? = null
    // Holds "1" for a single-shop account. It stays null until the shop-state reply arrives, so
    // until then toggleShop and buildBody take the multi-shop branches.
    private var isOnlyOneShop: String? = null

    override fun getToolbarTitle(): CharSequence = "客户期初欠款"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_owed)
        detail = intent.getSerializableExtra("detail") as CustomerDetail

        val filter = FloorValueFilter().setDigits(2)
        et_amount.filters = arrayOf(filter)
        et_note.filters = arrayOf(
                InputFilter.LengthFilter(100),
                EmojiInputFilter()
        )

        // The switch chooses between one total amount and per-shop amounts.
        sv_shop_init.setOnCheckedChangeListener { _, isChecked -> toggleShop(isChecked) }

        vg_date.setOnClickListener {
            // The picker opens on the date currently shown and writes the picked date string back
            // into tv_date.
            DatePickerDialogUtils.show(supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    tv_date.text = date
                }
            }, tv_date.text.toString())
        }

        // Only the note is prefilled here; the amount and date wait for the shop-state reply
        // because their source depends on the shop count.
        et_note.setText(detail?.getInit_note())

        btn_save.setOnClickListener { requestSave() }

        getValidShopState()
    }

    private fun toggleShop(isChecked: Boolean) {
        // With several shops the switch swaps the total pane for the per-shop pane. With a single
        // shop the total pane is always shown and vg_shop is left as it is.
        if (isOnlyOneShop != "1") {
            if (isChecked) {
                vg_total.visibility = View.GONE
                vg_shop.visibility = View.VISIBLE
            } else {
                vg_total.visibility = View.VISIBLE
                vg_shop.visibility = View.GONE
            }
        } else {
            vg_total.visibility = View.VISIBLE
        }
    }

    private fun getValidShopState() {
        ShopService.getValidShopState()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ShopValidStateEntity>() {
                    override fun onSucceed(t: ShopValidStateEntity?) {
                        // This is stored before the switch is set, so the listener's toggleShop
                        // call already sees the shop count.
                        isOnlyOneShop = t?.is_only_one_shop()
                        sv_shop_init.isChecked = detail?.is_shop_init_amount() == "1"
                        // A single shop has no per-shop list to show, so any per-shop amounts are
                        // folded into the one total field.
                        if (t?.is_only_one_shop() == "1") {
                            ll_shop.visibility = View.GONE
                            var totalInitAmount = 0.0
                            if (sv_shop_init.isChecked) {
                                if (detail?.getShop_init_amount_list() != null) {
                                    detail?.getShop_init_amount_list()?.forEach {
                                        // Each row overwrites the date, so the last row's date is
                                        // the one left showing. A blank date falls back to the
                                        // "sp_tdate" value saved in SpUtils.
                                        tv_date.text = if (it?.getTdate().isNullOrEmpty()) SpUtils.getString("sp_tdate") else it?.getTdate()
                                        // Example: rows of "30.5" and "19.5" sum to 50.0, which
                                        // toStringDecimal then formats into et_amount.
                                        totalInitAmount += NumberUtils.toDouble(it?.getInit_amount())
                                    }
                                }
                            } else {
                                totalInitAmount += NumberUtils.toDouble(detail?.getInit_amount())
                                tv_date.text = if (detail?.getTdate().isNullOrEmpty()) SpUtils.getString("sp_tdate") else detail?.getTdate()
                            }
                            et_amount.setText(NumberUtils.toStringDecimal(totalInitAmount))
                        } else {
                            // With several shops the stored total goes straight into the field.
                            // The per-shop rows are shown by an adapter that receives detail's own
                            // list.
                            ll_shop.visibility = View.VISIBLE
                            et_amount.setText(detail?.getInit_amount())
                            tv_date.text = if (detail?.getTdate().isNullOrEmpty()) SpUtils.getString("sp_tdate") else detail?.getTdate()

                            if (detail?.getShop_init_amount_list() != null) {
                                rv_shop_amount.layoutManager = LinearLayoutManager(this@CustomerOwedActivity)
                                rv_shop_amount.adapter = ShopInitAmountAdapter(detail?.getShop_init_amount_list())
                            }
                        }
                        // Run again in case setting isChecked to its current value did not fire
                        // the listener, so visibility always matches the reply.
                        toggleShop(sv_shop_init.isChecked)
                    }
                })
    }

    private fun requestSave() {
        // A false result means either the amount is blank or the adjust screen was opened; in both
        // cases the user has to tap save again.
        if (!checkData()) return

        CustomerService.editSave(buildBody())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        finish()
                    }

                    // Supplies this activity as the context for HttpObserver's showProgressDialog
                    // hook.
                    override fun showProgressDialog(): Context? {
                        return activity
                    }
                })
    }

    // Most fields are copied unchanged from detail; only the owed amount, date and note come from
    // the inputs, and where they go depends on the shop count and the switch.
    private fun buildBody(): CustomerSaveParams {
        val body = CustomerSaveParams()
        body.custom_id = detail?.getCustom_id()
        body.name = detail?.getName()
        body.phone = detail?.getPhone()
        body.type_id = detail?.getType_id()
        body.state = detail?.getState()
        body.set_shop_init_amount(if (sv_shop_init.isChecked) "1" else "0")

        if (isOnlyOneShop == "1") {
            if (sv_shop_init.isChecked) {
                // With a single shop in per-shop mode, the one total, date and note are written
                // into every row of detail's list, and that list is sent. If the list is null or
                // empty, no amount is sent at all.
                if (!detail?.getShop_init_amount_list().isNullOrEmpty()) {
                    detail?.getShop_init_amount_list()?.forEach {
                        it?.setInit_amount(et_amount.text.toString())
                        it?.setTdate(tv_date.text.toString())
                        it?.setNote(et_note.text.toString())
                    }
                    body.shop_init_amount_list = detail?.getShop_init_amount_list()
                }
            } else {
                body.init_amount = et_amount.text.toString()
                body.tdate = tv_date.text.toString()
                body.init_note = et_note.text.toString()
            }
        } else {
            if (sv_shop_init.isChecked) {
                // With several shops in per-shop mode, the list is sent as held in detail; the
                // total, date and note inputs are ignored.
                body.shop_init_amount_list = detail?.getShop_init_amount_list()
            } else {
                body.init_amount = et_amount.text.toString()
                body.tdate = tv_date.text.toString()
                body.init_note = et_note.text.toString()
            }
        }
        body.bill_cycle_val = detail?.getBill_cycle_val()
        body.bill_cycle_unit = detail?.getBill_cycle_unit()
        body.warning_cycle_val = detail?.getWarning_cycle_val()
        body.set_owed(detail?.getIs_owed())
        body.set_shop_owed(detail?.is_shop_owed())
        body.custom_shop_amount_list = detail?.getCustom_shop_amount_list()

        body.risk_amount = detail?.getRisk_amount()
        body.set_can_debt(detail?.getIs_can_debt())
        body.set_reset_sell_pay_tdate(detail?.getIs_reset_sell_pay_tdate())
        body.set_limit_owed(detail?.getIs_limit_owed())
        body.set_phone_consistent(detail?.getIs_phone_consistent())
        body.set_no_tax(detail?.getIs_no_tax())
        body.car_number = detail?.getCar_number()
        // Each linked customer is rebuilt with its per-shop data when the switch is on and that
        // data is non-empty, otherwise with its total. link_custom_list stays unset when there are
        // none.
        val linkList = ArrayList<LinkCustomParams>()
        detail?.getLink_custom_list()?.forEach {
            val item = LinkCustomParams()
            item.name = it.name
            item.custom_id = it.custom_id
            item.set_shop_init_amount(it.is_shop_init_amount())
            if (sv_shop_init.isChecked) {
                if (!it.shop_init_data.isNullOrEmpty()) {
                    item.shop_init_data = it.shop_init_data
                }
            } else {
                item.init_amount = it.init_amount
            }
            linkList.add(item)
        }
        if (linkList.isNotEmpty()) {
            body.link_custom_list = linkList
        }

        body.shop_ids = detail?.getShop_ids()
        body.user_ids = detail?.getUser_ids()
        body.custom_no = detail?.getCustom_no()
        body.native = detail?.getNative()
        body.note = detail?.getNote()
        body.images = detail?.getImages()
        body.area_id = detail?.getArea_id()
        body.address = detail?.getAddress()
        body.link_man = detail?.getLink_man()
        body.bank_name = detail?.getBank_name()
        body.bank_account = detail?.getBank_account()
        body.bank_username = detail?.getBank_username()
        return body
    }

    private fun checkData(): Boolean {
        // A blank amount stops the save; the message argument is what StringUtils.isBlank receives
        // for that case.
        if (StringUtils.isBlank(et_amount, "请输入期初欠款", true)) return false
        val list = ArrayList<Customer>()
        //若开启分店期初，找到关联户关闭分店期初的关联户
        if (sv_shop_init.isChecked) {
            detail?.getLink_custom_list()?.forEach {
                if (it.is_shop_init_amount() == "0") {
                    list.add(it)
                }
            }
        } else {
            detail?.getLink_custom_list()?.forEach {
                if (it.is_shop_init_amount() == "1") {
                    list.add(it)
                }
            }
        }
        // Any mismatched linked customer sends the user to the adjust screen with that list and
        // the switch state, and the save is held back.
        if (list.isNotEmpty()) {
            CustomInitAmountAdjustActivity.start(this, detail?.getName(), sv_shop_init.isChecked, list)
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_CUSTOMER_INIT_AMOUNT_ADJUST) {
            if (resultCode == Activity.RESULT_OK) {
                // An "isShopInit" of true means the adjust screen returned per-shop rows;
                // otherwise it returned customers with totals.
                if (data != null && data.getBooleanExtra("isShopInit", false)) {
                    val adjustList = data.getSerializableExtra("adjustList") as ArrayList<CustomerShopInitListItemEntity>?
                    detail?.getLink_custom_list()?.forEach {
                        // Linked customers already in per-shop mode keep their shop data; every
                        // other one is switched to per-shop mode, including those with no matching
                        // rows, which then get an empty shop list.
                        if (it.is_shop_init_amount() == "1") return@forEach
                        it.set_shop_init_amount("1")
                        val shopInitAmountList = ArrayList<ShopInitAmount>()
                        // Header rows are skipped, and rows are matched to the linked customer by
                        // custom_id. Example: a customer with id 7 and rows for two shops gets two
                        // ShopInitAmount entries.
                        adjustList?.forEach { item ->
                            if (item.isHeader) return@forEach
                            if (it.custom_id == item.customerShopInitItemEntity?.custom_id) {
                                val amount = ShopInitAmount()
                                amount.setShop_id(item.customerShopInitItemEntity?.shop_id)
                                amount.setInit_amount(item.customerShopInitItemEntity?.init_amount)
                                shopInitAmountList.add(amount)
                            }
                        }
                        it.shop_init_data = shopInitAmountList
                    }
                } else {
                    // Each linked customer whose custom_id appears in the returned list is set to
                    // total mode and takes that list's init_amount. Unmatched customers are
                    // unchanged, and a null data or list changes nothing.
                    val adjustList = data?.getSerializableExtra("adjustList") as ArrayList<Customer>?
                    detail?.getLink_custom_list()?.forEach { customer ->
                        adjustList?.forEach { item ->
                            if (customer.custom_id == item.custom_id) {
                                customer.set_shop_init_amount("0")
                                customer.init_amount = item.init_amount
                            }
                        }
                    }
                }
            }
        }
    }


    companion object {
        /**
         * Passes detail as a Serializable extra under "detail", the key onCreate reads back.
         */
        fun start(context: Context, detail: CustomerDetail?) {
            val intent = Intent(context, CustomerOwedActivity::class.java)
            intent.putExtra("detail", detail)
            context.startActivity(intent)
        }
    }

}
