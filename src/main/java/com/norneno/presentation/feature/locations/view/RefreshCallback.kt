/*
 * Adapts a plain lambda to SwipeRefreshLayout's refresh listener and runs it on every
 * pull-to-refresh.
 */
package com.norneno.presentation.feature.locations.view

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class RefreshCallback(private val action: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        action.invoke()
    }
}
