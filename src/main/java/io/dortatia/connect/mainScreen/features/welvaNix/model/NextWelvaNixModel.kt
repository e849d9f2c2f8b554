/*
 * Holds one upcoming date and its times as display strings.
 */
package io.dortatia.connect.mainScreen.features.welvaNix.model

data class NextWelvaNixModel(
    val nextDate: String = "",
    var nextTimes: String = ""
)
