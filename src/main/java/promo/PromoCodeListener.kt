package promo

import com.norneno.presentation.base.view.ProgressView2

/** Checks a promo code the user typed and applies it, showing the check on the progress view. */
interface PromoCodeListener {
    fun apply(code: String, progress: ProgressView2)
}
