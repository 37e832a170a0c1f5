/*
 * Shows an address form whose type and district fields are spinners, and hands out a validated
 * Address when the button is clicked. setFields puts three fixed fields in front of the given ones
 * and builds a TitleListView from them. That list's input views are copied into inputViews, which
 * then drives validation, filling and collecting. fillAddress marks the form as editing, so a
 * later submit is an update carrying the edited id rather than an add. setFields must run before
 * fillAddress, because filling walks inputViews, and setListeners must run before a click for
 * anything to be reported.
 */
package com.norneno.presentation.feature.address.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import app.core.data.storage.AppConfig
import app.core.utils.ResourceUtils
import app.core.utils.bindView
import app.core.utils.invisible
import app.core.utils.show
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.address.AddressType
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.textdata.TextDataModelName.ADDRESS_DISTRICT
import com.norneno.data.dto.textdata.TextDataModelName.ADDRESS_NAME
import com.norneno.data.dto.textdata.TextDataModelName.ADDRESS_TYPE
import com.norneno.domain.forms.PersonalInfoModelFactory
import com.norneno.domain.textdata.TextDataDefaults
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.inputView.InputListener
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView
import kotlin.jvm.JvmOverloads

class AddressDetailsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr : Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), AddressDetailsContract {

    private val addressGroup: ViewGroup by bindView(R.id.address_details_fields)

    private val addressButton: Button by bindView(R.id.address_details_button)

    private val addressProgress: View by bindView(R.id.address_details_progress_view)

    /**
     * Field definitions in display order: the three fixed address fields first, then whatever
     * setFields received.
     */
    private val textDataList = ArrayList<TextData>()

    /**
     * Filled from the title list in setupTitleList; keys carry each field's model name, which is
     * used to read and write Address data.
     */
    private val inputViews = mutableMapOf<TitleListItem, InputView>()

    private val validator = TextDataDefaults()

    private var onAddressSubmitted: ((Address) -> Unit)? = null

    private var onError: ((String) -> Unit)? = null

    /**
     * Non-null only after fillAddress; this decides whether collectAddress produces "add" or
     * "update".
     */
    private var editedAddress: Address? = null

    private var titleList: TitleListView? = null

    /**
     * Read once when the view is created, so spinner items and listener positions all index this
     * same list.
     */
    private var cityDistricts : List<District>? = AppConfig.savedCity?.districts

    private var selectedDistrict: District? = null

    private var addressType: AddressType? = AddressType.HOME

    private fun addDefaultFields() {
        val defaultFields = listOf(
            TextData(ADDRESS_NAME.toString(), true, PersonalFields.ADDRESS),
            TextData(ADDRESS_TYPE.toString(), true, PersonalFields.ADDRESS),
            TextData(ADDRESS_DISTRICT.toString(), true, PersonalFields.ADDRESS))
        // Inserting at index 0 keeps the fixed fields ahead of any fields already in the list.
        textDataList.addAll(0, defaultFields)
    }

    private fun collectAddress(): Address {
        val address = Address()
        // Every input's text is stored under its model name, including spinner fields, whose text
        // comes from the selected item.
        inputViews.forEach { (titleItem, input) ->
            val text = input.getTextValue()
            address.setData(titleItem.modelName, text)
        }
        // A new address is added, an edited one is updated by its id
        if (editedAddress == null) {
            address.action = "add"
        } else {
            address.action = "update"
            address.addressId = editedAddress?.id
        }
        // The district comes from the spinner listener, not the text, so it is null until a
        // district is selected or preselected.
        address.districtId = selectedDistrict?.id
        return address
    }

