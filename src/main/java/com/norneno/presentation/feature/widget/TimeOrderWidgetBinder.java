package com.norneno.presentation.feature.widget;

import com.norneno.domain.controller.NorneNoController;

// Field injection for TimeOrderAppWidget.
public final class TimeOrderWidgetBinder {

    /**
     * Writes norneNoController directly, so that field must stay visible from this package.
     */
    public static void setNorneNoController(TimeOrderAppWidget receiver, NorneNoController norneNoController) {
        receiver.norneNoController = norneNoController;
    }
}
