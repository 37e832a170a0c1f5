/*
 * Shows remote images through Glide: a FrameLayout stacks a hidden loader container with a centred
 * progress bar beneath a TopFillImageView, and acts as its own request listener. loadImage
 * rewrites the host, swaps in the app's placeholder URL for an empty URL or one that has already
 * failed, builds a request with scale, transform and cache options, and loads it into imageView. A
 * failed load retries once with the placeholder, and the retry re-arms only after some later
 * success. Either outcome calls resetState, which hides the loader and shows the image again.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.NorneNo.KurskMakPizza.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norneno.presentation.utils.GlideApp
import app.core.data.storage.AppState
import app.core.ui.base.activity.BaseActivity
import app.core.utils.dimenPx
import app.core.utils.hide
import app.core.utils.show
import app.core.utils.themeColor

class WebImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RequestListener<Drawable> {

    /**
     * Public so callers can reach TopFillImageView features directly; it is added after the loader
     * container, so it draws on top of it.
     */
    val imageView = TopFillImageView(context)
    private val loaderContainer = FrameLayout(context)

    /**
     * imageUrl is the URL last requested after the host rewrite, fallbackUrl is the one whose
     * failure triggered the placeholder retry, and fallbackEnabled allows that retry at most once
     * until a load succeeds.
     */
    private var imageUrl: String? = null
    private var fallbackUrl: String? = null
    private var fallbackEnabled = true

    init {
        loaderContainer.hide()

        addView(loaderContainer)

        val loader = ProgressBar(context)
        val loaderSize = context.dimenPx(R.dimen.image_loader_height_width)
        loader.layoutParams = LayoutParams(loaderSize, loaderSize, Gravity.CENTER)
        loaderContainer.addView(loader)
        loader.indeterminateDrawable.setColorFilter(context.themeColor(), PorterDuff.Mode.SRC_IN)

        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        addView(imageView)

        resetState()
    }

    /**
     * Contexts that are not a BaseActivity count as alive; loading is skipped only for a
     * BaseActivity that is finishing or destroyed.
     */
    private fun isActivityAlive(): Boolean {
        val activity = context as? BaseActivity ?: return true
        return !(activity.isDestroyed || activity.isFinishing)
    }

    private fun showLoader() {
        loaderContainer.show()
    }

    private fun resetState() {
        imageView.setBackgroundColor(Color.TRANSPARENT)
        loaderContainer.hide()
        imageView.show()
    }

    fun setImageBackgroundColor(@ColorInt color: Int) = imageView.setBackgroundColor(color)

    /**
     * The scale type switches to MATRIX whatever the value of enable.
     */
    fun setTopFill(enable: Boolean) {
        imageView.scaleType = ImageView.ScaleType.MATRIX
        imageView.setTopFill(enable)
    }

    fun setImageSize(width: Int, height: Int) = imageView.setAspectRatio(width, height)

    fun loadImage(
        url: String?,
        showLoader: Boolean = false,
        radiusPx: Int = 0,
        scaleType: ImageView.ScaleType? = null,
        noTransform: Boolean = false,
        skipCache: Boolean = false
    ) {
        if (showLoader) {
            showLoader()
        }

        var modifiedScaleType: ImageView.ScaleType? = scaleType

        // Images of the main host are loaded from its mobile host
        imageUrl = url?.replaceFirst("http://store.example", "http://m.store.example", true)

        // Comparing with fallbackUrl stops repeat requests for a URL that already failed: after
        // "a" fails, loadImage("a") goes straight to the placeholder with FIT_CENTER. A null url
        // also matches the initial null fallbackUrl.
        if (url.isNullOrEmpty() || imageUrl == fallbackUrl) {
            modifiedScaleType = ImageView.ScaleType.FIT_CENTER
            imageUrl = AppState.default.placeholderImageUrl()
        }

        if (!isActivityAlive()) return

        val request = GlideApp.with(this)
            .load(imageUrl)
            .skipMemoryCache(skipCache)
            .listener(this)

        // Any other scale type, including null, adds no fit transformation and only disables the
        // crossfade animation.
        when (modifiedScaleType) {
            ImageView.ScaleType.CENTER_INSIDE -> request.centerInside()
            ImageView.ScaleType.FIT_CENTER -> request.fitCenter()
            ImageView.ScaleType.CENTER_CROP -> request.centerCrop()
            else -> request.dontAnimate()
        }

        if (noTransform) {
            request.dontTransform()
        }
        // A radius of 0 leaves the corners square; any radius of 1 px or more adds RoundedCorners.
        if (radiusPx >= 1) {
            request.transform(RoundedCorners(radiusPx))
        }

        request.into(imageView)
    }

    fun setDrawable(drawable: Drawable?, scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_INSIDE) {
        imageView.scaleType = scaleType
        imageView.setImageDrawable(drawable)
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Without a remaining retry or a configured placeholder, the view just resets so the
        // loader disappears.
        if (!fallbackEnabled || AppState.default.placeholderImageUrl() == null) {
            resetState()
        } else {
            // Remember the failed url and retry once with the placeholder image
            fallbackUrl = imageUrl
            fallbackEnabled = false
            // post runs the retry after this callback returns, rather than starting a new request
            // from inside the failing one.
            post { loadImage(AppState.default.placeholderImageUrl(), scaleType = ImageView.ScaleType.FIT_CENTER) }
        }

        // Returning false in both callbacks lets Glide continue its normal handling of the target.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // A success re-arms the single placeholder retry for the next load.
        fallbackEnabled = true
        resetState()
        return false
    }
}
