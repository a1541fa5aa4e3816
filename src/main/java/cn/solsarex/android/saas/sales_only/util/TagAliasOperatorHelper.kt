/*
 * Registers and removes the user's push alias through JPush. It saves the request sequence in
 * shared preferences so that setDeleteAlias can reuse it after setInPutAlias has run.
 */
package cn.solsarex.android.saas.sales_only.util

import cn.jpush.android.api.JPushInterface
import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import kotlin.random.Random

object TagAliasOperatorHelper {

    private var mInstance: TagAliasOperatorHelper? = null

    //推送用户别名设置
    val instance: TagAliasOperatorHelper
        get() {
            if (mInstance == null) {
                synchronized(TagAliasOperatorHelper::class.java) {
                    if (mInstance == null)
                        // instance always resolves to the object itself.
                        mInstance = this@TagAliasOperatorHelper
                }
            }
            return mInstance!!
        }

    fun setInPutAlias() {
        // The generator is rebuilt with the fixed seed 1000 on each call, so each call draws the
        // same number in 100000..899999.
        val rand = Random(1000)
        val app = if (AppUtils.isDebug()) "0" else "1"
        val alias = app + "_4_" + SpUtils.getString(
            "sp_shop_id"
        ) + "_" +
                SpUtils.getString("sp_user_id")
        val sequence = rand.nextInt(100000, 900000)
        JPushInterface.setAlias(SaasSalesApp.mContext, sequence, alias)
        SpUtils.put("sp_jpush_sequence", sequence)
    }

    fun setDeleteAlias() {
        val sequence = SpUtils.getInt("sp_jpush_sequence")
        JPushInterface.deleteAlias(SaasSalesApp.mContext, sequence)
    }
}
