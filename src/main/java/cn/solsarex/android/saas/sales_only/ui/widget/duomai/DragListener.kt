/*
 * Callback that receives the view holder whose sort handle was touched.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.duomai

import androidx.recyclerview.widget.RecyclerView

interface DragListener {
    fun onDrag(holder: RecyclerView.ViewHolder?)
}
