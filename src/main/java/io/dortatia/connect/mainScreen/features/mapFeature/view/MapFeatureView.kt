/*
 * Declares the operations that map-screen logic can ask a view to perform, on top of the
 * main-screen mixin it extends. These are drawing and clearing markers and polylines, moving or
 * padding the camera, and toggling error, empty, loading and progress states. The contract also
 * covers showing the user's or a searched location, drawing a vehicle path and a route with its
 * markers, and placing the my-location button. The interface fixes no call order or shared state.
 * Implementations decide how paired operations such as add versus show, or remove versus clear,
 * differ.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.view

import android.view.MotionEvent
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapLocationModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapVehiclePathModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface MapFeatureView : MainScreenViewMixin {
  fun enableLocation()
  fun updateMarker(markerOptions: MarkerOptions?)
  /**
   * Callers that omit timeout get 200. The interface leaves its unit and meaning to the
   * implementation.
   */
  fun animateMapVerticalPadding(topPadding: Int, bottomPadding: Int, timeout: Long = 200)
  fun clearMap()
  fun showCurrentLocation()
  fun showLocationButton()

  fun removeMarkers()
  fun addMarker(markerOptions: MarkerOptions?)
  fun showMarker(markerOptions: MarkerOptions?)
  fun showMarkers(markers: List<MarkerOptions>)
  fun addMarkers(markers: List<MarkerOptions>)

  fun removePolylines()
  fun clearPolylines()
  fun addPolyline(polyline: PolylineOptions)
  fun addPolylines(polylines: List<PolylineOptions>)
  fun showPolylines(polylines: List<PolylineOptions>)

  fun refreshMap()

  fun resetCamera()
  fun zoomToBounds(bounds: LatLngBounds)

  fun showError()
  fun hideError()
  fun showEmptyState()
  fun hideEmptyState()
  fun showLoading()
  fun hideLoading()
  fun showProgress()
  fun hideProgress()

  fun showLegend()

  fun hideLocation()

  fun showLocation(mapLocationModel: MapLocationModel)

  fun addVehicleMarker(vehicleMarker: MarkerOptions?)
  /**
   * isAbsolute lets the caller pick between two update modes that the implementation must tell
   * apart.
   */
  fun updateVehiclePath(vehiclePath: MapVehiclePathModel, isAbsolute: Boolean)
  fun drawVehiclePath(vehiclePath: MapVehiclePathModel)

  fun hideRoute()
  fun showRoute(markerOptionsList: List<MarkerOptions>)
  fun showRouteAndMarkers(routePath: List<PolylineOptions>, markers: List<MarkerOptions>)

  fun onMapTouch(event: MotionEvent)
  fun hideMarkerOverlay()

  fun setMyLocationButtonBottomMargin(pixels: Int)
  fun setMyLocationButtonTopMargin(pixels: Int)
  fun setMyLocationButtonTopMarginBasedOnRideScreenScroll(pixels: Int)

  /**
   * An empty companion lets extension functions be declared on, and called through, the interface
   * name itself.
   */
  companion object
}
