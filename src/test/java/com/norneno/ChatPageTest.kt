/*
 * Builds the chat page HTML from JivoSettings and checks that every {UPPER_CASE} placeholder is
 * replaced and that the first message appears on the first build only; a second test reads an
 * education level's label resource.
 */
package com.norneno

import app.profile.education.EducationLevel
import app.ralvino.JivoSettings
import app.ralvino.JivoSettingsHtml
import com.norneno.domain.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatPageTest {

    @Test
    fun theChatPageHasEveryPlaceholderFilledAndTheFirstMessageOnce() {
        val settings = JivoSettings("#fff", "#eee", "#111", "#ddd", "#222", "#c62828", "#333", "#ccc", "#999", "#777",
            "site-1", "widget-1", "app://pizza", "Hello there", null, "Write here")
        val page = JivoSettingsHtml().buildHtml(App.instance, settings)
        assertFalse(Regex("\\{[A-Z_]+\\}").containsMatchIn(page))
        // "Ask us anything" is not among the settings' arguments, so it reaches the page from
        // elsewhere.
        assertTrue(page.contains("site-1") && page.contains("Write here") && page.contains("Ask us anything"))
        assertTrue(page.contains("Hello there"))
        // A second build from a new builder with the same settings leaves the first message out,
        // so the record that it was shown outlives the builder.
        assertFalse(JivoSettingsHtml().buildHtml(App.instance, settings).contains("Hello there"))
    }

    @Test
    fun educationLevelsHaveTheirLabels() {
        assertEquals("Higher", App.instance.getString(EducationLevel.HIGHER.stringRes))
    }
}
