/*
 * Lets the user pick stock items to promote, filtered by a category list on the left and a search
 * keyword, and then share them. On init the categories load first, and only a non-empty result
 * triggers refresh(). The paged stock query reads the shared keyword and categoryId fields, so it
 * always uses the latest filter. Tapping items toggles their isCheck flag. The share button joins
 * the checked ids into one string, asks the server for a share entity, and opens a bottom dialog
 * that sends it to the chosen platform.
 */
package cn.solsarex.android.saas.sales_only.ui.module.stock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.entity.ShareExtensionEntity
import cn.solsarex.android.saas.sales_only.entity.StockList_New
import cn.solsarex.android.saas.sales_only.entity.Stock_New
import cn.solsarex.android.saas.sales_only.service.BuyService
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.service.StockService_New
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.ExtensionStockAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsCategoryAdapter
import cn.solsarex.android.saas.sales_only.util.AdapterUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.ShareUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

import kotlinx.android.synthetic.main.activity_extension_stock.*

import java.util.ArrayList

class ExtensionStockActivity : PullToRefreshActivity<ExtensionStockAdapter, Stock_New>() {
    /**
     * The adapter is built on the inherited list, so setCheckedAll and getCheckList read and
     * change the same objects it displays.
     */
    override fun onCreateAdapter(): ExtensionStockAdapter = ExtensionStockAdapter(list)

    override fun getToolbarTitle(): CharSequence ="选择商品"

    /**
     * Stays null until the user taps a category and is passed unchanged to the stock query.
     */
    private var categoryId: String? = null

    /**
     * Empty until the user types; every text change overwrites it.
     */
    private var keyword = ""

    private var categoryList = arrayListOf<GoodsCategory>()

