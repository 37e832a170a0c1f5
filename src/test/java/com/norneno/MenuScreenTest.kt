/*
 * Robolectric tests for the menu section and the screens it opens. They cover the category tree
 * that expands and collapses, the delivery-terms header or the special offers shown in its place,
 * refresh and its error state, search with its labels, basket counters and the basket button,
 * parameter choice, favourites, the picture preview, the modifier choice screen, and ParameterView
 * on its own. The helpers rows and rowTexts read the menu RecyclerView's bound rows after a layout
 * pass. The helpers tap and settle advance the main looper so that animations and section changes
 * finish. Cart assertions read the app's cart manager, and favourite and offer settings live in
 * AppState.
 */
package com.norneno

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.data.storage.AppConfig
import app.core.data.storage.AppState
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.settings.SpecialOfferOptions
import com.norneno.domain.App
import com.norneno.presentation.base.view.ParameterView
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.feature.image.dialog.ImagePreviewDialog
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.menu.view.MenuViewImpl
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.presentation.utils.ThemeColorUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuScreenTest {
    /**
     * A getter, so each access reads the cart manager from the app's component at that moment.
     */
    private val cart get() = App.instance.appComponent.cartManager()

    /**
     * The cast fails if the shown section's view is not the menu view.
     */
    private fun menuView(main: MainActivity) = section(main)!!.requireView() as MenuViewImpl

    private fun rows(main: MainActivity): List<View> {
        // Layout first so the RecyclerView attaches and binds rows for the current data.
        layout(main)
        val list = menuView(main).findViewById<RecyclerView>(R.id.menu_recycler_view)
        // Only attached children are returned, so rows outside the viewport are missing. This is
        // why the favourites test scrolls back to position 0.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * The first text of each row is a category's or a dish's name.
     */
    private fun rowTexts(main: MainActivity) = rows(main).map { texts(it).first() }

    /**
     * The menu counts as open once at least one row is bound, because the menu loads after launch.
     */
    private fun openMenu(): MainActivity = launchMain().also { main -> waitUntil { rows(main).isNotEmpty() } }

    /**
     * A category row is recognised as a row whose only text is the name. Clicking its
     * category_group toggles whether it is expanded.
     */
    private fun openCategory(main: MainActivity, name: String) =
        rows(main).first { texts(it) == listOf(name) }.findViewById<View>(R.id.category_group).performClick()

    /**
     * Food cards are the FoodItemView rows whose first text is the dish name.
     */
    private fun card(main: MainActivity, name: String) = rows(main).filterIsInstance<FoodItemView>().first { texts(it)[0] == name }

    /** Lets the basket's notice, the price animations and the section change run. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Clicks the child view with that id and then settles. The counter and favourite taps rely on
     * the settle before they read the cart or the rows.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).performClick().also { settle() }

    /**
     * The label of the basket button gives the item count and the total, as in "In basket: 2
     * products 300".
     */
    private fun basketButtonText(main: MainActivity) =
        menuView(main).findViewById<TextView>(R.id.custom_menu_basket_button).text.toString()

    private fun search(main: MainActivity, query: String) {
        // Setting the query directly runs the search without simulating typing.
        menuView(main).findViewById<SearchView>(R.id.menu_search).query = query
    }

    @Test
    fun theMenuShowsTheServersCategoriesWhichOpenIntoFoodCardsUnderTheDeliveryTerms() {
        val main = openMenu()
        // The top level shows the special Popular and Recommended categories ahead of the server's
        // root categories.
        assertEquals(listOf("Popular", "Recommended", "Pizza", "Drinks"), rowTexts(main))
        // The header fills in after the settings load, so the test waits for both its visibility
        // and a non-empty first text.
        waitUntil { menuView(main).findViewById<View>(R.id.menu_header).isShown && texts(menuView(main).findViewById(R.id.menu_header)).firstOrNull().orEmpty().isNotEmpty() }
        // The header texts come as value/caption pairs for delivery time, minimum order, delivery
        // cost and the free-delivery threshold.
        assertEquals(listOf("60 min", "Average delivery time", "500", "Minimum order", "150.00", "Delivery", "1500", "Free delivery from"),
            texts(menuView(main).findViewById(R.id.menu_header)))

        openCategory(main, "Pizza")
        // Classic pizza is only reachable after Pizza is expanded. Its dishes then appear right
        // below it.
        openCategory(main, "Classic pizza")
        assertEquals(listOf("Popular", "Recommended", "Pizza", "Classic pizza", "Margherita", "Pepperoni", "Spicy pizza", "Drinks"), rowTexts(main))
        // The first three texts on a card are the name, its label and its description.
        assertEquals(listOf("Margherita", "Hit", "Tomato, mozzarella, basil"), texts(card(main, "Margherita")).take(3))
        assertTrue(texts(card(main, "Pepperoni")).containsAll(listOf("30 cm", "490")))
        // Collapsing Pizza also hides the Classic pizza subtree that was opened under it.
        openCategory(main, "Pizza")
        assertEquals(listOf("Popular", "Recommended", "Pizza", "Drinks"), rowTexts(main))
    }

    @Test
    fun theSpecialOffersTakeTheHeadersPlaceWhenTheSettingsShowThemInTheMenu() {
        val main = openMenu()
        val offers = menuView(main).findViewById<RecyclerView>(R.id.menu_special_offers)
        waitUntil { offers.adapter != null && menuView(main).findViewById<View>(R.id.menu_header).isShown }
        // By default the header is shown and the offers list stays hidden, even once its adapter
        // is set.
        assertFalse(offers.isShown)

        // The second flag switches offers into the menu. The view only reacts after
        // updateVisibility plus a layout pass.
        AppState.setSpecialOfferOptions(SpecialOfferOptions(false, true))
        menuView(main).updateVisibility()
        layout(main)
        assertTrue(offers.isShown)
        assertFalse(menuView(main).findViewById<View>(R.id.menu_header).isShown)
        // The first offer card shows the offer's name and then its description.
        assertEquals(listOf("Free lemonade", "A lemonade with every order"), texts(offers.getChildAt(0)))
    }

    @Test
    fun pullToRefreshReloadsTheMenuAndAFailedLoadShowsTheErrorState() {
        val main = openMenu()
        val backend = backend()
        val refresh = menuView(main).findViewById<SwipeRefreshLayout>(R.id.menu_refresh)
        val error = menuView(main).findViewById<View>(R.id.error_loading)
        // The backend goes down only after the menu has loaded, so the failure comes from the
        // refresh.
        backend.setAvailable(false)
        try {
            ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
            waitUntil { error.isShown }
            // Even on failure, the refresh spinner stops.
            assertFalse(refresh.isRefreshing)
        } finally {
            // Restored in finally, so the second refresh below, and any later test, runs against
            // an available backend.
            backend.setAvailable(true)
        }
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
        // A successful refresh must both clear the error view and stop the spinner.
        waitUntil { !error.isShown && !refresh.isRefreshing }
        assertEquals(listOf("Popular", "Recommended", "Pizza", "Drinks"), rowTexts(main))
    }

    @Test
    fun searchListsTheBestMatchesALabelFiltersAndClosingRestoresTheMenu() {
        val main = openMenu()
        // The search is opened through the activity's options-menu item, as a toolbar tap would.
        shadowOf(main).clickMenuItem(R.id.menu_search_action)
        assertTrue(menuView(main).isSearchVisible())

        // The misspelling "pepperony" still finds Pepperoni, so matching is not by exact
        // substring.
        search(main, "pepperony")
        assertEquals(listOf("Pepperoni"), rows(main).map { texts(it)[0] })
        // In search mode, rows are dishes rather than categories. A one-letter query lists all
        // four dishes.
        search(main, "a")
        assertEquals("under two letters lists every dish", listOf("Margherita", "Pepperoni", "Diavola", "Lemonade"), rows(main).map { texts(it)[0] })

        val labels = menuView(main).findViewById<RecyclerView>(R.id.menu_search_labels)
        // The first label chip narrows the results to dishes that carry it.
        labels.getChildAt(0).findViewById<View>(R.id.list_item_label_text).performClick()
        assertEquals(listOf("Margherita"), rows(main).map { texts(it)[0] })
        // The chip that was tapped stays selected to show the filter is active.
        assertTrue(labels.getChildAt(0).findViewById<View>(R.id.list_item_label_text).isSelected)

        // Collapsing search brings back the collapsed category tree.
        menuView(main).setSearchExpanded(false)
        assertEquals(listOf("Popular", "Recommended", "Pizza", "Drinks"), rowTexts(main))
    }

    @Test
    fun aSearchWithoutAMatchShowsItsEmptyState() {
        val main = openMenu()
        shadowOf(main).clickMenuItem(R.id.menu_search_action)
        search(main, "xyz")
        // With no match, the list holds a single row whose only text is the empty-state message.
        assertEquals(listOf(listOf("Nothing found")), rows(main).map(::texts))
        // A partial word such as "lemon" matches Lemonade.
        search(main, "lemon")
        assertEquals(listOf("Lemonade"), rows(main).map { texts(it)[0] })
    }

    @Test
    fun aCardPutsItsFoodInTheBasketAndTheBasketButtonOpensTheBasket() {
        val main = openMenu()
        openCategory(main, "Drinks")
        // The basket icon adds the first unit. After that, the plus control adds more.
        card(main, "Lemonade").tap(R.id.counterBasket)
        card(main, "Lemonade").tap(R.id.counterPlusHorizontalContainer)
        // The cart holds one line for parameter 2011 with count 2. Both taps added to the same
        // line instead of making a second one.
        assertEquals(listOf(2011 to 2), cart.cartItems.map { it.parameterId to it.count })
        assertEquals("2", card(main, "Lemonade").findViewById<TextView>(R.id.counterCountHorizontal).text.toString())
        // 2 lemonades at 150 each give the total of 300 on the button.
        assertEquals("In basket: 2 products 300", basketButtonText(main))

        menuView(main).findViewById<View>(R.id.custom_menu_basket_button).performClick()
        settle()
        // The basket button asks the main screen to switch to the basket section.
        assertEquals(MenuTypeItem.BASKET, main.findViewById<MainViewImpl>(R.id.main_view).getCurrentType())
    }

    @Test
    fun plusAddsOneMinusTakesOneAndTheLastMinusEmptiesTheLine() {
        val main = openMenu()
        openCategory(main, "Drinks")
        card(main, "Lemonade").tap(R.id.counterBasket)
        card(main, "Lemonade").tap(R.id.counterPlusHorizontalContainer)
        card(main, "Lemonade").tap(R.id.counterPlusHorizontalContainer)
        // One basket tap plus two plus taps gives 3 units.
        assertEquals(3, cart.totalCount)
        card(main, "Lemonade").tap(R.id.counterMinusHorizontalContainer)
        assertEquals(2, cart.totalCount)
        // After one minus, 2 units at 150 each come to 300.
        assertEquals("In basket: 2 products 300", basketButtonText(main))
        card(main, "Lemonade").tap(R.id.counterMinusHorizontalContainer)
        card(main, "Lemonade").tap(R.id.counterMinusHorizontalContainer)
        // Two more minus taps take the count from 2 to 0, which removes the line and leaves the
        // cart empty.
        assertTrue(cart.isCartEmpty)
        assertFalse(menuView(main).findViewById<View>(R.id.menu_basket_button).isShown)
        // With the cart empty, the basket button hides and the card shows its basket icon again
        // instead of the counter.
        assertTrue(card(main, "Lemonade").findViewById<View>(R.id.counterBasket).isShown)
    }

    @Test
    fun theChosenParameterGoesToTheBasketWithItsPrice() {
        val main = openMenu()
        openCategory(main, "Recommended")
        // Parameter views on a card are tagged with their parameter id, so 1012 selects that size.
        card(main, "Margherita").findViewWithTag<View>(1012).performClick()
        settle()
        // After the choice settles, the card shows the 35 cm size with 590 and 650.
        assertTrue(texts(card(main, "Margherita")).containsAll(listOf("35 cm", "590", "650")))
        card(main, "Margherita").tap(R.id.counterBasket)
        // The cart line uses the chosen parameter 1012 and not the card's default.
        assertEquals(listOf(1012 to 1), cart.cartItems.map { it.parameterId to it.count })
        // One unit at the chosen price gives "1 product 590".
        assertEquals("In basket: 1 product 590", basketButtonText(main))
    }

    @Test
    fun theBasketButtonIsFilledWithTheMainColour() {
        val main = openMenu()
        openCategory(main, "Drinks")
        card(main, "Lemonade").tap(R.id.counterBasket)
        val button = menuView(main).findViewById<View>(R.id.custom_menu_basket_button)
        assertTrue(button.isShown)
        // The basket button's current background drawable must carry a MULTIPLY filter with the
        // theme's primary colour.
        assertEquals(PorterDuffColorFilter(ThemeColorUtils.getPrimaryColor(main), PorterDuff.Mode.MULTIPLY), button.background?.current?.colorFilter)
    }

    @Test
    fun theHeartMakesAFavouriteWhoseCategoryComesAndGoes() {
        val main = openMenu()
        openCategory(main, "Drinks")
        // Lemonade's id, 201, is saved to the favourite ids in AppState.
        card(main, "Lemonade").tap(R.id.food_item_favorite)
        assertEquals(listOf(201), AppState.favoriteIds())
        // Scrolling back to the top puts the first row in the attached set that rows() reads.
        menuView(main).findViewById<RecyclerView>(R.id.menu_recycler_view).scrollToPosition(0)
        // A Favourites category now leads the list.
        assertEquals("Favourites", rowTexts(main)[0])
        // The heart is shown selected while the dish is a favourite.
        assertTrue(card(main, "Lemonade").findViewById<View>(R.id.food_item_favorite).isSelected)

        card(main, "Lemonade").tap(R.id.food_item_favorite)
        assertEquals(emptyList<Int>(), AppState.favoriteIds())
        // After a second tap the list is empty and Favourites is gone, while Drinks stays
        // expanded, so Lemonade follows it.
        assertEquals(listOf("Popular", "Recommended", "Pizza", "Drinks", "Lemonade"), rowTexts(main))
    }

    @Test
    fun aTapOnAPictureOpensItsFullSizePreview() {
        val main = openMenu()
        openCategory(main, "Recommended")
        card(main, "Margherita").tap(R.id.food_item_menu_image)
        // The preview is a fragment of the activity's fragment manager, and exactly one must be
        // present.
        val preview = main.supportFragmentManager.fragments.filterIsInstance<ImagePreviewDialog.PreviewFragment>().single()
        // The preview loads the full-size image path resolved against the configured base URL.
        assertEquals(AppConfig.getBaseUrl() + "img/margherita-p.png", preview.requireArguments().getString("url"))
    }

    @Test
    fun foodOptionsRefuseTheDishWithoutItsRequiredSauceThenTakeEachKindOfChoiceWithinItsLimit() {
        val main = openMenu()
        openCategory(main, "Recommended")
        // The card's view tagged "modifier_view" starts the modifier activity, and the test builds
        // that activity from the recorded intent.
        card(main, "Margherita").findViewWithTag<View>("modifier_view").performClick()
        val options = Robolectric.buildActivity(ModifiersActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = options.findViewById<RecyclerView>(R.id.modifiers_list)
        // Row 0 is the dish header, so option group n sits at child n + 1. A layout pass runs each
        // time so the nested list is bound.
        fun group(index: Int): RecyclerView {
            layout(options)
            return list.getChildAt(index + 1).findViewById(R.id.item_modifier_list)
        }
        fun button() = options.findViewById<TextView>(R.id.custom_menu_basket_button)
        layout(options)
        // The header repeats the card's name, label and description.
        assertEquals(listOf("Margherita", "Hit", "Tomato, mozzarella, basil"), texts(list.getChildAt(0)).take(3))
        assertEquals(listOf("Extra", "Sauce", "Toppings"), (1..3).map { texts(list.getChildAt(it))[0] })

        button().performClick()
        // Without a sauce chosen, the confirm button shows a dialog and the activity stays open.
        assertFalse(options.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Choose the options of Sauce first", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Options at no cost are shown as "free" next to their name.
        assertEquals(listOf("Tomato", "free"), texts(group(1).getChildAt(0)))

        // Three cheeses at most, one sauce in place of the other, two toppings at most.
        repeat(4) { group(0).getChildAt(0).findViewById<View>(R.id.counterPlusHorizontalContainer).performClick() }
        // Tapping the second sauce after the first replaces the choice, which is why the selection
        // reads false, true.
        group(1).getChildAt(0).performClick()
        group(1).getChildAt(1).performClick()
        (0..2).forEach { group(2).getChildAt(it).performClick() }
        settle()
        assertEquals(listOf(false, true), (0..1).map { group(1).getChildAt(it).isSelected })
        // The button shows the dish with its chosen options added to the price.
        assertEquals("Add to basket 630", button().text.toString())

        button().performClick()
        settle()
        // A valid choice closes the activity.
        assertTrue(options.isFinishing)
        val line = cart.cartItems.single()
        // The chosen options go into a single cart line for the dish's parameter 1011.
        assertEquals(1011 to 1, line.parameterId to line.count)
        // The counts per group: four plus taps were capped at 3 cheeses, only the second sauce is
        // chosen, and the third topping was refused.
        assertEquals(listOf(listOf(3, 0), listOf(0, 1), listOf(1, 1, 0)), line.chosenParameter.categoryModifiers!!.map { group -> group.modifiers!!.map { it.count } })
        assertEquals("In basket: 1 product 630", basketButtonText(main))
    }

    @Test
    fun aFoodWithoutParametersShowsNoneOfThePreviousFoods() {
        // A themed context is needed so the view can resolve its theme attributes outside an
        // activity.
        val view = ParameterView(ContextThemeWrapper(App.instance, R.style.AppTheme))
        val sizes = listOf("25 cm", "30 cm").map { FoodParameter().apply { description = it } }
        // Two sizes with the first selected produce at least one child view.
        view.setParameters(sizes, sizes[0], false)
        assertTrue(view.childCount > 0)
        // An empty list with no selection must remove every child left from the earlier
        // parameters.
        view.setParameters(emptyList(), null, false)
        assertEquals(0, view.childCount)
    }
}
