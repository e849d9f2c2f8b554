package io.dortatia.connect.mainScreen.features.routes.view

import android.content.Intent
import io.dortatia.connect.mainScreen.features.routes.model.RouteModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface RouteResultsView : MainScreenViewMixin {

    fun hideProgress()

    fun showRoutes(routes: List<RouteModel>)

    fun showTitleResId(titleResId: Int)

    fun showSubtitle(subtitle: String)

    fun showColorResId(colorResId: Int)

    /**
     * errorColor is a color resource id, not a color value. The default is the platform's
     * transparent color resource.
     */
    fun showRouteResultsError(
        title: String,
        subtitle: String,
        errorColor: Int = android.R.color.transparent
    )

    fun showLoading()

    fun openActivity(intent: Intent)

    fun hideEmptyState()

    fun showErrorState(messageResId: Int)

    fun onRetry()

    fun hideRoutes()

    fun showMessageResId(messageResId: Int)

    fun showErrorResId(messageResId: Int)

    fun showEmptyState()

    fun showNoResults()

    fun showEmptyResId(messageResId: Int)
}
