/*
 * Response with a ret code, a message and optional data carrying batchId and seqId.
 */
package cn.solsarex.android.saas.sales_only.entity

class PhoneCodeEntity {
    var data: Data? = null
    var msg: String? = null
    var ret: Int? = null

    class Data {
        var batchId: String? = null
        var seqId: String? = null

    }
}
