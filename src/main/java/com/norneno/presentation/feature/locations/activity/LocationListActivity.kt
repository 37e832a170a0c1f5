/*
 * Picks one location from a list handed in by intent and returns its id to the caller. getIntent
 * packs the title and the serializable list under private keys. onCreate reads them into the
 * toolbar and LocationListView, and a tap sets RESULT_OK with the id under model_id and finishes;
 * backing out leaves the result unset. Search lives in the list view: the toolbar item opens it,
 * the toolbar hides while it is expanded, and back closes it first.
 */
package com.norneno.presentation.feature.locations.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.core.ui.base.activity.BaseActivity
import app.core.utils.setVisible
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.locations.LocationModel
import com.norneno.presentation.feature.locations.view.LocationListView

/** Lists countries, cities or districts with a search; the tapped one's id is the result ("model_id"). */
class LocationListActivity : BaseActivity() {
    private val toolbar by lazy { findViewById<Toolbar>(R.id.location_list_toolbar) }
    private val listView by lazy { findViewById<LocationListView>(R.id.location_list_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_list)
        toolbar.title = intent.getStringExtra(EXTRA_TITLE)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The item is added in code rather than inflated and always shows as an action; returning
        // true marks the click as handled.
        toolbar.menu.add(R.string.location_search).setIcon(R.drawable.ic_search)
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            .setOnMenuItemClickListener { listView.setSearchVisible(true); true }

        // An intent not made by getIntent has no list under this key, and the cast to a non-null
        // ArrayList then throws.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        listView.setLocations(intent.getSerializableExtra(EXTRA_LOCATIONS) as ArrayList<LocationModel>)
        listView.initSearch()
        listView.setOnExpandedChanged { expanded -> toolbar.setVisible(!expanded) }
        listView.setOnLocationClick { id ->
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_MODEL_ID, id))
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With the search open, a back press only closes it, and a second one leaves the screen.
        if (listView.isSearchShown()) listView.setSearchVisible(false) else super.onBackPressed()
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_LOCATIONS = "locations"
        private const val EXTRA_MODEL_ID = "model_id"

        fun getIntent(context: Context, title: String, locations: ArrayList<LocationModel>): Intent =
            Intent(context, LocationListActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_LOCATIONS, locations)
    }
}
