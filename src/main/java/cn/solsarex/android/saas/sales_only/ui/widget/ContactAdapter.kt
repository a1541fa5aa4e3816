/*
 * Lists contacts with name, phone and a selection icon driven by each item's select flag.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.MyContacts
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ContactAdapter(data: MutableList<MyContacts>) : BaseQuickAdapter<MyContacts, BaseViewHolder>(R.layout.item_contact, data) {
    /**
     * Value 3 hides the selection icon; any other value shows the selected or unselected image.
     */
    var type = 0

    override fun convert(helper: BaseViewHolder, item: MyContacts) {
        val ivSelect = helper.getView<ImageView>(R.id.img_select)

        if (type == 3) {
            ivSelect.visibility = View.GONE
        } else {
            // Only the image is switched here, e.g. select true picks ic_button_select_02, false
            // picks ic_button_select_01.
            if (item.select) {
                ivSelect.setImageResource(R.mipmap.ic_button_select_02)
            } else {
                ivSelect.setImageResource(R.mipmap.ic_button_select_01)
            }
        }

        helper.getView<TextView>(R.id.tv_bottom_title).text = item.name
        helper.getView<TextView>(R.id.tv_phone).text = item.phone
    }
}
