/*
 * Genders that Gson reads from "man" and "woman", each with a string resource used as its hint.
 */
package com.norneno.data.dto

import com.NorneNo.KurskMakPizza.R
import com.google.gson.annotations.SerializedName

enum class Gender(
    val hintRes: Int
) {

    @SerializedName("man")
    MAN(R.string.gender_man),

    @SerializedName("woman")
    WOMAN(R.string.gender_woman)
}
