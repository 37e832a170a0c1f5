/*
 * Assigns a CartManager directly to LocationView's basket field, replacing any value already
 * there.
 */
package com.norneno.presentation.feature.locations.view;

import com.norneno.domain.CartManager;

// Field injection for LocationView.
public final class LocationViewBinder {

    public static void setBasket(LocationView receiver, CartManager basket) {
        receiver.basket = basket;
    }
}
