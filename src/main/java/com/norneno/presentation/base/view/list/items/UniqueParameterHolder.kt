package com.norneno.presentation.base.view.list.items

/** An item with a key that is unique in its list. */
interface UniqueParameterHolder {
    val uniqueParameter: Int
}
