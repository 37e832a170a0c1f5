package app.core.data.model.menu

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label

/** The menu as the server sends it: flat categories and foods, and the foods' labels. */
class MenuResponse(
    @SerializedName("categories") val categories: MutableList<CategoryFood>,
    @SerializedName("foods") val foods: List<Food>,
    @SerializedName("labels") val labels: List<Label>?
)
