/*
 * A shared one-integer function object that discards its argument.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.view

internal object DoNothingIntAction : (Int) -> Unit {
  override fun invoke(index: Int) {}
}
