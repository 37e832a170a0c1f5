package com.norneno.domain.request

import android.content.Context
import app.core.data.model.bonus.BonusesResponse
import com.norneno.domain.requests.BaseRequest

/** The client's bonus history, newest first: limit reports, after the report reportId when given. */
class BonusRequest(context: Context, limit: Int, reportId: String?) :
    BaseRequest<BonusesResponse>("GET", "bonuses", BonusesResponse::class.java) {

    override val query: Map<String, String> =
        mapOf("limit" to limit.toString()) + (reportId?.let { mapOf("report_id" to it) } ?: emptyMap())
}
