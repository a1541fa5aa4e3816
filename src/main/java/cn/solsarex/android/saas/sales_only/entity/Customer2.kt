/*
 * Holds one customer record read through Gson, with owed, risk, total owed and opening receivable
 * amounts kept as strings that default to "0", and supplies its name as the target text for the
 * index bar's pinyin base class.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean

class Customer2 : BaseIndexPinyinBean() {
    var custom_id: String? = null
    var custom_no: String? = null
    var name: String? = null
    var phone: String? = null
    var company: String? = null
    var type_id: String? = null
    var type_name: String? = null
    var atime: String? = null
    /**
     * Starts at -1, which is neither the marked nor the unmarked value.
     */
    var is_star: Int = -1 // 星标 0:未标记 1:已标记
    var amount_owed: String = "0" //欠款金额
    var risk_amount: String = "0" //风险金额
    var total_owed: String = "0" //累计欠款
    var init_amount: String = "0" //期初应收
    var is_shop_init_amount: String? = null  //1:商户级期初金额  0:商品级期初金额
    @SerializedName(value = "owed_count")
    var owedCount: String? = null
    var firstChar: Char? = null

    var cert_name: String? = null
    var cert_status: String? = null
    var state: String? = null // 客户状态：1启用 2禁用
    @SerializedName("is_update")
    var updateable: String? = null // 是否可以更新（实名认证用） 0：不能 1：可以
    var bill_cycle_val: String? = null

    /**
     * Falls back to an empty string so a customer with no name still yields a non-null target.
     */
    override fun getTarget() = name ?: ""

    /**
     * True only when cert_status is exactly "1"; null or any other value reads as not certified.
     */
    val isCerted get() = cert_status == "1"
}
