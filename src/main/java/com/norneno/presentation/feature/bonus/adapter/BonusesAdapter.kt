/*
 * Shows bonus reports through the load-more base, which holds the items and positions; this
 * adapter only inflates each row as a BonusItemView and gives it the report at its position.
 */
package com.norneno.presentation.feature.bonus.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.presentation.base.adapter.loading.LoadMoreAdapter
import com.norneno.presentation.feature.bonus.view.BonusItemView

/** The bonus history, a row per report, with the loading row while more may follow. */
class BonusesAdapter : LoadMoreAdapter<BonusReport, BonusesAdapter.BonusViewHolder>() {

    /**
     * The cast holds only while item_bonus has a BonusItemView as its root; any other root throws
     * ClassCastException here.
     */
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): BonusViewHolder =
        BonusViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bonus, parent, false) as BonusItemView)

    override fun onBindContentViewHolder(holder: BonusViewHolder, position: Int) = holder.view.bindReport(getItem(position))

    class BonusViewHolder(val view: BonusItemView) : RecyclerView.ViewHolder(view)
}
