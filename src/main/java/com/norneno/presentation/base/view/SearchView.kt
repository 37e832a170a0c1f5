/*
 * A toolbar search bar that inflates an edit field, a close icon and a divider, themes them from
 * toolbar attributes, and forwards focus and text changes to optional callbacks. setExpanded shows
 * or hides the whole view together with the keyboard, clears the text on collapse and reports the
 * new state through onExpandedChanged. The container height follows the screen orientation:
 * onFinishInflate sets the first height, and onConfigurationChanged changes it only when the
 * orientation differs from the remembered one. Detaching from the window always collapses the bar.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.logging.AppLogger
import com.norneno.presentation.base.view.base.BaseEditText
import app.core.utils.doAfterTextChanged
import app.core.utils.hide
import app.core.utils.hideKeyboard
import app.core.utils.setVisible
import app.core.utils.show
import app.core.utils.showKeyboard
import app.core.utils.themeColor

class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
): FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These three callbacks are nullable; while one is unset, its events are simply dropped.
     */
    var onQueryTextFocusChangeListener: ((SearchView, Boolean) -> Unit)? = null
    var onQueryTextChanged: ((String) -> Unit)? = null
    var onExpandedChanged: ((Boolean) -> Unit)? = null

    /**
     * Looked up on every access rather than cached, so it depends on the inflate in init having
     * run.
     */
    val editView: EditText
        get() = findViewById<BaseEditText>(R.id.search_edit)

    init {
        FrameLayout.inflate(context, R.layout.custom_search_view, this)
        setBackgroundColor(context.themeColor(R.attr.colorToolbar))
        val lightTextColor = context.themeColor(R.attr.colorToolbarTextLight)
        editView.setHintTextColor(lightTextColor)

        val searchTextColor = context.themeColor(R.attr.colorToolbarText)

        // A failure while tinting the cursor is logged and swallowed, so construction still
        // completes with the default cursor.
        try {
            EditTextTint.Builder(editView).setCursorColor(searchTextColor).build().apply()
        } catch (e: Exception) {
            AppLogger.log(e)
        }

        editView.setOnFocusChangeListener { v, hasFocus ->
            onQueryTextFocusChangeListener?.invoke(this, hasFocus)
        }

        // This also fires for programmatic changes, including the query setter and the text
        // cleared by setExpanded(false), so listeners receive "" on collapse.
        editView.doAfterTextChanged {
            onQueryTextChanged?.invoke(it.toString())
        }

        // The close icon works in two steps: with text present it only clears the query, and a
        // second tap on the empty field collapses the bar.
        findViewById<IconImageView>(R.id.search_close).setOnClickListener {
            if (query.isEmpty()) {
                setExpanded(false)
            } else {
                query = ""
            }
        }
    }

    /**
     * Remembers the orientation whose height was last applied, so repeated configuration changes
     * with the same orientation skip relayout.
     */
    private var orientation = Configuration.ORIENTATION_UNDEFINED

    var query: String
        get() = editView.text.toString()
        set(value) {
            editView.setText(value)
        }

    /**
     * When the container has no layout params yet, nothing changes and the remembered orientation
     * is left as it was, so the next configuration change tries again.
     */
    private fun updateLayoutHeight(newOrientation: Int) {
        val layoutParams: ViewGroup.LayoutParams? = findViewById<RelativeLayout>(R.id.search_container).layoutParams

        layoutParams?.let {
            val height = if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                landscapeHeight
            } else {
                portraitHeight
            }
            it.height = height
            findViewById<RelativeLayout>(R.id.search_container).layoutParams = it
            orientation = newOrientation
        }
    }

    /**
     * Expanding requests focus before showing the keyboard so the keyboard targets this field.
     */
    fun setExpanded(expanded: Boolean) {
        if (expanded) {
            editView.requestFocus()
            editView.showKeyboard()
            show()
            onExpandedChanged?.invoke(expanded)
        } else if (!expanded) {
            editView.clearFocus()
            editView.hideKeyboard()
            editView.setText("")
            hide()
            onExpandedChanged?.invoke(expanded)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        newConfig.let {
            // Example: remembered portrait, new config portrait returns early; new config
            // landscape applies landscapeHeight and stores landscape.
            if (orientation == it.orientation) return
            updateLayoutHeight(it.orientation)
        }
    }

    /**
     * Collapsing before detaching hides the keyboard and notifies onExpandedChanged(false) while
     * the view is still attached.
     */
    override fun onDetachedFromWindow() {
        setExpanded(false)
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        orientation = context.resources.configuration.orientation
        updateLayoutHeight(orientation)
    }

    /**
     * Both heights are read from resources on first use and then reused for later orientation
     * changes.
     */
    private val landscapeHeight by lazy {
        context.resources.getDimensionPixelSize(R.dimen.toolbar_height_landscape)
    }

    private val portraitHeight by lazy {
        context.resources.getDimensionPixelSize(R.dimen.toolbar_height_portrait)
    }

    fun setDividerVisible(visible: Boolean) {
        findViewById<View>(R.id.searchDivider).setVisible(visible)
    }
}
