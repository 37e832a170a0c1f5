/*
 * Wraps a Kotlin lambda as a Runnable for posting to a Handler.
 */
package com.norneno.presentation.feature.main.view

class RunnableAction(private val action: () -> Unit) : Runnable {
    override fun run() {
        action.invoke()
    }
}
