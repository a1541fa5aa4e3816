/*
 * Binds each AgentChargeFee to one row and writes edits to the amount and remark straight back
 * into that item. The screen must call setType before the rows are bound, because isEditable reads
 * it on every bind to enable fields, show the delete icon and put the nested image grid into edit
 * mode. Image clicks in the nested UploadImageCommonAdapter are passed to the
 * OnItemChildImageClickListener. Each call carries the row's current position, plus the image's
 * position for delete and view.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AgentChargeFee
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.ExtendedEditText
import cn.solsarex.android.saas.sales_only.ui.view.OnItemChildImageClickListener
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The advanced charges of consignment batches (AgentExtraChargeActivity): per row the batch, the
 * expense type, the account, paid or not, amount, remark and up to three voucher images. Rows are
 * editable by the screen's type as its clicks are: 1 and 4 always, 2 only rows marked canEdit,
 * anything else never (the screen applies the same rule to the picker rows, which are child click
 * views).
 */
class AgentChargeAdapter(data: MutableList<AgentChargeFee>?) :
    BaseQuickAdapter<AgentChargeFee, BaseViewHolder>(R.layout.item_agent_charge, data) {

    /**
     * The default of 1 makes every row editable until setType is called. setType does not refresh
     * the list, so rows already shown keep their old state until they are bound again.
     */
    private var type = 1
    /** State of the sales order the charges belong to, as the screen received it. */
    var orderState: String? = null
        private set
    private var onItemChildImageClickListener: OnItemChildImageClickListener? = null

    fun setType(type: Int) {
        this.type = type
    }

    fun setOrderState(orderState: String?) {
        this.orderState = orderState
    }

    fun setOnItemChildImageClickListener(listener: OnItemChildImageClickListener) {
        onItemChildImageClickListener = listener
    }

    private fun isEditable(item: AgentChargeFee): Boolean = when (type) {
        1, 4 -> true
        2 -> item.canEdit
        else -> false
    }

    override fun convert(holder: BaseViewHolder, item: AgentChargeFee) {
        val editable = isEditable(item)
        // The number follows the row's position, not the item, so the first row reads "费用1" and
        // numbers shift when rows are removed.
        holder.setText(R.id.tv_sort, "费用${holder.layoutPosition + 1}")
            .setText(R.id.tv_batch, item.container_no)
            .setText(R.id.tv_account_type, item.payment_type_name)
            .setText(R.id.tv_account, item.account_name)
            .setText(R.id.tv_expend_status, if (item.is_pay() == 1) "已支出" else "未支出")
            .setGone(R.id.img_delete, !editable)

        val etAmount = holder.getView<ExtendedEditText>(R.id.et_amount)
        // Assigning filters replaces any filters the layout set. Because the filters are set again
        // on every bind, a recycled row gets the same filters each time.
        etAmount.filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        // Keys are limited to digits and the dot, so no minus sign can be typed.
        etAmount.keyListener = DigitsKeyListener.getInstance("0123456789.")
        // Old watchers are cleared before setText, and the new one is added after it. Showing the
        // bound value therefore neither writes into the item the recycled row showed before nor
        // fires this row's own watcher.
        etAmount.clearTextChangedListeners()
        // A zero amount shows an empty field. If the user leaves the field untouched, item.amount
        // keeps its original value, because the watcher has not run.
        etAmount.setText(if (NumberUtils.toDouble(item.amount) != 0.0) NumberUtils.toStringDecimal(item.amount) else null)
        etAmount.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.amount = s.toString()
            }
        })
        etAmount.isEnabled = editable

        val etRemark = holder.getView<ExtendedEditText>(R.id.et_remark)
        etRemark.filters = arrayOf<InputFilter>(EmojiInputFilter())
        etRemark.clearTextChangedListeners()
        etRemark.setText(item.remark)
        etRemark.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.remark = s.toString()
            }
        })
        etRemark.isEnabled = editable

        // Editable rows always keep the voucher area so images can be added. Read-only rows hide
        // it only when they have no images.
        holder.setGone(R.id.ll_voucher, !editable && item.voucher_image.isNullOrEmpty())
        val rvImage = holder.getView<RecyclerView>(R.id.rv_image)
        // A new layout manager and image adapter are made on every bind, three images per line.
        rvImage.layoutManager = GridLayoutManager(context, 3)
        val imgAdapter = UploadImageCommonAdapter(item.voucher_image)
        imgAdapter.isEdit = editable
        rvImage.adapter = imgAdapter
        imgAdapter.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
        imgAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_add) {
                // holder.layoutPosition is read when the click happens rather than at bind time,
                // so the screen gets the row's current position even after rows above it were
                // removed.
                onItemChildImageClickListener?.onAddImage(holder.layoutPosition)
            } else if (view.id == R.id.iv_delete) {
                // The second argument is the image's position inside the row's grid, not the row's
                // position.
                onItemChildImageClickListener?.onDeleteImage(holder.layoutPosition, position)
            }
        }
        imgAdapter.setOnItemClickListener { _, _, position ->
            onItemChildImageClickListener?.onLookImage(holder.layoutPosition, position)
        }
    }
}
