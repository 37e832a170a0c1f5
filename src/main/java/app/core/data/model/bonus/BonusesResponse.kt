/*
 * Gson's target for the server's list of bonus reports.
 */
package app.core.data.model.bonus

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.bonuses.BonusReport

class BonusesResponse(@SerializedName("reports") val reports: List<BonusReport>)
