/*
 * Builds three lookup tables that turn enum ordinals into branch numbers. The DiscountType table
 * sets only PERCENT, to 1. The two OrderStatus tables each set STATUS_NOT to 1 and STATUS_CANCELED
 * to 2.
 */
package com.norneno.presentation.feature.history.view;

import com.norneno.data.dto.DiscountType;
import com.norneno.data.dto.history.OrderStatus;

// Ordinal-to-branch tables for when-expressions over discount and order status enums.
public final class OrderHistorySwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[DiscountType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        // Every other DiscountType ordinal stays 0, so it matches no numbered branch.
        $EnumSwitchMapping$0[DiscountType.PERCENT.ordinal()] = 1;
        $EnumSwitchMapping$1 = new int[OrderStatus.values().length];
        $EnumSwitchMapping$1[OrderStatus.STATUS_NOT.ordinal()] = 1;
        $EnumSwitchMapping$1[OrderStatus.STATUS_CANCELED.ordinal()] = 2;
        // This is a separate array with the same contents as $EnumSwitchMapping$1, so writing to
        // one leaves the other unchanged.
        $EnumSwitchMapping$2 = new int[OrderStatus.values().length];
        $EnumSwitchMapping$2[OrderStatus.STATUS_NOT.ordinal()] = 1;
        $EnumSwitchMapping$2[OrderStatus.STATUS_CANCELED.ordinal()] = 2;
    }
}
