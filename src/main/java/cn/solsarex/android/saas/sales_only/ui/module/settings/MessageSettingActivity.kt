/*
 * Shows a pull-to-refresh, paged list of messages requested with the fixed argument "5", and opens
 * a screen for a tapped message based on its fields. onLoad asks listData for a start offset,
 * fetches one page of Constant.PAGE_NUM and hands it to onLoadSuccess. Tapping an unread row marks
 * it read on the server, then updates that row in place once the call succeeds. The toolbar's
 * mark-all-read action asks for confirmation, calls the server, then reloads from the first page.
 * Every request is bound with bindUntilDestroy, so replies that arrive after the activity is
 * destroyed are not delivered to these observers.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.MessageEntity
import cn.solsarex.android.saas.sales_only.service.MessageService
import cn.solsarex.android.saas.sales_only.ui.module.TextAndImageActivity
import cn.solsarex.android.saas.sales_only.ui.module.WebViewActivity
import cn.solsarex.android.saas.sales_only.ui.module.car_service.CarServiceOrderDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerReceiptsDetailNewActivity
import cn.solsarex.android.saas.sales_only.ui.module.mall.order.OrderDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesDetailActivity
import cn.solsarex.android.saas.sales_only.ui.widget.MessageSettingAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter

import java.io.Serializable

/**
 * 消息设置
 */
class MessageSettingActivity : PullToRefreshActivity<MessageSettingAdapter, MessageEntity>() {

    override fun onCreateContentResId(): Int = R.layout.activity_message_setting

