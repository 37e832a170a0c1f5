/*
 * Shows a plus/minus counter with the number between the buttons. Clicks are reported to a
 * listener that decides the new count and writes it back through count. The layout contains both a
 * horizontal and a vertical version, and only the one matching the orientation from the XML is
 * shown and wired. In horizontal mode the counter can be swapped for a single basket button that
 * acts as plus.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.cardview.widget.CardView
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.utils.DrawableFactory
import app.core.utils.ResourceUtils
import app.core.utils.hide
import app.core.utils.setVisible
import app.core.utils.show
import app.core.utils.startAnimation
import app.core.utils.themeColor

class CounterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private var basketVisible: Boolean = false
    /**
     * When false, button clicks skip the press animation but still reach the listener.
     */
    var enableAnimations: Boolean = true
    private val countView: TextView

    init {
        inflate(context, R.layout.custom_counter_layout, this)
        // Orientation is read once, here. Changing it later neither swaps the visible group nor
        // rewires the buttons.
        findViewById<RelativeLayout>(R.id.counterGroupHorizontal).setVisible(orientation == HORIZONTAL)
        findViewById<LinearLayout>(R.id.counterGroupVertical).setVisible(orientation == VERTICAL)

        val plus: BaseImageView
        val plusContainer: CardView
        val minus: BaseImageView
        val minusContainer: CardView
        if (orientation == HORIZONTAL) {
            plus = findViewById(R.id.counterPlusHorizontal)
            plusContainer = findViewById(R.id.counterPlusHorizontalContainer)
            minus = findViewById(R.id.counterMinusHorizontal)
            minusContainer = findViewById(R.id.counterMinusHorizontalContainer)
            countView = findViewById(R.id.counterCountHorizontal)
        } else {
            plus = findViewById(R.id.counterPlusVertical)
            plusContainer = findViewById(R.id.counterPlusVerticalContainer)
            minus = findViewById(R.id.counterMinusVertical)
            minusContainer = findViewById(R.id.counterMinusVerticalContainer)
            countView = findViewById(R.id.counterCountVertical)
        }
        val radius = ResourceUtils.getDimensionPx(R.dimen.main_radius)
        plus.colorFilter = PorterDuffColorFilter(
            context.themeColor(R.attr.colorButtonText),
            PorterDuff.Mode.MULTIPLY
        )
        minus.colorFilter = PorterDuffColorFilter(
            context.themeColor(R.attr.colorButtonText),
            PorterDuff.Mode.MULTIPLY
        )

        plusContainer.background = DrawableFactory.roundedDrawable(context.themeColor(), radius)
        minusContainer.background = DrawableFactory.roundedDrawable(context.themeColor(), radius)
        plusContainer.setOnClickListener {
            if (enableAnimations) {
                it.startAnimation()
            }
            // The view never changes count itself; it only asks the listener. Plus is blocked from
            // 99 up, so 98 still fires and 99 does not.
            if (count < 99) {
                listener?.onPlusClick()
            }
        }
        minusContainer.setOnClickListener {
            if (enableAnimations) {
                it.startAnimation()
            }
            // Minus has no lower bound, so at 0 the listener is still called and must enforce its
            // own minimum.
            listener?.onMinusClick()
        }
    }

    fun setBasketVisible(visible: Boolean) {
        if (orientation != HORIZONTAL) return // не выводим кнопку из корзины в вертикальном состоянии
        this.basketVisible = visible
        when {
            orientation == HORIZONTAL && basketVisible -> {
                findViewById<LinearLayout>(R.id.counterGroupHorizontalLinear).hide()
                findViewById<BaseTextView>(R.id.counterBasket).apply {
                    show()
                    // The basket button reports a plus click without the 99 check used by the plus
                    // button.
                    setOnClickListener { listener?.onPlusClick() }
                }
            }
            else -> {
                findViewById<LinearLayout>(R.id.counterGroupHorizontalLinear).show()
                findViewById<BaseTextView>(R.id.counterBasket).hide()
            }
        }
    }

    interface CounterListener {
        fun onPlusClick()
        fun onMinusClick()
    }

    /**
     * While null, every click is ignored.
     */
    var listener: CounterListener? = null

    var count: Int = 0
        set(value) {
            field = value
            countView.text = field.toString()
        }
}
