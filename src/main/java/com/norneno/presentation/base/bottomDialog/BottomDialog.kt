/*
 * Shows a caller-supplied view in a bottom sheet, with an optional button underneath. The sheet
 * opens fully expanded, snaps open or hides when a drag is released, and closes itself once the
 * owner's lifecycle is destroyed. create stores the content, button settings and owner in plain
 * fields and registers the fragment as an observer on that owner. onViewCreated moves the content
 * into the layout and wires the button, and onStart installs the drag callback. The drag callback
 * shares slideOffset with onStart. Content lives only in fields, so an instance built without
 * create has no content and dismisses itself in onViewCreated.
 */
package com.norneno.presentation.base.bottomDialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.logging.AppLogger
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import android.widget.ImageView
import android.widget.TextView
import app.core.utils.detach
import app.core.utils.dimenPx
import app.core.utils.dpToPx
import app.core.utils.resString
import app.core.utils.setMargins
import app.core.utils.setVisible
import app.core.utils.themeColor
import app.core.utils.tintedDrawable
import kotlin.math.abs

class BottomDialog : BottomSheetDialogFragment(), LifecycleObserver {
    private var contentView: View? = null
    private var noTopMargin: Boolean = false
    private var buttonText: String? = null
    private var onButtonClick: (() -> Unit)? = null
    /**
     * Absolute offset from the latest onSlide. It starts at 1f (fully open) so the check in
     * onStart doesn't dismiss a sheet that has never slid.
     */
    private var slideOffset: Float = 1f
    private var showButton = true
    /**
     * Kept so onDestroy can unregister this fragment from the owner's lifecycle.
     */
    private var owner: LifecycleOwner? = null

    /**
     * Each of these getters runs findViewById on every access and throws through requireView when
     * no view exists.
     */
    private val bottomDialogContainer get() = requireView().findViewById<ViewGroup>(R.id.bottomDialogContainer)
    private val bottomDialogContentContainer get() = requireView().findViewById<ViewGroup>(R.id.bottomDialogContentContainer)
    private val bottomDialogLine get() = requireView().findViewById<ImageView>(R.id.bottomDialogLine)
    private val bottomDialogButton get() = requireView().findViewById<TextView>(R.id.bottomDialogButton)

    /**
     * Null until the dialog exists, or when the dialog is not a BottomSheetDialog; callers use ?.
     * to no-op in that case.
     */
    private val bottomSheetBehavior: BottomSheetBehavior<FrameLayout>?
        get() {
            val dialog = dialog
            return if (dialog is BottomSheetDialog) dialog.behavior else null
        }

