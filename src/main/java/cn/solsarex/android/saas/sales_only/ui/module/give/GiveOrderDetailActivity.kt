/*
 * Shows one stored give-away order, read by id, and offers revoke and print. onLoad sends two
 * independent requests: one for the cost-price right and one for the order. updateView copies the
 * order into the header, lines and totals and keeps it in detail, which print needs. Revoking goes
 * through a confirm dialog and then redraws from the order the server returns. The screen is
 * registered as a printer observer from onStart to onStop, so a Bluetooth connection that
 * completes while it is in front can start the print.
 */
package cn.solsarex.android.saas.sales_only.ui.module.give

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.DataAuthEntity
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.OrderGoodsGiveNotEditAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.UnitUtils
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil

import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.observer.PrinterObserverManager

import kotlinx.android.synthetic.main.activity_give_order_detail.*

/**
 * 赠送单详情 ("object_id"): the stored order with its lines; a given order can be revoked (its goods
 * go back to stock) and any order printed on the chosen printer.
 */
class GiveOrderDetailActivity : ProgressActivity(), PrinterObserver {

    private var sellGiveId: String? = null
    // Null until the order loads; until then print returns at once.
    private var detail: SalesOrder? = null
    private val goodsList = ArrayList<GoodsItem>()
    private val adapter by lazy { OrderGoodsGiveNotEditAdapter(goodsList) }
    // Blocks repeated cloud-print taps while a request is still out.
    private var cloudPrintFlag = false

    override fun getContentResId(): Int = R.layout.activity_give_order_detail

    override fun getToolbarTitle(): CharSequence = "赠送单详情"

    override fun isOpenResumeLoad(): Boolean = false

    override fun onInit(savedInstanceState: Bundle?) {
        // Every request on this screen uses this id rather than any id inside detail.
        sellGiveId = intent.getStringExtra("object_id")
        rcy_goods.layoutManager = LinearLayoutManager(this)
        rcy_goods.adapter = adapter
        btn_revoke.setOnClickListener { showRevokeDialog() }
        btn_print.setOnClickListener { print() }
    }

    // The two requests do not depend on each other; whichever answers second notifies the adapter
    // again.
    override fun onLoad() {
        SalesOrderService.getGiveAuth()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<DataAuthEntity>() {
                    override fun onSucceed(t: DataAuthEntity?) {
                        adapter.isShowCostPriceAuth = t?.cost_price == "1"
                        adapter.notifyDataSetChanged()
                    }
                })
        SalesOrderService.detailGiveOrder(sellGiveId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrder>() {
                    override fun onSucceed(t: SalesOrder?) {
                        t?.let { updateView(it) }
                    }

                    override fun showPageView(): IPageView = pageView
                })
    }

    private fun updateView(order: SalesOrder) {
        detail = order
        // Any other state leaves the label empty.
        tv_state.text = when (order.state) {
            "0" -> "已赠送"
            "3" -> "草稿"
            "7" -> "已撤销"
            else -> ""
        }
        tv_order_no.text = String.format("单号：%s", order.order_no)
        tv_custom_name.text = String.format("客户：%s", order.custom_name)
        tv_warehouse.text = String.format("仓库：%s", order.warehouse_name)
        tv_date.text = String.format("业务日期：%s   制单人：%s", order.tdate, order.create_user_name)
        // Only note gets an empty-string fallback.
        tv_note.text = String.format("备注：%s", order.note ?: "")
        goodsList.clear()
        // Replaces the lines as a whole, so a redraw after revoking does not duplicate them.
        goodsList.addAll(order.products)
        adapter.notifyDataSetChanged()
        // Totals come from the server's order rather than being summed from the lines, unlike on
        // the give form.
        tv_total.text = String.format("合计：%s件 %s%s  市值¥%s", NumberUtils.toStringDecimal(order.total_package),
                UnitUtils.getWeightWithUnit(order.total_weight), SystemSettingsUtils.weightUnit,
                NumberUtils.toStringDecimal(order.total_amount))
        // Revoke is offered only when the server lists REVOKE among the order's actions; state is
        // not checked here.
        btn_revoke.visibility = if (order.actions.contains("REVOKE")) View.VISIBLE else View.GONE
    }

    private fun showRevokeDialog() {
        val dialog = CommonConfirmDialog.newInstance("提示", "确定撤销该赠送单？")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                // Dismissed first; revoke then uses the screen's own sellGiveId.
                dialog.dismiss()
                revoke()
            }
        })
        dialog.show(supportFragmentManager, "revoke")
    }

    private fun revoke() {
        SalesOrderService.cancelGiveOrder(sellGiveId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrder>() {
                    override fun onSucceed(t: SalesOrder?) {
                        ToastUtils.show("撤销成功")
                        // The returned order redraws the screen, which hides the revoke button
                        // once REVOKE is no longer listed.
                        t?.let { updateView(it) }
                    }

                    override fun showProgressDialog(): Context = this@GiveOrderDetailActivity
                })
    }

    /** "E" is the cloud printer; Rongta ("B"/"F") and the portable printers print over Bluetooth. */
    private fun print() {
        val order = detail ?: return
        val printerType = SpUtils.getString("sp_printer_type")
        when {
            "E" == printerType -> {
                // With no cloud printer id stored, the printer settings open instead and nothing
                // is printed.
                if (TextUtils.isEmpty(SpUtils.getString("sp_cloud_printer_id"))) {
                    SettingsPrinterActivity.startActivity(this)
                } else {
                    cloudPrint()
                }
            }
            "B" == printerType || "F" == printerType -> PrintManyUtil.printGiveOrderRD(this, order)
            else -> PrintManyUtil.printGiveOrder(this, order)
        }
    }

    private fun cloudPrint() {
        if (cloudPrintFlag) return
        cloudPrintFlag = true
        PrintService.sellGiveXpPrint(sellGiveId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("已发送打印")
                    }

                    override fun onFinish() {
                        // Cleared when the request ends, which allows another print.
                        cloudPrintFlag = false
                    }
                })
    }

    /** A Rongta printer that connects after the first tap prints the order then. */
    override fun printerObserverCallback(printerInterface: PrinterInterface<*>, state: Int) {
        val printerType = SpUtils.getString("sp_printer_type")
        // Connection events matter only for the B and F printer types.
        if (printerType != "B" && printerType != "F") {
            return
        }
        // The callback can arrive off the main thread, so the toasts and the print run on the UI
        // thread.
        runOnUiThread {
            if (state != 1) {
                ToastUtils.show("连接失败")
            } else {
                ToastUtils.show("连接成功！")
                // Runs print again, which for B and F leads to printGiveOrderRD now that the
                // printer is connected.
                print()
            }
        }
    }

    override fun printerReadMsgCallback(printerInterface: PrinterInterface<*>, bytes: ByteArray) {}

    override fun onStart() {
        super.onStart()
        // Registration follows visibility, so a connection result while another screen is in front
        // is not handled here.
        PrinterObserverManager.getInstance().add(this)
    }

    override fun onStop() {
        super.onStop()
        PrinterObserverManager.getInstance().remove(this)
    }

    companion object {
        fun start(context: Context, sellGiveId: String?) {
            context.startActivity(Intent(context, GiveOrderDetailActivity::class.java).putExtra("object_id", sellGiveId))
        }
    }
}
