/*
 * Binds one ShopInitAmount per row and lets edits change that object directly. The date view gets
 * a click listener holding the adapter, the view and the item. The amount and note fields get
 * watchers created for the item. The rows hold the same ShopInitAmount objects the caller passed
 * in, so whatever code reads those objects sees every edit.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.InputFilter
import android.widget.TextView
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ShopInitAmount
import cn.solsarex.android.saas.sales_only.ui.view.ExtendedEditText
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A customer's opening balance per shop: one row per shop with the amount, the date (picked with
 * ShopInitAmountDateClickListener) and a note. Every edit is written straight into the row's
 * ShopInitAmount, so the list handed in is the list that is saved.
 */
class ShopInitAmountAdapter(list: List<ShopInitAmount?>?) :
    BaseQuickAdapter<ShopInitAmount, BaseViewHolder>(R.layout.item_shop_init_amount, list?.filterNotNull()?.toMutableList()) {

    /**
     * The constructor drops null entries from the list but keeps the same object references.
     */
    override fun convert(holder: BaseViewHolder, item: ShopInitAmount) {
        holder.setText(R.id.tv_shop_name, item.name)

        // An empty date shows (and stores) the business date, as the single-shop form does.
        if (item.tdate.isNullOrEmpty()) item.tdate = SpUtils.getString("sp_tdate")
        val tvDate = holder.getView<TextView>(R.id.tv_date)
        tvDate.text = item.tdate
        tvDate.setOnClickListener(ShopInitAmountDateClickListener(this, tvDate, item))

        // Watchers of the item the recycled row showed before are dropped before the new text is
        // set, so edits only reach this row's item.
        val etAmount = holder.getView<ExtendedEditText>(R.id.et_amount)
        // The amount and note filters are set again on every bind, so each recycled field gets the
        // same filter as before.
        etAmount.filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        etAmount.clearTextChangedListeners()
        etAmount.setText(item.init_amount)
        etAmount.addTextChangedListener(ShopInitAmountInitWatcher(item))

        val etNote = holder.getView<ExtendedEditText>(R.id.et_note)
        etNote.filters = arrayOf<InputFilter>(EmojiInputFilter())
        // The note follows the same order as the amount: clear, setText, then add, so the shown
        // value is not written back.
        etNote.clearTextChangedListeners()
        etNote.setText(item.note)
        etNote.addTextChangedListener(ShopInitAmountNoteWatcher(item))
    }
}
