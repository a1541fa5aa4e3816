/*
 * Manages the ordered hot-goods list and a picker in one RecyclerView, switched by isPicking. In
 * list mode the touch helper is attached, a long press drags and a tap removes. In pick mode the
 * view shows candidates with the helper detached, and the two buttons either cancel or append the
 * ticked candidates. Only save sends anything: the whole list in its current order, followed by
 * HotSetEvent and finish.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai

import android.os.Bundle

import androidx.recyclerview.widget.ItemTouchHelper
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
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.HotSaleGoodAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.ItemTouchCallback
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_duomai_hot_good_setting.*

/**
 * 热销商品: the shop's hot goods in their order. A long press drags a row to another place, a tap
 * takes it off the list, and "add" picks more from the goods on the shelf. Save sends the list in
 * its order and posts HotSetEvent so the goods screen reloads.
 */
class HotGoodSettingActivity : ToolbarActivity() {

    private val hotGoods = ArrayList<GoodItem>()
    private val hotAdapter = HotSaleGoodAdapter(hotGoods)
    // Given the same list as the hot adapter, so drags reorder the list that save sends.
    private val touchHelper = ItemTouchHelper(ItemTouchCallback(hotGoods, hotAdapter))
    private val candidates = ArrayList<GoodItem>()
    private val selectAdapter = GoodSelectAdapter(candidates)
    // Selects what both buttons do and which adapter is on screen. It is set true only after the
    // candidates load, and false in showHotList.
    private var isPicking = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duomai_hot_good_setting)
        setToolbarTitle("热销商品")

        rv_hot_goods.layoutManager = LinearLayoutManager(this)
        rv_hot_goods.adapter = hotAdapter
        touchHelper.attachToRecyclerView(rv_hot_goods)
        hotAdapter.setOnItemLongClickListener { _, _, position ->
            rv_hot_goods.findViewHolderForAdapterPosition(position)?.let { touchHelper.startDrag(it) }
            true
        }
        hotAdapter.setOnItemClickListener { _, _, position ->
            hotGoods.removeAt(position)
            hotAdapter.notifyDataSetChanged()
        }
        selectAdapter.setOnItemClickListener { _, _, position ->
            candidates[position].select = !candidates[position].select
            selectAdapter.notifyItemChanged(position)
        }
        tv_hot_add.setOnClickListener { if (isPicking) showHotList() else pickGoods() }
        tv_hot_save.setOnClickListener { if (isPicking) addPicked() else save() }
        loadHotGoods()
    }

    private fun loadHotGoods() {
        DuomaiService.getGoodList("0", 0, 1000, 1, null, null, 1)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<GoodList>() {
                override fun onSucceed(t: GoodList?) {
                    hotGoods.clear()
                    t?.list?.let { hotGoods.addAll(it) }
                    hotAdapter.notifyDataSetChanged()
                }
            })
    }

    /** Lists the goods on the shelf that are not hot yet. */
    private fun pickGoods() {
        DuomaiService.getGoodList("0", 0, 1000, 0, null, null, 1)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<GoodList>() {
                override fun onSucceed(t: GoodList?) {
                    val hotIds = hotGoods.map { it.dm_product_id }
                    candidates.clear()
                    // Goods already in the hot list are left out by dm_product_id, including ones
                    // added but not yet saved. Every candidate starts unticked, so a repeated pick
                    // never offers duplicates.
                    t?.list?.filter { !hotIds.contains(it.dm_product_id) }?.forEach {
                        it.select = false
                        candidates.add(it)
                    }
                    // The mode switches only after the request succeeds; a failed load leaves the
                    // hot list on screen.
                    isPicking = true
                    touchHelper.attachToRecyclerView(null)
                    rv_hot_goods.adapter = selectAdapter
                    selectAdapter.notifyDataSetChanged()
                    tv_hot_tip.text = "选择要加入热销的商品"
                    tv_hot_add.text = "取消"
                    tv_hot_save.text = "确定添加"
                }
            })
    }

    private fun showHotList() {
        isPicking = false
        rv_hot_goods.adapter = hotAdapter
        // Reattached here because pick mode detached it.
        touchHelper.attachToRecyclerView(rv_hot_goods)
        hotAdapter.notifyDataSetChanged()
        tv_hot_tip.text = "长按拖动排序，点击移出热销"
        tv_hot_add.text = "添加热销商品"
        tv_hot_save.text = "保存"
    }

    private fun addPicked() {
        // Appends the ticked candidates after the existing hot goods, in candidate order. Cancel
        // goes through showHotList without adding anything.
        hotGoods.addAll(candidates.filter { it.select })
        showHotList()
    }

    private fun save() {
        // If every row was removed, the empty list is sent as it is.
        DuomaiService.setHotGood(hotGoods)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    // Finishes right after posting the event; the hot list is not reloaded here.
                    ToastUtils.show("保存成功")
                    EventBus.getDefault().post(HotSetEvent())
                    finish()
                }
            })
    }
}
