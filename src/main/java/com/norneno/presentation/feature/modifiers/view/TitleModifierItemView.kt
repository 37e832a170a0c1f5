/*
 * Shows one modifier category as a title over a nested vertical list of its modifiers. The layout
 * manager is set up once in onFinishInflate, while each bind call installs a new
 * ModifierListAdapter holding the category and the listener.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.utils.bindView
import app.core.presentation.feature.modifiers.adapter.ModifierListAdapter
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.CategoryModifiers

class TitleModifierItemView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null,
                                                      @AttrRes defStyleAttr: Int = 0) : LinearLayout(context, attr, defStyleAttr) {

    private val modifierTitle: TextView by bindView(R.id.item_modifier_text)
    private val modifierList: RecyclerView by bindView(R.id.item_modifier_list)

    fun bind(modifiers: CategoryModifiers, listener: BaseModifierItemView.ModifierItemListener) {
        modifierTitle.text = modifiers.name
        // A fresh adapter on every bind, so the list always reflects the category passed last.
        modifierList.adapter = ModifierListAdapter(modifiers, listener)
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        modifierList.layoutManager = LinearLayoutManager(context)
        // Nested scrolling and item animations are turned off, so the list scrolls with its parent
        // and updates without animation.
        modifierList.isNestedScrollingEnabled = false
        modifierList.itemAnimator = null
    }

}
