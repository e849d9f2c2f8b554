/*
 * Provides the active ride card's view, presenter, mapper and timer wrapper to a Dagger graph. The
 * view arrives through the constructor, while the graph this module joins must supply Resources
 * and TaskTimeFormatter for the mapper.
 */
package app.mainscreen.activeride.view

import android.content.res.Resources
import app.mainscreen.activeride.mapper.ActiveRideCardMapper
import app.mainscreen.activeride.presenter.ActiveRideCardPresenter
import app.mainscreen.activeride.presenter.ActiveRideCardPresenterImpl
import app.mainscreen.activeride.timer.ActiveRideTimerWrapper
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.activeRideCard.view.ActiveRideCardView
import io.dortatia.connect.utils.time.TaskTimeFormatter

@Module
class ActiveRideCardModule(private val activeRideCardView: ActiveRideCardView) {

    @Provides
    fun provideActiveRideCardMapper(
        resources: Resources, taskTimeFormatter: TaskTimeFormatter
    ) = ActiveRideCardMapper(resources, taskTimeFormatter)

    @Provides
    fun getActiveRideCardView() = activeRideCardView

    /**
     * Unscoped, so each injection gets the ActiveRideCardPresenterImpl the graph creates at that
     * moment.
     */
    @Provides
    fun provideActiveRideCardPresenter(activeRideCardPresenter: ActiveRideCardPresenterImpl): ActiveRideCardPresenter = activeRideCardPresenter

    /**
     * Unscoped, so each request gets a new ActiveRideTimerWrapper.
     */
    @Provides
    fun provideActiveRideCardState() = ActiveRideTimerWrapper()

}
