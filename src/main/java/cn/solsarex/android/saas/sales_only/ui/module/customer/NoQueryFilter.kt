/*
 * Query filter for PictureSelector whose onFilter returns false for every item, null included.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnQueryFilterListener

internal class NoQueryFilter : OnQueryFilterListener {
    override fun onFilter(data: LocalMedia?): Boolean {
        return false
    }
}
