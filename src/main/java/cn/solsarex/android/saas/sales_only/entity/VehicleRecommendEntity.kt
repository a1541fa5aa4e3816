/*
 * Holds one nullable CityCarNewEntity, null until a value is assigned.
 */
package cn.solsarex.android.saas.sales_only.entity

class VehicleRecommendEntity {
    var vehicle: CityCarNewEntity? = null
}
