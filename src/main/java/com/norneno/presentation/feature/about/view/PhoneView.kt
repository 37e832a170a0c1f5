/*
 * Shows a phone number in a shadowed rounded card and makes the whole card hand that number to
 * NavigationHelper.call when tapped.
 */
package com.norneno.presentation.feature.about.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.AttrRes
import app.core.utils.bindView
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.logging.AppLogger
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.utils.NavigationHelper

class PhoneView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                          @AttrRes defStyleAttr: Int = 0)
    : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val phoneText: TextView by bindView(R.id.about_phone_text)

    /**
     * Each call replaces the click listener, so a tap always uses the most recently set number.
     */
    fun setPhone(phone: String) {
        phoneText.text = phone
        setOnClickListener {
            try {
                NavigationHelper.call(context, phone)
            } catch (e: ActivityNotFoundException) {
                AppLogger.logError(e)
            }
        }
    }

}