    /**
     * Wraps categoryList itself, so clearing and refilling that list and then notifying is enough
     * to redraw it.
     */
    private var leftAdapter = GoodsCategoryAdapter(categoryList, 0)
    /**
     * Wires the search, category, select-all and share listeners, then starts the category fetch
     * through onLoad().
     */
    override fun onInit(savedInstanceState: Bundle?) {
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                // Reloads on every keystroke, without any delay.
                refresh()
            }
        })
        et_search.hint = "请输入商品名称/编号"

        AdapterUtils.bindEmpty(this, leftAdapter)
        leftAdapter.setOnItemClickListener { _, _, position ->
            leftAdapter.setCurrentSelectIndex(position)
            // The selection highlight and categoryId are both updated before refresh(), so the
            // reload filters by the tapped category.
            categoryId = categoryList[position].cat_id
            refresh()
        }
        rv_left.layoutManager = LinearLayoutManager(this)
        rv_left.adapter = leftAdapter
        // The no-argument onLoad fetches categories, unlike the paged onLoad(isLoadMore) below.
        onLoad()

        tv_select_all.setOnClickListener {
            setCheckedAll()
        }

        fl_share.setOnClickListener {
            // The share request is sent only when at least one item is checked.
            if (checkData()) {
                shareShareExtension()

            }
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The page offset comes from listData, and the page size is Constant.PAGE_NUM; the shop id
        // is read from SpUtils under "sp_shop_id".
        val start = listData.getPageStart(isLoadMore)
        StockService_New.get_stock_list(start, Constant.PAGE_NUM, keyword, categoryId, null,
                null, null, null, SpUtils.getString("sp_shop_id"), "0", "0", "0", null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<StockList_New>() {
                    override fun onSucceed(t: StockList_New) {
                        // Records on the result the offset it was requested with before
                        // onLoadSuccess receives it.
                        t.start = start
                        onLoadSuccess(t)
                    }

                    override fun showPageView(): IPageView? = this@ExtensionStockActivity
                })
    }

    /**
     * Shows the loading view, replaces the category list on success, and shows the error view with
     * the server message on failure.
     */
    override fun onLoad() {
        BuyService.getCategoryAllList()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<GoodsCategory>>() {

                    override fun onBefore() {
                        showLoadingView()
                    }

                    override fun onSucceed(t: List<GoodsCategory>) {
                        showContentView()
                        categoryList.clear()
                        categoryList.addAll(t)
                        leftAdapter.notifyDataSetChanged()
                        // With no categories the stock list is never requested.
                        if (!categoryList.isEmpty()) refresh()
                    }

                    override fun onFailed(e: Throwable, errMsg: String) {
                        showErrorView(errMsg)
                    }
                })
    }

    /**
     * Each tap flips only that item's flag; the whole adapter is then redrawn.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        (adapter.getItem(position) as? Stock_New)?.let {
            it.isCheck = !it.isCheck
            adapter.notifyDataSetChanged()
        }
    }

    override fun getContentResId(): Int = R.layout.activity_extension_stock

    override fun isOpenResumeLoad(): Boolean = false


    /**
     * Marks every loaded item as checked; calling it again never clears the checks.
     */
    private fun setCheckedAll() {
        list.forEach {
            it.isCheck = true
        }
        adapter.notifyDataSetChanged()
    }

    private fun checkData(): Boolean {
        // getCheckIds returns an empty string exactly when no item is checked.
        if (getCheckIds().isEmpty()) {
            ToastUtils.showShort("请选择商品")
            return false
        }

        return true
    }

    /**
     * Checked items with stock_id 12 and 15 give "12,15,", so the result always ends with a comma
     * when it is not empty.
     */
    private fun getCheckIds(): String {
        var stock_ids = ""
        getCheckList().forEach {
            stock_ids += "${it.stock_id},"
        }
        return stock_ids
    }

    private fun getCheckList(): ArrayList<Stock_New> {
        var checkList = arrayListOf<Stock_New>()
        list.forEach {
            // Null entries in the list are skipped.
            if (it != null && it.isCheck) {
                checkList.add(it)
            }
        }
        return checkList
    }

    private fun shareShareExtension() {
        // Sends the comma-joined id string, trailing comma included, along with the fixed "3" and
        // a null third argument.
        SalesOrderService.shareShareExtension("3", getCheckIds(), null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ShareExtensionEntity>() {
                    override fun onSucceed(t: ShareExtensionEntity) {
                        showExtensionDialog(t)
                    }

                    override fun showProgressDialog(): Context? = activity
                })
    }


    /**
     * 推广选择弹窗
     */
    fun showExtensionDialog(share: ShareExtensionEntity) {

        // Inflated with no parent; DialogPlus hosts the view through the ViewHolder.
        val layoutView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_share_select, null)
        val holder: ViewHolder = ViewHolder(
                layoutView
        )
        // Bottom-aligned with a transparent background, and a single click listener that
        // dispatches on view id.
        DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(R.color.transparent)
                .setOnClickListener { plus, view ->
                    val shareinfo = Share()
                    // A Share is built from the server entity on every click, cancel included; the
                    // summary becomes its content.
                    shareinfo.content = share.summary
                    shareinfo.title = share.title
                    shareinfo.url = share.url
                    shareinfo.img_url = share.img_url
                    // The three platform branches differ only in platformName. Each one shares
                    // with share_id and then dismisses the dialog, and clicks on any other view
                    // leave it open.
                    when (view.id) {
                        R.id.tv_wx_friend -> {
                            shareinfo.platformName = Wechat.NAME
                            ShareUtil.shareExtension(this, shareinfo, share.share_id)
                            plus.dismiss()

                        }
                        R.id.tv_wx_circle -> {
                            shareinfo.platformName = WechatMoments.NAME
                            ShareUtil.shareExtension(this, shareinfo, share.share_id)
                            plus.dismiss()

                        }
                        R.id.tv_wx_qq -> {
                            shareinfo.platformName = QQ.NAME
                            ShareUtil.shareExtension(this, shareinfo, share.share_id)
                            plus.dismiss()

                        }
                        R.id.tv_cancel -> plus.dismiss()
                        else -> {
                        }
                    }
                }
                .create()
                .show()

    }

    companion object {
        /**
         * Starts the screen with no extras, so all of its data comes from the network calls.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ExtensionStockActivity::class.java))
        }
    }
}
