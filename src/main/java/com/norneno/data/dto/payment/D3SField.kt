/*
 * Groups two Gson-filled lists of Field, under the JSON keys "success" and "fail", and carries
 * them through a Parcel using the CREATOR of Field.
 */
package com.norneno.data.dto.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class D3SField() : Parcelable {
    @SerializedName("success") var successFields: List<Field>? = null
    @SerializedName("fail") var failFields: List<Field>? = null

        /**
         * createTypedArrayList reads the lists in the same order writeTypedList wrote them, and a
         * list written as null comes back as null.
         */
        constructor(parcel: Parcel) : this() {
        successFields = parcel.createTypedArrayList(Field)
        failFields = parcel.createTypedArrayList(Field)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(successFields)
        parcel.writeTypedList(failFields)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<D3SField> {
        override fun createFromParcel(parcel: Parcel): D3SField {
            return D3SField(parcel)
        }

        override fun newArray(size: Int): Array<D3SField?> {
            return arrayOfNulls(size)
        }
    }

}
