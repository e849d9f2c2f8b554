package app.component

import app.mainscreen.base.MainScreenPresenter
import app.mainscreen.base.MainScreenPresenterBase
import app.mainscreen.interactor.DefaultPlacesInteractor
import app.mainscreen.interactor.DefaultPlacesInteractorImpl
import app.mainscreen.interactor.MainScreenInteractor
import app.mainscreen.interactor.MainScreenInteractorImpl
import app.search.presenter.PlacesHistoryInteractor
import app.search.presenter.PlacesHistoryInteractorImpl
import app.mainscreen.interactor.UserFeedbackInteractor
import app.mainscreen.interactor.UserFeedbackInteractorImpl
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenRouterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.view.MainScreenView

/**
 * Each method binds an interface to an implementation taken as a parameter. Every implementation
 * therefore needs an injectable constructor of its own.
 */
@Module
class MainScreenModule(
    private val mainScreenView: MainScreenView
) {

    /**
     * Exposes the view passed in at construction, so one module instance belongs to one screen
     * view.
     */
    @Provides
    fun getMainScreenView() = mainScreenView

    /**
     * The concrete presenter is requested and exposed under the MainScreenPresenterBase type.
     */
    @Provides
    fun provideMainScreenPresenter(mainScreenPresenter: MainScreenPresenter): MainScreenPresenterBase = mainScreenPresenter

    @Provides
    fun provideMainScreenRouter(mainScreenRouter: MainScreenRouterImpl): MainScreenRouter = mainScreenRouter

    @Provides
    fun providePlacesHistoryInteractor(placesHistoryInteractor: PlacesHistoryInteractorImpl): PlacesHistoryInteractor = placesHistoryInteractor

    @Provides
    fun provideMainScreenInteractor(mainScreenInteractor: MainScreenInteractorImpl): MainScreenInteractor = mainScreenInteractor

    @Provides
    fun provideDefaultPlacesInteractor(defaultPlacesInteractor: DefaultPlacesInteractorImpl): DefaultPlacesInteractor = defaultPlacesInteractor

    @Provides
    fun provideUserFeedbackInteractor(userFeedbackInteractor: UserFeedbackInteractorImpl): UserFeedbackInteractor = userFeedbackInteractor

}
