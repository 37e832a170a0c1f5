package com.norneno.domain.requests

import app.core.data.model.about.AboutResponse
import app.core.data.model.delivery.DeliveryResponse
import app.core.data.model.menu.MenuResponse
import app.core.data.model.notifications.NotificationsResponse
import app.core.data.model.offers.SpecialOffersResponse
import app.core.data.model.settings.SettingsResponse
import com.norneno.data.dto.Client

/** The restaurant's menu. */
class MenuRequest : BaseRequest<MenuResponse>("GET", "menu", MenuResponse::class.java)

/** The special offers that are on. */
class SpecialOffersRequest : BaseRequest<SpecialOffersResponse>("GET", "special_offers", SpecialOffersResponse::class.java)

/** About the restaurant: text, pages and opening hours. */
class AboutRequest : BaseRequest<AboutResponse>("GET", "about", AboutResponse::class.java)

/** Delivery terms and pickup points. */
class DeliveryRequest : BaseRequest<DeliveryResponse>("GET", "delivery", DeliveryResponse::class.java)

/** The app's settings: theme, analytics keys, bonuses, offers. */
class SettingsRequest : BaseRequest<SettingsResponse>("GET", "settings", SettingsResponse::class.java)

/** The logged-in client's notifications. */
class NotificationsRequest : BaseRequest<NotificationsResponse>("GET", "notifications", NotificationsResponse::class.java)

/** The logged-in client. */
class ClientRequest : BaseRequest<Client>("GET", "client", Client::class.java)
