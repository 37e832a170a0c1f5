/*
 * Holds one success flag and one status string from JSON, and moves them through a Parcel in a
 * fixed order: the flag first, then the status.
 */
package com.norneno.data.dto.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Field() : Parcelable {
    @SerializedName("success") var success: Boolean? = null
    @SerializedName("status") var status: String? = null

    constructor(parcel: Parcel) : this() {
        // readValue restores the Boolean written by writeValue and keeps null as null, while the
        // safe cast leaves success null if any other type comes back.
        success = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        status = parcel.readString()
    }

    override fun toString(): String {
        return "Success: $success Status: $status"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(success)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Field> {
        override fun createFromParcel(parcel: Parcel): Field {
            return Field(parcel)
        }

        override fun newArray(size: Int): Array<Field?> {
            return arrayOfNulls(size)
        }
    }

}
