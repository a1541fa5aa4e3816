/*
 * Holds one receivable-debt record from a receipt detail. Its nullable string fields default to
 * null, and it also carries a settle summary, payment children and voucher images.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * 来收款单详情中 - 来往账欠款
 */
class AccountDebt {

    var shop_id: String? = null
    var shop_name: String? = null
    var order_no: String? = null
    var receipt_id: String? = null
    var other_receivable_id: String? = null
    var type: String? = null
    var tdate: String? = null
    var amount: String? = null
    var is_shop_init_amount: String? = null
    var receipt_order_no: String? = null
    var financial_log_id: String? = null
    var create_user_name: String? = null
    var deal_user_id: String? = null
    var deal_user_name: String? = null
    var create_time: String? = null
    var note: String? = null
    /**
     * title and owed_rows describe a table. Each inner list of owed_rows is one row of cells, and
     * both Title and OwedRow carry an index string.
     */
    var title: ArrayList<Title>? = null
    var owed_rows: ArrayList<ArrayList<OwedRow>>? = null
    var settle_info: SettleInfo? = null
    var child : List<Child>? = null
    var voucher_image: List<UploadImageEntity>? = null

    class SettleInfo {
        var settle_amount: String? = null
        var un_settle_amount: String? = null
    }

    data class Title(
        var index: String? =null,
        var title: String? =null
    )

    data class OwedRow(
        var index: String? =null,
        var value: String? =null
    )

    /**
     * Unlike the other nested types, Child has non-null vals with no defaults, so Kotlin code must
     * supply all four values to build one.
     */
    data class Child(
        val amount: String,
        val note: String,
        val payment_type_id: String,
        val payment_type_name: String
    )
}
