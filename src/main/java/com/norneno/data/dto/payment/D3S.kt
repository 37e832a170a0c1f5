/*
 * Holds a Url and a D3SField, filled by Gson from the "urls" and "fields" keys. It passes them
 * between Android components as a Parcelable by nesting each child's own parcel form.
 */
package com.norneno.data.dto.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class D3S() : Parcelable {
    @SerializedName("urls")
    var url: Url? = null

    @SerializedName("fields")
    var fields: D3SField? = null

    /**
     * Reads must follow the write order in writeToParcel, url first and then fields, and either
     * one may be null.
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readParcelable(Url::class.java.classLoader)
        fields = parcel.readParcelable(D3SField::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(url, flags)
        parcel.writeParcelable(fields, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<D3S> {
        override fun createFromParcel(parcel: Parcel): D3S {
            return D3S(parcel)
        }

        override fun newArray(size: Int): Array<D3S?> {
            return arrayOfNulls(size)
        }
    }
}
