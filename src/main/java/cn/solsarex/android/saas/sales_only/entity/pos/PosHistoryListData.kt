/*
 * A page of POS card payment records, taken from ListData, with one added sum.
 */
package cn.solsarex.android.saas.sales_only.entity.pos

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PosHistory

/**
 *     desc   : pos机刷卡记录
 */
class PosHistoryListData : ListData<PosHistory>(){
    /**
     * A total amount for the listed records, kept as a string.
     */
    var total_amount : String? = null
}
