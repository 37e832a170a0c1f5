/*
 * Base adapter that puts one loading row after the content rows and asks for the next page as the
 * list scrolls. Subclasses supply the content view types and holders, while this class routes the
 * reserved LOADING_ITEM type to its own holder. loadingAllowed is the outer switch, and
 * loadingVisible tracks whether the last page was full. The scroll listener attached in
 * onAttachedToRecyclerView fires the load-more callback only while both flags are true.
 */
package com.norneno.presentation.base.adapter.loading

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R

abstract class LoadMoreAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Reserved view type for the loading row. getContentViewType must not return it, or
         * content rows would get a LoadingViewHolder.
         */
        private const val LOADING_ITEM = 100
    }

    val items = mutableListOf<T>()
    private var onLoadMore: (() -> Unit)? = null

    private var loadingVisible: Boolean = true
    private var loadingAllowed: Boolean = true
    /**
     * Set by getItemCount to the index just past the content rows, and -1 until then.
     */
    private var loadingPosition: Int = -1

    private val scrollListener = LoadMoreScrollListener()

    val pageSize: Int
        get() = scrollListener.loadLimit()

    open val dataCount: Int
        get() = items.size

    fun isLoadingAllowed(): Boolean = loadingAllowed

    open fun getContentViewType(position: Int) = 0

    abstract fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindContentViewHolder(holder: VH, position: Int)

    fun getItem(position: Int): T {
        return items[position]
    }

    /**
     * This also records loadingPosition, so getItemViewType relies on the count having been read
     * first. For example, 5 items with both flags set give a count of 6, with the loading row at
     * position 5.
     */
    override fun getItemCount() = run {
        val count = dataCount
        if (loadingVisible && loadingAllowed) {
            loadingPosition = count
            count + 1
        } else {
            count
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == loadingPosition && loadingVisible && loadingAllowed) LOADING_ITEM
        else getContentViewType(position)
    }

    @CallSuper
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(scrollListener)
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == LOADING_ITEM) {
            // the loading item has nothing to bind
        } else {
            @Suppress("UNCHECKED_CAST")
            onBindContentViewHolder(holder as VH, position)
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == LOADING_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_loading, parent, false)
            return LoadingViewHolder(view)
        } else {
            return onCreateContentViewHolder(parent, viewType)
        }
    }

    @CallSuper
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun setLoadingAllowed(allowed: Boolean) {
        loadingAllowed = allowed
        notifyDataSetChanged()
    }

    fun setItems(newItems: List<T>?) = when {
        newItems == null -> {
            items.clear()
            notifyDataSetChanged()
        }
        else -> {
            resetScrollListener()
            // A page exactly pageSize long is taken to mean more may follow, so the loading row
            // shows. A shorter page hides it.
            setLoadingVisible(newItems.size == pageSize)
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }
    }

    fun setOnLoadMore(listener: (T?) -> Unit) {
        val loadMoreListener = {
            if (loadingVisible && loadingAllowed) {
                // Passing the last item lets the caller continue from where the list ends. null
                // means nothing has been loaded yet.
                val item = if (items.isEmpty()) null else items.getOrNull(items.size - 1)
                listener(item)
            }
        }
        onLoadMore = loadMoreListener
        scrollListener.setOnLoadMoreListener(loadMoreListener)
    }

    fun appendItems(newItems: List<T>?) {
        newItems?.let { newList ->
            setLoadingVisible(newList.size == pageSize)
            // Visibility is set before this check, so a repeated page still updates the loading
            // row, but a page whose items are all already present adds nothing.
            if (items.containsAll(newList)) {
                return
            }
            val insertPosition = dataCount
            items.addAll(newItems)
            notifyItemRangeInserted(insertPosition, newItems.size)
        }
    }

    /**
     * Показывает или скрывает элемент дозагрузки, если дозагрузка разрешена.
     * @param visible
     */
    fun setLoadingVisible(visible: Boolean) {
        // While loading is disallowed the visible flag stays frozen, so a later
        // setLoadingAllowed(true) brings back its earlier value.
        if (!loadingAllowed) {
            return
        }
        if (loadingVisible == visible) {
            return
        }
        loadingVisible = visible
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun resetScrollListener() {
        scrollListener.reset()
    }

    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
