/*
 * Dagger module for the route results screen. It returns the view handed to its constructor, binds
 * RouteResultsDisplay to RoutesPresenter, and builds the results list mapper, the route disclaimer
 * mapper and the calendar formatter from objects elsewhere in the graph. None of the provider
 * methods carries a scope, so Dagger calls them on each request and every mapper is a new
 * instance.
 */
package routes.results.di

import android.app.Application
import android.content.res.Resources
import app.core.common.analytics.AnalyticsSender
import app.core.common.config.AppConfiguration
import app.connect.session.ConnectSession
import app.mainscreen.routes.mapping.CalendarDateMapper
import app.mainscreen.routes.mapping.RouteResultsViewModelMapper
import app.mainscreen.routes.mapping.RouteViewModelMapper
import app.core.modules.mainscreen.features.routes.presenter.RouteResultsDisplay
import e.a.a.i.c.k.routes.RoutesPresenter
import timepicker.mapper.CalendarMapper
import app.search.presenter.TripPlanningStore
import app.core.common.payments.interactor.PaymentsInteractor
import app.payments.braintree.CardTypeMapper
import app.auth.storage.UserAccountPersisterHelper
import dagger.Module
import dagger.Provides
import io.dortatia.connect.data.routes.BaseRouteResultsMapper
import io.dortatia.connect.mainScreen.features.routes.model.RouteModel
import io.dortatia.connect.mainScreen.features.routes.view.RouteResultsView
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.time.Clock

@Module
internal class RouteResultsModule(private val routesView: RouteResultsView) {

    /**
     * RoutesPresenter must be constructible by Dagger, and whoever asks for RouteResultsDisplay
     * receives it.
     */
    @Provides
    fun providePresenter(routesPresenter: RoutesPresenter): RouteResultsDisplay = routesPresenter

    @Provides
    fun getRoutesView(): RouteResultsView = routesView


    /**
     * Arguments go positionally into RouteResultsViewModelMapper. Several parameter names differ
     * from their types, so match by type when reordering.
     */
    @Provides
    fun createRouteResultsMapper(
        resources: Resources,
        analyticsSender: AnalyticsSender,
        userAccountPersisterHelper: UserAccountPersisterHelper,
        cardTypeToIconMapper: CardTypeMapper,
        mainScreenInteractor: TripPlanningStore,
        paymentsInteractor: PaymentsInteractor,
        backendConfigurationInteractor: ConnectSession,
        appConfiguration: AppConfiguration,
        intentHelper:IntentFactory,
        clock: Clock,
        application: Application
    ): BaseRouteResultsMapper<List<RouteModel>> {
        return RouteResultsViewModelMapper(
            resources,
            analyticsSender,
            userAccountPersisterHelper,
            cardTypeToIconMapper,
            mainScreenInteractor,
            paymentsInteractor,
            backendConfigurationInteractor,
            appConfiguration,
            intentHelper,
            clock,
            application
        )
    }

    /**
     * Provided as the concrete RouteViewModelMapper, not as BaseRouteMapper, so injection sites
     * must request the concrete type.
     */
    @Provides
    fun provideRouteMapper(
        application: Application,
        resources: Resources,
        clock: Clock
    ): RouteViewModelMapper {
        return RouteViewModelMapper(application, resources, clock)
    }

    /**
     * CalendarDateMapper holds no state, so each request gets an equivalent new one.
     */
    @Provides
    fun provideDateFormatter(): CalendarMapper<String> {
        return CalendarDateMapper()
    }
}
