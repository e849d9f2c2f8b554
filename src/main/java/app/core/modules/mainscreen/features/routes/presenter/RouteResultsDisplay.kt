package app.core.modules.mainscreen.features.routes.presenter

import android.content.Intent
import android.view.MotionEvent
import app.mainscreen.base.MainScreenStartable
import io.dortatia.connect.mainScreen.features.routes.model.RouteType
import io.dortatia.connect.mainScreen.features.routes.view.BottomSheetState

/**
 * Presenter side of the routes screen: what the results layout reports. Int parameters are page
 * positions in the results pager unless named otherwise.
 */
interface RouteResultsDisplay : MainScreenStartable {

    fun scrollToRoute(position: Int)

    fun onResultsScrolled(position: Int)

    fun showMessage(id: String?)

    fun onTicketInfoClicked(position: Int)

    fun onCloseClicked()
    fun onDeepLinkButtonClicked()

    fun onBookClicked(position: Int)

    fun onOptionsClicked()

    fun showRouteAtPosition(position: Int)

    fun onDepartNowClicked()

    fun showRouteType(routeType: RouteType)

    fun onRetryRequested()

    fun onEditSearchClicked()

    fun onPageScrollStateChanged(state: Int)

    fun startActivity(intent: Intent)

    fun onPageSelected(position: Int)

    fun onBottomSheetStateChanged(bottomSheetState: BottomSheetState, position: Int)

    fun dispatchTouchEvent(motionEvent: MotionEvent)
}
