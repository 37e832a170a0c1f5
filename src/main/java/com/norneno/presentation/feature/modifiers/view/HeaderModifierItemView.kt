/*
 * Shows one food at the top of a modifier screen (image, labels, name, description, parameter
 * choice, prices and a quantity counter), placing image and text side by side in landscape and
 * stacked otherwise. setFood stores the food, raises its modifierCount to at least 1, fills the
 * child views and installs counter callbacks that change the food object in place and then call
 * changeListener. Choosing a parameter writes chosenParameter on the food, animates the prices and
 * fires both changeListener and needRedrawParametersListener. The current orientation is read back
 * from the container itself, and onFinishInflate applies it once with force before attach or
 * configuration changes compare against it.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import app.core.analytics.events.AnalyticsEvents
import app.core.utils.bindView
import app.core.utils.setVisible
import app.core.ui.base.activity.BaseActivity
import app.core.ui.common.cost.PriceFormatter
import app.core.ui.feature.menu.adapter.FoodLabelAdapter
import com.norneno.presentation.feature.image.dialog.ImagePreviewDialog
import app.core.ui.feature.menu.layout.screen.ScreenScale
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.Food
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.ParameterView
import com.norneno.presentation.base.view.SpacingItemDecoration
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager

class HeaderModifierItemView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null,
                                                       @AttrRes defStyleAttr: Int = 0) : ShadowRoundedView(context, attr, defStyleAttr) {

	private val container: LinearLayout by bindView(R.id.item_modifier_container)
	private val imageContainer: RelativeLayout by bindView(R.id.item_modifier_image_container)
	private val imageView: WebImageView by bindView(R.id.item_modifier_image)
	private val labelRecycler: RecyclerView by bindView(R.id.item_modifier_label_container)
	private val nameTextView: TextView by bindView(R.id.item_modifier_name)
	private val descriptionTextView: TextView by bindView(R.id.item_modifier_name_description)
	private val parameterView: ParameterView by bindView(R.id.item_modifier_parameter)
	private val priceTextView: CostTextView by bindView(R.id.item_modifier_price)
	private val oldPriceTextView: CostTextView by bindView(R.id.item_modifier_old_price)
	private val counterView: CounterView by bindView(R.id.food_item_counter)
	/**
	 * Pixel gap handed to the spacing decoration that updateLabels adds to the label list.
	 */
	private val labelSpacing: Int = resources.getDimensionPixelOffset(R.dimen.padding_little)
	private var labelAdapter: FoodLabelAdapter? = null
	/**
	 * Food being shown, set by setFood; updateCounter, updatePrices and updateLabels do nothing
	 * while it is null.
	 */
	private var food: Food? = null
	/**
	 * Fired after each counter click and after each parameter choice.
	 */
	var changeListener: (() -> Unit)? = null
	var needRedrawParametersListener: (() -> Unit)? = null
	fun setFood(food: Food) {
		this.food = food

		// A count of 0 or below becomes 1, which also keeps the basket in updateCounter hidden,
		// since that shows only for a count of 0.
		if (food.modifierCount < 1)
			food.modifierCount = 1

		// Picks the landscape or portrait image from the container's current orientation.
		loadImage(previousOrientation)
		updateLabels()
		nameTextView.text = food.name
		descriptionTextView.text = food.description
		updateParameters()
		updateCounter()
		// No animation on bind; only parameter changes animate the prices.
		updatePrices(false)

		// Replaced on each setFood; the callbacks capture this food and change its count in place.
		counterView.listener = object : CounterView.CounterListener {
			override fun onPlusClick() {
				food.apply {
					modifierCount++
				}
				updateCounter()
				changeListener?.invoke()
			}

			override fun onMinusClick() {
				food.apply {
					// Minus stops at 1, so the count never reaches 0 here, yet updateCounter and
					// changeListener still run when nothing changed.
					if (modifierCount > 1)
						modifierCount--
				}
				updateCounter()
				changeListener?.invoke()
			}
		}

	}

	// orientation is the container's LinearLayout orientation
	private fun loadImage(orientation: Int) {
		// HORIZONTAL is the landscape layout, so the landscape image is used; any other value
		// picks the portrait image.
		val url: String? = when (orientation) {
			LinearLayout.HORIZONTAL -> food?.image?.landscape
			else -> food?.image?.portrait
		}
		imageView.post { imageView.loadImage(url, true, scaleType = ImageView.ScaleType.CENTER_CROP) }
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Unforced, so nothing is rebuilt when the container already has the matching orientation.
		updateLayoutOrientation(container.resources.configuration.orientation, false)
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		updateLayoutOrientation(newConfig.orientation, false)
	}

	private fun updateLayoutOrientation(orientation: Int?, force: Boolean = false) {
		// Only ORIENTATION_LANDSCAPE maps to HORIZONTAL; portrait and every other value map to
		// VERTICAL.
		val layoutOrientation = if (orientation == Configuration.ORIENTATION_LANDSCAPE) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
		// Rebuilds only when the wanted orientation differs from the container's current one, or
		// when forced.
		if (orientation!=null && (previousOrientation != layoutOrientation || force)) {
			val params = when (layoutOrientation) {
				LinearLayout.HORIZONTAL -> {
					container.orientation = LinearLayout.HORIZONTAL
					// Landscape uses a fixed square image size from resources.
					val sizePx = context.resources.getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
					LinearLayout.LayoutParams(sizePx, sizePx)
				}
				else -> {
					container.orientation = LinearLayout.VERTICAL
					// Image height is 40% of the screen width; a width of 1080 gives 432 px.
					LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenScale.getScreenWidth() * 0.4f).toInt())
				}
			}
			imageContainer.layoutParams = params
			// fullUpdate keeps the parameter listener already installed by setFood instead of
			// reinstalling it.
			updateParameters(true)
		}
	}

	private fun updateParameters(fullUpdate: Boolean = false) {
		val food = food
		parameterView.setParameters(food?.parameters, food?.chosenParameter, false)
		// Only a non-full update installs the listener, so setFood sets it and orientation changes
		// leave it alone.
		if (!fullUpdate) parameterView.listener = { parameters ->
			this@HeaderModifierItemView.food?.apply {
				chosenParameter = parameters
				updatePrices(true)
				changeListener?.invoke()
				needRedrawParametersListener?.invoke()
			}
		}
	}

	/**
	 * Read from the container instead of stored, so it always matches what updateLayoutOrientation
	 * last applied.
	 */
	private val previousOrientation: Int
		get() = container.orientation

	override fun onFinishInflate() {
		super.onFinishInflate()
		imageView.setOnClickListener {
			// The preview opens only when an original image exists and the context is a
			// BaseActivity, whose fragment manager hosts the dialog; otherwise the click does
			// nothing.
			val image = food?.image?.getOriginalImage()
			if (image != null)
				context?.let {
					if (it is BaseActivity) {
						AnalyticsEvents.trackImageOpen()
						ImagePreviewDialog(it.supportFragmentManager, image, false).show()
					}
				}
		}
		// Forced so the image size is applied once after inflation even when the container's
		// initial orientation already matches.
		updateLayoutOrientation(context.resources.configuration.orientation, true)
		oldPriceTextView.paintFlags = oldPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
	}

	private fun updateCounter() {

		food?.apply {

			val count = modifierCount

			// The basket shows only for a count of 0; the number is pushed only when positive, so
			// a 0 leaves the previous number in place.
			counterView.setBasketVisible(count == 0)

			if (count > 0)
				counterView.count = count
		}
	}

	private fun updatePrices(animate: Boolean) {
		food?.apply {
			val price = chosenParameter.cost
			val oldPrice = chosenParameter.oldCost
			// The old price shows only when it is higher, e.g. 500 against 450; an equal or lower
			// old price is hidden and its text left unchanged.
			val showOldPrice = oldPrice > price
			oldPriceTextView.setVisible(showOldPrice)
			if (animate) {
				PriceFormatter.setCost(priceTextView, price)
				if (showOldPrice) PriceFormatter.setCost(oldPriceTextView, oldPrice)
			} else {
				priceTextView.setCost(price)
				if (showOldPrice) oldPriceTextView.setCost(oldPrice)
			}
		}
	}

	private fun updateLabels() {
		food?.apply {

			//Лейблы
			labelRecycler.setVisible(labels.isNotEmpty())
			if (labels.isNotEmpty()) {
				// Adapter, flow layout and decoration are created once, on the first non-empty
				// labels, so later setFood calls do not stack decorations.
				if (labelAdapter == null) {
					labelAdapter = FoodLabelAdapter()
					labelRecycler.adapter = labelAdapter
					val layoutManager = FlowLayoutManager().apply {
						setAutoMeasureEnabled(true)
					}
					labelRecycler.layoutManager = layoutManager
					labelRecycler.addItemDecoration(SpacingItemDecoration(labelSpacing, 0, 0, labelSpacing))
				}
				labelAdapter?.setItems(labels)
			}
		}
	}

}
