/*
 * Dialog title with an optional click action; dismissDialog defaults to true.
 */
package com.norneno.data.dto

data class DialogModel(
    val title: String?,
    val clickListener: (() -> Unit)?,
    val dismissDialog: Boolean = true
)
