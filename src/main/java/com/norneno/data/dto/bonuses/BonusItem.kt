/*
 * Carries a dish's two bonus flags between screens, as a Parcel or as a Serializable.
 */
package com.norneno.data.dto.bonuses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Whether a dish earns bonuses and whether bonuses can pay for it. */
data class BonusItem(
    @SerializedName("accrual") val accrual: Boolean?,
    @SerializedName("withdraw") val withdraw: Boolean?
) : Parcelable, Serializable {

    /**
     * Reads the values in the order writeToParcel writes them, accrual then withdraw; a null
     * written by writeValue reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(accrual)
        parcel.writeValue(withdraw)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it unparcels.
     */
    companion object CREATOR : Parcelable.Creator<BonusItem> {
        override fun createFromParcel(parcel: Parcel) = BonusItem(parcel)

        override fun newArray(size: Int): Array<BonusItem?> = arrayOfNulls(size)
    }
}
