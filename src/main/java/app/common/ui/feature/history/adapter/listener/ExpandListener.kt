package app.common.ui.feature.history.adapter.listener

/** Told when an order card's map panel opens or closes. */
interface ExpandListener {
    fun onExpandChanged(expanded: Boolean)
}
