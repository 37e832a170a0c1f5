/*
 * Converts a week of working hours between AboutWorkTime and a JSON object keyed "1" to "7", with
 * one TimePeriod string per day. Writing indexes the days list and reading builds a new list in
 * key order, so list position 0 always matches key "1".
 */
package com.norneno.data.ws.serializers

import com.norneno.data.dto.about.AboutWorkTime
import com.norneno.data.dto.delivery.TimePeriod
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/*
{
  "1": "10:00 - 14:00",
  "2": "08:00 - 23:00",
  "3": "08:00 - 15:00, 16:00 - 23:00",
  "4": "14:00 - 20:00, 21:00 - 23:00",
  "5": "08:00 - 14:00, 20:00 - 23:00",
  "6": "12:00 - 22:00",
  "7": "10:00 - 12:00, 13:00 - 20:00"
}
 */

class AboutWorkTimeWeekSerializer : JsonSerializer<AboutWorkTime>, JsonDeserializer<AboutWorkTime> {
    /**
     * Writes days[0] through days[6] under keys "1" to "7". days must hold at least seven entries,
     * or indexing throws; null days write an empty object.
     */
    override fun serialize(src: AboutWorkTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement = JsonObject().apply {
        val days = src.days ?: return@apply
        val start = 1
        val end = 7
        (start..end).forEach { day ->
            add(day.toString(), JsonPrimitive(days[day - 1].toString()))
        }
    }

    /**
     * Each key must be present with a string value, because a missing key leaves a null primitive
     * that throws on asString. For example, key "3" with "08:00 - 15:00, 16:00 - 23:00" becomes
     * the third list element.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AboutWorkTime {
        val obj = json.asJsonObject
        val start = 1
        val end = 7
        return (start..end).map { day ->
            obj.getAsJsonPrimitive(day.toString())
        }.map {
            TimePeriod(it.asString)
        }.run {
            AboutWorkTime(this)
        }
    }
}
