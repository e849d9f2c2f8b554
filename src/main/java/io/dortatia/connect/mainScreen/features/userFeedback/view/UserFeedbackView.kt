package io.dortatia.connect.mainScreen.features.userFeedback.view

import android.content.Intent
import io.reactivex.Observable
import io.dortatia.connect.mainScreen.features.userFeedback.model.ImprovementsViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.RatingViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.ReasonPillModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

/**
 * Screen contract for user feedback; an implementation must also satisfy MainScreenViewMixin.
 */
interface UserFeedbackView : MainScreenViewMixin {

    val textChangedObservable: Observable<String>

    fun showLoading()

    fun hideLoading()

    fun showThankYou()

    fun showRatingView()

    fun hideRatingView()

    fun showFeedbackForm()

    /**
     * Callers pass the enabled flag directly, so no separate enable/disable pair exists.
     */
    fun setSubmitButtonState(enabled: Boolean)

    fun showSubmitError()

    fun showReasonPills(reasonPills: List<ReasonPillModel>)

    fun setReasonsVisible(visible: Boolean)

    fun navigateBack()

    fun close()

    fun showError(message: String)

    fun dismissProgress()

    fun showDialog(title: String, message: String)

    fun dismiss()

    fun bindRating(rating: RatingViewModel)

    fun bindImprovements(improvements: ImprovementsViewModel)

    fun showFreeText()

    fun hideFreeText()

    fun showImprovements()

    fun hideImprovements()

    fun showErrorDialog()

    fun launchIntent(intent: Intent)

    /**
     * Lets callers query the current input without subscribing to textChangedObservable.
     */
    fun hasFeedbackText(): Boolean

    fun clearFeedbackInput()

    fun hideKeyboard()

    fun resetFeedback()
}
