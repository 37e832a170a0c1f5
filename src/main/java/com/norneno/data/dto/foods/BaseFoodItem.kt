/*
 * Holds a Gson-mapped item count with a private setter, so it changes only through these methods.
 */
package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName

abstract class BaseFoodItem {

    @SerializedName("count")
    var count = 0
        private set

    fun clearCount() {
        count = 0
    }

    fun incCount() {
        count++
    }

    /**
     * Never lowers count below zero.
     */
    open fun decCount() {
        if (count > 0) count--
    }

    fun setFoodCount(count: Int) {
        this.count = count
    }
}
