/*
 * Builds one form field from an inflated layout holding a title, an editable field, a read-only
 * text, an icon, a checkbox and a progress bar. The field behaves according to the InputType mode
 * passed to applyInputType. A two-value title state drives applyState. applyState shows or hides
 * the value view, restyles the title, refreshes the optional length counter and moves the title by
 * swapping constraint sets, with animation in some modes. Spinner selections run as 50 ms posts on
 * a shared Handler, which detaching clears. The IME "next" action moves focus through
 * TextInputViews found under a parent.
 */
package com.norneno.presentation.base.view.inputView

import android.content.Context
import android.os.Build
import android.os.Handler
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_MASK_CLASS
import android.text.InputType.TYPE_MASK_VARIATION
import android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.core.utils.SpinnerDialog
import app.core.utils.bindView
import app.core.utils.clearSelectionListener
import app.core.utils.doAfterTextChanged
import app.core.utils.getString
import app.core.utils.hide
import app.core.utils.invisible
import app.core.utils.maxLength
import app.core.utils.setFocusListener
import app.core.utils.setTextQuietly
import app.core.utils.setTextStyle
import app.core.utils.setVisible
import app.core.utils.show
import app.core.utils.showKeyboard
import app.core.utils.startAnimation
import app.core.utils.toggle
import app.core.utils.viewsRecursive
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.CheckView
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.utils.mask.PhoneMaskWatcher

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so layout inflation can
 * use the two-argument form.
 */
class TextInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), InputView {

    /**
     * ACTIVE means the value is visible and the title sits in its expanded position. INACTIVE
     * hides the value and drops the title into the hint position.
     */
    private enum class TitleState { ACTIVE, INACTIVE }

