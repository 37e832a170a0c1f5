/*
 * Base row view for one modifier inside a category. bind stores the category, modifier and
 * listener, shows the name and cost, and then hands off to the subclass's bindModifier. Subclasses
 * set up their own click handling once inflation finishes. They report selection changes through
 * ModifierItemListener, passing along the notifyListener callback.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.core.utils.bindView
import app.core.utils.getString
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Modifier
import com.norneno.presentation.base.view.costView.CostTextView

abstract class BaseModifierItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    protected val nameTextView: TextView by bindView(R.id.modifiers_name)
    private val costTextView: CostTextView by bindView(R.id.modifiers_cost)

    protected lateinit var modifier: Modifier
    protected lateinit var categoryModifiers: CategoryModifiers

    var listener: ModifierItemListener? = null
    var notifyListener: (() -> Unit)? = null

    /**
     * bind must run before any click, because subclasses read the lateinit modifier and
     * categoryModifiers fields. bindModifier is called last so it can rely on all fields being
     * set.
     */
    fun bind(categoryModifiers: CategoryModifiers, modifier: Modifier, listener: ModifierItemListener?) {
        this.listener = listener
        this.categoryModifiers = categoryModifiers
        this.modifier = modifier

        nameTextView.text = modifier.name

        bindCost(modifier)
        bindModifier()
    }

    /**
     * Click handling is attached here because child views found through bindView exist only after
     * inflation completes.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        initClickListener()
    }

    private fun bindCost(modifier: Modifier) {
        // Only an exact zero cost shows the free label. Any other value, including a negative one,
        // goes through setCost.
        if (modifier.cost == 0.0) {
            costTextView.text = getString(R.string.general_free)
        } else {
            costTextView.setCost(modifier.cost)
        }
    }

    protected abstract fun initClickListener()

    abstract fun bindModifier()

    interface ModifierItemListener {

        fun onModifierSelected(categoryModifiers: CategoryModifiers, modifier: Modifier, notifyListener: (() -> Unit)?)

        fun onModifierDeselected(modifier: Modifier, notifyListener: (() -> Unit)?)
    }
}
