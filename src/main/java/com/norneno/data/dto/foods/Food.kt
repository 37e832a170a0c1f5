/*
 * Holds one food item as parsed by Gson and carries it between Android components through a
 * Parcel. The user's selection is kept as a position into parameters, and a SparseIntArray stores
 * a selected count for each parameter id. Count operations always act on the currently chosen
 * parameter. The parcel constructor reads values in exactly the order writeToParcel writes them,
 * so the two must change together.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseIntArray

import app.core.utils.readIntSparseArray
import app.core.utils.writeIntSparseArray

import com.norneno.data.dto.Image
import com.norneno.data.dto.bonuses.BonusItem
import com.norneno.presentation.base.view.list.items.UniqueParameterHolder

import com.google.gson.annotations.SerializedName

/**
 * Food DTO
 */
data class Food(
    var index: Int = 0,
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("parameters")
    var parameters: List<FoodParameter>? = null,
    @SerializedName("category_id")
    var categoryId: Int = 0,
    @SerializedName("description")
    val description: String = "",
    @SerializedName("recommend")
    val recommend: Boolean = false,
    @SerializedName("popular_order")
    val popularOrder: Int = 0,
    @SerializedName("images")
    var image: Image? = null,
    @SerializedName("labels_ids")
    var labelsId: List<Int>? = null,
    @SerializedName("cart_settings")
    val cartSettings: CartSettings? = null,
    @SerializedName("bonuses_settings")
    val bonuses: BonusItem? = null,
    @SerializedName("published")
    val published: Boolean = true

) : Parcelable, UniqueParameterHolder {

    var fuzzyDistance: Int = 0

    var labels: List<Label> = ArrayList()

    /**
     * Clamps a stale position into range before indexing, so position 5 with three parameters
     * becomes 2. This needs parameters to be non-null and non-empty. The setter leaves the
     * position unchanged when the value is not in the list.
     */
    var chosenParameter: FoodParameter
        get() {
            if (chosenParameterPosition < 0) chosenParameterPosition = 0
            if (chosenParameterPosition >= parameters!!.size)
                chosenParameterPosition = parameters!!.size - 1

            return parameters!![chosenParameterPosition]
        }
        set(value) {
            val position = parameters!!.indexOf(value)
            if (position >= 0) chosenParameterPosition = position
        }

    // selected count per parameter id
    private var parameterCountArray = SparseIntArray()


    var modifierCount = 0

    var chosenParameterPosition = 0

    val chosenParameterId: Int
        get() = chosenParameter.parameterId

    /**
     * Reads and writes the count for the chosen parameter's id. An id that has never been set
     * reads as 0, the SparseIntArray default.
     */
    var parameterCount: Int
        get() = parameterCountArray.get(chosenParameterId)
        set(value) {
            parameterCountArray.put(chosenParameterId, value)
        }

    override val uniqueParameter: Int
        get() = id


    /**
     * published is never written to the parcel, so an unparceled Food always gets true. A missing
     * labels array gives a null list.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.createTypedArrayList(FoodParameter.CREATOR),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readParcelable(Image::class.java.classLoader),
        parcel.createIntArray()?.toList(),
        parcel.readParcelable(CartSettings::class.java.classLoader),
        parcel.readParcelable(BonusItem::class.java.classLoader),
        true
    ) {
        // These values sit after the constructor fields in the parcel, in the same order as the
        // last four writes in writeToParcel.
        modifierCount = parcel.readInt()
        labels = parcel.createTypedArrayList(Label)?: arrayListOf()
        chosenParameterPosition = parcel.readInt()
        parameterCountArray = parcel.readIntSparseArray()
    }

    fun clearParameterCount(){
        parameterCountArray.clear()
    }
    /**
     * The count never drops below zero. A count of 0 is left as is, without writing a new entry.
     */
    fun decParameterCount() {
        val count = parameterCountArray.get(chosenParameterId)
        if (count > 0) parameterCountArray.put(chosenParameterId, count - 1)

    }

    fun incParameterCount() {
        parameterCountArray.put(chosenParameterId, parameterCount + 1)
    }

    /**
     * A null parameters list gives false.
     */
    fun isAnyParameterHaveModifier() = parameters?.any { it.isHaveModifiers() } ?: false
    fun isChosenParameterWithModifiers() = chosenParameter.getModifiersCount() > 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeTypedList(parameters)
        parcel.writeInt(categoryId)
        parcel.writeString(description)
        parcel.writeByte(if (recommend) 1 else 0)
        parcel.writeInt(popularOrder)
        parcel.writeParcelable(image, flags)
        // A null labelsId is written as an empty array, so it comes back as an empty list rather
        // than null.
        val ids = labelsId?.toIntArray() ?: intArrayOf()
        parcel.writeIntArray(ids)
        parcel.writeParcelable(cartSettings, flags)
        parcel.writeParcelable(bonuses, flags)
        parcel.writeInt(modifierCount)
        parcel.writeTypedList(labels)
        parcel.writeInt(chosenParameterPosition)
        parcel.writeIntSparseArray(parameterCountArray)
    }

    override fun describeContents() = 0


    /**
     * Android finds this companion by the name CREATOR to rebuild Food instances and arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Food> {

        override fun createFromParcel(parcel: Parcel): Food = Food(parcel)

        override fun newArray(size: Int): Array<Food?> = arrayOfNulls(size)

    }
}
