/*
 * Drives the post-ride feedback sheet. It loads forms through the store and mapper, binds each
 * card to the view, reacts to stars, pills, text and page changes, and submits answers back
 * through the store. The last rating and improvements cards it bound are kept as fields, and pill
 * selection is flipped in place on those models, so the submit and counter logic read the same
 * objects the view shows. Timed UI steps run as delayed Rx singles registered with addDisposable,
 * and submissions run on the io scheduler. start sets up the subscriptions that fill these fields.
 */
package app.userfeedback.presenter

import android.content.Intent
import android.content.res.Resources
import android.util.Log
import app.core.common.analytics.AnalyticsSender
import app.core.common.config.AppConfiguration
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.search.presenter.RideFeedbackStore
import io.dortatia.connect.data.feedback.BaseUserFeedbackMapper
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.userFeedback.model.ImprovementsViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.RatingViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.ReasonPillModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.UserFeedbackViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.view.UserFeedbackView
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.dialog.DialogManager
import io.dortatia.connect.utils.time.Clock
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class UserFeedbackPresenter @Inject constructor(
        private val userFeedbackView: UserFeedbackView,
        private val userFeedbackInteractor: RideFeedbackStore,
        private val userFeedbackMapper: BaseUserFeedbackMapper<List<UserFeedbackViewModel>>,
        private val mainScreenRouter: MainScreenRouter,
        private val appConfiguration: AppConfiguration,
        private val resources: Resources,
        private val intentHelper: IntentFactory,
        private val analyticsSender: AnalyticsSender,
        private val clock: Clock,
        private val dialogHelper: DialogManager
) : BaseMainScreenPresenter(
        userFeedbackView,
        mainScreenRouter,
        dialogHelper
), UserFeedbackContract {

    /**
     * Set by showCard. It stays null until a card of that type arrives, and until then the methods
     * that read it skip their work or fall back.
     */
    private var currentRating: RatingViewModel? = null
    private var currentImprovements: ImprovementsViewModel? = null
    /**
     * Set when page 1 is reached and consumed on page 4, where it triggers closeFeedback once.
     */
    private var dismissPending: Boolean = false

    /**
     * Collects all feedback entries and sends them in a single request
     */
    private fun sendImprovements(improvementsText: String) {
        currentImprovements?.let { improvements ->
            val feedbackEntries = mutableListOf<Pair<String, List<String>>>()

            // Reads isSelected from the shared pill models that onPillSelected flips in place.
            val selectedReasons = improvements.reasonPillsViewModel.reasonPills.filter {
                it.isSelected
            }
            // Each entry pairs a question slug with its answers. For example, selected pills a and
            // c plus the text "late" give two entries: the pill slug with [a, c] and the text slug
            // with ["late"].
            if (selectedReasons.isNotEmpty()) {
                feedbackEntries.add(
                        improvements.reasonPillsViewModel.slug to selectedReasons.map { it.slug }
                )
                analyticsSender.trackImprovementReasonsSent()
            }

            if (improvementsText.isNotBlank()) {
                feedbackEntries.add(
                        improvements.improvementsTextFieldViewModel.slug to listOf(improvementsText)
                )
                analyticsSender.trackImprovementTextSent()
            }

            // If no pill is selected and the text is blank, submitFeedback is still called, with
            // an empty list.
            submitFeedback(feedbackEntries)
        }
    }

    private fun sendRatingAnswer() {
        currentRating?.let { rating ->
            val rate = userFeedbackInteractor.latestRating
            // latestRating is one-based, so a rating of 3 picks answerSlugs[2]. Out-of-range
            // values such as 0 or 6 find nothing, and no request is sent.
            rating
                    .answerSlugs
                    .getOrNull(rate - 1)
                    ?.let { answerSlug ->
                        submitFeedback(
                                listOf(rating.slug to listOf(answerSlug))
                        )
                    }
        }
    }

    private fun updateCharacterCount(text: String) {
        // Without an improvements card, the counter is skipped and only the emergency info may
        // show. Example: a limit of 400 gives a threshold of 370, so at 375 characters the view
        // shows 25 remaining of 400.
        val charactersLimitMinus30 = getCharacterLimit()?.let { it - 30 } ?: return showEmergencyInfo()
        if (text.length > charactersLimitMinus30) {
            val message = resources.getString(
                    R.string.remaining_characters,
                    getCharacterLimit()!!.minus(text.length),
                    getCharacterLimit()
            )
            userFeedbackView.showRemainingCharacters(message)
        } else {
            showEmergencyInfo()
        }
    }

    private fun scheduleDismiss() {
        userFeedbackView.hideRating()
        // The sheet collapses after 3 s on the main thread, but the booking is cleared at once.
        addDisposable(Single.just(Unit).delay(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> userFeedbackView.collapse() })
        userFeedbackInteractor.clearBooking()
    }

    override fun start() {
        // Subscriptions are set up first. Then a booking that already has a rating is cleared
        // before loadRideshareForms asks whether feedback should show.
        super.start()
        subscribeToBookingFinished()
        subscribeToTextChanges()
        clearPendingFeedback()
        loadRideshareForms()
    }

    override fun onRatingSelected(rating: Int) {
        // Values outside 1 to 5 only hide loading, but they are still stored and still drive the
        // delayed branch below.
        when (rating) {
            1 -> userFeedbackView.selectOneStar()
            2 -> userFeedbackView.selectTwoStars()
            3 -> userFeedbackView.selectThreeStars()
            4 -> userFeedbackView.selectFourStars()
            5 -> userFeedbackView.selectFiveStars()
            else -> userFeedbackView.hideLoading()
        }
        // The rating must be stored before sendRatingAnswer runs, because that method reads it
        // back from the store.
        userFeedbackInteractor.setLatestRating(rating)
        sendRatingAnswer()
        addDisposable(Single.just(Unit).delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    userFeedbackView.showRating()
                    // A rating under 5 opens the improvements card. A 5 dismisses the sheet and
                    // may ask for an in-app review.
                    if (rating < 5) {
                        userFeedbackView.showThankYou()
                        userFeedbackView.showImprovements()
                    } else {
                        scheduleDismiss()
                        promptForFeedback()
                    }
                    analyticsSender.trackRatingSelected(rating)
                })
    }

    private fun subscribeToTextChanges() {
        // Each text change first updates the submit button, then shows either the character
        // counter or the emergency info.
        addDisposable(userFeedbackView.textChangedObservable.subscribe { text ->
            updateSubmitState()
            updateCharacterCount(text)
        })
    }

    private fun subscribeToBookingFinished() {
        // Each finished booking reloads the forms, which adds another form subscription next to
        // any earlier one.
        addDisposable(mainScreenRouter.observeBookingFinished().subscribe {
            loadRideshareForms()
        })
    }

    override fun onEmergencyRequested() {
        showEmergencyInfo()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        mainScreenRouter.setSearchLoading(isVisible)
    }

    override fun onCloseClicked() {
        closeFeedback()
    }

    override fun resetToInitialState() {
    }

    override fun onDestroy() {
        clearPendingFeedback()
    }

    override fun onPillSelected(position: Int) {
        userFeedbackView.hideImprovementsInfo()
        // Invert current selection state
        getReasonPills()[position].isSelected = !getReasonPills()[position].isSelected
        userFeedbackView.showReasonPills(getReasonPills())
        updateSubmitState()

    }

    override fun onPageChanged(page: Int) {
        // Page 1 arms the dismissal. Page 4 closes the feedback only if page 1 was seen since the
        // last close, and it hides the view in either case.
        when (page) {
            1 -> dismissPending = true
            4 -> {
                if (dismissPending) {
                    closeFeedback()
                    dismissPending = false
                }
                userFeedbackView.hideView()
                userFeedbackView.hideImprovementsInfo()
            }
        }
    }

    override fun onCallSupportClicked() {
        // Builds a tel: view intent for the configured hotline, and shows an error dialog instead
        // when no app can handle it.
        val phoneIntent = intentHelper.createIntent(Intent.ACTION_VIEW, "tel:${appConfiguration.contactHotlineNumber}")
        if (intentHelper.canResolve(phoneIntent)) {
            userFeedbackView.launchIntent(phoneIntent)
        } else {
            val title = resources.getString(R.string.no_phone_app_error_title)
            val message = resources.getString(R.string.no_phone_app_error_message)
            showTitledDialog(title, message)
        }
    }

    override fun onImprovementsSubmitted(improvementsText: String) {
        // The button is disabled before sending, so repeat taps cannot resubmit; resetCards
        // enables it again.
        userFeedbackView.setSubmitButtonClickable(false)
        sendImprovements(improvementsText)
        addDisposable(Single.just(Unit).delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    userFeedbackView.showLoading()
                    userFeedbackView.hideImprovementsInfo()
                    scheduleDismiss()
                })
    }

    private fun updateSubmitState() {
        val selectedPills = getReasonPills().count { it.isSelected }
        val hasText = userFeedbackView.hasFeedbackText()
        // Submit is enabled when at least one pill is selected or the field holds text.
        userFeedbackView.setSubmitButtonState(selectedPills > 0 || hasText)
    }

    private fun showCard(viewModel: UserFeedbackViewModel) {
        // Any other view model type is ignored.
        when (viewModel) {
            is RatingViewModel -> {
                currentRating = viewModel
                userFeedbackView.bindRating(viewModel)
            }
            is ImprovementsViewModel -> {
                currentImprovements = viewModel
                userFeedbackView.bindImprovements(viewModel)
            }
        }
    }

    private fun closeFeedback() {
        // Analytics records a close only when no rating was given, before the booking is cleared.
        if (!userFeedbackInteractor.hasLatestRating()) {
            analyticsSender.trackFeedbackClosedWithoutRating()
        }
        userFeedbackView.collapse()
        userFeedbackInteractor.clearBooking()
    }

    private fun showEmergencyInfo() {
        val emergencyPhoneNumber = appConfiguration.contactHotlineNumber
        // Shown only for ratings of 3 or below and only when a hotline number is configured;
        // otherwise the screen does not change.
        if (userFeedbackInteractor.latestRating <= 3 && emergencyPhoneNumber.isNotEmpty()) {
            val message = resources.getString(R.string.emergency_info, emergencyPhoneNumber)
            userFeedbackView.showCallInfo(message, emergencyPhoneNumber)
        }
    }

    private fun getCharacterLimit(): Int? = currentImprovements?.improvementsTextFieldViewModel?.characterLimit

    private fun getReasonPills(): List<ReasonPillModel> =
            currentImprovements?.reasonPillsViewModel?.reasonPills ?: emptyList()

    private fun promptForFeedback() {
        val currentCalendarTime = clock.currentCalendar()
        val userFeedbackRequestDateTime = currentCalendarTime.time
        val previousFeedbackPromptDate = userFeedbackInteractor.lastRatingPromptDate?.time
        // The review prompt appears at most once every 122 days. If the last prompt was 100 days
        // ago, diffInDays is 100 and the method returns. When no earlier date is stored, the
        // prompt goes through and the date is saved.
        if (previousFeedbackPromptDate != null) {
            val diffInMillis = userFeedbackRequestDateTime.time - previousFeedbackPromptDate
            val diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMillis)
            if (diffInDays < 122L) return
        }
        userFeedbackInteractor.lastRatingPromptDate = userFeedbackRequestDateTime

        mainScreenRouter.requestInAppReview()
    }

    private fun loadRideshareForms() {
        // Forms load only when the store reports that feedback should show.
        if (userFeedbackInteractor.shouldShowFeedback()) {

            userFeedbackView.listenForImprovementsFocus()
            // Each mapped card is bound on the main thread as it arrives. When the stream
            // completes, the stars and cards are reset; on error, the cards are reset and the
            // sheet collapses.
            addDisposable(userFeedbackInteractor.observeFeedbackForms(userFeedbackMapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapIterable { feedbackForms -> feedbackForms }
                    .doOnComplete {
                        userFeedbackView.resetStars()
                        resetCards()
                        userFeedbackView.hideKeyboard()
                    }
                    .subscribe({ showCard(it) }, {
                        resetCards()
                        userFeedbackView.collapse()
                    }))
        }
    }

    /**
     * The cards are set back to their default state.
     */
    private fun resetCards() {
        // showLoading is called before hideLoading, so loading ends hidden. Submit ends clickable
        // but in its off state until a pill or text enables it.
        userFeedbackView.resetStars()
        userFeedbackView.showRating()
        userFeedbackView.showLoading()
        userFeedbackView.hideThankYou()
        userFeedbackView.showImprovements()
        userFeedbackView.clearFeedbackInput()
        userFeedbackView.hideImprovements()
        userFeedbackView.setSubmitButtonClickable(true)
        userFeedbackView.setSubmitButtonState(false)
        userFeedbackView.hideLoading()
    }

    private fun clearPendingFeedback() {
        if (userFeedbackInteractor.hasLatestRating()) {
            userFeedbackInteractor.clearBooking()
        }
    }

    private fun submitFeedback(feedbackEntries: List<Pair<String, List<String>>>) {
        // The result is ignored, and a failure is only logged at debug level.
        addDisposable(userFeedbackInteractor.submitFeedback(feedbackEntries)
                .subscribeOn(Schedulers.io())
                .subscribe({
                }, { e ->
                    Log.d(UserFeedbackPresenterTag.TAG, "Error sending user userFeedback: ", e)
                }))
    }

}
