/*
 * Numbers the TextDataModelName constants COUNTRY, CITY and DISTRICT as branches 1, 2 and 3 by
 * ordinal.
 */
package com.norneno.presentation.feature.locations.view;

import com.norneno.data.dto.textdata.TextDataModelName;

// Ordinal-to-branch table for when-expressions over TextDataModelName.
public final class LocationsSwitchMap {
    /**
     * The array is sized from values().length so that any ordinal indexes in range, and unset
     * entries read 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[TextDataModelName.values().length];

    static {
        $EnumSwitchMapping$0[TextDataModelName.COUNTRY.ordinal()] = 1;
        $EnumSwitchMapping$0[TextDataModelName.CITY.ordinal()] = 2;
        $EnumSwitchMapping$0[TextDataModelName.DISTRICT.ordinal()] = 3;
    }
}
