/*
 * Holds an enterprise's company_id and name and makes the object Parcelable. writeToParcel writes
 * company_id and then name, and the Parcel constructor, reached through CREATOR.createFromParcel,
 * reads them back.
 */
package cn.solsarex.android.saas.sales_only.entity

import android.os.Parcel
import android.os.Parcelable

class EnterpriseEntity() : Parcelable {
    /**
     * company_id : 23
     * name
     */

    var company_id: String? = null
    var name: String? = null

    /**
     * Reads must stay in the same order as the writes in writeToParcel, or the name would land in
     * company_id.
     */
    constructor(parcel: Parcel) : this() {
        company_id = parcel.readString()
        name = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(company_id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EnterpriseEntity> {
        override fun createFromParcel(parcel: Parcel): EnterpriseEntity {
            return EnterpriseEntity(parcel)
        }

        override fun newArray(size: Int): Array<EnterpriseEntity?> {
            return arrayOfNulls(size)
        }
    }
}
