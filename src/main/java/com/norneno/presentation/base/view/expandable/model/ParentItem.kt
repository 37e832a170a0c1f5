package com.norneno.presentation.base.view.expandable.model

import com.norneno.presentation.base.view.list.items.UniqueParameterHolder

/** An expandable list node with nested parents as well as children. */
interface ParentItem<P, C> : ChildContainer<C>, UniqueParameterHolder {
    val parentList: List<P>?
    val isCustom: Boolean
}
