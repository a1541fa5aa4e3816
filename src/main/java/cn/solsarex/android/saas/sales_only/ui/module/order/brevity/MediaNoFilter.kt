/*
 * Supplies a picture-selector query filter whose onFilter answers false for every media item, null
 * included.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnQueryFilterListener

object MediaNoFilter : OnQueryFilterListener {
    override fun onFilter(media: LocalMedia?) = false
}
