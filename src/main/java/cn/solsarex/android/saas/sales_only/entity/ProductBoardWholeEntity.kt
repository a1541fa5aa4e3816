package cn.solsarex.android.saas.sales_only.entity

//按板出库
/**
 * owner_name (string, optional): 所有人名称(备注),
 * batch_number (string, optional): 批次号,
 * board_number (string, optional): 板码,
 * product (Array[BoardWholeProductObject], optional)
 */
data class ProductBoardWholeEntity(
        val owner_name:String?,
        val batch_number:String?,
        val board_number:String?,
        val product:List<GoodsItem>?
)
