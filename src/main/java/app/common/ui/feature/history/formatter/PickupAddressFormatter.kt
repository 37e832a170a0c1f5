package app.common.ui.feature.history.formatter

import android.content.Context
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderTitleModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.date.DateFormatter
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.presentation.base.view.titlelist.TitleListItem

/** Where an order goes, as text, and the titled groups of its details. */
object PickupAddressFormatter {

    /** The pickup point, or the delivery address from its parts; null when the order has neither. */
    fun format(order: Order): String? = order.pickupAddress?.getShowingPickupAddress()
        ?: with(order) { listOf(addressLine1, addressLine2, street, home, housing, apartment) }
            .filter { !it.isNullOrEmpty() }.joinToString(", ").ifEmpty { null }

    /**
     * The details by group, keyed by the group's title, in the order they show: rows without a value
     * and groups without rows are left out, but the basket and the order's history always come, empty,
     * for the lines and the status changes that follow them.
     */
    fun format(context: Context, order: Order): Map<String, List<TitleListItem>> {
        val groups = LinkedHashMap<String, List<TitleListItem>>()
        fun group(field: PersonalFields, vararg rows: Pair<TextDataModelName, String?>) {
            val items = rows.filter { !it.second.isNullOrEmpty() }
                .map { (name, value) -> OrderTitleModel(name, context.getString(name.hintResId), value!!) }
            if (items.isNotEmpty() || field == PersonalFields.BASKET || field == PersonalFields.HISTORY_OPERATION) {
                groups[context.getString(field.getDescription())] = items
            }
        }
        val dateFormat = DateFormatter("dd.MM.yyyy HH:mm")
        with(order) {
            group(PersonalFields.COMMON_INFORMATION,
                TextDataModelName.ORDER_TIME to date?.let(dateFormat::format),
                TextDataModelName.ORDER_STATUS to OrderStatusHelper.format(status),
                TextDataModelName.ORDER_DISTRICT to districtName)
            group(PersonalFields.SENDER, TextDataModelName.SENDER_NAME to name, TextDataModelName.SENDER_PHONE to phone)
            group(PersonalFields.RECIPIENT, TextDataModelName.RECIPIENT_NAME to recipientName,
                TextDataModelName.RECIPIENT_PHONE to recipientPhone, TextDataModelName.GREETING_CARD to postcard)
            group(PersonalFields.ADDRESS,
                TextDataModelName.PICKUP to pickupAddress?.getShowingPickupAddress(),
                TextDataModelName.ZIP_CODE to zipCode,
                TextDataModelName.ADDRESS_LINE_1 to addressLine1,
                TextDataModelName.ADDRESS_LINE_2 to addressLine2,
                TextDataModelName.STREET to street,
                TextDataModelName.HOME to home,
                TextDataModelName.HOUSING to housing,
                TextDataModelName.ENTRANCE to entrance,
                TextDataModelName.ENTRANCE_CODE to entranceCode,
                TextDataModelName.FLOOR to floor,
                TextDataModelName.APARTMENT to apartment)
            group(PersonalFields.ADDITIONAL,
                (if (pickupAddress == null) TextDataModelName.PRE_ORDER_DELIVER_TO else TextDataModelName.PRE_ORDER_PREPARE_FOR) to
                    datePreOrder?.let(dateFormat::format),
                TextDataModelName.PERSONS to persons,
                TextDataModelName.CHANGE to change,
                TextDataModelName.DISCOUNT to discount,
                TextDataModelName.COMMENT to comment)
            group(PersonalFields.PREPAYMENT, TextDataModelName.PAYMENT_TYPE to paymentMethod)
        }
        group(PersonalFields.BASKET)
        group(PersonalFields.HISTORY_OPERATION)
        return groups
    }
}
