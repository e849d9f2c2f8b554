/*
 * Callbacks that the feedback view sends to its presenter, added to the main screen's start hook.
 */
package app.userfeedback.presenter

import app.mainscreen.base.MainScreenStartable

interface UserFeedbackContract : MainScreenStartable {

    fun onRatingSelected(rating: Int)

    fun onEmergencyRequested()

    fun onVisibilityChanged(isVisible: Boolean)

    fun onCloseClicked()

    fun onDestroy()

    fun onPillSelected(position: Int)

    fun onPageChanged(page: Int)

    fun onCallSupportClicked()

    fun onImprovementsSubmitted(improvementsText: String)

}
