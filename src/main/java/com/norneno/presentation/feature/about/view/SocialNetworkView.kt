/*
 * One social-network row: the label comes from a string resource named after the network key, with
 * the raw key as fallback. A non-empty link shows the arrow and makes a tap open the link through
 * NavigationHelper. An empty link hides the arrow and clears any earlier click handler. As a
 * DividerHolder, the row lets AboutCardView hide its divider when it is last.
 */
package com.norneno.presentation.feature.about.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.core.utils.ViewUtils
import app.core.utils.bindView
import app.core.utils.setVisible
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.logging.AppLogger
import com.norneno.presentation.utils.NavigationHelper

class SocialNetworkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  @AttrRes defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), DividerHolder {

    private val socialName: TextView by bindView(R.id.about_social_name)
    private val arrow: View by bindView(R.id.about_social_arrow)
    private val divider: View by bindView(R.id.about_divider)

    fun bindNetwork(network: String, url: String) {
        // For a key x, this looks up about_social_x; an unknown name yields id 0, which makes
        // getString throw.
        val nameId = context.resources.getIdentifier("about_social_$network", "string", context.packageName)
        socialName.text = try {
            context.resources.getString(nameId)
        } catch(e: Resources.NotFoundException) {
            network
        }
        arrow.setVisible(url.isNotEmpty())

        // Clearing the listener stops a row rebound with an empty link from opening the link of an
        // earlier bind.
        if (url.isEmpty()) {
            setOnClickListener(null)
        } else {
            setOnClickListener {
                try {
                    NavigationHelper.openLink(context, url)
                } catch(e: ActivityNotFoundException) {
                    AppLogger.logError(e)
                }
            }
        }
    }

    override fun hideDivider() = ViewUtils.hide(divider)
}
