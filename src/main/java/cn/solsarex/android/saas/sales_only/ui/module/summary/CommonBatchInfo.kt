/*
 * A serializable batch record holding a batch number and an agent-sale id, both empty by default.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary

import java.io.Serializable

/**
 * 通用批次信息
 *
 */

class CommonBatchInfo : Serializable{
    var batch_number = ""
    var agent_sell_id = "" //代卖ID
}
