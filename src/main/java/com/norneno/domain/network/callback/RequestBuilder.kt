package com.norneno.domain.network.callback

import com.norneno.domain.logging.AppLogger

/** What to do with a request's result; both callbacks run on the main thread. */
class RequestBuilder<T> {
    private var success: ((T) -> Unit)? = null
    private var error: ((Throwable) -> Unit)? = null

    fun setSuccessCallback(callback: (T) -> Unit) {
        success = callback
    }

    fun setErrorCallback(callback: (Throwable) -> Unit) {
        error = callback
    }

    fun onSuccess(result: T) {
        success?.invoke(result)
    }

    /** Without an error callback the error is logged. */
    fun onError(throwable: Throwable) {
        error?.invoke(throwable) ?: AppLogger.logException(throwable)
    }
}
