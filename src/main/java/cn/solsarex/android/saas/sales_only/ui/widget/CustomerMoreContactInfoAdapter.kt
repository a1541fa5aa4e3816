/*
 * Binds one editable contact entry per row, showing a 1-based heading and the area name and
 * letting the user edit name, mobile, landline, email and address. Each field gets a length cap
 * and an emoji filter, then a watcher that copies every edit straight back into the bound entity,
 * so the adapter's data list itself holds what was typed. Watchers are replaced before the stored
 * values are put into the fields.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.InputFilter
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerMoreContactInfoEntity
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.ExtendedEditText
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomerMoreContactInfoAdapter(data: MutableList<CustomerMoreContactInfoEntity>?) : BaseQuickAdapter<CustomerMoreContactInfoEntity, BaseViewHolder>(R.layout.item_customer_more_contact_info, data) {

    override fun convert(helper: BaseViewHolder, item: CustomerMoreContactInfoEntity) {
        val et_name: ExtendedEditText = helper.getView(R.id.et_contact_name)
        val et_phone: ExtendedEditText = helper.getView(R.id.et_phone)
        val et_tel: ExtendedEditText = helper.getView(R.id.et_land_line)
        val et_email: ExtendedEditText = helper.getView(R.id.et_mail)
        val et_address: ExtendedEditText = helper.getView(R.id.et_address)

        // Name, phone, landline and email are capped at 30 characters and the address at 100, with
        // the emoji filter applied alongside the cap on every field.
        et_name.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(30), EmojiInputFilter()))
        et_phone.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(30), EmojiInputFilter()))
        et_tel.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(30), EmojiInputFilter()))
        et_email.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(30), EmojiInputFilter()))
        et_address.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(100), EmojiInputFilter()))

        // The heading numbers rows from 1, so layoutPosition 0 shows the label followed by 1.
        helper.setText(R.id.tv_sort, "联系信息" + (helper.layoutPosition + 1))
                .setText(R.id.tv_zone, item.area_name)
        // Rows are recycled, so the previous bind's watchers are cleared first; otherwise a field
        // would keep writing into the entity it showed before, and watchers would pile up on every
        // rebind.
        et_name.clearTextChangedListeners()
        et_name.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.name = s.toString()
            }
        })
        et_phone.clearTextChangedListeners()
        et_phone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.phone = s.toString()
            }
        })
        et_tel.clearTextChangedListeners()
        et_tel.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.tel = s.toString()
            }
        })
        et_email.clearTextChangedListeners()
        et_email.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.email = s.toString()
            }
        })
        et_address.clearTextChangedListeners()
        et_address.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.address = s.toString()
            }
        })

        // Values go in only after the new watchers are attached, so the fields show this entity's
        // stored text and any later edit lands in this entity.
        et_name.setText(item.name)
        et_phone.setText(item.phone)
        et_tel.setText(item.tel)
        et_email.setText(item.email)
        et_address.setText(item.address)
    }
}
