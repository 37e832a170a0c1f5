/*
 * Keeps two URL strings read from the "action" and "check" JSON keys, and writes them to a Parcel
 * with urlAction before checkAction.
 */
package com.norneno.data.dto.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Url() : Parcelable {
    @SerializedName("action") var urlAction: String? = null
    @SerializedName("check") var checkAction: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(urlAction)
        parcel.writeString(checkAction)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Url> {
        override fun createFromParcel(parcel: Parcel): Url {
            return Url(parcel)
        }

        override fun newArray(size: Int): Array<Url?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * This constructor, used by CREATOR, must read the strings in that same order, or the two
     * values come back swapped.
     */
    constructor(parcel: Parcel) : this() {
        urlAction = parcel.readString()
        checkAction = parcel.readString()
    }

}
