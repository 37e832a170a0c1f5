/*
 * An open AppCompat toolbar for the app's bars to extend; with no style given, it takes the app's
 * toolbarStyle attribute.
 */
package com.norneno.presentation.base.view.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import com.NorneNo.KurskMakPizza.R

open class BaseToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr)
