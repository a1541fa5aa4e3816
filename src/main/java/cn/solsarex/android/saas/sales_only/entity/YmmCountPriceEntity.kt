/*
 * Holds one price calculation result as strings: IDs, total, payable and discount amounts and two
 * flags, plus a nullable list of fee details and a nullable list of unpaid items.
 */
package cn.solsarex.android.saas.sales_only.entity

class YmmCountPriceEntity {
    var price_calculate_id:String? = null    //后台返回费用计算ID
    var estimate_price_id:String? = null     //后台返回计算id,用于调乐码接口
    var total_price: String? = null    //后台返回总计费用
    var need_pay_price:String? = null    //后台返回需支付费用
    var discount_price: String? = null   //后台返回优惠费用
    var calculate_price_info:List<CalculatePriceInfoEntity>? = null  //费用明细列表
    var unpay_amount_list: List<CalculatePriceInfoEntity>? = null  //后台返回发货前需要支付的项  is_pay=false
    var is_price: String? = null    //是否有费用
    var is_auth:String? = null     // 是否开通了授信
}
