/*
 * Declares the commands a feedback screen accepts: loading, rating stars, reason pills, the
 * improvements text with its remaining-characters text, call info, thank-you, collapse and
 * keyboard handling. User input comes back through textChangedObservable, and hasFeedbackText
 * answers a question about the current input. The main-screen behaviour is inherited from
 * MainScreenViewMixin.
 */
package io.dortatia.connect.mainScreen.features.userFeedback.view

import android.content.Intent
import io.reactivex.Observable
import io.dortatia.connect.mainScreen.features.userFeedback.model.ImprovementsViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.RatingViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.ReasonPillModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface UserFeedbackView : MainScreenViewMixin {

    /**
     * This is the only stream in the contract; every other member is a command to the view or a
     * query of it.
     */
    val textChangedObservable: Observable<String>

    fun showLoading()

    fun hideLoading()

    fun showThankYou()

    fun showRating()

    fun hideRating()

    fun hideThankYou()

    fun setSubmitButtonState(enabled: Boolean)

    fun selectOneStar()

    fun selectTwoStars()

    fun selectThreeStars()

    fun selectFourStars()

    fun selectFiveStars()

    /**
     * The pills arrive fully built, including their selected state, so the view only displays
     * them.
     */
    fun showReasonPills(reasonPills: List<ReasonPillModel>)

    fun setSubmitButtonClickable(clickable: Boolean)

    fun listenForImprovementsFocus()

    fun hideImprovementsInfo()

    fun showRemainingCharacters(remainingCharactersText: String)

    /**
     * Takes the display text and the phone number as separate values.
     */
    fun showCallInfo(infoText: String, phoneNumber: String)

    fun bindRating(rating: RatingViewModel)

    fun bindImprovements(improvements: ImprovementsViewModel)

    fun collapse()

    fun showImprovements()

    fun hideImprovements()

    fun launchIntent(intent: Intent)

    fun hasFeedbackText(): Boolean

    fun clearFeedbackInput()

    fun hideKeyboard()

    fun resetStars()
}
