/*
 * Shows the selected plastic boxes as a list inside a popup window and passes the close, clear,
 * delete and row taps out through a Listener. The constructor stores its arguments, inflates the
 * layout, looks up and wires the views in initView, and then sets up the window in setPopup. Clear
 * and delete taps only report to the listener. A row leaves the list only when deleteBox is
 * called: it removes the entry from dataList, updates the count label, and shrinks or dismisses
 * the window. The column headings depend on type.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.SalesBoxCartAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesBoxCartPop : PopupWindow {
    lateinit var context: Context
    private lateinit var rcyShoppingCart: RecyclerView
    private lateinit var menuView: View //最外层view
    /**
     * The list given to the constructor and handed to the adapter; deleteBox removes entries from
     * it, and its size sets the count label and the list height.
     */
    lateinit var dataList: MutableList<PlasticBox>
    private lateinit var mAdapter: SalesBoxCartAdapter

    /**
     * Used as the window height in setPopup.
     */
    private var popHeight: Int = 0

    private lateinit var tvSelectProductNum: TextView

    //出库/退货
    private lateinit var llProductLabel: LinearLayout
    private lateinit var tvTotalAmountLabel: TextView
    private lateinit var tvTotalAmount: TextView
    private lateinit var tvConfirm: RoundTextView

    /**
     * Read once in initView: 2 selects the name and deposit-price headings, and every other value
     * selects the plain box and price headings.
     */
    var type: Int = 0

    /**
     * menuView must be inflated before initView looks up views in it, and setPopup then installs
     * the same view as the window content.
     */
    constructor(context: Context, type: Int, dataList: MutableList<PlasticBox>, popHeight: Int) {
        this.context = context
        this.type = type
        this.dataList = dataList
        this.popHeight = popHeight
        menuView = LayoutInflater.from(context).inflate(R.layout.layout_sales_product_good_cart_pop, null)
        initView()
        setPopup()
    }

    /**
     * Stays null until setListener is called; all calls go through ?., so earlier taps on clear,
     * delete or a row do nothing.
     */
    private var mListener: Listener? = null

    private fun initView() {
        rcyShoppingCart = menuView.findViewById(R.id.rcy_shopping_cart)
        val btnMenuClose = menuView.findViewById<ImageView>(R.id.btn_menu_close)
        val tvClear = menuView.findViewById<TextView>(R.id.tv_clear)

        val ivClose = menuView.findViewById<View>(R.id.iv_close)
        tvSelectProductNum = menuView.findViewById(R.id.tv_select_product_num)
        val tvLabelOne = menuView.findViewById<TextView>(R.id.tv_label_one)
        val tvLabelThree = menuView.findViewById<TextView>(R.id.tv_label_three)
        llProductLabel = menuView.findViewById(R.id.ll_product_label)

        //底部 出库/退货
        val llAmount = menuView.findViewById<RelativeLayout>(R.id.ll_total)
        val ivNotice = menuView.findViewById<View>(R.id.iv_notice)
        tvTotalAmountLabel = menuView.findViewById<TextView>(R.id.tv_total_amount_label)
        tvTotalAmount =  menuView.findViewById<TextView>(R.id.tv_total_amount)
        tvConfirm = menuView.findViewById<RoundTextView>(R.id.tv_confirm)


        ivNotice.visibility = View.GONE
        tvLabelOne.text = "胶筐"

        // The cast needs the RecyclerView's layout params to be LinearLayout params. With more
        // than three boxes the list is capped at 270dp and scrolls, so 4 boxes give 270dp and 3
        // give wrap content.
        val params: LinearLayout.LayoutParams = rcyShoppingCart.layoutParams as LinearLayout.LayoutParams
        params.height = if (dataList.size > 3) {
            DensityUtil.dip2px(context, 270.0f)
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        tvSelectProductNum.text = "已选胶筐(${dataList.size})"
        btnMenuClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
        ivClose.setOnClickListener(object: View.OnClickListener{

            override fun onClick(v: View?) {
                dismiss()
            }

        })

        // Only notifies the listener; nothing is removed from dataList here.
        tvClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mListener?.onClear()
            }
        })
        rcyShoppingCart.layoutManager = LinearLayoutManager(context)
        mAdapter = SalesBoxCartAdapter(dataList)
        rcyShoppingCart.adapter = mAdapter
        // Registering this id is what lets the child-click listener below receive taps on the
        // delete view.
        mAdapter.addChildClickViewIds(R.id.tv_amount_delete)

        //单击删除
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                val item = adapter.getItem(position) as PlasticBox
                if (view.id == R.id.tv_amount_delete){
                    // A null material id is passed on as an empty string.
                    mListener?.onDelete(position, item.metarial_id.orEmpty())
                }

            }
        })
        //点击item
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItem(position) as PlasticBox
                mListener?.onItemClick(item.metarial_id.orEmpty())
            }
        })

        when (type) {
            2 -> {
                tvLabelOne.text = "胶筐名称"
                tvLabelThree.text = "押金单价"
            }
            else -> {
                tvLabelOne.text = "胶筐"
                tvLabelThree.text = "单价"
            }
        }





    }

    /**
     * position must be a valid index into dataList, or removeAt throws. If no boxes remain, the
     * window is dismissed; otherwise the list height is set again.
     */
    fun deleteBox(position: Int){
        dataList.removeAt(position)
        mAdapter.notifyDataSetChanged()
        tvSelectProductNum.text = "已选胶筐(${dataList.size})"

        if (dataList.isEmpty()) {
            dismiss()
        } else {
            val params: LinearLayout.LayoutParams = rcyShoppingCart.layoutParams as LinearLayout.LayoutParams
            // Here the cap starts above four remaining boxes, so going from 5 to 4 boxes switches
            // the list back to wrap content.
            if (dataList.size > 4) {
                params.height = DensityUtil.dip2px(context, 270.0f)
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }



    }

    private fun setPopup() {
        contentView = menuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = popHeight
        // A focusable window with a non-null background receives key input and closes on touches
        // outside it, even though the drawable is fully transparent.
        isFocusable = true // 设置弹出窗体是否可点击(设置空内容焦点)
        setBackgroundDrawable(ColorDrawable(0x0000000))
    }

    fun setListener(l: Listener) {
        mListener = l
    }

    interface Listener {
        fun onDelete(position: Int, boxId: String)
        fun onClear()
        fun onItemClick(boxId: String)
        fun onConfirm()  //出库/退货
    }

    /**
     * Gives callers the adapter created in initView; it exists once the constructor has returned.
     */
    fun getAdapter(): SalesBoxCartAdapter {
        return mAdapter
    }

}
