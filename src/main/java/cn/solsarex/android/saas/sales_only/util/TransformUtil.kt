/*
 * Turns the string codes on product and sale records into named checks. The is_fixed codes "0" to
 * "3" pick the product kind, while the consignment and batch-sale checks read agent_sell_id,
 * is_sell and is_batch_sell. The checks that compare strings directly give false on null.
 */
package cn.solsarex.android.saas.sales_only.util

import cn.solsarex.android.common.util.NumberUtils

object TransformUtil {

    /**
     * 校秤商品
     */
    fun isCalibration(is_fixed: String?): Boolean {
        return is_fixed == "0"
    }

    /**
     * 定量商品
     */
    fun isFixed(is_fixed: String?): Boolean {
        return is_fixed == "1"
    }

    /**
     * 散称商品
     */
    fun isBulk(is_fixed: String?): Boolean {
        return is_fixed == "2"
    }

    /**
     * 定量多规格
     */
    fun isFixedMultiUnit(is_fixed: String?): Boolean {
        return is_fixed == "3"
    }

    /**
     * 寄售
     *
     * @param agent_sell_id 为空或0不是寄售
     */
    fun isAgent(agent_sell_id: String?): Boolean {
        return !android.text.TextUtils.isEmpty(agent_sell_id) && !android.text.TextUtils.equals(
            agent_sell_id,
            "0"
        )
    }

    /**
     * 寄售：is_sell 为1或 agent_sell_id 大于0
     */
    fun isAgent(agent_sell_id: String?, is_sell: String?): Boolean {
        // Either condition is enough. ("5", "0") is true through agent_sell_id, and ("0", "1")
        // through is_sell.
        return is_sell == "1" || NumberUtils.toInt(agent_sell_id) > 0
    }

    /**
     * 寄售：is_sell 为1且 agent_sell_id 为0
     */
    fun isAgentFifo(agent_sell_id: String?, is_sell: String?): Boolean {
        // "0" must match exactly here, so a null or "00" agent id gives false.
        return is_sell == "1" && "0" == agent_sell_id
    }

    /**
     * 批次销售
     *
     * @param is_batch_sell 1是其它不是
     */
    fun isBatchFifo(is_batch_sell: String?): Boolean {
        return is_batch_sell == "1"
    }
}
