/*
 * Supplies the main screen's view and binds its presenter, router, search, location and feedback
 * abstractions to concrete classes for MainScreenComponent. The view is passed in when the module
 * is constructed, so one module instance belongs to one activity's graph. Scoped bindings are
 * created once per component, while the RideDeadlineChecker binding is built anew on each request.
 */
package app.component

import app.mainscreen.base.MainScreenPresenter
import app.mainscreen.base.MainScreenView as MainScreenPresenterBase
import app.search.presenter.CurrentLocationSource
import app.search.presenter.CurrentLocationSourceImpl
import app.search.presenter.PlacesHistoryInteractor
import app.search.presenter.PlacesHistoryInteractorImpl
import app.search.presenter.RideFeedbackStore
import app.search.presenter.RideFeedbackStoreImpl
import app.search.presenter.RouteSearchPresenter
import app.search.presenter.TripPlanningStore
import app.mainscreen.navigation.MainScreenRouter
import app.core.common.config.AppConfiguration
import dagger.Module
import dagger.Provides
import io.dortatia.connect.utils.app.RideDeadlineChecker
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.mainScreen.view.MainScreenView
import app.mainscreen.navigation.MainScreenPresenter as MainScreenRouterImpl

/**
 * Each method binds an interface to an implementation taken as a parameter. Every implementation
 * therefore needs an injectable constructor of its own. The shared state of the screen (router,
 * trip planning store, places) is MainScreenScope, so every feature gets the same instance.
 */
@Module
class MainScreenModule(
    private val mainScreenView: MainScreenView
) {

    /**
     * Returns the constructor argument, so every request gets the same view object even though the
     * method is unscoped.
     */
    @Provides
    fun getMainScreenView() = mainScreenView

    /**
     * The imported app.mainscreen.base.MainScreenView is aliased as MainScreenPresenterBase, a
     * type distinct from the activity-side MainScreenView.
     */
    @Provides
    @MainScreenScope
    fun provideMainScreenPresenter(mainScreenPresenter: MainScreenPresenter): MainScreenPresenterBase = mainScreenPresenter

    /**
     * MainScreenRouterImpl is an import alias for app.mainscreen.navigation.MainScreenPresenter,
     * not a class of that name.
     */
    @Provides
    @MainScreenScope
    fun provideMainScreenRouter(mainScreenRouter: MainScreenRouterImpl): MainScreenRouter = mainScreenRouter

    @Provides
    @MainScreenScope
    fun providePlacesHistoryInteractor(placesHistoryInteractor: PlacesHistoryInteractorImpl): PlacesHistoryInteractor = placesHistoryInteractor

    /**
     * RouteSearchPresenter is exposed as TripPlanningStore, and the scope keeps one instance, so
     * state written by one feature is what another reads.
     */
    @Provides
    @MainScreenScope
    fun provideMainScreenInteractor(mainScreenInteractor: RouteSearchPresenter): TripPlanningStore = mainScreenInteractor

    @Provides
    @MainScreenScope
    fun provideDefaultPlacesInteractor(defaultPlacesInteractor: CurrentLocationSourceImpl): CurrentLocationSource = defaultPlacesInteractor

    @Provides
    @MainScreenScope
    fun provideUserFeedbackInteractor(userFeedbackInteractor: RideFeedbackStoreImpl): RideFeedbackStore = userFeedbackInteractor

    /**
     * Unscoped, so each injection site receives a new RideDeadlineChecker built from the shared
     * configuration and clock.
     */
    @Provides
    fun provideRideDeadlineChecker(appConfiguration: AppConfiguration, clock: Clock) = RideDeadlineChecker(appConfiguration, clock)

}
