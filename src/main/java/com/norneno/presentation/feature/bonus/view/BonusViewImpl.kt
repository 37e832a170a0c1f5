/*
 * Implements the bonus history screen as an inflated layout holding a toolbar, a swipe-refresh
 * container, a one-column staggered list, an empty-state image and a progress view. A reload goes
 * through loadBonuses, which clears the shared cache and hands the adapter's page size to the
 * update listener. The listener's owner answers with showBonuses, which replaces the adapter items
 * and stops the refresh spinner. When the adapter fires its load-more callback, loadMore passes
 * the page size and the last report id to the load-more listener, and results come back through
 * appendBonuses. Listeners must be set before these events, because a null listener silently drops
 * the request.
 */
package com.norneno.presentation.feature.bonus.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ui.base.activity.BaseActivity
import app.core.utils.getString
import app.core.utils.hide
import app.core.utils.isEmpty
import app.core.utils.setVisible
import app.core.utils.show
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R
import com.norneno.cache.memory.CacheHolder
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.data.model.result.ResultEvent
import com.norneno.presentation.base.view.base.BaseToolbar
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.norneno.presentation.feature.bonus.adapter.BonusesAdapter

class BonusViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle), BonusView {

    /**
     * Created on first access, which happens in onFinishInflate at the latest.
     */
    private val bonusesAdapter: BonusesAdapter by lazy { BonusesAdapter() }

    private var updateListener: ((page: Int, clear: Boolean, showProgress: Boolean, fromRefresh: Boolean) -> Unit)? = null
    private var loadMoreListener: ((page: Int, id: String) -> Unit)? = null

    /**
     * Null until onFinishInflate runs, so a configuration change before then skips the span
     * refresh through the safe call.
     */
    private var layoutManager: FSStaggeredGridLayoutManager? = null

    /**
     * These getters run findViewById on each access instead of caching the view, so they are meant
     * for use after the children are inflated.
     */
    private val bonusesToolbar: BaseToolbar
        get() = findViewById(R.id.bonusesToolbar)

    private val bonusesRefresh: SwipeRefreshLayout
        get() = findViewById(R.id.bonusesRefresh)

    private val bonusesRecycler: RecyclerView
        get() = findViewById(R.id.bonusesRecycler)

    private val bonusesEmpty: ImageView
        get() = findViewById(R.id.bonusesEmpty)

    private val bonusesProgressView: View
        get() = findViewById(R.id.bonusesProgressView)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        layoutManager?.refreshSpanCount()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        bonusesToolbar.title = getString(R.string.bonus_history)
        // The host context must be a BaseActivity; the back arrow finishes that activity.
        bonusesToolbar.setNavigationOnClickListener {
            (context as BaseActivity).finish()
        }
        bonusesRefresh.setColorSchemeColors(context.themeColor())
        bonusesRefresh.setOnRefreshListener {
            // A pull keeps the current list visible (clear false) and passes showProgress false,
            // because the swipe spinner already shows; finishRefresh later stops that spinner.
            loadBonuses(false, false, true)
        }
        // A span count of 1 gives a single column.
        layoutManager = FSStaggeredGridLayoutManager(context, 1)
        bonusesRecycler.layoutManager = layoutManager
        bonusesRecycler.adapter = bonusesAdapter
        bonusesAdapter.setOnLoadMore { item ->
            loadMore(item)
        }
    }

    /**
     * Asks for the page after item, the last report loaded; null (an empty list) asks for nothing.
     * The index is the adapter's page size, not the item's place.
     */
    private fun loadMore(item: BonusReport?) {
        item ?: return
        val pos = bonusesAdapter.pageSize
        loadMoreListener?.invoke(pos, item.id)
    }

    override fun setUpdateListener(listener: ((page: Int, clear: Boolean, showProgress: Boolean, fromRefresh: Boolean) -> Unit)?) {
        updateListener = listener
    }

    override fun setLoadMoreListener(listener: ((page: Int, id: String) -> Unit)?) {
        loadMoreListener = listener
    }

    override fun loadBonuses(clear: Boolean, showProgress: Boolean, fromRefresh: Boolean) {
        // The shared cache is emptied before every load, including pull-to-refresh.
        CacheHolder.cache.clear()
        // The adapter's page size is the number of reports asked for.
        val page = bonusesAdapter.pageSize
        bonusesAdapter.setLoadingVisible(false)
        // With clear true the list stays hidden until showBonuses makes it visible again for a
        // non-empty result.
        bonusesRecycler.setVisible(!clear)
        updateListener?.invoke(page, clear, showProgress, fromRefresh)
    }

    override fun showBonuses(result: ResultEvent<List<BonusReport>>?) {
        val list = result?.items
        // A null result or an empty list shows the image and hides the list, while three reports
        // do the reverse; finishRefresh then replaces the adapter items either way, so an empty
        // result also empties the adapter.
        bonusesEmpty.setVisible(list.isNullOrEmpty())
        bonusesRecycler.setVisible(!list.isNullOrEmpty())
        finishRefresh(result)
    }

    override fun appendBonuses(result: ResultEvent<List<BonusReport>>?) {
        // Only adds rows: the empty image and the refresh spinner are left as they were.
        bonusesAdapter.appendItems(result?.items)
    }

    private fun finishRefresh(result: ResultEvent<List<BonusReport>>?) {
        bonusesRefresh.isRefreshing = false
        bonusesAdapter.setItems(result?.items)
    }

    override fun showEmptyState() {
        // The image appears only when the adapter holds nothing, so reports already on screen stay
        // visible; the spinner stops in both cases.
        if (bonusesAdapter.isEmpty()) bonusesEmpty.show()
        bonusesRefresh.isRefreshing = false
    }

    override fun isListEmpty(): Boolean {
        return bonusesAdapter.items.isEmpty()
    }

    /**
     * This progress view is separate from the swipe-refresh spinner, and neither method touches
     * that spinner.
     */
    override fun showLoading() {
        bonusesProgressView.show()
    }

    override fun hideLoading() {
        bonusesProgressView.hide()
    }
}