    private fun setupBottomSheetCallback() {
        // Passing null clears every registered callback, so calling this from each onStart doesn't
        // stack duplicate callbacks.
        bottomSheetBehavior?.setBottomSheetCallback(null)
        bottomSheetBehavior?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            // Starts at 0, which is not the dragging state, so the first transition is only
            // recorded.
            private var lastState = 0

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only a transition out of dragging means the user let go; every other change is
                // just remembered.
                if (lastState != BottomSheetBehavior.STATE_DRAGGING) {
                    lastState = newState
                    return
                }
                lastState = newState

                // a drag was released: snap open or hide depending on how far it was pulled
                if (newState != BottomSheetBehavior.STATE_SETTLING) {
                    return
                }
                // Example: released at offset 0.85 re-expands; released at 0.5 hides.
                if (slideOffset > 0.8) {
                    expandSheet()
                } else {
                    hideSheet()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // abs folds offsets on the hidden side, which are negative, into the same 0..1
                // scale used by the 0.8 threshold.
                this@BottomDialog.slideOffset = abs(slideOffset)

                // Only an offset of exactly 0 dismisses here.
                if (this@BottomDialog.slideOffset <= 0) {
                    dismissAllowingStateLoss()
                }
            }
        })
    }

    private fun applyButtonLayout() {
        bottomDialogButton.setVisible(showButton)
        // The bottom margin reserves room for the button so content isn't drawn beneath it;
        // without the button the content goes down to the edge.
        val bottomMargin = if (showButton) dimenPx(R.dimen.bottom_panel_height_with_spacing) else 0
        bottomDialogContentContainer.setMargins(bottom = bottomMargin)
    }

    private fun expandSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Runs once the dialog is shown. skipCollapsed plus a zero peek height keep the sheet
            // moving between expanded and hidden only, with no partly open stop.
            setOnShowListener {
                bottomSheetBehavior?.apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                    peekHeight = 0
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Takes the caller's view out of this layout and drops the click lambda so neither
        // outlives the fragment's view.
        bottomDialogContentContainer.removeAllViews()
        contentView = null
        onButtonClick = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // A closed sheet stops watching its owner, which would otherwise keep it until destroyed.
        owner?.lifecycle?.removeObserver(this)
        owner = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onLifecycleEvent(lifecycleOwner: LifecycleOwner) {
        // Called when the owner registered in create reaches ON_DESTROY, so the sheet never
        // outlives the screen that opened it.
        dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        setupBottomSheetCallback()
        // A sheet that was hidden or slid to zero before the fragment stopped is dismissed on
        // restart instead of reappearing.
        if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_HIDDEN || slideOffset <= 0) {
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        contentView?.let {
            // A view can have only one parent, so it is removed from any earlier container before
            // being added below.
            it.detach()
            // With no context the method returns without adding content and without dismissing.
            val context = context ?: return
            val backgroundColor = context.themeColor(R.attr.colorBackground)
            (bottomDialogContentContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                if (noTopMargin) {
                    0
                } else {
                    context.dpToPx(20)
                }
            bottomDialogContainer.background =
                context.tintedDrawable(R.drawable.bg_bottom_dialog, backgroundColor)
            val lineColor = context.themeColor(R.attr.colorIconLight)
            bottomDialogLine.setImageDrawable(
                context.tintedDrawable(
                    R.drawable.shape_bottom_dialog,
                    lineColor
                )
            )
            // Clears anything left in the container before the content is added.
            if (bottomDialogContentContainer.childCount > 0) {
                bottomDialogContentContainer.removeAllViews()
            }
            bottomDialogContentContainer.addView(it)
            bottomDialogButton.text = buttonText ?: resString(R.string.general_hide)
            // The caller's callback runs before the sheet starts hiding.
            bottomDialogButton.setOnClickListener {
                onButtonClick?.invoke()
                hideSheet()
            }
            applyButtonLayout()
        } ?: dismissAllowingStateLoss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // An IllegalStateException from the fragment manager is logged and swallowed, so a failed
        // show leaves no dialog and does not crash.
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            AppLogger.log("BottomDialog " + e.message)
        }
    }

    /**
     * Hides by driving the behavior to the hidden state. When there is no behavior, it dismisses
     * directly.
     */
    fun hideSheet() {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            super.dismissAllowingStateLoss()
        }
    }

    companion object {
        /**
         * Settings go into fields rather than fragment arguments. The owner observer added here is
         * removed again in onDestroy.
         */
        fun create(
            contentView: View,
            owner: LifecycleOwner,
            noTopMargin: Boolean = false,
            buttonText: String? = null,
            showButton: Boolean = true,
            onButtonClick: (() -> Unit)? = null
        ): BottomDialog {
            val fragment = BottomDialog()
            fragment.contentView = contentView
            fragment.noTopMargin = noTopMargin
            fragment.buttonText = buttonText
            fragment.onButtonClick = onButtonClick
            fragment.showButton = showButton
            owner.lifecycle.addObserver(fragment)
            fragment.owner = owner
            // The style has to be set before the dialog is created, which is why it is set here
            // rather than later.
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog)
            return fragment
        }

        fun show(
            contentView: View,
            fragmentManager: FragmentManager,
            owner: LifecycleOwner,
            noTopMargin: Boolean,
            buttonText: String?,
            showButton: Boolean,
            onButtonClick: (() -> Unit)?
        ) {
            // Always uses the tag "BottomDialog" in the given fragment manager.
            create(contentView, owner, noTopMargin, buttonText, showButton, onButtonClick).show(
                fragmentManager,
                "BottomDialog"
            )
        }
    }
}
