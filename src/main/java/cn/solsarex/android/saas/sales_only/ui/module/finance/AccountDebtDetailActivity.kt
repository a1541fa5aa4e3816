/*
 * Shows one debt record, looked up by the id that start() puts in the intent, and lets the user
 * share, revoke or collect it. onLoad fetches the record through FinanceService and fills every
 * section: status header, amounts, document info, voucher images, type rows, linked receivable and
 * a table of owed rows. The share, revoke and receipt buttons read mId or the last loaded record
 * in mDetail. A successful revoke, a CustomerChange event from EventBus or a matching activity
 * result each reload the record and set RESULT_OK, so the caller can tell that the data changed.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AccountDebt
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.event.CustomerChange
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.AccountLogService
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerLogPayActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerReceiptsDetailNewActivity
import cn.solsarex.android.saas.sales_only.ui.view.ObservableHorizontalScrollView
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.AccountDebtTypeAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.ShareUtil
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

import de.greenrobot.event.EventBus

/**
 * Supplies its content layout through onCreateContentResId and fills it from onInit and onLoad.
 */
class AccountDebtDetailActivity : ProgressActivity() {

    /**
     * Record id read from the "id" extra in onInit. The share, revoke and load requests all pass
     * it as is, so it is null when the extra is missing.
     */
    private var mId: String? = null
    /**
     * Last result of onLoad. It is assigned before the null check there, so a null response also
     * clears it. The receipt button and the linked receivable click read it at click time and pass
     * nulls if no record has loaded yet.
     */
    private var mDetail: AccountDebt? = null
    /**
     * Voucher images of the current record. onLoad clears and refills it on every load, and the
     * preview click builds its media list from it.
     */
    var uploadImageList: ArrayList<UploadImageEntity> = arrayListOf()
    var uploadImageAdapter = UploadImageCommonAdapter(uploadImageList)

    /**
     * Child rows of the current record, cleared and refilled by onLoad and shown through
     * typeListAdapter.
     */
    var tyeList: MutableList<AccountDebt.Child> = mutableListOf()
    var typeListAdapter = AccountDebtTypeAdapter(tyeList)

    companion object {
        // Puts the id under the "id" key, which is the key onInit reads back.
        fun start(activity: Context, id: String?) {
            val intent = Intent(activity, AccountDebtDetailActivity::class.java)
            intent.putExtra("id", id)
            activity.startActivity(intent)
        }
    }

