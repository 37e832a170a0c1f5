/*
 * Shows the logged-in client's profile on the UserView that is this fragment's root layout, and
 * connects the view's refresh, save and logout callbacks to server requests. Loading and saving
 * both show progress, run a request through the hosting BaseActivity's request controller, and
 * hide progress whether the request succeeds or fails. Only a successful save records the current
 * fields as the originals and puts the returned name in the main screen's profile title. A failed
 * save resets the fields. Logout clears the stored session, empties the profile title and switches
 * the main screen to the menu section.
 */
package com.norneno.presentation.feature.user.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import app.core.data.storage.AuthSettings
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.fragment.BaseFragment
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.Client
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.ClientRequest
import com.norneno.domain.requests.ClientUpdateRequest
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.presentation.feature.user.view.UserView

/** The profile section: the logged-in client from the server, edited and saved there; logout. */
class UserFragment : BaseFragment() {

    /**
     * Set only between onViewCreated and onDestroyView. Callbacks that arrive after the view is
     * gone find null, so their ?. calls do nothing.
     */
    private var userView: UserView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, so the edit item never reaches
        // the view.
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_user, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This cast throws ClassCastException unless the root of fragment_user is a UserView.
        val userView = view as UserView
        this.userView = userView
        userView.setRefreshListener { loadClient() }
        userView.setSaveListener { name, birthday -> saveClient(name, birthday) }
        userView.setLogoutListener { logout() }
        loadClient()
    }

    override fun onDestroyView() {
        userView = null
        super.onDestroyView()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_user, menu)
        // If the menu is built while userView is null, the view gets no edit item. findItem
        // returns null when menu_user has no user_edit.
        userView?.setMenuItem(menu.findItem(R.id.user_edit))
    }

    private fun loadClient() {
        userView?.showProgress()
        val builder = RequestBuilder<Client>()
        builder.setSuccessCallback {
            userView?.hideProgress()
            userView?.showClient(it)
        }
        builder.setErrorCallback {
            userView?.hideProgress()
            AppLogger.logException(it)
        }
        (requireActivity() as BaseActivity).requestController().execute(ClientRequest(), builder)
    }

    /** A save the server refuses puts the fields back as they were. */
    private fun saveClient(name: String?, birthday: String?) {
        userView?.showProgress()
        val builder = RequestBuilder<Client>()
        builder.setSuccessCallback {
            userView?.hideProgress()
            // The saved values become the new baseline for later resets.
            userView?.captureOriginals()
            // The title uses the name the server returned, not the text the user typed.
            mainView()?.setProfileTitle(it.name)
        }
        builder.setErrorCallback {
            userView?.hideProgress()
            userView?.resetFields()
            AppLogger.logException(it)
        }
        (requireActivity() as BaseActivity).requestController().execute(ClientUpdateRequest(name, birthday), builder)
    }

    private fun logout() {
        // The session is cleared first. The two main-view updates are skipped when the fragment is
        // detached or the activity has no main_view.
        AuthSettings.clearSession()
        mainView()?.setProfileTitle(null)
        mainView()?.setCurrentType(MenuTypeItem.MENU)
    }

    /**
     * Null when the fragment is detached or the activity has no view with the id main_view.
     */
    private fun mainView(): MainViewImpl? = activity?.findViewById(R.id.main_view)
}
