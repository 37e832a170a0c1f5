package com.norneno.data.dto.history

/**
 * Order.status and OrderAction.status are plain strings; mapping them onto these constants must
 * handle values that match none.
 */
enum class OrderStatus {
    STATUS_NOT,
    STATUS_CONFIRMED, //Подтвержден
    STATUS_CANCELED, // Отменён
    STATUS_WAIT_TO_KITCHEN, // Ожидает очереди
    STATUS_IN_KITCHEN, // Готовится
    STATUS_IN_COOKED, // Готов
    STATUS_IN_ASSEMBLY, // Выкладывается
    STATUS_IN_WAIT_REMADE, // Ожидает переделки
    STATUS_IN_READY_TO_TRANSIT, // Ожидает передачи
    STATUS_IN_TRANSIT, // Передан в доставку
    STATUS_IN_DONE, // Выполнен
    STATUS_PART_REFUND // частичная отмена
}
