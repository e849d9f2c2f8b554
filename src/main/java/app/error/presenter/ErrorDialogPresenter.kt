/*
 * Turns an ErrorViewModel into a dialog shown through DialogManager, subscribes to that dialog's
 * button events, and reacts with retry, dismissal, sign-out or navigation. processError is the
 * entry point: it drops the previous error dialog's subscription, picks a show method by error
 * type, and stores the new subscription both as currentDisposable and in the shared
 * CompositeDisposable. The show methods return their Disposable so processError can track it, and
 * most are open so subclasses can change a single case. Several one-button dialogs end in
 * handleDialogEvent, so overriding it changes all of them at once.
 */
package app.error.presenter

import androidx.annotation.CallSuper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.dortatia.connect.errorHandling.model.ErrorTypeEnum
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.freyung.R
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager

@Suppress("TooManyFunctions")
abstract class ErrorDialogPresenter constructor(
    private val dialogHelper: DialogManager
) {
    /**
     * Holds every subscription this presenter creates; once clearDisposables has disposed it,
     * RxJava disposes anything added later straight away.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Starts as an already-disposed Disposable, so the first processError call's removeDisposable
     * does nothing and no null check is needed.
     */
    private var currentDisposable: Disposable = Disposables.disposed()

    /** Error handling */

    // Generic handling

    @CallSuper
    protected open fun processError(
        errorViewModel: ErrorViewModel,
        tryAgainBlock: () -> Unit = {}
    ) {
        // Only one error dialog subscription is live at a time, so the button handlers of a
        // replaced dialog stop firing once a newer error arrives.
        removeDisposable(currentDisposable)
        // Only GENERIC and NO_INTERNET receive tryAgainBlock. For example, NO_INTERNET goes to
        // showNoInternetError, while any type not listed falls to showImageError with a
        // transparent image.
        currentDisposable = when (errorViewModel.errorType) {
            // Common flows
            ErrorTypeEnum.GENERIC -> showGenericError(errorViewModel, tryAgainBlock)
            ErrorTypeEnum.NO_INTERNET -> showNoInternetError(errorViewModel, tryAgainBlock)
            ErrorTypeEnum.UNAUTHORIZED -> showUnauthorizedError(errorViewModel)
            ErrorTypeEnum.ACCOUNT_LOCKED -> showAccountLockedError(errorViewModel)
            ErrorTypeEnum.CLIENT_VERSION_NOT_SUPPORTED -> showVersionNotSupportedError(errorViewModel)
            ErrorTypeEnum.POINTS_TOO_CLOSE -> showPointsTooCloseError(errorViewModel)
            ErrorTypeEnum.BOOKING_NOT_CONFIRMED -> showBookingNotConfirmedError(errorViewModel)
            ErrorTypeEnum.RIDE_REQUEST_NOT_ACCEPTED -> showRideRequestNotAcceptedError(errorViewModel)
            ErrorTypeEnum.UNCONFIRMED_EMAIL -> showUnconfirmedEmailError(errorViewModel)
            ErrorTypeEnum.PAYMENT_FAILED -> showPaymentFailedError(errorViewModel)
            ErrorTypeEnum.EMAIL_VERIFICATION -> showEmailVerificationError(errorViewModel)
            ErrorTypeEnum.UNSIGNED_LEGAL_DOCUMENTS -> showUnsignedLegalDocumentsError(errorViewModel)

            // Unhandled errors
            else -> showImageError(errorViewModel)
        }

        // Also registered in the container, so clearDisposables disposes it too.
        addDisposable(currentDisposable)
    }

    // Default error handling

    @CallSuper
    protected open fun showGenericError(
        errorViewModel: ErrorViewModel,
        tryAgainBlock: () -> Unit
    ): Disposable {
        // tryAgainBlock is ignored here, so generic errors get the plain image dialog that
        // dismisses on positive.
        return showImageError(errorViewModel)
    }

    @CallSuper
    protected open fun showNoInternetError(
        errorViewModel: ErrorViewModel,
        tryAgainBlock: () -> Unit
    ): Disposable {
        // Positive runs tryAgainBlock and every other event is ignored; dismissDialog is never
        // called on this path.
        return dialogHelper.showOneButtonDialog(
            title = errorViewModel.title,
            description = errorViewModel.description,
            imageId = R.drawable.graphic_no_internet_connection,
            positiveButtonTextId = R.string.try_again
        ).subscribe { dialogEvent ->
            onNoInternetEvent(tryAgainBlock, dialogEvent)
        }
    }

    @CallSuper
    protected open fun showUnauthorizedError(errorViewModel: ErrorViewModel): Disposable {
        // Sign-out runs as soon as the dialog is requested, before the user answers, so the
        // session is cleared whatever button is pressed.
        dialogHelper.signOut()

        return dialogHelper.showTwoButtonsDialog(
            title = errorViewModel.title,
            description = errorViewModel.description,
            positiveButtonTextId = R.string.login
        ).subscribe { dialogEvent ->
            onUnauthorizedEvent(dialogEvent)
        }
    }

    @CallSuper
    protected open fun showAccountLockedError(errorViewModel: ErrorViewModel): Disposable {
        // Positive tries to open the email app; any other event signs out and opens the auth
        // screen (see onAccountLockedEvent).
        return dialogHelper.showTwoButtonsDialog(
            title = errorViewModel.title,
            description = errorViewModel.description,
            positiveButtonTextId = R.string.open_email_app_button,
            negativeButtonTextId = R.string.close
        ).subscribe { dialogEvent ->
            onAccountLockedEvent(dialogEvent)
        }
    }

    @CallSuper
    protected open fun showVersionNotSupportedError(errorViewModel: ErrorViewModel): Disposable {
        // Only positive reacts, by calling openMarketIntent; nothing here calls dismissDialog.
        return dialogHelper.showOneButtonDialog(
            title = errorViewModel.title,
            description = errorViewModel.description,
            positiveButtonTextId = R.string.update_now
        ).subscribe { dialogEvent ->
            onVersionNotSupportedEvent(dialogEvent)
        }
    }

    @CallSuper
    protected open fun showPointsTooCloseError(errorViewModel: ErrorViewModel): Disposable {
        // Like the other image variants, events go through handleOneButtonEvent to
        // handleDialogEvent, so positive dismisses the dialog.
        return showImageError(errorViewModel, R.drawable.graphic_points_too_close)
    }

    @CallSuper
    protected open fun showBookingNotConfirmedError(errorViewModel: ErrorViewModel): Disposable {
        return showImageError(errorViewModel, R.drawable.graphic_vehicle_full)
    }

    @CallSuper
    protected open fun showRideRequestNotAcceptedError(errorViewModel: ErrorViewModel): Disposable {
        return showImageError(errorViewModel)
    }

    @CallSuper
    protected open fun showUnconfirmedEmailError(errorViewModel: ErrorViewModel): Disposable {
        return showImageError(errorViewModel, R.drawable.graphic_verify_email)
    }

    @CallSuper
    protected open fun showPaymentFailedError(errorViewModel: ErrorViewModel): Disposable {
        return dialogHelper.showOneButtonDialog(
            title = errorViewModel.title,
            description = errorViewModel.description,
            positiveButtonTextId = R.string.ok
        ).subscribe { dialogEvent ->
            handlePaymentFailedEvent(dialogEvent)
        }
    }

    /**
     * Private, unlike the other show methods, so subclasses cannot override it. The dialog is
     * built with cancelable = false, and positive finishes the activity.
     */
    private fun showEmailVerificationError(errorViewModel: ErrorViewModel): Disposable {
        return dialogHelper.showOneButtonDialog(
            title = errorViewModel.title,
            description = errorViewModel.description,
            imageId = R.drawable.graphic_verify_email,
            cancelable = false
        ).subscribe { dialogEvent ->
            onEmailVerificationEvent(dialogEvent)
        }
    }

    @CallSuper
    protected open fun showUnsignedLegalDocumentsError(errorViewModel: ErrorViewModel): Disposable {
        return showImageError(errorViewModel)
    }

    @CallSuper
    protected open fun showImageError(
        errorViewModel: ErrorViewModel,
        imageId: Int = android.R.color.transparent
    ): Disposable {
        // No button text is passed, so DialogManager's default is used.
        return dialogHelper.showOneButtonDialog(
            title = errorViewModel.title,
            description = errorViewModel.description,
            imageId = imageId
        ).subscribe { dialogEvent ->
            handleOneButtonEvent(dialogEvent)
        }
    }

    /**
     * Shared by the image, payment-failed and titled dialogs. Positive dismisses the dialog, and
     * other events are ignored unless a subclass adds handling.
     */
    @CallSuper
    protected open fun handleDialogEvent(dialogEvent: DialogEvent) {
        when (dialogEvent) {
            DialogEvent.POSITIVE -> dialogHelper.dismissDialog()
            else -> Unit
        }
    }

    // Dialog events

    private fun handleOneButtonEvent(dialogEvent: DialogEvent) {
        handleDialogEvent(dialogEvent)
    }

    private fun handleTitledDialogEvent(dialogEvent: DialogEvent) {
        handleDialogEvent(dialogEvent)
    }

    private fun handlePaymentFailedEvent(dialogEvent: DialogEvent) {
        handleDialogEvent(dialogEvent)
    }

    private fun onNoInternetEvent(
        tryAgainBlock: () -> Unit,
        dialogEvent: DialogEvent
    ) {
        when (dialogEvent) {
            DialogEvent.POSITIVE -> tryAgainBlock()
            else -> Unit
        }
    }

    private fun onUnauthorizedEvent(dialogEvent: DialogEvent) {
        when (dialogEvent) {
            DialogEvent.POSITIVE -> dialogHelper.openAuthScreen()
            DialogEvent.NEGATIVE -> dialogHelper.dismissDialog()
            else -> Unit
        }
    }

    private fun onAccountLockedEvent(dialogEvent: DialogEvent) {
        when (dialogEvent) {
            DialogEvent.POSITIVE -> {
                // Without an email client the user stays signed in and only sees the no-email
                // error. With one, the order is sign out, open auth screen, then open the email
                // client.
                if (dialogHelper.canOpenEmailClient()) {
                    dialogHelper.signOut()
                    dialogHelper.openAuthScreen()
                    dialogHelper.openEmailClient()
                } else {
                    dialogHelper.showNoEmailAppError()
                }
            }
            else -> {
                // Every non-positive event takes this branch, so negative and any other event both
                // sign out.
                dialogHelper.signOut()
                dialogHelper.openAuthScreen()
            }
        }
    }

    private fun onVersionNotSupportedEvent(dialogEvent: DialogEvent) {
        when (dialogEvent) {
            DialogEvent.POSITIVE -> dialogHelper.openMarketIntent()
            else -> Unit
        }
    }

    private fun onEmailVerificationEvent(dialogEvent: DialogEvent) {
        when (dialogEvent) {
            DialogEvent.POSITIVE -> dialogHelper.finishActivity()
            else -> Unit
        }
    }

    // Disposables

    protected fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * The JVM name is needed because this extension would otherwise compile to the same signature,
     * addDisposable(Disposable), as the member above.
     */
    @JvmName("addThisDisposable")
    protected fun Disposable.addDisposable() = addDisposable(this)

    // Disposes the whole container, not only its current contents
    protected fun clearDisposables() {
        // After this call, addDisposable disposes new subscriptions at once, so dialogs requested
        // later no longer have their button events handled.
        disposables.dispose()
    }

    protected fun removeDisposable(disposable: Disposable) {
        // Only live disposables are disposed and removed; one that is already disposed is left as
        // it is.
        if (!disposable.isDisposed) {
            disposable.dispose()
            disposables.remove(disposable)
        }
    }

    /**
     * Returns the same container, not a copy, so subclasses can add to it or dispose it directly.
     */
    protected fun getDisposables(): CompositeDisposable {
        return disposables
    }

    /** Utils */

    // General utils

    protected fun showTitledDialog(title: String, description: String) {
        // Not stored in currentDisposable, so processError never disposes it; it lives until
        // clearDisposables, and its events reach handleDialogEvent.
        val disposable = dialogHelper.showOneButtonDialog(
            title = title,
            description = description
        ).subscribe { dialogEvent ->
            handleTitledDialogEvent(dialogEvent)
        }

        addDisposable(disposable)
    }
}
