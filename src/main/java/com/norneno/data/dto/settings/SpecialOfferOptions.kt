/*
 * Two nullable flags mapped by Gson; a missing JSON key leaves that flag null.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

data class SpecialOfferOptions(
    @SerializedName("separate_section") val offersAsSeparateSection: Boolean?,
    @SerializedName("title_in_catalog") val showTitleMenu: Boolean?
)
