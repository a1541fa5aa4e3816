package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class CustomerType : Serializable {
    var typeId: String? = null
    var name: String? = null
}
