/*
 * Lets the user choose and reorder which columns a finance list shows, for one of three list kinds
 * chosen by the integer mType. onLoad fetches the current column settings for that kind and hands
 * them to the list base class. The adapter, the drag helper and the save handler all share that
 * same list. Save sends the list back under the same endpoint path, and on success it returns
 * RESULT_OK to the caller and closes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomSet
import cn.solsarex.android.saas.sales_only.entity.CustomSetResult
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.CustomSetAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.ItemTouchCallback
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class CustomShowSettingActivity : ListActivity<CustomSetAdapter, CustomSet>() {

    companion object {
        /**
         * Starts the screen for a result under REQUEST_CODE_FOR_CUSTOM_SETTING, so the calling
         * activity learns through onActivityResult whether a save succeeded. Because of the safe
         * call, no activity is started when activity is null.
         */
        fun start(activity: Activity?,mType:Int) {
            val intent = Intent(activity, CustomShowSettingActivity::class.java)
            intent.putExtra("mType",mType)
            activity?.startActivityForResult(intent, Constant.REQUEST_CODE_FOR_CUSTOM_SETTING)
        }
    }

    /**
     * Settings kind read from the intent in onInit, defaulting to 0; the values 0, 1 and anything
     * else each pick their own endpoint path.
     */
    private var mType:Int ? = null
    private var mItemTouchHelper:ItemTouchHelper ? = null


    override fun onCreateAdapter(): CustomSetAdapter {
        return CustomSetAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("设置")
        mType = intent.getIntExtra("mType", 0)

        // The touch helper's callback is given the same list and adapter the screen shows. The
        // adapter's drag listener below forwards a holder to startDrag, so a drag can begin from
        // inside an item.
        mItemTouchHelper = ItemTouchHelper(ItemTouchCallback(list, adapter))
        mItemTouchHelper?.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_view))

        adapter.mType = mType

        adapter.setDragListener(object :CustomSetAdapter.DragListener{
            override fun onDrag(holder: RecyclerView.ViewHolder?) {
                holder?.let { mItemTouchHelper?.startDrag(it) }
            }
        })
        findViewById<RoundTextView>(R.id.tv_save).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Kinds 1 and 2 must keep at least one column whose is_show is "1". For example,
                // if every entry has is_show "0", a toast is shown and nothing is sent. Kind 0
                // skips this check.
                if(mType == 1 || mType == 2){
                    var isHaveDisPlay:Boolean = false
                    for(model in list){
                        if(model.is_show == "1") {
                            isHaveDisPlay = true
                            break
                        }
                    }
                    if(!isHaveDisPlay){
                        ToastUtils.showShort("至少保留一个设置")
                        return
                    }
                }

                val result = CustomSetResult()
                // This mapping matches the one in onLoad, so settings are saved under the path
                // they were read from. A null or unknown mType falls to the else path.
                result.cols_type = when(mType){
                    0-> "app/financialLog/customList"
                    1-> "app/financialLog/customReceiptList"
                    else->"app/financialLog/customReceiptDetail"
                }
                // The whole shared list is sent in its current state, including whatever the drag
                // callback did to it.
                result.cols_value = list
                FinanceService.customSetSave(result)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any?>(){
                            override fun onSucceed(t: Any?) {
                                ToastUtils.show("保存成功")
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        })
            }

        })

    }

    /**
     * isLoadMore is not used. Every call requests the full settings for the current kind and
     * passes their cols_value, which may be null, to onLoadSuccess.
     */
    override fun onLoad(isLoadMore: Boolean) {
        FinanceService.getCustomSetDetail( when(mType){
            0-> "app/financialLog/customList"
            1-> "app/financialLog/customReceiptList"
            else->"app/financialLog/customReceiptDetail"
        })
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomSetResult?>(){
                    override fun onSucceed(t: CustomSetResult?) {
                        onLoadSuccess(t?.cols_value)
                    }

                })
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_custom_show_setting
    }
}