    /**
     * Each view is looked up by id in the layout that init inflates.
     */
    private val progress by bindView<ProgressBar>(R.id.text_input_progress)
    private val titleView: TextView by bindView(R.id.text_input_title)
    val editView: EditText by bindView(R.id.text_input_edit)
    private val textView: TextView by bindView(R.id.text_input_text)
    private val iconView: ImageView by bindView(R.id.text_input_icon)
    private val checkView by bindView<CheckView>(R.id.text_input_checkbox)
    private val container: ConstraintLayout by bindView(R.id.text_input_container)
    /**
     * A single 200 ms transition object is reused for every collapse and expand.
     */
    private val transition: AutoTransition by lazy {
        AutoTransition().apply {
            setDuration(200L)
        }
    }
    /**
     * A fresh set is built on each read and cloned from the container's current constraints. It
     * then pins the title's bottom to the parent's bottom.
     */
    private val collapseTitleSet: ConstraintSet
        get() = ConstraintSet().apply {
            clone(container)
            connect(titleView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        }

    /**
     * Removes the title's bottom constraint, so the title is held only by its remaining
     * constraints.
     */
    private val expandTitleSet: ConstraintSet
        get() = ConstraintSet().apply {
            clone(container)
            clear(titleView.id, ConstraintSet.BOTTOM)
        }

    private var spinnerListener: InputListener? = null
    private var inputViewType: InputType? = null
    /**
     * Raw Android input-type flags kept by setInputTypeEdit, so they can be applied once the mode
     * becomes EDIT.
     */
    private var inputType: Int = 0
    private var state = TitleState.INACTIVE
    /**
     * Base title text. updateTitle may add or strip "*", and the counter text is built from it.
     */
    private var titleText = ""
    /**
     * Kept so setClickIconEnabled can reattach the listener after disabling it.
     */
    private var clickListener: View.OnClickListener? = null
    var valueListener: ((String) -> Unit)? = null
    private var checkListener: ((Boolean) -> Unit)? = null
    var phoneWatcher: PhoneMaskWatcher? = null
    private var required: Boolean = false
    /**
     * Zero means no counter is shown, even when the edit field still has a length limit.
     */
    private var maxLength: Int = 0
    private var currentLength: Int = 0
    private val items = mutableListOf<String>()
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private val handler = Handler()
    /**
     * Cached candidates for focusNext, kept between calls only in legacy mode.
     */
    private val inputViews = mutableListOf<TextInputView>()

    init {
        inflate(context, R.layout.custom_text_input, this)
        with(editView) {
            // Gives the inner EditText a generated id, so several of these views in one hierarchy
            // do not share a layout id.
            id = View.generateViewId()
        }
    }

    /**
     * Required titles get a single trailing "*" added if none is present, so "Name" becomes
     * "Name*". Not required strips every "*" from the title. The style is refreshed afterwards
     * because it depends on the "*".
     */
    private fun updateTitle() {
        if (required) {
            if (!titleText.contains("*")) titleText += "*"
        } else {
            titleText = titleText.replace("*", "")
        }
        titleView.text = titleText
        updateTitleStyle()
    }

    /**
     * Removes the whole-view click listener and the edit field's focus and selection listeners.
     */
    private fun clearEditListeners() {
        setOnClickListener(null)
        editView.onFocusChangeListener = null
        editView.clearSelectionListener()
    }

    private fun showSpinner() {
        // Does nothing until setSpinnerItems has supplied items and a listener. The index is found
        // with indexOf, so duplicate entries report the first match.
        if (items.isEmpty()) return
        spinnerListener?.apply {
            SpinnerDialog.show(this@TextInputView, items, textView.text.toString()) {
                onValueChanged(it, items.indexOf(it))
            }
        }
    }

    /**
     * Picks TitleTextStyle when active. When inactive it uses HintPrimaryTextStyle if the shown
     * title contains "*", otherwise ValueTextStyle in CLICK mode and HintTextStyle in every other
     * case.
     */
    private fun updateTitleStyle() {
        when (state) {
            TitleState.ACTIVE -> R.style.TitleTextStyle
            TitleState.INACTIVE -> {
                when {
                    titleView.text.contains("*", true) -> R.style.HintPrimaryTextStyle
                    inputViewType == InputType.CLICK -> R.style.ValueTextStyle
                    else -> R.style.HintTextStyle
                }
            }
        }.also {
            titleView.setTextStyle(it)
        }
    }

    private fun updateTitleLayout(expand: Boolean, animate: Boolean) {
        // Only EDIT and SPINNER modes animate. Other modes apply the new constraints at once.
        val animated = animate && (inputViewType == InputType.EDIT || inputViewType == InputType.SPINNER)

        if (expand) {
            expandTitle(animated)
        } else {
            collapseTitle(animated)
        }
    }

    private fun collapseTitle(animated: Boolean) {
        if (animated) TransitionManager.beginDelayedTransition(container, transition)
        collapseTitleSet.applyTo(container)
    }

    private fun expandTitle(animated: Boolean) {
        if (animated) TransitionManager.beginDelayedTransition(container, transition)
        expandTitleSet.applyTo(container)
    }

    /**
     * For example, with title "Name", maxLength 20 and 5 characters typed, an active field shows
     * "Name - 15". An inactive field shows only the title again.
     */
    private fun updateCounter() {
        if (maxLength == 0) return
        when (state) {
            TitleState.INACTIVE -> titleView.text = titleText
            TitleState.ACTIVE -> titleView.text = "$titleText - ${maxLength - currentLength}"
        }
    }

    /**
     * The counter must run before the style, because the style reads the "*" from the title text
     * the counter writes. The focus flag matters only when an EDIT field becomes active. The
     * clearFocus flag matters only when an EDIT field becomes inactive.
     */
    private fun applyState(focus: Boolean, clearFocus: Boolean, animate: Boolean) {
        updateCounter()
        updateTitleStyle()

        when (state) {
            TitleState.ACTIVE -> {
                when (inputViewType) {
                    InputType.EDIT -> {
                        editView.show()
                        if (focus) {
                            editView.requestFocus()
                            editView.showKeyboard()
                        }
                    }

                    else -> textView.show()
                }

                updateTitleLayout(true, animate)
            }

            TitleState.INACTIVE -> {
                when (inputViewType) {
                    InputType.EDIT -> {
                        // Focus is dropped before hiding, so a hidden field does not keep the
                        // keyboard target.
                        if (clearFocus) editView.clearFocus()
                        editView.hide()
                    }

                    else -> textView.hide()
                }

                updateTitleLayout(false, animate)
            }
        }
    }

    /**
     * Swaps the container for the progress bar. hideLoading reverses the swap.
     */
    override fun showLoading() {
        container.invisible()
        progress.show()
    }

    override fun hideLoading() {
        container.show()
        progress.hide()
    }

    /**
     * Stops running transitions and drops pending 50 ms spinner posts, so none of them touch a
     * detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        TransitionManager.endTransitions(container)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * With a phone mask attached, the watcher clears its own text. In every case the field then
     * collapses without focus or animation.
     */
    override fun clearInput() {
        when (inputViewType) {
            InputType.EDIT -> {
                if (phoneWatcher != null) {
                    phoneWatcher?.clear()
                } else {
                    editView.setText("")
                    editView.setSelection(0)
                }
            }

            else -> textView.text = ""
        }

        state = TitleState.INACTIVE
        applyState(false, true, false)
    }

    /**
     * Returns the watcher's raw value when a phone mask is set. Otherwise it returns trimmed text,
     * so "  ab " yields "ab".
     */
    override fun getTextValue(): String {
        return if (inputViewType == InputType.EDIT) {
            if (phoneWatcher != null) phoneWatcher?.getRawValue().orEmpty()
            else editView.text.trim().toString()
        } else {
            textView.text.trim().toString()
        }
    }

    /**
     * Leaving EDIT removes the edit listeners first. Non-empty text carries across: TEXT copies it
     * from the edit field, and EDIT copies it from the text view unless a phone mask is attached.
     */
    fun applyInputType(type: InputType) {
        if (type != InputType.EDIT && inputViewType == InputType.EDIT) {
            clearEditListeners()
        }

        inputViewType = type
        // The icon shows for SPINNER and CLICK, and the checkbox shows only for CHECKBOX.
        iconView.setVisible(type == InputType.SPINNER || type == InputType.CLICK)
        checkView.setVisible(type == InputType.CHECKBOX)

        when (type) {
            InputType.TEXT -> {
                editView.hide()
                textView.show()
                editView.text.toString().takeIf { it.isNotEmpty() }?.let { textView.text = it }
                setOnClickListener(null)
            }

            InputType.EDIT -> {
                editView.show()
                textView.hide()
                // Must come after inputViewType is set above. Until then setInputTypeEdit only
                // stores the flags and returns.
                setInputTypeEdit(inputType)
                setOnClickListener { setFocus() }
                textView.text.toString().takeIf { it.isNotEmpty() }?.let {
                    if (phoneWatcher == null) editView.setTextQuietly(it)
                }
                // Gaining focus activates the field. Losing focus collapses it only if the value
                // is empty.
                editView.setFocusListener(View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) setFocus() else clearValue()
                })
                // Reports the raw phone value or the trimmed text to valueListener. It also tracks
                // the length for the counter when one is enabled.
                editView.doAfterTextChanged(true) {
                    if (phoneWatcher != null) valueListener?.invoke(phoneWatcher?.getRawValue().orEmpty())
                    else valueListener?.invoke(it.trim().toString())
                    if (maxLength != 0) {
                        currentLength = it.length
                        updateCounter()
                    }
                }
            }

            InputType.SPINNER -> {
                editView.hide()
                textView.hide()
                // The same listener on the whole view and on the icon opens the selection dialog.
                View.OnClickListener { showSpinner() }.also {
                    setOnClickListener(it)
                    iconView.setOnClickListener(it)
                }
            }

            // No click listener is set here. setInputClickListener and setClickIconEnabled supply
            // it.
            InputType.CLICK -> {
                editView.hide()
                textView.show()
            }

            InputType.CHECKBOX -> {
                editView.hide()
                textView.show()
                // Toggles the checkbox, animates it, then reports the new selected state.
                setOnClickListener {
                    checkView.toggle()
                    checkView.startAnimation()
                    checkListener?.invoke(checkView.isSelected)
                }
            }
        }
    }

    override fun setInputViewType(type: InputType) = applyInputType(type)

    override fun setRequired(required: Boolean) {
        this.required = required
        updateTitle()
    }

    fun setTitleHint(title: String) {
        this.titleText = title
        updateTitle()
    }

    /**
     * Autofill hints need API 26 or higher. Older devices skip the call.
     */
    fun setAutofillType(autoFillType: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editView.setAutofillHints(autoFillType)
        }
    }

    /**
     * Non-positive values are ignored. When showCounter is false the input limit still applies but
     * no counter is shown. Seeding currentLength means 3 existing characters with a limit of 10
     * show "- 7" once active.
     */
    fun setMaxLength(value: Int, showCounter: Boolean) {
        if (value <= 0) return
        maxLength = if (showCounter) value else 0
        currentLength = editView.text.length
        editView.maxLength(value)
    }

    /**
     * Has no effect outside CLICK mode. Disabling keeps the stored listener, so enabling again
     * restores it.
     */
    override fun setClickIconEnabled(enabled: Boolean) {
        if (inputViewType != InputType.CLICK) return
        if (enabled) {
            iconView.show()
            setOnClickListener(clickListener)
        } else {
            iconView.hide()
            setOnClickListener(null)
        }
    }

    override fun setCheckListener(listener: ((Boolean) -> Unit)?) {
        this.checkListener = listener
    }

    override fun setCheckbox(selected: Boolean) {
        checkView.isSelected = selected
    }

    override fun setErrorTextResId(textId: Int) {
        editView.error = getString(textId)
    }

    /**
     * Always activates with animation. Passing false expands the title without focusing the field
     * or showing the keyboard.
     */
    fun setFocus(focus: Boolean = true) {
        state = TitleState.ACTIVE
        applyState(focus, true, true)
    }

    fun setTextColor(@ColorInt color: Int) {
        if (inputViewType != InputType.TEXT) return
        textView.setTextColor(color)
    }

    fun setTextValueBold(bold: Boolean) {
        if (inputViewType != InputType.TEXT) return
        if (bold) textView.setTextStyle(R.style.ValueTextStyleBold)
        else textView.setTextStyle(R.style.ValueTextStyle)
    }

    /**
     * The flags are stored even when not in EDIT mode. A password toggle is set up only for a
     * text-class field with the password variation or a number-class field with the
     * number-password variation.
     */
    fun setInputTypeEdit(inputType: Int) {
        this.inputType = inputType
        if (inputViewType != InputType.EDIT) return
        editView.setInputType(inputType)
        val passType = if ((inputType and TYPE_MASK_VARIATION) == TYPE_TEXT_VARIATION_PASSWORD && (inputType and TYPE_MASK_CLASS) == TYPE_CLASS_TEXT)
            TYPE_TEXT_VARIATION_PASSWORD
        else if ((inputType and TYPE_MASK_VARIATION) == TYPE_NUMBER_VARIATION_PASSWORD && (inputType and TYPE_MASK_CLASS) == TYPE_CLASS_NUMBER)
            TYPE_NUMBER_VARIATION_PASSWORD
        else 0
        if (passType != 0) {
            with(iconView) {
                isSelected = true
                setImageResource(R.drawable.ic_password_show)
                setOnClickListener {
                    // Class and variation bits do not overlap. So for a text field of class C, a
                    // hidden C|PASSWORD becomes C|VISIBLE and a visible C|VISIBLE becomes
                    // C|PASSWORD. Other flags pass through unchanged, and the following or only
                    // restates the chosen variation.
                    val currentStateFlag = editView.inputType xor TYPE_TEXT_VARIATION_VISIBLE_PASSWORD xor passType
                    // A selected icon means the password is currently hidden.
                    if (it.isSelected) {
                        it.isSelected = false
                        iconView.setImageResource(R.drawable.ic_password_hide)
                        editView.setInputType(currentStateFlag or TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    } else {
                        it.isSelected = true
                        iconView.setImageResource(R.drawable.ic_password_show)
                        editView.setInputType(currentStateFlag or passType)
                    }
                    // Keeps the caret at the end of the text after the type change.
                    editView.setSelection(editView.text.length)
                }
            }
            // The visibility toggle is shown only while the field has text.
            editView.doAfterTextChanged { iconView.setVisible(it.isNotEmpty()) }
        }
    }

    /**
     * Stores the listener for setClickIconEnabled and attaches it immediately.
     */
    override fun setInputClickListener(listener: View.OnClickListener?) {
        this.clickListener = listener
        setOnClickListener(listener)
    }

    /**
     * Replaces the item list. The caller's listener is wrapped so that each selection also shows
     * the chosen value.
     */
    override fun setSpinnerItems(
        items: List<String>, listener: InputListener, animate: Boolean
    ) {
        this.items.clear()
        this.items.addAll(items)
        this.spinnerListener = object : InputListener {
            override fun onValueChanged(value: String, index: Int) {
                listener.onValueChanged(value, index)
                setText(value)
            }
        }

        // With animate set and items present, the first item is auto-selected 50 ms later. That
        // selection is shown without animation and reported to the listener directly.
        if (items.isNotEmpty() && animate) {
            handler.postDelayed({
                listener.onValueChanged(items[0], 0)
                setText(items[0], false)
            }, 50L)
        }
    }

    /**
     * Out-of-range positions are ignored. Pending posts, including the auto-select above, are
     * cancelled so this position wins.
     */
    override fun setSpinnerPosition(position: Int, notify: Boolean) {
        val item = items.getOrNull(position) ?: return
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            setText(item)
            applyState(false, false, true)
            // Notifying goes through the wrapper, which calls setText again with the same item.
            if (notify) spinnerListener?.onValueChanged(item, position)
        }, 50L)
    }

    /**
     * A null or empty value collapses the field. Any other value is written, through the phone
     * mask when one is set, and activates the field.
     */
    override fun setText(value: String?, animate: Boolean) {
        if (value.isNullOrEmpty()) {
            state = TitleState.INACTIVE
            applyState(false, true, animate)
            return
        }

        when (inputViewType) {
            InputType.EDIT -> {
                if (phoneWatcher != null) {
                    phoneWatcher?.setManualValue(value)
                } else {
                    editView.setText(value)
                    editView.setSelection(value.length)
                }
            }

            else -> textView.text = value
        }

        state = TitleState.ACTIVE
        applyState(false, true, animate)
    }

    /**
     * Ignored in SPINNER mode. Empty input force-clears the field. Other input always expands the
     * title with animation, and focus decides only whether the field takes focus.
     */
    override fun setInputText(value: String?, focus: Boolean) {
        if (inputViewType == InputType.SPINNER) return
        if (value.isNullOrEmpty()) {
            clearValue(true)
            return
        }
        when (inputViewType) {
            InputType.EDIT -> {
                if (phoneWatcher != null) phoneWatcher?.setManualValue(value)
                else editView.setText(value)
            }

            else -> textView.text = value
        }
        setFocus(focus)
    }

    /**
     * Force erases the text, except in EDIT mode with a phone mask, whose text stays. The field
     * collapses only when the resulting value is empty. The focus argument has no effect in the
     * inactive branch.
     */
    fun clearValue(force: Boolean = false) {
        if (force) {
            when (inputViewType) {
                InputType.EDIT -> if (phoneWatcher == null) editView.setText("")

                else -> textView.text = ""
            }
        }

        val value =
            if (inputViewType == InputType.EDIT) {
                if (phoneWatcher != null) phoneWatcher?.getRawValue().orEmpty()
                else editView.text.toString()
            } else {
                textView.text
            }

        if (value.isEmpty()) {
            state = TitleState.INACTIVE
            applyState(true, true, true)
        }
    }

    /**
     * First removes the navigate-next flag and the done-action bits. With a ViewGroup parent,
     * "next" is then handled by focusNext; otherwise the keyboard shows "done".
     */
    fun configureImeOptions(parent: View?, legacy: Boolean = true) {
        val current = editView.imeOptions
        val filtered = current
            .and(EditorInfo.IME_FLAG_NAVIGATE_NEXT.inv())
            .and(EditorInfo.IME_ACTION_DONE.inv())
        if (parent is ViewGroup) {
            editView.imeOptions = filtered.or(EditorInfo.IME_FLAG_NAVIGATE_NEXT)
            editView.setOnEditorActionListener { _, action, _ -> focusNext(action, legacy, parent) }
        } else {
            editView.imeOptions = filtered.or(EditorInfo.IME_ACTION_DONE)
        }
    }

    /**
     * Returning false leaves any non-NEXT action to the EditText's default handling.
     */
    private fun focusNext(actionId: Int, legacy: Boolean, parent: ViewGroup): Boolean {
        if (actionId != EditorInfo.IME_ACTION_NEXT) return false
        // In legacy mode the candidate list is built once and reused. Otherwise it is rebuilt on
        // every action.
        if (!legacy) {
            inputViews.clear()
        }
        if (inputViews.isEmpty()) {
            // Candidates are kept in the reverse of viewsRecursive's order.
            val list = parent.viewsRecursive.mapNotNull { it as? TextInputView }.toMutableList()
            list.reverse()
            inputViews.addAll(list)
        }
        // If this view is last in the list, or absent so indexOf gives -1, the scan starts at 0.
        // Otherwise it starts just after this view.
        val current = inputViews.indexOf(this)
        val next = current + 1
        val index = if (next >= inputViews.size) 0 else next
        if (index < 0) return false
        // The scan runs only to the end of the list. For example, from the second of three views,
        // a hidden third view ends the search with false.
        for (i in index until inputViews.size) {
            with(inputViews[i]) {
                // Checks each candidate's own visibility, not its parents'.
                if (visibility == View.VISIBLE && inputViewType == InputType.EDIT) {
                    setFocus()
                    return true
                }
            }
        }
        return false
    }

}
