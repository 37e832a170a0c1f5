package com.norneno.domain.search

import java.util.Locale

/** How well a text matches what the user typed, allowing for typos. */
object FuzzyMatcher {
    /**
     * The length of the longest run of characters that text and query share, case ignored: the
     * higher, the better the match. "Margarita" and "margherita" share "marg", so 4. A run shorter
     * than half the query is no match: 0.
     */
    fun distance(text: String, query: String, locale: Locale): Int {
        val a = text.lowercase(locale)
        val b = query.lowercase(locale)
        var best = 0
        val previous = IntArray(b.length + 1)
        for (i in a.indices) {
            var diagonal = 0
            for (j in b.indices) {
                val above = previous[j + 1]
                previous[j + 1] = if (a[i] == b[j]) diagonal + 1 else 0
                best = maxOf(best, previous[j + 1])
                diagonal = above
            }
        }
        return if (best * 2 >= b.length) best else 0
    }
}
