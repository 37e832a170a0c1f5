package com.norneno.presentation.base.view.expandable.model

/** An expandable list node with leaf children. */
interface ChildContainer<C> {
    val childList: List<C>?
}
