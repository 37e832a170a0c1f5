package com.norneno.domain.managers.menu

import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.Modifier

object ModifierMatcher {
    /** True when a chosen modifier is no longer offered for the parameter, or its name or cost changed. */
    fun modifiersChanged(parameter: FoodParameter, cartModifiers: List<Modifier>?): Boolean {
        val offered = parameter.categoryModifiers?.flatMap { it.modifiers ?: emptyList() } ?: emptyList()
        return cartModifiers.orEmpty().filter { it.count > 0 }.any { chosen ->
            offered.none { it.id == chosen.id && it.name == chosen.name && it.cost == chosen.cost }
        }
    }
}
