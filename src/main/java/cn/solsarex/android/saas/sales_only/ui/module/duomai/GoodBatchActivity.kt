/*
 * Loads the shop's goods into one selectable list and sends the selected ones to the service with
 * state 1 or 2. Selection lives on each item's select flag, which a tap toggles and the checkbox
 * sets for all. Every load replaces the items and unchecks the checkbox.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodItem
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodList
import cn.solsarex.android.saas.sales_only.event.HotSetEvent
import cn.solsarex.android.saas.sales_only.service.DuomaiService
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.GoodSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_duomai_good_batch.*

/**
 * 批量管理: pick any of the shop's goods and put them on (state 1) or take them off (state 2) the
 * shelf in one go. GoodManageActivity reloads on the HotSetEvent posted after a change.
 */
class GoodBatchActivity : ToolbarActivity() {

    private val goods = ArrayList<GoodItem>()
    private val adapter = GoodSelectAdapter(goods)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duomai_good_batch)
        setToolbarTitle("批量管理")

        rv_batch_goods.layoutManager = LinearLayoutManager(this)
        rv_batch_goods.adapter = adapter
        // Toggles only the tapped item; the select-all box is left as it is.
        adapter.setOnItemClickListener { _, _, position ->
            goods[position].select = !goods[position].select
            adapter.notifyItemChanged(position)
        }
        cb_batch_all.setOnClickListener {
            // Every item takes the box's new checked state, so a tap after a partial selection
            // selects or clears them all.
            goods.forEach { it.select = cb_batch_all.isChecked }
            adapter.notifyDataSetChanged()
        }
        tv_batch_up.setOnClickListener { setState(1) }
        tv_batch_down.setOnClickListener { setState(2) }
        loadData()
    }

    private fun loadData() {
        DuomaiService.getGoodList("", 0, 1000, 0, null, null, 0)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<GoodList>() {
                override fun onSucceed(t: GoodList?) {
                    goods.clear()
                    t?.list?.let { goods.addAll(it) }
                    // Unchecked here because the new items replace the ones the box applied to.
                    cb_batch_all.isChecked = false
                    adapter.notifyDataSetChanged()
                }
            })
    }

    private fun setState(state: Int) {
        // Only items with select set are sent. With none, the user gets a toast and no request is
        // made.
        val selected = goods.filter { it.select }
        if (selected.isEmpty()) {
            ToastUtils.show("请选择商品")
            return
        }
        DuomaiService.setGoodState(selected, state)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show(if (state == 1) "已上架" else "已下架")
                    // Posted before reloading so that screens listening for HotSetEvent refresh
                    // too. The reload then replaces the list, which drops the selection.
                    EventBus.getDefault().post(HotSetEvent())
                    loadData()
                }
            })
    }
}
