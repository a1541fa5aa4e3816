/*
 * Lets the user choose plastic boxes and their counts from a paged list, collecting the choices in
 * plasticBoxMap keyed by metarial_id. The map is seeded from any map passed in under
 * "intent_plastic_box" and is given to PlasticBoxAdapter so rows can show their selection. It
 * grows when the count dialog is confirmed and shrinks when the remove icon is tapped. Each loaded
 * page copies the id of an already chosen box onto the matching new item. Confirm returns the map
 * under the same key with RESULT_OK, but only when the map is not empty.
 */
package cn.solsarex.android.saas.sales_only.ui.module.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.service.PlasticBoxService
import cn.solsarex.android.saas.sales_only.ui.widget.PlasticBoxAdapter
import cn.solsarex.android.saas.sales_only.util.CustomKeyboardUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_plastic_box_list.*

class PlasticBoxListActivity: PullToRefreshActivity<PlasticBoxAdapter, PlasticBox>() {

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择胶筐")

        // 读取传入的已选胶筐
        intent.getSerializableExtra("intent_plastic_box")?.let {
            (it as HashMap<String, PlasticBox>).apply {
                // An empty incoming map is ignored. putAll copies the entries into this activity's
                // map, which the adapter received in onCreateAdapter.
                if(size > 0){
                    plasticBoxMap.putAll(it)
                }
            }
        }

        // 联动选择胶筐
        (adapter as PlasticBoxAdapter).setCheckStates(plasticBoxMap)

        // 移除胶筐
        adapter.addChildClickViewIds(R.id.iv_remove)

        // 添加胶筐
        confirm.setOnClickListener {
            // Nothing happens while no box is chosen, so an empty selection is never returned.
            if(plasticBoxMap.size > 0){
                val intent = Intent()
                // Uses the same key as the incoming extra, so the result can be passed back in
                // unchanged.
                intent.putExtra("intent_plastic_box", plasticBoxMap)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onCreateAdapter(): PlasticBoxAdapter {
        return PlasticBoxAdapter(list, plasticBoxMap)
    }

    // Choosing the same metarial_id again replaces the earlier entry.
    var plasticBoxMap = HashMap<String, PlasticBox>()

    override fun getContentResId(): Int {
        return R.layout.activity_plastic_box_list
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The start offset comes from isLoadMore and is written back onto the response before
        // onLoadSuccess.
        val start = listData.getPageStart(isLoadMore)
        PlasticBoxService.list(start, Constant.PAGE_NUM, 0)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object :HttpObserver<ListData<PlasticBox>>(){
                override fun onSucceed(data: ListData<PlasticBox>?) {
                    data?.start = start

                    data?.list?.let { boxList->
                        boxList.forEach { box->
                            for(m in plasticBoxMap.entries){
                                // For example, a fetched box with metarial_id A takes the id from
                                // the chosen entry under A. The count is not copied, and the scan
                                // stops at the first match.
                                if(m.key == box.metarial_id) {
                                    box.id = m.value.id
                                    break
                                }
                            }
                        }
                    }

                    onLoadSuccess(data)
                }

                // Hands this activity to the observer as its page view.
                override fun showPageView(): IPageView {
                    return this@PlasticBoxListActivity
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // 选择胶筐赋值
        val plasticBox = list[position]
        CustomKeyboardUtils.showDialogForBoxReturn(this, plasticBox, object : CustomKeyboardUtils.OnBoxKeyClickListener{
            override fun onOkClick(num: String) {
                // The dialog's string becomes the count, and this same list object goes into the
                // map, so later edits to the row also change the selection.
                plasticBox.count = num
                plasticBoxMap.put(plasticBox.metarial_id!!, plasticBox)
                // Redraws the rows so they show the new selection and count.
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        when(view.id){
            R.id.iv_remove->{
                val plasticBox = adapter.data[position] as PlasticBox
                // Only the map entry is removed and the row stays in the list; the refresh clears
                // its selected look.
                plasticBoxMap.remove(plasticBox.metarial_id)
                adapter.notifyDataSetChanged()
            }
        }
    }

}
