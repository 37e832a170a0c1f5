/*
 * Holds one add-on option with an id, name and cost, plus a count from BaseFoodItem. The count is
 * part of equals and hashCode, so the same option with different counts compares unequal.
 * sameWithModifier matches by id alone. The parcel order is id, name, cost, count. FoodParameter
 * clones modifiers, through its groups, so each parameter keeps its own counts.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Modifier(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("cost")
    val cost: Double
) : BaseFoodItem(), Cloneable, Parcelable, Serializable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readDouble()
    ) {
        // The count is not a primary-constructor property, so it is restored after construction,
        // as the fourth value written.
        setFoodCount(parcel.readInt())
    }

    /**
     * Overridden to include count, because a data class's generated equals compares only
     * primary-constructor properties.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Modifier

        if (id != other.id) return false
        if (name != other.name) return false
        if (cost != other.cost) return false
        if (count != other.count) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + cost.hashCode()
        result = 31 * result + count
        return result
    }

    /**
     * Position 2, name "X" and count 3 give "2. X * 3". A count of 0 or 1 gives "2. X".
     */
    fun modifierDescription(position: Int): String {
        val description: String = position.toString() + ". " + name
        return if (count > 1) {
            "$description * $count"
        } else description
    }

    fun sameWithModifier(modifier: Modifier): Boolean {
        return modifier.id == id
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeDouble(cost)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Modifier {
        return super.clone() as Modifier
    }

    companion object CREATOR : Parcelable.Creator<Modifier> {
        override fun createFromParcel(parcel: Parcel): Modifier {
            return Modifier(parcel)
        }

        override fun newArray(size: Int): Array<Modifier?> {
            return arrayOfNulls(size)
        }
    }
}
