/*
 * Base for a two-pane goods picker. The subclass supplies the left list of type T and its adapter,
 * and the right pane pages Stock rows. onInit reads warehouseId, reloads on search text and
 * left-item taps, and loads the left list itself because isAutoLoad is false. Tapping a stock row
 * opens a KeyboardHelper_Loss dialog that adds or edits a GoodsItem in salesOrderItemList, the
 * list object taken from GoodsListActivity. After each add, edit or delete, the right adapter's
 * check states are reset and the activity's freshView is called. Board choices returned through
 * onActivityResult go to the dialog that was opened last.
 */
package cn.solsarex.android.saas.sales_only.ui.module.loss.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsLeftAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsRightLossAdapter
import cn.solsarex.android.saas.sales_only.util.AdapterUtils
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.keyboard.loss.KeyboardHelper_Loss

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

abstract class GoodsListFragment<T> : PullToRefreshFragment<GoodsRightLossAdapter, Stock>() {

    override fun onCreateAdapter(): GoodsRightLossAdapter {
        // The host must be a GoodsListActivity, or this cast throws.
        val activity = activity as GoodsListActivity
        // Takes the activity's list object, so changes made here are seen by the activity.
        salesOrderItemList = activity.salesOrderItemList
        return GoodsRightLossAdapter(list, salesOrderItemList)
    }

    var warehouseId: String? = null
    var filterId: String? = null
    var keyWord: String? = null
    var number = ""
    override fun onInit(view: View, savedInstanceState: Bundle?) {
        warehouseId = arguments?.getString("warehouseId")
        view.findViewById<ClearEditText>(R.id.et_search).hint = "请输入商品名称/速记码"
        // Each text change stores the keyword and reloads the first page.
        view.findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyWord = s.toString()
                onLoad(false)
            }
        })
        AdapterUtils.bindEmpty(activity, leftAdapter)
        leftAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Moves the selection to the tapped left item, then reloads the right list from
                // its first page.
                leftAdapter!!.setCurrentSelectIndex(position)
                onLoad(false)
            }
        })
        view.findViewById<RecyclerView>(R.id.rv_left).adapter = leftAdapter
        view.findViewById<RecyclerView>(R.id.rv_left).layoutManager = LinearLayoutManager(activity)
        loadLeftList()
    }

    /**
     * Pull-to-refresh also reloads the left list, which, in the agent subclass, refreshes the
     * right list again.
     */
    override fun onLoad() {
        super.onLoad()
        loadLeftList()
    }

    var salesOrderItemList = java.util.ArrayList<GoodsItem>()
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Allows at most 100 picked goods. Once 100 are picked, the tap shows a toast and nothing
        // else happens.
        if (salesOrderItemList!!.size >= 100) {
            ToastUtils.show("最多只能添加100个商品")
            return
        }
        val data = list!![position]
        if (GoodUtil.checkProductNoStock(data)) {
            val setEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
            // A stock row with no stock is rejected unless no_batch_cancel_stock is "1". A missing
            // settings entity counts as not set.
            val shop_set_unable_set = if (setEntity?.no_batch_cancel_stock == "1") true else false
            if (!shop_set_unable_set) {
                ToastUtils.show("该商品无库存")
                return
            }
        }
        var goodsItem = GoodsItem()
        var findItem = false
        var isSelect = false
        var selectPosition = 0
        // Searches for an already picked entry for the same good. If one is found, the dialog
        // edits that entry at its index instead of adding a duplicate.
        for (i in salesOrderItemList!!.indices) {
            if (GoodUtil.isSameGood(salesOrderItemList!![i], data)) {
                findItem = true
                selectPosition = i
                goodsItem = salesOrderItemList!![i]
                break
            }
        }
        if (!findItem) {
            // A new entry is filled from the tapped stock row. selectPosition stays 0 but is not
            // used, because isSelect is false.
            goodsItem.init(data)
            isSelect = false
        } else {
            isSelect = true
        }
        showGoodEditDialog(goodsItem, selectPosition, isSelect)
    }


    /**
     * Must stay declared above leftAdapter. The initializer below calls the subclass's
     * getGoodsLeftAdapter during construction, and that method reads leftList.
     */
    var leftList = java.util.ArrayList<T>()
    var leftAdapter: GoodsLeftAdapter<T> = getGoodsLeftAdapter()
    abstract fun getGoodsLeftAdapter(): GoodsLeftAdapter<T>
    abstract fun loadLeftList()

    private var keyboardHelper: KeyboardHelper_Loss? = null
    private fun showGoodEditDialog(goodsItem: GoodsItem?, position: Int, isSelect: Boolean) {
        // A new helper is created on every tap and replaces the previous reference, so
        // onActivityResult and showDeleteDialog always act on the latest dialog.
        keyboardHelper = KeyboardHelper_Loss()
        keyboardHelper!!.createDialog(
            activity as AppCompatActivity?, goodsItem, warehouseId, isSelect,
            (activity as GoodsListActivity).isShowCostPrice
        )
        keyboardHelper!!.show()
        keyboardHelper!!.setOnClickListener(object : KeyboardHelper_Loss.OnClickListener {

            override fun onRemove() {
                showDeleteDialog(position)
            }

            override fun onConfirm(item: GoodsItem?) {
                if (null != item) {
                    // An edited entry replaces the old one at the same index, so the order of
                    // picked goods is kept.
                    if (isSelect) {
                        salesOrderItemList!!.removeAt(position)
                        salesOrderItemList!!.add(position, item)
                    } else {
                        salesOrderItemList!!.add(item)
                    }
                    adapter.setCheckStates(salesOrderItemList)
                    (activity as GoodsListActivity ).freshView()
                }
            }
        })
    }

    /**
     * On confirm, removes the entry at the edited index, closes the keypad dialog and refreshes
     * the check states and the activity view.
     */
    private fun showDeleteDialog(position: Int) {
        MaterialDialog.Builder(activity!!).title("提示")
            .content("确定删除该商品？").positiveText("确定").negativeText("取消")
            .onPositive { _, _ ->
                salesOrderItemList!!.removeAt(position)
                keyboardHelper?.dismiss()
                adapter.setCheckStates(salesOrderItemList)
                (activity as GoodsListActivity ).freshView()
            }
            .show()
    }

    abstract fun setFilterId2(id: String?)
    var leftSelectIndex = 0
    /**
     * Re-reads the activity's list, for the case where the activity has changed it outside this
     * fragment, and reapplies the check states.
     */
    fun updateGoodListData() {
        val activity = activity as GoodsListActivity
        salesOrderItemList = activity.salesOrderItemList
        adapter.setCheckStates(salesOrderItemList)
    }

    override fun getContentResId(): Int {
        return R.layout.fragment_goods_list
    }

    override fun isAutoLoad(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If no dialog has been opened yet, keyboardHelper is null and the returned board id,
        // number and cost price are dropped.
        if (Constant.REQUEST_CODE_FOR_BOARD_LIST != null && requestCode == Constant.REQUEST_CODE_FOR_BOARD_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val board_id = data.getStringExtra("BoardId")
                    val board_number = data.getStringExtra("BoardNumber")
                    val cost_price = data.getStringExtra("CostPrice")
                    keyboardHelper?.setBoardId(board_id, board_number, cost_price)
                }
            }
        }
    }

}
