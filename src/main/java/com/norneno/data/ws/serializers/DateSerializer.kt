package com.norneno.data.ws.serializers

import com.norneno.domain.date.DateFormatter
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Date

class DateSerializer : JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Both directions use this one pattern, so the server's text must match it exactly. Requests
     * are read on several threads at once, and a SimpleDateFormat is not safe among them: one
     * thread uses it at a time.
     */
    private val formatter by lazy { DateFormatter("yyyy-MM-dd HH:mm:ss") }

    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(synchronized(formatter) { formatter.format(src) })
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
        // Text that fails to parse becomes the current time, not an error. A bad value then looks
        // like "now".
        return synchronized(formatter) { formatter.parse(json.asString) } ?: Date()
    }
}
