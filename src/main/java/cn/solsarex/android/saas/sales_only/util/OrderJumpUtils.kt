/*
 * Maps deal and document type codes to their detail screens. jump opens the screen for six of the
 * codes, passing the record id along. isCanJump returns true for exactly those same six codes, so
 * callers can check it before offering navigation. Any other code makes jump do nothing.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.Context
import cn.solsarex.android.saas.sales_only.ui.module.finance.AccountDebtDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerBorrowDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerReceiptsDetailNewActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.PlasticBoxReturnDetailNewActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.returnx.SalesReturnOrderDetailActivity

/**
 * The codes are strings compared by equality, so a numeric value or a code with extra whitespace
 * matches nothing.
 */
object OrderJumpUtils {
    val DEAL_TYPE_BUY: String = "1" //采购
    val DEAL_TYPE_SELL: String = "2" //销售
    val DEAL_TYPE_BUY_RETURN: String = "3" //采购退货
    val DEAL_TYPE_SELL_RETURN: String = "4" //退货
    val DEAL_TYPE_PAYMENT: String = "5" //付款
    val DEAL_TYPE_RECEIVE: String = "6" // 收款
    val DEAL_TYPE_AGENT_SELL_GOODS_RECEIVE: String = "7" // 代销货款 客户付给货主货款
    val DEAL_TYPE_AGENT_SELL_GOODS_PAYMENT: String = "8" // 代销货款 给客户付货款
    val DEAL_TYPE_AGENT_SELL_COMMISION_RECEIVE: String = "9" // 代销佣金 客户付给货主佣金
    val DEAL_TYPE_AGENT_SELL_COMMISION_PAYMENT: String = "10" // 代销佣金 给客户付佣金
    val DEAL_TYPE_DEPOSIT_RECEIVE: String = "11" // 押金收入 客户付货主押金
    val DEAL_TYPE_DEPOSIT_RETURN: String = "12" // 押金退还 给客户付押金
    val DEAL_TYPE_DEFINE_PAYMENT: String = "13" // 自定义支付明细
    val DEAL_TYPE_DEFINE_RECEIVE: String = "14" // 自定义收入明细 客户自定义付货主
    val DEAL_TYPE_OWNER_PAYMENT: String = "15" // 货主付供应商

    /**
     * These two codes fall outside the 1–15 deal range, but jump and isCanJump handle them like
     * any other code.
     */
    val DEAL_TYPE_CUSTOMER_BORROW: String = "22" //  客户 给客户现金借据
    val DOC_TYPE_OTHER_RECEIVABLE: String = "44" //  其他应收款

    /**
     * The when has no else branch, so an unmatched type returns without starting anything. id is
     * forwarded to the target screen unchanged.
     */
    fun jump(context: Context, type: String, id: String) {
        when (type) {
            DEAL_TYPE_SELL -> {
                SalesDetailActivity.startActivity(context, id, true)
            }
            DEAL_TYPE_SELL_RETURN -> {
                SalesReturnOrderDetailActivity.start(context, id)
            }
            DEAL_TYPE_RECEIVE -> {
                CustomerReceiptsDetailNewActivity.start(context, id)
            }
            DEAL_TYPE_DEPOSIT_RETURN -> {
                PlasticBoxReturnDetailNewActivity.start(context, id)
            }
            DEAL_TYPE_CUSTOMER_BORROW -> {
                CustomerBorrowDetailActivity.start(context, id)
            }
            DOC_TYPE_OTHER_RECEIVABLE -> {
                AccountDebtDetailActivity.start(context, id)//其他应收款
            }
        }
    }

    /**
     * Must list exactly the codes that jump handles; adding a branch there without adding it here
     * hides the link. A null type returns false.
     */
    fun isCanJump(type: String?): Boolean {
        return type == DEAL_TYPE_SELL
                || type == DEAL_TYPE_SELL_RETURN
                || type == DEAL_TYPE_RECEIVE
                || type == DEAL_TYPE_DEPOSIT_RETURN
                || type == DEAL_TYPE_CUSTOMER_BORROW
                || type == DOC_TYPE_OTHER_RECEIVABLE
    }

}
