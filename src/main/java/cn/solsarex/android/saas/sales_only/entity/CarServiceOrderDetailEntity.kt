/*
 * Holds one order's full detail as plain mutable properties with no logic of their own. Every
 * field starts as null and is only set by whoever fills the object, so each reader must handle
 * null. Flags, amounts, times and statuses are all kept as String, so any comparison or arithmetic
 * is done elsewhere on the text. The three amount lists share the CalculatePriceInfoEntity element
 * type and differ only in which property holds them.
 */
package cn.solsarex.android.saas.sales_only.entity

class CarServiceOrderDetailEntity {
    /**
     * This flag and the next three are Strings, not Booleans, so a check has to compare text, and
     * a null flag must be handled as its own case.
     */
    var can_add_tips: String? = null
    var can_confirm_arrival: String? = null
    var can_order_pay: String? = null
    var can_order_cancel: String? = null
    var contact_name: String? = null
    var contact_phone_no: String? = null
    var coupon_id: String? = null
    var order_no: String? = null
    var order_time: String? = null
    var order_vehicle_id: String? = null
    var total_pay_amount: String? = null
    var total_return_amount: String? = null
    var total_price: String? = null
    var tran_type: String? = null
    var type: String? = null
    var unpaid_price: String? = null
    /**
     * This is a MutableList, unlike spec_req and the other List fields, so entries can be added or
     * removed in place after the object is filled.
     */
    var addr_info: MutableList<CarServiceDeliverAddressEntity>? = null
    var spec_req: List<OtherServiceEntity>? = null
    var spec_req_text: String? = null
    var driver_info: DriverInfoEntity? = null
    //已支付金额
    var pay_amount_list: MutableList<CalculatePriceInfoEntity>? = null
    //待支付金额
    var unpay_amount_list: MutableList<CalculatePriceInfoEntity>? = null
    // 申诉
    var can_bill_appeal_list: MutableList<CalculatePriceInfoEntity>? = null
    var order_create_time: String? = null
    var packing_type: String? = null
    var load: String? = null
    var pay_type: String? = null
    var payer_phone: String? = null
    var is_ymm_vehicle: String? = null
    var is_goods_required: String? = null
    var is_hll_vehicle: String? = null
    var pay_status: String? = null
    /**
     * This String flag pairs with path_track_list below, but nothing here ties the two together,
     * so the list may be null or empty whatever the flag holds.
     */
    var is_have_path_track //是否存在路况信息
            : String? = null
    var path_track_list: List<PathTrackListEntity>? = null
    var order_status_text_desc: String? = null

    var order_status: String? = null
    var order_status_text: String? = null
    var vehicle_image_url: String? = null

    var vehicle_type_name: String? = null
    var vehicle_type_std_name: String? = null

    var vehicle_std: List<String>? = null
    var receipt_url: List<String>? = null


    var invoice_type: String? = null
    var invoice_type_text: String? = null
    var distance_total: String? = null


    var goods_info: String? = null


    var cargo_name: String? = null
    var need_to_cancel_reason: String? = null
    var remark: String? = null
    var bill_appeal: BillAppealEntity? = null
    var appeal_enabled_status: String? = null

    var follower_count: String? = null
    var followers: List<CarTypeEntity>? = null

    //最大载重
    var max_truck_weight: String? = null
}
