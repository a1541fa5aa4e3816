/*
 * Shows a full-screen, dimmed popup built from one inflated layout that holds a title, an optional
 * search row and a vertical list. init inflates the layout, then initWidget finds the views and
 * wires the search box, then setPopup configures the window. Callers provide the adapter through
 * setAdapter, the texts through setTitle and the search callback through
 * setOnEditorActionListener, then call show. Search text only goes to the listener when the
 * keyboard's search action fires; the popup does no filtering itself.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.StatusBarUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter

import com.blankj.utilcode.util.KeyboardUtils

/**
 * Full-screen list selection pop with an optional search box.
 */
class SalesBoardListSelectPop(private val mContext: Context, private val isShowSearch: Boolean = true) : PopupWindow() {

    /**
     * Inflated once in init. Every view reference is looked up inside it.
     */
    private val menuView: View
    private lateinit var tvTitle: TextView
    private lateinit var etSearch: EditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var popupLayout: LinearLayout

    /**
     * Lets callers adjust the list's params. The cast only succeeds if rv's parent in the layout
     * is a LinearLayout.
     */
    val layoutParams: LinearLayout.LayoutParams
        get() = recyclerView.layoutParams as LinearLayout.LayoutParams

    /**
     * Null until set. A search action before then is ignored through the safe call.
     */
    private var onEditorActionListener: OnEditorActionListener? = null

    init {
        animationStyle = R.style.PopupFadeAnim2
        // Must be assigned before initWidget, which looks up every view inside it.
        menuView = LayoutInflater.from(mContext).inflate(R.layout.layout_sales_brevity_batch_select_dialog, null)
        initWidget()
        setPopup()
    }


    private fun initWidget() {
        tvTitle = menuView.findViewById(R.id.tv_title)
        val layoutSearch = menuView.findViewById<LinearLayout>(R.id.layout_search)
        etSearch = menuView.findViewById(R.id.et_search)
        val vLine = menuView.findViewById<View>(R.id.v_line)
        val iv_close = menuView.findViewById<ImageView>(R.id.iv_close)
        recyclerView = menuView.findViewById(R.id.rv)
        popupLayout = menuView.findViewById(R.id.popup_layout)
        iv_close.setOnClickListener { dismiss() }
        val layoutParams = recyclerView.layoutParams
        // List height is fixed at 70% of DensityUtil.getHeight(), truncated. For example, 2000
        // gives 1400.
        layoutParams.height = (DensityUtil.getHeight() * 0.7).toInt()
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The search row and its divider are hidden together. When isShowSearch is false, the hint
        // from setTitle is never seen.
        layoutSearch.visibility = if (isShowSearch) View.VISIBLE else View.GONE
        vLine.visibility = if (isShowSearch) View.VISIBLE else View.GONE

        // Assigning the array replaces any filters declared in the layout.
        etSearch.filters = arrayOf<InputFilter>(EmojiInputFilter())
        etSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(v)
                // Passes the raw text, which may be empty or padded.
                onEditorActionListener?.onSearch(etSearch.text.toString())
                return@OnEditorActionListener true
            } else {
                return@OnEditorActionListener false
            }
        })
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        // A new LinearLayoutManager is created on every call.
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
    }

    fun setTitle(title: String?, searchHint: String?) {
        tvTitle.text = title
        etSearch.hint = searchHint
    }

    private fun setPopup() {
        contentView = menuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Focusable so the search box can take input and the back key dismisses the popup.
        isFocusable = true
        // Semi-transparent black backdrop around the content.
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
        // Dismiss when a touch is released outside the popup content
        menuView.setOnTouchListener { v, event ->
            val height = popupLayout.top
            val bottom = popupLayout.bottom
            val left = popupLayout.left
            val right = popupLayout.right
            val eventY = event.y.toInt()
            val eventX = event.x.toInt()
            if (event.action == MotionEvent.ACTION_UP)
                // Edge pixels count as inside, since only strict comparisons dismiss.
                if (eventY < height || eventY > bottom || eventX < left || eventX > right)
                    dismiss()
            // Returns true for every event, so touches reaching the root view are consumed.
            true
        }
        // Lets the full-screen window extend past the screen bounds.
        isClippingEnabled = false
    }

    fun show(anchor: View?) {
        // With Gravity.BOTTOM, the y offset lifts the popup by the navigation bar height so its
        // content sits above that bar.
        showAtLocation(anchor, Gravity.BOTTOM, 0, StatusBarUtils.getNavigationBarHeight(mContext))
    }

    /**
     * Single callback, fired only on the keyboard search action.
     */
    interface OnEditorActionListener {
        fun onSearch(keyWord: String)
    }

    fun setOnEditorActionListener(l: OnEditorActionListener) {
        onEditorActionListener = l
    }
}
