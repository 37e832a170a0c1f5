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
import com.NorneNo.KurskMakPizza.R
import com.norneno.cache.memory.CacheHolder
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.data.model.result.ResultEvent
import com.norneno.extensions.getString
import com.norneno.extensions.hide
import com.norneno.extensions.isEmpty
import com.norneno.extensions.isEmptyOrNull
import com.norneno.extensions.primaryColor
import com.norneno.extensions.setVisible
import com.norneno.extensions.show
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.base.view.base.BaseToolbar
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.norneno.presentation.feature.bonus.adapter.BonusesAdapter

class BonusViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle), BonusView {

    private val bonusesAdapter: BonusesAdapter by lazy { BonusesAdapter() }

    private var updateListener: ((page: Int, clear: Boolean, showProgress: Boolean, fromRefresh: Boolean) -> Unit)? = null
    private var itemClickListener: ((idx: Int, id: String) -> Unit)? = null

    private var layoutManager: FSStaggeredGridLayoutManager? = null

    /**
     * Each access runs a fresh findViewById, so these are only valid after inflation and are never
     * cached.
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

    /**
     * layoutManager is null until onFinishInflate, so a configuration change before then does
     * nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        layoutManager?.refreshSpanCount()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        bonusesToolbar.title = getString(R.string.bonus_history)
        // The host context must be a NorneNoBaseActivity; the back arrow finishes that activity.
        bonusesToolbar.setNavigationOnClickListener {
            (context as NorneNoBaseActivity).finish()
        }
        bonusesRefresh.setColorSchemeColors(primaryColor(context))
        bonusesRefresh.setOnRefreshListener {
            // A pull-to-refresh keeps the current list visible and skips the progress view, since
            // the swipe spinner already shows.
            loadBonuses(false, false, true)
        }
        layoutManager = FSStaggeredGridLayoutManager(context, 1)
        bonusesRecycler.layoutManager = layoutManager
        bonusesRecycler.adapter = bonusesAdapter
        bonusesAdapter.setOnItemClick { item ->
            notifyItemClick(item)
        }
    }

    /**
     * Null items are ignored. The index comes from the adapter's position, not from the item.
     */
    private fun notifyItemClick(item: BonusReport?) {
        item ?: return
        val pos = bonusesAdapter.position
        itemClickListener?.invoke(pos, item.id)
    }

    override fun setUpdateListener(listener: ((page: Int, clear: Boolean, showProgress: Boolean, fromRefresh: Boolean) -> Unit)?) {
        updateListener = listener
    }

    override fun setItemClickListener(listener: ((idx: Int, id: String) -> Unit)?) {
        itemClickListener = listener
    }

    override fun loadBonuses(clear: Boolean, showProgress: Boolean, fromRefresh: Boolean) {
        // Every load clears the shared in-memory cache first.
        CacheHolder.cache.clear()
        // The adapter's position doubles as the page number sent to the listener.
        val page = bonusesAdapter.position
        // Paging stays off until a response arrives, so a second page request is not fired during
        // this load.
        bonusesAdapter.setHasMore(false)
        // With clear = true the list is hidden until showBonuses decides its visibility again.
        bonusesRecycler.setVisible(!clear)
        updateListener?.invoke(page, clear, showProgress, fromRefresh)
    }

    /**
     * A null result and an empty list both show the empty image and hide the list. Either way the
     * adapter items are replaced and the spinner stops.
     */
    override fun showBonuses(result: ResultEvent<List<BonusReport>>?) {
        val list = result?.items
        bonusesEmpty.setVisible(list.isEmptyOrNull())
        bonusesRecycler.setVisible(!list.isEmptyOrNull())
        finishRefresh(result)
    }

    /**
     * Appends a page without touching refresh or visibility state.
     */
    override fun appendBonuses(result: ResultEvent<List<BonusReport>>?) {
        bonusesAdapter.appendItems(result?.items)
    }

    private fun finishRefresh(result: ResultEvent<List<BonusReport>>?) {
        bonusesRefresh.isRefreshing = false
        bonusesAdapter.items = result?.items
    }

    /**
     * The empty image only appears when the adapter holds nothing. The spinner always stops.
     */
    override fun showEmptyState() {
        if (bonusesAdapter.isEmpty) bonusesEmpty.show()
        bonusesRefresh.isRefreshing = false
    }

    override fun isListEmpty(): Boolean {
        return bonusesAdapter.items.isEmpty()
    }

    override fun showLoading() {
        bonusesProgressView.show()
    }

    override fun hideLoading() {
        bonusesProgressView.hide()
    }
}
