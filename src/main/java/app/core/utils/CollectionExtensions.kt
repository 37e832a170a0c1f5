/*
 * Null-aware emptiness checks for collections, plus a key filter for sparse arrays that works in
 * place.
 */
package app.core.utils

import android.util.SparseArray

/**
 * False for null as well as for an empty collection.
 */
fun Collection<*>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

object CollectionUtils {
    fun isEmpty(collection: Collection<*>?): Boolean = collection.isNullOrEmpty()
}

/** Removes these keys in place. */
fun <T> SparseArray<T>.filterByKeys(keys: List<Int>): SparseArray<T> = apply { keys.forEach { remove(it) } }
