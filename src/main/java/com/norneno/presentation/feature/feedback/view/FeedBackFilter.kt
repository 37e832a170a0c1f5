/*
 * The two filters the feedback list can be shown with.
 */
package com.norneno.presentation.feature.feedback.view

enum class FeedBackFilter {
    FEEDBACK_ALL,
    FEEDBACK_USER
}
