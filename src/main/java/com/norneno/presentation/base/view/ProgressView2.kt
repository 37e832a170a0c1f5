package com.norneno.presentation.base.view

/**
 * Contract for views that can show and hide a loading state.
 */
interface ProgressView2 {
    fun showLoading()
    fun hideLoading()
}
