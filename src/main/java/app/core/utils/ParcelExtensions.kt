/*
 * Writes a SparseIntArray as its size followed by key-value pairs, and reads it back in the same
 * order.
 */
package app.core.utils

import android.os.Parcel
import android.util.SparseIntArray

fun Parcel.writeIntSparseArray(array: SparseIntArray) {
    writeInt(array.size())
    for (i in 0 until array.size()) {
        writeInt(array.keyAt(i))
        writeInt(array.valueAt(i))
    }
}

fun Parcel.readIntSparseArray(): SparseIntArray {
    val size = readInt()
    // Arguments are evaluated left to right, so each pair is read key first, then value, as it was
    // written.
    return SparseIntArray(size).apply { repeat(size) { put(readInt(), readInt()) } }
}
