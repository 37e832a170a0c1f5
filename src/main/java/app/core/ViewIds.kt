package app.core

import com.NorneNo.KurskMakPizza.R

/** The ids of views the custom views look up in their own layouts. */
object ViewIds {
    val progressDone: Int = R.id.progressDone
    val progressBar: Int = R.id.progressBar
    val progressBackground: Int = R.id.progressBackground
}
