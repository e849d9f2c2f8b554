/*
 * Passes a selected zoom index straight on to the presenter when invoked.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.view

internal class SetZoomAction(private val layout: MapFeatureLayout) : (Int) -> Unit {
  override fun invoke(index: Int) {
    layout.mapFeaturePresenter.onZoomIndexSelected(index)
  }
}
