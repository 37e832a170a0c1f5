package com.norneno.data.ws.serializers

import com.norneno.data.dto.FieldError
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/*
{
  "user_id": ["User Id already taken"],
  "email": ["Incorrect email", "There is account with this email"],
  "address.street":  ["Unknown street"],
  "address.house": ["Unknown house"],
  "data": [{"profit":["Comment missed"]},{"profit":["Comment missed"]},{"profit":["Comment missed"]},{"profit":["Financial provisioning is over"]}],
  "phone": ["Incorrect format. Phone can be written in the following format: +7 (999) 99-99-99"]
}
 */

class FieldErrorSerializer : JsonDeserializer<FieldError> {

    /**
     * Parsing goes through this separate instance rather than the context. The context would hand
     * FieldError straight back to this deserializer.
     */
    private val gson = GsonBuilder().apply {
        setLenient()
    }.create()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FieldError? {
        // Arrays, strings and other non-objects give null instead of throwing.
        if (json !is JsonObject) return null
        return gson.fromJson(json, typeOfT)
    }
}
