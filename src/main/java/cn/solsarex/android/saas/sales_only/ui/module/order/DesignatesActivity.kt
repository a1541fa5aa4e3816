/*
 * Lists the pending orders saved as JSON in shared preferences under "sp_designates_list", and
 * lets the user filter, open or delete them, or start a new order. onLoad reads the stored list
 * through returnParallelOrderList and reverses it. It flags orders with unmeasured products as
 * incomplete, keeps the result in the list field and shows the rows matching the search box in
 * designatesAdapter. The search action and the delete dialog both work from that list field, and a
 * delete writes it back to preferences in stored order. A DesignatesSuccessEvent with success set
 * reloads the list, and the EventBus registration made in onInit is dropped in onDestroy.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.os.Bundle
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ParallelOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.event.DesignatesSuccessEvent
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew
import cn.solsarex.android.saas.sales_only.ui.view.dialog.DesignatesDeleteDialog
import cn.solsarex.android.saas.sales_only.ui.widget.DesignatesAdapter
import cn.solsarex.android.saas.sales_only.util.BigDecimalUtils
import cn.solsarex.android.saas.sales_only.util.TimeUtil
import cn.solsarex.android.saas.sales_only.util.TransformUtil

import de.greenrobot.event.EventBus

class DesignatesActivity : ProgressActivity() {

    /**
     * Created in onInit; onLoad and the event handler use it, so they need onInit to have run
     * first.
     */
    lateinit var designatesAdapter: DesignatesAdapter

    /**
     * Stored orders in display order (the reverse of storage), set by onLoad; while it is null a
     * search shows no rows and a delete writes nothing to preferences.
     */
    var list: MutableList<ParallelOrder>? = null

    override fun onCreateContentResId(): Int {
        return R.layout.activity_designates
    }

    override fun onInit(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        toolbar.title = "挂单列表"
        findViewById<ClearEditText>(R.id.et_search).hint = "搜索客户名称,商品名称"

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        designatesAdapter = DesignatesAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = designatesAdapter
        // Only these two child views report clicks to the listener below.
        designatesAdapter.addChildClickViewIds(R.id.tv_delete, R.id.tv_entry_detail)
        designatesAdapter.setOnItemChildClickListener { adapter, view, position ->
            val parallelOrder: ParallelOrder? = adapter.getItem(position) as ParallelOrder?
            when (view.id) {
                R.id.tv_delete -> {
                    // The prompt shows the customer name and the creation time formatted by
                    // TimeUtil; a missing name or time is printed as "null" by String.format.
                    val message = String.format("是否确定删除挂单?\n客户：%s  %s", parallelOrder?.customName, parallelOrder?.createTime?.let { TimeUtil.longToDate(it) })
                    val dialog = DesignatesDeleteDialog.newInstance(message)
                    dialog.setRightListener(object : DesignatesDeleteDialog.PositiveListener {
                        override fun OnClick() {
                            //删除本地保存的数据
                            if (designatesAdapter.data.size > position) {
                                // createTime serves as the order key: every stored entry whose
                                // time equals the clicked row's time is removed, so all entries
                                // sharing that time go together.
                                val iter = list?.iterator()
                                while (iter != null && iter.hasNext()) {
                                    val item = iter.next()
                                    if (item.createTime == designatesAdapter.data[position]?.createTime) {
                                        iter.remove()
                                    }
                                }
                            }
                            //删除列表中的数据
                            val listTemp = ArrayList<ParallelOrder>(designatesAdapter.data)
                            // The adapter data is copied first, so setNewData receives a new list
                            // without the deleted row rather than the adapter's own list.
                            listTemp.removeAt(position)
                            // The remaining rows are shown again in their current order.
                            designatesAdapter.setNewData(listTemp)

                            this@DesignatesActivity.list?.let {
                                // list is in display order, so it is reversed back before saving;
                                // e.g. stored [A, B, C] is shown as [C, B, A], and deleting B
                                // saves [A, C].
                                SpUtils.put("sp_designates_list", JsonUtils.toJson(it.reversed()))
                            }
                        }
                    })
                    dialog.show(this@DesignatesActivity.fragmentManager, "dialog")
                }
                R.id.tv_entry_detail -> {
                    // The detail screen receives only the creation time, the same key used for
                    // deletes; a null row passes null.
                    SalesOrderActivityNew.startActivity(this@DesignatesActivity, parallelOrder?.createTime)
                }
            }
        }

        findViewById<RelativeLayout>(R.id.rl_new_order).setOnClickListener {
            GoodsListActivityNew.startActivity(this@DesignatesActivity)
        }

        // Local helper: true only for non-empty text that parses as a Double, e.g. "12" or "1.5";
        // null, "" and "abc" give false.
        fun String?.isNumeric(): Boolean {
            return try {
                if (!this.isNullOrEmpty()) {
                    this.toDouble()

                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }
        }
        findViewById<ClearEditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Key-triggered actions with a KeyEvent and the IME search action run the search.
                if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val salesOrderList = ArrayList<ParallelOrder>()
                    // An empty box restores every order in list, unlike onLoad's filter, which
                    // drops orders with no customer name and no named product.
                    if (v.text.isNullOrEmpty()){
                        list?.forEach { salesOrderList.add(it) }
                        designatesAdapter.setNewData(salesOrderList)
                    }else{
                        // An order matches when its customer name or any product name contains the
                        // typed text; non-matching orders map to null and are dropped by
                        // filterNotNull.
                        val collect = list?.mapIndexed { index, item ->
                            val index = index + 1
                            val salesItem = JsonUtils.parse(item.salesOrderJson, SalesOrder::class.java)
                            val hasOrderSign = if (v.text.toString().isNumeric()) {
                                (BigDecimalUtils.equalsOther(index, v.text.toString()))
                            } else {
                                false
                            }
                            val hasOrderSign2 = if (item.customName != null) {
                                (item.customName!!.contains(v.text.toString()))
                            } else {
                                false
                            }
                            var hasOrderSign3 = false
                            salesItem.products.forEach {
                                if (it.name != null && it.name!!.contains(v.text.toString())) {
                                    hasOrderSign3 = true
                                }
                            }

                            if (hasOrderSign2 || hasOrderSign3) {
                                item
                            } else {
                                null
                            }
                        }?.filterNotNull()

                        designatesAdapter.setNewData(collect?.toMutableList())
                    }
                }
            }

            // Returning false leaves the action unconsumed, so the field's default editor handling
            // still runs.
            false
        }
    }

    /**
     * Rereads preferences each time, so a reload after a success event shows the current stored
     * list rather than the in-memory one.
     */
    override fun onLoad() {
        val parallelOrderList = returnParallelOrderList()
        parallelOrderList?.let {
            // The stored list is reversed in place, and deletions write it back to storage in its
            // stored order.
            it.reverse()
            //列表判断待完成的数据

            it.forEach { item ->
                var isSuccess = true
                //判断每个商品
                val salesOrder = JsonUtils.parse(item.salesOrderJson, SalesOrder::class.java)
                salesOrder.products.forEach {
                    // A product counts as unfinished when it is fixed or fixed multi-unit with
                    // packageValue at most 0, or calibration or bulk with weight at most 0; e.g. a
                    // bulk product with weight 0 flags its order.
                    if ((TransformUtil.isFixed(it.ifFixed) && BigDecimalUtils.lessOrEqualsOther(it.packageValue, 0)) ||
                            (TransformUtil.isFixedMultiUnit(it.ifFixed) && BigDecimalUtils.lessOrEqualsOther(it.packageValue, 0)) ||
                            (TransformUtil.isCalibration(it.ifFixed) && BigDecimalUtils.lessOrEqualsOther(it.weight, 0)) ||
                            (TransformUtil.isBulk(it.ifFixed) && BigDecimalUtils.lessOrEqualsOther(it.weight, 0))) {
                        isSuccess = false
                    }
                }
                // One unfinished product is enough to flag the order; an order with no products
                // stays complete.
                item.incomplete = !isSuccess
            }
            list = it
        }
        var designList: List<ParallelOrder>? = null
        // Reapplies the current search text so a reload keeps the filter; with an empty box, "" is
        // contained in every non-null string, so only orders with neither a customer name nor a
        // named product are hidden.
        designList = list?.mapNotNull { item ->
            val salesItem = JsonUtils.parse(item.salesOrderJson, SalesOrder::class.java)
            val hasOrderSign = if (item.customName != null) {
                item.customName!!.contains(findViewById<ClearEditText>(R.id.et_search).text.toString())
            } else {
                false
            }
            var hasOrderSign2 = false
            salesItem.products.forEach {
                if (it.name != null && it.name!!.contains(findViewById<ClearEditText>(R.id.et_search).text.toString())) {
                    hasOrderSign2 = true
                }
            }

            if (hasOrderSign || hasOrderSign2) {
                item
            } else {
                null
            }
        }

        // Shows the filtered rows; when list is still null this passes null to the adapter.
        designatesAdapter.setNewData(designList as MutableList<ParallelOrder>?)
    }

    private fun returnParallelOrderList(): MutableList<ParallelOrder>? {
        val designateJson = SpUtils.getString("sp_designates_list")
        val list: MutableList<ParallelOrder>?
        //从本地取出数据
        list = if (TextUtils.isEmpty(designateJson)) {
            // A missing or empty stored value yields an empty list, so onLoad then shows no rows.
            ArrayList<ParallelOrder>()
        } else {
            JsonUtils.parseList(designateJson, ParallelOrder::class.java)
        }

        return list
    }

    /**
     * EventBus calls this on the main thread; only an event with success set triggers onLoad.
     */
    fun onEventMainThread(event: DesignatesSuccessEvent) {
        if (event.success) {
            onLoad()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onInit so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
