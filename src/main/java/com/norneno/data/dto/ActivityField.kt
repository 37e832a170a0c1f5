/*
 * Gson maps the snake_case JSON values to these constants, and the enum is Java Serializable.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

enum class ActivityField : Serializable {

    @SerializedName("flowers")
    FLOWERS,

    @SerializedName("food_and_drink")
    FOOD_AND_DRINK,

    @SerializedName("other")
    OTHER
}
