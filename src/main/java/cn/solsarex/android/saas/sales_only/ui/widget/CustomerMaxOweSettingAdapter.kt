/*
 * Binds editable rows where each customer gets a maximum owed amount and a note. Text watchers
 * write every edit straight back into the item's risk_amount and note, so the backing list holds
 * the user's input whenever it is read later. Each bind clears the old watchers, attaches new ones
 * bound to the current item, and then sets the field text. This way a recycled row's previous
 * watcher cannot write into a different item.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.InputFilter
import android.text.TextUtils
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerMaxOweSettingEntity
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.ExtendedEditText
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomerMaxOweSettingAdapter : BaseQuickAdapter<CustomerMaxOweSettingEntity, BaseViewHolder>
, LoadMoreModule {

    constructor(list: MutableList<CustomerMaxOweSettingEntity>) : super(R.layout.item_customer_max_owe_setting, list)

    override fun convert(helper: BaseViewHolder, item: CustomerMaxOweSettingEntity) {

        // The bottom divider is hidden only on the row whose position equals the last index; for
        // example, with 5 items only position 4 hides it.
        helper.setGone(R.id.view_line_bottom, helper.layoutPosition != data.size - 1)

        val tvName = helper.getView<TextView>(R.id.tv_name)
        val etMaxOwe = helper.getView<ExtendedEditText>(R.id.et_owe_max)
        val etNote = helper.getView<ExtendedEditText>(R.id.et_note)

        // Filters are reassigned on every bind. Amounts are limited to two decimals, and notes are
        // capped at 100 characters with emoji filtered out.
        etMaxOwe.filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        etNote.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100), EmojiInputFilter())

        tvName.text = item.name

        // Must run before the new watcher is attached; otherwise the watcher left from the row's
        // previous item would keep writing into that item.
        etMaxOwe.clearTextChangedListeners()
        etMaxOwe.setOnTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.risk_amount = s.toString()
            }
        })
        // An amount that parses to 0.0 leaves the field empty instead of showing 0; other amounts
        // are re-rendered through toStringDecimal.
        if (NumberUtils.toDouble(item.risk_amount) != 0.0) {
            etMaxOwe.setText(NumberUtils.toStringDecimal(item.risk_amount))
        } else {
            etMaxOwe.setText(null as String?)
        }

        // 清空输入框变更监听
        etNote.clearTextChangedListeners()
        etNote.setOnTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.note = s.toString()
            }
        })
        // A null or empty note clears the field, so text from a recycled row does not carry over.
        if (TextUtils.isEmpty(item.note)) {
            etNote.text = null
        } else {
            etNote.setText(item.note)
        }
    }
}
