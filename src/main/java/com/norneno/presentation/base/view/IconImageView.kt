/*
 * An image view that centers its drawable and only ever scales it down. Outside the layout editor
 * it passes each resource id to IconSizer.applyIconSize before the image is set.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.AttrRes
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.titlelist.IconSizer

class IconImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyle: Int = 0
) : BaseImageView(context, attrs, defStyle) {

    init {
        this.scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    override fun setImageResource(resId: Int) {
        if (!isInEditMode) IconSizer.applyIconSize(this, resId)
        super.setImageResource(resId)
    }
}
