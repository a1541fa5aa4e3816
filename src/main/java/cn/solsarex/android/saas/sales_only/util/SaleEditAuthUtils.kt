/*
 * Reads the stored sale-editing permission record and tells whether each sale field may be edited.
 * createAuth returns that record, or a fully permitted one when none is stored.
 */
package cn.solsarex.android.saas.sales_only.util

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.SaleEditAuth

object SaleEditAuthUtils {

    private const val SP_SALE_EDIT_AUTH = "sp_sale_edit_auth"

    @JvmStatic
    val auth: SaleEditAuth?
        get() = SpUtils.get(SP_SALE_EDIT_AUTH, SaleEditAuth::class.java)

    fun packageFlag(): Boolean {
        // Only a stored "0" denies. With no record, auth is null, and null != "0" is true, so
        // every flag defaults to allowed.
        return auth?.packageAuth != "0"
    }

    fun weightFlag(): Boolean {
        return auth?.weightAuth != "0"
    }

    fun tareFlag(): Boolean {
        return auth?.tareAuth != "0"
    }

    fun priceFlag(): Boolean {
        return auth?.priceAuth != "0"
    }

    fun commissionFlag(): Boolean {
        return auth?.commissionAuth != "0"
    }

    fun amountFlag(): Boolean {
        return auth?.amountAuth != "0"
    }

    fun createAuth(): SaleEditAuth {
        var auth = auth
        if (auth == null) {
            auth = SaleEditAuth()
            auth.packageAuth = "1"
            auth.weightAuth = "1"
            auth.tareAuth = "1"
            auth.priceAuth = "1"
            auth.commissionAuth = "1"
            auth.amountAuth = "1"
        }
        return auth
    }
}
