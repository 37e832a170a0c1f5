/*
 * Shows a titled card on a shadowed rounded background, whose body is a group that rows are
 * appended to in call order. Callers add rows with addItem and then call hideLastDivider once the
 * last row is in, so the final row's separator can be hidden.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.AttrRes
import app.core.utils.bindView
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView

class AboutCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              @AttrRes defStyleAttr: Int = 0)
    : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val titleView: TextView by bindView(R.id.about_card_title)
    val groupView: ViewGroup by bindView(R.id.about_card_group)

    var title: String
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
        }

    fun addItem(itemView: View) {
        groupView.addView(itemView)
    }

    fun hideLastDivider() {
        // On an empty group, getChildAt returns null, which fails the type check, so nothing
        // happens; only a DividerHolder child is changed.
        val lastChild = groupView.getChildAt(groupView.childCount - 1)
        if (lastChild is DividerHolder) {
            lastChild.hideDivider()
        }
    }

}
