/*
 * Holds one priced variant of a food item: description, cost, old cost, bonuses and id. It also
 * holds its groups of modifiers. Gson maps it through @SerializedName, and Android passes it
 * between components as a Parcelable. The categoryModifiers setter clones each group on every
 * assignment, including the one made by clone(), so copies never share modifier groups. Selected
 * modifier counts feed into hashCode and sameWithParameter. decCount clears those counts once the
 * parameter's own count reaches zero.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import app.core.utils.ResourceUtils
import app.core.utils.isNotNullOrEmpty
import com.google.gson.annotations.SerializedName

class FoodParameter() : BaseFoodItem(), Cloneable, Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null modifiersGroupsId was
     * written as an empty array, so it comes back as an empty list, not null.
     */
    constructor(parcel: Parcel) : this() {
        description = parcel.readString()
        descriptionIndex = parcel.readInt()
        cost = parcel.readDouble()
        oldCost = parcel.readDouble()
        bonuses = parcel.readDouble()
        parameterId = parcel.readInt()
        modifiersGroupsId = parcel.createIntArray()?.toList()
        // This assignment goes through the setter, so the groups read from the parcel are cloned
        // once more.
        categoryModifiers = parcel.createTypedArrayList(CategoryModifiers)
    }

    @SerializedName("description")
    var description: String? = null

    @SerializedName("description_index")
    var descriptionIndex: Int = 0

    @SerializedName("cost")
    var cost: Double = 0.0

    @SerializedName("old_cost")
    var oldCost: Double = 0.0

    @SerializedName("bonuses")
    var bonuses: Double = 0.0

    @SerializedName("id")
    var parameterId: Int = 0

    @SerializedName("modifiers_groups_ids")
    var modifiersGroupsId: List<Int>? = null

    // Stores deep copies so that modifier counts are not shared between parameters
    var categoryModifiers: List<CategoryModifiers>? = null
        set(value) {
            // A null value stays null. Otherwise each group is replaced by its clone, so changing
            // counts here cannot touch groups held by the caller or by another parameter.
            field = value?.map { it.clone() }?.toList()
        }

    /**
     * Resets the count of every modifier in every group. It does nothing when there are no groups.
     * Each group must have a non-null modifiers list, or the !! throws.
     */
    fun clearModifiers() {
        if (!isHaveModifiers()) return

        val modifierList = ArrayList<Modifier>()

        categoryModifiers!!.forEach {
            modifierList.addAll(it.modifiers!!)
        }

        modifierList.forEach {
            it.clearCount()
        }
    }

    /**
     * After the base decrement, a count of zero drops all modifier selections, so a removed
     * parameter keeps no stale modifiers.
     */
    override fun decCount() {
        super.decCount()
        if (count == 0) {
            clearModifiers()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FoodParameter

        if (description != other.description) return false
        if (descriptionIndex != other.descriptionIndex) return false
        if (cost != other.cost) return false
        if (oldCost != other.oldCost) return false
        if (bonuses != other.bonuses) return false
        if (parameterId != other.parameterId) return false
        if (categoryModifiers != other.categoryModifiers) return false

        return true
    }

    /**
     * Looks up a string resource keyed by descriptionIndex, e.g. index 2 gives key
     * item_parameter_description_index_2. An empty lookup gives description, or "" when that is
     * null. Otherwise a null or empty description gives the lookup string alone, and description
     * "A" with lookup "B" gives "A B".
     */
    fun getFullDescription(): String {
        val descriptionIndexString = ResourceUtils.getString("item_parameter_description_index_$descriptionIndex")

        return if (descriptionIndexString.isEmpty()) {
            description ?: ""
        } else {
            if (description.isNullOrEmpty()) return descriptionIndexString else "$description $descriptionIndexString"
        }
    }

    /**
     * Sums counts over all modifiers of all groups, e.g. groups with counts [1, 2] and [3] give 6.
     * It has the same non-null modifiers precondition as clearModifiers.
     */
    fun getModifiersCount(): Int {
        if (!isHaveModifiers()) return 0

        var count = 0
        val modifierList = ArrayList<Modifier>()

        categoryModifiers!!.forEach {
            modifierList.addAll(it.modifiers!!)
        }

        modifierList.forEach {
            count += it.count
        }

        return count
    }

    /**
     * Adds the hashes of modifiers whose count is above zero. Unselected modifiers leave the
     * result unchanged, and addition makes group order irrelevant. Groups with a null modifiers
     * list are skipped.
     */
    fun getModifiersHash(): Int {
        var hash = 0
        categoryModifiers?.let { categoryModifiers ->
            val modifierList = ArrayList<Modifier>()

            categoryModifiers.forEach {
                modifierList.addAll(it.modifiers ?: listOf())
            }

            modifierList.asSequence().filter { it.count > 0 }.forEach {
                hash += it.hashCode()
            }
        }
        return hash
    }

    fun isHaveModifiers(): Boolean {
        return categoryModifiers.isNotNullOrEmpty()
    }

    /**
     * True when at least one group has isRequired set. It is false when there are no groups.
     */
    fun isRequiredModifiers(): Boolean {
        if (!isHaveModifiers()) return false

        return categoryModifiers?.any { it.isRequired } ?: false
    }

    /**
     * With no modifiers on either side, only the ids are compared. Modifiers on one side only, or
     * different ids, give false. Otherwise every pair of modifiers sharing an id must have equal
     * counts. Example: id 5 with count 1 here and count 2 there gives false. A modifier id found
     * on only one side is never checked.
     */
    fun sameWithParameter(parameter: FoodParameter): Boolean {
        if (!parameter.isHaveModifiers() && !this.isHaveModifiers()) return parameter.parameterId == this.parameterId

        if (this.isHaveModifiers() && !parameter.isHaveModifiers()) return false
        if (parameter.isHaveModifiers() && !this.isHaveModifiers()) return false
        if (this.parameterId != parameter.parameterId) return false

        val modifiersList1 = categoryModifiers?.let { categoryModifiers ->
            val modifierList = ArrayList<Modifier>()

            categoryModifiers.forEach {
                modifierList.addAll(it.modifiers ?: listOf())
            }

            modifierList
        }

        val modifiersList2 = parameter.categoryModifiers?.let { categoryModifiers ->
            val modifierList = ArrayList<Modifier>()

            categoryModifiers.forEach {
                modifierList.addAll(it.modifiers ?: listOf())
            }

            modifierList
        }

        var sameModifiers = true

        // Compares every modifier here with every modifier there, so the cost is the product of
        // the two list sizes.
        modifiersList1?.forEach { modifier1 ->
            modifiersList2?.forEach { modifier2 ->
                if (modifier1.id == modifier2.id && modifier1.count != modifier2.count) {
                    sameModifiers = false
                }
            }
        }

        return sameModifiers
    }

    /**
     * Includes getModifiersHash, so the hash changes whenever a selected modifier's count changes.
     * modifiersGroupsId takes no part in it or in equals.
     */
    override fun hashCode(): Int {
        var result = description?.hashCode() ?: 0
        result = 31 * result + descriptionIndex
        result = 31 * result + cost.hashCode()
        result = 31 * result + oldCost.hashCode()
        result = 31 * result + bonuses.hashCode()
        result = 31 * result + parameterId
        result = 31 * result + getModifiersHash()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeInt(descriptionIndex)
        parcel.writeDouble(cost)
        parcel.writeDouble(oldCost)
        parcel.writeDouble(bonuses)
        parcel.writeInt(parameterId)
        // A null list is written as an empty array, because createIntArray on the reading side
        // expects an array.
        parcel.writeIntArray(modifiersGroupsId?.toIntArray() ?: intArrayOf())
        parcel.writeTypedList(categoryModifiers)
    }

    /**
     * super.clone() makes a shallow copy. Assigning categoryModifiers then runs the setter, which
     * gives the copy its own cloned groups. The modifiersGroupsId reference is copied as is.
     */
    public override fun clone(): FoodParameter {
        val clone = super.clone() as FoodParameter

        clone.categoryModifiers = categoryModifiers

        return clone
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FoodParameter> {
        override fun createFromParcel(parcel: Parcel): FoodParameter {
            return FoodParameter(parcel)
        }

        override fun newArray(size: Int): Array<FoodParameter?> {
            return arrayOfNulls(size)
        }
    }
}
