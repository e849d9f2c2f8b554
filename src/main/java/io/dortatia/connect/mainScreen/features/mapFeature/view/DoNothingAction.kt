/*
 * A shared no-argument function object whose invocation does nothing.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.view

internal object DoNothingAction : () -> Unit {
  override fun invoke() {}
}
