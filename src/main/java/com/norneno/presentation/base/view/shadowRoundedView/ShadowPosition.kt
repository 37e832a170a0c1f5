/*
 * Picks a ShadowRoundedView's background drawable, rounded corners and margin reduction.
 */
package com.norneno.presentation.base.view.shadowRoundedView

/**
 * Shadow position
 */
enum class ShadowPosition {
    FIRST,
    INSIDE,
    ALONE,
    LAST,
    NONE
}