    /**
     * Builds the custom toolbar. The back button finishes the screen, and the right text button
     * becomes a share button.
     */
    private fun initToolbar() {
        val toolbarView: View = layoutInflater.inflate(R.layout.layout_toolbar_common2, null)
        val back = toolbarView.findViewById<ImageView>(R.id.toolbar_back)
        back.setOnClickListener { finish() }
        val title = toolbarView.findViewById<TextView>(R.id.toolbar_title)
        title.text = "欠款详情"
        val save = toolbarView.findViewById<TextView>(R.id.toolbar_more)
        save.visibility = View.VISIBLE
        save.text = "分享"
        // The arguments are left, top, right and bottom, so the share icon sits above its text.
        save.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_share3, 0, 0)
        save.setOnClickListener {
            // Fetches share data for mId and passes its title, base64 image and the id to
            // ShareUtil. A null response passes null title and image. bindUntilDestroy ties the
            // request to this screen's lifecycle.
            AccountLogService.shareOrder(mId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Share>() {
                    override fun onSucceed(t: Share?) {
                        ShareUtil.shareOweOrderProgram(
                            t?.title,
                            t?.image_base64,
                            mId
                        )
                    }

                    // Only this observer overrides showProgressDialog. The load and revoke
                    // observers keep the default.
                    override fun showProgressDialog(): Context {
                        return activity
                    }
                })
        }
        setToolbarContainer(toolbarView)
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_account_debt_detail
    }

    /**
     * Registers with EventBus first so that CustomerChange events reach onEventMainThread.
     * onDestroy unregisters it.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        mId = intent.getStringExtra("id")
        initToolbar()

        // 图片
        findViewById<RecyclerView>(R.id.rcy_image).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rcy_image).adapter = uploadImageAdapter
        uploadImageAdapter.isEdit = false
        // Builds one LocalMedia per entry in uploadImageList, using the url as path, compress path
        // and cut path. It then opens the preview at the tapped position, which is passed
        // unchanged as the index into that list.
        uploadImageAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            // Taps on positions with no item do nothing.
            if (item != null) {
                val selectList: ArrayList<LocalMedia> = ArrayList()

                var imgList = uploadImageList
                for (item in imgList) {
                    val media = LocalMedia()
                    media.path = item.url
                    media.compressPath = item.url
                    media.cutPath = item.url
                    selectList.add(media)
                }

                PictureSelector.create(this)
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(position, false, selectList)

            }

        }

        // 类型列表
        findViewById<RecyclerView>(R.id.rv_type).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Child rows of the record, one per line, in a vertical list.
        findViewById<RecyclerView>(R.id.rv_type).adapter = typeListAdapter

        // 作废
        findViewById<RoundTextView>(R.id.tv_revoke).setOnClickListener {
            // Revoking needs confirmation. Only the positive button calls revokeOtherPayment, and
            // cancel just closes the dialog.
            MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("确定作废该欠款单?")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive { _: MaterialDialog?, _: DialogAction? ->
                    revokeOtherPayment()
                }
                .build()
                .show()
        }


        // 去收款
        findViewById<RoundTextView>(R.id.tv_receipt).setOnClickListener {
            // For type "2" (partly settled) the amount to collect is the unsettled remainder;
            // otherwise it is the full amount. With an amount of 500 and 200 already settled, type
            // "2" passes 300 and type "3" passes 500. The button's container is shown only for
            // these two types.
            var un_settle_amount = if (mDetail?.type == "2") {
                mDetail?.settle_info?.un_settle_amount
            } else {
                mDetail?.amount
            }
            // Wraps this debt as a single owed document, using the financial log id and the amount
            // chosen above.
            val owedDocs: ArrayList<CustomerDoc> = arrayListOf()
            var owedDoc = CustomerDoc()
            owedDoc.id = mDetail?.financial_log_id
            owedDoc.owed_amount = un_settle_amount
            owedDocs.add(owedDoc)
            // The String?.equals extension yields false when is_shop_init_amount is null, so only
            // the exact value "1" passes true.
            CustomerLogPayActivity.start(this, mDetail?.deal_user_id, mDetail?.deal_user_name, mDetail?.is_shop_init_amount.equals("1"), un_settle_amount, owedDocs)

        }
    }

    /**
     * Revokes the record for mId. On success it reloads the record, so the header switches to its
     * revoked state, and sets RESULT_OK for the caller.
     */
    fun revokeOtherPayment() {
        FinanceService.revokeOtherReceivable(mId).compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    onLoad()
                    setResult(Activity.RESULT_OK)
                }

            })
    }

    /**
     * Requests the record for mId and redraws every section from it. A null response stores null
     * in mDetail and leaves all views as they were.
     */
    override fun onLoad() {
        FinanceService.getOtherReceivable(mId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<AccountDebt?>() {
                override fun onSucceed(t: AccountDebt?) {
                    mDetail = t
                    if (t != null) {
                        // 1.基本信息
                        findViewById<TextView>(R.id.tv_deal_user_name).text = t.deal_user_name // 来源客户
                        findViewById<TextView>(R.id.tv_tdate).text = "业务日期: " + t.tdate // 业务时间

                        // 类型 type
                        // 1 已核销
                        // 2 部分核销
                        // 3 未核销
                        // 4 已撤销
                        if (t.type == "1") {
                            findViewById<TextView>(R.id.tv_type).text = "已核销"
                            findViewById<TextView>(R.id.tv_type)
                                .setCompoundDrawablesWithIntrinsicBounds(
                                    R.mipmap.icon_debt_state2,
                                    0,
                                    0,
                                    0
                                )
                            findViewById<LinearLayout>(R.id.ll_top)
                                .setBackgroundResource(R.drawable.shape_53d074_to_0cc276_gradient_bg)
                        } else if (t.type == "2") {
                            findViewById<TextView>(R.id.tv_type).text = "部分核销"
                            findViewById<TextView>(R.id.tv_type)
                                .setCompoundDrawablesWithIntrinsicBounds(
                                    R.mipmap.icon_debt_state1,
                                    0,
                                    0,
                                    0
                                )
                            findViewById<LinearLayout>(R.id.ll_top)
                                .setBackgroundResource(R.drawable.shape_ff653d_to_ff3c2a_gradient_bg)
                        } else if (t.type == "3") {
                            findViewById<TextView>(R.id.tv_type).text = "未核销"
                            findViewById<TextView>(R.id.tv_type)
                                .setCompoundDrawablesWithIntrinsicBounds(
                                    R.mipmap.icon_debt_state1,
                                    0,
                                    0,
                                    0
                                )
                            findViewById<LinearLayout>(R.id.ll_top)
                                .setBackgroundResource(R.drawable.shape_ff653d_to_ff3c2a_gradient_bg)
                        } else if(t.type == "4") {
                            findViewById<TextView>(R.id.tv_type).text = "已撤销"
                            findViewById<TextView>(R.id.tv_type)
                                .setCompoundDrawablesWithIntrinsicBounds(
                                    R.mipmap.icon_debt_state3,
                                    0,
                                    0,
                                    0
                                )
                            findViewById<LinearLayout>(R.id.ll_top)
                                .setBackgroundColor(Color.parseColor("#9CA3AF"))

                        }

                        // 已结算金额
                        findViewById<RelativeLayout>(R.id.rl_settle).visibility = if (t.type == "2") View.VISIBLE else View.GONE

                        // Settle amounts are joined to the unit as received, while the receivable
                        // amount below goes through formatMoneyText.
                        var settleInfo = t.settle_info
                        if (settleInfo != null) {
                            // 已结算金额
                            findViewById<TextView>(R.id.tv_settle_amount).text = settleInfo.settle_amount + "元"
                            findViewById<TextView>(R.id.tv_un_settle_amount).text = settleInfo.un_settle_amount + "元"
                        }

                        // 应收金额
                        findViewById<TextView>(R.id.tv_receivable_amount).text = "${formatMoneyText(t.amount)}元"
                        // Revoked records (type "4") use a different color resource for the
                        // receivable amount than all other types.
                        findViewById<TextView>(R.id.tv_receivable_amount)
                            .setTextColor(ContextCompat.getColor(this@AccountDebtDetailActivity, if (t.type == "4") R.color.color_111928 else R.color.color_F40C0C))


                        // 2.单据信息
                        findViewById<TextView>(R.id.tv_order_no).text = t.order_no // 单据号
                        // Shows "-" when the note is null or empty.
                        findViewById<TextView>(R.id.tv_note).text = if(t.note.isNullOrEmpty()) "-" else t.note // 备注

                        // Clearing first keeps repeated loads from appending the same images
                        // again. With no images, the grid is hidden and the empty-text label is
                        // shown in its place.
                        uploadImageList.clear()
                        t.voucher_image?.let { uploadImageList.addAll(it) }
                        if (uploadImageList.isEmpty()) {
                            findViewById<RecyclerView>(R.id.rcy_image).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_img_empty).visibility = View.VISIBLE
                        } else {
                            findViewById<RecyclerView>(R.id.rcy_image).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_img_empty).visibility = View.GONE
                            uploadImageAdapter.notifyDataSetChanged()
                        }

                        // 3.欠款信息
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility =
                            if (t.type != "3" && t.type != "2") View.GONE else View.VISIBLE // 类型不是未核销和部分核销，则“收款”按钮不显示
                        // The type rows are rebuilt from t.child on each load. A null or empty
                        // child list leaves tyeList empty.
                        tyeList.clear()
                        val child = t.child
                        if (child != null && child.isNotEmpty()) {
                            for (item in child) {
                                tyeList.add(item)
                                typeListAdapter.notifyDataSetChanged()
                            }
                        }

                        findViewById<TextView>(R.id.tv_store).text = t.shop_name // 门店
                        findViewById<TextView>(R.id.tv_order_maker).text = t.create_user_name // 制单人
                        findViewById<TextView>(R.id.tv_order_no).text = t.order_no // 单据号

                        // The linked receivable row is hidden when receipt_id is null, empty or
                        // "0". Otherwise it shows the receivable number, and a click opens its
                        // detail using mDetail's receipt_id at click time.
                        if (t.receipt_id.isNullOrEmpty() || "0" == t.receipt_id) {
                            findViewById<LinearLayout>(R.id.ll_other_receivable_order).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_other_receivable_order).text = t.receipt_order_no // 其他应收单
                            findViewById<TextView>(R.id.tv_other_receivable_order).setOnClickListener {
                                CustomerReceiptsDetailNewActivity.start(this@AccountDebtDetailActivity, mDetail?.receipt_id)
                            }
                            findViewById<LinearLayout>(R.id.ll_other_receivable_order).visibility = View.VISIBLE // 其他应收单
                        }
                        // 4.欠款单详情
                        if (t.owed_rows.isNullOrEmpty()) {
                            findViewById<RoundLinearLayout>(R.id.ll_owe_detail).visibility =
                                View.GONE
                        } else {
                            findViewById<RoundLinearLayout>(R.id.ll_owe_detail).visibility =
                                View.VISIBLE
                            // Header columns follow the title list. Column n is shown only when
                            // there are at least n titles, so three titles show tv_title1 to
                            // tv_title3 and hide 4 to 7. tv_title1's visibility is never changed
                            // here. A title list that is null or empty leaves all header views
                            // untouched.
                            if (!t.title.isNullOrEmpty()) {
                                findViewById<TextView>(R.id.tv_title1).text = t.title?.get(0)?.title ?: ""
                                findViewById<TextView>(R.id.tv_title2).also {
                                    if (t.title?.size!! >= 2) {
                                        it.text = t.title?.get(1)?.title ?: ""
                                        it.visibility = View.VISIBLE
                                    } else {
                                        it.visibility = View.GONE
                                    }
                                }
                                findViewById<TextView>(R.id.tv_title3).also {
                                    if (t.title?.size!! >= 3) {
                                        it.text = t.title?.get(2)?.title ?: ""
                                        it.visibility = View.VISIBLE
                                    } else {
                                        it.visibility = View.GONE
                                    }
                                }
                                findViewById<TextView>(R.id.tv_title4).also {
                                    if (t.title?.size!! >= 4) {
                                        it.text = t.title?.get(3)?.title ?: ""
                                        it.visibility = View.VISIBLE
                                    } else {
                                        it.visibility = View.GONE
                                    }
                                }
                                findViewById<TextView>(R.id.tv_title5).also {
                                    if (t.title?.size!! >= 5) {
                                        it.text = t.title?.get(4)?.title ?: ""
                                        it.visibility = View.VISIBLE
                                    } else {
                                        it.visibility = View.GONE
                                    }
                                }
                                findViewById<TextView>(R.id.tv_title6).also {
                                    if (t.title?.size!! >= 6) {
                                        it.text = t.title?.get(5)?.title ?: ""
                                        it.visibility = View.VISIBLE
                                    } else {
                                        it.visibility = View.GONE
                                    }
                                }
                                findViewById<TextView>(R.id.tv_title7).also {
                                    if (t.title?.size!! >= 7) {
                                        it.text = t.title?.get(6)?.title ?: ""
                                        it.visibility = View.VISIBLE
                                    } else {
                                        it.visibility = View.GONE
                                    }
                                }
                                // The see-more hint starts visible only when there are at least
                                // four titles.
                                findViewById<RoundTextView>(R.id.tv_see_more).also {
                                    if (t.title?.size!! >= 4) {
                                        it.visibility = View.VISIBLE
                                    } else {
                                        it.visibility = View.GONE
                                    }
                                }
                            }

                            // A new adapter is built on every load from the current owed_rows, so
                            // the table never keeps rows from an earlier record.
                            findViewById<RecyclerView>(R.id.rcy_owe_detail).layoutManager =
                                LinearLayoutManager(this@AccountDebtDetailActivity)
                            findViewById<RecyclerView>(R.id.rcy_owe_detail).adapter =
                                OweDetailsAdapter(t.owed_rows as MutableList<java.util.ArrayList<AccountDebt.OwedRow>>)

                            // 滚动监听
                            findViewById<ObservableHorizontalScrollView>(R.id.hsv_more)
                                .setScrollListener(object :
                                    ObservableHorizontalScrollView.ScrollListener {
                                    override fun onScrollChanged(
                                        view: ObservableHorizontalScrollView,
                                        x: Int,
                                        y: Int,
                                        oldX: Int,
                                        oldY: Int
                                    ) {
                                        // Callbacks at the left edge with no horizontal change
                                        // leave the hint as the title count set it.
                                        if (x == 0 && oldX == 0) {
                                            return
                                        }
                                        // Back at the left edge the hint shows, and any other
                                        // position hides it. Scrolling from x 120 to 0 shows it,
                                        // and scrolling from 0 to 40 hides it.
                                        if (x == 0) {
                                            findViewById<RoundTextView>(R.id.tv_see_more).visibility =
                                                View.VISIBLE
                                        } else {
                                            findViewById<RoundTextView>(R.id.tv_see_more).visibility =
                                                View.GONE
                                        }
                                    }

                                })

                        }

                    }
                }
            })
    }


    /**
     * The EventBus from de.greenrobot calls methods named onEventMainThread on the main thread.
     * Any CustomerChange reloads the record and sets RESULT_OK, whatever the event carries.
     */
    fun onEventMainThread(newOrder: CustomerChange) {
        onLoad()
        setResult(Activity.RESULT_OK)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onInit, so events stop reaching this screen once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 4487 with result code 4359 reloads the record and sets RESULT_OK.
        // Other codes are passed to super and otherwise ignored.
        when (requestCode) {
            4487 -> {
                if(resultCode == 4359){
                    onLoad()
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }


    /**
     * Each item is one row of the owed-details table, held as a list of cells. As a nested class
     * rather than an inner one, it holds no reference to the activity.
     */
    class OweDetailsAdapter(owedDetails: MutableList<java.util.ArrayList<AccountDebt.OwedRow>>) :
        BaseQuickAdapter<java.util.ArrayList<AccountDebt.OwedRow>, BaseViewHolder>(
            R.layout.item_account_debt_detail_owe_detail,
            owedDetails
        ) {
        override fun convert(
            helper: BaseViewHolder,
            item: java.util.ArrayList<AccountDebt.OwedRow>
        ) {
            // Rows are numbered from 1 using the holder's layout position, for example "1." for
            // the first row.
            helper.setText(R.id.tv_num, (helper.layoutPosition + 1).toString() + ".")
            // The first cell is read without a size check, so every row must hold at least one
            // cell.
            helper.setText(R.id.tv_item1, item[0]?.value)
            // Cells 2 to 7 are shown only when the row has that many, matching the header rule. A
            // three-cell row shows tv_item1 to tv_item3 and hides 4 to 7, and any cells past the
            // seventh are not shown.
            if (item.size >= 2) {
                helper.setText(R.id.tv_item2, item[1]?.value).setGone(R.id.tv_item2, false)
            } else {
                helper.setGone(R.id.tv_item2, true)
            }
            if (item.size >= 3) {
                helper.setText(R.id.tv_item3, item[2]?.value).setGone(R.id.tv_item3, false)
            } else {
                helper.setGone(R.id.tv_item3, true)
            }
            if (item.size >= 4) {
                helper.setText(R.id.tv_item4, item[3]?.value).setGone(R.id.tv_item4, false)
            } else {
                helper.setGone(R.id.tv_item4, true)
            }
            if (item.size >= 5) {
                helper.setText(R.id.tv_item5, item[4]?.value).setGone(R.id.tv_item5, false)
            } else {
                helper.setGone(R.id.tv_item5, true)
            }
            if (item.size >= 6) {
                helper.setText(R.id.tv_item6, item[5]?.value).setGone(R.id.tv_item6, false)
            } else {
                helper.setGone(R.id.tv_item6, true)
            }
            if (item.size >= 7) {
                helper.setText(R.id.tv_item7, item[6]?.value).setGone(R.id.tv_item7, false)
            } else {
                helper.setGone(R.id.tv_item7, true)
            }
        }
    }
}
