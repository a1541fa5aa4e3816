/*
 * Resends a stored request: parameters saved under "sp_pos_params" go to PosService, and the
 * stored entry is cleared only once the call succeeds, so a failed attempt keeps it for the next
 * resumePos call.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.Context
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IBaseView
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.service.PosService

object PosUtils {

    /**
     * True while any value is stored under the key.
     */
    fun isNeedPos(): Boolean = SpUtils.get("sp_pos_params", Map::class.java) != null

    fun resumePos(view: IBaseView, showDialog: Context? = null, onPosListener: OnPosListener? = null) {
        if (isNeedPos()) {
            // The non-null assertion below depends on isNeedPos having just found a stored value.
            val posParams = SpUtils.get("sp_pos_params", Map::class.java) as Map<String, String>?

            PosService.pos(posParams!!)
                    .compose(ResponseTransformer.transform())
                    .compose(view.bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(data: Any) {
                            // The entry is removed before the listener runs, so isNeedPos is
                            // already false inside onPosSuccess.
                            SpUtils.remove("sp_pos_params")
                            onPosListener?.onPosSuccess()
                        }

                        override fun showProgressDialog(): Context? = showDialog

                        override fun showToast(): Boolean = false

                    })
        }
    }

    interface OnPosListener {
        fun onPosSuccess()
    }
}
