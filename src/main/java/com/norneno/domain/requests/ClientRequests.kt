package com.norneno.domain.requests

import app.core.data.model.address.AddressesResponse
import com.norneno.data.dto.Client
import com.norneno.data.dto.address.Address

/** Saves the logged-in client's name and birthday (yyyy-MM-dd); answers the client. */
class ClientUpdateRequest(name: String?, birthday: String?) : BaseRequest<Client>("POST", "client", Client::class.java) {
    override val body: Any = mapOf("name" to name, "date_of_birth" to birthday)
}

/** The logged-in client's addresses and the fields an address has. */
class AddressesRequest : BaseRequest<AddressesResponse>("GET", "client/addresses", AddressesResponse::class.java)

/** Adds an address or updates one, as its action says; answers the addresses. */
class AddressSaveRequest(address: Address) :
    BaseRequest<AddressesResponse>("POST", "client/addresses", AddressesResponse::class.java) {
    override val body: Any = address
}
