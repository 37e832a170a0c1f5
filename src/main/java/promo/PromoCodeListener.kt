package promo

import com.norneno.presentation.base.view.LoadingView

/** Checks a promo code the user typed and applies it, showing the check on the progress view. */
interface PromoCodeListener {
    fun apply(code: String, progress: LoadingView)
}
