/*
 * Callbacks to add, delete or view an image within a list row.
 */
package cn.solsarex.android.saas.sales_only.ui.view

interface OnItemChildImageClickListener {
    fun onAddImage(parentPosition: Int)

    fun onDeleteImage(parentPosition: Int, position: Int)

    fun onLookImage(parentPosition: Int, position: Int)
}
