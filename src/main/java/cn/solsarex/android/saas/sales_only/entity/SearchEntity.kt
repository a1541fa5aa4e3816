/*
 * Serializable set of search filters that each start null or empty, except the warehouse id and
 * name, which every new instance reads from SpUtils so a search begins on the stored global
 * warehouse.
 */
package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.SpUtils
import java.io.Serializable

class SearchEntity : Serializable {

    var customId: String? = null
    var customName: String? = null
    var shopId: String? = null
    var orderNo: String? = null
    var trace_no: String? = null
    var note: String? = null
    var beginDate: String? = null
    var endDate: String? = null
    /**
     * Read once when the object is built; later changes to the stored value do not reach an
     * existing instance.
     */
    var warehouseId: String? = getDefaultWarehouseId()
    var warehouseName: String? = getDefaultWarehouseName()

    var sellerId: String? = null
    var sellerName: String? = null
    var maxAmount: String? = null
    var minAmount: String? = null
    /**
     * Non-null and empty by default, unlike most filters, so readers need no null check.
     */
    var deliveryState: String = ""
    var deliveryStateText: String = ""
    var receivedState: String? = null
    var receivedStateName: String? = ""
    var accountId: String? = null
    var accountName: String? = null
    var goods: List<ProductManager>? = null
    var createUserId: String? = null
    var createUserName: String? = null
    var selectDeliveryDialogIndex: Int = 0
    //商品批号
    var batchEntityList: ArrayList<StockProductBatchEntity>? = ArrayList()

    private fun getDefaultWarehouseId(): String? {
        return SpUtils.getString("sp_global_warehouse_id")
    }

    private fun getDefaultWarehouseName(): String? {
        return SpUtils.getString("sp_global_warehouse_name")
    }
}
