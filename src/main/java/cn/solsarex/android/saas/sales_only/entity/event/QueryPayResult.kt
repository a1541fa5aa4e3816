/*
 * Wraps one mutable Boolean flag and holds no other state.
 */
package cn.solsarex.android.saas.sales_only.entity.event

class QueryPayResult(
        // 是否覆盖支付
        var isFree: Boolean) {

}
