/*
 * Declares one hook that receives a UserFeedbackLayout in order to bind it.
 */
package app.userfeedback.di

import io.dortatia.connect.mainScreen.features.userFeedback.view.UserFeedbackLayout

interface UserFeedbackLayoutCallback {
    fun bind(userFeedbackLayout: UserFeedbackLayout)
}
