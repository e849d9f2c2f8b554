package io.dortatia.connect.mainScreen.features.routes.view

import android.content.Intent
import io.dortatia.connect.mainScreen.features.routes.model.RouteModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

/**
 * The results pager as the routes presenter drives it. Int parameters are page positions.
 */
interface RouteResultsView : MainScreenViewMixin {

    fun hideEmptyState()

    fun showRoutes(routes: List<RouteModel>)

    /**
     * Lets the route details sheet of the card at this position take touches.
     */
    fun showRouteDetails(position: Int)

    fun showDeepLinkButton(buttonText: String)

    fun moveToPage(position: Int)

    /**
     * imageResource is a drawable resource id. The default is the platform's transparent color
     * resource.
     */
    fun showErrorState(
        title: String,
        description: String,
        imageResource: Int = android.R.color.transparent
    )

    fun hideDeepLinkButton()

    fun openActivity(intent: Intent)

    fun hideResults()

    fun hideBookingButton(position: Int)

    fun showResults()

    fun collapseRouteDetailsBottomSheets()

    fun showBookingButton(position: Int)

    /**
     * Moves accessibility focus to the title of the card at this position.
     */
    fun showErrorResId(position: Int)

    fun showEmptyState()

    fun disableRouteDetailsBottomSheetsTouch()

    fun smoothScrollToPage(position: Int)
}
