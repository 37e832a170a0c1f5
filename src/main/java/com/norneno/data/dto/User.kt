/*
 * A mutable holder for the sender, recipient, discount, promo and comment values and an address.
 * getData and setData map a TextDataModelName key to one of these properties. Keys for address
 * parts read and write through the address object, so they only take effect while address is
 * non-null. clear resets address to a fresh Address, not to null, so those keys keep working after
 * a reset.
 */
package com.norneno.data.dto

import com.norneno.data.dto.address.Address
import com.norneno.data.dto.textdata.TextDataModelName

data class User(
    var name: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var recipientName: String? = null,
    var recipientPhone: String? = null,
    var discount: String? = null,
    var promoCode: String? = null,
    var comment: String? = null,
    var address: Address? = Address()
) {
    /**
     * Declared outside the constructor, so the data class equals, hashCode, copy and toString
     * ignore it, and clear leaves it unchanged.
     */
    var paymentTypeId: String? = null

    fun clear() {
        name = null
        phone = null
        email = null
        recipientName = null
        recipientPhone = null
        discount = null
        promoCode = null
        comment = null
        // A new Address instead of null keeps the address-key branches of getData and setData
        // working after clear.
        address = Address()
    }

    /**
     * Returns null for a null key, for any key without a branch (promoCode has none), or for an
     * address key while address is null.
     */
    fun getData(dataModelName: TextDataModelName?): String? {
        var data: String? = null
        when (dataModelName) {
            TextDataModelName.SENDER_NAME -> data = name
            TextDataModelName.SENDER_PHONE -> data = phone
            TextDataModelName.SENDER_EMAIL -> data = email
            TextDataModelName.RECIPIENT_NAME -> data = recipientName
            TextDataModelName.RECIPIENT_PHONE -> data = recipientPhone
            TextDataModelName.ZIP_CODE -> data = address?.zipCode
            TextDataModelName.STREET -> data = address?.street
            TextDataModelName.HOME -> data = address?.home
            TextDataModelName.HOUSING -> data = address?.housing
            TextDataModelName.ENTRANCE -> data = address?.entrance
            TextDataModelName.ENTRANCE_CODE -> data = address?.entranceCode
            TextDataModelName.FLOOR -> data = address?.floor
            TextDataModelName.APARTMENT -> data = address?.apartment
            TextDataModelName.DISCOUNT -> data = discount
            TextDataModelName.COMMENT -> data = comment
            TextDataModelName.ADDRESS_LINE_1 -> data = address?.addressLine1
            TextDataModelName.ADDRESS_LINE_2 -> data = address?.addressLine2
            else -> {}
        }
        return data
    }

    /**
     * Mirrors getData. A null key or a key without a branch changes nothing. Values for address
     * keys are dropped without notice while address is null, and promoCode cannot be set here.
     */
    fun setData(
        dataModelName: TextDataModelName?,
        value: String?
    ) {
        when (dataModelName) {
            TextDataModelName.SENDER_NAME -> name = value
            TextDataModelName.SENDER_PHONE -> phone = value
            TextDataModelName.SENDER_EMAIL -> email = value
            TextDataModelName.RECIPIENT_NAME -> recipientName = value
            TextDataModelName.RECIPIENT_PHONE -> recipientPhone = value
            TextDataModelName.ZIP_CODE -> address?.zipCode = value
            TextDataModelName.STREET -> address?.street = value
            TextDataModelName.HOME -> address?.home = value
            TextDataModelName.HOUSING -> address?.housing = value
            TextDataModelName.ENTRANCE -> address?.entrance = value
            TextDataModelName.ENTRANCE_CODE -> address?.entranceCode = value
            TextDataModelName.FLOOR -> address?.floor = value
            TextDataModelName.APARTMENT -> address?.apartment = value
            TextDataModelName.COMMENT -> comment = value
            TextDataModelName.DISCOUNT -> discount = value
            TextDataModelName.ADDRESS_LINE_1 -> address?.addressLine1 = value
            TextDataModelName.ADDRESS_LINE_2 -> address?.addressLine2 = value
            else -> {}
        }
    }
}
