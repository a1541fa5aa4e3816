/*
 * Shows a list of date strings in a fixed-width, focusable popup and reports which row was tapped.
 * The constructor inflates the layout, attaches a DateAdapter to the RecyclerView and configures
 * the window. A caller then registers a Listener through setListener to receive the tapped
 * position.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.widget.DateAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class CustomerDatePop(var context: Context, dateList: ArrayList<String>, index: Int): PopupWindow() {

    private val recyclerView: RecyclerView
    /**
     * Stays null until setListener is called, so taps made before then are dropped by the safe
     * call in the click handler.
     */
    private var mListener: Listener?=null
    private val menuView: View


    init {
        val layoutInflater = LayoutInflater.from(context)
        // 引入窗口配置文件
        menuView = layoutInflater.inflate(R.layout.dialog_customer_date_select, null)
        recyclerView = menuView.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val dateAdapter = DateAdapter(dateList)
        dateAdapter.currentIndex = index
        recyclerView.adapter = dateAdapter
        dateAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // i is the adapter position, which indexes dateList. The popup is not dismissed
                // here, so closing it after a pick is left to the caller.
                mListener?.onItemclick(i)

            }
        })

        setPopup()

    }

    fun setListener(listener: Listener){
        this.mListener  = listener
    }

    private fun setPopup() {
        // 设置PopupWindow的View
        contentView = menuView
        //设置PopupWindow弹出窗体的宽
        width = DensityUtil.dip2px(context, 100f)
        //设置PopupWindow弹出窗体的高
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置PopupWindow弹出窗体可获取焦点
        isFocusable = true
        val dw = ColorDrawable(0x0000000000000000)
        // 设置PopWindow弹出窗体的背景
        this.setBackgroundDrawable(dw)


    }
    interface Listener{
        fun onItemclick(index: Int)
    }

}
