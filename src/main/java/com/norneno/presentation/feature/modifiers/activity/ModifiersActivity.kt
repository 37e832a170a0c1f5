/*
 * Lets the user set a food's modifiers and count before it goes to the basket. The food arrives
 * parcelled in the intent, and the list shows a header card for it and one row per modifier group
 * of its chosen parameter. Every selection, deselection or header change recomputes the price on
 * the basket button. The button checks each group's minimum, then hands the food to the cart and
 * finishes.
 */
package com.norneno.presentation.feature.modifiers.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import com.norneno.domain.App
import com.norneno.presentation.feature.menu.view.BasketButtonView
import com.norneno.presentation.feature.modifiers.view.BaseModifierItemView
import com.norneno.presentation.feature.modifiers.view.HeaderModifierItemView
import com.norneno.presentation.feature.modifiers.view.TitleModifierItemView

/**
 * The food options screen: the food's card, then one group per modifier category of its chosen
 * parameter. The button puts the food so made in the basket.
 */
class ModifiersActivity : BaseActivity(), BaseModifierItemView.ModifierItemListener {
    /**
     * Set in onCreate from the intent; a missing extra makes onCreate throw.
     */
    private lateinit var food: Food
    private val button by lazy { findViewById<BasketButtonView>(R.id.modifiers_basket_button) }
    private val adapter = GroupsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modifiers)
        @Suppress("DEPRECATION")
        food = intent.getParcelableExtra(EXTRA_FOOD)!!
        findViewById<Toolbar>(R.id.modifiers_toolbar).apply {
            title = food.name
            setNavigationOnClickListener { finish() }
        }
        findViewById<RecyclerView>(R.id.modifiers_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ModifiersActivity.adapter
        }
        button.setOnClickListener { addToBasket() }
        updateCost()
    }

    /**
     * Read anew on each use, so switching the parameter in the header switches the groups too.
     */
    private val groups: List<CategoryModifiers>
        get() = food.chosenParameter.categoryModifiers.orEmpty()

    /** What the food costs with its modifiers, times its count. */
    private fun updateCost() {
        // For example, a parameter costing 300 with modifiers 50 × 2 and 30 × 1 and a count of 2
        // costs (300 + 100 + 30) × 2 = 860.
        val modifiers = groups.flatMap { it.modifiers.orEmpty() }.sumOf { it.cost * it.count }
        button.setPrefixAndCost(getString(R.string.modifiers_add), (food.chosenParameter.cost + modifiers) * food.modifierCount)
    }

    override fun onModifierSelected(categoryModifiers: CategoryModifiers, modifier: Modifier, notifyListener: (() -> Unit)?) {
        val modifiers = categoryModifiers.modifiers.orEmpty()
        val maximum = categoryModifiers.maximumCount
        // A maximum of 0 sets no limit.
        val belowMaximum = maximum <= 0 || modifiers.sumOf { it.count } < maximum
        // belowMaximum counts the whole group: with a maximum of 2 and two modifiers at 1 each,
        // ALL_ONE and ALL_UNLIMITED ignore the tap. ONE_ONE keeps exactly one modifier at 1, and
        // ONE_UNLIMITED keeps one modifier and raises its count up to the maximum.
        when (categoryModifiers.selectType) {
            SelectType.ONE_ONE -> {
                modifiers.forEach { it.clearCount() }
                modifier.setFoodCount(1)
            }
            SelectType.ONE_UNLIMITED -> {
                modifiers.filter { it !== modifier }.forEach { it.clearCount() }
                if (maximum <= 0 || modifier.count < maximum) modifier.incCount()
            }
            SelectType.ALL_ONE -> if (modifier.count == 0 && belowMaximum) modifier.setFoodCount(1)
            SelectType.ALL_UNLIMITED -> if (belowMaximum) modifier.incCount()
        }
        // The caller's callback runs before the price is recomputed.
        notifyListener?.invoke()
        updateCost()
    }

    override fun onModifierDeselected(modifier: Modifier, notifyListener: (() -> Unit)?) {
        // Lowers the count with no group check; the minimum is enforced only when adding to the
        // basket.
        modifier.decCount()
        notifyListener?.invoke()
        updateCost()
    }

    /** A group short of its minimum (a required one of one modifier at least) keeps the food here. */
    private fun addToBasket() {
        val short = groups.firstOrNull {
            // For example, a required group with minimumCount 0 needs 1 and an optional one with
            // minimumCount 2 needs 2; only the first short group is named.
            val minimum = if (it.isRequired) maxOf(it.minimumCount, 1) else it.minimumCount
            it.modifiers.orEmpty().sumOf { modifier -> modifier.count } < minimum
        }
        if (short != null) {
            showDialog(getString(R.string.modifiers_choose, short.name)) { positiveButton {} }
            return
        }
        // The basket gets the count chosen here as the food's parameter count.
        food.parameterCount = food.modifierCount
        App.instance.appComponent.cartManager().addFood(food, add = true)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /** The food's card, then the groups. */
    private inner class GroupsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Position 0 is the food's card; position n is group n − 1.
         */
        override fun getItemCount(): Int = 1 + groups.size

        override fun getItemViewType(position: Int): Int =
            if (position == 0) R.layout.item_modifier_header else R.layout.item_modifier_title

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            // The header is set up once, when its holder is made, since onBindViewHolder leaves
            // position 0 alone.
            if (view is HeaderModifierItemView) {
                view.setFood(food)
                view.changeListener = { updateCost() }
                // Another parameter has its own modifier groups.
                view.needRedrawParametersListener = { notifyItemRangeChanged(1, itemCount - 1); updateCost() }
                // setFood counts the food once at least.
                updateCost()
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The inflated layout's root must be a TitleModifierItemView, or the cast throws.
            if (position > 0) (holder.itemView as TitleModifierItemView).bind(groups[position - 1], this@ModifiersActivity)
        }
    }

    companion object {
        private const val EXTRA_FOOD = "EXTRA_FOOD"

        /**
         * Started without a request code; this screen updates the cart directly.
         */
        fun start(activity: Activity, food: Food) =
            activity.startActivity(Intent(activity, ModifiersActivity::class.java).putExtra(EXTRA_FOOD, food))
    }
}
