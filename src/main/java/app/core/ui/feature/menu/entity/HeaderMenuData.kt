package app.core.ui.feature.menu.entity

/** What the menu's header shows: the time, the minimum sum and the delivery terms. */
data class HeaderMenuData(
    val minSum: Double,
    val isCookTime: Boolean,
    val time: String,
    val showTime: Boolean,
    /** A cost as a number, or a text such as "free". */
    val deliveryCost: String,
    val showDeliveryCost: Boolean,
    val freeDeliveryCost: Double,
    val showFreeDelivery: Boolean
)
