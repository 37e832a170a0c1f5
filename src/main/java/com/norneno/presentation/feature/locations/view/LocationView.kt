/*
 * Lets the user pick a country, then a city, then a district, starting from the location saved in
 * AppConfig and writing the edited choice back through saveLocation. showState takes the loaded
 * LocationData, matches the current choice against it and builds the three title rows. Clicking a
 * row sends an Intent for LocationListActivity to the activity result listener. The answer comes
 * back through onActivityResult and cascades downward: a new country clears the city and district,
 * and a new city clears the district. A single choice at any level is picked automatically.
 * Results that arrive before showState are held and replayed, and the companion fields carry the
 * selection across instance-state save and restore.
 */
package com.norneno.presentation.feature.locations.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.data.model.location.LocationData
import app.core.data.storage.AppConfig
import app.core.data.storage.AuthSettings
import app.core.ui.base.dialog.negativeButton
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import app.core.presentation.feature.locations.list.mapper.LocationModelMapper
import app.core.ui.widget.LocationSelectionTracker
import app.core.utils.bindView
import app.core.utils.getString
import app.core.utils.hide
import app.core.utils.isNotNullOrEmpty
import app.core.utils.show
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.locations.LocationTitleModel
import com.norneno.data.dto.locations.LocationViewState
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.App
import com.norneno.domain.CartManager
import com.norneno.domain.logging.AppLogger
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.locations.activity.LocationListActivity
import javax.inject.Inject

/**
 * Keeps two sets of selection fields: the initial* values, read once from AppConfig at
 * construction, and country/city/district, which the user edits. Comparing the two sets gives the
 * view state and isCountryOrCityChanged.
 */
class LocationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyle: Int = 0

) : RelativeLayout(context, attrs, defStyle), LocationScreenContract {

    /**
     * Filled by the inject call in init. It is used to clear a non-empty cart before the user may
     * change the country or city.
     */
    @Inject
    lateinit var basket: CartManager

    /**
     * Each listener stays null until its contract setter is called, and every call goes through
     * ?.invoke, so unset listeners are skipped.
     */
    private var messageListener: ((String?) -> Unit)? = null

    private var onLocationChosen: (() -> Unit)? = null
    private var activityResultListener: ((Int, Intent) -> Unit)? = null

    /**
     * Holds the last data given to showState. While it is null, selectNewCountry does nothing and
     * onActivityResult stores its arguments in pendingResult.
     */
    private var locationData: LocationData? = null
    /**
     * The three title models are rebuilt on every showState. The select* methods change their
     * locationName and click enablement, then call rebindItems so the list shows the change.
     */
    private var countryTitle: LocationTitleModel? = null
    private var cityTitle: LocationTitleModel? = null
    private var districtTitle: LocationTitleModel? = null

    private val progressView: ProgressView by bindView(R.id.progress_view)
    private val titleList: TitleListView by bindView(R.id.location_list)
    private val emptyView: View by bindView(R.id.error_loading_location)
    private val refreshView: SwipeRefreshLayout by bindView(R.id.choose_location_refresh)

    /**
     * Snapshot of the saved location. Only the constructor assigns these fields, so they stay the
     * baseline for change detection.
     */
    private var initialCountry: Country? = null
    private var initialCity: City? = null
    private var initialDistrict: District? = null

    /**
     * Once this is FIRST_START it never changes, because updateViewState returns early in that
     * case.
     */
    private var currentViewState: LocationViewState = LocationViewState.FIRST_START

    /**
     * Request code, result code and data from an onActivityResult call that came before
     * locationData was set.
     */
    private var pendingResult: Triple<Int, Int, Intent?>? = null

    private var country: Country? = null
    private var city: City? = null
    private var district: District? = null

    /**
     * Recomputed on every read, so the state reflects the current selection against the saved one.
     */
    override val locationViewState: LocationViewState
        get() {
            updateViewState()
            return currentViewState
        }

    init {
        App.instance.appComponent.viewComponent().inject(this)
        initialCountry = AppConfig.savedCountry
        initialCity = AppConfig.savedCity
        initialDistrict = AppConfig.savedDistrict
        // All three saved values present gives CHANGED_NOTHING. If any one is missing, the state
        // is FIRST_START for the life of this view.
        currentViewState =
            if (initialCountry != null && initialCity != null && initialDistrict != null) {
                LocationViewState.CHANGED_NOTHING
            } else {
                LocationViewState.FIRST_START
            }

        // Only non-null saved values are copied, so a partly saved location still seeds the fields
        // that exist.
        initialCountry?.also { country = it }
        initialCity?.also { city = it }
        initialDistrict?.also { district = it }
    }

    private fun updateViewState() {
        if (currentViewState == LocationViewState.FIRST_START) {
            return
        }

        // The checks run in order from the broadest level. If both the country and the city
        // differ, the result is CHANGED_COUNTY. The comparison uses the equals of the dto classes.
        currentViewState = when {
            initialCountry != country -> LocationViewState.CHANGED_COUNTY
            initialCity != city -> LocationViewState.CHANGED_CITY
            initialDistrict != district -> LocationViewState.CHANGED_DISTRICT
            else -> LocationViewState.CHANGED_NOTHING
        }
    }

    /**
     * The positive callback runs only after the cart is cleared. The negative button does nothing,
     * so the selection is left unchanged.
     */
    private fun confirmClearBasket(positive: (() -> Unit)?) {
        context.showDialog(R.string.location_clear_basket_dialog) {
            positiveButton {
                basket.clearCart(true)
                positive?.invoke()
            }
            negativeButton {}
        }
    }

    /**
     * Reads back the selection stored by onSaveInstanceState. clearLast then runs so that a later
     * restore in any instance does not pick up stale values.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        super.onRestoreInstanceState(state)
        country = lastCountry
        city = lastCity
        district = lastDistrict

        clearLast()

        titleList.rebindItems()
    }

    override fun onSaveInstanceState(): Parcelable? {
        lastCountry = country
        lastCity = city
        lastDistrict = district

        return super.onSaveInstanceState()
    }

    /**
     * The zone check runs before the new country is saved, so it compares the selected country
     * with the zone AppConfig reports at that moment.
     */
    override fun saveLocation() {
        checkCountryZone(country)
        AppConfig.saveCountry(country)
        AppConfig.saveCity(city)
        AppConfig.saveDistrict(district)
    }

    override fun isCountryOrCityChanged(): Boolean {
        return initialCountry != country || initialCity != city
    }

    override fun setActivityResultListener(listener: (Int, Intent) -> Unit) {
        this.activityResultListener = listener
    }

    /**
     * Looks only at the initial snapshot, so choices made on this screen do not change it.
     */
    override val hasSavedLocation: Boolean
        get() = initialCountry != null && initialCity != null && initialDistrict != null

    private fun checkCountryZone(selectedCountry: Country?) {
        // The session is cleared when the zones differ. This also happens when no country is
        // selected, unless getZoneFor returns null.
        if (selectedCountry?.zone != AppConfig.getZoneFor()) {
            try {
                AuthSettings.clearSession()
            } catch (e: NullPointerException) {
                AppLogger.logError(e)
            }
        }
    }

    /**
     * Matches the current choice against fresh data: the country by zone, the city and district by
     * id. A miss sets that level and every level below it to null. For example, if the old zone is
     * missing from the new list, all three become null.
     */
    private fun applyCountries(data: LocationData) {
        country = data.countries?.find {
            it.zone == country?.zone
        }
        city = country?.cityList?.find {
            it.id == city?.id
        }
        district = city?.districts?.find {
            it.id == district?.id
        }
    }

    override fun showState(data: LocationData) {
        locationData = data

        applyCountries(data)

        // True when there is more than one country. The last argument of each title model is true
        // when its level has more than one option to choose from.
        val hasCountryCities = (data.countries?.size ?: 0) > 1

        countryTitle = LocationTitleModel(
            TextDataModelName.COUNTRY,
            getString(R.string.location_country),
            country?.name,
            hasCountryCities
        )

        cityTitle = LocationTitleModel(
            TextDataModelName.CITY,
            getString(R.string.location_city),
            city?.name,
            (country?.cityList?.size ?: 0) > 1
        )

        districtTitle = LocationTitleModel(
            TextDataModelName.DISTRICT,
            getString(R.string.location_district),
            district?.name,
            (city?.districts?.size ?: 0) > 1
        )

        // The casts cannot fail, because the three fields were assigned just above.
        titleList.setTitleAndItems(null, listOf(
            countryTitle as LocationTitleModel,
            cityTitle as LocationTitleModel,
            districtTitle as LocationTitleModel
        ))

        // Changing the country or city needs an empty cart or a confirmed clear. Changing the
        // district has no such check.
        titleList.clickListener = { name ->
            when (name) {
                TextDataModelName.COUNTRY -> {
                    if (basket.isCartEmpty) {
                        selectNewCountry()
                    } else {
                        confirmClearBasket {
                            selectNewCountry()
                        }
                    }
                }
                TextDataModelName.CITY -> {
                    if (basket.isCartEmpty) {
                        selectNewCity()
                    } else {
                        confirmClearBasket {
                            selectNewCity()
                        }
                    }
                }
                TextDataModelName.DISTRICT -> {
                    selectNewDistrict()
                }
                else -> {}
            }
        }

        // With exactly one country and no city matched, that country is selected with loadCity
        // false. The next step then picks a city only if that country has a single city, and it
        // never opens the city list.
        if (!hasCountryCities && data.countries?.count() == 1 && city == null) {
            data.countries?.firstOrNull()?.let {
                selectCountry(this.country ?: it, false)
            }
        }

        // pendingResult is cleared before the replay. Since locationData is now set,
        // onActivityResult handles the result instead of storing it again.
        pendingResult?.also {
            pendingResult = null
            onActivityResult(it.first, it.second, it.third)
        }
    }

    private fun selectNewCountry() {
        val data = locationData ?: return
        activityResultListener?.invoke(
            REQUEST_COUNTRY,
            LocationListActivity.getIntent(
                context,
                getString(R.string.location_country),
                ArrayList(data.countries?.map { country ->
                    LocationModelMapper.create(country)
                } ?: emptyList())
            )
        )
    }

    /**
     * Falls back to initialCountry when no country is chosen. A country with one city selects that
     * city with loadDistrict true. With several cities the list opens only when showList is true,
     * and otherwise nothing happens.
     */
    private fun selectNewCity(showList: Boolean = true) {
        val selectedCountry = country ?: initialCountry
        if (selectedCountry != null) {
            if (selectedCountry.cityList?.size == 1) {
                cityTitle?.setEnableClick(false)
                selectCity(selectedCountry.cityList?.get(0), true, showList)
            } else if (showList) {
                cityTitle?.setEnableClick(true)
                activityResultListener?.invoke(
                    REQUEST_CITY,
                    LocationListActivity.getIntent(
                        context,
                        getString(R.string.location_city),
                        ArrayList(selectedCountry.cityList?.map { city ->
                            LocationModelMapper.create(city)
                        } ?: emptyList())
                    )
                )
            }
        } else {
            messageListener?.invoke(getString(R.string.location_chose_country_first))
        }
    }

    /**
     * autoChoose is true only on the single-city path through selectCity, so the confirmation
     * dialog appears only when both the city and the district were the only options.
     */
    private fun selectNewDistrict(autoChoose: Boolean = false, selectedCity: City? = null, showList: Boolean = true) {
        val currentCity = city ?: initialCity
        if (currentCity != null) {
            // A single district is picked automatically. In that case onLocationChosen runs either at once
            // or when the dialog is confirmed.
            if (currentCity.districts?.size == 1) {
                districtTitle?.setEnableClick(false)
                val singleDistrict = currentCity.districts?.get(0)
                selectDistrict(singleDistrict)
                if (autoChoose) {
                    showAutoChooseDialog(selectedCity, singleDistrict?.name)
                } else {
                    onLocationChosen?.invoke()
                }
            } else if (showList) {

                districtTitle?.setEnableClick(true)
                activityResultListener?.invoke(
                    REQUEST_DISTRICT,
                    LocationListActivity.getIntent(
                        context,
                        getString(R.string.location_district),
                        ArrayList(currentCity.districts?.map { district ->
                            LocationModelMapper.create(district)
                        } ?: emptyList())
                    )
                )
            }
        } else {
            messageListener?.invoke(getString(R.string.location_chose_city_first))
        }
    }

    // Tells the user which city and district were picked because each was the only option
    private fun showAutoChooseDialog(selectedCity: City?, districtName: String?) {
        // The format fills in the city name first, then the district name.
        val message = getString(R.string.locations_auto_choose).format(selectedCity?.name, districtName)
        context.showDialog(message, false) {
            // On this path, onLocationChosen runs only when the positive button is pressed.
            positiveButton { onLocationChosen?.invoke() }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        refreshView.setColorSchemeColors(context.themeColor())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result is dropped before anything is stored, so it is never replayed.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        val model = locationData ?: run {
            pendingResult = Triple(requestCode, resultCode, data)
            return
        }

        // A result without the model_id extra is ignored.
        val id = data?.getStringExtra("model_id") ?: return

        when (requestCode) {
            REQUEST_COUNTRY -> {
                selectCountry(LocationModelMapper.findCountry(id, model.countries))
            }
            REQUEST_CITY -> {
                // A city result with no country chosen, or a district result with no city chosen,
                // is dropped by the elvis return.
                selectCity(LocationModelMapper.findCity(id, (country ?: return).cityList))
            }
            REQUEST_DISTRICT -> {
                selectDistrict(LocationModelMapper.findDistrict(id, (city ?: return).districts))
                // Only a district result reports a finished choice. Country and city results
                // instead cascade to the next level.
                onLocationChosen?.invoke()
            }
        }
    }

    /**
     * A null selection changes nothing. Otherwise the city and district are reset, their rows are
     * made clickable again, and the next level is then resolved.
     */
    private fun selectCountry(selected: Country?, loadCity: Boolean = true) {
        if (selected == null) {
            return
        }
        LocationSelectionTracker.trackCountrySelected()

        country = selected
        logEmptyCitesError()
        countryTitle?.locationName = country?.name
        city = null
        cityTitle?.locationName = city?.name
        cityTitle?.setEnableClick(true)

        district = null
        districtTitle?.locationName = district?.name
        districtTitle?.setEnableClick(true)
        titleList.rebindItems()
        selectNewCity(loadCity)
    }

    private fun logEmptyCitesError() {
        // Logs only when a country is set and its city list is null or empty.
        if (country == null || country!!.cityList.isNotNullOrEmpty()) {
            return
        }

        val requestTimestamp = locationData?.requestTimestamp
        val zone = getString(R.string.point_zone)
        val chainId = context.resources.getInteger(R.integer.point_chain_id)

        val countryName = country!!.name
        AppLogger.logError(
            IllegalArgumentException(
                "Empty cities zone = " + zone + " countryName = " + countryName + " chainId = " + chainId + " requestTimestamp = " + requestTimestamp
            )
        )
    }

    /**
     * scrollList is passed on as showList, so it decides whether the district list may open.
     */
    private fun selectCity(selected: City?, loadDistrict: Boolean = false, scrollList: Boolean = true) {
        if (selected == null) {
            return
        }
        LocationSelectionTracker.trackCitySelected()

        city = selected
        cityTitle?.locationName = city?.name

        district = null
        // The district row stays clickable only when the city has more than one district. For
        // example, a city with exactly one district disables the row.
        districtTitle?.setEnableClick((city?.districts?.size ?: 0) > 1)
        districtTitle?.locationName = district?.name
        titleList.rebindItems()
        selectNewDistrict(loadDistrict, selected, scrollList)
    }

    private fun selectDistrict(selected: District?) {
        if (selected == null) {
            return
        }
        LocationSelectionTracker.trackDistrictSelected()

        // Missing upper levels are filled from the saved location, so a district can be chosen
        // from the saved city alone.
        if (country == null) {
            country = initialCountry
        }
        if (city == null) {
            city = initialCity
        }

        district = selected
        districtTitle?.locationName = district?.name
        titleList.rebindItems()
    }

    override fun showContent() {
        emptyView.hide()
        titleList.show()
    }

    override fun hideContent() {
        emptyView.show()
        titleList.hide()
    }

    /**
     * When the pull-to-refresh spinner is already showing, the progress view is not shown as well.
     */
    override fun showLoading() {
        if (!refreshView.isRefreshing) {
            progressView.showLoading()
        }
    }

    override fun hideLoading() {
        // Stops the refresh spinner and hides the progress view, whichever of the two is showing.
        if (refreshView.isRefreshing) {
            refreshView.isRefreshing = false
        }
        progressView.hideLoading()
    }

    override fun setMessageListener(listener: (String?) -> Unit) {
        this.messageListener = listener
    }

    override fun setOnLocationChosen(function: () -> Unit) {
        onLocationChosen = function
    }

    override fun setOnRefresh(function: () -> Unit) {
        // Each call replaces the earlier refresh listener.
        refreshView.setOnRefreshListener(RefreshCallback(function))
    }

    companion object {
        /**
         * These codes tell onActivityResult which list the result belongs to.
         */
        private const val REQUEST_COUNTRY = 101
        private const val REQUEST_CITY = 102
        private const val REQUEST_DISTRICT = 103

        // Selection carried from onSaveInstanceState to onRestoreInstanceState
        var lastCountry : Country? = null
        var lastCity : City? = null
        var lastDistrict : District? = null

        /**
         * Called by onRestoreInstanceState after it reads the values back.
         */
        fun clearLast() {
            lastCountry = null
            lastCity = null
            lastDistrict = null
        }
    }
}
