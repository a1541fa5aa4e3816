/*
 * Drives a two-pane goods picker. The left pane lists T items, paged locally from one fetched
 * list. The right pane lists Stock, which subclasses load page by page for the current left item
 * and search word. Ticked Stock entries are kept per left key in totalCheckStates, and checkStates
 * is the inner map of the selected left key. The right adapter holds that same map, so
 * setCheckStates must be called whenever checkStates is replaced. Saved selections are restored in
 * onInit.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings.goods

import android.os.Bundle
import android.view.View
import android.widget.CheckBox

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.CommonLeftAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CommonRightAdapter
import cn.solsarex.android.saas.sales_only.util.AdapterUtils

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 商品选择界面
 */
abstract class CommonGoodsSelectFragment<T> : PullToRefreshFragment<CommonRightAdapter, Stock>() {

    lateinit var leftAdapter: CommonLeftAdapter<T>

    /**
     * Number of items already copied from leftTotalList into leftList, which is also the index
     * where the next local page starts.
     */
    var leftLastIndex = 0

    var word = ""

    val leftPageSize = 10

    /**
     * Bound for the next local page: the first page reads it as an exclusive end, while
     * leftListLoadMore uses it as an inclusive offset.
     */
    var leftLastPageSize = leftPageSize

    /**
     * Read once when the fragment is constructed, so a later change to the stored warehouse does
     * not reach this instance.
     */
    val warehouseId = SpUtils.getString("sp_global_warehouse_id")

    var leftTotalList = arrayListOf<T>()

    var leftList = arrayListOf<T>()

    /**
     * Selections for the current left key only, mapping right key to Stock.
     */
    private var checkStates = LinkedHashMap<String, Stock>()

    /**
     * Left key to its own map of right key to Stock, keeping insertion order.
     */
    val totalCheckStates = LinkedHashMap<String, LinkedHashMap<String, Stock>>()


    override fun onLazyLoad() {
        super.onLazyLoad()

        // With auto load off, opening the fragment loads the left list first, because the right
        // list depends on which left item is current.
        loadLeftList()
    }

    override fun onLoad(isLoadMore: Boolean) {
        loadRightList(isLoadMore)
    }

    override fun getContentResId(): Int {
        return R.layout.fragment_common_goods_select
    }

    override fun onCreateAdapter(): CommonRightAdapter {
        return CommonRightAdapter(list, checkStates)
    }

    override fun isAutoLoad(): Boolean {
        return false
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // Each text change stores the word and reloads the right list from its first page.
        this.view!!.findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                word = s.toString()
                loadRightList(false)
            }
        })


        leftAdapter = getLeftListAdapter()
        leftAdapter.loadMoreModule?.setOnLoadMoreListener { leftListLoadMore() }
        leftAdapter.loadMoreModule?.isEnableLoadMore = true
        leftAdapter.setOnItemClickListener { _, _, position ->
            leftAdapter.setCurrentSelectIndex(position)

            // Switching left item swaps in that item's selection map. On a first visit it creates
            // an empty map and registers it, so later ticks land in totalCheckStates.
            checkStates = totalCheckStates[getLeftKey()] ?: run {
                val ls = LinkedHashMap<String, Stock>()
                totalCheckStates[getLeftKey()] = ls
                ls
            }
            adapter.setCheckStates(checkStates)
            loadRightList(false)
        }


        AdapterUtils.bindEmpty(activity, leftAdapter)
        this.view!!.findViewById<RecyclerView>(R.id.rv_left).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = leftAdapter
        }

        // A saved non-empty map replaces the in-memory one. In every other case the current
        // checkStates is registered under the current left key, so it is part of totalCheckStates.
        getGoodsTotalCheckStates()?.let {
            if (!it.isEmpty()) {
                totalCheckStates.clear()
                totalCheckStates.putAll(it)

                leftAdapter.notifyDataSetChanged()
                val saved = totalCheckStates[getLeftKey()]
                if (saved != null) {
                    checkStates = saved
                    adapter.setCheckStates(saved)
                } else {
                    totalCheckStates[getLeftKey()] = checkStates
                }
            } else {
                totalCheckStates[getLeftKey()] = checkStates
            }
        } ?: run {
            totalCheckStates[getLeftKey()] = checkStates
        }
    }

    override fun onLoad() {
        super.onLoad()

        loadLeftList()
    }

    fun resetLeftListData() {
        leftLastIndex = 0
        leftLastPageSize = leftPageSize
        leftTotalList.clear()
        leftList.clear()
    }

    // 左侧列表在本地分页追加
    private fun leftListLoadMore() {
        // lastIndex is size - 1, so the inclusive range below uses leftPageSize - 1 as its offset.
        // With 25 items and leftLastIndex 10, remainSize 14 takes indexes 10..19. The next call
        // has remainSize 4 and takes 20..24. Then leftLastIndex 25 exceeds 24 and load-more ends.
        val listSize = leftTotalList.lastIndex
        if (leftLastIndex <= listSize) {
            val remainSize = listSize - leftLastIndex
            leftLastPageSize = if (remainSize > leftPageSize) {
                leftPageSize - 1
            } else {
                remainSize
            }

            for (i in leftLastIndex..(leftLastIndex + leftLastPageSize)) {
                leftList.add(leftTotalList[i])
            }

            leftLastIndex = leftList.size

            leftAdapter.notifyDataSetChanged()
            leftAdapter.loadMoreModule?.loadMoreComplete()
        } else {
            leftAdapter.loadMoreModule?.loadMoreEnd(true)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // The checkbox on the clicked row is toggled first, and its new state decides whether the
        // Stock is added or removed under its right key.
        val checkBox = view.findViewById<View>(R.id.cb_select) as CheckBox
        checkBox.isChecked = !checkBox.isChecked
        if (checkBox.isChecked) {
            checkStates[getRightKey(list[position])] = list[position]
        } else {
            checkStates.remove(getRightKey(list[position]))
        }
        adapter.notifyItemChanged(position)
        // The left list is redrawn too, since its adapter was given totalCheckStates, which this
        // change alters.
        leftAdapter.notifyDataSetChanged()
    }

    fun getSingleTotalCheckStatesCount(): Int {
        // Sums the sizes of all inner maps, counting ticked Stock across every left key.
        var count = 0
        totalCheckStates.forEach {
            it.value.forEach {
                count++
            }
        }
        return count
    }

    abstract fun getLeftListAdapter(): CommonLeftAdapter<T>

    abstract fun loadRightList(isLoadMore: Boolean)

    abstract fun loadLeftList()

    abstract fun setGoodsTotalCheckStates()

    abstract fun getGoodsTotalCheckStates(): LinkedHashMap<String, LinkedHashMap<String, Stock>>?

    abstract fun getLeftKey(): String

    abstract fun getRightKey(stock: Stock): String
}
