/*
 * Shows a paged list of cloud printers from PrintService and lets the user add, edit, delete,
 * assign employees to and test-print each one. onLoad fetches a page, stamps the requested offset
 * on it and passes it to the base ListActivity through onLoadSuccess, while an API error code of
 * 104 swaps the list for a permission prompt. Deleting a printer, opening the assignment screen or
 * getting an OK result back sets RESULT_OK, so whoever launched this screen through start can tell
 * that something changed. Every request is bound with bindUntilDestroy, tying it to this
 * activity's lifetime.
 */
package cn.solsarex.android.saas.sales_only.ui.module.printf

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PrintCloudSettingEntity
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import cn.solsarex.android.saas.sales_only.ui.widget.PrintCloudSettingAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.rxjava3.core.Flowable

class PrintCloudSettingActivity : ListActivity<PrintCloudSettingAdapter, PrintCloudSettingEntity>() {

    companion object {
        /**
         * Takes an Activity because the screen is opened for a result with
         * REQUEST_CODE_PRINTER_CLOUD_ADD; a null caller returns without starting anything.
         */
        fun start(context: Activity?) {
            if (context == null) return
            val intent = Intent(context, PrintCloudSettingActivity::class.java)
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_PRINTER_CLOUD_ADD)
        }
    }

    override fun onCreateAdapter(): PrintCloudSettingAdapter {
        return PrintCloudSettingAdapter(list)
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_print_cloud_setting
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("云打印设置")

        // Only these four child view ids are routed to onItemChildClick, so a new row button needs
        // its id added here before the when below can see it.
        adapter.addChildClickViewIds(
            R.id.tv_delet_print,
            R.id.tv_assignment,
            R.id.tv_edit,
            R.id.tv_print_test
        )

        // Opens the add screen with no item, unlike row clicks and edit, which pass the selected
        // printer.
        findViewById<RoundRelativeLayout>(R.id.tv_add).setOnClickListener{
            PrinterCloudAddActivity.start(this)
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The same offset is used for the request and then written onto the returned page, so a
        // reload and a load-more are told apart by this one value.
        val start = listData.getPageStart(isLoadMore)
        PrintService.getPrintCloudList(start, Constant.PAGE_NUM)
            .compose(ResponseTransformer.transform())
            .flatMap {
                // Overwrites whatever start the response carried with the offset that was actually
                // requested.
                it.start = start
                Flowable.just(it)
            }
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<PrintCloudSettingEntity>>() {
                override fun onSucceed(t: ListData<PrintCloudSettingEntity>?) {
                    if (t != null) {
                        onLoadSuccess(t)
                    }
                    // The empty view is set after every successful response, even when the body is
                    // null and onLoadSuccess is skipped.
                    adapter.setEmptyView(getEmptyView())
                }

                override fun showPageView(): IPageView {
                    return pageView
                }

                override fun onApiException(
                    context: Context?,
                    code: Int?,
                    errMsg: String?,
                    t: ListData<PrintCloudSettingEntity>?
                ) {
                    super.onApiException(context, code, errMsg, t)
                    // The base handling runs first. Code 104 shows the prompt and hides the list,
                    // and any other code brings the list back. The visibility checks make repeated
                    // errors of the same kind change nothing.
                    if (code == 104) {
                        /**
                         * 状态码为 104 时显示权限提示页，隐藏列表
                         * */
                        if (findViewById<View>(R.id.ll_permission_prompt_view).visibility == View.GONE) {
                            findViewById<View>(R.id.ll_permission_prompt_view).visibility =
                                View.VISIBLE
                            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                        }
                    } else {
                        if (findViewById<RecyclerView>(R.id.recycler_view).visibility == View.GONE) {
                            findViewById<View>(R.id.ll_permission_prompt_view).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                        }
                    }
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // The cast assumes the adapter holds only PrintCloudSettingEntity rows.
        val item = adapter.getItem(position) as PrintCloudSettingEntity
        PrinterCloudAddActivity.start(this,item)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        val item = adapter.getItem(position) as PrintCloudSettingEntity
        when(view.id){
            R.id.tv_delet_print -> {
                showDeleteDialog(item.id)
            }
            // RESULT_OK is set as soon as the assignment screen is opened, before anything is done
            // there.
            R.id.tv_assignment -> {
                /** 传递数据表示已改变 */
                setResult(Activity.RESULT_OK)

                PrintCloudAssignEmployeeActivity.start(this,item.shop_id,item.id)
            }
            R.id.tv_edit -> {
                PrinterCloudAddActivity.start(this,item)
            }
            R.id.tv_print_test ->{
                printCloudDemo(item.id)
            }
        }
    }

    private fun showDeleteDialog(id: String?) {
        // The confirm listener is attached after show. Only onConfirm is handled, so dismissing
        // the dialog any other way deletes nothing.
        val dialog = CommonConfirmDialog.newInstance("提示", "确定删除该云打印机吗？")
        dialog.show(supportFragmentManager, "common")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                deletePrintCloud(id)
                dialog.dismiss()
            }
        })
    }

    private fun deletePrintCloud(id: String?) {
        // The id is sent as given, even if null. On success the caller is flagged with RESULT_OK,
        // and onLoad(false) reloads the list from the first page instead of removing the single
        // row.
        PrintService.deletePrintCloud(id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    setResult(Activity.RESULT_OK)
                    onLoad(false)
                }

                override fun showProgressDialog(): Context {
                    return this@PrintCloudSettingActivity
                }
            })
    }

    private fun printCloudDemo(id: String?) {
        PrintService.printCloudDemo(id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                // A successful test print causes no change on this screen.
                override fun onSucceed(t: Any?) {
                }

                override fun showProgressDialog(): Context {
                    return this@PrintCloudSettingActivity
                }
            })
    }

    /**
     * 列表为空时的提示页面
     */
    private fun getEmptyView(): View {
        // A new empty view is inflated without a parent on each successful load, with the
        // cloud-printer image and hint filled in.
        val  emptyView =  View.inflate(this, R.layout.layout_common_empty_view, null)
        val ivEmptyViewImg : ImageView = emptyView.findViewById(R.id.iv_empty_view_img)
        val tvEmptyViewText : TextView = emptyView.findViewById(R.id.tv_empty_view_text)
        ivEmptyViewImg.setImageResource(R.mipmap.ic_printer_cloud_empty_flag)
        tvEmptyViewText.text = "请先添加云打印机"
        return emptyView
    }


    /**
     * 添加成功后，回传结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for REQUEST_CODE_PRINTER_CLOUD_ADD is passed on to this screen's
        // caller. The list itself is not reloaded here.
        if (requestCode == Constant.REQUEST_CODE_PRINTER_CLOUD_ADD) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
            }
        }
    }
}
