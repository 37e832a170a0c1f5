package com.norneno

import android.os.Looper
import app.core.data.storage.AppConfig
import com.norneno.domain.App
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.BaseRequest
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import server.BackendStandIn
import java.net.URL

/** Starts the backend stand-in on the port of the app's server setting. */
fun backend(): BackendStandIn = BackendStandIn.start(URL(AppConfig.getBaseUrl()).port)

/** Runs the main looper until condition holds, while background work goes on. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(10)
    }
}

/** Sends a request through the app's controller and returns its answer or its error. */
fun <T> send(request: BaseRequest<T>): Result<T> {
    backend()
    var result: Result<T>? = null
    val builder = RequestBuilder<T>()
    builder.setSuccessCallback { result = Result.success(it) }
    builder.setErrorCallback { result = Result.failure(it) }
    App.instance.appComponent.requestController().execute(request, builder)
    waitUntil { result != null }
    return result!!
}
