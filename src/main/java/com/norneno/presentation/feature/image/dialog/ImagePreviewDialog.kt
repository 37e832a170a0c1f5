/*
 * Wraps a DialogFragment: show puts the URL and the loader flag into the fragment's arguments, and
 * the fragment reads them back when its view is made. Passing them as arguments, not to a
 * constructor, lets a fragment the system recreates find them again.
 */
package com.norneno.presentation.feature.image.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.WebImageView

/** A picture over the whole screen; a tap closes it. */
class ImagePreviewDialog(
    private val manager: FragmentManager,
    private val imageUrl: String,
    private val showLoader: Boolean = true
) {
    /**
     * Each call adds a new fragment tagged with the class name; a preview already on screen is not
     * looked up first.
     */
    fun show() = PreviewFragment().apply {
        arguments = Bundle().apply {
            putString(EXTRA_URL, imageUrl)
            putBoolean(EXTRA_SHOW_LOADER, showLoader)
        }
    }.show(manager, PreviewFragment::class.java.name)

    class PreviewFragment : DialogFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The black fullscreen theme with no title lets the image fill the screen.
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_image_preview, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val image = view.findViewById<WebImageView>(R.id.image_preview)
            // FIT_CENTER scales the whole image to fit the view, keeping its proportions.
            image.loadImage(requireArguments().getString(EXTRA_URL), requireArguments().getBoolean(EXTRA_SHOW_LOADER),
                scaleType = ImageView.ScaleType.FIT_CENTER)
            view.setOnClickListener { dismiss() }
        }
    }

    private companion object {
        /**
         * Argument keys shared by show and onViewCreated.
         */
        const val EXTRA_URL = "url"
        const val EXTRA_SHOW_LOADER = "show_loader"
    }
}
