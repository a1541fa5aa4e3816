/*
 * Holds one row of the order list as plain mutable properties, most of them nullable Strings that
 * start as null. The exceptions are id, which is never null and defaults to empty, and is_check, a
 * Boolean that defaults to false.
 */
package cn.solsarex.android.saas.sales_only.entity

class CarServiceOrderListEntity {
    var goods_info: String? = null
    var order_status_text: String? = null
    var order_time: String? = null
    var type: String? = null

    var order_vehicle_id: String? = null
    var cargo_name: String? = null
    var order_status: String? = null
    /**
     * The type is non-null, so callers need no null check, and a row built without an id keeps the
     * empty default.
     */
    var id: String = ""
    var tran_type: String? = null
    var total_price: String? = null
    var pay_type: String? = null
    var pay_status: String? = null
    /**
     * These flags are Strings, so a check has to compare text, and null must be handled
     * separately.
     */
    var can_order_pay: String? = null
    var can_order_cancel: String? = null
    var city_name: String? = null
    var city_id: String? = null
    var unpaid_price: String? = null
    var invoice_type: String? = null

    var is_have_path_track //是否存在路况信息
            : String? = null
    //待办可取消理由
    var need_to_cancel_reason: String? = null
    var remark: String? = null
    //点击选中状态
    var is_check = false

    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @get:JvmName("getIs_ymm_vehicle") var is_ymm_vehicle: String? = null
    /**
     * This function and the two like it return their property unchanged, so the function and the
     * property always agree.
     */
    fun is_ymm_vehicle(): String? = is_ymm_vehicle
    @get:JvmName("getIs_goods_required") var is_goods_required: String? = null
    fun is_goods_required(): String? = is_goods_required
    var total_price_fen: String? = null
    @get:JvmName("getIs_hll_vehicle") var is_hll_vehicle: String? = null
    fun is_hll_vehicle(): String? = is_hll_vehicle
    var packing_type: String? = null
    var load: String? = null
    var max_truck_weight: String? = null
    /**
     * This list is mutable, unlike spec_req and vehicle_std, so it can be edited in place.
     */
    var addr_info: MutableList<CarServiceDeliverAddressEntity>? = null
    var spec_req: List<OtherServiceEntity>? = null
    var vehicle_std: List<String>? = null
    var vehicle_image_url: String? = null
    var vehicle_type_name: String? = null
    var vehicle_type_std_name: String? = null

    var contact_phone_no: String? = null

    var followers: List<CarTypeEntity>? = null
}
