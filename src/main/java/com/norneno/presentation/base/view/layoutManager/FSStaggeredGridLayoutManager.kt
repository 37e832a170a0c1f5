package com.norneno.presentation.base.view.layoutManager

import android.content.Context
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.core.utils.spanCount

/**
 * StaggeredGridLayoutManager, количество колонок которого берётся из [spanCount]
 */
class FSStaggeredGridLayoutManager(private val context: Context, orientation: Int) :
    StaggeredGridLayoutManager(context.spanCount, orientation) {
    /**
     * Call this when spanCount may return a new value. setSpanCount then lays the
     * list out again.
     */
    fun refreshSpanCount() {
        setSpanCount(context.spanCount)
    }
}
