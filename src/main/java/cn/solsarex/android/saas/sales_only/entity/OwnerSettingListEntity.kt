/*
 * A ListData of OwnerSettingEntity items that adds nothing of its own.
 */
package cn.solsarex.android.saas.sales_only.entity

class OwnerSettingListEntity : ListData<OwnerSettingEntity>()
