/*
 * A shared no-argument function object that ignores each invocation.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.view

internal object DoNothingCallback : () -> Unit {
  override fun invoke() {}
}
