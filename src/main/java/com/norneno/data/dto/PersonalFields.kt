/*
 * Sections whose headings come from string resources through getDescription, which each constant
 * overrides. Only SENDER uses isContact, choosing the contact label or the sender label. Five
 * constants have SerializedName values for Gson. COMMON_INFORMATION, BASKET and HISTORY_OPERATION
 * have none, so Gson matches them by their constant names.
 */
package com.norneno.data.dto

import com.NorneNo.KurskMakPizza.R
import com.google.gson.annotations.SerializedName

enum class PersonalFields {
    COMMON_INFORMATION {
        override fun getDescription(isContact: Boolean): Int =
                R.string.history_details_common_information
    },
    @SerializedName("sender")
    SENDER {
        override fun getDescription(isContact: Boolean): Int =
                if (isContact) R.string.personal_info_contact else R.string.personal_info_sender
    },
    @SerializedName("recipient")
    RECIPIENT {
        override fun getDescription(isContact: Boolean): Int = R.string.personal_info_recipient
    },
    @SerializedName("address")
    ADDRESS {
        override fun getDescription(isContact: Boolean): Int = R.string.personal_info_delivery_address
    },
    @SerializedName("additional")
    ADDITIONAL {
        override fun getDescription(isContact: Boolean): Int = R.string.personal_info_additional
    },
    @SerializedName("prepayment")
    PREPAYMENT {
        override fun getDescription(isContact: Boolean): Int = R.string.personal_info_pre_payment
    },
    BASKET {
        override fun getDescription(isContact: Boolean): Int =
                R.string.history_details_basket
    },
    HISTORY_OPERATION {
        override fun getDescription(isContact: Boolean): Int =
                R.string.history_details_history_operation
    };

    /**
     * The default of false is set on the abstract declaration, and the overrides inherit it, so
     * calling getDescription with no argument gives SENDER the sender label.
     */
    abstract fun getDescription(isContact: Boolean = false): Int
}
