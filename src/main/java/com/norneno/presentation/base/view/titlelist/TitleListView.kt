/*
 * Shows a titled vertical list of input rows built from TitleListItem models. setTitleAndItems
 * sets the title and top divider, then renderItems reuses or inflates one TitleListHolder per
 * model name. Each row is configured for its input type (click, edit, spinner or checkbox), bound,
 * and recorded in views, which is the map every lookup-by-name method searches. Row events reach
 * the owner through listener, checkListener and clickListener, which are read only when an event
 * fires. spinnerItemsCreator and spinnerListenerCreator are read while rendering, so they must be
 * set before setTitleAndItems.
 */
package com.norneno.presentation.base.view.titlelist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import app.core.utils.bindView
import app.core.utils.getColorCompat
import app.core.utils.hide
import app.core.utils.setVisible
import app.core.utils.show
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.textdata.TextDataDefaults
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.inputView.InputListener
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.inputView.TextInputView

class TitleListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Stays false until the first renderItems pass ends; edit-field changes are not forwarded
     * before then.
     */
    private var populated = false
    private val titleText by bindView<TextView>(R.id.title_list_text)
    private val divider by bindView<View>(R.id.title_list_divider)
    private val itemsGroup by bindView<ViewGroup>(R.id.title_list_items)

    private val defaults = TextDataDefaults()
    private val inflater = LayoutInflater.from(context)
    /**
     * Keeps insertion order; keys are models, but rows are found by model name.
     */
    val views: MutableMap<TitleListItem, TitleListHolder> = mutableMapOf()
    /**
     * This map and iconViews are rebuilt from views on every read.
     */
    val inputViews: Map<TitleListItem, InputView>
        get() = views.mapValues { it.value.inputView }
    val iconViews: Map<TitleListItem, ImageView>
        get() = views.mapValues { it.value.icon }
    var spinnerItemsCreator: ((TextDataModelName) -> List<String>?)? = null
    var spinnerListenerCreator: ((TextDataModelName) -> InputListener?)? = null
    var listener: ((TextDataModelName, String) -> Unit)? = null
    var checkListener: ((TextDataModelName, Boolean) -> Unit)? = null
    var clickListener: ((TextDataModelName) -> Unit)? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.custom_title_list, this)
    }

    /**
     * Заголовок.
     */
    fun setTitleAndItems(
        title: String?,
        list: List<TitleListItem>,
        nextView: View? = null
    ) {

        if (title == null) {
            titleText.hide()
        } else {
            titleText.text = title
            titleText.show()
        }

        // The top divider shows only when there is at least one row.
        divider.setVisible(list.isNotEmpty())
        renderItems(list, nextView)
    }

    fun updateDividers(hideDivider: Boolean) {
        divider.setVisible(!hideDivider)
        val values = views.values.toTypedArray()
        // Needs at least one entry, because the last entry in insertion order is indexed directly.
        // An entry kept from an earlier render keeps its old position in that order.
        values[views.size.minus(1)].divider.setVisible(!hideDivider)
    }

    /**
     * Re-runs bind on every stored row, refreshing icon, mask, hint and text without rebuilding
     * views.
     */
    fun rebindItems() {
        views.forEach { (model, holder) ->
            holder.bind(model, defaults)
        }
    }

    /**
     * Each setItem method acts on the first row whose model has the given name and does nothing
     * when none matches.
     */
    fun setItemValue(name: TextDataModelName, value: String?) {
        views.entries.firstOrNull { it.key.getModelName() == name }?.value?.setValue(value)
    }

    fun setItemEnabled(name: TextDataModelName, enabled: Boolean) {
        views.entries.firstOrNull { it.key.getModelName() == name }?.value?.inputView?.setClickIconEnabled(enabled)
    }

    fun setItemSpinnerPosition(position: Int, name: TextDataModelName) {
        inputViews.entries.firstOrNull { it.key.getModelName() == name }?.value?.setSpinnerPosition(position)
    }

    fun setItemIcon(@DrawableRes iconRes: Int, name: TextDataModelName) {
        iconViews.entries.firstOrNull { it.key.getModelName() == name }?.value?.setImageResource(iconRes)
    }

    private fun renderItems(items: List<TitleListItem>, nextView: View?) {

        // The transparent background is only ever set here; a later render without such items does
        // not clear it.
        val isBackgroundTransparent = items.any { model -> model.transparentBackground() }
        if (isBackgroundTransparent) {
            itemsGroup.setBackgroundColor(context.getColorCompat(R.color.transparent))
        }
        // Важно удалить прежние view.
        itemsGroup.removeAllViews()

        // removeAllViews ran above first, because reused holders are still children of itemsGroup
        // and adding a view that has a parent throws.
        items.forEach { model ->

            // Не создаем view повторно, если ранее не сбрасывалось состояние.
            val holder: TitleListHolder = findOrCreateHolder(model.getModelName())
            // The view type drives both this setup and the branch below.
            holder.inputView.applyInputType(model.getInputViewType())
            holder.inputView.setInputTypeEdit(defaults.getInputType(model.getModelName()))

            when (model.getInputViewType()) {
                InputType.CLICK -> bindClickListener(holder.inputView, model)
                InputType.EDIT -> bindEditField(holder.inputView, model, nextView)
                InputType.SPINNER -> loadSpinnerItems(holder.inputView, model.getModelName(), model.selectSpinnerFirstItem())
                InputType.CHECKBOX -> bindCheckbox(holder.inputView, model)
                else -> {
                }
            }
            // bind runs after bindEditField, so for phone and referral fields its length reset
            // overrides the limit chosen there.
            bindHolder(holder, model)
            itemsGroup.addView(holder.itemView)
            views[model] = holder
        }
        // Entries of models no longer listed go, with the rows they kept.
        views.keys.retainAll(items)
        // From here on, edit changes, including those from later renders, are forwarded to
        // listener.
        populated = true
    }

    private fun bindHolder(
        holder: TitleListHolder,
        model: TitleListItem
    ) {
        holder.bind(model, defaults)

    }

    private fun bindEditField(
        inputView: TextInputView,
        model: TitleListItem,
        nextView: View?
    ) {
        val name = model.getModelName()

        inputView.configureImeOptions(nextView)
        inputView.setAutofillType(defaults.getAutofillType(name))
        // A getMaxCount of 50 gives 50; a value of 0 falls back to defaults.getMaxLength(name, 0).
        inputView.setMaxLength(
            value = if (model.getMaxCount() > 0) model.getMaxCount() else defaults.getMaxLength(name, 0),
            showCounter = defaults.hasCounter(name)
        )
        // Captures the name rather than the model, so events report the field's model name.
        inputView.valueListener = { message ->
            if (populated) {
                listener?.invoke(name, message)
            }
        }
    }

    private fun bindCheckbox(inputView: TextInputView, model: TitleListItem) {
        inputView.setCheckbox(model.isCheckboxSelect())
        inputView.setCheckListener { checked ->
            checkListener?.invoke(model.getModelName(), checked)
        }
    }

    private fun bindClickListener(inputView: TextInputView, model: TitleListItem) {
        inputView.setInputClickListener(OnClickListener {
            clickListener?.invoke(model.getModelName())
        })
    }

    private fun loadSpinnerItems(
        inputView: TextInputView?,
        name: TextDataModelName,
        selectFirst: Boolean
    ) {
        // A null inputView falls back to the stored row with that name. Items are set only when
        // both creators return non-null.
        val input = inputView
            ?: views.entries.firstOrNull { it.key.getModelName() == name }?.value?.inputView
        spinnerItemsCreator?.invoke(name)?.let { items ->
            spinnerListenerCreator?.invoke(name)?.let { listener ->
                input?.setSpinnerItems(
                    items = items,
                    listener = listener,
                    animate = selectFirst,
                )
            }
        }
    }

    private fun findOrCreateHolder(name: TextDataModelName): TitleListHolder {
        // Matching by name lets a new model object for the same field reuse the old row and its
        // state.
        val existingHolder= views.entries.firstOrNull { it.key.getModelName() == name }?.value
        return if (existingHolder != null){
            existingHolder
        }else{
            // Inflated with itemsGroup for its layout params but not attached; renderItems adds
            // it.
            val view:View = inflater.inflate(R.layout.custom_title_list_item, itemsGroup, false)
            TitleListHolder(view)
        }
    }

}