    private fun setupTitleList() {
        // Definitions the factory cannot map to a list item are dropped here.
        val fields = textDataList.mapNotNull { PersonalInfoModelFactory.fromTextData(it) }
        val titleListView = TitleListView(context)
        titleList = titleListView
        titleListView
            .apply {
                spinnerListenerCreator = {
                    when (it) {
                        ADDRESS_TYPE -> AddressTypeListener()
                        ADDRESS_DISTRICT -> DistrictListener()
                        else -> null
                    }
                }
                spinnerItemsCreator = {
                    when (it) {
                        ADDRESS_TYPE -> {
                            AddressType.values().toList().map { ResourceUtils.getString(it.descriptionInt) }
                        }
                        ADDRESS_DISTRICT -> {
                            cityDistricts?.map { it.name.orEmpty() } ?: listOf()
                        }
                        else -> {
                            null
                        }
                    }
                }
                setTitleAndItems(null, fields, addressGroup)
                // Copies the views created by setTitleAndItems, so setupTitleList must finish this
                // step before inputViews is used anywhere.
                this@AddressDetailsView.inputViews.putAll(this.inputViews)
                addressGroup.addView(this)
            }

        selectCurrentDistrict()
    }

    // Preselects the district stored in the app config, if the city has it
    private fun selectCurrentDistrict() {
        val currentDistrict = AppConfig.savedDistrict

        currentDistrict ?: return

        // Example: districts with ids 5, 7, 9 and a saved id of 7 give position 1; a missing list
        // or no match gives -1 and nothing is selected.
        val districtPosition = cityDistricts?.indexOfFirst { it.id == currentDistrict.id } ?: -1

        if (districtPosition < 0) return

        titleList?.setItemSpinnerPosition(districtPosition, ADDRESS_DISTRICT)
    }

    inner class AddressTypeListener : InputListener {
        override fun onValueChanged(value: String, position: Int) {
            // Spinner items are built from AddressType.values() in the same order, so the position
            // maps straight back to the enum.
            val addressType = AddressType.values()[position]
            titleList?.setItemIcon(addressType.iconRes, ADDRESS_TYPE)
            this@AddressDetailsView.addressType = addressType
        }
    }

    inner class DistrictListener : InputListener {
        override fun onValueChanged(value: String, position: Int) {
            // Positions match cityDistricts because the spinner items are that list's names in
            // order.
            selectedDistrict = cityDistricts?.get(position)
        }
    }

    /**
     * Progress replaces both the button and the fields, so no second submit can be clicked while
     * loading.
     */
    override fun showLoading() {
        addressProgress.show()
        addressButton.invisible()
        addressGroup.invisible()
    }

    override fun hideLoading() {
        addressProgress.invisible()
        addressButton.show()
        addressGroup.show()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        addressButton.setOnClickListener {
            // A null result means every input passed; otherwise the returned text is the message
            // passed to onError.
            val textError = validator.validate(inputViews, null)
            if (textError == null) {
                onAddressSubmitted?.invoke(collectAddress())
            } else {
                onError?.invoke(textError)
            }
        }
    }

    override fun fillAddress(address: Address) {
        editedAddress = address

        addressButton.text = ResourceUtils.getString(R.string.general_save)
        inputViews.forEach { (item, input) ->
            when (item.modelName) {
                ADDRESS_TYPE -> {
                    val addressTypeName = address.getData(ADDRESS_TYPE) ?: ""
                    // An empty or unknown stored name makes valueOf throw, so the spinner falls
                    // back to position 0, the first type.
                    val addressTypePosition = try { AddressType.valueOf(addressTypeName).ordinal } catch (e: Exception) { 0 }
                    input.setSpinnerPosition(addressTypePosition)
                }
                ADDRESS_DISTRICT -> {
                    // The result is null only when there is no district list; a null districtId or
                    // no matching id gives -1.
                    val districtPosition =
                        cityDistricts?.indexOfFirst { address.districtId != null && it.id == address.districtId }
                    if (districtPosition != null) {
                        input.setSpinnerPosition(districtPosition)
                    }
                }
                else -> {
                    // Plain text fields get whatever the address holds under their model name.
                    input.setInputText(address.getData(item.modelName))
                }
            }
        }
    }

    override fun setListeners(
        onAddressSubmitted: (Address) -> Unit,
        onError: (String) -> Unit) {
        this.onAddressSubmitted = onAddressSubmitted
        this.onError = onError
    }

    override fun setFields(fields: List<TextData>) {
        // Clearing first means repeated calls rebuild the definitions from scratch instead of
        // adding the fixed fields again.
        textDataList.clear()
        addDefaultFields()
        textDataList.addAll(fields)

        setupTitleList()
    }
}
