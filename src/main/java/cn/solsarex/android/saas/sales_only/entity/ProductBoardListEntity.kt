package cn.solsarex.android.saas.sales_only.entity

//板码列表
data class ProductBoardListEntity (
        val code : String,
        val msg : String,
        val data : List<ProductBoardEntity>
)
