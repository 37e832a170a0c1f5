/*
 * Gson's target for the about answer; the work time may be missing, then null.
 */
package app.core.data.model.about

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.about.About
import com.norneno.data.dto.about.AboutWorkTime

class AboutResponse(
    @SerializedName("about") val about: About,
    @SerializedName("work_time") val workTime: AboutWorkTime?
)
