package app.ride.injection

import android.content.res.Resources
import app.connect.session.ConnectSession
import app.ride.mapping.RideModelMapper
import app.ride.presentation.RideContract
import app.ride.presentation.RidePresenter
import app.payments.braintree.CardTypeMapper
import io.dortatia.connect.mainScreen.features.ride.view.RideDetailsView
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.utils.time.DateHelper
import io.dortatia.connect.utils.time.TaskTimeFormatter

/**
 * Supplies the ride view fixed at construction, the presenter binding and the model mapper.
 */
class RideModule(private val rideView: RideDetailsView) {

    fun getRideView() = rideView

    /**
     * Exposes the concrete presenter only as RideContract, so callers depend on the contract
     * alone.
     */
    fun providePresenter(ridePresenter: RidePresenter): RideContract = ridePresenter

    fun createRideModelMapper(
        resources: Resources,
        cardTypeToIconMapper: CardTypeMapper,
        clock: Clock,
        taskTimeFormatter: TaskTimeFormatter,
        dateHelper: DateHelper,
        backendConfigurationInteractor: ConnectSession,
    ) = RideModelMapper(
        resources,
        cardTypeToIconMapper,
        clock,
        taskTimeFormatter,
        dateHelper,
        backendConfigurationInteractor
    )
}
