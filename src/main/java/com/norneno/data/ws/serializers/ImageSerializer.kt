/*
 * Reads an Image from a JSON object through its own Gson instance.
 */
package com.norneno.data.ws.serializers

import com.norneno.data.dto.Image
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/*
{
  "image2": [ image2-md.jpg, image2-sm.jpg ],
  "image3": [ image3-lg.jpg, image3-md.jpg, image3-sm.jpg ]
}
 */

class ImageSerializer : JsonDeserializer<Image> {

    /**
     * Having no adapters registered, this instance maps fields by reflection and never re-enters
     * this deserializer, which context.deserialize for the same type would do.
     */
    private val gson = GsonBuilder().apply {
        setLenient()
    }.create()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Image? {
        if (json !is JsonObject) return null
        return gson.fromJson(json, typeOfT)
    }
}
