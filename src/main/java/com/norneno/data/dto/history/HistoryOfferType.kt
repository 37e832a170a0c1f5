/*
 * The kinds of offer a line of a placed order got, as read into HistorySpecialOffer.type.
 */
package com.norneno.data.dto.history

enum class HistoryOfferType { FREE_ITEM, DISCOUNT }