    override fun onCreateAdapter(): MessageSettingAdapter {
        return MessageSettingAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // A custom toolbar view is inflated here, and its extra text view becomes the
        // mark-all-read button, shown with an icon to the left of its text.
        val view = LayoutInflater.from(this).inflate(R.layout.view_toolbar_agent_settled_detail, null)
        view.findViewById<TextView>(R.id.tv_title_toolbar).text = "消息"
        val tvAllRead = view.findViewById<TextView>(R.id.tv_exter)
        tvAllRead.visibility = View.VISIBLE
        tvAllRead.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_message_all_read_flag, 0, 0, 0)
        tvAllRead.text = "全部已读"
        val imgBack = view.findViewById<ImageView>(R.id.iv_back)
        imgBack.setOnClickListener { finish() }
        tvAllRead.setOnClickListener { showAllReadTipDialog() }
        setToolbarContainer(view, false)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The start offset computed here is written onto the response before onLoadSuccess, so the
        // result is tied to the page that was actually requested.
        val start = listData.getPageStart(isLoadMore)
        MessageService.getMyMessageList(start, Constant.PAGE_NUM, "5")
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<MessageEntity>>() {
                override fun onSucceed(t: ListData<MessageEntity>?) {
                    t?.let {
                        it.start = start
                        onLoadSuccess(it)
                        // The empty view is attached only after a successful load, so the
                        // placeholder is not shown before any data has arrived.
                        adapter.setEmptyView(getEmptyView())
                    }
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val messageEntity = adapter.getItem(position) as MessageEntity
        //设置已读
        if (messageEntity.is_read == "0") {
            setMessageRead(messageEntity.type, messageEntity.message_id, position)
        }
        // Messages of type "55" open detail_content according to notice_type. "1" and "2" both
        // open WebViewActivity, and "2" passes an extra true argument. "3" opens
        // TextAndImageActivity. If either field is null, or notice_type is any other value,
        // nothing opens.
        if (messageEntity.type == "55") {
            messageEntity.detail_content?.let { detailContent ->
                messageEntity.notice_type?.let { noticeType ->
                    when (noticeType) {
                        "1" -> WebViewActivity.start(this, R.style.AppTheme, detailContent, messageEntity.title!!)

                        "2" -> WebViewActivity.start(this, R.style.AppTheme, detailContent, messageEntity.title!!, true)

                        "3" -> TextAndImageActivity.start(this, detailContent)
                    }
                }
            }
        } else {
            // Messages of type "50" open OrderDetailActivity with the id from actions.params, an
            // empty remind_id and type 1.
            if (messageEntity.type == "50") {
                val intent = Intent(this@MessageSettingActivity, OrderDetailActivity::class.java)
                intent.putExtra("order_id", messageEntity.actions?.params?.id)
                intent.putExtra("remind_id", "")
                intent.putExtra("type", 1)
                startActivity(intent)
            } else {
                // A target whose first four characters are "http" opens ScanPayApplyActivity with
                // the URL and the current request headers. The early return skips the route table
                // below.
                if ((messageEntity.actions?.target?.length ?: 0) > 0) {
                    val target = messageEntity.actions?.target?.substring(0, 4)
                    if (target == "http") {
                        val intent = Intent(this@MessageSettingActivity, ScanPayApplyActivity::class.java)
                        intent.putExtra("url", messageEntity.actions?.target)
                        intent.putExtra("headers", HttpUtils.getHeadParams() as Serializable)
                        intent.putExtra("type", 2)
                        startActivity(intent)
                        return
                    }
                }
                // Every other target must match one of three route strings exactly. Any other
                // non-empty target opens nothing.
                if (messageEntity.actions?.target.isNullOrEmpty())
                    return
                when (messageEntity.actions?.target) {
                    "receipt/paySuccess" -> CustomerReceiptsDetailNewActivity.start(this@MessageSettingActivity, messageEntity.actions?.params?.id)
                    "callCar/queryOrder" -> CarServiceOrderDetailActivity.start(this@MessageSettingActivity, messageEntity.actions?.params?.id)
                    "sell/paySuccess" -> SalesDetailActivity.startActivity(this@MessageSettingActivity, messageEntity.actions?.params?.id, false)
                }
            }
        }
    }

    /**
     * 显示 全部已读 提示对话框
     */
    private fun showAllReadTipDialog() {
        // Only the positive button sends the request. The negative handler is empty, so that
        // button just closes the dialog.
        MaterialDialog.Builder(this)
            .title("温馨提示")
            .content("确定消息全部已读？")
            .positiveText("确定")
            .negativeText("取消")
            .onPositive { _, _ -> setMessageAllRead() }
            .onNegative { _, _ -> }
            .show()
    }

    /**
     * 消息全部已读
     */
    private fun setMessageAllRead() {
        // This call uses the same "5" argument as the list request. On success it reloads with
        // onLoad(false), so every row shows the new read state.
        MessageService.setMessageAllRead("5")
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("设置成功")
                    onLoad(false)
                }
            })
    }

    /**
     * 设置单条消息已读
     */
    private fun setMessageRead(type: String?, messageID: String?, position: Int) {
        // On success, the item at the position captured at click time is set to "1" and only that
        // row is redrawn, which avoids reloading the list.
        MessageService.setMessageRead(type, messageID)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    val messageEntity: MessageEntity? = adapter.getItem(position) as MessageEntity?
                    messageEntity?.let {
                        it.is_read = "1"
                    }
                    adapter.notifyItemChanged(position)
                }
            })
    }

    companion object {
        /**
         * This entry point needs only a Context and passes no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MessageSettingActivity::class.java))
        }
    }

    /**
     * A new empty view is inflated on every call, because onLoad sets it again after each
     * successful load.
     */
    private fun getEmptyView(): View {
        val emptyView = View.inflate(this, R.layout.layout_common_empty_view, null)
        val ivEmptyIcon = emptyView.findViewById<ImageView>(R.id.iv_empty_icon)
        val tvEmptyTip = emptyView.findViewById<TextView>(R.id.tv_empty_tip)
        ivEmptyIcon.setImageResource(R.mipmap.ic_empty_message)
        tvEmptyTip.text = "暂无消息"
        return emptyView
    }
}
