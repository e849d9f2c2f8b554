/*
 * The actions the ride screen reports to its presenter, on top of MainScreenStartable's start;
 * RidePresenter implements them.
 */
package app.ride.presentation

import android.view.MotionEvent
import app.mainscreen.base.MainScreenStartable
import io.dortatia.connect.mainScreen.features.routes.view.BottomSheetState

interface RideContract : MainScreenStartable {
    fun onSnappingStateChanged(snappingState: BottomSheetState)
    fun onCancelBookingClicked()
    fun onScrolled(position: Int)
    fun onDeepLinkClicked(deepLink: String)
    fun onCloseClicked()
    fun onTouchEvent(event: MotionEvent)
}
