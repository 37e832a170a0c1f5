/*
 * Holds per-field validation messages for name, date of birth and gender, read from JSON by Gson
 * and carried in an Android Parcel. The writeToParcel method and the Parcel constructor must keep
 * the same order: name, dateOfBirth, then the gender constant's name.
 */
package com.norneno.data.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FieldError(
        @SerializedName("name")
        val name: String?,
        @SerializedName("date_of_birth")
        val dateOfBirth: String?,
        @SerializedName("gender")
        val gender: Gender?
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            try {
                // A null string becomes "", so valueOf throws and the catch returns null, which
                // restores an absent gender. An unknown name ends the same way.
                Gender.valueOf(parcel.readString() ?: "")
            } catch (throwable: Throwable) {
                null
            }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(dateOfBirth)
        parcel.writeString(gender?.name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FieldError> {

        override fun createFromParcel(parcel: Parcel): FieldError =
                FieldError(parcel)

        override fun newArray(size: Int): Array<FieldError?> =
                arrayOfNulls(size)
    }
}
