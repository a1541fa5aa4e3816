/*
 * Holds one customer type; Gson reads its id from the JSON key type_id into typeId.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CustomerType : Serializable {
    @SerializedName("type_id")
    var typeId: String? = null
    var name: String? = null
}
