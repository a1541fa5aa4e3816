/*
 * Holds a sales order's header fields together with nested lists of line items, materials, extra
 * charges, choices and voucher images, in a mutable data class that Gson can map.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

data class SalesOrderBody(var buy_id: String? = null,
                          var warehouse_id: String? = null,
                          var custom_id: String? = null, // 客户id
                          var received_amount: String? = null,
                          var note: String? = null,
                          var state: String? = null,
                          var tdate: String? = null,
                          var discount_type: String? = null,
                          var discount_value: String? = null,
                          var floor_amount: String? = null,
                          var delivery_status: String? = null,
                          var is_fifo: String? = null,
                          var is_batch_fifo: String? = null,
                          var rounding_type: String? = null,
                          var rounding_method: String? = null,
                          var precision: String? = null,
                          var is_can_edit_amount: String? = null,
                          var products: List<SalesGoodItemParams>? = null,
                          var metarials: List<PlasticBox>? = null,
                          var otherAmount: List<ExtraCharge>? = null,
                          var account_id: String? = null, // 收款账户
                          var moreAccountFlag: String? = null, // 是否开启多账户
                          @SerializedName("choose") var chooseList: List<SalesOrder.Choose>? = null,
                          var sell_user_id: String? = null, // 销售员id
                          var delivery_user_id: String? = null, // 进单员id
                          var voucher_img_url: ArrayList<UploadImageEntity>? = null )
