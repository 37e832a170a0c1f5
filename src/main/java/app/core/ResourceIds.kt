package app.core

import com.NorneNo.KurskMakPizza.R

/** The styleable attribute arrays the custom views read; indices follow attrs.xml. */
object ResourceIds {
    val ShadowRoundedView: IntArray = R.styleable.ShadowRoundedView
    val IconDateTextView: IntArray = R.styleable.IconDateTextView
    val PrimaryButtonView: IntArray = R.styleable.PrimaryButtonView
    val OrderLocationMap: IntArray = R.styleable.OrderLocationMap
}
