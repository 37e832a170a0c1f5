/*
 * One pickup-address row: it shows the address text, and a tap passes the title, address and
 * coordinates to addressListener. The arrow is shown only when both coordinates exist, matching
 * when a tap does anything. As a DividerHolder, the row lets AboutCardView hide its divider when
 * it is last.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.core.utils.ViewUtils
import app.core.utils.bindView
import app.core.utils.setVisible
import com.NorneNo.KurskMakPizza.R

class PickupAddressesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                           @AttrRes defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), DividerHolder {

    private val addressText: TextView by bindView(R.id.about_address_text)
    private val arrow: View by bindView(R.id.about_address_arrow)
    private val divider: View by bindView(R.id.about_divider)

    /**
     * Read at tap time, so a listener assigned after bindAddress still receives clicks; null means
     * taps are ignored.
     */
    var addressListener: ((name: String, address: String, latitude: Float, longitude: Float) -> Unit)? = null

    /**
     * The title is not displayed; it is only forwarded to the listener.
     */
    fun bindAddress(title: String, address: String, latitude: Float?, longitude: Float?) {
        addressText.text = address
        arrow.setVisible(latitude != null && longitude != null)
        setOnClickListener {
            // With either coordinate missing, the row stays clickable but the tap does nothing.
            if (latitude != null && longitude != null) {
                addressListener?.invoke(
                        title,
                        address,
                        latitude,
                        longitude
                )
            }
        }
    }

    override fun hideDivider() = ViewUtils.hide(divider)
}
