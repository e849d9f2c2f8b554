package app.core.modules.mainscreen.features.routes.presenter

import android.content.Intent
import android.view.MotionEvent
import app.mainscreen.base.MainScreenStartable
import io.dortatia.connect.mainScreen.features.routes.model.RouteType
import io.dortatia.connect.mainScreen.features.routes.view.BottomSheetState

/**
 * View side of the routes screen. Parameters ending in Res take Android resource ids, not literal
 * text.
 */
interface RouteResultsDisplay : MainScreenStartable {

    fun showTitle(titleRes: Int)

    fun showSubtitle(subtitleRes: Int)

    fun showMessage(message: String)

    fun showIcon(iconRes: Int)

    fun showLoading()
    fun hideLoading()

    /**
     * The duration is given in whole minutes.
     */
    fun showDuration(minutes: Int)

    fun clearRoutes()

    fun showPassengerCount(passengers: Int)

    fun showRoutePicker()

    fun showRouteType(routeType: RouteType)

    fun onRetry()

    fun showRoutes()

    fun showError(errorRes: Int)

    fun startActivity(intent: Intent)

    fun showSnackbar(messageResId: Int)

    fun showRouteResults(bottomSheetState: BottomSheetState, userCurrentLocation: Int)

    fun dispatchTouch(event: MotionEvent)
}
