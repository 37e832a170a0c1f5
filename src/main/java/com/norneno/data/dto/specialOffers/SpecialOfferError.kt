package com.norneno.data.dto.specialOffers

enum class SpecialOfferError {
    NONE,
    PROMO_COUNT, //Количество активаций промокода исчерпано
    FIRST_PURCHASE, //Это не первый заказ
    PROMO_REUSE, //Нельзя использовать промокод повторно
    AUTHORIZED, //Гость
    CATEGORIES_IN_BASKET, //Категории не в корзине
    DATE_WORK, //Период действи не подходит
    DAY_WORK, //Дни недели не подходят
    /**
     * This has the same meaning as PICKUP; keeping them apart records which order type failed.
     */
    DELIVERY, //Тип заказа не подходит
    ITEMS_IN_BASKET, //Позиции не в корзине
    PICKUP, //Тип заказа не подходит
    SUM, //Не подходит сумма меню
    TIME_WORK, //Время работы не подходит
    WORK_WITH_BONUSES, //Использование бонусов не доступно
    NO_ITEMS_FOR_FREE_ITEM
}
