/*
 * Forwards the camera's current zoom to the presenter when invoked. It does nothing while the map
 * or its camera position is null.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.view

internal class ReportZoomAction(private val layout: MapFeatureLayout) : () -> Unit {
  override fun invoke() {
    layout.map?.cameraPosition?.let {
      layout.mapFeaturePresenter.onZoomChanged(it.zoom)
    }
  }
}
