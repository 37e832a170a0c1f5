/*
 * The states of the location screen: its first start, or which level changed.
 */
package com.norneno.data.dto.locations

enum class LocationViewState {
    FIRST_START,
    CHANGED_NOTHING,
    CHANGED_COUNTY,
    CHANGED_CITY,
    CHANGED_DISTRICT
}
