/*
 * A tap callback that passes nothing about which item was tapped.
 */
package app.common.ui.listener

interface OnItemClickListener {
    fun onItemClick()
}
