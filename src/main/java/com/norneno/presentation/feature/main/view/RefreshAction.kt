/*
 * Adapts a Kotlin lambda to SwipeRefreshLayout's refresh listener and invokes it on each pull.
 */
package com.norneno.presentation.feature.main.view

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class RefreshAction(private val action: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() { action() }
}
