/*
 * Pages the goods bought from the given supplier by the given buyer. The goods can be narrowed by
 * a name keyword and by a batch picked in BatchInfoActivity. selectList holds the working choice
 * and is shared with the adapter, which draws the chosen marks from it. Tapping an unchosen good
 * starts ComplainInputActivity, and the good joins selectList only when that screen returns it
 * with a reason. Confirm returns the whole list.
 */
package cn.solsarex.android.saas.sales_only.ui.module.complain

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.ComplainGood
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.ComplainGoodSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Picks the goods of a complaint from the goods bought from the supplier by the buyer: tapping a
 * good asks for its complaint reason and adds it, tapping a chosen one takes it out again; the
 * choice goes back under "select_good_list" (request code REQUEST_CODE_COMPLAIN_GOODS_SELECT).
 */
class GoodListActivity : PullToRefreshActivity<ComplainGoodSelectAdapter, Stock>() {

    companion object {
        /**
         * supplierId and buyUserId may be null. They travel in the intent and are read again on
         * every page load.
         */
        fun start(activity: Activity, goodList: ArrayList<ComplainGood>, supplierId: String?, buyUserId: String?) {
            val intent = Intent(activity, GoodListActivity::class.java)
            intent.putExtra("select_good_list", goodList)
            intent.putExtra("supplier_id", supplierId)
            intent.putExtra("buy_user_id", buyUserId)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_COMPLAIN_GOODS_SELECT)
        }
    }

    /**
     * A chosen good is identified by the pair product_id and batch_number, so the same product in
     * two batches counts as two entries.
     */
    private var selectList = ArrayList<ComplainGood>()
    private var keyword: String? = null
    private var batchNumber: String? = null

    override fun getContentResId() = R.layout.activity_complain_good_list

    override fun getToolbarTitle(): CharSequence = "选择投诉商品"

    override fun onCreateAdapter() = ComplainGoodSelectAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("select_good_list") as ArrayList<ComplainGood>?)?.let { selectList.addAll(it) }
        // The adapter gets this same list object, so the later notify calls redraw against the
        // live selection.
        adapter.setGoodList(selectList)
        findViewById<ClearEditText>(R.id.et_search).hint = "请输入商品名称"
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                // Every text change reloads from the first page with the new keyword.
                onLoad(false)
            }
        })
        findViewById<TextView>(R.id.tv_batch).setOnClickListener { BatchInfoActivity.start(this) }
        findViewById<View>(R.id.btn_confirm).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("select_good_list", selectList))
            finish()
        }
        freshCount()
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The page start is stamped onto the response before onLoadSuccess, so each reply carries
        // the offset it was asked for.
        val start = listData.getPageStart(isLoadMore)
        StockService().getComplainProductList(start, Constant.PAGE_NUM, keyword, null, batchNumber,
                intent.getStringExtra("supplier_id"), intent.getStringExtra("buy_user_id"))
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Stock>>() {
                    override fun onSucceed(t: ListData<Stock>?) {
                        // A null body is ignored, and the current rows stay.
                        if (t != null) {
                            t.start = start
                            onLoadSuccess(t)
                        }
                    }

                    override fun showPageView(): IPageView = pageView
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val stock = list[position]
        // A tap toggles the good. An already chosen good is removed at once, with no dialog.
        val chosen = selectList.firstOrNull { it.product_id == stock.product_id && it.batch_number == stock.batch_number }
        if (chosen != null) {
            selectList.remove(chosen)
            this.adapter.notifyDataSetChanged()
            freshCount()
            return
        }
        val good = ComplainGood()
        good.product_id = stock.product_id
        good.name = stock.name
        good.batch_number = stock.batch_number
        // A stock row without a supplier id takes the supplier id this screen was opened with. At
        // this point `intent` is still the Activity's intent, because the local one is declared
        // below.
        good.supplier_id = stock.supplier_id ?: intent.getStringExtra("supplier_id")
        good.supplier_name = stock.supplier_name
        // Cancelling the reason screen adds nothing, since the good is only added in
        // onActivityResult.
        val intent = Intent(this, ComplainInputActivity::class.java).putExtra("info", good)
        startActivityForResult(intent, Constant.REQUEST_CODE_COMPLAIN_INPUT)
    }

    private fun freshCount() {
        findViewById<TextView>(R.id.tv_count).text = "已选：${selectList.size}"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        if (requestCode == Constant.REQUEST_CODE_COMPLAIN_INPUT) {
            // No duplicate check is done here, because onItemClick only opens the reason screen
            // for goods not already chosen.
            selectList.add(data.getSerializableExtra("info") as ComplainGood)
            adapter.notifyDataSetChanged()
            freshCount()
        } else if (requestCode == Constant.REQUEST_CODE_BATCH_INFO_LIST) {
            val batch = data.getSerializableExtra("batchInfo") as BatchInfo
            // The batch becomes a load filter, and the list reloads from the first page.
            batchNumber = batch.batch_number
            findViewById<TextView>(R.id.tv_batch).text = "批次：${batch.batch_number}"
            onLoad(false)
        }
    }
}
