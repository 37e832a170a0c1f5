/*
 * A menu card for one food item, showing name, description, labels, parameters, prices, an image,
 * a cart counter and a favorite toggle. bind stores the food, listener and cart, then calls
 * updateViews, which refreshes every part from those fields. Clicks on the counter, the parameter
 * list and the favorite icon are forwarded to FoodItemListener. Choosing a parameter also updates
 * the food's chosen position and re-renders counter and prices with animation. The container's
 * orientation is the layout state: updateLayoutOrientation writes it, and both the image choice
 * and the resize check read it back.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Surface
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.Food
import com.norneno.domain.CartManager
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.ParameterView
import com.norneno.presentation.base.view.SpacingItemDecoration
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import app.core.analytics.events.AnalyticsEvents
import app.core.utils.bindView
import app.core.utils.dimenPx
import app.core.utils.rotation
import app.core.utils.setVisible
import app.core.utils.startAnimation
import app.core.utils.themeColor
import app.core.ui.common.cost.PriceFormatter
import app.core.ui.base.activity.BaseActivity
import app.core.ui.feature.menu.adapter.FoodLabelAdapter
import com.norneno.presentation.feature.image.dialog.ImagePreviewDialog
import app.core.ui.feature.menu.layout.screen.ScreenScale
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable

class FoodItemView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyle: Int = 0)
  : ShadowRoundedView(context, attrs, defStyle) {

  private val containerLazy = bindView<LinearLayout>(R.id.food_item_menu_container)
  private val imageContainerLazy = bindView<RelativeLayout>(R.id.food_item_menu_image_container)
  private val nameTextLazy = bindView<TextView>(R.id.food_item_menu_name)
  private val descriptionTextLazy = bindView<TextView>(R.id.food_item_menu_description)
  private val labelRecyclerLazy = bindView<RecyclerView>(R.id.food_item_menu_label_container)
  private val parameterViewLazy = bindView<ParameterView>(R.id.food_item_menu_parameter)
  private val priceTextLazy = bindView<CostTextView>(R.id.food_item_menu_price)
  private val oldPriceTextLazy = bindView<CostTextView>(R.id.food_item_menu_old_price)
  private val imageViewLazy = bindView<WebImageView>(R.id.food_item_menu_image)
  private val counterViewLazy = bindView<CounterView>(R.id.food_item_counter)
  private val favoriteLazy = bindView<ImageView>(R.id.food_item_favorite)

  private val container: LinearLayout
    get() = containerLazy.value

  private val imageContainer: RelativeLayout
    get() = imageContainerLazy.value

  private val nameTextView: TextView
    get() = nameTextLazy.value

  private val descriptionTextView: TextView
    get() = descriptionTextLazy.value

  private val labelRecycler: RecyclerView
    get() = labelRecyclerLazy.value

  private val parameterView: ParameterView
    get() = parameterViewLazy.value

  private val priceText: CostTextView
    get() = priceTextLazy.value

  private val oldPriceText: CostTextView
    get() = oldPriceTextLazy.value

  private val imageView: WebImageView
    get() = imageViewLazy.value

  private val counterView: CounterView
    get() = counterViewLazy.value

  private val favorite: ImageView
    get() = favoriteLazy.value

  // Both stay null until bind. Every update reads them through safe calls, so an unbound card
  // shows empty texts and a 0.0 price.
  private var food: Food? = null
  private var basket: CartManager? = null

  private var paddingLittle = context.dimenPx(R.dimen.padding_little)

  private val iconAlpha = context.themeColor(R.attr.colorEmptyIconMainAlpha)

  private var labelAdapter: FoodLabelAdapter? = null

  var listener: FoodItemListener? = null

  // This reads the container's current direction rather than a separately stored value, so it
  // reflects the last layout change.
  private val previousOrientation: Int
    get() {
      return container.orientation
    }

  private fun updateImage() {
    imageView.loadImage(
        when (previousOrientation) {
          LinearLayout.HORIZONTAL -> food?.image?.landscape
          else -> food?.image?.portrait
        },
        true,
        scaleType = ImageView.ScaleType.CENTER_CROP
    )
  }

  // Built on first use and then reused. Both icons tint their main path with the theme color and
  // the background path with colorEmptyIconMainAlpha.
  private val iconFavoriteSelected by lazy {
    VectorMasterDrawable(context, R.drawable.ic_favorite_selected).apply {
      getPathModelByName("path_favorite_selected")?.setFillColor(context.themeColor())
      getPathModelByName("path_favorite_background")?.setFillColor(iconAlpha)
    }
  }

  private val iconFavoriteUnselected by lazy {
    VectorMasterDrawable(context, R.drawable.ic_favorite_unselected).apply {
      getPathModelByName("path_favorite_unselected")?.setStrokeColor(context.themeColor())
      getPathModelByName("path_favorite_background")?.setFillColor(iconAlpha)
    }
  }

  private fun updateLabels() {
    val labels = food?.labels
    // A null or empty label list hides the recycler and leaves the adapter untouched.
    val withLabels = labels != null && labels.isNotEmpty()
    labelRecycler.setVisible(withLabels)
    if (withLabels) {
      // Adapter, flow layout manager and spacing decoration are set up once. Repeating
      // addItemDecoration on every bind would stack the spacing.
      if (labelAdapter == null) {
        labelAdapter = FoodLabelAdapter()
        with(labelRecycler) {
          adapter = labelAdapter
          layoutManager = FlowLayoutManager().apply {
            isAutoMeasureEnabled = true
          }
          addItemDecoration(SpacingItemDecoration(paddingLittle, 0, 0, paddingLittle))
        }
      }
      labelAdapter?.setItems(food?.labels)
    }
  }

  fun updateViews() {
    descriptionTextView.text = food?.description
    nameTextView.text = food?.name
    updateFavorite()
    updateCounter()
    updateParameters()
    // A full rebind sets prices directly, without the animated path.
    updatePrices(false)
    updateLabels()
    updateImage()
  }

  private fun updateFavorite() {
    // The view's selected flag is the only source for the icon; bind sets it and the click handler
    // toggles it.
    val selected = favorite.isSelected
    if (selected) {
      favorite.setImageDrawable(iconFavoriteSelected)
    } else if (!selected){
      favorite.setImageDrawable(iconFavoriteUnselected)
    }
  }

  private fun trackUpdate() {
    // This runs after a parameter is picked, so the count and price follow the new choice.
    AnalyticsEvents.trackItemUpdate()
    updateCounter()
    updatePrices(true)
  }

  private fun updateCounter() {
    val anyHasModifier = food?.isAnyParameterHaveModifier()
    var parametersCount = food?.parameterCount ?: 0
    // When no count is cached, or any parameter has a modifier, the count is reread from the cart
    // for the chosen parameter id and cached on the food. For example, cached 0 and 2 in the cart
    // for that id gives a count of 2.
    if (parametersCount == 0 || anyHasModifier == true) {
      val chosenParameterId = food?.chosenParameterId ?: 0
      parametersCount = basket?.getCountByParameter(chosenParameterId) ?: 0
      food?.parameterCount = parametersCount
    }
    // A count of 0 shows the basket button. The counter number is only written for positive
    // counts, so otherwise it keeps its old value.
    counterView.setBasketVisible(parametersCount == 0)
    if (parametersCount > 0) {
      counterView.count = parametersCount
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // force is false, so the layout is only rebuilt when the direction actually differs.
    updateLayoutOrientation(container.resources.configuration.orientation, force = false)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    updateLayoutOrientation(newConfig.orientation, force = false)
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    // The preview opens only when an original image exists and the context is a BaseActivity.
    imageView.setOnClickListener {
      food?.image?.getOriginalImage()?.let { image ->
        (context as? BaseActivity)?.apply {
          AnalyticsEvents.trackImageOpen()
          ImagePreviewDialog(supportFragmentManager, image).show()
        }
      }
    }

    counterView.listener = object : CounterView.CounterListener {
      override fun onMinusClick() {
        listener?.onItemDecremented(food)
      }

      override fun onPlusClick() {
        listener?.onItemIncremented(food)
      }
    }


    // The listener returns whether the add or remove succeeded. The icon animates whenever a
    // listener answered, but selection flips only on true. With no food or no listener nothing
    // happens.
    favorite.setOnClickListener { view ->
      food?.let { item ->
        val isSelected = view.isSelected
        val actionResult = if (isSelected) {
          listener?.removeFromFavorites(item.id)
        } else listener?.addToFavorites(item)
        actionResult?.let {
          view.startAnimation()
          if (it) {
            favorite.isSelected = favorite.isSelected.not()
            updateFavorite()
          }
        }
      }
    }
    // force applies the image size even when the inflated container already has the target
    // direction.
    updateLayoutOrientation(context.resources.configuration.orientation, force = true)
    // OR keeps the existing paint flags and adds strike-through.
    oldPriceText.paintFlags = oldPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
  }

  private fun updateParameters(skipSetAdapterAndListeners: Boolean = false) {
    val anyHasModifier = food?.isAnyParameterHaveModifier()
    parameterView.setParameters(
        items = food?.parameters,
        selectedItem = food?.chosenParameter,
        modifierVisible = anyHasModifier ?: false
    )

    // Layout changes pass true to redraw the parameters without reassigning the listeners.
    if (skipSetAdapterAndListeners) {
      return
    }

    parameterView.listener = {
      food?.let { localFood ->
        localFood.chosenParameterPosition = localFood.parameters?.indexOf(it) ?: 0
      }
      trackUpdate()
    }
    parameterView.modifierListener = {
      listener?.onModifiersClicked(food)
    }
  }

  private fun updatePrices(animate: Boolean) {
    // A missing parameter or cost counts as 0.0. The old price shows only when it is strictly
    // higher: 300 with an old price of 350 shows both, while equal values hide the old one.
    val metCost = food?.chosenParameter?.cost ?: 0.0
    val oldCost = food?.chosenParameter?.oldCost ?: 0.0
    val withOldPrice = oldCost > metCost
    oldPriceText.setVisible(withOldPrice)
    if (animate) {
      PriceFormatter.setCost(priceText, metCost)
      if (withOldPrice) {
        PriceFormatter.setCost(oldPriceText, oldCost)
      }
    } else {
      priceText.setCost(metCost)
      if (withOldPrice) {
        oldPriceText.setCost(oldCost)
      }
    }
  }

  fun bind(
      food: Food?,
      listener: FoodItemListener?,
      roundAvailable: Boolean,
      isSelected: Boolean,
      basket: CartManager?) {
    this.food = food
    this.listener = listener
    this.basket = basket
    // Selection is set before updateViews so updateFavorite picks the matching icon.
    favorite.isSelected = isSelected
    updateViews()
  }

  private fun updateLayoutOrientation(orientation: Int?, force: Boolean) {
    // A null orientation leaves the layout as it is.
    val orient = orientation ?: return
    val newOrientation = when (orient) {
      Configuration.ORIENTATION_LANDSCAPE -> LinearLayout.HORIZONTAL
      else -> LinearLayout.VERTICAL
    }
    val rotation = context.rotation
    if (previousOrientation != newOrientation || force) {
      val layoutParams: LinearLayout.LayoutParams
      // A square image beside the content is used only in landscape at 90-degree rotation.
      // Landscape at other rotations falls to the else branch and the container becomes vertical.
      if (newOrientation == LinearLayout.HORIZONTAL && rotation == Surface.ROTATION_90){
        val imageHeightAndWidth = context.resources.getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
        layoutParams = LinearLayout.LayoutParams(
          imageHeightAndWidth,
          imageHeightAndWidth
        )
        container.orientation = newOrientation

      } else {
        // full-width image whose height is a fixed share of the screen scale
        val height = (ScreenScale.getScreenWidth() * 0.4F).toInt()
        // With a screen width of 1000 the image is 400 px tall. toInt truncates any fraction.
        layoutParams = LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          height
        )
        container.orientation = LinearLayout.VERTICAL
      }

      imageContainer.layoutParams = layoutParams
      // After a resize the parameter view is redrawn, skipping the listener setup.
      updateParameters(true)
    }
  }

  // The favorite callbacks return a success flag, which decides whether the card toggles its icon.
  interface FoodItemListener {
    fun onItemIncremented(food: Food?)
    fun removeFromFavorites(id: Int): Boolean
    fun addToFavorites(food: Food): Boolean
    fun onItemDecremented(food: Food?)
    fun onModifiersClicked(food: Food?)
  }
}
