package app.core.utils

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.ScaleAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.google.android.material.appbar.AppBarLayout

/** Looks the child view up on first use and keeps it. */
fun <T : View> View.bindView(@IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id) }

/** Takes the view out of its parent, so that it can be added elsewhere. */
fun View.detach() {
    (parent as? ViewGroup)?.removeView(this)
}

fun View.setMargins(bottom: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.bottomMargin = bottom
        layoutParams = it
    }
}

/** VISIBLE */
fun View.show() {
    visibility = View.VISIBLE
}

/** GONE */
fun View.hide() {
    visibility = View.GONE
}

/** INVISIBLE: keeps the view's space */
fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.setVisible(visible: Boolean) = if (visible) show() else hide()

/** Flips the selected state. */
fun View.toggle() {
    isSelected = !isSelected
}

/** A short pulse that answers a tap. */
fun View.startAnimation() {
    startAnimation(ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 100L
        repeatCount = 1
        repeatMode = Animation.REVERSE
    })
}

/** Every descendant, depth first. */
val ViewGroup.viewsRecursive: Sequence<View>
    get() = (0 until childCount).asSequence().map { getChildAt(it) }.flatMap { child ->
        if (child is ViewGroup) sequenceOf(child) + child.viewsRecursive else sequenceOf(child)
    }

fun TextView.setTextStyle(@StyleRes style: Int) = TextViewCompat.setTextAppearance(this, style)

object ViewUtils {
    fun show(view: View) = view.show()

    fun hide(view: View) = view.hide()

    fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

    /** The keyboard's done key runs action, after closing the keyboard if asked to. */
    fun setOnDoneAction(edit: EditText, hideKeyboard: Boolean, action: () -> Unit) {
        edit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_DONE) return@setOnEditorActionListener false
            if (hideKeyboard) edit.hideKeyboard()
            action()
            true
        }
    }

    /** Ends the transitions running on the view's parents, such as a list row that expands. */
    fun cancelTransitions(view: View) {
        var parent = view.parent
        while (parent is ViewGroup) {
            TransitionManager.endTransitions(parent)
            parent = parent.parent
        }
    }
}

/** The direct children. */
fun ViewGroup.childrenOf(): List<View> = (0 until childCount).map { getChildAt(it) }

fun View.isVisibleView(): Boolean = visibility == View.VISIBLE

/** Lays the view out again, e.g. after the screen turned. */
fun View.refresh() = requestLayout()

/** The behavior that scrolls the app bar inside its CoordinatorLayout, if it has one. */
fun AppBarLayout.appBarBehavior(): AppBarLayout.Behavior? =
    (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior

fun RecyclerView.Adapter<*>.isEmpty(): Boolean = itemCount == 0

/** Ignores taps for a moment, so a quick second tap does not count. */
fun View.disableClickWithDebounce() {
    isClickable = false
    postDelayed({ isClickable = true }, 500L)
}

fun View.setHeight(height: Int) {
    layoutParams = layoutParams.also { it.height = height }
}

/** Animates the view's height between two values in pixels. */
fun View.animateHeight(from: Int, to: Int, interpolator: Interpolator, duration: Long): ValueAnimator =
    ValueAnimator.ofInt(from, to).also { animator ->
        animator.interpolator = interpolator
        animator.duration = duration
        animator.addUpdateListener { setHeight(it.animatedValue as Int) }
        animator.start()
    }

/** Animates the view's height down to 0. */
fun View.animateCollapse(interpolator: Interpolator, duration: Long): ValueAnimator = animateHeight(height, 0, interpolator, duration)

/** Shows the view at the height of its content. */
fun expand(view: View) {
    view.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
    view.show()
}
