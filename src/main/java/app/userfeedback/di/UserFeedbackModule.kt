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

/**
 * Takes the view through its constructor so each screen supplies its own instance to the graph.
 */
@Module
class UserFeedbackModule(private val userFeedbackView: UserFeedbackView) {

    @Provides
    fun getUserFeedbackView() = userFeedbackView

    /**
     * The mapper shares the RideFeedbackStore so rating cards can show the latest booking's stops.
     */
    @Provides
    fun provideMapper(userFeedbackInteractor: RideFeedbackStore): BaseUserFeedbackMapper<List<UserFeedbackViewModel>> =
            UserFeedbackDataMapper(userFeedbackInteractor)

    /**
     * Callers receive the presenter only through its contract.
     */
    @Provides
    fun providePresenter(userFeedbackPresenter: UserFeedbackPresenter): UserFeedbackContract = userFeedbackPresenter
}
