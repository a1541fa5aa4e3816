package cn.solsarex.android.saas.sales_only.entity

/**
 * A data class, so equality and copy cover all six fields; is_empty holds "1" or "0" as text.
 */
data class ProductBoardEntity(
        var id: String? = null,             //(string) ID
        var board_number: String? = null,   //板码
        @get:JvmName("getIs_empty") var is_empty: String? = null,       //是否置空：1=是，0=否
        var owner_name: String? = null,     //所有人名称(备注)
        var batch_number: String? = null,   //批次号
        var cost_price: String? = null      //成本价
) {
    // Kotlin callers read is_empty through its JVM accessor name; @JvmName keeps the property
    // getter apart from it.
    fun is_empty(): String? = is_empty
}
