/*
 * Builds the form by inflating one view per row into ll_content instead of using an adapter. In
 * total mode, each row's watcher writes straight into its Customer, and those same objects are
 * returned. In shop mode, the store list is fetched first, and each customer then gets a header
 * entity followed by one item entity per shop. Each item's watcher writes into that item, and the
 * flat shopRows list is returned. Saving always reports isShopInit so the caller knows how to read
 * "adjustList".
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerShopInitItemEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerShopInitListItemEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.ShopInitAmountTextWatcher
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_custom_init_amount_adjust.*

import java.io.Serializable

/**
 * Related customers whose opening debt is kept the other way than this customer's (per shop or as
 * one amount) are set up this customer's way before it is saved: per shop ("isShopInit") every
 * related customer gets an amount for every shop, answered as header/item rows; otherwise each gets
 * one amount, answered as the customers. Both go back under "adjustList".
 */
class CustomInitAmountAdjustActivity : ToolbarActivity() {

    /**
     * Set from the intent; it picks both which form is built and which list goes back.
     */
    private var isShopInit = false
    /**
     * The customers as received. In total mode their init_amount is overwritten and the same
     * objects are returned.
     */
    private var customerList = ArrayList<Customer>()
    /**
     * Its order follows the views added: one header entity per customer, then that customer's shop
     * items. For example, 2 customers and 3 shops give 2 headers and 6 items, which is 8 entries.
     */
    private val shopRows = ArrayList<CustomerShopInitListItemEntity>()

    override fun getToolbarTitle(): CharSequence = "调整关联客户期初"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_init_amount_adjust)
        isShopInit = intent.getBooleanExtra("isShopInit", false)
        (intent.getSerializableExtra("adjustList") as ArrayList<Customer>?)?.let { customerList.addAll(it) }
        // The first %s is the name of the customer being edited, and the second is 门店 or 总额.
        tv_tip.text = String.format("以下关联客户的期初欠款设置方式与%s不一致，请按%s重新设置", intent.getStringExtra("name") ?: "",
                if (isShopInit) "门店" else "总额")

        if (isShopInit) {
            requestShopList()
        } else {
            for (customer in customerList) {
                // A single amount starts from the sum of the customer's per-shop amounts.
                var total = 0.0
                // A null shop list adds nothing. For example, shop amounts "100" and "50.5" give
                // 150.5, which toStringDecimal then formats.
                customer.shop_init_data?.forEach { total += NumberUtils.toDouble(it.init_amount) }
                customer.init_amount = NumberUtils.toStringDecimal(total)
                // The watcher captures this customer, so each edit updates the object that is
                // returned.
                addRow(customer.name, customer.init_amount, object : SimpleTextWatcher() {
                    override fun onTextChange(s: CharSequence) {
                        customer.init_amount = s.toString()
                    }
                })
            }
        }

        btn_save.setOnClickListener {
            val intent = Intent().putExtra("isShopInit", isShopInit)
            if (isShopInit) {
                // The header and item rows go back together, in the order the views were added.
                intent.putExtra("adjustList", shopRows as Serializable)
            } else {
                intent.putExtra("adjustList", customerList as Serializable)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun requestShopList() {
        // Fetches all stores in a single page of size Int.MAX_VALUE, bound to this activity's
        // lifetime.
        FinanceService.getStoreList(0, Int.MAX_VALUE, "", null, "0")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Shop>>() {
                    override fun onSucceed(t: ListData<Shop>?) {
                        // A null response gives no shops, so each customer gets only a header.
                        val shops = t?.list ?: ArrayList()
                        for (customer in customerList) {
                            shopRows.add(CustomerShopInitListItemEntity(customer.name))
                            addHeader(customer.name)
                            for (shop in shops) {
                                // A new item is made for each customer and shop pair and carries
                                // both ids.
                                val item = CustomerShopInitItemEntity()
                                item.custom_id = customer.custom_id
                                item.shop_id = shop.shop_id
                                item.name = shop.name
                                shopRows.add(CustomerShopInitListItemEntity(item))
                                // The watcher edits the same item object that is held in shopRows.
                                addRow(shop.name, item.init_amount, ShopInitAmountTextWatcher(item))
                            }
                        }
                    }
                })
    }

    /**
     * Reuses the row layout, hides its amount field and greys the background to mark the start of
     * a customer.
     */
    private fun addHeader(name: String?) {
        val header = View.inflate(this, R.layout.item_custom_init_amount_adjust, null)
        header.findViewById<TextView>(R.id.tv_name).text = name
        header.findViewById<EditText>(R.id.et_amount).visibility = View.GONE
        header.setBackgroundResource(R.color.color_F3F4F6)
        ll_content.addView(header)
    }

    private fun addRow(name: String?, amount: String?, watcher: SimpleTextWatcher) {
        val row = View.inflate(this, R.layout.item_custom_init_amount_adjust, null)
        row.findViewById<TextView>(R.id.tv_name).text = name
        val etAmount = row.findViewById<EditText>(R.id.et_amount)
        // The amount field is limited by FloorValueFilter with 2 digits.
        etAmount.filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        // The text is set before the watcher is attached, so the starting value is not reported
        // back as an edit.
        etAmount.setText(amount)
        etAmount.addTextChangedListener(watcher)
        ll_content.addView(row)
    }

    companion object {
        /**
         * The list is sent as a Serializable, and the answer comes back under
         * REQUEST_CODE_CUSTOMER_INIT_AMOUNT_ADJUST.
         */
        fun start(context: Activity, name: String?, isShopInit: Boolean, adjustList: ArrayList<Customer>) {
            val intent = Intent(context, CustomInitAmountAdjustActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("isShopInit", isShopInit)
            intent.putExtra("adjustList", adjustList as Serializable)
            context.startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER_INIT_AMOUNT_ADJUST)
        }
    }
}
