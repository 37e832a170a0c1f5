package com.norneno.presentation.feature.about.view

/** A row of an about card with a divider below it; the card's last row hides its own. */
interface DividerHolder {
    fun hideDivider()
}
