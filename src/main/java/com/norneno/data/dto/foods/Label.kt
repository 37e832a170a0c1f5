/*
 * Holds a label with an id, a name, and text and background colours stored as hex strings without
 * a leading '#'. Gson maps it from JSON, and it moves through parcels in the order id, name, text
 * colour, background colour. The colour getters add the '#' before Color.parseColor. Unparseable
 * text colour falls back to white. getBgColorInt lets the IllegalArgumentException from
 * Color.parseColor reach its caller.
 */
package com.norneno.data.dto.foods

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Label(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("text_color")
    private val textColor: String,
    @SerializedName("background_color")
    private val bgColor: String
) : Serializable, Parcelable, Cloneable {

    /**
     * Null strings from the parcel become "", since every property is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(textColor)
        parcel.writeString(bgColor)
    }

    /**
     * A shallow copy is enough, because every property is a val of type Int or String.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Label {
        return super.clone() as Label
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, "FF0000" is parsed as "#FF0000".
     */
    fun getBgColorInt(): Int {
        return Color.parseColor("#$bgColor")
    }

    fun getTextColorInt(): Int {
        return try {
            Color.parseColor("#$textColor")
        } catch (e: IllegalArgumentException) {
            Color.parseColor("#FFFFFF")
        }
    }

    /**
     * Two labels are equal only when all four properties match, including both colour strings.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Label) return false

        if (id != other.id) {
            return false
        }

        if (name != other.name) {
            return false
        }

        if (textColor != other.textColor) {
            return false
        }

        if (bgColor != other.bgColor) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + textColor.hashCode()
        result = 31 * result + bgColor.hashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<Label> {
        override fun createFromParcel(parcel: Parcel): Label {
            return Label(parcel)
        }

        override fun newArray(size: Int): Array<Label?> {
            return arrayOfNulls(size)
        }
    }
}
