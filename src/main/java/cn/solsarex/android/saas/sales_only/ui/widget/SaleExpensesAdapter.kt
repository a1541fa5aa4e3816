/*
 * Binds each AgentChargeFee expense to one list row and shows the row as an editable form or as
 * read-only text. Which form it gets depends on isCanEdit and on whether the entry is unsaved or
 * saved but unpaid. Edits flow straight back into the bound item: text watchers write amount and
 * remark, and the selector writes is_pay. Each row holds a nested grid of voucher images whose
 * add, delete and view clicks are forwarded to onItemChildImageClickListener with the row's
 * current position. Watchers are cleared before new ones are attached, so a recycled row stops
 * writing into the item it showed before.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AgentChargeFee
import cn.solsarex.android.saas.sales_only.ext.toTransform
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.ExtendedEditText
import cn.solsarex.android.saas.sales_only.ui.view.OnItemChildImageClickListener
import cn.solsarex.android.saas.sales_only.ui.view.SingleSelectView
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The adapter keeps the caller's mutable list, so edits made in a row change the same
 * AgentChargeFee objects the caller holds.
 */
class SaleExpensesAdapter(data: MutableList<AgentChargeFee>) :
        BaseQuickAdapter<AgentChargeFee, BaseViewHolder>(R.layout.item_sale_expenses, data), LoadMoreModule {

    /**
     * Receives every voucher image action with the row's layout position and, for delete and view,
     * the image index inside that row.
     */
    var onItemChildImageClickListener: OnItemChildImageClickListener? = null
    /**
     * When false, every row is drawn read-only, whatever the item's id or payment state; it takes
     * effect on the next bind.
     */
    var isCanEdit: Boolean = true

    override fun convert(helper: BaseViewHolder, item: AgentChargeFee) {
        val imgDelete = helper.getView<View>(R.id.img_delete)
        val tvSort = helper.getView<TextView>(R.id.tv_sort)
        val tvExpenseType = helper.getView<TextView>(R.id.tv_expense_type)
        val tvPaymentType = helper.getView<TextView>(R.id.tv_payment_type)
        val tvAmountLabel = helper.getView<TextView>(R.id.tv_amount_label)
        val llItem = helper.getView<LinearLayout>(R.id.ll_item)
        val tvAccount = helper.getView<TextView>(R.id.tv_account)
        val tvAccountName = helper.getView<TextView>(R.id.tv_account_name)
        val llAccountRow = helper.getView<LinearLayout>(R.id.ll_account_row)
        val selectView = helper.getView<SingleSelectView>(R.id.select_view)
        val tvPaidStatus = helper.getView<TextView>(R.id.tv_paid_status)
        val etAmount = helper.getView<ExtendedEditText>(R.id.et_amount)
        val etRemark = helper.getView<ExtendedEditText>(R.id.et_remark)
        val voucherLayout = helper.getView<LinearLayout>(R.id.ll_voucher)
        val tvVoucherTitle = helper.getView<TextView>(R.id.tv_voucher_title)
        val recyclerView = helper.getView<RecyclerView>(R.id.rv_image)

        // Rows are labelled from 1, so the row at layoutPosition 0 shows the suffix 1.
        val position = helper.layoutPosition + 1
        tvSort.text = "费用" + position.toString()
        tvAccountName.text = item.account_name
        tvPaymentType.text = item.payment_type_name

        // Index 0 of the selector maps to is_pay == 1 and index 1 to any other value. Choosing
        // index 0 stores 1 and choosing index 1 stores 0. The paid-status text below is set only
        // at bind time.
        selectView.setData(arrayListOf("已支出", "未支出"), if (item.is_pay == 1) 0 else 1) {
            item.is_pay = if (it == 0) 1 else 0
        }
        tvPaidStatus.text = if (item.is_pay == 1) "已支出" else "未支出"

        // The amount field keeps at most two decimals through FloorValueFilter, and its keyboard
        // accepts only digits, a dot and a minus sign.
        etAmount.setFilters(arrayOf<InputFilter>(FloorValueFilter().setDigits(2)))
        etAmount.setKeyListener(DigitsKeyListener.getInstance("0123456789.-"))
        // Recycled holders reuse the same field, so old watchers must go before a new one is bound
        // to this item.
        etAmount.clearTextChangedListeners()
        etAmount.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.amount = s.toString()
            }
        })

        // EmojiInputFilter screens remark input before the watcher stores it in item.remark.
        etRemark.filters = arrayOf<InputFilter>(EmojiInputFilter())
        etRemark.clearTextChangedListeners()
        etRemark.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.remark = s.toString()
            }
        })

        // An amount that reads as 0.0, such as "0" or "0.00", leaves the field empty so its hint
        // shows instead.
        if (NumberUtils.toDouble(item.amount) != 0.0) {
            etAmount.setText(NumberUtils.toStringDecimal(item.amount))
        } else {
            etAmount.setText(null)
        }

        // showImage decides whether vouchers can be edited, and isDrawableRight decides whether
        // the selectable fields show an arrow.
        var showImage = false
        var isDrawableRight = false

        if (isCanEdit) {
            // In edit mode the delete icon follows the item's own is_can_delete flag.
            imgDelete.visibility = if (item.is_can_delete) View.VISIBLE else View.GONE
            // A saved expense that is already paid stays read-only
            if (item.id.isNullOrEmpty() || (!item.id.isNullOrEmpty() && item.is_pay != 1)) {
                // Editable state: required labels end in an asterisk that SpanUtil colours red,
                // and the selector replaces the paid-status text.
                isDrawableRight = true
                tvExpenseType.text = "支出类别*"
                tvPaymentType.hint = "请选择支出类别"
                SpanUtil.setTextColorSpan(tvExpenseType, Color.parseColor("#ff0000"), "*")
                tvAccount.text = "结算账户*"
                SpanUtil.setTextColorSpan(tvAccount, Color.parseColor("#ff0000"), "*")
                tvAmountLabel.text = "金额*"
                SpanUtil.setTextColorSpan(tvAmountLabel, Color.parseColor("#ff0000"), "*")
                selectView.visibility = View.VISIBLE
                tvPaidStatus.visibility = View.GONE
                etAmount.hint = "请输入金额"
                etAmount.isEnabled = true
                etRemark.hint = "请输入备注"
                etRemark.isEnabled = true
                etRemark.setText(item.remark)
                // The containers are enabled so they accept input while the row is editable; the
                // read-only branches disable the same three views.
                helper.setEnabled(R.id.ll_payment_type, true)
                        .setEnabled(R.id.ll_item, true)
                        .setEnabled(R.id.select_view, true)
                showImage = true
            } else {
                // Read-only state for a saved, paid entry: plain labels, fields disabled, and the
                // remark shown through toTransform.
                tvExpenseType.text = "支出类别"
                tvPaymentType.hint = null
                tvAccount.text = "结算账户"
                tvAmountLabel.text = "金额"
                selectView.visibility = View.GONE
                tvPaidStatus.visibility = View.VISIBLE
                etAmount.hint = ""
                etAmount.isEnabled = false
                etRemark.hint = ""
                etRemark.isEnabled = false
                etRemark.setText(item.remark.toTransform())
                helper.setEnabled(R.id.ll_payment_type, false)
                        .setEnabled(R.id.ll_item, false)
                        .setEnabled(R.id.select_view, false)
            }
        } else {
            // With editing switched off, every row gets the read-only layout, and the delete icon
            // is hidden for all of them.
            showImage = false
            isDrawableRight = false
            imgDelete.visibility = View.GONE
            tvExpenseType.text = "支出类别"
            tvPaymentType.hint = null
            tvAccount.text = "结算账户"
            tvAmountLabel.text = "金额"
            selectView.visibility = View.GONE
            tvPaidStatus.visibility = View.VISIBLE
            etAmount.hint = ""
            etAmount.isEnabled = false
            etRemark.hint = ""
            etRemark.isEnabled = false
            etRemark.setText(item.remark.toTransform())
            helper.setEnabled(R.id.ll_payment_type, false)
                    .setEnabled(R.id.ll_item, false)
                    .setEnabled(R.id.select_view, false)
        }
        // A null drawable clears the arrow that a recycled row may still carry from an editable
        // bind.
        val drawable = if (isDrawableRight) context.resources.getDrawable(R.mipmap.ic_arrow_right_new) else null
        tvPaymentType.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        tvAccountName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        if ((item.id.isNullOrEmpty() || (!item.id.isNullOrEmpty() && item.is_pay != 1)) && isCanEdit) {
            showImage = true
        }

        // Editable rows always show the voucher title and grid. Read-only rows hide the title and
        // show the grid only if images exist, so a read-only row with no voucher_image hides the
        // whole area.
        if (showImage) {
            voucherLayout.visibility = View.VISIBLE
            tvVoucherTitle.visibility = View.VISIBLE
        } else {
            tvVoucherTitle.visibility = View.GONE
            voucherLayout.visibility = if (item.voucher_image.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // Every bind builds a fresh three-column grid adapter over the item's voucher_image list.
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        val imgAdapter = UploadImageCommonAdapter(item.voucher_image)
        imgAdapter.isEdit = showImage
        recyclerView.adapter = imgAdapter
        imgAdapter.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
        imgAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_add) {
                // helper.layoutPosition is read when the click happens, so the position sent
                // matches where the row sits at that moment.
                onItemChildImageClickListener?.onAddImage(helper.layoutPosition)

            } else if (view.id == R.id.iv_delete) {
                onItemChildImageClickListener?.onDeleteImage(helper.layoutPosition, position)
            }
        }
        // Tapping an image reports it for viewing, with both the row position and the image index.
        imgAdapter.setOnItemClickListener { adapter, view, position ->
            onItemChildImageClickListener?.onLookImage(helper.layoutPosition, position)
        }
    }
}
