package io.dortatia.connect.mainScreen.features.quariRix.view

import io.dortatia.connect.mainScreen.features.quariRix.model.UpcomingRideModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

/**
 * Implemented by QuariRixLayout. hideContent is the empty state: the list fades out and only the
 * toolbar stays.
 */
interface QuariRixView : MainScreenViewMixin {
    fun showContent()
    fun hideContent()
    fun showQuariRix(upcomingRideModels: List<UpcomingRideModel>)
}
