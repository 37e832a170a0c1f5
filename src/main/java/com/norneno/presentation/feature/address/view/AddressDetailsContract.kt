/*
 * Declares what an address form view offers its presenter: a loading state, filling from an
 * existing address, submit and error callbacks, and the form fields to show.
 */
package com.norneno.presentation.feature.address.view

import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address
import com.norneno.presentation.base.view.LoadingView

interface AddressDetailsContract : LoadingView {

    fun fillAddress(address: Address)

    fun setListeners(
        onAddressSubmitted: (Address) -> Unit,
        onError: (String) -> Unit
    )

    fun setFields(fields: List<TextData>)

}
