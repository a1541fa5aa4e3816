/*
 * Shows the return-goods cart as a full-width popup of height popHeight over a translucent dark
 * backdrop, listing dataList through SalesReturnGoodCartAdapter. Construction inflates the layout,
 * then initView wires the views and click handlers before setPopup configures the window. Clicks
 * go to an optional Listener for clearing the cart, deleting a row or picking a row, while the
 * close icon and the backdrop dismiss the popup. After the caller changes dataList,
 * refreshGoodView updates the count label and the list height.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.ui.widget.SalesReturnGoodCartAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil

class SalesReturnGoodCartPop(
    var context: Context,
    var type: Int,
    var dataList: ArrayList<GoodsReturnItem>,
    var popHeight: Int
) : PopupWindow() {
    /**
     * Set as a property initializer, which runs before the init block, so initView and setPopup
     * can already read it.
     */
    private var menuView: View = LayoutInflater.from(context).inflate(R.layout.layout_sales_return_good_cart_pop, null)
    /**
     * Null until setListener is called; clear, delete and item clicks that arrive before that are
     * ignored.
     */
    private var mListener: Listener? = null
    private lateinit var rcyShoppingCart: RecyclerView
    private lateinit var viewBg: View
    private lateinit var tvSelectProductNum: TextView
    private lateinit var mAdapter: SalesReturnGoodCartAdapter

    val adapter: SalesReturnGoodCartAdapter
        get() = mAdapter

    init {
        initView()
        setPopup()
    }

    private fun initView() {
        rcyShoppingCart = menuView.findViewById(R.id.rcy_shopping_cart)
        val llObtain = menuView.findViewById<LinearLayout>(R.id.ll_obtain_commodity)
        val ivCancel = menuView.findViewById<ImageView>(R.id.iv_cancel)
        val tvRemove = menuView.findViewById<TextView>(R.id.tv_remove)
        viewBg = menuView.findViewById(R.id.view_bg)
        tvSelectProductNum = menuView.findViewById(R.id.tv_select_product_num)

        // The cast holds only while the RecyclerView sits inside a LinearLayout in the inflated
        // layout. For example, 5 items cap the list at 270dp so it scrolls, while 2 items wrap to
        // their content.
        val layoutParams = rcyShoppingCart.layoutParams as LinearLayout.LayoutParams
        //如果大于3个item，控件高度可以滑动
        if (dataList.size > 3) {
            layoutParams.height = DensityUtil.dip2px(context, 270f)
        } else {
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        }

        tvSelectProductNum.text = "退货商品(" + dataList.size + ")"

        //点击退出
        ivCancel.setOnClickListener { dismiss() }

        //点击透明背景，关闭
        viewBg.setOnClickListener { dismiss() }

        //清空
        tvRemove.setOnClickListener { if (mListener != null) mListener!!.onClear() }

        //退货商品列表
        rcyShoppingCart.layoutManager = LinearLayoutManager(context)
        mAdapter = SalesReturnGoodCartAdapter(dataList)
        rcyShoppingCart.adapter = mAdapter
        mAdapter.addChildClickViewIds(R.id.tv_close)
        // Only taps on tv_close reach here, since it is the only child id registered; the row
        // position is passed on so the listener can remove that item.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_close) {
                if (mListener != null) {
                    mListener!!.onDelete(position)
                }
            }
        }
        // The popup is dismissed first, then the caller receives the tapped position.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            dismiss()
            if (mListener != null) {
                mListener!!.onItemClick(position)
            }
        }
    }

    private fun getEmptyView(): View {
        val itemView = View.inflate(context, R.layout.layout_common_empty_view, null)
        val tvContent = itemView.findViewById<TextView>(R.id.tv_empty_content)
        tvContent.text = "暂无数据"
        return itemView
    }

    /**
     *  刷新退货商品列表数据
     */
    fun refreshGoodView() {
        // Only the label and the list height change here; redrawing the rows is left to the caller
        // through the adapter property. The threshold is more than 4 items: 4 items wrap, while 5
        // are capped at 270dp.
        tvSelectProductNum.text = "已选商品(" + dataList.size + ")"
        val layoutParams = rcyShoppingCart.layoutParams as LinearLayout.LayoutParams
        //如果大于4个item，控件高度可以滑动
        if (dataList.size > 4) {
            layoutParams.height = DensityUtil.dip2px(context, 270f)
        } else {
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
    }

    private fun setPopup() {
        contentView = menuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // The translucent menuView background fills this caller-given height behind the cart
        // panel.
        height = popHeight
        isFocusable = true
        //设置透明黑色背景
        menuView.setBackgroundColor(Color.parseColor("#66000000"))
        // With clipping disabled, the window may extend past the screen edges instead of being
        // pushed back inside them.
        isClippingEnabled = false
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    /**
     * The callbacks run on the UI thread from the popup's click handlers, and every position is a
     * row index in the adapter.
     */
    interface Listener {
        fun onConfirm()
        /**
         * 点删除商品
         */
        fun onDelete(position: Int)

        /**
         * 点击选中的商品
         */
        fun onItemClick(position: Int)

        /**
         * 清空退货商品
         */
        fun onClear()
    }

}
