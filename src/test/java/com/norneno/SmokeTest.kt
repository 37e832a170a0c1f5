package com.norneno

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun starts() {
        assertEquals("Pizza", RuntimeEnvironment.getApplication().getString(com.NorneNo.KurskMakPizza.R.string.app_name))
    }
}
