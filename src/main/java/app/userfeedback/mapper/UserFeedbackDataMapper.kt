/*
 * Turns a feedback form into the flat list of cards that the feedback screen shows. Sections are
 * visited in form order, and only the slugs "rating" and "improvements" produce a card; any other
 * section is dropped. The rating card also reads origin and destination names from the store's
 * latest booking, so those texts are filled only if the store holds a booking with a rideshare
 * segment when mapping runs.
 */
package app.userfeedback.mapper

import app.search.presenter.RideFeedbackStore
import io.dortatia.connect.data.feedback.BaseUserFeedbackMapper
import io.dortatia.connect.data.feedback.FeedbackFormWrapper
import io.dortatia.connect.data.feedback.Question
import io.dortatia.connect.data.feedback.Section
import io.dortatia.connect.data.getDisplayName
import io.dortatia.connect.data.routes.getRideshareSegment
import io.dortatia.connect.mainScreen.features.userFeedback.model.ImprovementsTextFieldViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.ImprovementsViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.RatingViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.ReasonPillModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.ReasonPillsViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.UserFeedbackViewModel

class UserFeedbackDataMapper(private val userFeedbackInteractor: RideFeedbackStore) :
        BaseUserFeedbackMapper<List<UserFeedbackViewModel>> {

    /**
     * Maps the structured [FeedbackFormWrapper] to a simple list of view models
     */
    override fun mapDataModelToViewModel(dataModel: FeedbackFormWrapper): List<UserFeedbackViewModel> =
            mutableListOf<UserFeedbackViewModel>().apply {
                // The output keeps section order, and a form with neither slug maps to an empty
                // list.
                dataModel.feedbackForm.sections.forEach {
                    when (it.slug) {
                        "rating" -> add(toRatingViewModel(it))
                        "improvements" -> add(toImprovementsViewModel(it))
                    }
                }
            }

    private fun toRatingViewModel(section: Section): RatingViewModel {
        // first() throws NoSuchElementException when the rating section has no questions.
        val question = section.questions.first()
        val booking = userFeedbackInteractor.getLatestBooking()
        val rideshareSegment = booking?.segments?.getRideshareSegment()
        // A missing booking, segment, stop or location yields an empty origin.
        val originName = rideshareSegment?.stops?.firstOrNull()?.location?.getDisplayName()
        // The last stop supplies the destination, so a segment with a single stop shows the same
        // name for origin and destination.
        val destinationName = rideshareSegment?.stops?.lastOrNull()?.location?.getDisplayName()
        // Option order is kept because the presenter picks an answer by rating minus one: with
        // five options, a rating of 2 sends the second slug.
        val answerSlugs: List<String> = question.options.map { it.slug }
        return RatingViewModel(
                slug = question.slug,
                title = question.title,
                comment = question.comment.orEmpty(),
                originText = originName.orEmpty(),
                destinationText = destinationName.orEmpty(),
                answerSlugs = answerSlugs
        )
    }

    private fun toImprovementsViewModel(section: Section): ImprovementsViewModel {
        // These defaults remain when the section lacks a matching question, so the card always has
        // both a pill part and a text part.
        var reasonPillsViewModel: ReasonPillsViewModel = ReasonPillsViewModel()
        var improvementsTextFieldViewModel: ImprovementsTextFieldViewModel = ImprovementsTextFieldViewModel()

        // If a slug appears twice, the later question replaces the earlier one.
        for (question: Question in section.questions) {
            when (question.slug) {
                "multiple_ride_improvements" -> reasonPillsViewModel = question.toReasonPillsViewModel()
                "tell_more_improvement_text" -> improvementsTextFieldViewModel = question.toTextFieldViewModel()
                else -> {
                }
            }
        }

        // The title comes from the first question whatever its slug, and first() throws when the
        // section is empty.
        val title = section.questions.first().title
        return ImprovementsViewModel(
                slug = section.slug,
                title = title,
                reasonPillsViewModel = reasonPillsViewModel,
                improvementsTextFieldViewModel = improvementsTextFieldViewModel
        )
    }

    private fun Question.toReasonPillsViewModel(): ReasonPillsViewModel = ReasonPillsViewModel(
            slug = slug,
            reasonPills = options.filter { it.title != null }.map {
                ReasonPillModel(
                        slug = it.slug,
                        reason = it.title.orEmpty()
                )
            }
    )

    private fun Question.toTextFieldViewModel(): ImprovementsTextFieldViewModel = ImprovementsTextFieldViewModel(
            slug = slug,
            hint = title,
            characterLimit = typeProperties?.charactersLimit ?: 400
    )

}
