/*
 * Lists what the profile screen's host can ask of it: show a client or progress, record or reset
 * the fields, take the edit menu item, and register the refresh, save and logout callbacks.
 */
package com.norneno.presentation.feature.user.view

import android.view.MenuItem
import com.norneno.data.dto.Client

/** The profile screen as its host drives it. */
interface UserView {

    fun captureOriginals()

    fun showClient(client: Client?)

    fun setMenuItem(menuItem: MenuItem?)

    fun resetFields()

    fun showProgress()

    fun hideProgress()

    fun setSaveListener(listener: (name: String?, birthday: String?) -> Unit)

    fun setLogoutListener(listener: () -> Unit)

    fun setRefreshListener(function: () -> Unit)
}
