package app.core.ui.base.fragment

import androidx.fragment.app.Fragment

/** A section of the main screen. */
abstract class BaseFragment : Fragment() {
    /** Called when the main screen leaves this section for another one. */
    open fun onDeselected() {}
}
