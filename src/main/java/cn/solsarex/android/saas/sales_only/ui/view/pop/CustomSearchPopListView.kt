/*
 * Embeds a customer search result list in a layout and reports which customer was tapped. setData
 * shows the view, replaces the adapter's data, and limits the list height to three rows.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.ui.widget.CustomSearchSelectAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil

class CustomSearchPopListView : LinearLayout {
    private lateinit var rvCustomer: RecyclerView
    /**
     * A single adapter is created with no data and reused for every setData call.
     */
    private val adapter = CustomSearchSelectAdapter(null)

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        rvCustomer = LayoutInflater.from(context).inflate(R.layout.layout_custom_search_select_pop,this).findViewById(R.id.recycler_view) as RecyclerView
        rvCustomer.layoutManager = LinearLayoutManager(context)
        rvCustomer.adapter = adapter
        adapter.setOnItemClickListener { adapter, _, position ->
            val custom = adapter.getItem(position) as Customer
            itemClickListener?.onItemClick(custom)
        }
    }

    private var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(custom: Customer)
    }

    fun setData(list: MutableList<Customer>?) {
        // The view becomes visible even when the list is empty or null.
        visibility = View.VISIBLE
        adapter.setNewData(list)
        adapter.notifyDataSetChanged()
        val size = adapter.data.size
        val params = rvCustomer.layoutParams as LayoutParams
        // Heights are capped past three rows. With five customers, the height becomes three times
        // the pixel value of 54dp, and the extra rows scroll. With two customers, the list wraps
        // its content.
        if (size > 3) {
            //最大高度为三个item
            params.height = DensityUtil.dip2px(context, 54f) * 3
        } else {
            params.height = LayoutParams.WRAP_CONTENT
        }
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

}
