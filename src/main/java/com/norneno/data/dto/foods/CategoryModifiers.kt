/*
 * Describes a group of modifiers with selection rules (required flag, select type, minimum and
 * maximum). Gson reads it from JSON, and it is passed between components as a Parcelable. It plugs
 * into adapter diffing through DiffItem, using id as the diff id and hashCode as the content hash.
 * equals and hashCode are written by hand, and clone also copies the modifier list.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable

import com.norneno.presentation.base.adapter.diff.DiffItem
import com.google.gson.annotations.SerializedName

data class CategoryModifiers(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("modifiers") var modifiers: List<Modifier>?,
    @SerializedName("required") val isRequired: Boolean,
    @SerializedName("type") val selectType: SelectType,
    @SerializedName("minimum") val minimumCount: Int,
    @SerializedName("maximum") val maximumCount: Int
) : Cloneable, Parcelable, DiffItem {

    override fun getDiffId(): Int = id

    /**
     * hashCode covers every field, so a change to any field, including a modifier, usually gives a
     * new hash for the diff.
     */
    override fun getHash(): Int = hashCode()

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        // Summing modifier hashes makes this term ignore list order, while equals compares the
        // lists in order; a null list adds 0.
        result = 31 * result + (modifiers?.sumOf { it.hashCode() } ?: 0)
        result = 31 * result + isRequired.hashCode()
        result = 31 * result + selectType.hashCode()
        result = 31 * result + minimumCount
        result = 31 * result + maximumCount
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CategoryModifiers

        if (id != other.id) return false
        if (name != other.name) return false
        if (modifiers != other.modifiers) return false
        if (isRequired != other.isRequired) return false
        if (selectType != other.selectType) return false
        if (minimumCount != other.minimumCount) return false
        if (maximumCount != other.maximumCount) return false

        return true
    }

    public override fun clone(): CategoryModifiers {
        return (super.clone() as CategoryModifiers).apply {
            // Requires a non-null modifier list, because !! throws otherwise. The copy gets its
            // own list built from cloned modifiers.
            modifiers = this@CategoryModifiers.modifiers!!.map(Modifier::clone).toList()
        }
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().orEmpty(),
        parcel.createTypedArrayList(Modifier.CREATOR),
        parcel.readByte() != 0.toByte(),
        try {
            // An unknown or missing name falls back to ALL_ONE instead of failing the read.
            SelectType.valueOf(parcel.readString().orEmpty())
        } catch (e: Exception) {
            SelectType.ALL_ONE
        },
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Writes the fields in exactly the order the Parcel constructor reads them, with selectType
     * stored as its enum name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeTypedList(modifiers)
        parcel.writeByte(if (isRequired) 1 else 0)
        parcel.writeString(selectType.name)
        parcel.writeInt(minimumCount)
        parcel.writeInt(maximumCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryModifiers> {
        override fun createFromParcel(parcel: Parcel): CategoryModifiers {
            return CategoryModifiers(parcel)
        }

        override fun newArray(size: Int): Array<CategoryModifiers?> {
            return arrayOfNulls(size)
        }
    }

}
