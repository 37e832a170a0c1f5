package com.norneno.presentation.base.view.layoutManager

import android.content.Context
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import core.common.utils.ContextUtils

/**
 * StaggeredGridLayoutManager, количество колонок которого берётся из [ContextUtils.getSpanCount]
 */
class FSStaggeredGridLayoutManager(private val context: Context, orientation: Int) :
    StaggeredGridLayoutManager(ContextUtils.getSpanCount(context), orientation) {
    /**
     * Call this when ContextUtils.getSpanCount may return a new value. setSpanCount then lays the
     * list out again.
     */
    fun refreshSpanCount() {
        setSpanCount(ContextUtils.getSpanCount(context))
    }
}
