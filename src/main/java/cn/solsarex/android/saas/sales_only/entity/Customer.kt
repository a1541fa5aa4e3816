package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.saas.sales_only.ui.view.contact_list.entity.Contact

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable, so every field, including the nested lists, is carried along when it is passed
 * between screens.
 */
open class Customer : Contact(), Serializable {

    var filter_owed: String? = null // 是否筛选欠款客户  (0=>否, 1=>是)

    var custom_id: String? = null

    var state: String? = null

    var type_id: String? = null

    var type_name: String? = null

    var name: String? = null

    var company: String? = null

    var phone: String? = null

    var native: String? = null

    /**
     * The JSON key is_update is mapped onto updateable.
     */
    @SerializedName("is_update")
    var updateable: String? = null

    var is_shop_owed: String? = null // 是否修改货款  是否修改货款(0=>否, 1=>是)

    //金额排序 atime
    var atime: String? = null

    /**
     * Amount fields default to "0" instead of null, so they can be shown or parsed without a null
     * check when the key is absent.
     */
    var risk_amount: String = "0" // 风险金
    @SerializedName("owed_count")
    var owedCount: String? = null// 欠款账本数
    var user_ids: String? = null
    var longest_owed_days: String? = null
    var total_owed: String = "0"// 累计欠款
    var today_amount_owed: String? = null // 今日欠款
    var over_due_amount_owed: String? = null // 逾期欠款
    var warning_amount_owed: String? = null // 即将逾期
    var today_receipt_amount: String? = null// 今日收款
    var amount_owed: String = "0" // 累计欠款
    var last_share_time: String? = null // 最近分享时间
    var amount_prepare: String = "0"// 预存款金额
    var init_amount: String = "0" // 期初金额
    var cert_name: String? = null //商家认证资料
    var cert_status: String? = null //商家认证状态：0-待审核，1-已认证，-1-认证失败，-2-审核驳回，-3-未提交
    var cert_id_card: String? = null //商家认证资料 身份证号
    var custom_no: String? = null //客户编号
    // Kotlin callers use the JVM accessor names (set_x / is_x) as functions; @JvmName keeps the
    // property accessors apart from them.
    @get:JvmName("getIs_shop_init_amount") @set:JvmName("setIs_shop_init_amount") var is_shop_init_amount: String? = null // 期初数据状态，0-没有，1-有
    fun set_shop_init_amount(value: String?) { is_shop_init_amount = value }
    fun is_shop_init_amount(): String? = is_shop_init_amount
    var first_owed_date: String? = null// 首次欠款时间

    /**
     * Uses -1 as the default, marking that no star value was set.
     */
    @set:JvmName("setIs_star") var is_star: Int = -1
    fun set_star(value: Int) { is_star = value }
    //推单
    var bill_cycle_val: String? = null //账期周期，如30
    var warning_cycle_val: String? = null //账期预警周期
    var custom_shop_amount_list: List<CustomerMaxOweSettingEntity>? = null //客户设置的最大欠款金额
    var shop_init_data: List<ShopInitAmount>? = null //客户期初数据金额和时间

    var total_count: String? = null //总批次数

    /**
     * Holds UI selection state only; it starts false on every new object.
     */
    var isChecked: Boolean=false //是否被选中，默认否

    var firstChar: Char? = null

    /**
     * True only when cert_status is exactly "1"; null and every other status give false.
     */
    val isCerted: Boolean
        get()=("1"==cert_status)
}
