/*
 * Maps FeedBackFilter ordinals to branch numbers: FEEDBACK_ALL to 1 and FEEDBACK_USER to 2. Any
 * ordinal not set keeps the int array's default of 0.
 */
package com.norneno.presentation.feature.feedback.view;

// Ordinal-to-branch table for when-expressions over FeedBackFilter.
public final class FeedbackScopeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[FeedBackFilter.values().length];

    static {
        $EnumSwitchMapping$0[FeedBackFilter.FEEDBACK_ALL.ordinal()] = 1;
        $EnumSwitchMapping$0[FeedBackFilter.FEEDBACK_USER.ordinal()] = 2;
    }
}
