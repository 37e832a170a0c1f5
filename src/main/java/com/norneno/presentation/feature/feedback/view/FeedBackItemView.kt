/*
 * Shows one feedback entry as a rounded, shadowed card. bind stores the entry and its filter, then
 * fills in the date, text, author name, status icon, image and answer, and tints the shadow. The
 * child views are bound lazily by id, so bind must come after inflation. bind must also run before
 * any image tap, because the tap handler reads the lateinit feedBack. Tapping a shown image opens
 * it in a preview dialog on the hosting activity's fragment manager.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackType
import app.core.ui.base.activity.BaseActivity
import app.core.utils.bindView
import app.core.utils.dimenPx
import app.core.utils.getColorCompat
import app.core.utils.setVisible
import app.core.utils.themeColor
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.feature.image.dialog.ImagePreviewDialog
import com.norneno.presentation.utils.DrawableFactory

class FeedBackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val dateTextView: IconDateTextView by bindView(R.id.item_feedback_date)
    private val textFeedBack: IconDateTextView by bindView(R.id.item_feedback_text)
    private val answerText: IconDateTextView by bindView(R.id.item_feedback_answer)
    /**
     * This one view carries both the author name (updateName) and the status icon with its text
     * color (updateStatusIcon).
     */
    private val statusImageView: IconDateTextView by bindView(R.id.item_feedback_status)
    private val imageView: WebImageView by bindView(R.id.item_feedback_image)
    private val answerView: View by bindView(R.id.answer_view)
    /**
     * Each color is resolved once, on first use, and kept for the life of the view.
     */
    private val mainShadowColor: Int by lazy { context.themeColor(R.attr.colorShadow) }
    private val peaGreenColor: Int by lazy { context.getColorCompat(R.color.pea_green) }
    private val pinkishRedColor: Int by lazy { context.getColorCompat(R.color.pinkish_red) }

    private lateinit var feedBack: FeedBack

    /**
     * A null filter, or any value other than FEEDBACK_USER, gives the theme's default shadow.
     */
    private var viewType: FeedBackFilter? = null

    private fun updateStatusIcon() {
        // If this view is bound again, a null status keeps the icon and color set by the earlier
        // entry.
        when (feedBack.status) {
            FeedBackType.POSITIVE -> {
                statusImageView.setTextColor(peaGreenColor)
                statusImageView.setIconResource(R.drawable.ic_positive_feedback, true)
            }
            FeedBackType.NEGATIVE -> {
                statusImageView.setTextColor(pinkishRedColor)
                statusImageView.setIconResource(R.drawable.ic_negative_feedback, true)
            }
            null -> Unit
        }
    }

    private fun updateAnswer() {
        val answer = feedBack.answer
        answerView.setVisible(!answer.isNullOrEmpty())
        // A null or "" answer hides answer_view and leaves the old text in place; "Thanks" shows
        // the view and sets the text.
        if (!answer.isNullOrEmpty()) {
            answerText.text = answer
        }
    }

    @ColorInt
    private fun getShadowColor(): Int {
        return when (viewType) {
            // For example, an entry with isPublished true under FEEDBACK_USER gets a pea-green
            // shadow, and one with false gets pinkish red.
            FeedBackFilter.FEEDBACK_USER -> if (feedBack.isPublished) peaGreenColor else pinkishRedColor
            else -> mainShadowColor
        }
    }

    private fun updateImage() {
        val imageUrl = feedBack.imageUrl
        imageView.setVisible(!imageUrl.isNullOrEmpty())
        if (!imageUrl.isNullOrEmpty()) {
            // The corner radius comes from the main_radius dimension, in pixels.
            imageView.loadImage(imageUrl, false, radiusPx = context.dimenPx(R.dimen.main_radius))
        }
    }

    private fun updateName() {
        // A null or empty name shows the anonymous-name string resource instead.
        if (feedBack.name.isNullOrEmpty()) {
            statusImageView.setText(R.string.feedback_anonymous_name)
        } else {
            statusImageView.text = feedBack.name
        }
    }

    private fun updateShadowColor() {
        setShadowColor(getShadowColor())
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The listener reads feedBack at tap time, so it follows the latest bind. It does nothing
        // without an image URL or outside a BaseActivity.
        imageView.setOnClickListener {
            val imageUrl = feedBack.imageUrl
            if (!imageUrl.isNullOrEmpty()) {
                (context as? BaseActivity)?.let {
                    ImagePreviewDialog(it.supportFragmentManager, imageUrl).show()
                }
            }
        }
        // The shadow background is set once, at inflation, not on each bind.
        imageView.background = DrawableFactory.shadowDrawable(context)
    }

    fun bind(feedBack: FeedBack, viewType: FeedBackFilter?) {
        // The helpers below read these fields rather than parameters, so both must be stored
        // before the update calls.
        this.feedBack = feedBack
        this.viewType = viewType
        dateTextView.setDate(feedBack.date)
        textFeedBack.text = feedBack.text

        updateName()
        updateStatusIcon()
        updateImage()
        updateAnswer()
        updateShadowColor()
    }
}
