/*
 * Dagger module for the feedback screen. It supplies the view passed into its constructor, a data
 * mapper built around the ride feedback store, and the presenter under its contract type, so that
 * whatever injects UserFeedbackPresenter gets these parts. The provider methods carry no scope
 * annotation, so Dagger runs the method again on each request for the mapper or the watcher.
 */
package app.userfeedback.di

import app.search.presenter.RideFeedbackStore
import app.userfeedback.mapper.UserFeedbackDataMapper
import app.userfeedback.presenter.UserFeedbackContract
import app.userfeedback.presenter.UserFeedbackPresenter
import dagger.Module
import dagger.Provides
import io.dortatia.connect.data.feedback.BaseUserFeedbackMapper
import io.dortatia.connect.mainScreen.features.userFeedback.model.UserFeedbackViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.view.UserFeedbackView
import io.dortatia.connect.utils.ui.TextChangeWatcher

@Module
class UserFeedbackModule(private val userFeedbackView: UserFeedbackView) {

    @Provides
    fun getUserFeedbackView() = userFeedbackView

    @Provides
    fun provideMapper(userFeedbackInteractor: RideFeedbackStore): BaseUserFeedbackMapper<List<UserFeedbackViewModel>> =
            UserFeedbackDataMapper(userFeedbackInteractor)

    @Provides
    fun providePresenter(userFeedbackPresenter: UserFeedbackPresenter): UserFeedbackContract = userFeedbackPresenter

    /**
     * The layout's watcher on the feedback field; the presenter reads its stream through the view.
     */
    @Provides
    fun provideTextChangeWatcher(): TextChangeWatcher = TextChangeWatcher()
}
