/*
 * Keeps working copies of the document type, salesperson and related customer in fields, and shows
 * them through chips and two text rows. Only on confirm does it write them, with the trimmed order
 * number and keyword, into the same CustomerDocSearch, then call onConfirm and close. The picker
 * screens are started with activity; their results come back through the two setters, which update
 * the working copy and, once the view exists, its text. Reset clears the form and the working
 * copies but leaves search as it was.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerDocSearch
import cn.solsarex.android.saas.sales_only.ui.module.common.EmployeeListActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.RelatedCustomersSelectActivity
import cn.solsarex.android.saas.sales_only.ui.view.FlowLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter

/**
 * Filter for a customer's document list: order number, keyword, document type, salesperson and,
 * when the customer has related customers, the related customer. The two pickers are screens
 * started for a result; the host passes their answer back through setEmployeeData and
 * setRelatedCustomersData. Nothing is written into the search until confirm, which hands it to
 * the listener.
 */
class CustomDetailFilterDialog(
    private val activity: Activity,
    private val customId: String?,
    private val search: CustomerDocSearch,
    private val isShowRelatedCustomer: Boolean,
    private val listener: OnViewClickListener
) : AlertDialog(activity, R.style.BottomDialog) {

    interface OnViewClickListener {
        fun onConfirm(search: CustomerDocSearch)
    }

    /**
     * These copies are read from search once, at construction. Closing without confirm keeps them,
     * so a later show starts from the last choices, while the two text fields are refilled from
     * search.
     */
    private var dealTypeId: String? = search.deal_type_id
    private var employeeId: String? = search.sell_user_id
    /**
     * Names come only from the setters, so they start as null.
     */
    private var employeeName: String? = null
    private var relatedCustomerId: String? = search.relatedCustomerId
    private var relatedCustomerName: String? = null

    private var tvEmployee: TextView? = null
    private var tvRelatedCustomer: TextView? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun setEmployeeData(id: String?, name: String?) {
        employeeId = id
        employeeName = name
        // Before the first show tvEmployee is null and nothing is drawn; initView shows the stored
        // values later.
        showPicked(tvEmployee, employeeId, employeeName)
    }

    fun setRelatedCustomersData(id: String?, name: String?) {
        relatedCustomerId = id
        relatedCustomerName = name
        showPicked(tvRelatedCustomer, relatedCustomerId, relatedCustomerName)
    }

    /** An id picked in an earlier opening of the dialog has no name here, so it reads "已选择". */
    private fun showPicked(view: TextView?, id: String?, name: String?) {
        // An empty or null id clears the text, whatever the name.
        view?.text = if (id.isNullOrEmpty()) null else name ?: "已选择"
    }

    private fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_custom_detail_filter, null)
        val etOrderNo = view.findViewById<EditText>(R.id.et_order_no)
        val etWord = view.findViewById<EditText>(R.id.et_word)
        val flDealType = view.findViewById<FlowLayout>(R.id.fl_deal_type)
        tvEmployee = view.findViewById(R.id.tv_employee)
        tvRelatedCustomer = view.findViewById(R.id.tv_related_customer)

        etOrderNo.filters = arrayOf(EmojiInputFilter())
        etWord.filters = arrayOf(EmojiInputFilter())
        etOrderNo.setText(search.order_no)
        etWord.setText(search.word)
        showPicked(tvEmployee, employeeId, employeeName)
        showPicked(tvRelatedCustomer, relatedCustomerId, relatedCustomerName)

        // Sets 8 dp gaps between chips, both across and down.
        flDealType.SetMarginHorizontal(UiUtils.dp2px(8f))
        flDealType.SetMarginVertical(UiUtils.dp2px(8f))
        // Each chip keeps its type id in tag, and the first entry's null tag stands for all types.
        val chips = DEAL_TYPES.map { (typeId, label) ->
            RoundTextView(context).apply {
                text = label
                gravity = Gravity.CENTER
                setPadding(UiUtils.dp2px(12f), UiUtils.dp2px(6f), UiUtils.dp2px(12f), UiUtils.dp2px(6f))
                tag = typeId
                flDealType.addView(this)
            }
        }
        fun refreshChips() = chips.forEach {
            // A null dealTypeId matches the null tag, so the all chip is checked when no type is
            // chosen; an id not in DEAL_TYPES checks no chip.
            val checked = it.tag == dealTypeId
            it.setRvBackgroundColor(
                ContextCompat.getColor(context, if (checked) R.color.color_ffeeee else R.color.color_F3F4F6),
                ContextCompat.getColor(context, if (checked) R.color.color_F40C0C else R.color.color_F3F4F6)
            )
            it.setTextColor(ContextCompat.getColor(context, if (checked) R.color.color_F40C0C else R.color.color_374151))
        }
        chips.forEach { chip ->
            chip.setOnClickListener {
                dealTypeId = chip.tag as String?
                refreshChips()
            }
        }
        // Paints the chips once for the starting dealTypeId, before any click.
        refreshChips()

        view.findViewById<View>(R.id.ll_employee).setOnClickListener {
            // When a shop is set, the employee picker is opened with that shop id.
            if (search.shopId.isNullOrEmpty()) EmployeeListActivity.start(activity)
            else EmployeeListActivity.start(activity, search.shopId!!)
        }
        view.findViewById<View>(R.id.ll_related_customer).apply {
            visibility = if (isShowRelatedCustomer) View.VISIBLE else View.GONE
            // The current related customer id is passed to the picker together with customId.
            setOnClickListener { RelatedCustomersSelectActivity.start(activity, customId, relatedCustomerId) }
        }

        view.findViewById<View>(R.id.tv_reset).setOnClickListener {
            etOrderNo.text = null
            etWord.text = null
            dealTypeId = null
            refreshChips()
            // Reset goes through the setters, so the working ids, names and row texts are cleared
            // together.
            setEmployeeData(null, null)
            setRelatedCustomersData(null, null)
        }
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // Blank fields are written as empty strings, not null.
            search.order_no = etOrderNo.text.toString().trim()
            search.word = etWord.text.toString().trim()
            search.deal_type_id = dealTypeId
            search.sell_user_id = employeeId
            search.relatedCustomerId = relatedCustomerId
            // The listener receives the same search instance that was passed in, now changed in
            // place.
            listener.onConfirm(search)
            dismiss()
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        setContentView(view)
    }

    override fun show() {
        super.show()
        initView()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Lets the soft keyboard open for the text fields inside this dialog.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    companion object {
        /** The document types of the customer statement (as CustomerAmountsDetailAdapter labels them); null is all. */
        private val DEAL_TYPES = listOf(
            null to "全部", "2" to "销售", "4" to "销售退货", "6" to "收款",
            "12" to "退筐", "22" to "借款", "44" to "其他应收"
        )
    }
}
