/*
 * Carries three Gson-mapped cart flags and passes them between Android components as a Parcelable.
 * writeToParcel stores each flag as one byte, 1 or 0. The Parcel constructor reads the flags back
 * in the same order, so the two must change together.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CartSettings(
    @SerializedName("minimum_sum")
    val minimumSum: Boolean,
    @SerializedName("discount")
    val discount:Boolean,
    @SerializedName("free_delivery")
    val freeDelivery: Boolean
) : Parcelable, Cloneable {
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    @Throws(CloneNotSupportedException::class)
    override fun clone(): CartSettings {
        // A shallow copy is enough because every field is an immutable Boolean.
        return super.clone() as CartSettings
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (minimumSum) 1 else 0)
        dest.writeByte(if (discount) 1 else 0)
        dest.writeByte(if (freeDelivery) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CartSettings> {
        override fun createFromParcel(parcel: Parcel) = CartSettings(parcel)

        override fun newArray(size: Int): Array<CartSettings?> = arrayOfNulls(size)
    }
}
