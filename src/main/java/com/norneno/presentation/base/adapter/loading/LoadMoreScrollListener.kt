package com.norneno.presentation.base.adapter.loading

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Asks for the next page once the list is scrolled to its last row, once per list length: the
 * next ask comes after rows were added, or after reset.
 */
class LoadMoreScrollListener : RecyclerView.OnScrollListener() {

    companion object {
        /** How many rows one page has. */
        private const val LOAD_LIMIT = 10
    }

    private var onLoadMore: (() -> Unit)? = null
    private var askedAtCount = -1

    fun loadLimit(): Int = LOAD_LIMIT

    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMore = listener
    }

    fun reset() {
        askedAtCount = -1
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = recyclerView.layoutManager ?: return
        val count = manager.itemCount
        val last = when (manager) {
            is LinearLayoutManager -> manager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> manager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }
        if (count > 0 && last >= count - 1 && count != askedAtCount) {
            askedAtCount = count
            onLoadMore?.invoke()
        }
    }
}
