/*
 * Reads a JSON object with "id" and "name" strings into FBSettings.
 */
package com.norneno.data.ws.serializers

import com.norneno.data.dto.settings.FBSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/*
{
    "id": "fb_id"
    "name": "fb_name"
}
 */

class FBSettingsSerializer : JsonDeserializer<FBSettings> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FBSettings? {
        // A non-object, such as JSON null or an array, gives null, while an object missing either
        // key throws on asString instead.
        if (json !is JsonObject) return null
        return FBSettings(
            id = json.getAsJsonPrimitive("id").asString,
            name = json.getAsJsonPrimitive("name").asString
        )
    }
}
