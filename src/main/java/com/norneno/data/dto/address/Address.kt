/*
 * Holds one delivery address that Gson fills from snake_case JSON keys and that Android components
 * pass around as a Parcelable. The secondary constructor reads the fields back in exactly the
 * order writeToParcel writes them, so the two must always change together. getData and setData let
 * form code keyed by TextDataModelName read and write the editable text fields. Of the remaining
 * fields, id, districtId, districtName, action and addressId have no key there and are reached
 * only through their properties.
 */
package com.norneno.data.dto.address

import android.os.Parcel
import android.os.Parcelable
import app.core.utils.ResourceUtils
import com.norneno.data.dto.textdata.TextDataModelName
import com.google.gson.annotations.SerializedName

data class Address(
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("district_id")
        var districtId: Int? = null,
        @SerializedName("district_name")
        var districtName: String? = null,
        @SerializedName("zip_code")
        var zipCode: String? = null,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("type")
        var type: AddressType? = null,
        @SerializedName("street")
        var street: String? = null,
        @SerializedName("home")
        var home: String? = null,
        @SerializedName("housing")
        var housing: String? = null,
        @SerializedName("entrance")
        var entrance: String? = null,
        @SerializedName("entrance_code")
        var entranceCode: String? = null,
        @SerializedName("floor")
        var floor: String? = null,
        @SerializedName("apartment")
        var apartment: String? = null,
        var action: String? = null,
        @SerializedName("address_id")
        var addressId: Int? = null,
        @SerializedName("address_line_1")
        var addressLine1: String? = null,
        @SerializedName("address_line_2")
        var addressLine2: String? = null
) : Parcelable {
    /**
     * Rebuilds an address from a parcel, and each read must sit at the same position as its
     * matching write. If one read shifts, values land in the wrong fields or the nullable Ints
     * come back mistyped.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
        parcel.readString()?.let {
            // The type travels as its enum name, so an unrecognized name yields a null type
            // instead of throwing.
            try {
                AddressType.valueOf(it)
            } catch (e: Exception) {
                null
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Returns the field for a form key, and a null key or a key not listed here yields null.
     */
    fun getData(name: TextDataModelName?): String? = when (name) {
        TextDataModelName.ADDRESS_NAME -> this.name
        // Returns the enum name, for example HOME, and falls back to HOME when no type is set.
        TextDataModelName.ADDRESS_TYPE -> this.type?.toString() ?: AddressType.HOME.toString()
        TextDataModelName.STREET -> this.street
        TextDataModelName.HOME -> this.home
        TextDataModelName.HOUSING -> this.housing
        TextDataModelName.ENTRANCE -> this.entrance
        TextDataModelName.ENTRANCE_CODE -> this.entranceCode
        TextDataModelName.FLOOR -> this.floor
        TextDataModelName.APARTMENT -> this.apartment
        TextDataModelName.ZIP_CODE -> this.zipCode
        TextDataModelName.ADDRESS_LINE_1 -> this.addressLine1
        TextDataModelName.ADDRESS_LINE_2 -> this.addressLine2
        else -> null
    }

    /**
     * Writes a form value into the matching field, while a null or unlisted key changes nothing.
     */
    fun setData(name: TextDataModelName?, value: String?) {
        when (name) {
            TextDataModelName.ADDRESS_NAME -> this.name = value
            // Matches the text against each type's localized description, so text equal to the
            // address_type_work string sets WORK, while null or any unmatched text sets HOME.
            TextDataModelName.ADDRESS_TYPE -> this.type = value.let { data -> AddressType.values().find { ResourceUtils.getString(it.descriptionInt) == data } } ?: AddressType.HOME
            TextDataModelName.STREET -> this.street = value
            TextDataModelName.HOME -> this.home = value
            TextDataModelName.HOUSING -> this.housing = value
            TextDataModelName.ENTRANCE -> this.entrance = value
            TextDataModelName.ENTRANCE_CODE -> this.entranceCode = value
            TextDataModelName.FLOOR -> this.floor = value
            TextDataModelName.APARTMENT -> this.apartment = value
            TextDataModelName.ZIP_CODE -> this.zipCode = value
            TextDataModelName.ADDRESS_LINE_1 -> this.addressLine1 = value
            TextDataModelName.ADDRESS_LINE_2 -> this.addressLine2 = value
            else -> {}
        }
    }

    /**
     * Nullable Ints go through writeValue so that null survives, and strings follow in the order
     * the parcel constructor reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(districtId)
        parcel.writeString(districtName)
        parcel.writeString(zipCode)
        parcel.writeString(name)
        // Stores the enum name rather than the JSON value, so COUNTRY_HOUSE travels as
        // COUNTRY_HOUSE, not country_house.
        parcel.writeString(type?.name)
        parcel.writeString(street)
        parcel.writeString(home)
        parcel.writeString(housing)
        parcel.writeString(entrance)
        parcel.writeString(entranceCode)
        parcel.writeString(floor)
        parcel.writeString(apartment)
        parcel.writeString(action)
        parcel.writeValue(addressId)
        parcel.writeString(addressLine1)
        parcel.writeString(addressLine2)

    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds it as the static creator the Parcelable
     * contract requires.
     */
    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }


}
