/*
 * Numbers the MenuTypeItem constants PROFILE, BASKET, LOCATION and PHONE as branches 1 to 4 by
 * ordinal.
 */
package com.norneno.presentation.feature.main.view;

import com.norneno.data.dto.leftmenu.MenuTypeItem;

// Ordinal-to-branch table for when-expressions over MenuTypeItem.
public final class MainMenuSwitchMap {
    /**
     * The array is sized to values().length so every ordinal is in bounds, and any constant not
     * listed reads 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[MenuTypeItem.values().length];

    static {
        $EnumSwitchMapping$0[MenuTypeItem.PROFILE.ordinal()] = 1;
        $EnumSwitchMapping$0[MenuTypeItem.BASKET.ordinal()] = 2;
        $EnumSwitchMapping$0[MenuTypeItem.LOCATION.ordinal()] = 3;
        $EnumSwitchMapping$0[MenuTypeItem.PHONE.ordinal()] = 4;
    }
}
