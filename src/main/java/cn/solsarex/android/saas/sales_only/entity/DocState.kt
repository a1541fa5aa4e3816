/*
 * Holds only the nullable name of a document state.
 */
package cn.solsarex.android.saas.sales_only.entity

class DocState {
    var name: String? = null
}
