package com.norneno.presentation.base.view.holder.state

/** Whether a row of an expandable list shows its children. */
enum class HolderState {
    EXPANDED, COLLAPSED
}
