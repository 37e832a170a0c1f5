/*
 * A LinearLayout row that forwards its clicks to an OnItemClickListener and returns itself, typed
 * as a plain View, through view.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import app.common.ui.listener.OnItemClickListener

class LoadingItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Mirrors whether the last listener given was non-null; with null a click listener is still
     * installed, so the row stays clickable and swallows taps.
     */
    private var clickEnabled = false
    val view: View
        get() = asLoadingItemView()

    fun setListener(onItemClickListener: OnItemClickListener?) {
        // Each call replaces the click listener; clicks reach it only while one is set.
        clickEnabled = onItemClickListener != null
        setOnClickListener { v: View? -> if (clickEnabled) onItemClickListener?.onItemClick() }
    }

    fun asLoadingItemView(): LoadingItemView = this
}
