package app.map.view

import com.google.android.gms.maps.model.LatLng
import app.mainscreen.base.MainScreenStartable

/**
 * Map operations the presenter drives, started with the main screen.
 */
interface MapFeatureView : MainScreenStartable {

    fun clearRoutes()

    fun clearMap()

    fun moveCamera(position: LatLng?)

    fun setBottomPadding(bottomPadding: Float)

    fun setVisibleHeight(height: Int)

    fun refresh()

}
