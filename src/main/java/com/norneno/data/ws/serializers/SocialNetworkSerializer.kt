/*
 * Maps the social links object to and from SocialNetwork, whose map holds each key and link string
 * unchanged.
 */
package com.norneno.data.ws.serializers

import com.norneno.data.dto.about.SocialNetwork
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/*
{
  "insta_page_link": "https://www.instagram.com/",
  "vk_page_link": "https://www.vk.com/",
  "facebook_page_link": "https://www.facebook.com/",
  "pinterest_page_link": "https://www.pinterest.com/",
  "twitter_page_link": "https://www.twitter.com/",
  "telegram_page_link": "https://www.telegram.com/",
  "youtube_page_link": "https://www.youtube.com/",
  "app_page_link": "https://www.play.google.com/"
}
 */

class SocialNetworkSerializer : JsonSerializer<SocialNetwork>, JsonDeserializer<SocialNetwork> {
    /**
     * A null map writes an empty object, so a round trip turns null into an empty map rather than
     * back into null.
     */
    override fun serialize(src: SocialNetwork, typeOfSrc: Type, context: JsonSerializationContext): JsonElement = JsonObject().apply {
        src.socialNetworks?.forEach { (key, value) ->
            add(key, JsonPrimitive(value))
        }
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SocialNetwork {
        // Only JSON null yields a null map; any other non-object makes asJsonObject throw.
        if (json is JsonNull) {
            return SocialNetwork(null)
        } else {
            val socialNetworks = HashMap<String, String>().apply {
                // Each value must be a string, because a JSON null or nested object value throws
                // on asString. HashMap keeps no key order, so serializing again may list the keys
                // differently.
                json.asJsonObject.entrySet().forEach { (key, value) ->
                    put(key, value.asString)
                }
            }
            return SocialNetwork(socialNetworks)
        }
    }
}
