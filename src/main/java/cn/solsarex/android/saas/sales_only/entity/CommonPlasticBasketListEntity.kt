/*
 * Specializes ListData to CommonPlasticBasketEntity and adds no members.
 */
package cn.solsarex.android.saas.sales_only.entity

class CommonPlasticBasketListEntity : ListData<CommonPlasticBasketEntity>()
