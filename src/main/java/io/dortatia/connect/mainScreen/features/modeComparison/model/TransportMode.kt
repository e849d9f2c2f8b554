/*
 * Identifies a transport mode by an optional type and subtype.
 */
package io.dortatia.connect.mainScreen.features.modeComparison.model

data class TransportMode(val type: String?, val subType: String?)
