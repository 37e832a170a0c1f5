package app.core.data.model.address

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address

/** The client's addresses and the fields an address has. */
class AddressesResponse(
    @SerializedName("addresses") val addresses: List<Address>,
    @SerializedName("fields") val fields: List<TextData>
)
