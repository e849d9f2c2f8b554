/*
 * Presents the upcoming-rides screen. While the main screen is in the UPCOMING_RIDES state, it
 * listens for ride-list updates, maps them and shows them, or hides the content when the list is
 * empty. Cancelling goes through a confirmation dialog and then a cancel request shown under an
 * info dialog. `cancelRide` instead selects a ride and opens the riding experience once a booked
 * ride arrives. Outcome listeners for one attempt sit in `bookingDisposable`, which is replaced
 * per attempt and removed when success or error arrives; errors go to `processError` with a retry
 * that repeats the same call.
 */
package app.quaririx.presenter

import android.content.res.Resources
import app.core.common.analytics.AnalyticsSender
import app.errors.mapper.ErrorMapper
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenState
import app.quaririx.mapper.QuariRixMapper
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.mainScreen.features.quariRix.view.QuariRixView
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager
import io.dortatia.connect.freyung.R
import io.dortatia.connect.data.ride.quariRix.UpcomingRideWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import javax.inject.Inject

class QuariRixPresenterImpl @Inject constructor(
    private val quariRixView: QuariRixView,
    private val mainScreenRouter: MainScreenRouter,
    private val bookingInteractor: BookingInteractor,
    private val quariRixMapper: QuariRixMapper,
    private val analyticsSender: AnalyticsSender,
    private val errorMapper: ErrorMapper,
    private val resources: Resources,
    private val dialogHelper: DialogManager
) : QuariRixPresenter, BaseMainScreenPresenter(
    quariRixView,
    mainScreenRouter,
    dialogHelper
) {

    /**
     * Starts out disposed, so the first subscribeToQuariRixUpdates has nothing live to
     * dispose.
     */
    private var quariRixDisposable: Disposable = Disposables.disposed()
    /**
     * Holds only the booked-ride and error listeners of the current attempt, and is removed as a
     * whole once that attempt ends.
     */
    private var bookingDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Nothing is cancelled here; the request only starts once the dialog returns POSITIVE.
     */
    override fun onCancelClicked(position: Int) {
        showCancelRideDialog(position)
        analyticsSender.sendCancelRideClickedEvent()
    }

    override fun onRideDismissed(position: Int) {
        bookingInteractor.dismissUpcomingRide(position)
    }

    /**
     * The base start runs before the state subscription.
     */
    override fun start() {
        super.start()
        subscribeToMainScreenState()
    }

    /**
     * Nothing is reset, since the list state comes entirely from the update stream.
     */
    override fun resetToInitialState() {}

    override fun onBackPressed() {
        mainScreenRouter.notifyBackActionPerformed()
    }

    /**
     * Selects the ride at `position` rather than cancelling it. A booked-ride update opens the
     * riding experience, and a booking error offers a retry that calls this method again with the
     * same position.
     */
    override fun cancelRide(position: Int) {
        bookingDisposable = CompositeDisposable()
        dialogHelper.showInfoDialog()
        // The booked-ride and error listeners are attached before selectUpcomingRide starts the
        // work, so its outcome cannot be missed.
        subscribeToBookedRides()
        retryOnError { cancelRide(position) }
        bookingInteractor.selectUpcomingRide(position)
    }

    /**
     * Each attempt gets a fresh composite, and the retry re-runs this method with the same
     * position, so a retry builds new listeners.
     */
    private fun requestCancelRide(position: Int) {
        bookingDisposable = CompositeDisposable()
        retryOnError { requestCancelRide(position) }
        dialogHelper.showInfoDialog()
        // This goes through addDisposable, not bookingDisposable, so disposing the booking
        // composite on success or error leaves this call alone. Its error path does nothing, and
        // the retry dialog relies on getBookingErrors.
        addDisposable(
            bookingInteractor.cancelUpcomingRide(position)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onCancelRideSuccess(it) },
                    { ignoreError(it) }
                )
        )
    }

    /**
     * The dialog subscription is tracked with `addDisposable`, so it is outside the per-attempt
     * composite.
     */
    private fun showCancelRideDialog(position: Int) {
        addDisposable(
            dialogHelper.showTwoButtonsDialog(
                resources.getString(R.string.cancel_booking_dialog_title),
                resources.getString(R.string.cancel_booking_dialog_message),
                R.drawable.graphic_cancel_ride,
                R.string.yes,
                R.string.no
            ).subscribe { event: DialogEvent ->
                onCancelDialogResult(position, event)
            }
        )
    }

    private fun onCancelDialogResult(position: Int, event: DialogEvent) {
        // Any event other than POSITIVE only closes the dialog.
        if (event == DialogEvent.POSITIVE) {
            requestCancelRide(position)
        } else {
            dialogHelper.dismissDialog()
        }
    }

    /**
     * Removing the composite here stops the error listener, so a later booking error cannot bring
     * up a retry for an attempt that already succeeded.
     */
    private fun onCancelRideSuccess(result: Unit) {
        removeDisposable(bookingDisposable)
        dialogHelper.dismissDialog()
    }

    private fun subscribeToBookedRides() {
        bookingDisposable.add(
            bookingInteractor.getBookedRideUpdates()
                // The stream replays its last value; FinishedRide only means "no booked ride".
                .filter { it != BookedRide.FinishedRide }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onRideBooked(it) }
        )
    }

    private fun ignoreError(throwable: Throwable) {
        // no op
    }

    /**
     * Any booked ride except FinishedRide ends the attempt the same way; the ride value itself is
     * not read.
     */
    private fun onRideBooked(ride: BookedRide) {
        removeDisposable(bookingDisposable)
        dialogHelper.dismissDialog()
        mainScreenRouter.showRidingExperience()
    }

    /**
     * The listener is added to the current composite, so it lives only as long as this attempt.
     */
    private fun retryOnError(retryCode: () -> Unit) {
        bookingDisposable.add(
            bookingInteractor.getBookingErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { handleRetryError(retryCode, it) }
        )
    }

    /**
     * The listeners are removed and the dialog closed before the mapped error is shown; the retry
     * runs only through the callback given to `processError`.
     */
    private fun handleRetryError(retryCode: () -> Unit, throwable: Throwable) {
        removeDisposable(bookingDisposable)
        dialogHelper.dismissDialog()
        processError(errorMapper.map(throwable)) {
            retryCode()
        }
    }

    private fun subscribeToMainScreenState() {
        addDisposable(
            mainScreenRouter.observeState()
                .subscribe { onMainScreenStateChanged(it) }
        )
    }

    /**
     * Leaving the upcoming-rides state drops only the list subscription; the state subscription
     * itself stays.
     */
    private fun onMainScreenStateChanged(state: MainScreenState) {
        if (state == MainScreenState.UPCOMING_RIDES) {
            // The subscription comes before restartQuariRix, so the check's result is received.
            subscribeToQuariRixUpdates()
            bookingInteractor.restartQuariRix()
        } else {
            removeDisposable(quariRixDisposable)
        }
    }

    /**
     * The previous subscription is removed first, so entering the state repeatedly keeps a single
     * list listener. It is also registered with `addDisposable` so the base presenter's cleanup
     * covers it.
     */
    private fun subscribeToQuariRixUpdates() {
        removeDisposable(quariRixDisposable)
        quariRixDisposable = bookingInteractor.getQuariRixUpdates()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onQuariRixUpdated(it) }
            .also { addDisposable(it) }
    }

    /**
     * For an empty list the view is cleared before being hidden, so no stale rows remain. Content
     * is shown again before a non-empty list is mapped.
     */
    private fun onQuariRixUpdated(quariRix: List<UpcomingRideWrapper>) {
        if (quariRix.isEmpty()) {
            quariRixView.showQuariRix(emptyList())
            quariRixView.hideContent()
        } else {
            quariRixView.showContent()
            val mappedQuariRix = quariRixMapper.mapDataModelToViewModel(quariRix)
            quariRixView.showQuariRix(mappedQuariRix)
        }
    }
}
