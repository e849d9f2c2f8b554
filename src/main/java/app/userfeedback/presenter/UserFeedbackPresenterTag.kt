/*
 * Holds the log tag, the presenter's simple class name, used when a submission fails.
 */
package app.userfeedback.presenter

object UserFeedbackPresenterTag {
    val TAG = UserFeedbackPresenter::class.java.simpleName
}
