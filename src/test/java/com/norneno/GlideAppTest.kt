/*
 * Checks under Robolectric that GlideApp.with on the App instance returns a request manager whose
 * load of a URL string gives an AppRequestBuilder.
 */
package com.norneno

import com.norneno.domain.App
import com.norneno.presentation.utils.AppRequestBuilder
import com.norneno.presentation.utils.GlideApp
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlideAppTest {

    @Test
    fun glideHandsOutTheAppsRequestManagerAndBuilders() {
        val manager = GlideApp.with(App.instance)
        assertTrue(manager.load("http://127.0.0.1/image.png") is AppRequestBuilder<*>)
    }
}
