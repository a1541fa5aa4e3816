package cn.solsarex.android.saas.sales_only.entity.lujia

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable so an order can be passed whole between screens; the nested Product also needs
 * Serializable for that.
 */
class OrderData: Serializable {
    var order_no: String? = null//订单号
    var order_id: String? = null//订单唯一id
    var type: String? = null//订单类型 1订单 2退货订单
    var sell_user_id: String? = null//业务员id
    var sell_user_name: String? = null//业务员名
    var pay_type: String? = null//支付方式 1 现金 2预收款 3欠款
    var pay_type_name: String? = null//支付方式名称
    var warehouse_id: String? = null//出货仓库id
    var receipt_address: String? = null//商客地址
    var order_type: String? = null//单据类型 1现货，2预售
    var order_status: String? = null//单据状态 1待审核 2待出货 3已出货 4已删除
    var order_status_name: String? = null//单据状态名称
    var order_tdate: String? = null//预计出货时间
    var total_weight: String? = null//总重量
    var total_package: String? = null//总件数
    var total_number: String? = null//总数量
    var total_amount: String? = null//金额
    var pay_status: String? = null//支付状态
    var pay_status_name: String? = null//支付状态名称
    var pay_time: String? = null//支付时间
    var coupon_amount: String? = null//优惠金额
    var remark: String? = null//备注
    var create_time: String? = null//创建时间
    var user_phone: String? = null//下单人电话
    var account_id: String? = null//收款账户id
    var relation_sell_id: String? = null//关联销售单id
    var shop_name: String? = null//商客名称
    var company_name: String? = null//单位名称
    var custom_id: String? = null//客户id
    var custom_name: String? = null//客户名称
    var mention_date: String? = null//提货日期
    var received_user_name: String? = null//收货人
    var received_user_phone: String? = null//收货人电话
    var received_address_detail: String? = null//收货人详细地址
    var store_user_phone: String? = null//业务员电话

    //是否已经关联过销售单
    fun hasRelateSell(): Boolean {
        // Both an empty id and the string "0" count as not linked, so only a real id such as "123"
        // returns true.
        return !(relation_sell_id.isNullOrEmpty() || relation_sell_id == "0")
    }

    var have_return: String? = null //是否有退货单  状态暂无

    var product_list: List<Product>? = null//订货商品
    var give_product_list: List<Give>? = null//赠送商品
    var custom_data: CustomData? = null//账户信息transport
    var shop_info: Shop? = null

    /**
     * Shop, Give and CustomData are Serializable, so an order with shop_info,
     * give_product_list or custom_data set can be serialized.
     */
    class Shop: Serializable {
        var shop_name: String? = null//商客名称
    }

    class Product: Serializable {
        var id: String? = null//自增id
        var store_product_id: String? = null//商品自增id
        var product_name: String? = null//商品名称
        var relay_product_name: String? = null//二维码名字商品
        var owner_name: String? = null//机构
        var product_image: String? = null//商品图片
        var batch_number: String? = null//商品批次号
        var product_type: String? = null//商品持货类型 1=>现货商品 2=>预售商品
        var price_text: String? = null//单位名称
        var price: String? = null//商品单价
        var amount: String? = null//商品数量
        var real_amount: String? = null//真实数量
        var real_number: String? = null //真实件
        var real_weight: String? = null //真实重量
        var real_package: String? = null //真实件数
        var weight: String? = null //多麦专用 单位kg
        /**
         * Mapped from the JSON key "package" because that word is reserved in Kotlin.
         */
        @SerializedName("package")
        var packageValue: String? = null //多麦专用
        /**
         * Mapped from the JSON key "is_fixed"; the values are "1" fixed and "2" not fixed.
         */
        @SerializedName("is_fixed")
        var ifFixed: String? = null //多麦专用 1固定2不固定
        var agent_sell_id: String? = null //多麦专用 销售单id
    }

    class Give: Serializable {
        var id: String? = null
        var product_name: String? = null
        var product_image: String? = null
        var give_number: String? = null
        var unit_name: String? = null

        var weight: String? = null //多麦专用
        @SerializedName("package")
        var packageValue: String? = null //多麦专用
        @SerializedName("is_fixed")
        var ifFixed: String? = null //多麦专用 1固定2不固定

    }

    class CustomData: Serializable {
        var name: String? = null
        var state: String? = null
    }
}
