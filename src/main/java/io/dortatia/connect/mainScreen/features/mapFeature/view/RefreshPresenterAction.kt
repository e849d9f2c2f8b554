/*
 * On each invocation, reads the search pin's position from the layout's map projection and hands
 * it to the presenter to refresh the pin.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.view

internal class RefreshPresenterAction(private val layout: MapFeatureLayout) : () -> Unit {
  override fun invoke() {
    layout.mapFeaturePresenter.refreshSearchPin(layout.getSearchPinLatLngFromItsMapProjection())
  }
}
