/*
 * Gson model for the about-info text and the social network block, both nullable.
 */
package com.norneno.data.dto.about

import com.google.gson.annotations.SerializedName

data class About(@SerializedName("information") val information: String?,
                 @SerializedName("social_networks") val socialNetwork: SocialNetwork?)
