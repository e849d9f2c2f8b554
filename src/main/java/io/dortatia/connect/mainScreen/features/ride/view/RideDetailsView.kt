/*
 * Lists what the ride details screen must do for its caller: show a ride, its segments, title and
 * subtitle, toggle loading, start activities, show the map, steer a bottom sheet and take touch
 * events.
 */
package io.dortatia.connect.mainScreen.features.ride.view

import android.content.Intent
import android.view.MotionEvent
import io.dortatia.connect.mainScreen.features.ride.model.RideDetailSegmentModel
import io.dortatia.connect.mainScreen.features.ride.model.RideModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface RideDetailsView : MainScreenViewMixin {
    fun showRide(ride: RideModel)
    fun showSegments(segments: List<RideDetailSegmentModel>)
    fun showTitle(title: String)
    fun showSubtitle(subtitle: String)
    fun showLoading()
    fun hideLoading()
    val anchoredSnap: Int
    fun startActivity(intent: Intent)
    fun showMap()
    fun hideBottomSheet()
    fun expandBottomSheet()
    fun handleMotion(motionEvent: MotionEvent)
    /**
     * Unlike handleMotion, returns a Boolean, the usual Android signal that the touch was
     * consumed.
     */
    fun handleTouch(event: MotionEvent): Boolean
}
