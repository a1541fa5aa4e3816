/*
 * Serializable return reason; fields default to empty strings, and Gson fills reasonId from
 * reason_id.
 */
package cn.solsarex.android.saas.sales_only.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ReturnReason : Serializable {
    @SerializedName("reason_id")
    var reasonId = ""
    /**
     * No constructor sets content, so it stays empty unless assigned.
     */
    var content = ""
    var desc = ""

    constructor() {}
    constructor(reasonId: String) {
        this.reasonId = reasonId
    }

    constructor(reasonId: String, desc: String) {
        this.reasonId = reasonId
        this.desc = desc
    }
}
