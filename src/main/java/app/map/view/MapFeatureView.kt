package app.map.view

import com.google.android.gms.maps.model.LatLng
import app.mainscreen.base.MainScreenStartable

/**
 * Map operations the presenter drives, started with the main screen. MapFeatureLayout calls the
 * map-event members (map ready, camera moves, button clicks).
 */
interface MapFeatureContract : MainScreenStartable {

    fun clearRoutes()

    /**
     * Called by the layout once the map is ready: the map is cleared and set up again.
     */
    fun clearMap()

    fun moveCamera(position: LatLng?)

    fun setBottomPadding(bottomPadding: Float)

    fun setVisibleHeight(height: Int)

    /**
     * The my-location button: the camera goes to the current position.
     */
    fun refresh()

    fun onSlidingButtonClicked()

    /**
     * The camera stopped; position is the map point under the search pin (null before the map is
     * ready).
     */
    fun refreshSearchPin(position: LatLng?)

    fun onZoomChanged(zoom: Float)

    /**
     * The camera started moving; reason is a GoogleMap.OnCameraMoveStartedListener REASON_*.
     */
    fun onZoomIndexSelected(reason: Int)

}
