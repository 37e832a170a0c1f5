package com.norneno.presentation.base.adapter.loading

import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for more once the list shows its last row, and asks again only when the list has grown
 * since (or after reset).
 */
class LoadMoreScrollListener : RecyclerView.OnScrollListener() {

    private var onLoadMore: (() -> Unit)? = null

    /** The item count when more was last asked for. */
    private var askedAt = 0

    /** How many items a page has. */
    fun loadLimit(): Int = LOAD_LIMIT

    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMore = listener
    }

    fun reset() {
        askedAt = 0
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val count = recyclerView.adapter?.itemCount ?: return
        val lastChild = recyclerView.getChildAt(recyclerView.childCount - 1) ?: return
        if (count > askedAt && recyclerView.getChildAdapterPosition(lastChild) == count - 1) {
            askedAt = count
            onLoadMore?.invoke()
        }
    }

    private companion object {
        const val LOAD_LIMIT = 10
    }
}
