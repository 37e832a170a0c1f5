package com.norneno.presentation.feature.widget;

import com.norneno.domain.repository.AppRepository;

// Field injection for TimeOrderAppWidget.
public final class TimeOrderWidgetBinder {

    /**
     * Writes appRepository directly, so that field must stay visible from this package.
     */
    public static void setLocationData(TimeOrderAppWidget receiver, AppRepository appRepository) {
        receiver.appRepository = appRepository;
    }
}
