/*
 * Dagger module for the ride screen: it hands out the RideDetailsView given to its constructor,
 * binds RidePresenter as RideContract and builds a RideModelMapper from injected collaborators.
 */
package app.ride.injection

import android.content.res.Resources
import app.connect.session.ConnectSession
import app.ride.mapping.RideModelMapper
import app.ride.presentation.RideContract
import app.ride.presentation.RidePresenter
import app.payments.braintree.CardTypeMapper
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.ride.view.RideDetailsView
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.utils.time.TaskTimeFormatter

@Module
internal class RideModule(private val rideView: RideDetailsView) {

    @Provides
    fun getRideView() = rideView

    @Provides
    fun providePresenter(ridePresenter: RidePresenter): RideContract = ridePresenter

    @Provides
    fun createRideModelMapper(
        resources: Resources,
        cardTypeToIconMapper: CardTypeMapper,
        clock: Clock,
        taskTimeFormatter: TaskTimeFormatter,
        backendConfigurationInteractor: ConnectSession,
    ) = RideModelMapper(
        resources,
        cardTypeToIconMapper,
        clock,
        taskTimeFormatter,
        backendConfigurationInteractor
    )
}
