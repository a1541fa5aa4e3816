package cn.solsarex.android.saas.sales_only.entity

class AreaItem {
    var name: String? = null
}
