/*
 * Contract for views that can show and hide a loading state.
 */
package com.norneno.presentation.base.view

interface LoadingView {
    fun showLoading()
    fun hideLoading()
}
