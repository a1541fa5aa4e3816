/*
 * Carries one goods category that can be passed between Android components through a Parcel. The
 * constructor reads the three strings in the same order that writeToParcel writes them.
 */
package cn.solsarex.android.saas.sales_only.entity.duomai

import android.os.Parcel
import android.os.Parcelable

class GoodCategory(parcel: Parcel) : Parcelable{
    var category_id: String? = null
    var name: String? = null
    var state: String? = null

    /**
     * This selection flag is not written to the parcel, so it always comes back as false after
     * unparceling.
     */
    var select = false

    init {
        category_id = parcel.readString()
        name = parcel.readString()
        state = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category_id)
        parcel.writeString(name)
        parcel.writeString(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoodCategory> {
        override fun createFromParcel(parcel: Parcel): GoodCategory {
            return GoodCategory(parcel)
        }

        override fun newArray(size: Int): Array<GoodCategory?> {
            return arrayOfNulls(size)
        }
    }
}
