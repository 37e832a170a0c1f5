package com.norneno.cache.memory

/** What the app keeps in memory between screens, by key. */
object CacheHolder {
    val cache: MutableMap<String, Any> = mutableMapOf()
}
