package com.norneno.domain.network.callback

import com.norneno.domain.logging.AppLogger
import com.norneno.presentation.base.view.LoadingView

/** What to do with a request's result; both callbacks run on the main thread. */
class RequestBuilder<T> {
    private var success: ((T) -> Unit)? = null
    private var error: ((Throwable) -> Unit)? = null
    private var progressView: LoadingView? = null

    fun setSuccessCallback(callback: (T) -> Unit) {
        success = callback
    }

    fun setErrorCallback(callback: (Throwable) -> Unit) {
        error = callback
    }

    fun onSuccess(result: T) {
        progressView?.hideLoading()
        success?.invoke(result)
    }

    /** Without an error callback the error is logged. */
    fun onError(throwable: Throwable) {
        progressView?.hideLoading()
        error?.invoke(throwable) ?: AppLogger.logException(throwable)
    }

    /** The view shows its progress from now until the result comes. */
    fun setProgressView(view: LoadingView?) {
        progressView = view
        view?.showLoading()
    }
}
