package com.norneno.presentation.feature.feedback.view;

import com.norneno.data.dto.feedback.FeedBackType;

// Ordinal-to-branch tables for when-expressions over feedback enums.
public final class FeedbackTypeSwitchMap {
    /**
     * Sized from values() so every constant has a slot. Constants with no mapping keep 0, which
     * matches no branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[FeedBackType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[FeedBackType.POSITIVE.ordinal()] = 1;
        $EnumSwitchMapping$0[FeedBackType.NEGATIVE.ordinal()] = 2;
        // This table is indexed by FeedBackFilter ordinals, not FeedBackType. Only FEEDBACK_USER
        // maps, so FEEDBACK_ALL reads 0.
        $EnumSwitchMapping$1 = new int[FeedBackFilter.values().length];
        $EnumSwitchMapping$1[FeedBackFilter.FEEDBACK_USER.ordinal()] = 1;
    }
}
