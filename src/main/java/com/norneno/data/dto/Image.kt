/*
 * Holds image URLs in three layouts. They are written to a Parcel in the order portrait,
 * landscape, original, and the Parcel constructor reads them back in that order.
 */
package com.norneno.data.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Image(
        @SerializedName("portrait")
        val portrait: String? = null,
        @SerializedName("landscape")
        val landscape: String? = null,
        @SerializedName("original")
        val original: String? = null
) : Parcelable {

    /**
     * Null strings come back as "", so a null URL becomes empty after a Parcel round trip.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: ""
    )

    /**
     * Returns the first non-empty of original and then portrait, or otherwise landscape as it is.
     * For example, original "" with portrait "p.jpg" gives "p.jpg".
     */
    fun getOriginalImage(): String? = when {
        !original.isNullOrEmpty() -> original
        !portrait.isNullOrEmpty() -> portrait
        else -> landscape
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(portrait)
        parcel.writeString(landscape)
        parcel.writeString(original)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Image> {

        override fun createFromParcel(parcel: Parcel): Image =
                Image(parcel)

        override fun newArray(size: Int): Array<Image?> =
                arrayOfNulls(size)
    }
}
