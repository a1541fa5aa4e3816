/*
 * Two nullable strings, null until set; being Serializable, the object fits in a Bundle or an
 * Intent extra.
 */
package cn.solsarex.android.saas.sales_only

import java.io.Serializable

/**
 * An uploaded image as it is sent back with a document: the server's file name and its URL.
 */
class UploadImageParams : Serializable {
    var filename: String? = null
    var url: String? = null
}
