package com.norneno.presentation.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Where work runs: network calls on background threads, their results on the main thread. */
class AppExecutors(
    val networkIO: Executor = Executors.newCachedThreadPool { Thread(it, "network").apply { isDaemon = true } },
    val mainThread: Executor = MainThreadExecutor()
) {
    private class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }
}
