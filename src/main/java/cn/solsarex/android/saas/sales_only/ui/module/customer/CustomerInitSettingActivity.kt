/*
 * Edits the opening debt in one of two modes switched by sv_shop_init: a total amount with date
 * and note in vg_total, or an amount per shop in vg_shop. All values come in through the extras
 * set by start() and go back under the same keys when saved. Both modes' values are returned
 * whatever the switch shows, and the caller reads "isShopInitAmount" to know which applies. The
 * shop rows are fetched only when none were passed in.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.entity.ShopInitAmount
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.ui.widget.ShopInitAmountAdapter
import cn.solsarex.android.saas.sales_only.util.DatePickerDialogUtils
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_customer_owed.*

import java.io.Serializable

/**
 * 期初欠款设置 of a new customer: either one amount, date and note, or an amount per shop. Nothing
 * is saved here; the choice goes back to CustomerAddActivity (REQUEST_CODE_SHOP_INIT_AMOUNT) and is
 * sent with the customer.
 */
class CustomerInitSettingActivity : ToolbarActivity() {

    /**
     * The rows handed to the adapter and returned on save. Rows passed in are kept, and an empty
     * list is filled from the store list.
     */
    private var shopInitList = ArrayList<ShopInitAmount>()

    override fun getToolbarTitle(): CharSequence = "期初欠款"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_owed)

        et_amount.filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        // The note is limited to 100 characters, and EmojiInputFilter is applied as well.
        et_note.filters = arrayOf(InputFilter.LengthFilter(100), EmojiInputFilter())

        (intent.getSerializableExtra("data") as ArrayList<ShopInitAmount>?)?.let { shopInitList.addAll(it) }
        et_amount.setText(intent.getStringExtra("initAmount"))
        // Without a passed date, the value stored under "sp_tdate" in SpUtils is shown.
        tv_date.text = intent.getStringExtra("initDate") ?: SpUtils.getString("sp_tdate")
        et_note.setText(intent.getStringExtra("initNote"))

        rv_shop_amount.layoutManager = LinearLayoutManager(this)
        // Passed rows are reused, so amounts entered on an earlier visit survive the round trip.
        if (shopInitList.isEmpty()) {
            requestShopList()
        } else {
            rv_shop_amount.adapter = ShopInitAmountAdapter(shopInitList)
        }

        // The listener is set before isChecked is assigned. The explicit toggleShop call covers
        // the case where the assignment doesn't change the value and so fires no callback, for
        // example false staying false.
        sv_shop_init.setOnCheckedChangeListener { _, isChecked -> toggleShop(isChecked) }
        sv_shop_init.isChecked = intent.getBooleanExtra("isShopInitAmount", false)
        toggleShop(sv_shop_init.isChecked)

        vg_date.setOnClickListener {
            DatePickerDialogUtils.show(supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    tv_date.text = date
                }
            }, tv_date.text.toString())
        }
        btn_save.setOnClickListener {
            val intent = Intent()
            intent.putExtra("isShopInitAmount", sv_shop_init.isChecked)
            // The shop rows are sent even when the total mode is chosen.
            intent.putExtra("data", shopInitList as Serializable)
            intent.putExtra("initAmount", et_amount.text.toString())
            intent.putExtra("initDate", tv_date.text.toString())
            intent.putExtra("initNote", et_note.text.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun toggleShop(isChecked: Boolean) {
        vg_total.visibility = if (isChecked) View.GONE else View.VISIBLE
        // Exactly one of the two groups is visible at any time.
        vg_shop.visibility = if (isChecked) View.VISIBLE else View.GONE
    }

    /** One row per shop of the company, each starting empty. */
    private fun requestShopList() {
        FinanceService.getStoreList(0, Int.MAX_VALUE, "", null, "0")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Shop>>() {
                    override fun onSucceed(t: ListData<Shop>?) {
                        // Cleared so a repeated response cannot duplicate rows.
                        shopInitList.clear()
                        // A JSON round trip turns each Shop into a ShopInitAmount, carrying over
                        // the fields whose JSON names match. A null response leaves the list
                        // empty.
                        t?.list?.let { shopInitList.addAll(JsonUtils.parseList(JsonUtils.toJson(it), ShopInitAmount::class.java)) }
                        rv_shop_amount.adapter = ShopInitAmountAdapter(shopInitList)
                    }
                })
    }

    companion object {
        /**
         * The extra keys here must match the ones onCreate reads and save returns, and the answer
         * arrives under REQUEST_CODE_SHOP_INIT_AMOUNT.
         */
        fun start(context: Activity, isShopInitAmount: Boolean, shopInitList: ArrayList<ShopInitAmount>,
                  initAmount: String?, initDate: String?, initNote: String?) {
            val intent = Intent(context, CustomerInitSettingActivity::class.java)
            intent.putExtra("isShopInitAmount", isShopInitAmount)
            intent.putExtra("data", shopInitList as Serializable)
            intent.putExtra("initAmount", initAmount)
            intent.putExtra("initDate", initDate)
            intent.putExtra("initNote", initNote)
            context.startActivityForResult(intent, Constant.REQUEST_CODE_SHOP_INIT_AMOUNT)
        }
    }
}
