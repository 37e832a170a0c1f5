package com.norneno.presentation.feature.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.core.ui.base.fragment.BaseFragment
import com.norneno.data.dto.leftmenu.MenuTypeItem

/** The place of a main-screen section whose screen is not in the app yet. */
class SectionFragment : BaseFragment() {
    val type: MenuTypeItem get() = MenuTypeItem.valueOf(requireArguments().getString(ARG_TYPE)!!)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    companion object {
        private const val ARG_TYPE = "type"

        fun newInstance(type: MenuTypeItem) = SectionFragment().apply {
            arguments = Bundle().apply { putString(ARG_TYPE, type.name) }
        }
    }
}
