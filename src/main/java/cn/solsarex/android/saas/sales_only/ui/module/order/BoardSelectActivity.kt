/*
 * Shows a searchable list of boards for one product and returns the chosen board to the calling
 * activity. A caller starts it through one of the two start overloads, which fill the intent
 * extras that initView reads into fields. Those fields, plus the search text, feed every onLoad
 * request. Each text change re-runs the request, and a successful response replaces the contents
 * of the list the adapter was built on. Tapping a row finishes the activity with RESULT_OK and the
 * board's id, number and cost price.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.BoardSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_board_select.*

class BoardSelectActivity : ToolbarActivity() {

    // The same instance is handed to the adapter, so it must be changed in place rather than
    // reassigned for the adapter to see new data.
    private var productBoardListEntity = arrayListOf<ProductBoardEntity>()
    private var agentSellId: String? = null
    private var batchNumber: String? = null
    private var warehouseId: String? = null
    private var productId: String? = null
    private var isSummarySearch = false// 是否是汇总搜索
    private lateinit var boardSelectAdapter: BoardSelectAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_select)
        initView()
    }

    private fun initView(){
        setToolbarTitle("选择板号")
        et_search.setHint("搜索板号")
        agentSellId = intent.getStringExtra("AgentSellId")
        batchNumber = intent.getStringExtra("BatchNumber")
        warehouseId = intent.getStringExtra("WarehouseId")
        productId = intent.getStringExtra("ProductId")
        // Only the second start overload sets this extra; when started from the first overload the
        // flag stays false.
        if (intent.hasExtra("isSummarySearch")) {
            isSummarySearch = intent.getBooleanExtra("isSummarySearch", false)
        }
        boardSelectAdapter = BoardSelectAdapter(productBoardListEntity)
        rcy_board.layoutManager = LinearLayoutManager(this)
        // The preselected row is matched by board id in summary mode, which only the second start
        // overload enables, and by board number otherwise.
        boardSelectAdapter.selectId = if (isSummarySearch) intent.getStringExtra("BoardId") else intent.getStringExtra("BoardNumber")
        boardSelectAdapter.isSummary = isSummarySearch
        rcy_board.adapter = boardSelectAdapter
        boardSelectAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as ProductBoardEntity
            val intent = Intent()
            intent.putExtra("BoardId", item.id)//选择板号后返回的ID
            intent.putExtra("BoardNumber", item.board_number)//所选择的板号
            intent.putExtra("CostPrice", item.cost_price)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        et_search.addTextChangedListener(object : SimpleTextWatcher(){
            override fun onTextChange(s: CharSequence?) {
                onLoad()
            }
        })
        // Loads once on open; afterwards only text changes trigger a reload.
        onLoad()
    }

    private fun onLoad() {
        // Read from the intent on every load; the second start overload never sets it, so it
        // defaults to false there.
        val isSalesOrder = intent.getBooleanExtra("isSalesOrder", false)
        val shopSet = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        // Sent as "1" only when the stored shop setting is "1" and the screen serves a sales order
        // or a summary search. For example, setting "1" with isSalesOrder false and
        // isSummarySearch true gives "1", while setting "1" with both false gives null.
        val noBatchCancelStock = if (shopSet?.no_batch_cancel_stock == "1" && (isSalesOrder || isSummarySearch)) "1" else null
        // The sixth argument is 4 for summary searches and 1 otherwise. Requests are not
        // debounced, so fast typing can issue several requests.
        StockService().getProductBoardList(agentSellId, batchNumber, warehouseId, productId, et_search.text.toString(), if (isSummarySearch) 4 else 1, noBatchCancelStock)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<ProductBoardEntity>>() {
                    override fun onSucceed(entity: List<ProductBoardEntity>?) {
                        // A null response leaves the previous rows on screen.
                        entity?.let {
                            productBoardListEntity.clear()
                            productBoardListEntity.addAll(it)
                            boardSelectAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    companion object {

        fun start(context: Activity, agentSellId: String?, batchNumber: String?, warehouseId: String?, productId: String?, boardNumber: String?, isSalesOrder: Boolean? = false) {
            val intent = Intent(context, BoardSelectActivity::class.java)
            intent.putExtra("AgentSellId", agentSellId)
            intent.putExtra("BatchNumber", batchNumber)
            intent.putExtra("WarehouseId", warehouseId)
            intent.putExtra("ProductId", productId)
            intent.putExtra("BoardNumber", boardNumber)
            intent.putExtra("isSalesOrder", isSalesOrder)
            context.startActivityForResult(intent, Constant.REQUEST_CODE_FOR_BOARD_LIST)
        }

        /**
         * @param isSummarySearch 是否是汇总搜索
         */
        fun start(context: Activity, agentSellId: String?, batchNumber: String?, warehouseId: String?, productId: String?, boardId: String?, boardNumber: String?, isSummarySearch: Boolean) {
            val intent = Intent(context, BoardSelectActivity::class.java)
            intent.putExtra("AgentSellId", agentSellId)
            intent.putExtra("BatchNumber", batchNumber)
            intent.putExtra("WarehouseId", warehouseId)
            intent.putExtra("ProductId", productId)
            intent.putExtra("BoardNumber", boardNumber)
            intent.putExtra("BoardId", boardId)
            intent.putExtra("isSummarySearch", isSummarySearch)
            context.startActivityForResult(intent, Constant.REQUEST_CODE_FOR_BOARD_LIST)
        }

    }
}
