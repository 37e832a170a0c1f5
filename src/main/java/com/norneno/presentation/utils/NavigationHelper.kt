/*
 * Asks the user to confirm before leaving the app to dial, open a link or show a map route. Each
 * method shows an action dialog with a title string and the target on a second line. The positive
 * button starts an ACTION_VIEW intent, and the negative button only dismisses. Only call also
 * tells CallNotifier.
 */
package com.norneno.presentation.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.NorneNo.KurskMakPizza.R
import com.core.events.call.CallNotifier
import app.core.ui.base.dialog.negativeButton
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showActionDialog
import app.core.utils.ResourceUtils

object NavigationHelper {

    fun call(context: Context, phone: String) {
        context.showActionDialog(ResourceUtils.getString(R.string.navigation_call) + "\n" + phone) { dialog ->
            dialog.positiveButton {
                val intent = Intent(Intent.ACTION_VIEW)
                // A tel: URI with ACTION_VIEW opens the dialer with the number filled in rather
                // than placing the call.
                intent.data = Uri.parse("tel:$phone")
                context.startActivity(intent)
                // This runs only after startActivity returns, so it is skipped if no dialer
                // handles the intent and startActivity throws.
                CallNotifier.onCall()
            }
            dialog.negativeButton {}
        }

    }

    fun openLink(context: Context, link: String) {
        context.showActionDialog(ResourceUtils.getString(R.string.navigation_link) + "\n" + link) { dialog ->
            dialog.positiveButton {
                val intent = Intent(Intent.ACTION_VIEW)
                // The link is parsed as given, with no scheme added, so it only opens if some app
                // handles that exact URI.
                intent.data = Uri.parse(link)
                context.startActivity(intent)
            }
            dialog.negativeButton {}
        }
    }

    /**
     * Navigate Route
     */

    fun navigateRoute(context: Context, name: String, address: String, latitude: Double, longitude: Double) {
        // The dialog shows the address, while the name is used only as the map pin's label.
        context.showActionDialog(ResourceUtils.getString(R.string.navigation_route) + "\n" + address) { dialog ->
            dialog.positiveButton {
                // The q part drops a pin labelled with the name, e.g. 51.7, 36.2, "Shop" gives
                // "geo:51.7,36.2?q=51.7,36.2(Shop)", the name encoded but for its spaces. Doubles
                // print with a '.' separator whatever the locale.
                val geoUri = "geo:$latitude,$longitude?q=$latitude,$longitude(${Uri.encode(name, " ")})"
                val gmmIntentUri = Uri.parse(geoUri)
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                context.startActivity(mapIntent)
            }
            dialog.negativeButton {}
        }
    }
}
