/*
 * Converts a WorkTime to and from a Gson object with two optional parts: "splitted", where keys
 * "1" to "7" each hold an object whose "times" array lists that day's periods as strings, and
 * "glued", where the same keys each hold one period string. serialize writes a part only when its
 * list has exactly seven entries. deserialize turns a missing or non-object part into an empty
 * list. So a WorkTime with, say, six days comes back with an empty days list.
 */
package com.norneno.data.ws.serializers

import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.delivery.WorkTimeDay
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class WorkTimeWeekSerializer : JsonSerializer<WorkTime>, JsonDeserializer<WorkTime> {

    override fun serialize(src: WorkTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val days = src.days
        val daysGlued = src.daysGlued

        val map = JsonObject()

        if (days.size == 7) {
            val daysSplittedMap = JsonObject()
            // Key i holds list index i - 1, so days[0] is written under "1" and days[6] under "7".
            for (i in 1..7) {
                daysSplittedMap.add(i.toString(), serializeDay(days[i - 1]))
            }
            map.add("splitted", daysSplittedMap)
        }

        if (daysGlued.size == 7) {
            val daysGluedMap = JsonObject()
            for (i in 1..7) {
                daysGluedMap.addProperty(i.toString(), daysGlued[i - 1].toString())
            }
            map.add("glued", daysGluedMap)
        }

        return map
    }

    private fun serializeDay(day: WorkTimeDay): JsonObject {
        val times = day.periods
        val timesJson = JsonArray()
        times.map { it.toString() }.map { JsonPrimitive(it) }.forEach { timesJson.add(it) }
        val result = JsonObject()
        result.add("times", timesJson)
        return result
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): WorkTime {
        val map = json.asJsonObject

        // Gson's getAsJsonObject returns null for an absent key and throws ClassCastException for
        // a non-object value; the catch turns that second case into null as well.
        val daysSplittedMap: JsonObject? = try {
            map.getAsJsonObject("splitted")
        } catch (e: Exception) {
            null
        }

        val days = daysSplittedMap?.let {
            (1..7).map {
                deserializeDay(daysSplittedMap.getAsJsonObject(it.toString()))
            }
        } ?: listOf()

        val daysGluedMap: JsonObject? = try {
            map.getAsJsonObject("glued")
        } catch (e: Exception) {
            null
        }

        val daysGlued = daysGluedMap?.let {
            (1..7).map {
                val period = daysGluedMap.getAsJsonPrimitive(it.toString()).asString
                TimePeriod(period)
            }
        } ?: listOf()

        return WorkTime(days, daysGlued)
    }

    private fun deserializeDay(daySplittedMap: JsonObject): WorkTimeDay {
        val timesJson = daySplittedMap.getAsJsonArray("times")
        val times = (0 until timesJson.size()).map {
            val time = timesJson.get(it).asString
            TimePeriod(time)
        }
        return WorkTimeDay(times)
    }
}
